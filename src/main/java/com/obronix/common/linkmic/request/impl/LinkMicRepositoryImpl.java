/*
 * Implements the link-mic processor over two back ends: one-off HTTP calls through LinkMicApi, and
 * long-connection pushes routed through a LinkMicMessageHandler created with it. fetchTypedRequest
 * unwraps an HTTP response into a TypedRequestResult and, for the two join-anchor entity types,
 * indexes their stream infos by slot. handleStop and handleClear turn the handler's subjects into
 * streams of PushStreamResult. handleTyped, handleQuery and handleRelease register, drop or clear
 * the message states those streams carry. A push type must be registered through handleTyped
 * before its messages can be delivered, because the handler drops any message whose type has no
 * stored state.
 */
package com.obronix.common.linkmic.request.impl;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.linkmic.action.input.LinkMicRequestBase.ClearRequest;
import com.obronix.common.linkmic.action.input.LinkMicRequestBase.PushStreamRequest;
import com.obronix.common.linkmic.action.input.LinkMicRequestBase.QueryRequest;
import com.obronix.common.linkmic.action.input.LinkMicRequestBase.ReleaseRequest;
import com.obronix.common.linkmic.action.input.LinkMicRequestBase.StopRequest;
import com.obronix.common.linkmic.action.input.LinkMicRequestBase.TypedRequest;
import com.obronix.common.linkmic.action.output.LinkMicResultBase.ConnectResult.ConnectSuccessResult;
import com.obronix.common.linkmic.action.output.LinkMicResultBase.NoDataResult.NoDataResultExt;
import com.obronix.common.linkmic.action.output.LinkMicResultBase.PushStreamResult;
import com.obronix.common.linkmic.action.output.LinkMicResultBase.PushStreamResult.PushStreamDataResult;
import com.obronix.common.linkmic.action.output.LinkMicResultBase.PushStreamResult.PushStreamErrorResult;
import com.obronix.common.linkmic.action.output.LinkMicResultBase.QueryResult.QueryDataResult;
import com.obronix.common.linkmic.action.output.LinkMicResultBase.StopResult.StopSuccessResult;
import com.obronix.common.linkmic.action.output.LinkMicResultBase.TypedResult.TypedRequestResult;
import com.obronix.common.linkmic.entity.NWAgreeInviteJoinAnchorEntity;
import com.obronix.common.linkmic.entity.anchor.NWJoinAnchorEntity;
import com.obronix.common.linkmic.entity.base.NWLinkMicRequest;
import com.obronix.common.linkmic.repository.source.remote.api.LinkMicApi;
import com.obronix.common.linkmic.router.spi.LinkMicProcessor;
import com.obronix.common.linkmic.request.model.LinkMicMessageHandler;
import com.obronix.common.linkmic.request.model.MessageState;
import com.obronix.common.linkmic.utils.LinkMicResultTransformer;
import com.obronix.common.streamcomponent.api.entity.StreamInfosEntity;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import rx.Observable;

/**
 * 连麦对连接层的操作
 */

public class LinkMicRepositoryImpl implements LinkMicProcessor {

    /**
     * HTTP client used only by fetchTypedRequest; it is created in the constructor.
     */
    LinkMicApi api;

    /**
     * Every handle method that talks to the long connection goes through this one instance, so the
     * states registered by handleTyped are the ones later emitted by the handleStop and
     * handleClear streams.
     */
    private LinkMicMessageHandler handler;


    /**
     * Each repository builds its own API client and message handler, so two repositories keep
     * separate message-state maps.
     */
    public LinkMicRepositoryImpl() {
        api = new LinkMicApi();
        handler = new LinkMicMessageHandler();
    }


    /**
     * 接口请求，返回结构定制
     */
    @Override
    public Observable<TypedRequestResult> fetchTypedRequest(NWLinkMicRequest request, Type type, int testPositiveCode) {
        // testPositiveCode is passed to the API unchanged. Each response goes through
        // LinkMicResultTransformer.unwrapResult, so the lambda below receives the payload entity,
        // not the raw response.
        return api.sendRequest(request, type, testPositiveCode)
                .map(LinkMicResultTransformer.<BaseDataEntity>unwrapResult())
                .flatMap((final BaseDataEntity entity) -> Observable.just(entity).map((BaseDataEntity baseDataEntity) -> {
                    // The result holds the entity as received plus a slot-indexed stream map. The
                    // map is null unless the entity is one of the two join-anchor types with a
                    // non-null stream list. A null entity also gives a null map, because
                    // instanceof is false for null.
                    TypedRequestResult result = new TypedRequestResult();
                    result.data = entity;
                    result.streamInfoMap = LinkMicRepositoryImpl.this.toStreamInfoMap(entity);
                    // The null branch exists only so the log line does not call toJson on a null
                    // entity. The result is built the same way in both cases.
                    if(entity != null) {
                        IKLog.i("LinkMicManager", "-------------------Result-------------------\n网络请求成功 entity = "+entity.toJson());
                    }else {
                        IKLog.i("LinkMicManager", "-------------------Result-------------------\n网络请求成功 entity = null");
                    }


                    return result;
                }));
    }

    @Override
    public Observable<PushStreamResult> handleStop(StopRequest request) {
        // The handler builds a new invite subject and registers the invite observer on every call.
        // The backpressure buffer holds pushes that arrive faster than the subscriber consumes
        // them, instead of failing the stream.
        return this.handler.subscribeInvites(request)
                .onBackpressureBuffer()
                .flatMap((MessageState messageState) -> Observable.just(messageState)
                        .filter((MessageState state) -> state != null)
                        .map((MessageState state) -> {
                            // Each push gets its own inner stream, so an exception while building
                            // one result becomes a PushStreamErrorResult for that push only, and
                            // the outer stream keeps delivering later pushes. Null states are
                            // filtered out before this point. The fields are read at emission time
                            // from a shared state that the next push of the same type overwrites.
                            // streamInfoMap is assigned by reference, so it is the state's own
                            // map, not a copy.
                            PushStreamDataResult result = new PushStreamDataResult();
                            result.message = state.msgType;
                            result.data = state.entity;
                            result.targetClass = state.entityClass;
                            result.streamInfoMap = state.streamInfos;
                            result.responseType = state.dataType;
                            return result;
                        })
                        .cast(PushStreamResult.class)
                        .onErrorReturn((Throwable throwable) -> {
                            // Any local failure is reported with the fixed code -1000001 and the
                            // throwable's message, tagged with the class recorded on the state.
                            PushStreamErrorResult errorResult = new PushStreamErrorResult(new NvwaError(-1000001, throwable.getMessage()), messageState.entityClass);
                            return errorResult;
                        }));
    }

    @Override
    public Observable<PushStreamResult> handleClear(ClearRequest request) {
        // Same per-push mapping as handleStop, but the handler completes any earlier main subject
        // on each call. As a result, only the latest subscriber receives main pushes, and the
        // earlier stream ends.
        return this.handler.subscribeMain(request)
                .onBackpressureBuffer()
                .flatMap((MessageState messageState) -> Observable.just(messageState)
                        .filter((MessageState state) -> state != null)
                        .map((MessageState state) -> {
                            PushStreamDataResult result = new PushStreamDataResult();
                            result.message = state.msgType;
                            result.data = state.entity;
                            result.targetClass = state.entityClass;
                            result.streamInfoMap = state.streamInfos;
                            result.responseType = state.dataType;
                            return result;
                        })
                        .cast(PushStreamResult.class)
                        .onErrorReturn((Throwable throwable) -> {
                            PushStreamErrorResult errorResult = new PushStreamErrorResult(new NvwaError(-1000001, throwable.getMessage()), messageState.entityClass);
                            return errorResult;
                        }));
    }

    @Override
    public Observable<NoDataResultExt> handleRelease(ReleaseRequest request) {
        // release runs inside map, so nothing is cleared until the returned Observable is
        // subscribed. Each further subscription runs release again.
        return Observable.just(request)
                .map((ReleaseRequest releaseRequest) -> {
                    NoDataResultExt ext = new NoDataResultExt();
                    LinkMicRepositoryImpl.this.handler.release();
                    return ext;
                });
    }

    @Override
    public Observable<StopSuccessResult> handleTyped(TypedRequest request) {
        return Observable.just(request)
                .map((TypedRequest typedRequest) -> {
                    // Registration happens on subscription, and the result carries no data.
                    // Registering an existing label updates that state in place rather than
                    // replacing it.
                    StopSuccessResult result = new StopSuccessResult();
                    handler.registerMessageType(typedRequest);
                    return result;
                });
    }

    @Override
    public Observable<ConnectSuccessResult> handleQuery(QueryRequest request) {
        return Observable.just(request)
                .map((QueryRequest queryRequest) -> {
                    // Drops the state stored under the request key. A key with no state is
                    // ignored, and the result is still a success.
                    ConnectSuccessResult result = new ConnectSuccessResult();
                    handler.unregisterMessageType(queryRequest);
                    return result;
                });
    }

    @Override
    public Observable<QueryDataResult> handlePushStream(PushStreamRequest request) {
        return null;
    }

    /**
     * An empty list gives an empty map. A null list, a null entity or any other entity type gives
     * null. Items with the same slotId overwrite one another: slots 1, 2, 1 give a two-entry map
     * in which slot 1 holds the third item.
     */
    private HashMap<Integer, StreamInfosEntity> toStreamInfoMap(Object entity) {
        List<StreamInfosEntity> streamInfos = null;


        if (entity instanceof NWJoinAnchorEntity) {
            streamInfos = ((NWJoinAnchorEntity) entity).stream_infos;
        } else if (entity instanceof NWAgreeInviteJoinAnchorEntity) {
            streamInfos = ((NWAgreeInviteJoinAnchorEntity) entity).stream_infos;
        }
        if (streamInfos == null) {
            return null;
        }

        HashMap<Integer, StreamInfosEntity> map = new HashMap<>();

        int size = streamInfos.size();
        for (int i = 0; i < size; i++) {
            StreamInfosEntity item = streamInfos.get(i);
            map.put(item.slotId, item);
        }
        return map;
    }

}
