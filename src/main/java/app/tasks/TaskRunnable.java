package app.tasks;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import org.json.JSONObject;

import app.analytics.EventLogger;
import app.analytics.ServiceHolder;
import app.config.ConfigStore;
import common.EventNames;
import model.EventPayload;

/**
 * A CRM SDK task. Kind 16 (the only one constructed) registers this device: the request goes to the
 * server, and once it is taken, the device id and the new session key are kept and events are sent.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object arg;

    public TaskRunnable(int kind, Object arg) {
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final void run() {
        EventPayload request = (EventPayload) arg;
        EventLogger eventLogger = ServiceHolder.instance;
        String tag = EventLogger.TAG;
        try {
            JSONObject json = new JSONObject(new Gson().toJson(request));
            eventLogger.sender.send(EventLogger.pathPrefix + EventNames.registerEvent, json);
            SharedPreferences.Editor edit = eventLogger.prefs.edit();
            ConfigStore.putString(edit, ConfigStore.KEY_DEVICE_ID, request.getUid());
            ConfigStore.putString(edit, ConfigStore.KEY_SESSION_ID, request.getKey());
            edit.apply();
            EventLogger.setSessionKey(request.getKey());
            EventLogger.enabled = true;
        } catch (Exception exception) {
            Log.w(tag, "Error registering the device", exception);
        }
    }
}
