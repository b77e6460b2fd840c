// Stand-in for the TMS push SDK (com.tms.sdk): writes one value of the SDK's device store.
package com.tms.sdk.common.util;

import android.content.Context;

import com.tms.sdk.TMS;

public class DataKeyUtil {
    public static void setDBKey(Context context, String key, String value) {
        TMS.prefs(context).edit().putString(key, value).apply();
    }
}
