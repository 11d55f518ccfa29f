package com.quavatro.ingkee.network.http;

import com.quavatro.ingkee.logger.IKLog;

import rx.Subscriber;

/**
 * Subscribes for the side effects only: values are dropped and an error is logged under the tag
 * instead of being thrown as OnErrorNotImplementedException.
 */
public class DefaultSubscriber<T> extends Subscriber<T> {

    private final String tag;

    public DefaultSubscriber(String tag) {
        this.tag = tag;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        IKLog.e(tag, e);
    }

    @Override
    public void onNext(T t) {
    }
}
