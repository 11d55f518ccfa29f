/*
 * Exposes the prepare-live HTTP request as a DataSource; each call builds a new
 * StreamLiveDefaultNetworkImpl and returns its Observable for the caller to subscribe to.
 */
package com.obronix.common.livesdkcomponent.live;

import com.obronix.common.baselibcomponent.base.DataSource;
import com.obronix.common.livesdkcomponent.entity.PrepareLiveEntity;
import com.obronix.common.network.api.NvwaHttpResponse;

import rx.Observable;

public class PrepareLiveDataSource implements DataSource {
    public Observable<NvwaHttpResponse<PrepareLiveEntity>> prepare(StreamLiveDefaultNetworkImpl.PrepareReqParam prepareReqParam) {
        return new StreamLiveDefaultNetworkImpl().prepare(prepareReqParam);
    }
}
