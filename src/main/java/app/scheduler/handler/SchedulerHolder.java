/*
 * Holds one shared HandlerScheduler taken from MainHandlerHolder.DEFAULT when the class loads. A
 * null there raises a NullPointerException, which, like any other error, goes through
 * ExceptionPropagator.propagate and is thrown.
 */
package app.scheduler.handler;

import errors.ExceptionPropagator;

public abstract class SchedulerHolder {
    public static final HandlerScheduler mainScheduler;

    static {
        HandlerScheduler handlerScheduler;
        try {
            handlerScheduler = MainHandlerHolder.DEFAULT;
            if (handlerScheduler == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
        } catch (Throwable th) {
            throw ExceptionPropagator.propagate(th);
        }
        mainScheduler = handlerScheduler;
    }
}
