/*
 * Holds option values and acts as a Key: update writes each stored entry into a MessageDigest, and
 * equals and hashCode compare the stored values. getValue falls back to an Option's default when
 * no entry is stored for it.
 */
package app.options;

import java.security.MessageDigest;

public final class Options implements Key {

    public final A1.d_2 values = new A1.d_2();

    @Override
    public final void update(MessageDigest digest) {
        int index = 0;
        while (true) {
            E.k_2 map = this.values;
            if (index >= map.c) {
                return;
            }

            // Each updater receives the value stored here, not the Option's default, and entries
            // are visited by index from 0 to map.c - 1.
            Option option = (Option) map.h(index);
            Object value = this.values.l(index);
            DigestUpdater updater = option.updater;
            if (option.keyBytes == null) {
                option.keyBytes = option.key.getBytes(Key.CHARSET);
            }
            updater.update(option.keyBytes, value, digest);
            ++index;
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof Options) {
            return this.values.equals(((Options) other).values);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return values.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("Options{values=");
        builder.append(this.values);
        builder.append('}');
        return builder.toString();
    }

    public final Object getValue(Option option) {
        E.k_2 map = this.values;
        Object value;
        // containsKey is checked first, so an entry explicitly set to null returns null rather
        // than the default.
        if (map.containsKey(option)) {
            value = map.getOrDefault(option, (Object) null);
        } else {
            value = option.value;
        }

        return value;
    }
}
