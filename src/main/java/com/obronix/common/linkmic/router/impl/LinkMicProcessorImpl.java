/*
 * Implements the push-stream step of the link-mic processor. It converts a PushStreamRequest into
 * a QueryDataResult that holds one stream model per view group and the pulled stream infos indexed
 * by slot. The work runs inside a map, so it happens on subscription rather than when the method
 * is called.
 */
package com.obronix.common.linkmic.router.impl;

import android.view.ViewGroup;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.linkmic.action.input.LinkMicRequestBase;
import com.obronix.common.linkmic.action.output.LinkMicResultBase;
import com.obronix.common.linkmic.entity.base.NWLinkMicRequest;
import com.obronix.common.linkmic.router.spi.LinkMicProcessor;
import com.obronix.common.linkmic.store.state.model.LinkMicStreamModel;
import com.obronix.common.streamcomponent.api.entity.StreamInfosEntity;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;

/**
 * desc: 根据 action 请求行动拿到对应的 结果
 */
public class LinkMicProcessorImpl implements LinkMicProcessor {

    @Override
    public Observable<LinkMicResultBase.TypedResult.TypedRequestResult> fetchTypedRequest(NWLinkMicRequest request, Type type, int requestCode) {
        return null;
    }

    @Override
    public Observable<LinkMicResultBase.StopResult.StopSuccessResult> handleTyped(LinkMicRequestBase.TypedRequest action) {
        return null;
    }

    @Override
    public Observable<LinkMicResultBase.ConnectResult.ConnectSuccessResult> handleQuery(LinkMicRequestBase.QueryRequest action) {
        return null;
    }

    @Override
    public Observable<LinkMicResultBase.QueryResult.QueryDataResult> handlePushStream(LinkMicRequestBase.PushStreamRequest request) {
        // Wrapping the request in just and flatMap defers the conversion until subscription and
        // emits exactly one item per subscription.
        return Observable.just(request).flatMap(pushStreamRequest ->
                Observable.just(pushStreamRequest).map(value -> {

                    LinkMicResultBase.QueryResult.QueryDataResult queryDataResult = new LinkMicResultBase.QueryResult.QueryDataResult();
                    queryDataResult.enabled = pushStreamRequest.enabled;
                    queryDataResult.streamInfo = pushStreamRequest.streamInfo;
                    queryDataResult.listener = pushStreamRequest.listener;

                    // A fresh map is always created, so streamModels is non-null even when
                    // viewGroups is empty. A null viewGroups throws here, and onErrorReturn
                    // catches it.
                    queryDataResult.streamModels = new HashMap<>();
                    Set<Map.Entry<Integer, ViewGroup>> entries = pushStreamRequest.viewGroups.entrySet();
                    for (Map.Entry<Integer, ViewGroup> entry : entries) {
                        LinkMicStreamModel streamModel = new LinkMicStreamModel(entry.getKey(), entry.getValue());
                        queryDataResult.streamModels.put(entry.getKey(), streamModel);
                    }

                    List<StreamInfosEntity> streamList = pushStreamRequest.streamInfos;
                    // With a null or empty list, streamInfos stays null rather than becoming an
                    // empty map.
                    if (null != streamList && streamList.size() >= 1) {
                        queryDataResult.streamInfos = new HashMap<>();
                        for (int i = 0, length = streamList.size(); i < length; i++) {
                            StreamInfosEntity entity = streamList.get(i);
                            if (entity != null) {
                                // Keys on slotId, so when two entries share a slotId only the
                                // later one is kept. For example, slots 1, 2, 1 leave two entries,
                                // and the second slot-1 entity is the one kept.
                                queryDataResult.streamInfos.put(entity.slotId, entity);
                            }
                        }
                    }
                    return queryDataResult;
                }).onErrorReturn(error -> {
                    IKLog.d("LinkMicManager", "初始化数据解析失败 error = " + String.valueOf(error));
                    return null;
                })
        );

    }

    @Override
    public Observable<LinkMicResultBase.PushStreamResult> handleStop(LinkMicRequestBase.StopRequest action) {
        return null;
    }

    @Override
    public Observable<LinkMicResultBase.PushStreamResult> handleClear(LinkMicRequestBase.ClearRequest action) {
        return null;
    }

    @Override
    public Observable<LinkMicResultBase.NoDataResult.NoDataResultExt>  handleRelease(LinkMicRequestBase.ReleaseRequest action) {
        return null;
    }
}
