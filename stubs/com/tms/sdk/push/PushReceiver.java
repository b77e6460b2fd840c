// Stand-in for the TMS push SDK (com.tms.sdk): receives the push that MyFCMService hands on, keeps
// the message on the device (see TMS) and shows its notification; a tap sends the action of
// NotificationConfig (com.humuson.click) with the message to the activity it names.
// The push's data JSON carries msgId, pushTitle, pushMsg, appLink and optionally msgText.
package com.tms.sdk.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.tms.sdk.TMS;
import com.tms.sdk.bean.PushMsg;
import com.tms.sdk.common.util.CLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    public static final String CHANNEL_ID = "tms_push";

    @Override
    public void onReceive(Context context, Intent intent) {
        String data = intent.getStringExtra("org.mosquitto.android.mqtt.MSG");
        if (!"com.google.android.fcm.intent.RECEIVE".equals(intent.getAction()) || data == null) return;
        PushMsg msg;
        try {
            msg = PushMsg.fromJson(new JSONObject(data));
        } catch (JSONException e) {
            CLog.e("PushReceiver: bad message " + data);
            return;
        }
        msg = TMS.keep(context, msg);
        showNotification(context, msg);
    }

    private void showNotification(Context context, PushMsg msg) {
        SharedPreferences prefs = TMS.prefs(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
            String name = prefs.getString("noti_channelName", "");
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    name == null || name.isEmpty() ? context.getApplicationInfo().loadLabel(context.getPackageManager()) : name,
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(prefs.getString("noti_channelDescription", ""));
            manager.createNotificationChannel(channel);
        }
        Intent click = new Intent(prefs.getString("noti_clickAction", "com.humuson.click"));
        String activity = prefs.getString("noti_clickActivity", null);
        if (activity != null) click.setClassName(context, activity);
        else click.setPackage(context.getPackageName());
        click.putExtra(NotificationClickAppCompatActivity.EXTRA_PUSH_MSG, msg.toJson().toString());
        click.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent tap = PendingIntent.getActivity(context, msg.userMsgId, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        int largeIcon = prefs.getInt("noti_largeIcon", 0);
        int smallIcon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                : largeIcon != 0 ? largeIcon : android.R.drawable.stat_notify_chat;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(msg.pushTitle)
                .setContentText(msg.pushMsg)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg.msgText != null ? msg.msgText : msg.pushMsg))
                .setContentIntent(tap)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        if (largeIcon != 0) {
            android.graphics.Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), largeIcon);
            if (bitmap != null) builder.setLargeIcon(bitmap);
        }
        String color = prefs.getString("noti_color", null);
        if (color != null && !color.isEmpty()) {
            try {
                builder.setColor(Color.parseColor(color));
            } catch (IllegalArgumentException ignored) {
            }
        }
        try {
            manager.notify(CHANNEL_ID, msg.userMsgId, builder.build());
        } catch (SecurityException e) {
            CLog.w("PushReceiver: notifications are not allowed");
        }
    }
}
