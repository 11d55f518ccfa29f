/*
 * Abstracts the schedulers used for main-thread and background work.
 */
package com.obronix.common.linkmic.utils;

public interface SchedulerProvider {
    /** 主线程调度器 */
    rx.Scheduler getMainScheduler();
    /** 后台线程调度器 */
    rx.Scheduler getIoScheduler();
}
