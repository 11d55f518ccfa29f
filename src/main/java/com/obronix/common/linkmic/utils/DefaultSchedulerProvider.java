/*
 * Supplies the Android main-thread scheduler and the RxJava io scheduler to SchedulerProvider
 * users.
 */
package com.obronix.common.linkmic.utils;

import rx.android.schedulers.AndroidSchedulers;

public class DefaultSchedulerProvider implements SchedulerProvider {

    @Override
    public rx.Scheduler getMainScheduler() {
        return AndroidSchedulers.mainThread();
    }

    @Override
    public rx.Scheduler getIoScheduler() {
        return rx.schedulers.Schedulers.io();
    }
}
