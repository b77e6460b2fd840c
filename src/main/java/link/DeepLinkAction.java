package link;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.config.ResourceConfig;
import app.dynamite.RequestExecutor;

/**
 * Opens what a tapped CRM push points at: its deep link (a VIEW intent), or, built from the push's
 * intent, the activity App configured (LandingActivity), else the app's launch screen.
 */
public final class DeepLinkAction {
    private final Uri uri;
    private final Bundle extras;

    public DeepLinkAction(Uri uri, Bundle extras) {
        this.uri = uri;
        this.extras = extras;
    }

    public DeepLinkAction(Intent intent) {
        this(null, intent.getExtras());
    }

    public void open(Context context) {
        Intent intent;
        if (uri != null) {
            intent = new Intent(Intent.ACTION_VIEW, uri);
        } else {
            ResourceConfig config = new ResourceConfig(context);
            String activity = config.getValue(context.getString(2131886164), "");
            intent = RequestExecutor.isEmpty(activity)
                    ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                    : new Intent().setClassName(context, activity);
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
