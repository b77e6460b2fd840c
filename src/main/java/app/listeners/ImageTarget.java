package app.listeners;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Glide's listener for the splash image: once the image is ready it fades in over the duration
 * passed first to the constructor (FadeInRunnable). Glide still sets the image itself.
 */
public final class ImageTarget implements RequestListener<Drawable> {
    public final ImageView imageView;
    public final long timestamp;

    public ImageTarget(long j, ImageView imageView) {
        this.imageView = imageView;
        this.timestamp = j;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        imageView.post(new FadeInRunnable(timestamp, imageView));
        return false;
    }
}
