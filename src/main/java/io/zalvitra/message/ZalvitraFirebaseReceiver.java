/*
 * Turns push broadcasts into posted notifications and handles the follow-up actions those
 * notifications produce. For a received message it reads the extras bundle step by step into one
 * NotificationCompat.Builder: channel, texts, tap and dismiss intents, icons, sound, style, action
 * buttons, color, category, visibility and number. It then posts the result under the fixed tag
 * "push_notification_tag". The other branches handle cancel, action-button, tap and dismiss
 * actions, and the tap and dismiss intents built here carry the same PUSH_CLICKED and PUSH_DELETED
 * action strings that those branches match. A cancel must reuse the tag and the int id chosen at
 * post time, and ResourceConfig supplies client defaults, caching looked-up values in its cache
 * map.
 */
package io.zalvitra.message;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import kr.co.zenlator.m.R;

import app.dynamite.RequestExecutor;

import app.config.ConfigReader;
import app.config.ResourceConfig;

import app.push.NotificationActions;
import app.push.PushIntentUtils;

import app.analytics.PushIntentTask;
import app.analytics.ServiceHolder;
import app.analytics.EventLogger;
import analytics.PermissionCallback;

import app.notification.ChannelProvider;
import app.notification.StyleBuilder;
import app.util.DisplayUtils;
import platform.PackageNames;
import app.channels.DefaultChannels;

public class ZalvitraFirebaseReceiver extends BroadcastReceiver {
    /**
     * Log tag for this receiver's own messages, derived by RequestExecutor.getTag from the
     * PermissionCallback class and shared as a static constant.
     */
    public static final String logTag = RequestExecutor.getTag(PermissionCallback.class);

    /**
     * Dispatches purely on the intent action string. The cancel, action-button, tap and dismiss
     * branches each wrap their work in try/catch and log failures, and an action matching no
     * branch is only logged as a warning.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        PendingIntent contentIntent;
        Log.i(logTag, context.getString(R.string.fcm_receiver_log_receiving_message, intent.toString()));
        String action = intent.getAction();
        // The platform messaging receive action and the routing action share one path. After the
        // notification is posted, or the deleted-messages count is logged, this path ends with
        // trackPushClick on the same extras.
        if ("com.google.android.c2dm.intent.RECEIVE".equals(action) || "firebase_messaging_service_routing_action".equals(action)) {
            NotificationManagerCompat notifier = NotificationManagerCompat.from(context);
            // A deleted_messages type means the server dropped pending messages for this device.
            // That case posts nothing and only logs the total_deleted count in the else branch
            // below.
            if (!"deleted_messages".equals(intent.getStringExtra("message_type"))) {
                Bundle extras = intent.getExtras();
                Log.i(logTag, context.getString(R.string.fcm_receiver_log_received_message_with_extras, extras));
                // This id is used both to post and later to cancel. A parseable id extra wins, and
                // an unparseable one keeps -1 and is logged. Without that extra the id is the hash
                // of title plus body, so a repeat with the same texts replaces the earlier
                // notification: title "Hi" and body "!" hash "Hi!" to 72480. Null extras keep -1.
                int notificationId = -1;
                new Bundle();
                String pushTag = PushIntentUtils.tag;
                if (extras != null) {
                    if (extras.containsKey("")) {
                        try {
                            notificationId = Integer.parseInt(extras.getString(""));
                            pushTag = PushIntentUtils.tag;
                        } catch (NumberFormatException e) {
                            Log.e(PushIntentUtils.tag, "Unable to parse notification id provided in the message's extras bundle. Using default notification id instead: -1", e);
                        }
                    } else {
                        notificationId = (extras.getString("title", "") + extras.getString("body", "")).hashCode();
                        pushTag = PushIntentUtils.tag;
                    }
                } else {
                    pushTag = PushIntentUtils.tag;
                }
                ResourceConfig resourceConfig = new ResourceConfig(context);
                String loggerTag = EventLogger.tag;
                // Double-checked locking creates the shared ChannelProvider instance at most once
                // when several receives race. The second null check inside the lock stops a thread
                // that waited for the lock from creating another instance.
                if (ChannelProvider.instance == null) {
                    synchronized (ChannelProvider.class) {
                        if (ChannelProvider.instance == null) {
                            ChannelProvider.instance = new ChannelProvider();
                        }
                    }
                }
                String channelId;
                // A missing bundle and a blank channel extra both normalize to null, so only a
                // non-blank requested id reaches the channel checks below.
                if (extras == null || RequestExecutor.isBlank(channelId = extras.getString("", null))) {
                    channelId = null;
                }
                // Before API 26 channels do not exist and NotificationCompat ignores the builder's
                // channel id, so filling in the default id changes nothing visible there.
                if (Build.VERSION.SDK_INT < 26) {
                    if (channelId == null) {
                        channelId = "default_notification_channel";
                    }
                } else {
                    // On API 26 and later a requested channel is used only when it is already
                    // registered. An unknown or absent one falls through to the default id below.
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
                    if (channelId != null && notificationManager.getNotificationChannel(channelId) != null) {
                        pushTag = PushIntentUtils.tag;
                        context.getString(R.string.fcm_receiver_log_notification_channel_exists, channelId);
                    } else {
                        if (channelId != null) {
                            pushTag = PushIntentUtils.tag;
                            context.getString(R.string.fcm_receiver_log_notification_channel_does_not_exist, channelId);
                        }
                        // The default channel is created only when DefaultChannels finds none, so
                        // later messages reuse it. Its name, importance and description come from
                        // ResourceConfig lookups keyed by string resources, with "General" as the
                        // fallback name.
                        if (DefaultChannels.getDefaultChannel(notificationManager) == null) {
                            pushTag = PushIntentUtils.tag;
                            context.getString(R.string.fcm_receiver_log_no_default_channel);
                            String channelName = resourceConfig.getString(resourceConfig.appContext.getString(2131886154), "General");
                            NotificationChannel channel = DefaultChannels.createDefaultChannel(resourceConfig.getInt(3, resourceConfig.appContext.getString(2131886162)), channelName);
                            channel.setDescription(resourceConfig.getString(resourceConfig.appContext.getString(2131886153), ""));
                            notificationManager.createNotificationChannel(channel);
                        }
                        channelId = "default_notification_channel";
                    }
                }
                // The channel id is fixed at construction, and auto-cancel removes the
                // notification when the user taps it.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
                builder.setAutoCancel(true);
                // Title, body and ticker come straight from extras. Bundle.getString yields null
                // for an absent key, which leaves that field empty.
                if (extras != null) {
                    pushTag = PushIntentUtils.tag;
                    builder.setContentTitle(extras.getString("title"));
                }
                if (extras != null) {
                    pushTag = PushIntentUtils.tag;
                    builder.setContentText(extras.getString("body"));
                }
                if (extras != null) {
                    pushTag = PushIntentUtils.tag;
                    builder.setTicker(extras.getString("title"));
                }
                try {
                    // From API 31 the platform blocks starting an activity from a receiver or
                    // service launched by a notification tap, so there the tap opens the deep-link
                    // activity stack directly. Older versions send a PUSH_CLICKED broadcast that
                    // the click branch of this receiver handles.
                    if (Build.VERSION.SDK_INT > 30) {
                        Intent[] deepLinkIntents = PushIntentUtils.buildDeepLinkIntents(resourceConfig, context, extras);
                        // FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE
                        contentIntent = PendingIntent.getActivities(context, 0, deepLinkIntents, 201326592);
                    } else {
                        contentIntent = PushIntentUtils.createPendingBroadcast(context, "io.zalvitra.action.PUSH_CLICKED", extras);
                    }
                    builder.setContentIntent(contentIntent);
                } catch (Exception e) {
                    Log.e(PushIntentUtils.tag, context.getString(R.string.fcm_receiver_log_failed_to_create_pending_intent), e);
                }
                pushTag = PushIntentUtils.tag;
                context.getString(R.string.fcm_receiver_log_registering_delete_intent_receiver);
                try {
                    // Dismissing the notification fires PUSH_DELETED, which the last action branch
                    // turns into a dismissal task and a package broadcast. A failure here only
                    // drops that tracking.
                    builder.setDeleteIntent(PushIntentUtils.createPendingBroadcast(context, "io.zalvitra.action.PUSH_DELETED", extras));
                } catch (Exception e) {
                    Log.e(PushIntentUtils.tag, context.getString(R.string.fcm_receiver_log_failed_to_register_delete_intent), e);
                }
                // The small icon is resolved in order: the configured resource id, then the cached
                // fallback, then the app launcher icon from PackageManager. The launcher result,
                // even 0 after NameNotFoundException, is stored in resourceConfig.cache under the
                // same key, so the next lookup through that cache skips PackageManager.
                int smallIconId = resourceConfig.getIconResourceId(2);
                if (smallIconId == 0) {
                    pushTag = PushIntentUtils.tag;
                    String iconKey = resourceConfig.appContext.getString(2131886148);
                    if (resourceConfig.cache.containsKey(iconKey)) {
                        smallIconId = (Integer) resourceConfig.cache.get(iconKey);
                    } else {
                        // Fall back to the application's launcher icon.
                        String packageName = resourceConfig.appContext.getPackageName();
                        try {
                            smallIconId = resourceConfig.appContext.getPackageManager().getApplicationInfo(packageName, 0).icon;
                        } catch (PackageManager.NameNotFoundException e) {
                            Log.e(ResourceConfig.tag, resourceConfig.appContext.getString(2131886088, packageName));
                            smallIconId = 0;
                        }
                        resourceConfig.cache.put(iconKey, smallIconId);
                    }
                } else {
                    pushTag = PushIntentUtils.tag;
                }
                builder.setSmallIcon(smallIconId);
                // In this labeled block each successful branch breaks out to skip the closing "not
                // set" log. A URL in l_icon is tried first and wins even if the loader returns
                // null. Otherwise the client's configured large icon resource is decoded, and an
                // exception from either path lands in the catch and then the closing log.
                largeIcon:
                {
                    try {
                        if (extras != null && extras.containsKey("l_icon")) {
                            pushTag = PushIntentUtils.tag;
                            context.getString(R.string.fcm_receiver_log_found_notification_large_icon_url);
                            String largeIconUrl = extras.getString("l_icon");
                            Bitmap largeIcon = ServiceHolder.instance.getImageLoader().loadBitmap(largeIconUrl);
                            builder.setLargeIcon(largeIcon);
                            break largeIcon;
                        }
                        pushTag = PushIntentUtils.tag;
                        context.getString(R.string.fcm_receiver_log_large_icon_set_from_client);
                        int largeIconId = resourceConfig.getIconResourceId(1);
                        if (largeIconId != 0) {
                            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconId));
                            break largeIcon;
                        }
                        context.getString(R.string.fcm_receiver_log_large_icon_not_set_in_client);
                    } catch (Exception e) {
                        Log.e(PushIntentUtils.tag, context.getString(R.string.fcm_receiver_log_error_setting_notification_large_icon), e);
                    }
                    pushTag = PushIntentUtils.tag;
                    context.getString(R.string.fcm_receiver_log_large_icon_not_set);
                }
                // A sound extra either selects the platform default sound through setDefaults or
                // is parsed as a sound URI. A null value sets no sound.
                if (extras != null && extras.containsKey("")) {
                    String sound = extras.getString("");
                    if (sound != null) {
                        if (sound.equals("")) {
                            pushTag = PushIntentUtils.tag;
                            builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
                        } else {
                            pushTag = PushIntentUtils.tag;
                            builder.setSound(Uri.parse(sound));
                        }
                    }
                } else {
                    pushTag = PushIntentUtils.tag;
                }
                if (extras != null && extras.containsKey("sub_txt")) {
                    String subText = extras.getString("sub_txt");
                    if (subText != null) {
                        pushTag = PushIntentUtils.tag;
                        builder.setSubText(subText);
                    }
                } else {
                    pushTag = PushIntentUtils.tag;
                }
                // The expanded style needs both b_title and b_body. A big-picture style is tried
                // first from img_url, then from b_l_icon alone. Any failed download, resize or
                // build leaves style null, which falls back to BigTextStyle below.
                if (extras != null && extras.containsKey("b_title") && extras.containsKey("b_body")) {
                    pushTag = PushIntentUtils.tag;
                    context.getString(R.string.fcm_receiver_log_composing_big_text_notification);
                    String styleTag = StyleBuilder.tag;
                    NotificationCompat.Style style;
                    if (extras.containsKey("img_url")) {
                        styleTag = StyleBuilder.tag;
                        context.getString(R.string.fcm_receiver_log_building_big_picture_notification);
                        if (extras.containsKey("img_url")) {
                            String imageUrl = extras.getString("img_url");
                            if (!RequestExecutor.isBlank(imageUrl)) {
                                Bitmap picture = ServiceHolder.instance.getImageLoader().loadBitmap(imageUrl);
                                if (picture == null) {
                                    context.getString(R.string.fcm_receiver_log_failed_to_download_image_bigpicture, imageUrl);
                                    style = null;
                                } else {
                                    try {
                                        // Only landscape bitmaps are resized. Height is 192 dp in
                                        // pixels (densityDpi * 192 / 160, integer division) and
                                        // width is twice that, capped at the screen width. At 480
                                        // dpi the height is 576 and the width 1152, which a
                                        // 1080-pixel-wide screen caps to 1080, giving 1080x576.
                                        // Portrait or square images keep their size.
                                        if (picture.getWidth() > picture.getHeight()) {
                                            int defaultSize = DisplayUtils.defaultSize;
                                            WindowManager windowManager = (WindowManager) context.getSystemService("window");
                                            DisplayMetrics displayMetrics = new DisplayMetrics();
                                            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                                            int height = Math.abs((displayMetrics.densityDpi * 192) / 160);
                                            int width = height * 2;
                                            int widthPixels = displayMetrics.widthPixels;
                                            if (width > widthPixels) {
                                                width = widthPixels;
                                            }
                                            // If scaling throws, the unscaled bitmap is kept and
                                            // still used.
                                            try {
                                                picture = Bitmap.createScaledBitmap(picture, width, height, true);
                                            } catch (Exception e) {
                                                Log.e(StyleBuilder.tag, context.getString(R.string.fcm_receiver_log_bitmap_resize_error, e.toString()));
                                            }
                                        }
                                        if (picture != null) {
                                            NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle();
                                            style = pictureStyle;
                                            pictureStyle.bigPicture(picture);
                                            // Without b_l_icon the large icon is explicitly
                                            // cleared for the expanded view, so only the picture
                                            // shows there. With it, the icon is downloaded through
                                            // EventLogger's image loader.
                                            if (extras.containsKey("b_l_icon")) {
                                                pictureStyle.bigLargeIcon(EventLogger.getInstance().getImageLoader().loadBitmap(extras.getString("b_l_icon")));
                                            } else {
                                                pictureStyle.bigLargeIcon((Bitmap) null);
                                            }
                                            StyleBuilder.applySummary(pictureStyle, extras);
                                        } else {
                                            Log.i(StyleBuilder.tag, context.getString(R.string.fcm_receiver_log_failed_to_resize_big_picture));
                                            style = null;
                                        }
                                    } catch (Exception e) {
                                        // Any failure while building the picture style drops to
                                        // the text style rather than posting without an expanded
                                        // style.
                                        RequestExecutor.logWarning(StyleBuilder.tag, context.getString(R.string.fcm_receiver_log_error_in_building_big_picture, e.toString()));
                                        style = null;
                                    }
                                }
                            } else {
                                style = null;
                            }
                        } else {
                            style = null;
                        }
                    } else if (extras.containsKey("b_l_icon") && !extras.containsKey("img_url")) {
                        styleTag = StyleBuilder.tag;
                        context.getString(R.string.fcm_receiver_log_building_big_picture_notification);
                        if (extras.containsKey("b_l_icon")) {
                            String iconUrl = extras.getString("b_l_icon");
                            if (!RequestExecutor.isBlank(iconUrl)) {
                                Bitmap icon = EventLogger.getInstance().getImageLoader().loadBitmap(iconUrl);
                                if (icon == null) {
                                    context.getString(2131886112, iconUrl);
                                    style = null;
                                } else {
                                    try {
                                        if (icon.getWidth() > icon.getHeight()) {
                                            int defaultSize = DisplayUtils.defaultSize;
                                            WindowManager windowManager = (WindowManager) context.getSystemService("window");
                                            DisplayMetrics displayMetrics = new DisplayMetrics();
                                            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                                            int height = Math.abs((displayMetrics.densityDpi * 192) / 160);
                                            int width = height * 2;
                                            int widthPixels = displayMetrics.widthPixels;
                                            if (width > widthPixels) {
                                                width = widthPixels;
                                            }
                                            try {
                                                icon = Bitmap.createScaledBitmap(icon, width, height, true);
                                            } catch (Exception e) {
                                                RequestExecutor.logWarning(StyleBuilder.tag, context.getString(2131886111, e.toString()));
                                            }
                                        }
                                        if (icon != null) {
                                            NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle();
                                            style = pictureStyle;
                                            pictureStyle.bigLargeIcon(icon);
                                            StyleBuilder.applySummary(pictureStyle, extras);
                                        } else {
                                            Log.i(StyleBuilder.tag, context.getString(2131886110));
                                            style = null;
                                        }
                                    } catch (Exception e) {
                                        RequestExecutor.logWarning(StyleBuilder.tag, context.getString(2131886109, e.toString()));
                                        style = null;
                                    }
                                }
                            } else {
                                style = null;
                            }
                        } else {
                            style = null;
                        }
                    } else {
                        style = null;
                    }
                    // In the text fallback, the expanded body and title come from b_body and
                    // b_title. A null value, possible when a key maps to null, just leaves that
                    // part unset.
                    if (style == null) {
                        styleTag = StyleBuilder.tag;
                        context.getString(R.string.fcm_receiver_log_building_big_text_notification);
                        NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
                        style = textStyle;
                        String bigBody;
                        if (extras.containsKey("b_body")) {
                            bigBody = extras.getString("b_body");
                        } else {
                            bigBody = null;
                        }
                        String bigTitle;
                        if (extras.containsKey("b_title")) {
                            bigTitle = extras.getString("b_title");
                        } else {
                            bigTitle = null;
                        }
                        if (bigBody != null) {
                            textStyle.bigText(bigBody);
                        }
                        if (bigTitle != null) {
                            textStyle.setBigContentTitle(bigTitle);
                        }
                    }
                    builder.setStyle(style);
                }
                // Action buttons are read by index 0, 1, 2 and so on, stopping at the first index
                // whose value from getIndexedExtra is blank, so a gap ends the list. An exception
                // stops adding further buttons, but the notification is still posted.
                String actionsTag = NotificationActions.tag;
                try {
                    if (extras == null) {
                        Log.w(NotificationActions.tag, context.getString(2131886105));
                    } else {
                        for (int index = 0; !RequestExecutor.isBlank(NotificationActions.getIndexedExtra(index, extras, "")); index++) {
                            NotificationActions.addActionToNotification(context, builder, extras, index);
                        }
                    }
                } catch (Exception e) {
                    RequestExecutor.logException(NotificationActions.tag, context.getString(R.string.fcm_receiver_log_failed_to_add_actions_to_notification), e);
                }
                // An explicit ac_color is parsed by Color.parseColor, so "#FF0000" gives
                // 0xFFFF0000. An unparseable value throws IllegalArgumentException, is logged, and
                // leaves the color unset.
                if (extras != null && extras.containsKey("ac_color")) {
                    pushTag = PushIntentUtils.tag;
                    try {
                        builder.setColor(Color.parseColor(extras.getString("ac_color")));
                    } catch (RuntimeException e) {
                        Log.w(pushTag, e);
                    }
                } else {
                    // The client color is looked up in order: resourceConfig.cache, then stored
                    // preferences, then a color resource named by the key. Values found in
                    // preferences or resources are cached, but a miss is not, so a missing color
                    // is looked up again on every message.
                    pushTag = PushIntentUtils.tag;
                    String colorKey = resourceConfig.appContext.getString(2131886152);
                    Integer color;
                    if (resourceConfig.cache.containsKey(colorKey)) {
                        color = (Integer) resourceConfig.cache.get(colorKey);
                    } else if (resourceConfig.store.preferences.contains(colorKey)) {
                        color = resourceConfig.store.preferences.getInt(colorKey, 0);
                        resourceConfig.cache.put(colorKey, color);
                        String readerTag = ConfigReader.tag;
                        resourceConfig.context.getString(2131886170, colorKey, String.valueOf(color));
                    } else {
                        if (colorKey != null) {
                            try {
                                int identifier = resourceConfig.context.getResources()
                                        .getIdentifier(colorKey, resourceConfig.context.getString(2131886084), PackageNames.resolve(resourceConfig.context));
                                // getIdentifier returns 0 when no resource with that name, type
                                // and package exists.
                                if (identifier != 0) {
                                    color = resourceConfig.context.getResources().getColor(identifier);
                                } else {
                                    String readerTag = ConfigReader.tag;
                                    resourceConfig.context.getString(2131886174, colorKey);
                                    color = null;
                                }
                            } catch (Exception e) {
                                RequestExecutor.logWarning(ConfigReader.tag, resourceConfig.context.getString(2131886175, colorKey, e.toString()));
                                color = null;
                            }
                        } else {
                            color = null;
                        }
                        if (color != null) {
                            resourceConfig.cache.put(colorKey, color);
                            String readerTag = ConfigReader.tag;
                            resourceConfig.context.getString(2131886171, colorKey, String.valueOf(color));
                        }
                    }
                    int accentColor;
                    // A resolved color is used directly; otherwise resourceConfig.getInt with the
                    // same key supplies the value.
                    if (color != null) {
                        String configTag = ResourceConfig.tag;
                        resourceConfig.appContext.getString(2131886089);
                        accentColor = color;
                    } else {
                        accentColor = resourceConfig.getInt(0, resourceConfig.appContext.getString(2131886152));
                    }
                    builder.setColor(accentColor);
                }
                // The category string is passed through unchecked.
                if (extras != null && extras.containsKey("")) {
                    pushTag = PushIntentUtils.tag;
                    builder.setCategory(extras.getString(""));
                } else {
                    pushTag = PushIntentUtils.tag;
                }
                // Accepted values are NotificationCompat's secret (-1), private (0) and public (1)
                // visibilities. Anything else, such as 2, is logged and ignored, and non-numeric
                // text is caught and logged.
                if (extras != null && extras.containsKey("")) {
                    try {
                        int visibility = Integer.parseInt(extras.getString(""));
                        if (visibility == -1 || visibility == 0 || visibility == 1) {
                            pushTag = PushIntentUtils.tag;
                            builder.setVisibility(visibility);
                        } else {
                            RequestExecutor.logWarning(PushIntentUtils.tag, "Received invalid notification visibility " + visibility);
                        }
                    } catch (Exception e) {
                        RequestExecutor.logException(PushIntentUtils.tag, "Failed to parse visibility from notificationExtras", e);
                    }
                }
                // The badge number is applied only on API 26 and later. Blank text is skipped, and
                // non-integer text is logged without stopping the post.
                if (Build.VERSION.SDK_INT >= 26 && extras != null) {
                    String numberText = extras.getString("", null);
                    if (!RequestExecutor.isBlank(numberText)) {
                        try {
                            builder.setNumber(Integer.parseInt(numberText));
                        } catch (NumberFormatException e) {
                            RequestExecutor.logException(PushIntentUtils.tag, "Caught exception while setting number on notification.", e);
                        }
                    }
                }
                // Posts under the fixed tag with the id chosen above. The cancel branch must use
                // the same tag and id to remove this notification.
                notifier.notify("push_notification_tag", notificationId, builder.build());
            } else {
                // -1 marks a missing total_deleted extra and is logged as an extraction failure.
                // Any other value is logged as the dropped-message count.
                int deletedCount = intent.getIntExtra("total_deleted", -1);
                if (deletedCount == -1) {
                    Log.e(logTag, context.getString(R.string.fcm_receiver_log_failed_to_extract_messages_deleted, intent.toString()));
                } else {
                    Log.i(logTag, context.getString(R.string.fcm_receiver_log_message_deleted, String.valueOf(deletedCount)));
                }
            }
            // Runs after both the posted-notification and deleted-messages paths. A tracking
            // failure is logged, so onReceive still returns normally.
            String pushTag = PushIntentUtils.tag;
            try {
                PushIntentUtils.trackPushClick(context, intent.getExtras());
            } catch (Exception e) {
                RequestExecutor.logException(PushIntentUtils.tag, context.getString(R.string.fcm_receiver_log_error_tracking_push_notification_click), e);
            }
        } else if ("io.zalvitra.action.CANCEL_NOTIFICATION".equals(action)) {
            String pushTag = PushIntentUtils.tag;
            try {
                // Cancels only when the id extra is present. The id must match the one used at
                // post time under the same tag, or nothing is removed.
                if (intent.hasExtra("")) {
                    int notificationId = intent.getIntExtra("", -1);
                    pushTag = PushIntentUtils.tag;
                    context.getString(R.string.fcm_receiver_log_cancelling_notification, String.valueOf(notificationId));
                    ((NotificationManager) context.getSystemService("notification")).cancel("push_notification_tag", notificationId);
                }
            } catch (Exception e) {
                Log.e(PushIntentUtils.tag, context.getString(R.string.fcm_receiver_log_cancel_notification_failed), e);
            }
        } else if ("io.zalvitra.action.PUSH_ACTION_CLICKED".equals(action)) {
            String actionsTag = NotificationActions.tag;
            try {
                // For action-button taps, pa_uri and pa_open cancel the notification, close the
                // notification shade via CLOSE_SYSTEM_DIALOGS, then rebroadcast the extras as
                // PUSH_NOTIFICATION_OPENED. pa_none only cancels, and any other type is logged as
                // unknown.
                String actionType = intent.getStringExtra("push_action_type");
                if (RequestExecutor.isBlank(actionType)) {
                    Log.w(NotificationActions.tag, context.getString(R.string.fcm_push_action_receiver_log_no_action_type_id_provided));
                } else {
                    int notificationId = intent.getIntExtra("", -1);
                    intent.getStringExtra("");
                    intent.getStringExtra("push_action_id");
                    String loggerTag = EventLogger.tag;
                    if (actionType.equals("pa_uri") || actionType.equals("pa_open")) {
                        PushIntentUtils.cancelNotification(context, notificationId);
                        context.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
                        // Only pa_uri with a push_action_uri sets deep_link, also copying the
                        // webview flag when present. Every other case removes deep_link, so the
                        // opened broadcast carries no stale link from the original extras.
                        if (!actionType.equals("pa_uri") || !intent.getExtras().containsKey("push_action_uri")) {
                            intent.removeExtra("deep_link");
                        } else {
                            intent.putExtra("deep_link", intent.getStringExtra("push_action_uri"));
                            if (intent.getExtras().containsKey("push_action_use_webview")) {
                                intent.putExtra("", intent.getStringExtra("push_action_use_webview"));
                            }
                        }
                        String pushTag = PushIntentUtils.tag;
                        context.getString(R.string.fcm_receiver_log_sending_broadcast);
                        PushIntentUtils.sendPackageBroadcast(context, ".intent.PUSH_NOTIFICATION_OPENED", intent.getExtras());
                    } else if (!actionType.equals("pa_none")) {
                        Log.w(NotificationActions.tag, context.getString(R.string.fcm_push_action_receiver_log_unknown_action_type));
                    } else {
                        PushIntentUtils.cancelNotification(context, notificationId);
                    }
                }
            } catch (Exception e) {
                Log.e(NotificationActions.tag, context.getString(R.string.fcm_push_action_receiver_log_error), e);
            }
        } else if ("io.zalvitra.action.PUSH_CLICKED".equals(action)) {
            // On a tap, a PushIntentTask with argument 1 (the dismiss branch uses 0) is queued on
            // the logger's executor and the extras are rebroadcast as PUSH_NOTIFICATION_OPENED.
            // The deep link opens only when auto deep linking is configured or forced.
            String pushTag = PushIntentUtils.tag;
            try {
                String loggerTag = EventLogger.tag;
                EventLogger eventLogger = ServiceHolder.instance;
                PushIntentTask openedTask = new PushIntentTask(eventLogger, intent, 1);
                eventLogger.executor.execute(openedTask);
                context.getString(R.string.fcm_receiver_log_sending_broadcast);
                PushIntentUtils.sendPackageBroadcast(context, ".intent.PUSH_NOTIFICATION_OPENED", intent.getExtras());
                ResourceConfig resourceConfig = new ResourceConfig(context);
                if (resourceConfig.getBoolean(resourceConfig.appContext.getString(R.string.client_push_auto_deep_link_key)) || resourceConfig.isDeepLinkForced()) {
                    PushIntentUtils.openDeepLink(context, intent, resourceConfig.isDeepLinkForced());
                }
            } catch (Exception e) {
                String message = context.getString(R.string.fcm_receiver_log_error_executing_track_push_open);
                Log.e(PushIntentUtils.tag, message, e);
            }
        } else if ("io.zalvitra.action.PUSH_DELETED".equals(action)) {
            try {
                String pushTag = PushIntentUtils.tag;
                context.getString(R.string.fcm_receiver_log_track_notification_dismissed);
                String loggerTag = EventLogger.tag;
                EventLogger eventLogger = ServiceHolder.instance;
                PushIntentTask deletedTask = new PushIntentTask(eventLogger, intent, 0);
                eventLogger.executor.execute(deletedTask);
                PushIntentUtils.sendPackageBroadcast(context, ".intent.PUSH_NOTIFICATION_DELETED", intent.getExtras());
            } catch (Exception e) {
                Log.e(PushIntentUtils.tag, context.getString(R.string.fcm_receiver_log_error_tracking_push_notification_deleted), e);
            }
        } else {
            Log.w(logTag, context.getString(R.string.fcm_receiver_log_unknown_action));
        }
    }
}
