package com.obronix.common.linkmic.utils;

import rx.l.b.a_2;

/**
 * Supplies the fixed main-thread and background schedulers declared by SchedulerProvider.
 */
public class DefaultSchedulerProvider implements SchedulerProvider {

    @Override
    public rx.g getMainScheduler() {
        return a_2.b();
    }

    @Override
    public rx.g getIoScheduler() {
        return rx.p.a_2.d();
    }
}
