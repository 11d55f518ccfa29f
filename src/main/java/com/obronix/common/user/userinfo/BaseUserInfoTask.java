/*
 * Runs loadData once on RxJava's io scheduler and then onPostExecute on the Android main thread. A
 * subclass fills the shared gender, nickname and avatarUrl fields inside loadData, and
 * onPostExecute reads them afterwards.
 */
package com.obronix.common.user.userinfo;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 短时间的异步任务
 * 精简AsyncTask
 */

public abstract class BaseUserInfoTask {

    int gender;
    String nickname;
    String avatarUrl;

    public final void execute() {
        // fromCallable emits only after loadData returns, so onPostExecute sees whatever the
        // fields hold by then.
        Observable.fromCallable(new Callable<Void>() {
                    @Override
                    public Void call() {
                        loadData();
                        return null;
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void nothing) {
                        onPostExecute();
                    }
                });
    }

    protected abstract void loadData();

    protected void onPostExecute() {

    }

    public void onFetchError(int errorCode) {

    }

}
