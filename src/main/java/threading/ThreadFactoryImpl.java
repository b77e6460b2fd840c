package threading;

import java.util.concurrent.ThreadFactory;

/** Makes the CRM SDK's worker threads: daemon threads, so they never keep the process alive. */
public final class ThreadFactoryImpl implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    }
}
