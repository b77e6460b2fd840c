/*
 * Typed key for an options set, made of a non-empty name, a default value and a DigestUpdater.
 * Identity rests on the key alone, so two Options with the same key but different defaults are
 * equal.
 */
package app.options;

import android.text.TextUtils;

import defaults.DefaultDigestUpdater;

public final class Option {

    public static final DefaultDigestUpdater EMPTY_UPDATER = new DefaultDigestUpdater();
    /**
     * Filled lazily by Options.update. It is volatile so that other threads see the array once it
     * is set.
     */
    public volatile byte[] keyBytes;
    public final String key;
    public final Object value;
    public final DigestUpdater updater;

    /**
     * The parameters come in the reverse order of the constructor's, with the value first and then
     * the key.
     */
    public static Option of(Object value, String key) {
        return new Option(key, value, EMPTY_UPDATER);
    }

    public Option(String key, Object value, DigestUpdater updater) {
        String message = "Must not be null or empty";
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException(message);
        } else {
            this.key = key;
            this.value = value;
            this.updater = updater;
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof Option) {
            return this.key.equals(((Option) other).key);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        String key = this.key;
        builder.append("Option{key='");
        builder.append(key);
        // 39 is the apostrophe, so the key "w" prints as Option{key='w'}.
        char quote = 39;
        builder.append(quote);
        builder.append('}');
        return builder.toString();
    }

}
