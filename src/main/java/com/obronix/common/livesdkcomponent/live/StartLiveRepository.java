/*
 * Sends the start-live request and publishes the outcome on the Android main thread. Before
 * sending, startLiveRoom replaces the param's uid with the user id from LiveCommonStorage, so any
 * uid the caller set is lost. The reply is then forwarded as JSON through intercept or reported as
 * an NvwaError through dispatch.
 */
package com.obronix.common.livesdkcomponent.live;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.util.LiveCommonStorage;
import com.obronix.common.livesdkcomponent.AbstractMsgDataSource;
import com.obronix.common.livesdkcomponent.entity.StartLiveResultEntity;

import java.lang.reflect.Type;

import rx.android.schedulers.AndroidSchedulers;

public class StartLiveRepository<E extends StartLiveResultEntity> extends AbstractMsgDataSource<E> {
    private StartLiveDataSource dataSource;

    public StartLiveRepository(StartLiveDataSource dataSource, Type typeOfT) {
        super(typeOfT);
        this.dataSource = dataSource;
    }

    public void startLiveRoom(StreamLiveDefaultNetworkImpl.StartLiveReqParam param) {
        param.uid = LiveCommonStorage.getUserId();
        dataSource.startLive(param).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            // Success is judged by an error code of zero plus a non-null entity, not by isSuccess
            // as in the prepare and close repositories.
            if (result.getResultEntity() != null && result.getErrorCode() == 0) {
                intercept(result.getResultEntity().toJson());
            } else {
                dispatch(new NvwaError(result.getErrorCode(), result.getErrorMessage()));
            }
        });
    }
}
