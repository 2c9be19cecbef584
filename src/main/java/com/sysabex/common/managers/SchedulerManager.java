package com.sysabex.common.managers;

import com.sysabex.common.features.modules.IVideoModule;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * One scheduled thread pool for the background work of the service.
 */
public class SchedulerManager {
    private static final long MODULE_PERIOD_MINUTES = 1;
    private static SchedulerManager sInstance;

    private final ScheduledExecutorService mExecutor = Executors.newScheduledThreadPool(2);

    public static synchronized SchedulerManager getInstance() {
        if (sInstance == null) {
            sInstance = new SchedulerManager();
        }
        return sInstance;
    }

    public ScheduledFuture addScheduleAtFixedRate(Runnable runnable, long initialDelay, long period, TimeUnit unit) {
        return mExecutor.scheduleAtFixedRate(runnable, initialDelay, period, unit);
    }

    public ScheduledFuture addSchedule(Runnable runnable, long delay, TimeUnit unit) {
        return mExecutor.schedule(runnable, delay, unit);
    }

    public void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    /**
     * Runs the module's doAction with the given parameter now and then every minute.
     */
    public <T, P> ScheduledFuture startModule(final IVideoModule<T, P> module, final P param) {
        return addScheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    module.doAction(param);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, MODULE_PERIOD_MINUTES, TimeUnit.MINUTES);
    }

    public void cancelSchedule(ScheduledFuture future) {
        if (future != null) {
            future.cancel(false);
        }
    }
}
