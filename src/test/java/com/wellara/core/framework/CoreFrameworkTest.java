/*
 * Checks CoreFramework's service registry and start-up. A registered provider is built lazily and
 * only once, and an unknown service answers null. Calling init with a component list that cannot
 * be found throws IllegalStateException.
 */
package com.wellara.core.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import component.framework.core.service.ImplProvider;

@RunWith(RobolectricTestRunner.class)
public class CoreFrameworkTest {

    interface Counter {
    }

    @Test
    public void aServiceIsBuiltOnceOnFirstUseAndAMissingOneIsNull() {
        AtomicInteger built = new AtomicInteger();
        CoreFramework.getInstance().registerService(Counter.class, ImplProvider.of(() -> {
            built.incrementAndGet();
            return new Counter() {
            };
        }));
        // Registering does not build the service. The counter moves to 1 only at the first
        // getService, and the second call returns that same instance.
        assertEquals(0, built.get());
        Counter first = CoreFramework.getInstance().getService(Counter.class);
        assertSame(first, CoreFramework.getInstance().getService(Counter.class));
        assertEquals(1, built.get());
        assertNull(CoreFramework.getInstance().getService(Runnable.class));
    }

    @Test
    public void aMissingComponentListStopsTheStart() {
        assertThrows(IllegalStateException.class,
                () -> CoreFramework.getInstance().init(RuntimeEnvironment.getApplication(), "no_such_config.json"));
    }
}
