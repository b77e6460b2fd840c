package app.push;

import static app.dynamite.RequestExecutor.tagOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import common.AppConstants;

import io.zalvitra.message.ZalvitraFirebaseReceiver;

import java.util.ArrayList;
import java.util.List;

import notification.NotificationAction;
import notification.NotificationBuilder;
import notification.ReplyInput;

public abstract class NotificationActions
{
    public static final String tag = tagOf(NotificationActions.class);

    public static String getIndexedExtra(int index, Bundle extras, String key)
    {
        key = key.replace("*", String.valueOf(index));
        String value = extras.getString(key);

        if (value == null) return "";

        return value;
    }

    public static void addActionToNotification(Context context, NotificationBuilder notifBuilder, Bundle extras, int index)
    {
        Bundle extraWithIndex = new Bundle(extras);

        String type = getIndexedExtra(index, extras, "");

        extraWithIndex.putInt("push_action_index", index);
        extraWithIndex.putString("push_action_type", type);
        extraWithIndex.putString("push_action_id", getIndexedExtra(index, extras, ""));
        extraWithIndex.putString("push_action_uri", getIndexedExtra(index, extras, ""));
        extraWithIndex.putString("push_action_use_webview", getIndexedExtra(index, extras, ""));

        if(type.equals("pa_none"))
        {
            context.getString(2131886103, type);

            Intent intent = new Intent("io.zalvitra.action.PUSH_ACTION_CLICKED").setClass(context, ZalvitraFirebaseReceiver.class);
            intent.putExtras(extraWithIndex);

            // Android 12+ requires the mutability of a PendingIntent to be stated
            int flags = Build.VERSION.SDK_INT > 30
                    ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    : PendingIntent.FLAG_UPDATE_CURRENT;

            PendingIntent pendingIntent = PendingIntent.getBroadcast
            (
                context,
                AppConstants.random.nextInt(),
                intent,
                flags
            );

        String label2 = getIndexedExtra(index, extras, "");
        Bundle bundle = new Bundle();

        CharSequence label_arg = NotificationBuilder.toLabel(label2);
        bundle.putAll(new Bundle(extraWithIndex));

        List<ReplyInput> x = new ArrayList<ReplyInput>();
        List<ReplyInput> y = new ArrayList<ReplyInput>();

        ReplyInput[] y_arr = null;

        if(!x.isEmpty()) y_arr = x.toArray(new ReplyInput[x.size()]);

        ReplyInput[] x_arr = null;

        if(!y.isEmpty()) x_arr = y.toArray(new ReplyInput[y.size()]);

        NotificationAction action = new NotificationAction(null, label_arg, pendingIntent, bundle, x_arr, y_arr);

        notifBuilder.actions.add(action);
        }
    }
}
