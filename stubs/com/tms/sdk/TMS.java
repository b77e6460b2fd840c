// Stand-in for the TMS push SDK (com.tms.sdk, a vendor AAR that no registry serves): only the
// members the app calls. Its state stays on the device in the SharedPreferences file "tms_sdk":
// the builder's settings, the push token, the member, the config flags and the messages that
// PushReceiver received. There is no TMS server.
package com.tms.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tms.sdk.api.APIManager;
import com.tms.sdk.bean.PushMsg;
import com.tms.sdk.common.util.NotificationConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class TMS {
    private final Context context;

    private TMS(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static TMS getInstance(Context context) {
        return new TMS(context);
    }

    public void setPushToken(String token) {
        prefs(context).edit().putString("registration_id", token).apply();
    }

    /** The kept message with this id, or null. */
    public PushMsg findMsgByMsgId(String msgId) {
        for (PushMsg msg : messages(context)) {
            if (msg.msgId != null && msg.msgId.equals(msgId)) return msg;
        }
        return null;
    }

    // ---- state kept on the device; used by the stand-in's own classes ----

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("tms_sdk", Context.MODE_PRIVATE);
    }

    /** The device's TMS user id, made once. */
    public static String appUserId(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("appUserId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("appUserId", id).apply();
        }
        return id;
    }

    /** Kept messages, newest first. */
    public static List<PushMsg> messages(Context context) {
        List<PushMsg> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs(context).getString("msgs", "[]"));
            for (int i = 0; i < array.length(); i++) list.add(PushMsg.fromJson(array.getJSONObject(i)));
        } catch (JSONException e) {
            return list;
        }
        return list;
    }

    public static void saveMessages(Context context, List<PushMsg> list) {
        JSONArray array = new JSONArray();
        for (PushMsg msg : list) array.put(msg.toJson());
        prefs(context).edit().putString("msgs", array.toString()).commit();
    }

    /** Keeps a received message (a message id seen before is not kept twice); returns it. */
    public static PushMsg keep(Context context, PushMsg msg) {
        List<PushMsg> list = messages(context);
        SharedPreferences prefs = prefs(context);
        int userMsgId = prefs.getInt("maxUserMsgId", 0) + 1;
        if (msg.msgId == null || msg.msgId.isEmpty()) msg.msgId = String.valueOf(userMsgId);
        for (PushMsg old : list) {
            if (msg.msgId.equals(old.msgId)) return old;
        }
        msg.userMsgId = userMsgId;
        msg.readYn = "N";
        msg.regDate = new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.KOREA).format(new java.util.Date());
        prefs.edit().putInt("maxUserMsgId", userMsgId).apply();
        list.add(0, msg);
        saveMessages(context, list);
        return msg;
    }

    /** Marks the message read; false when it is not kept. */
    public static boolean markRead(Context context, String msgId) {
        List<PushMsg> list = messages(context);
        for (PushMsg msg : list) {
            if (msg.msgId != null && msg.msgId.equals(msgId)) {
                msg.readYn = "Y";
                saveMessages(context, list);
                return true;
            }
        }
        return false;
    }

    public static JSONObject answer(Context context, boolean success) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", success ? "000" : "400");
            json.put("msg", success ? "success" : "fail");
            json.put("appUserId", appUserId(context));
        } catch (JSONException ignored) {
        }
        return json;
    }

    /** Answers on the main thread, later, as the SDK's network calls do. */
    public static void reply(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void reply(final APIManager.APICallback callback, final JSONObject json) {
        if (callback == null) return;
        reply(() -> callback.response(json.optString("code"), json));
    }

    public static final class Builder {
        private String senderId = "";
        private String serverUrl = "";
        private String appKey = "";
        private String debugTag = "TMS";
        private boolean debugEnabled;
        private NotificationConfig notificationConfig;

        public Builder setFirebaseSenderId(String senderId) { this.senderId = senderId; return this; }
        public Builder setServerUrl(String serverUrl) { this.serverUrl = serverUrl; return this; }
        public Builder setServerAppKey(String appKey) { this.appKey = appKey; return this; }
        public Builder setDebugTag(String debugTag) { this.debugTag = debugTag; return this; }
        public Builder setDebugEnabled(boolean debugEnabled) { this.debugEnabled = debugEnabled; return this; }
        public Builder setNotificationConfig(NotificationConfig config) { this.notificationConfig = config; return this; }

        public TMS build(Context context) {
            SharedPreferences.Editor editor = prefs(context).edit()
                    .putString("senderId", senderId)
                    .putString("serverUrl", serverUrl)
                    .putString("appKey", appKey)
                    .putString("debugTag", debugTag)
                    .putBoolean("debugEnabled", debugEnabled);
            if (notificationConfig != null) notificationConfig.save(editor);
            editor.apply();
            return getInstance(context);
        }
    }
}
