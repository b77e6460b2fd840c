// Stand-in for the TMS push SDK (com.tms.sdk): how PushReceiver's notifications look and which
// activity their tap opens (kept with the other TMS state on the device).
package com.tms.sdk.common.util;

import android.content.SharedPreferences;

public class NotificationConfig {
    String color;
    int largeIcon;
    int sound;
    String channelName;
    String channelDescription;
    String clickAction;
    String clickActivity;
    boolean showPopup;
    boolean showPopupOnLock;

    public void save(SharedPreferences.Editor editor) {
        editor.putString("noti_color", color).putInt("noti_largeIcon", largeIcon).putInt("noti_sound", sound)
                .putString("noti_channelName", channelName).putString("noti_channelDescription", channelDescription)
                .putString("noti_clickAction", clickAction).putString("noti_clickActivity", clickActivity)
                .putBoolean("noti_showPopup", showPopup).putBoolean("noti_showPopupOnLock", showPopupOnLock);
    }

    public static final class Builder {
        private final NotificationConfig config = new NotificationConfig();

        public Builder setColor(String color) { config.color = color; return this; }
        public Builder setLargeIcon(int resId) { config.largeIcon = resId; return this; }
        public Builder setSound(int sound) { config.sound = sound; return this; }
        public Builder setChannelName(String name) { config.channelName = name; return this; }
        public Builder setChannelDescription(String description) { config.channelDescription = description; return this; }

        public Builder setActivityToMoveWhenClick(String action, Class<?> activity) {
            config.clickAction = action;
            config.clickActivity = activity.getName();
            return this;
        }

        public Builder setShowPopupActivity(boolean show, boolean onLockScreen) {
            config.showPopup = show;
            config.showPopupOnLock = onLockScreen;
            return this;
        }

        public NotificationConfig create() {
            return config;
        }
    }
}
