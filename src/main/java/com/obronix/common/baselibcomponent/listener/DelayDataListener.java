package com.obronix.common.baselibcomponent.listener;

/**
 * Receives each entity once its turn in the paced queue of EntitySpeedManager comes.
 */
public interface DelayDataListener<T> {

    void onDelayedData(T data);
}
