/*
 * Resolves typed configuration values per key through three layers: an in-memory cache, the
 * SharedPreferences held by ConfigStore, and last an Android resource found by the key's name in
 * the package from PackageNames.resolve. A resolved value is written into the cache (getString2
 * skips null and empty ones), so later calls for that key never reach the lower layers again.
 * getInt, getString2 and getBoolean2 share one cache. A key must therefore always be read through
 * the same getter, or the cast on the cached entry throws ClassCastException.
 */
package app.config;

import android.content.Context;
import android.util.Log;

import app.dynamite.RequestExecutor;

import platform.PackageNames;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class ConfigReader {

    public final Context context;
    /**
     * Holds Integer, String and Boolean entries side by side. Once an entry is stored it wins over
     * later fallbacks and later preference changes for the life of this reader.
     */
    public final Map cache;
    public final ConfigStore store;

    public final int getInt(int value, String key) {
        // A cached entry ignores the value argument. If the first call cached 5 as its fallback, a
        // later getInt(9, key) still returns 5.
        if (this.cache.containsKey(key)) {
            value = (Integer) this.cache.get(key);
        } else {
            ConfigStore store = this.store;
            // Preference values take priority over resources and are cached at once.
            if (store.preferences.contains(key)) {
                value = store.preferences.getInt(key, value);
                this.cache.put(key, value);
                String text = String.valueOf(value);
                this.context.getString(2131886170, key, text);
            } else {
                if (key != null) {
                    try {
                        // The resource type name comes from a string resource. getIdentifier
                        // returns 0 when no resource of that name and type exists.
                        int identifier = this.context.getResources().getIdentifier(key, this.context.getString(2131886086), PackageNames.resolve(this.context));
                        if (identifier == 0) {
                            String text = String.valueOf(value);
                            this.context.getString(2131886176, key, text);
                        } else {
                            value = this.context.getResources().getInteger(identifier);
                        }
                    } catch (Exception e) {
                        String text = String.valueOf(value);
                        this.context.getString(2131886177, key, text);
                    }
                }

                // Reached on every path that is not a preference hit, so a missing resource and a
                // failed lookup both cache the caller's fallback and stop further resource lookups
                // for the key.
                this.cache.put(key, value);
                String text = String.valueOf(value);
                this.context.getString(2131886171, key, text);
            }
        }

        return value;
    }

    public final String getString2(String key, String value) {
        if (this.cache.containsKey(key)) {
            value = (String) this.cache.get(key);
        } else {
            ConfigStore store = this.store;
            if (store.preferences.contains(key)) {
                value = store.preferences.getString(key, value);
                // Stored strings that RequestExecutor.isEncoded accepts are passed through
                // RequestExecutor.decode before they are cached.
                if (RequestExecutor.isEncoded(value)) {
                    value = RequestExecutor.decode(value);
                }

                this.cache.put(key, value);
                this.context.getString(2131886170, key, value);
            } else {
                if (key != null) {
                    try {
                        int identifier = this.context.getResources().getIdentifier(key, this.context.getString(2131886087), PackageNames.resolve(this.context));
                        if (identifier == 0) {
                            this.context.getString(2131886180, key, value);
                        } else {
                            value = this.context.getResources().getString(identifier);
                        }
                    } catch (Exception e) {
                        // Unlike the not-found case, a lookup failure is also written to the log
                        // under TAG.
                        String message = this.context.getString(2131886181, key, value);
                        Log.e(TAG, message);
                    }
                }

                // Only a non-empty result is cached. A missing resource with fallback "" returns
                // "" every time and repeats the resource lookup each call.
                if (value != null) {
                    boolean empty = value.isEmpty();
                    if (!empty) {
                        this.cache.put(key, value);
                        this.context.getString(2131886171, key, value);
                    }
                }
            }
        }

        return value;
    }

    /**
     * There is no caller default: the fallback is fixed at true, so a key with no preference and
     * no bool resource resolves to true and is cached as true.
     */
    public final boolean getBoolean2(String key) {
        boolean value = true;
        boolean fallback = true;
        if (this.cache.containsKey(key)) {
            value = (Boolean) this.cache.get(key);
        } else {
            ConfigStore store = this.store;
            if (store.preferences.contains(key)) {
                value = store.preferences.getBoolean(key, fallback);
                this.cache.put(key, value);
                String text = String.valueOf(value);
                this.context.getString(2131886170, key, text);
            } else {
                if (key != null) {
                    try {
                        int identifier = this.context.getResources().getIdentifier(key, this.context.getString(2131886083), PackageNames.resolve(this.context));
                        if (identifier != 0) {
                            value = this.context.getResources().getBoolean(identifier);
                        } else {
                            String text = String.valueOf(fallback);
                            this.context.getString(2131886172, key, text);
                            value = fallback;
                        }
                    } catch (Exception e) {
                        String text = String.valueOf(fallback);
                        String message = this.context.getString(2131886173, key, text);
                        Log.e(TAG, message);
                        value = fallback;
                    }
                }

                this.cache.put(key, value);
                String text = String.valueOf(value);
                this.context.getString(2131886171, key, text);
            }
        }

        return value;
    }

    /**
     * TAG is used by the error logs in getString2 and getBoolean2, and tag is the same string.
     */
    public static final String TAG = RequestExecutor.tagFor(ConfigReader.class);
    public static final String tag = TAG;

    public final String getString(String key, String value) {
        return getString2(key, value);
    }

    public final boolean getBoolean(String key) {
        return getBoolean2(key);
    }

    /**
     * The store is created here, so building a reader opens its SharedPreferences file right away.
     */
    public ConfigReader(Context context) {
        this.context = context;
        this.cache = Collections.synchronizedMap(new HashMap());
        this.store = new ConfigStore(context);
    }
}
