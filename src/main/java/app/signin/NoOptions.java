/*
 * A stateless options value implementing d_2, with a shared INSTANCE. Equality depends only on the
 * type: the same object or another NoOptions. hashCode hashes a fixed array, so it returns the
 * same number for every instance, which keeps it consistent with equals.
 */
package app.signin;

import com.google.android.gms.common.api.d_2;
import com.google.android.gms.common.internal.C_2;

import java.util.Arrays;

public final class NoOptions implements d_2 {
    public static final NoOptions INSTANCE = new NoOptions();

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof NoOptions)) {
            return false;
        }
        // every option is unset, so any two instances compare equal
        return C_2.k(null, null) && C_2.k(null, null) && C_2.k(null, null) && C_2.k(null, null) && C_2.k(null, null);
    }

    @Override
    public final int hashCode() {
        // The nine entries are constants, so Arrays.hashCode gives one fixed value for every
        // instance.
        Object[] objArr = new Object[9];
        Boolean bool = Boolean.FALSE;
        objArr[0] = bool;
        objArr[1] = bool;
        objArr[2] = null;
        objArr[3] = bool;
        objArr[4] = bool;
        objArr[5] = null;
        objArr[6] = null;
        objArr[7] = null;
        objArr[8] = null;
        return Arrays.hashCode(objArr);
    }
}
