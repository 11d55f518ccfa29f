/*
 * Declares the live-stream network contract that StreamLiveDefaultNetworkImpl fulfils. Every
 * method returns an rx Observable of NvwaHttpResponse, so callers pick the delivery thread and
 * handle results by subscribing, as the repositories do with observeOn.
 */
package com.obronix.common.livesdkcomponent.live;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.livesdkcomponent.entity.NewPushUrlEntity;
import com.obronix.common.livesdkcomponent.entity.PrepareLiveEntity;
import com.obronix.common.livesdkcomponent.entity.RoomStreamsInfoEntity;
import com.obronix.common.livesdkcomponent.entity.StartLiveResultEntity;
import com.obronix.common.network.api.NvwaHttpResponse;

import rx.Observable;

/**
 * 与开直播，关直播，获取推流地址，获取直播信息，切换线路接口相关的接口
 */
public interface StreamLiveNetworkInterface {
    /**
     * closeLive is the only method generic in its response entity; the others fix the entity class
     * in their signatures.
     */
    Observable<NvwaHttpResponse<StartLiveResultEntity>> startLive(StreamLiveDefaultNetworkImpl.StartLiveReqParam liveParam);

    Observable<NvwaHttpResponse<PrepareLiveEntity>> prepare(StreamLiveDefaultNetworkImpl.PrepareReqParam prepareReqParam);

    <T extends BaseDataEntity> Observable<NvwaHttpResponse<T>> closeLive(String live_id, long uid, Class<T> cls);

    Observable<NvwaHttpResponse<BaseDataEntity>> reportSwitchPushUrlSuccess(String live_id, String publish_addr, String addr_key);

    Observable<NvwaHttpResponse<NewPushUrlEntity>> getNewPushUrl(String live_id);

    Observable<NvwaHttpResponse<RoomStreamsInfoEntity>> getRoomStreamInfo(String live_id);
}
