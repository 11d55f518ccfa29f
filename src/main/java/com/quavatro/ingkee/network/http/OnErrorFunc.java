/*
 * A Func1 for Rx error handling that logs the full stack trace under the tag IKNetwork, then
 * returns the subclass's handleError value.
 */
package com.quavatro.ingkee.network.http;

import android.util.Log;

import rx.functions.Func1;

public abstract class OnErrorFunc<R> implements Func1<Throwable, R> {

    @Override
    public R call(Throwable throwable) {
        Log.e("IKNetwork", Log.getStackTraceString(throwable));
        return handleError(throwable);
    }

    public abstract R handleError(Throwable throwable);

}
