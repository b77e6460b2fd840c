/*
 * Holds a shared SizedCache built with argument 2, and builds "profile" and "email" Scope objects
 * when the class loads.
 */
package app.signin;

import com.google.android.gms.common.api.Scope;
import cache.SizedCache;

public abstract class ScopeConstants {
    public static final SizedCache CACHE = new SizedCache(2);

    static {
        new Scope(1, "profile");
        new Scope(1, "email");
    }
}
