/*
 * Turns a tapped push notification into intents, broadcasts and a click report. The static helpers
 * send package-prefixed or explicit broadcasts, build PendingIntents for the receiver class, and
 * open the notification's target. openDeepLink and buildDeepLinkIntents look for a deep link
 * first, then a web URL, and otherwise launch the app; buildDeepLinkIntents uses the deep link
 * only when a config switch allows it. Both use createWebIntent for Custom Tabs style VIEW
 * intents. trackPushClick hands a delivery report to the shared EventLogger's executor when the
 * payload has a push key.
 */
package app.push;

import static app.dynamite.RequestExecutor.isAppRunning;
import static app.dynamite.RequestExecutor.isEmpty;
import static app.dynamite.RequestExecutor.tagOf;
import static app.push.LaunchIntentUtils.createLaunchIntent;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import app.analytics.EventLogger;
import app.analytics.ServiceHolder;
import app.analytics.PushDeliveryTask;
import app.config.ResourceConfig;

import common.AppConstants;

import io.zalvitra.message.ZalvitraFirebaseReceiver;

import link.DeepLinkAction;

public abstract class PushIntentUtils
{
    public static final String tag = tagOf(PushIntentUtils.class);

    public static void sendPackageBroadcast(Context context, String action, Bundle extras)
    {
        // The action is appended directly to the package name, so the action argument must supply
        // its own separator. For example, package "com.example" with ".PUSH" gives
        // "com.example.PUSH".
        StringBuilder sb = new StringBuilder();
        sb.append(context.getPackageName());
        sb.append(action);
        String pkg_action = sb.toString();

        Intent intent = new Intent(pkg_action);

        if(extras != null) intent.putExtras(extras);

        AppConstants.sendBroadcast(context, intent);
    }

    public static PendingIntent createPendingBroadcast(Context context, String action, Bundle extras)
    {
        // An explicit component means only the receiver class gets this broadcast.
        Intent intent = new Intent(action).setClass(context, ZalvitraFirebaseReceiver.class);

        if(extras != null) intent.putExtras(extras);

        // API 31 and above must state mutability, so the intent is immutable and updated in place.
        // Older versions get a one-shot intent that is cancelled after its first send. The random
        // request code keeps each result apart from others with the same action.
        if(Build.VERSION.SDK_INT > 30)
        {
            return PendingIntent.getBroadcast
            (
                context,
                AppConstants.random.nextInt(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
        }else return PendingIntent.getBroadcast
        (
            context,
            AppConstants.random.nextInt(),
            intent,
            PendingIntent.FLAG_ONE_SHOT
        );
    }

    public static void cancelNotification(Context context, int notificationId)
    {
        try
        {
            context.getString(2131886119, String.valueOf(notificationId));

            Intent intent = new Intent("io.zalvitra.action.CANCEL_NOTIFICATION").setClass(context, ZalvitraFirebaseReceiver.class);

            intent.putExtra("", notificationId);

            AppConstants.sendBroadcast(context, intent);
        }
        catch(Exception e)
        {
            // A failure while building or sending the cancel broadcast is logged under the class
            // tag and is not passed to the caller.
            final String failedCancelNotification = context.getString(2131886120);
            Log.e(tag, failedCancelNotification, e);
        }
    }

    // Builds a Custom Tabs style VIEW intent without data or launch flags
    private static Intent createWebIntent()
    {
        Intent webIntent = new Intent(Intent.ACTION_VIEW);
        webIntent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);

        if (!webIntent.hasExtra("android.support.customtabs.extra.SESSION"))
        {
            Bundle session = new Bundle();
            // A null session binder marks the intent as a Custom Tabs request without tying it to
            // a particular browser session.
            session.putBinder("android.support.customtabs.extra.SESSION", null);
            webIntent.putExtras(session);
        }
        webIntent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
        webIntent.putExtras(new Bundle());
        webIntent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);

        return webIntent;
    }

    public static void openDeepLink(Context context, Intent intent, boolean builtIn)
    {
        // The analytics bundle comes from the nested "extra" bundle, or is new if that is absent.
        // It is passed to the deep-link action and the launch intent, and it is also used as the
        // activity start options further down.
        Bundle analytics = intent.getBundleExtra("extra");

        if (analytics == null) analytics = new Bundle();

        String extraValue = intent.getStringExtra("");
        analytics.putString("", extraValue);

        String deepLink = intent.getStringExtra("deep_link");
        String urlLink = intent.getStringExtra("url_link");

        // There are three outcomes. A non-empty deep link opens through DeepLinkAction. Failing
        // that, a non-empty URL opens in a web VIEW intent. Otherwise the incoming intent goes to
        // DeepLinkAction when builtIn is true, or else the app's launch intent is started.
        if (!isEmpty(deepLink))
        {
            context.getString(2131886134, deepLink);

            analytics.putString("deep_link", deepLink);

            DeepLinkAction f = null;

            if (!isEmpty(deepLink))
            {
                Uri _deepLink = Uri.parse(deepLink);

                if (_deepLink != null)
                {
                    f = new DeepLinkAction(_deepLink, analytics);
                }
            }
            f.open(context);
        }
        else if (isEmpty(deepLink) && !isEmpty(urlLink))
        {
            Intent webIntent = createWebIntent();
            // NEW_TASK lets a non-activity context start the intent. MULTIPLE_TASK asks for a
            // separate task, and CLEAR_TASK empties that task before the page opens.
            webIntent.addFlags
            (
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK
            );
            webIntent.setData(Uri.parse(urlLink));

            Intent[] intentList;

            // The app is launched first when it is not already running
            if (!isAppRunning(context))
            {
                // The web intent comes last, so it is the one started on top of the launch intent.
                intentList = new Intent[]
                {
                    createLaunchIntent(context, analytics),
                    webIntent
                };
            }
            else
            {
                intentList = new Intent[]{webIntent};
            }

            Bundle options = analytics;

            // On API 25 and below, two intents are started one by one with startActivity. A single
            // intent, or any newer version, goes through startActivities.
            if (Build.VERSION.SDK_INT <= 25 && intentList.length > 1)
            {
                context.startActivity(intentList[0], options);
                context.startActivity(intentList[1], options);
            }
            else
            {
                context.startActivities(intentList, options);
            }
        }
        else
        {
            if (builtIn)
            {
                new DeepLinkAction(intent).open(context);
            }
            else
            {
                context.getString(2131886133);
                context.startActivity(createLaunchIntent(context, analytics));
            }
        }
    }

    public static void trackPushClick(Context context, Bundle extras)
    {
        // Nothing is reported for a null payload or an empty push key. Otherwise a
        // PushDeliveryTask with the key, type, message count and extra value is queued on the
        // executor of the shared EventLogger from ServiceHolder.
        if (extras != null)
        {
            String pushKey = extras.getString("");

            String pushType = extras.getString("type");

            String pushMessageCount = extras.getString("push_msg_cnt");
            String pushExtra = extras.getString("");

            if (!isEmpty(pushKey))
            {
                EventLogger instance = ServiceHolder.instance;
                PushDeliveryTask task = new PushDeliveryTask(instance, pushKey, pushType, pushMessageCount, pushExtra);
                instance.executor.execute(task);
            }
            else
            {
                context.getString(2131886131, pushKey);
            }
        }
        else
        {
            context.getString(2131886132);
        }
    }

    /**
     * Returns the intents to start for a notification, with the first one always marked
     * SINGLE_TOP. If a deep link is present and the config switch is enabled, the result is a
     * single VIEW intent for that link. Otherwise slot 0 holds the configured activity or the
     * launch intent, and slot 1 holds a web VIEW intent when one was built. Example: no deep link
     * and a non-empty URL give [launch, web]; a deep link with the switch off and no URL gives
     * [launch].
     */
    public static Intent[] buildDeepLinkIntents(
            ResourceConfig pushNotificationData,
            Context context,
            Bundle extras)
    {
        String deepLink = extras.getString("deep_link");
        String webUrl = extras.getString("url_link");

        boolean noDeepLink = isEmpty(deepLink);
        Context configContext = pushNotificationData.context;
        Intent web_utils_pair;

        // && binds tighter than ||, so the web intent is skipped when the deep link will be used
        // or when there is no URL. Example: a deep link with the switch off and a non-empty URL
        // still builds the web intent.
        if (!noDeepLink && pushNotificationData.isEnabled(configContext.getString(2131886159)) || isEmpty(webUrl))
        {
            web_utils_pair = null;
        } else
        {
            // Reaching this branch means the deep-link condition is false, so target resolves to
            // webUrl.
            String target = !isEmpty(deepLink) && pushNotificationData.isEnabled(configContext.getString(2131886159)) ? deepLink : webUrl;

            Intent webIntent = createWebIntent();
            web_utils_pair = webIntent;
            webIntent.addFlags
            (
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK
            );
            webIntent.setData(Uri.parse(target));
        }

        Intent[] intentsArr;

        if (!isEmpty(deepLink) && pushNotificationData.isEnabled(configContext.getString(2131886159)))
        {
            // A single VIEW intent targeting the deep link.
            Intent web_intent = createWebIntent();
            web_intent.setData(Uri.parse(deepLink));

            intentsArr = new Intent[]{web_intent};
        } else
        {
            // The launch Intent goes first; the web Intent, when built, follows it.
            if (!isEmpty(webUrl) && web_utils_pair != null)
            {
                intentsArr = new Intent[2];
                intentsArr[1] = web_utils_pair;
            } else
            {
                intentsArr = new Intent[1];
            }

            // When getBooleanValue is true, a config value read under a resource-named key,
            // defaulting to "", may name an activity class to start in place of the launch intent.
            if (pushNotificationData.getBooleanValue())
            {
                String explicitIntent = pushNotificationData.getValue
                (
                    configContext.getString(2131886164),
                    ""
                );

                if (!isEmpty(explicitIntent))
                {
                    // Use the configured activity class name.
                    final String launchMessage = context.getString(2131886190);
                    Log.i(tag, launchMessage);
                    // The class name is resolved inside this package and only NEW_TASK is set
                    // here. This differs from createLaunchIntent's CLEAR_TOP, although SINGLE_TOP
                    // is added below.
                    intentsArr[0] = new Intent()
                            .setClassName(context, explicitIntent)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else
                {
                    // No class name configured: fall back to the default launch Intent.
                    intentsArr[0] = createLaunchIntent(context, null);
                }
            } else
            {
                // Default launch Intent for the current package.
                intentsArr[0] = createLaunchIntent(context, null);
            }
        }

        // Every branch fills slot 0, so this flag reaches the launch-style intent or, in the
        // deep-link case, the lone VIEW intent.
        intentsArr[0].addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return intentsArr;
    }
}
