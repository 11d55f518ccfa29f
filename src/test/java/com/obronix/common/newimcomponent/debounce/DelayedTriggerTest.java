package com.obronix.common.newimcomponent.debounce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The trigger behind the timed sync of new messages: requests within the delay make one call, a
 * whole delay after the first of them, and the next request starts a new delay.
 */
@RunWith(RobolectricTestRunner.class)
public class DelayedTriggerTest {

    @Test
    public void requestsWithinTheDelayFireOnceAfterTheWholeDelay() throws Exception {
        List<Long> fired = new CopyOnWriteArrayList<>();
        DelayedTrigger trigger = new DelayedTrigger();
        trigger.setDelayMillis(1000);
        trigger.setListener(() -> fired.add(System.currentTimeMillis()));

        long first = System.currentTimeMillis();
        trigger.request();
        trigger.request();
        waitFor(fired, 1);
        assertTrue(fired.get(0) - first >= 1000);

        Thread.sleep(500);
        long second = System.currentTimeMillis();
        trigger.request();
        waitFor(fired, 2);
        assertTrue("fired " + (fired.get(1) - second) + " ms after the request", fired.get(1) - second >= 950);
        Thread.sleep(1500);
        assertEquals(2, fired.size());
    }

    private static void waitFor(List<Long> fired, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (fired.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(count, fired.size());
    }
}
