/*
 * Runs listener callbacks repeatedly on one shared scheduled thread pool, one repeating task per
 * listener. startSchedule creates the two-thread pool on first use and stores each task's future
 * under its listener. stopSchedule cancels and forgets one listener's task, while stopAll forgets
 * every listener and shuts the pool down.
 */
package com.sysabex.service.utils;

import com.sysabex.common.tools.Log;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class UberTimer {

    /**
     * tick runs on a pool thread, and fixed-delay repeats of one listener never overlap each
     * other.
     */
    public interface ITimerListener {
        public abstract void tick();
    }
    private static final String TAG = UberTimer.class.getSimpleName();
    private static UberTimer mInstance = new UberTimer();
    private ScheduledExecutorService mScheduler;
    private HashMap<ITimerListener, ScheduledFuture<?>> mMap;

    private UberTimer() {
        mMap = new HashMap<ITimerListener, ScheduledFuture<?>>();
    }

    public static UberTimer instance() {
        return mInstance;
    }

    public void stopAll() {
        if (mMap != null) {
            mMap.clear();
        }
        if (mScheduler != null) {
            mScheduler.shutdown();
        }
    }

    public void stopSchedule(ITimerListener listener) {

        if (mScheduler != null && listener != null && mMap != null && mMap.containsKey(listener)) {
            // cancel(false) lets a tick that is already running finish.
            boolean result = mMap.remove(listener).cancel(false);
            Log.i(TAG, "stopSchedule::result: " + result);
        }
    }

    public void startSchedule(int period, final ITimerListener listener) {
        // A listener already in the map is ignored, so it keeps its first period.
        if (listener != null && !mMap.containsKey(listener)) {
            if (mScheduler == null) {
                mScheduler = Executors.newScheduledThreadPool(2);
            }
            // Fixed delay counts from the end of each tick, so with a period of 1000 and a 200 ms
            // tick, ticks start about 1200 ms apart; the period must be positive or scheduling
            // throws.
            ScheduledFuture<?> future = mScheduler.scheduleWithFixedDelay(new Runnable() {

                @Override
                public void run() {
                    listener.tick();
                }
            }, period, period, TimeUnit.MILLISECONDS);
            mMap.put(listener, future);
        }
    }
}
