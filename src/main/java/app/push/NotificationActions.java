/*
 * Adds one button to a notification for a numbered action whose fields come from the push payload.
 * getIndexedExtra reads a payload string under a key whose "*" is replaced by the action index.
 * addActionToNotification copies the payload and records the index and the per-action fields in
 * the copy. When the action type is "pa_none", it wraps the copy in a broadcast PendingIntent for
 * the receiver class and attaches the built action to the notification builder.
 */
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

    /**
     * Example: index 2 and key "btn_*" read "btn_2". A missing value yields "" rather than null,
     * so callers can call equals on the result directly.
     */
    public static String getIndexedExtra(int index, Bundle extras, String key)
    {
        key = key.replace("*", String.valueOf(index));
        String value = extras.getString(key);

        if (value == null) return "";

        return value;
    }

    public static void addActionToNotification(Context context, NotificationCompat.Builder notifBuilder, Bundle extras, int index)
    {
        // The per-action keys are written into a copy, so they stay out of the caller's bundle.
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

            // An explicit component means the broadcast goes only to the receiver class, and it
            // carries the copied payload with its action keys.
            Intent intent = new Intent("io.zalvitra.action.PUSH_ACTION_CLICKED").setClass(context, ZalvitraFirebaseReceiver.class);
            intent.putExtras(extraWithIndex);

            // Android 12+ requires the mutability of a PendingIntent to be stated
            int flags = Build.VERSION.SDK_INT > 30
                    ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    : PendingIntent.FLAG_UPDATE_CURRENT;

            // A random request code makes each PendingIntent distinct. Without it,
            // FLAG_UPDATE_CURRENT would overwrite the extras of an earlier action's intent that
            // matched on action and component, because extras are not part of that match.
            PendingIntent pendingIntent = PendingIntent.getBroadcast
            (
                context,
                AppConstants.random.nextInt(),
                intent,
                flags
            );

        String label2 = getIndexedExtra(index, extras, "");
        Bundle bundle = new Bundle();

        bundle.putAll(new Bundle(extraWithIndex));

        List<RemoteInput> remoteInputs = new ArrayList<RemoteInput>();
        List<RemoteInput> dataOnlyInputs = new ArrayList<RemoteInput>();

        RemoteInput[] remoteInputArray = null;

        if(!remoteInputs.isEmpty()) remoteInputArray = remoteInputs.toArray(new RemoteInput[remoteInputs.size()]);

        RemoteInput[] dataOnlyInputArray = null;

        if(!dataOnlyInputs.isEmpty()) dataOnlyInputArray = dataOnlyInputs.toArray(new RemoteInput[dataOnlyInputs.size()]);

        // A null icon gives a button with only the indexed label as text. The payload copy is also
        // attached as the action's own extras.
        NotificationCompat.Action.Builder action = new NotificationCompat.Action.Builder((IconCompat) null, label2, pendingIntent).addExtras(bundle);
        if (dataOnlyInputArray != null) for (RemoteInput input : dataOnlyInputArray) action.addRemoteInput(input);
        if (remoteInputArray != null) for (RemoteInput input : remoteInputArray) action.addRemoteInput(input);

        notifBuilder.addAction(action.build());
        }
    }
}
