/*
 * Takes in FCM messages and sends each one down one of two paths. A message whose data has the
 * routing-flag key, with a value equal to routing_value ignoring case, has every data entry copied
 * into an intent that goes straight to PermissionCallback.receiver, and then handling stops. Any
 * other message, including a null one or one with null data, goes on to the TMS path, which checks
 * it and passes it to sendNotification. That method broadcasts it to PushReceiver. onNewToken
 * stores each non-empty token under "registration_id".
 */
package kr.co.zenlator.m;

import app.log.LogHolder;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import analytics.PermissionCallback;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tms.sdk.common.util.CLog;
import com.tms.sdk.common.util.DataKeyUtil;
import com.tms.sdk.common.util.TMSUtil;
import com.tms.sdk.push.PushReceiver;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MyFCMService extends FirebaseMessagingService {
    @Override
    public final void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        LogHolder.logger.d(new Object[0]);

        // A null message is logged here and then logged again in the second block below, which
        // also stops it from reaching sendNotification.
        if (message == null) {
            Log.w(PermissionCallback.TAG, getString(R.string.remote_message_null));
        } else if (message.getData() != null) {
            String routing = message.getData().get(getString(R.string.flag_routing));
            // This branch is empty, so a message without a matching routing value falls through to
            // the TMS path below.
            if (routing == null || routing.isEmpty() || !routing.equalsIgnoreCase(getString(R.string.routing_value))) {
            } else {
                Map<String, String> data = message.getData();
                Log.i(PermissionCallback.TAG, getString(R.string.data_log, new Object[]{String.valueOf(data)}));
                Intent intent = new Intent("firebase_messaging_service_routing_action");

                Bundle bundle = new Bundle();
                Iterator<Map.Entry<String, String>> iterator = data.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<String, String> next = iterator.next();
                    String key = next.getKey();
                    String strVal = next.getValue();
                    getString(R.string.entry, key, strVal);
                    // Every data value goes in as a string under its original key, so the receiver
                    // reads the same key/value pairs that FCM delivered.
                    bundle.putString(key, strVal);
                }

                intent.putExtras(bundle);
                // onReceive is called directly as a method rather than sent as a broadcast, so it
                // runs on this service's calling thread before the return.
                PermissionCallback.receiver.onReceive(this, intent);
                LogHolder.logger.d(new Object[0]);
                // Returning here keeps routed messages away from the TMS path, so no message is
                // handled by both.
                return;
            }
        } else {
            Log.w(PermissionCallback.TAG, getString(R.string.data_null));
        }

        if (message == null) {
            CLog.w("MyFCMService: remoteMessage is null");
        } else if (TextUtils.isEmpty(message.getFrom())) {
            CLog.w("MyFCMService: remoteMessage.getFrom() is empty");
        } else {
            CLog.i("MyFCMService: FCM OnMessageReceived From : " + message.getFrom() + "\npayload : "
                    + message.getData());

            // Catching here stops an exception from JSON building or the broadcast from leaving
            // onMessageReceived.
            try {
                sendNotification(message);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public final void onNewToken(String token) {
        super.onNewToken(token);
        // A null or empty token is only logged, and any token already stored stays as it is.
        if (TextUtils.isEmpty(token)) {
            CLog.i("onNewToken() token is null");
        } else {
            DataKeyUtil.setDBKey(this.getApplicationContext(), "registration_id", token);
            CLog.i("onNewToken, registration ID = " + token);
        }
    }

    public final void sendNotification(RemoteMessage remoteMessage) {
        String senderIdSet = TMSUtil.m(this);

        // This is a substring test on a String: if TMSUtil.m returned "111,222", a sender of "111"
        // would match, and so would "11".
        if (!senderIdSet.contains(remoteMessage.getFrom())) {
            CLog.e("No Match SenderID from:" + remoteMessage.getFrom() + " set:" + senderIdSet);
        } else if (TMSUtil.h(this.getApplicationContext(), PushReceiver.class)) {
            Intent intent = new Intent(this.getApplicationContext(), PushReceiver.class);
            // The receiver gets the data in two forms: as a JSON string under the MQTT-style key
            // and as the RemoteMessage itself. The package name is added as the category.
            intent.setAction("com.google.android.fcm.intent.RECEIVE");
            intent.addCategory(getApplication().getPackageName());
            intent.putExtra("org.mosquitto.android.mqtt.MSG", (new JSONObject(remoteMessage.getData())).toString());
            intent.putExtra("remoteMessage", remoteMessage);
            sendBroadcast(intent);
        } else {
            CLog.e("you must declare " + PushReceiver.class.getCanonicalName()
                    + " on your AndroidManifest.xml first");
        }
    }
}
