/*
 * Ends the current live session and turns the server reply into repository events. stopLiveRoom
 * reads the live id and user id from LiveCommonStorage, where PrepareLiveRepository stores the
 * live id after a successful prepare. The reply is observed on the Android main thread, then
 * either forwarded as JSON through intercept or reported as an NvwaError through dispatch.
 */
package com.obronix.common.livesdkcomponent.live;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.util.LiveCommonStorage;
import com.obronix.common.livesdkcomponent.AbstractMsgDataSource;

import java.lang.reflect.Type;

import rx.android.schedulers.AndroidSchedulers;

public class CloseLiveRepository<E extends BaseDataEntity> extends AbstractMsgDataSource<E> {
    private CloseLiveNetworkDataSource dataSource;

    public CloseLiveRepository(CloseLiveNetworkDataSource dataSource, Type typeOfT) {
        super(typeOfT);
        this.dataSource = dataSource;
    }

    public <T extends BaseDataEntity> void stopLiveRoom(Class<T> cls) {
        String live_id = LiveCommonStorage.getLiveId();
        long uid = LiveCommonStorage.getUserId();
        dataSource.stopLive(live_id, uid, cls).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            // Both the success flag and a non-null entity are required; a successful reply with no
            // body is dispatched as an error with its code and message.
            if (result.isSuccess() && result.getResultEntity() != null) {
                intercept(result.getResultEntity().toJson());
            } else {
                dispatch(new NvwaError(result.getErrorCode(), result.getErrorMessage()));
            }
        });
    }
}
