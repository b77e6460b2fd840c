/*
 * Collects the inputs for sizing memory caches: the ActivityManager, a RequestAdapter built from
 * display metrics, and a scale factor.
 */
package image.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import app.download.RequestAdapter;

public final class MemorySizeConfig
{
    public final ActivityManager activityManager;
    public final RequestAdapter bitmapPool;
    public final Context context;
    public float memoryScale;
    /**
     * API 26 and above start with a scale of 1 and older versions with 4. The constructor drops
     * the scale to 0 on a low-RAM device running API 26 or above.
     */
    public static final int DEFAULT_SCALE = ((Build.VERSION.SDK_INT >= 26) ? 1 : 4);

    public MemorySizeConfig(Context context)
    {
        this.memoryScale = DEFAULT_SCALE;
        this.context = context;
        this.activityManager = (ActivityManager) context.getSystemService("activity");
        this.bitmapPool = new RequestAdapter(26, context.getResources().getDisplayMetrics());

        if(Build.VERSION.SDK_INT >= 26 && activityManager.isLowRamDevice())
        {
            this.memoryScale = 0;
        }
    }
}
