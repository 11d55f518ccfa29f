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

@RunWith(RobolectricTestRunner.class)
public class EntitySpeedManagerTest {

    @Test
    public void entitiesComeOutInOrderOneIntervalApartAndAgainAfterAStop() throws Exception {
        EntitySpeedManager<String> manager = new EntitySpeedManager<>();
        List<String> received = new CopyOnWriteArrayList<>();
        List<Long> times = new CopyOnWriteArrayList<>();
        for (String name : new String[]{"a", "b", "c"}) {
            manager.delaySpeedAndGetEntity(new DelayEntity<>(name), data -> {
                received.add(data);
                times.add(System.nanoTime());
            }, 100);
        }
        Thread.sleep(600);
        assertEquals(List.of("a", "b", "c"), received);
        assertTrue((times.get(2) - times.get(0)) / 1_000_000 >= 190);

        manager.stopAndClear();
        manager.delaySpeedAndGetEntity(new DelayEntity<>("d"), received::add, 50);
        Thread.sleep(300);
        assertEquals(List.of("a", "b", "c", "d"), received);
    }
}
