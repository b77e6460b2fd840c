/*
 * Gives each pool's threads numbered names, such as name-1 and name-2, with a separate counter for
 * each call to named.
 */
package threading;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Names the threads that {@link #threadFactory} makes, per pool. */
public final class ThreadPoolFactory {
    public ThreadFactory threadFactory;

    public ThreadFactory named(String name) {
        AtomicInteger count = new AtomicInteger();
        return runnable -> {
            // threadFactory is read each time a thread is made, so it must be set before the
            // returned factory is first used.
            Thread thread = threadFactory.newThread(runnable);
            thread.setName(name + "-" + count.incrementAndGet());
            return thread;
        };
    }
}
