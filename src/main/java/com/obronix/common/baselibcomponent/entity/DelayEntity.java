/*
 * Wraps a value for a DelayQueue. setDelayTime records the current time as the start, and the
 * entity becomes due once start plus delay is reached. getDelay gives the remaining milliseconds
 * in the asked unit, negative once due, and compareTo orders entities by that due time.
 */
package com.obronix.common.baselibcomponent.entity;

import android.util.Log;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class DelayEntity<T> implements Delayed {
    private long delayTime;
    private T entity;
    private long startTime;
    private String name;

    /**
     * Until setDelayTime is called, start and delay are both 0, so the entity already counts as
     * due.
     */
    public DelayEntity(T entity) {
        super();
        this.entity = entity;
    }

    /**
     * 获取元素目标时间
     */
    private long getTargetTime() {
        return startTime + delayTime;
    }

    /**
     * 返回元素到激活时刻的剩余时间
     */
    @Override
    public long getDelay(TimeUnit unit) {
        return unit.convert(getDurTime(), TimeUnit.MILLISECONDS);
    }

    public long getDurTime() {
        return getTargetTime() - System.currentTimeMillis();
    }

    public String getName() {
        return name;
    }

    public T getRealData() {
        Log.d("zhangsan", "name = " + name);
        return entity;
    }

    /**
     * 设置到激活时刻的剩余时间
     * delayTime 毫秒
     */
    public void setDelayTime(long delayTime) {
        // The start is taken at this call, so the delay counts from when it is set, not from
        // construction.
        this.delayTime = delayTime;
        startTime = System.currentTimeMillis();
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 该方法用来给元素定义排序规则，时间短的先执行
     */
    @Override
    public int compareTo(Delayed o) {
        // The other element must also be a DelayEntity, or the cast throws ClassCastException.
        DelayEntity delay = (DelayEntity) o;
        if (getTargetTime() < delay.getTargetTime()) {
            return -1;
        } else if (getTargetTime() > delay.getTargetTime()) {
            return 1;
        }
        return 0;
    }

}
