// Stand-in for the TMS push SDK (com.tms.sdk): its logger.
package com.tms.sdk.common.util;

import android.util.Log;

public class CLog {
    public static void i(String msg) { Log.i("TMS", msg); }
    public static void w(String msg) { Log.w("TMS", msg); }
    public static void e(String msg) { Log.e("TMS", msg); }
}
