package app.listeners;

import android.widget.ImageView;

/**
 * Ties a view to the long value passed first to the constructor.
 */
public final class ImageTarget {
    public final ImageView imageView;
    public final long timestamp;

    public ImageTarget(long j, ImageView imageView) {
        this.imageView = imageView;
        this.timestamp = j;
    }
}
