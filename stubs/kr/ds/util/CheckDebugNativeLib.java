/*
 * Stand-in for kr.ds.util.CheckDebugNativeLib, a vendor native library (not served by any registry)
 * that detects rooted devices. This stand-in looks for an su binary in the usual places, or takes
 * the system property "kr.ds.util.rooted" = "true" set by the caller side; it checks on a
 * background thread and answers on the main thread, as the library's async call does.
 */
package kr.ds.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class CheckDebugNativeLib {

    public interface RootCheckListener {
        void onResult(boolean isRooted);
    }

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"
    };

    public boolean isRooted(Context context) {
        if (Boolean.getBoolean("kr.ds.util.rooted")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public void isRootedAsync(Context context, RootCheckListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean rooted = isRooted(context);
            main.post(() -> listener.onResult(rooted));
        }, "root-check").start();
    }
}
