/*
 * Static helpers the CRM SDK shares: log tags, blank checks, Base64 for UTF-8 text,
 * query-parameter lookup, event payloads, and checks for Play services and a started screen.
 * encode and decode both use NO_WRAP, so single-line text round-trips.
 */
package app.dynamite;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.analytics.ServiceHolder;
import model.EventPayload;
import model.PushEvent;

/**
 * The CRM SDK's string and payload helpers. Values in its preferences are kept as Base64 (see
 * ConfigStore); the SDK's own hidden strings are blank and stay blank.
 */
public final class RequestExecutor {
    private RequestExecutor() {}

    public static String tagFor(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static String tagOf(Class<?> cls) {
        return tagFor(cls);
    }

    public static String getTag(Class<?> cls) {
        return tagFor(cls);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isBlank(String value) {
        // Unlike isEmpty, whitespace-only text such as "  " also counts as blank, because the
        // value is trimmed first.
        return value == null || value.trim().isEmpty();
    }

    /** True when the value is blank (the callers read it so: "!hasValue(x)" goes on with x). */
    public static boolean hasValue(String value) {
        return isBlank(value);
    }

    /** Whether the value is Base64 text of UTF-8, as ConfigStore writes it. */
    public static boolean isEncoded(String value) {
        // The cheap checks come first and reject without decoding: null, empty, a length that is
        // not a multiple of four, or characters outside the Base64 alphabet beyond two trailing
        // '='. For example, "abc" fails on its length alone.
        if (isEmpty(value) || value.length() % 4 != 0 || !value.matches("[A-Za-z0-9+/]+={0,2}")) {
            return false;
        }
        try {
            // The strict UTF-8 decoder reports malformed bytes instead of replacing them, so
            // Base64 of binary data is rejected too.
            StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(Base64.decode(value, Base64.NO_WRAP)));
            return true;
        } catch (IllegalArgumentException | CharacterCodingException e) {
            return false;
        }
    }

    public static String decode(String value) {
        if (isEmpty(value)) {
            return value;
        }
        // There is no validity check here: text that is not Base64 makes Base64.decode throw
        // IllegalArgumentException, so EventLogger.decode tests isEncoded first.
        return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    public static String encode(String value) {
        if (isEmpty(value)) {
            return value;
        }
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The SDK's hidden strings pass through here; they are blank. */
    public static String wrap(String value) {
        return value;
    }

    public static String formatId(String id) {
        return id == null ? "" : id;
    }

    /** The value of the query parameter {@code name} in {@code url}, or null. */
    public static String withPrefix(String url, String name) {
        if (isEmpty(url) || isEmpty(name)) {
            return null;
        }
        int query = url.indexOf('?');
        if (query < 0) {
            return null;
        }
        // The first matching pair wins: for "p?a=1&b=2" and name "b", the result is "2". Values
        // are not URL-decoded, and pairs that lack '=' or a name are skipped because eq must be
        // above zero.
        for (String pair : url.substring(query + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }

    public static EventPayload buildPayload(String deviceId, String appKey, String sessionId, String memberId, String code, boolean agreed) {
        // Both builders fix the second field to "MA" and send an empty member id as null;
        // buildPayload takes memberId before code, while buildPayloadList takes code first.
        EventPayload payload = new EventPayload(deviceId, "MA", null, appKey, sessionId, null, null, code, isEmpty(memberId) ? null : memberId, null);
        payload.setAgreed(agreed);
        return payload;
    }

    public static EventPayload buildPayloadList(String deviceId, String appKey, String sessionId, String code, String memberId, boolean opened, List<PushEvent> events) {
        EventPayload payload = new EventPayload(deviceId, "MA", null, appKey, sessionId, null, null, code, isEmpty(memberId) ? null : memberId, null);
        payload.setOpened(opened);
        payload.setPushList(events);
        return payload;
    }

    public static boolean hasPlayServices(Context context) {
        try {
            // This only asks whether the package is installed; NameNotFoundException means it is
            // absent.
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppRunning(Context context) {
        // This is false while the shared instance has no tracker; otherwise it is true when at
        // least one screen is started.
        return ServiceHolder.instance.stateTracker != null && ServiceHolder.instance.stateTracker.isAppRunning();
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logException(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }
}
