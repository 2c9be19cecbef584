package com.sysabex.common.managers;

import static org.junit.Assert.assertTrue;

import com.sysabex.common.features.modules.IVideoModule;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SchedulerManagerTest {

    @Test
    public void startedModuleRunsWithItsParameterUntilCancelled() throws Exception {
        final CountDownLatch ran = new CountDownLatch(1);
        final StringBuilder seen = new StringBuilder();
        ScheduledFuture future = SchedulerManager.getInstance().startModule(new IVideoModule<Boolean, String>() {
            @Override
            public Boolean doAction(String param) {
                seen.append(param);
                ran.countDown();
                return true;
            }
        }, "feed-1");

        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertTrue(seen.toString().startsWith("feed-1"));
        SchedulerManager.getInstance().cancelSchedule(future);
        assertTrue(future.isCancelled());
        SchedulerManager.getInstance().cancelSchedule(null);
    }

    @Test
    public void fixedRateTaskRepeatsAndStopsWhenCancelled() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        final CountDownLatch twice = new CountDownLatch(2);
        ScheduledFuture future = SchedulerManager.getInstance().addScheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                runs.incrementAndGet();
                twice.countDown();
            }
        }, 0, 20, TimeUnit.MILLISECONDS);

        assertTrue(twice.await(5, TimeUnit.SECONDS));
        SchedulerManager.getInstance().cancelSchedule(future);
        Thread.sleep(50);
        int afterCancel = runs.get();
        Thread.sleep(100);
        assertTrue(runs.get() == afterCancel);
    }
}
