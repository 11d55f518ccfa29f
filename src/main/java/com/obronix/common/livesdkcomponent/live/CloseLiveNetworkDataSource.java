/*
 * Wraps the stop-live network request behind the DataSource interface, so a repository can end a
 * live session without touching HTTP code.
 */
package com.obronix.common.livesdkcomponent.live;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.baselibcomponent.base.DataSource;
import com.obronix.common.network.api.NvwaHttpResponse;

import rx.Observable;

public class CloseLiveNetworkDataSource implements DataSource {
    public <T extends BaseDataEntity> Observable<NvwaHttpResponse<T>> stopLive(String live_id, long uid, Class<T> cls) {
        // Builds a fresh network implementation on each call.
        return new StreamLiveDefaultNetworkImpl().closeLive(live_id, uid, cls);
    }
}
