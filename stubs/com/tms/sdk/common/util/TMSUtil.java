// Stand-in for the TMS push SDK (com.tms.sdk): the two helpers MyFCMService calls, under the names
// it calls them by. m = the Firebase sender id that TMS.Builder kept; h = whether the manifest
// declares the given receiver.
package com.tms.sdk.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.tms.sdk.TMS;

public class TMSUtil {
    public static String m(Context context) {
        return TMS.prefs(context).getString("senderId", "");
    }

    public static boolean h(Context context, Class<?> receiver) {
        try {
            context.getPackageManager().getReceiverInfo(new ComponentName(context, receiver), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
