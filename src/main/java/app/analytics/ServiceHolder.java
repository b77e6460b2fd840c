/*
 * Builds the one shared EventLogger once, when the class is initialized. The static block gives it
 * an executor made from a named factory. The constructor receives 1, 1 and an unbounded
 * LinkedBlockingQueue. The block also sets both static path prefixes before the instance field is
 * assigned, so the prefixes are set whenever instance is read. A second "identifier-large" pool is
 * built from the core count with the same factory.
 */
package app.analytics;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import common.EventNames;
import platform.CoreCount;
import threading.LargeThreadPool;
import threading.ThreadFactoryImpl;
import threading.ThreadPool;
import threading.ThreadPoolFactory;

public abstract class ServiceHolder {
    public static final EventLogger instance;

    static {
        EventLogger eventLogger = new EventLogger();
        ThreadFactoryImpl threadFactoryImpl = new ThreadFactoryImpl();
        ThreadPoolFactory threadPoolFactory = new ThreadPoolFactory();
        threadPoolFactory.threadFactory = threadFactoryImpl;
        // This executor is the one PushDeliveryTask uses to queue its follow-up DeliveryTask.
        eventLogger.executor = new ThreadPool("identifier", 1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), threadPoolFactory);
        int coreCount = CoreCount.value;
        new LargeThreadPool("identifier-large", 2, coreCount, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadPoolFactory);
        EventLogger.pathPrefix = EventNames.primaryPrefix;
        EventLogger.altPathPrefix = EventNames.secondaryPrefix;
        instance = eventLogger;
    }
}
