/*
 * Contract of the live SDK, whose implementation is obtained from the CoreFramework registry. It
 * covers the host side (prepare, start and close a live), the audience side (room info, join and
 * leave), room messaging, and listeners for audience, live-status and push-behavior changes. Every
 * method but the getters returns void and reports its outcome through a listener or callback
 * argument. Generic methods take a Class<T>, so the caller picks the entity subtype that the
 * listener receives. The ForFlutter variants take a Context and Surface plus raw size and
 * frame-rate numbers where others take ViewGroups.
 */
package com.obronix.common.livesdkcomponent.api;

import android.content.Context;
import android.view.Surface;
import android.view.ViewGroup;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.livesdkcomponent.entity.CloseLiveEntity;
import com.obronix.common.livesdkcomponent.entity.LiveStatusEntity;
import com.obronix.common.livesdkcomponent.entity.PrepareLiveEntity;
import com.obronix.common.livesdkcomponent.entity.PushBehaviorStatusEntity;
import com.obronix.common.livesdkcomponent.entity.StartLiveResultEntity;
import com.obronix.common.livesdkcomponent.listener.DataEntityListener;
import com.obronix.common.livesdkcomponent.listener.ResultCallback;
import com.obronix.common.livesdkcomponent.listener.RoomDataListener;
import com.obronix.common.livesdkcomponent.listener.LiveStatusListener;
import com.obronix.common.livesdkcomponent.listener.PrepareLiveListener;
import com.obronix.common.livesdkcomponent.listener.PushBehaviorListener;
import com.obronix.common.livesdkcomponent.listener.RoomAudiencesListener;
import com.obronix.common.livesdkcomponent.listener.ResponseCallback;
import com.obronix.common.livesdkcomponent.live.RoomAudiencesEntity;
import com.obronix.common.livesdkcomponent.live.StreamLiveDefaultNetworkImpl;
import com.obronix.common.roomcomponent.api.ConnMessageEntity;
import com.obronix.common.roomcomponent.api.LiveRoomMsgListener;
import com.obronix.common.roomcomponent.api.RoomCallback;
import com.obronix.common.roomcomponent.api.entity.GetRoomAllInfoParam;
import com.obronix.common.roomcomponent.api.entity.LiveRoomEntity;
import com.obronix.common.roomcomponent.api.listener.GetAllRoomInfoListener;
import com.obronix.common.streamcomponent.api.FetchStreamHelperForFlutter;
import com.obronix.common.streamcomponent.api.PushStreamHelperForFlutter;
import com.obronix.common.streamcomponent.api.entity.StreamEventListener;
import com.obronix.common.streamcomponent.api.view.stream.FetchStreamFrameView;
import com.obronix.common.streamcomponent.api.view.stream.PushStreamFrameView;

import java.util.List;
import java.util.Map;


public interface LiveSdkService {

    /**
     * LiveSdkManager.initServices calls this before the stream service's init.
     */
    void init();

    <T extends CloseLiveEntity> void closeLive(ConnMessageEntity.LeaveRoomEntity leaveRoomEntity, Class<T> dataClass, DataEntityListener<T> dataListener);

    <T extends CloseLiveEntity> void closeLiveForFlutter(ConnMessageEntity.LeaveRoomEntity leaveRoomEntity, Class<T> dataClass, DataEntityListener<T> dataListener);

    <T extends PrepareLiveEntity> void prepareLiveRoomForFlutter(Context context,
                                            Surface surface,
                                            long uid,
                                            int resolutionX,
                                            int resolutionY,
                                            StreamLiveDefaultNetworkImpl.PrepareReqParam reqParams,
                                            Class<T> dataClass,
                                            StreamEventListener streamEventListener,
                                            PrepareLiveListener<T> prepareLiveListener);

    <T extends PrepareLiveEntity> void prepareLiveRoom(ViewGroup viewGroup,
                                            StreamLiveDefaultNetworkImpl.PrepareReqParam reqParams,
                                            Class<T> dataClass,
                                            PrepareLiveListener<T> prepareLiveListener);
    /**
     * Takes no argument naming a preview, so it can only act on whatever preview the
     * implementation holds from prepareLiveRoomForFlutter.
     */
    void stopPreviewForFlutter();

    <T extends StartLiveResultEntity> void startLive(StreamLiveDefaultNetworkImpl.StartLiveReqParam reqParams,
                                        Class<T> dataClass,
                                        final ResponseCallback<T> liveMsgCallback);

    <T extends StartLiveResultEntity> void startLiveForFlutter(Context context,
                                            String header,
                                            Surface surface,
                                            Long gid,
                                            final int resolutionX,
                                            final  int resolutionY,
                                            List<Integer> vbt,
                                            int fps,
                                            ConnMessageEntity.EnterRoomEntity enterRoomEntity,
                                            StreamLiveDefaultNetworkImpl.StartLiveReqParam reqParams,
                                            Class<T> dataClass,
                                            StreamEventListener streamEventListener,
                                            final ResponseCallback<T> liveMsgCallback);

    <T extends StartLiveResultEntity> void startLive(StreamLiveDefaultNetworkImpl.StartLiveReqParam reqParams,
                                        ConnMessageEntity.EnterRoomEntity enterRoomEntity,
                                        Class<T> dataClass,
                                        ResponseCallback<T> liveMsgCallback);
    <T extends StartLiveResultEntity> void startLive(StreamLiveDefaultNetworkImpl.StartLiveReqParam reqParams,
                                        final Map<Integer, ViewGroup> viewGroupMap,
                                        Class<T> dataClass,
                                        ResponseCallback<T> liveMsgCallback);

    /**
     * Unlike the generic prepareLiveRoom, this overload takes a user id and device id, with no
     * request params, entity class or listener, so the caller gets no result from it.
     */
    void prepareLiveRoom(ViewGroup viewGroup, final long uid, String deviceId);

    <T extends LiveRoomEntity> void fetchRoomInfo(GetRoomAllInfoParam getRoomAllInfoParam, Class<T> dataClass, GetAllRoomInfoListener<T> getAllRoomInfoListener);
    <T extends LiveRoomEntity> void audienceJoinRoom(ViewGroup viewGroup, ConnMessageEntity.EnterRoomEntity result, Class<T> entityClass, RoomDataListener<T> joinDataListener);

    <T extends LiveRoomEntity> void audienceJoinRoom(Map<Integer, ViewGroup> viewGroupMap, ConnMessageEntity.EnterRoomEntity result, Class<T> entityClass, RoomDataListener<T> joinDataListener);

    <T extends LiveRoomEntity> void audienceJoinRoomForFlutter(Context context,
                                                Surface surface,
                                                List<Integer> gidList,
                                                int resolutionX,
                                                int resolutionY,
                                                int fps,
                                                ConnMessageEntity.EnterRoomEntity result,
                                                Class<T> entityClass,
                                                StreamEventListener streamEventListener,
                                                RoomDataListener<T> joinDataListener);

    /**
     * The ForFlutter start and join calls also accept a StreamEventListener directly as an
     * argument.
     */
    void registerFetchStreamEventListener(StreamEventListener streamEventListener);

    /**
     * ResultCallback is used as a raw type here, so whatever it delivers is not type-checked.
     */
    void registerHeartBeatResultListener(ResultCallback resultCallback);

    /**
     * Sends a named event with a BaseDataEntity payload, and the outcome comes back through the
     * RoomCallback.
     */
    void sendConnectionMsg(String connectEventName, BaseDataEntity data, RoomCallback connectCallback);
    /**
     * Takes a LiveRoomMsgListener, the interface AbstractRoomMsgHandler implements, so such a
     * handler fits here.
     */
    void registerMsgCallback(LiveRoomMsgListener liveRoomMsgListener);

    /**
     * Returns a view object rather than taking a listener, unlike most members here.
     */
    PushStreamFrameView getPushStreamFrameView();

    <T extends RoomAudiencesEntity> void registerRoomAudiencesChangeListener(Class<T> dataClass, RoomAudiencesListener<T> roomAudiencesListener);

    /**
     * Reports through a RoomCallback rather than a typed entity listener, unlike closeLive on the
     * host side.
     */
    void audienceLeaveRoom(ConnMessageEntity.LeaveRoomEntity leaveRoomEntity, RoomCallback roomCallback);

    /**
     * Same arguments as audienceLeaveRoom, which leaves the Flutter variant distinguished by name
     * alone.
     */
    void audienceLeaveRoomForFlutter(ConnMessageEntity.LeaveRoomEntity leaveRoomEntity, RoomCallback roomCallback);

    <T extends LiveStatusEntity> void registerLiveStatusListener(Class<T> dataClass, LiveStatusListener<T> liveStatusListener);

    <T extends PushBehaviorStatusEntity> void registerPushBehaviorStatusListener(Class<T> dataClass, PushBehaviorListener<T> pushBehaviorListener);

    /**
     * Counterpart of getPushStreamFrameView for the fetch side.
     */
    FetchStreamFrameView getFetchStreamFrameView();

    /**
     * Returns a helper object instead of a view, matching the Flutter variants, which work with a
     * Surface instead of ViewGroups.
     */
    PushStreamHelperForFlutter getPushStreamHelperForFlutter();

    FetchStreamHelperForFlutter getFetchStreamHelperForFlutter();
}
