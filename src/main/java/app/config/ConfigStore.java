/*
 * Wraps the SharedPreferences file that ConfigReader reads and defines the key names kept there.
 * putEncodedString Base64-encodes plain strings before writing them. getString passes values that
 * RequestExecutor.isEncoded accepts through RequestExecutor.decode. The file name and the KEY_E to
 * KEY_M names are computed by RequestExecutor.decode when the class is initialised.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import app.dynamite.RequestExecutor;

public final class ConfigStore {

    public static final String TAG = RequestExecutor.tagFor(ConfigStore.class);
    public static final String PREFS_NAME = RequestExecutor.decode("");
    public static final String KEY_E = RequestExecutor.decode("");
    public static final String KEY_F = RequestExecutor.decode("");
    public static final String KEY_G = RequestExecutor.decode("");
    public static final String KEY_H = RequestExecutor.decode("");
    public static final String KEY_I = RequestExecutor.decode("");
    /**
     * Assigned in the static block below rather than inline. Static initialisers run in text
     * order, so these are set after the fields above them.
     */
    public static final String KEY_J;
    public static final String KEY_K;
    public static final String KEY_L;
    public static final String KEY_M;

    // The keys the SDK's callers use for its own values.
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_SECRET = "secret";
    public static final String KEY_SESSION_ID = "session_id";
    public static final String KEY_SESSION = KEY_SESSION_ID;
    public static final String KEY_HISTORY = "history";
    public static final String KEY_MEMBER_INFO = "member_info";
    public static final String KEY_LOCATION_INFO = "location_info";
    public static final String KEY_PUSH_MESSAGES = "push_messages";
    public static final String KEY_WEB_LIST = "web_list";
    public static final String KEY_STORED_VALUE = "stored_value";
    public static final String KEY_SKIP_WEBVIEW = "skip_webview";

    public final Context context;
    public final SharedPreferences preferences;

    static {
        RequestExecutor.decode("");
        KEY_J = RequestExecutor.decode("");
        KEY_K = RequestExecutor.decode("");
        KEY_L = RequestExecutor.decode("");
        RequestExecutor.decode("");
        KEY_M = RequestExecutor.decode("");
    }

    public static void putEncodedString(SharedPreferences.Editor editor, String key, String value) {
        if (value != null && !value.isEmpty() && !RequestExecutor.isEncoded(value)) {
            // Flag 2 is Base64.NO_WRAP, so the result has no line breaks; for example "abc"
            // becomes "YWJj". Null, empty and already-encoded values are stored unchanged, which
            // keeps a value from being encoded twice.
            value = Base64.encodeToString(value.getBytes(), 2);
        }

        editor.putString(key, value);
    }

    public static void putString(SharedPreferences.Editor editor, String key, String value) {
        putEncodedString(editor, key, value);
    }

    public final String getString(String key, String defaultValue) {
        String value = this.preferences.getString(key, defaultValue);
        if (RequestExecutor.isEncoded(value)) {
            value = RequestExecutor.decode(value);
        }

        return value;
    }

    public ConfigStore(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE, which keeps the file private to the app.
        this.preferences = this.context.getSharedPreferences(PREFS_NAME, 0);
    }
}
