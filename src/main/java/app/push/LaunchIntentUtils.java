/*
 * Builds intents that open this app and checks whether an activity class is declared in it.
 * createLaunchIntent starts from the package manager's launch intent for the app's own package and
 * adds task flags and extras. hasActivity asks the package manager for activity info and turns a
 * missing component into false with a warning log.
 */
package app.push;

import static app.dynamite.RequestExecutor.tagOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public abstract class LaunchIntentUtils
{
    public static final String tag = tagOf(LaunchIntentUtils.class);

    public static Intent createLaunchIntent(Context context, Bundle extras)
    {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        // setFlags replaces any flags the package manager already set. NEW_TASK lets a
        // non-activity context start the intent, and SINGLE_TOP with CLEAR_TOP reuses a running
        // instance of the activity instead of stacking a new one.
        launchIntent.setFlags
        (
            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
        );

        if (extras != null) launchIntent.putExtras(extras);

        return launchIntent;
    }

    public static boolean hasActivity(Context context, String activityClassName)
    {
        try
        {
            ActivityInfo activities = context.getPackageManager().getActivityInfo
            (
                new ComponentName(context, activityClassName),
                0
            );

            return activities != null;
        }
        catch (PackageManager.NameNotFoundException nfe)
        {
            StringBuilder not_found = new StringBuilder();
            not_found.append("Could not find activity info for class with name: ");
            not_found.append(activityClassName);
            Log.w(tag, not_found.toString(), nfe);
            return false;
        }
    }
}
