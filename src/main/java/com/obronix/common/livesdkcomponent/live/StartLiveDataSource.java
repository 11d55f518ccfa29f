/*
 * Exposes the start-live HTTP request as a DataSource; each call creates a new
 * StreamLiveDefaultNetworkImpl and passes the request parameters through unchanged.
 */
package com.obronix.common.livesdkcomponent.live;

import com.obronix.common.baselibcomponent.base.DataSource;
import com.obronix.common.livesdkcomponent.entity.StartLiveResultEntity;
import com.obronix.common.network.api.NvwaHttpResponse;

import rx.Observable;

public class StartLiveDataSource implements DataSource {
    public Observable<NvwaHttpResponse<StartLiveResultEntity>> startLive(StreamLiveDefaultNetworkImpl.StartLiveReqParam liveParam) {
        return new StreamLiveDefaultNetworkImpl().startLive(liveParam);
    }
}
