package app.notification;

import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import app.dynamite.RequestExecutor;

/** Finishes the CRM push's big picture style: the push's sub text is its summary. */
public final class StyleBuilder {
    private StyleBuilder() {}

    public static final String tag = RequestExecutor.tagFor(StyleBuilder.class);

    public static void applySummary(NotificationCompat.BigPictureStyle style, Bundle extras) {
        String summary = extras.getString("sub_txt");
        if (!RequestExecutor.isBlank(summary)) {
            style.setSummaryText(summary);
        }
    }
}
