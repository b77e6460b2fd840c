/*
 * Wraps a task posted to an Android Handler. dispose removes this wrapper's pending posts. run
 * executes the task and passes any Throwable to JsonParser.onError rather than letting it escape.
 */
package app.scheduler.handler;

import android.os.Handler;

import disposables.Disposable;
import json.JsonParser;

public final class HandlerRunnable implements Runnable, Disposable {
    public final Handler handler;
    public final Runnable runnable;

    public HandlerRunnable(Handler handler, Runnable runnable) {
        this.handler = handler;
        this.runnable = runnable;
    }

    @Override
    public void dispose() {
        this.handler.removeCallbacks(this);
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            this.runnable.run();
        } catch (Throwable th) {
            JsonParser.onError(th);
        }
    }
}
