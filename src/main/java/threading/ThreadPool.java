package threading;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The CRM SDK's task executor; its threads are named after {@code name}. */
public class ThreadPool extends ThreadPoolExecutor {
    public ThreadPool(String name, int core, int max, long keepAlive, TimeUnit unit, BlockingQueue<Runnable> queue, ThreadPoolFactory factory) {
        super(core, max, keepAlive, unit, queue, factory.named(name));
    }
}
