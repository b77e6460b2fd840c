/*
 * Defers a view's center-crop setup until layout has happened. For kind 0, the first layout change
 * detaches the listener and applies MainActivity's center-crop matrix to the target image view.
 */
package app.listeners;

import android.view.View;
import android.widget.ImageView;

import kr.co.zenlator.m.MainActivity;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    /**
     * Selects how target is cast: kind 0 expects an ImageView; any other kind does nothing.
     */
    public final int kind;
    public final Object target;

    public LayoutChangeListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        switch (kind) {
            case 0:
                // Removing itself first makes the matrix apply once, not on every later layout.
                view.removeOnLayoutChangeListener(this);
                MainActivity.applyCenterCropMatrix((ImageView) target);
                return;
            default:
                return;
        }
    }
}
