/*
 * Extends ConfigReader with lookups whose keys are themselves read from string resources, and with
 * the resolution of resource IDs. resolveResourceId uses the shared cache and the ConfigStore
 * preferences as the inherited getters do. It caches the ID from getIdentifier, including 0 when
 * nothing matches, so a miss is not retried. The other public methods are thin wrappers over
 * getString2 and getBoolean2.
 */
package app.config;

import android.content.Context;

import app.dynamite.RequestExecutor;

import platform.PackageNames;

import java.util.Map;

public final class ResourceConfig extends ConfigReader {
    public static final String TAG2 = RequestExecutor.tagFor(ResourceConfig.class);
    public static final String tag = TAG2;
    public final Context context2;
    public final Context appContext;

    public final int resolveResourceId(int mode) {
        Context context = this.context2;
        String key;
        String type;
        // Only bit 0 of mode matters: 1 or 3 picks the first key and 0 or 2 the second. Both use
        // the same type name.
        if ((mode & 1) != 0) {
            key = this.context2.getString(2131886163);
            type = context.getString(2131886085);
        } else {
            key = this.context2.getString(2131886166);
            type = context.getString(2131886085);
        }

        Map cache = this.cache;
        int resourceId;
        if (cache.containsKey(key)) {
            resourceId = (Integer) cache.get(key);
        } else {
            ConfigStore store = this.store;
            if (store.preferences.contains(key)) {
                // The preference holds a resource name rather than an ID. It is read through
                // ConfigStore.getString, so an encoded name is passed through decode first.
                String name = store.getString(key, "");
                // A stored "package:type/entry" name carries its own resource type.
                String[] parts = name.split(":");
                if (parts.length > 1) {
                    String typeAndEntry = parts[1];
                    // A name that contains a colon must have a slash after it. Otherwise indexOf
                    // returns -1 and substring throws. For example, "app:drawable/logo" yields the
                    // type "drawable".
                    type = typeAndEntry.substring(0, typeAndEntry.indexOf("/"));
                }

                // getIdentifier also accepts a fully qualified name, and in that case the given
                // type and package only fill in the parts it lacks.
                resourceId = context.getResources().getIdentifier(name, type, PackageNames.resolve(context));
                cache.put(key, resourceId);
                context.getString(2131886090, key, name);
            } else {
                resourceId = context.getResources().getIdentifier(key, type, PackageNames.resolve(context));
                cache.put(key, resourceId);
            }
        }

        return resourceId;
    }

    public final String getStringValue() {
        String key = this.context2.getString(2131886155);
        // getString2 never caches the "" default, so a missing key is looked up again on every
        // call.
        return this.getString2(key, "");
    }

    public final boolean getBooleanValue() {
        String key = this.context2.getString(2131886165);
        return this.getBoolean2(key);
    }

    public final int getIconResourceId(int mode) {
        return resolveResourceId(mode);
    }

    /** The CRM service key (the api key App stores). */
    public final String serviceKey() {
        return getStringValue();
    }

    /** Whether a tapped push opens the configured activity. */
    public final boolean isDeepLinkForced() {
        return getBooleanValue();
    }

    public final boolean isEnabled(String key) {
        return getBoolean2(key);
    }

    public final String getValue(String key, String value) {
        return getString2(key, value);
    }

    public ResourceConfig(Context context) {
        super(context);
        this.context2 = context;
        this.appContext = context;
    }
}
