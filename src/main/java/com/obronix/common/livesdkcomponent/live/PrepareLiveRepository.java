/*
 * Runs the prepare-live request and publishes its result on the Android main thread. When the
 * reply succeeds and has a body, the live id assigned by the server is saved in LiveCommonStorage,
 * where the close and heartbeat flows can read it. The entity is then forwarded as JSON through
 * intercept; otherwise an NvwaError with the reply's code and message is dispatched.
 */
package com.obronix.common.livesdkcomponent.live;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.util.LiveCommonStorage;
import com.obronix.common.livesdkcomponent.AbstractMsgDataSource;
import com.obronix.common.livesdkcomponent.entity.PrepareLiveEntity;

import java.lang.reflect.Type;

import rx.android.schedulers.AndroidSchedulers;

public class PrepareLiveRepository<E extends PrepareLiveEntity> extends AbstractMsgDataSource<E> {
    private PrepareLiveDataSource dataSource;

    public PrepareLiveRepository(PrepareLiveDataSource dataSource, Type typeOfT) {
        super(typeOfT);
        this.dataSource = dataSource;
    }

    public void prepareLiveRoom(StreamLiveDefaultNetworkImpl.PrepareReqParam param) {
        dataSource.prepare(param).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            if (result.isSuccess() && result.getResultEntity() != null) {
                // The live id is stored before intercept, so anything reacting to the forwarded
                // result already sees the new id.
                LiveCommonStorage.setLiveId(result.getResultEntity().getLive_id());
                intercept(result.getResultEntity().toJson());
            } else {
                dispatch(new NvwaError(result.getErrorCode(), result.getErrorMessage()));
            }
        });
    }
}
