/*
 * Folds results from the action processor into LinkMicManager state. reducer() returns the scan
 * function: it clones the previous manager, routes the result by type to one reduce method, and
 * returns the clone. The reduce methods act through the manager by dispatching data or errors to a
 * target class, starting or stopping a push, and updating mic seats. startPush, stream info
 * fetching and fetchStreams subscribe to Observables, so their dispatches can happen after the
 * scan step returns, always on the clone captured in that step. Stop, connect and no-data results
 * leave the clone as it is.
 */
package com.obronix.common.linkmic.store;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.linkmic.LinkMicCallback;
import com.obronix.common.linkmic.action.output.LinkMicResultBase.ConnectResult;
import com.obronix.common.linkmic.action.output.LinkMicResultBase.ConnectResult.ConnectSuccessResult;
import com.obronix.common.linkmic.action.output.LinkMicResultBase.NoDataResult;
import com.obronix.common.linkmic.action.output.LinkMicResultBase.NoDataResult.NoDataResultExt;
import com.obronix.common.linkmic.action.output.LinkMicResultBase.PushStreamResult;
import com.obronix.common.linkmic.action.output.LinkMicResultBase.PushStreamResult.PushStreamDataResult;
import com.obronix.common.linkmic.action.output.LinkMicResultBase.PushStreamResult.PushStreamErrorResult;
import com.obronix.common.linkmic.action.output.LinkMicResultBase.QueryResult;
import com.obronix.common.linkmic.action.output.LinkMicResultBase.QueryResult.QueryDataResult;
import com.obronix.common.linkmic.action.output.LinkMicResultBase.StopResult;
import com.obronix.common.linkmic.action.output.LinkMicResultBase.StopResult.StopSuccessResult;
import com.obronix.common.linkmic.action.output.LinkMicResultBase.TypedResult;
import com.obronix.common.linkmic.action.output.LinkMicResultBase.TypedResult.TypedErrorResult;
import com.obronix.common.linkmic.action.output.LinkMicResultBase.TypedResult.TypedRequestResult;
import com.obronix.common.linkmic.action.output.LinkMicResultBase.TypedResult.TypedSuccessResult;
import com.obronix.common.linkmic.core.LinkMicResult;
import com.obronix.common.linkmic.entity.NWAgreeInviteJoinAnchorEntity;
import com.obronix.common.linkmic.entity.NWAnchorSeatMessageEntity;
import com.obronix.common.linkmic.entity.NWReceiveJoinAnchorAgreeMessageEntity;
import com.obronix.common.linkmic.entity.anchor.NWJoinAnchorEntity;
import com.obronix.common.linkmic.manager.LinkMicManager;
import com.obronix.common.linkmic.request.LinkMicRequestHolder.GiftRequest;
import com.obronix.common.linkmic.utils.LinkMicFetchStreamInfoUtil;
import com.obronix.common.linkmic.utils.SchedulerProvider;
import com.obronix.common.streamcomponent.api.entity.StreamInfosEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func2;

public class LinkMicReducer {
    /**
     * service is handed to applySeatState for seat queries; provider supplies the main and I/O
     * schedulers for the asynchronous steps.
     */
    private LinkMicCallback service;
    private SchedulerProvider provider;

    public LinkMicReducer( SchedulerProvider schedulerProvider,  LinkMicCallback linkMicService) {
        this.service = linkMicService;
        this.provider = schedulerProvider;
    }

    /**
     * Only QueryDataResult is applied; other QueryResult subtypes leave the clone unchanged.
     */
    private void reduceSeat( LinkMicManager linkMicManager,  LinkMicResult linkMicResult) {
        if (linkMicResult instanceof QueryDataResult) {
            linkMicManager.applySeatState(this.service, (QueryDataResult) linkMicResult);
        }
    }

    /**
     * Handles push-stream data by its message key and forwards push-stream errors. Keys not listed
     * in the switch do nothing.
     */
    private void reduceDownLinkMessage( final LinkMicManager linkMicManager,  LinkMicResult linkMicResult) {
        if (linkMicResult instanceof PushStreamDataResult) {
            final PushStreamDataResult pushStreamDataResult = (PushStreamDataResult) linkMicResult;
            // A null message makes the String switch throw NullPointerException.
            switch (pushStreamDataResult.message) {
                case "live.c.lk_kick":
                    // stopPushing runs before the kick data is dispatched to its target class.
                    linkMicManager.stopPushing();
                    linkMicManager.dispatchData(pushStreamDataResult.targetClass, pushStreamDataResult.data);
                    return;
                case "live.c.lkapply":
                case "live.c.lk_inv":
                case "live.c.lk_inv_rst":
                    linkMicManager.dispatchData(pushStreamDataResult.targetClass, pushStreamDataResult.data);
                    return;
                case "live.c.lk_apply_rst":
                    BaseDataEntity baseDataEntity = pushStreamDataResult.data;
                    if (baseDataEntity instanceof NWReceiveJoinAnchorAgreeMessageEntity) {
                        String str2 = linkMicManager.streamId;
                        // With no local stream id, the agree message is dispatched as plain data
                        // and no push is started.
                        if (str2 == null || str2.isEmpty()) {
                            linkMicManager.dispatchData(pushStreamDataResult.targetClass, pushStreamDataResult.data);
                            return;
                        }
                        NWReceiveJoinAnchorAgreeMessageEntity nWReceiveJoinAnchorAgreeMessageEntity = (NWReceiveJoinAnchorAgreeMessageEntity) pushStreamDataResult.data;
                        // Starts pushing with the message's slot and URL plus that slot's
                        // stream_infos entry; findStream gives null when the slot is absent. The
                        // outcome arrives as a Boolean.
                        linkMicManager.startPush(nWReceiveJoinAnchorAgreeMessageEntity.slot, nWReceiveJoinAnchorAgreeMessageEntity.url, findStream(nWReceiveJoinAnchorAgreeMessageEntity.slot, nWReceiveJoinAnchorAgreeMessageEntity.stream_infos)).subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean bool) {
                                // On success, seats are updated from the result's streamInfoMap
                                // before the data is dispatched. On failure, an error with a fixed
                                // code goes to the same target class instead of the data.
                                if (bool.booleanValue()) {
                                    linkMicManager.handleMicSeats(pushStreamDataResult.streamInfoMap);
                                    linkMicManager.dispatchData(pushStreamDataResult.targetClass, pushStreamDataResult.data);
                                    return;
                                }
                                linkMicManager.dispatchError(pushStreamDataResult.targetClass, new NvwaError(-1000001, "\u63a8\u6d41\u521b\u5efa\u8fc7\u7a0b\u4e2d\u51fa\u73b0\u5f02\u5e38~"));
                            }
                        });
                        return;
                    }
                    // Any other entity under this key is dispatched without starting a push.
                    linkMicManager.dispatchData(pushStreamDataResult.targetClass, baseDataEntity);
                    return;
                case "live.c.lkupd":
                    // Fetches stream info for the result's responseType and observes it on the
                    // main scheduler. A non-empty map replaces the result's streamInfoMap, while a
                    // null or empty map keeps the existing one. fetchStreams runs in both cases.
                    LinkMicFetchStreamInfoUtil.fetchStreamInfos(pushStreamDataResult.responseType).observeOn(this.provider.getMainScheduler()).subscribe(new Action1<HashMap<Integer, StreamInfosEntity>>() {
                        @Override
                        public void call(HashMap<Integer, StreamInfosEntity> hashMap) {
                            if (!(hashMap == null || hashMap.size() <= 0)) {
                                pushStreamDataResult.streamInfoMap = hashMap;
                            }
                            LinkMicReducer.this.fetchStreams(linkMicManager, pushStreamDataResult);
                        }
                    });
                    return;
                default:
                    return;
            }
        } else if (linkMicResult instanceof PushStreamErrorResult) {
            PushStreamErrorResult pushStreamErrorResult = (PushStreamErrorResult) linkMicResult;
            // Push-stream errors are forwarded unchanged to their target class.
            linkMicManager.dispatchError(pushStreamErrorResult.targetClass, pushStreamErrorResult.error);
        }
    }

    private void reduceLinkEvent( final LinkMicManager linkMicManager,  LinkMicResult linkMicResult) {
        boolean z = linkMicResult instanceof StopSuccessResult;
    }

    /**
     * Typed data carrying a join-anchor or agree-invite entity starts a push from the entity's
     * slot_id and publish_addr, following the same success and failure pattern as the agree
     * message above. Other typed data is dispatched directly. Typed errors are forwarded. A typed
     * success stops pushing only when its target is GiftRequest.
     */
    private void reduceJoinAnchor( final LinkMicManager linkMicManager,  LinkMicResult linkMicResult) {
        if (linkMicResult instanceof TypedRequestResult) {
            final TypedRequestResult typedRequestResult = (TypedRequestResult) linkMicResult;
            BaseDataEntity baseDataEntity = typedRequestResult.data;
            if (baseDataEntity instanceof NWJoinAnchorEntity) {
                String str = linkMicManager.streamId;
                // No local stream id means dispatch only, with no push attempt.
                if (str == null || str.isEmpty()) {
                    linkMicManager.dispatchData(typedRequestResult.targetClass, typedRequestResult.data);
                    return;
                }
                NWJoinAnchorEntity nWJoinAnchorEntity = (NWJoinAnchorEntity) typedRequestResult.data;
                linkMicManager.startPush(nWJoinAnchorEntity.slot_id, nWJoinAnchorEntity.publish_addr, findStream(nWJoinAnchorEntity.slot_id, nWJoinAnchorEntity.stream_infos)).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean bool) {
                        if (bool.booleanValue()) {
                            linkMicManager.handleMicSeats(typedRequestResult.streamInfoMap);
                            linkMicManager.dispatchData(typedRequestResult.targetClass, typedRequestResult.data);
                            return;
                        }
                        linkMicManager.dispatchError(typedRequestResult.targetClass, new NvwaError(-1000001, "\u63a8\u6d41\u521b\u5efa\u8fc7\u7a0b\u4e2d\u51fa\u73b0\u5f02\u5e38~"));
                    }
                });
            } else if (baseDataEntity instanceof NWAgreeInviteJoinAnchorEntity) {
                String str2 = linkMicManager.streamId;
                // Same rule for the agree-invite entity: without a stream id the data is
                // dispatched and no push starts.
                if (str2 == null || str2.isEmpty()) {
                    linkMicManager.dispatchData(typedRequestResult.targetClass, typedRequestResult.data);
                    return;
                }
                NWAgreeInviteJoinAnchorEntity nWAgreeInviteJoinAnchorEntity = (NWAgreeInviteJoinAnchorEntity) typedRequestResult.data;
                linkMicManager.startPush(nWAgreeInviteJoinAnchorEntity.slot_id, nWAgreeInviteJoinAnchorEntity.publish_addr, findStream(nWAgreeInviteJoinAnchorEntity.slot_id, nWAgreeInviteJoinAnchorEntity.stream_infos)).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean bool) {
                        if (bool.booleanValue()) {
                            linkMicManager.handleMicSeats(typedRequestResult.streamInfoMap);
                            linkMicManager.dispatchData(typedRequestResult.targetClass, typedRequestResult.data);
                            return;
                        }
                        linkMicManager.dispatchError(typedRequestResult.targetClass, new NvwaError(-1000001, "\u63a8\u6d41\u521b\u5efa\u8fc7\u7a0b\u4e2d\u51fa\u73b0\u5f02\u5e38~"));
                    }
                });
            } else {
                linkMicManager.dispatchData(typedRequestResult.targetClass, baseDataEntity);
            }
        } else if (linkMicResult instanceof TypedErrorResult) {
            TypedErrorResult typedErrorResult = (TypedErrorResult) linkMicResult;
            linkMicManager.dispatchError(typedErrorResult.targetClass, typedErrorResult.error);
        } else if (linkMicResult instanceof TypedSuccessResult) {
            TypedSuccessResult typedSuccessResult = (TypedSuccessResult) linkMicResult;
            // Compared by identity with the class literal, so a subclass of GiftRequest as target
            // does not stop pushing.
            if (typedSuccessResult.targetClass == GiftRequest.class) {
                linkMicManager.stopPushing();
            }
        }
    }

    private void reduceRoomEvent( LinkMicManager linkMicManager,  LinkMicResult linkMicResult) {
        boolean z = linkMicResult instanceof ConnectSuccessResult;
    }

    /**
     * Used as the scan accumulator in LinkMicStore, seeded with LinkMicManager.create().
     */
    public  Func2<LinkMicManager, LinkMicResult, LinkMicManager> reducer() {
        return new Func2<LinkMicManager, LinkMicResult, LinkMicManager>() {
            @Override
            public LinkMicManager call( LinkMicManager linkMicManager,  LinkMicResult linkMicResult) {
                // Each step returns a fresh clone rather than the instance it was given, and every
                // reduce method and its later callbacks act on that clone.
                linkMicManager = linkMicManager.clone();
                // The first matching type wins. A result of none of these types yields only the
                // plain clone.
                if (linkMicResult instanceof QueryResult) {
                    LinkMicReducer.this.reduceSeat(linkMicManager, linkMicResult);
                } else if (linkMicResult instanceof TypedResult) {
                    LinkMicReducer.this.reduceJoinAnchor(linkMicManager, linkMicResult);
                } else if (linkMicResult instanceof PushStreamResult) {
                    LinkMicReducer.this.reduceDownLinkMessage(linkMicManager, linkMicResult);
                } else if (linkMicResult instanceof NoDataResult) {
                    LinkMicReducer.this.reduceStateless(linkMicManager, linkMicResult);
                } else if (linkMicResult instanceof StopResult) {
                    LinkMicReducer.this.reduceLinkEvent(linkMicManager, linkMicResult);
                } else if (linkMicResult instanceof ConnectResult) {
                    LinkMicReducer.this.reduceRoomEvent(linkMicManager, linkMicResult);
                }
                return linkMicManager;
            }
        };
    }

    /**
     * Updates seats from streamInfoMap synchronously, then rebuilds the seat list on the I/O
     * scheduler and dispatches on the main scheduler.
     */
    private void fetchStreams(final LinkMicManager linkMicManager, final PushStreamDataResult pushStreamDataResult) {
        linkMicManager.handleMicSeats(pushStreamDataResult.streamInfoMap);
        Observable.just(pushStreamDataResult).doOnNext(new Action1<PushStreamDataResult>() {
            @Override
            public void call(PushStreamDataResult pushStreamDataResult) {
                // One entry per seat; seats without stream info get an empty placeholder.
                ArrayList arrayList = new ArrayList();
                // Example: with seatCount 3 and map keys 0 and 2, the list is the map's entry 0, a
                // placeholder with slotId 1 and status 2, then the map's entry 2. Keys at or above
                // seatCount are left out.
                for (int i = 0; i < linkMicManager.seatCount; i++) {
                    // If streamInfoMap is null this throws inside doOnNext; the onErrorReturn
                    // fallback then emits the unchanged result, so the data is still dispatched
                    // without a rebuilt list.
                    StreamInfosEntity streamInfosEntity = pushStreamDataResult.streamInfoMap.get(i);
                    if (streamInfosEntity == null) {
                        streamInfosEntity = new StreamInfosEntity();
                        streamInfosEntity.slotId = i;
                        streamInfosEntity.status = 2;
                    }
                    arrayList.add(streamInfosEntity);
                }
                BaseDataEntity baseDataEntity = pushStreamDataResult.data;
                // Only seat message entities receive the rebuilt list; other data types are
                // dispatched as they are.
                if (baseDataEntity instanceof NWAnchorSeatMessageEntity) {
                    ((NWAnchorSeatMessageEntity) baseDataEntity).stream_infos = arrayList;
                }
            }
        }).subscribeOn(this.provider.getIoScheduler()).observeOn(this.provider.getMainScheduler()).onErrorReturn(new ReducerErrorHandler(pushStreamDataResult)).subscribe(new Action1() {
            @Override
            public void call(Object obj) {
                // Runs on the normal path and after the error fallback alike, because the fallback
                // emits the same result object.
                linkMicManager.dispatchData(pushStreamDataResult.targetClass, pushStreamDataResult.data);
            }
        });
    }

    private void reduceStateless(final LinkMicManager linkMicManager,  LinkMicResult linkMicResult) {
        boolean z = linkMicResult instanceof NoDataResultExt;
    }

    /**
     * Linear search returning the first entry whose slotId equals the slot. For example, slot 1 in
     * a list with slotIds 0, 1, 1 returns the second element. A null list or no match returns
     * null.
     */
    private StreamInfosEntity findStream(int i, List<StreamInfosEntity> list) {
        if (list != null) {
            for (int i2 = 0; i2 < list.size(); i2++) {
                StreamInfosEntity streamInfosEntity = (StreamInfosEntity) list.get(i2);
                if (i == streamInfosEntity.slotId) {
                    return streamInfosEntity;
                }
            }
        }
        return null;
    }
}
