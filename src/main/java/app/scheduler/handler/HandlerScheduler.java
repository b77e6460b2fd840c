/*
 * Runs work on one Android Handler's thread. createWorker gives a HandlerWorker on the same
 * handler. scheduleDirect posts a task and returns its HandlerRunnable, whose dispose cancels the
 * task while it is still pending.
 */
package app.scheduler.handler;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import disposables.Disposable;
import schedulers.Scheduler;
import schedulers.Worker;

public final class HandlerScheduler extends Scheduler {
    public final Handler handler;

    public HandlerScheduler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public Worker createWorker() {
        return new HandlerWorker(this.handler);
    }

    @Override
    public Disposable scheduleDirect(Runnable runnable, TimeUnit timeUnit) {
        if (timeUnit == null) {
            throw new NullPointerException("unit == null");
        }
        HandlerRunnable handlerRunnable = new HandlerRunnable(this.handler, runnable);
        // The delay is always zero. The message's callback is the wrapper, so the handler calls
        // its run.
        this.handler.sendMessageDelayed(Message.obtain(this.handler, handlerRunnable), timeUnit.toMillis(0L));
        return handlerRunnable;
    }
}
