/*
 * Posts delayed tasks to one Android Handler and can cancel all of them together. Each message is
 * tagged with this worker, so dispose sets the flag and removes every tagged message. After
 * disposal, schedule posts nothing.
 */
package app.scheduler.handler;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import disposables.Disposable;
import noop.NoopDisposable;
import schedulers.Worker;

public final class HandlerWorker extends Worker {
    public volatile boolean disposed;
    public final Handler handler;

    public HandlerWorker(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void dispose() {
        this.disposed = true;
        this.handler.removeCallbacksAndMessages(this);
    }

    @Override
    public Disposable schedule(Runnable runnable, long j, TimeUnit timeUnit) {
        if (timeUnit == null) {
            throw new NullPointerException("unit == null");
        }
        if (this.disposed) {
            return NoopDisposable.INSTANCE;
        }
        HandlerRunnable handlerRunnable = new HandlerRunnable(this.handler, runnable);
        Message obtain = Message.obtain(this.handler, handlerRunnable);
        // This is the tag that removeCallbacksAndMessages(this) in dispose matches.
        obtain.obj = this;
        this.handler.sendMessageDelayed(obtain, timeUnit.toMillis(j));
        // Rechecks the flag in case dispose ran on another thread during posting; if it did, the
        // task just posted is removed.
        if (!this.disposed) {
            return handlerRunnable;
        }
        this.handler.removeCallbacks(handlerRunnable);
        return NoopDisposable.INSTANCE;
    }
}
