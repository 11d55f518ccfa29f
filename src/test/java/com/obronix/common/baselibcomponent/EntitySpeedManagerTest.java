/*
 * Checks EntitySpeedManager's paced delivery. Three entities queued with a 100 ms interval must
 * arrive in queue order, each no sooner than its own multiple of the interval after the start.
 * After stopAndClear the manager must still accept and deliver a new entity.
 */
package com.obronix.common.baselibcomponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obronix.common.baselibcomponent.entity.DelayEntity;
import com.obronix.common.baselibcomponent.manager.EntitySpeedManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.DartSide;

@RunWith(RobolectricTestRunner.class)
public class EntitySpeedManagerTest {

    @Test
    public void entitiesComeOutInOrderOneIntervalApartAndAgainAfterAStop() throws Exception {
        EntitySpeedManager<String> manager = new EntitySpeedManager<>();
        // Thread-safe lists, as the waits below read them while the deliveries add to them.
        List<String> received = new CopyOnWriteArrayList<>();
        List<Long> times = new CopyOnWriteArrayList<>();
        long start = System.currentTimeMillis();
        for (String name : new String[]{"a", "b", "c"}) {
            manager.delaySpeedAndGetEntity(new DelayEntity<>(name), data -> {
                received.add(data);
                times.add(System.currentTimeMillis());
            }, 100);
        }
        assertTrue(DartSide.waitFor(() -> received.size() == 3));
        assertEquals(List.of("a", "b", "c"), received);
        // Each is due one interval after the one before, the first one after it came: counted from
        // the start, as a late delivery of one does not hide the pace.
        for (int i = 0; i < 3; i++) {
            // For i equal to 0, 1 and 2, the bounds are 100, 200 and 300 ms after start.
            assertTrue(times.get(i) - start >= 100 * (i + 1));
        }

        // After stopAndClear the manager takes new work again, here with a 50 ms interval, and the
        // result is appended after the first three.
        manager.stopAndClear();
        manager.delaySpeedAndGetEntity(new DelayEntity<>("d"), received::add, 50);
        assertTrue(DartSide.waitFor(() -> received.size() == 4));
        assertEquals(List.of("a", "b", "c", "d"), received);
    }
}
