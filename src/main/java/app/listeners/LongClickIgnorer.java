/*
 * Consumes every long click by returning true, so the view takes no further long-click action.
 */
package app.listeners;

import android.view.View;

public final class LongClickIgnorer implements View.OnLongClickListener {
    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        return true;
    }
}
