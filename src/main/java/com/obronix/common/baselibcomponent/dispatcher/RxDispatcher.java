/*
 * Handles only data: each data dispatch replaces the public observable with one that emits that
 * value to each subscriber, while error and empty dispatches do nothing.
 */
package com.obronix.common.baselibcomponent.dispatcher;

import com.obronix.common.baselibcomponent.http.NvwaError;

import rx.Observable;
import rx.Subscriber;

public class RxDispatcher<T> implements Dispatcher<T> {

    public Observable<T> observable;

    @Override
    public void dispatch(NvwaError error) {

    }

    @Override
    public void dispatch() {

    }

    @Override
    public void dispatch(final T data) {
        observable = Observable.create(new Observable.OnSubscribe<T>() {
            @Override
            public void call(Subscriber<? super T> subscriber) {
                // No onCompleted follows the value.
                subscriber.onNext(data);
            }
        });
    }

}
