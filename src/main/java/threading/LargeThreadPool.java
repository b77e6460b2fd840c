/*
 * Passes every pool setting straight to ThreadPool and adds no behaviour of its own.
 */
package threading;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The CRM SDK's pool for parallel work. */
public final class LargeThreadPool extends ThreadPool {
    public LargeThreadPool(String name, int core, int max, long keepAlive, TimeUnit unit, BlockingQueue<Runnable> queue, ThreadPoolFactory factory) {
        // The arguments reach ThreadPool in the order they were received.
        super(name, core, max, keepAlive, unit, queue, factory);
    }
}
