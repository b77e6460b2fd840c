package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

import app.config.ConfigStore;
import app.config.ResourceConfig;
import app.dynamite.RequestExecutor;
import app.network.AppStateTracker;
import app.network.NetworkClient;
import model.PushEvent;

/**
 * The CRM SDK's core (App calls it SdkManager): its executor, preferences, server client and the state
 * its event tasks share. The one instance is {@link ServiceHolder#instance}; App fills it at start.
 */
public final class EventLogger {
    public static final String TAG = RequestExecutor.tagFor(EventLogger.class);
    public static final String tag = TAG;

    /** True once this device is registered with the CRM server; events are sent only then. */
    public static volatile boolean enabled;
    public static Context context;
    public static String pathPrefix;
    public static String altPathPrefix;
    private static volatile String sessionKey;
    private static volatile String storedValue;

    public ExecutorService executor;
    public ConfigStore config;
    public SharedPreferences prefs;
    public NetworkClient sender;
    public ResourceConfig resourceConfig;
    public AppStateTracker stateTracker;
    public final DeviceIdSource deviceIdSource = new DeviceIdSource();
    private final ImageLoader imageLoader = new ImageLoader();

    public static EventLogger getInstance() {
        return ServiceHolder.instance;
    }

    public static void setSessionKey(String key) {
        sessionKey = key;
    }

    public static void storeValue(String value) {
        storedValue = value;
    }

    public ConfigStore getConfigStore() {
        return config;
    }

    public void setConfigStore(ConfigStore configStore) {
        config = configStore;
    }

    public SharedPreferences getSharedPreferences() {
        return prefs;
    }

    public void setSharedPreferences(SharedPreferences preferences) {
        prefs = preferences;
    }

    public NetworkClient getNetworkClient() {
        return sender;
    }

    public void setNetworkClient(NetworkClient client) {
        sender = client;
    }

    /** The session key of this run (set at start, renewed by the registration). */
    public String resolveAppKey() {
        return sessionKey;
    }

    public String generateId() {
        return UUID.randomUUID().toString();
    }

    public String decode(String value) {
        return RequestExecutor.isEncoded(value) ? RequestExecutor.decode(value) : value;
    }

    /** The member id in the stored member JSON ({"memberId": ...}), or null. */
    public String cleanValue(String memberJson) {
        if (RequestExecutor.isBlank(memberJson)) {
            return null;
        }
        try {
            return new JSONObject(memberJson).optString("memberId", null);
        } catch (Exception e) {
            return null;
        }
    }

    private List<PushEvent> storedPushes() {
        String stored = config.getString(ConfigStore.KEY_PUSH_MESSAGES, "");
        List<PushEvent> list = RequestExecutor.isBlank(stored) ? null : new Gson().fromJson(stored, new PushMessageListToken().getType());
        return list == null ? new ArrayList<>() : list;
    }

    /** Whether the stored list of received pushes holds this campaign. */
    public boolean hasCampaign(String cid) {
        for (PushEvent event : storedPushes()) {
            if (cid != null && cid.equals(event.getCid())) {
                return true;
            }
        }
        return false;
    }

    /** The stored list of received pushes without this campaign. */
    public JsonArray getPushMessageList(String cid) {
        List<PushEvent> rest = new ArrayList<>();
        for (PushEvent event : storedPushes()) {
            if (cid == null || !cid.equals(event.getCid())) {
                rest.add(event);
            }
        }
        return new Gson().toJsonTree(rest).getAsJsonArray();
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public final class DeviceIdSource {
        /** This install's device id, kept once the registration went through. */
        public String getId() {
            return config.getString(ConfigStore.KEY_DEVICE_ID, null);
        }
    }

    public static final class ImageLoader {
        /** The image at the URL, or null when it can't be had. */
        public Bitmap loadBitmap(String url) {
            if (RequestExecutor.isBlank(url)) {
                return null;
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                try (InputStream in = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                return null;
            }
        }
    }
}
