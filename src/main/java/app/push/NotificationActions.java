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

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import androidx.core.graphics.drawable.IconCompat;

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

    public static void addActionToNotification(Context context, NotificationCompat.Builder notifBuilder, Bundle extras, int index)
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

        CharSequence label_arg = label2;
        bundle.putAll(new Bundle(extraWithIndex));

        List<RemoteInput> x = new ArrayList<RemoteInput>();
        List<RemoteInput> y = new ArrayList<RemoteInput>();

        RemoteInput[] y_arr = null;

        if(!x.isEmpty()) y_arr = x.toArray(new RemoteInput[x.size()]);

        RemoteInput[] x_arr = null;

        if(!y.isEmpty()) x_arr = y.toArray(new RemoteInput[y.size()]);

        NotificationCompat.Action.Builder action = new NotificationCompat.Action.Builder((IconCompat) null, label_arg, pendingIntent).addExtras(bundle);
        if (x_arr != null) for (RemoteInput input : x_arr) action.addRemoteInput(input);
        if (y_arr != null) for (RemoteInput input : y_arr) action.addRemoteInput(input);

        notifBuilder.addAction(action.build());
        }
    }
}
