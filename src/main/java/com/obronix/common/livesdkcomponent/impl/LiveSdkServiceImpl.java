/*
 * Runs a live room for host and audience via framework services. The host prepares (a request
 * yields a publish address, then a push view or Flutter helper is built and previewed), starts (a
 * start request, stored ids, optional link-mic binding, a heart-beat repository, pushing, then a
 * room join) and closes. The audience joins, playing any given pull URL at once, and after the
 * join fetches room info and on the main thread plays or binds streams. Native calls use ViewGroup
 * containers, Flutter calls use a Surface. publishAddr carries prepare's result into start, and
 * roomEntered limits room-info handling to one pass until a leave resets it.
 */
package com.obronix.common.livesdkcomponent.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.Surface;
import android.view.ViewGroup;

import com.wellara.core.framework.CoreFramework;
import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.network.http.DefaultSubscriber;
import com.obronix.common.baselibcomponent.base.BaseDataEntity;
import com.obronix.common.baselibcomponent.base.BaseDataListener;
import com.obronix.common.baselibcomponent.dispatcher.CallbackDispatcher;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.util.LiveCommonStorage;
import com.obronix.common.linkmic.api.LinkMicSdkService;
import com.obronix.common.linkmic.api.listener.LinkMicPushStreamListener;
import com.obronix.common.livesdkcomponent.api.LiveSdkService;
import com.obronix.common.livesdkcomponent.entity.CloseLiveEntity;
import com.obronix.common.livesdkcomponent.entity.LiveStatusEntity;
import com.obronix.common.livesdkcomponent.entity.PrepareLiveEntity;
import com.obronix.common.livesdkcomponent.entity.PushBehaviorStatusEntity;
import com.obronix.common.livesdkcomponent.entity.StartLiveResultEntity;
import com.obronix.common.livesdkcomponent.listener.InternalLivePushStreamEventListener;
import com.obronix.common.livesdkcomponent.listener.DataEntityListener;
import com.obronix.common.livesdkcomponent.listener.ResultCallback;
import com.obronix.common.livesdkcomponent.listener.InternalLiveRoomMsgListener;
import com.obronix.common.livesdkcomponent.listener.RoomDataListener;
import com.obronix.common.livesdkcomponent.listener.LiveStatusListener;
import com.obronix.common.livesdkcomponent.listener.PrepareLiveListener;
import com.obronix.common.livesdkcomponent.listener.PushBehaviorListener;
import com.obronix.common.livesdkcomponent.listener.RoomAudiencesListener;
import com.obronix.common.livesdkcomponent.listener.ResponseCallback;
import com.obronix.common.livesdkcomponent.live.CloseLiveNetworkDataSource;
import com.obronix.common.livesdkcomponent.live.CloseLiveRepository;
import com.obronix.common.livesdkcomponent.live.HeartBeatRepository;
import com.obronix.common.livesdkcomponent.live.LiveStatusDataSource;
import com.obronix.common.livesdkcomponent.live.LiveStatusRepository;
import com.obronix.common.livesdkcomponent.live.PrepareLiveDataSource;
import com.obronix.common.livesdkcomponent.live.PrepareLiveRepository;
import com.obronix.common.livesdkcomponent.live.PushBehaviorStatusDataSource;
import com.obronix.common.livesdkcomponent.live.PushBehaviorStatusRepository;
import com.obronix.common.livesdkcomponent.live.RoomAudiencesChangeDataSource;
import com.obronix.common.livesdkcomponent.live.RoomAudiencesChangeRepository;
import com.obronix.common.livesdkcomponent.live.RoomAudiencesEntity;
import com.obronix.common.livesdkcomponent.live.StartLiveDataSource;
import com.obronix.common.livesdkcomponent.live.StartLiveRepository;
import com.obronix.common.livesdkcomponent.live.StreamLiveDefaultNetworkImpl;
import com.obronix.common.roomcomponent.api.ConnMessageEntity;
import com.obronix.common.roomcomponent.api.LiveRoomMsgListener;
import com.obronix.common.roomcomponent.api.RoomCallback;
import com.obronix.common.roomcomponent.api.RoomManagementService;
import com.obronix.common.roomcomponent.api.RoomService;
import com.obronix.common.roomcomponent.api.entity.GetRoomAllInfoParam;
import com.obronix.common.roomcomponent.api.entity.LiveRoomEntity;
import com.obronix.common.roomcomponent.api.listener.GetAllRoomInfoListener;
import com.obronix.common.streamcomponent.api.FetchStreamHelperForFlutter;
import com.obronix.common.streamcomponent.api.LiveStreamService;
import com.obronix.common.streamcomponent.api.PushStreamHelperForFlutter;
import com.obronix.common.streamcomponent.api.entity.StreamEventListener;
import com.obronix.common.streamcomponent.api.entity.StreamInfosEntity;
import com.obronix.common.streamcomponent.api.view.stream.FetchStreamFrameView;
import com.obronix.common.streamcomponent.api.view.stream.PushStreamFrameView;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;

/**
 * One instance keeps the host's push objects and the audience's fetch objects in fields, so each
 * prepare, start and close sequence, and each join and leave pair, has to go through the same
 * instance. The native and Flutter paths keep separate objects and each releases only its own.
 */
public class LiveSdkServiceImpl implements LiveSdkService {
    /**
     * Native host view. The container-taking prepareLiveRoom calls build it, startLiveInternal
     * pushes with it, and closeLive sets it to null only when container is non-null.
     */
    private PushStreamFrameView pushStreamFrame;
    /**
     * Native audience player. startFetchStream replaces it, and it is dropped by a status-2 live
     * update with a container present or by audienceLeaveRoom.
     */
    private FetchStreamFrameView fetchStreamFrame;
    /**
     * Flutter host helper. prepareLiveRoomForFlutter builds it, or startLiveForFlutter does when
     * none exists; closeLiveForFlutter destroys it and sets it to null. startLiveForFlutter
     * reports an error if it is still null when the start request answers.
     */
    private PushStreamHelperForFlutter pushHelperForFlutter;
    /**
     * Flutter audience player. startFlutterFetchStream destroys the old one before creating the
     * next, and audienceLeaveRoomForFlutter destroys and clears it.
     */
    private FetchStreamHelperForFlutter fetchHelperForFlutter;
    /**
     * Single view slot shared by host and audience code: the push view and the fetch view both go
     * into whichever container was set last, and the close and leave calls empty it with
     * removeAllViews and set it to null.
     */
    private ViewGroup container;
    /**
     * Kept across calls so it can be unregistered before it is replaced. Host start always builds
     * a fresh one, audience join reuses an existing one, and close or leave only unregister it
     * without clearing the field.
     */
    private InternalLiveRoomMsgListener linkMicController;
    /**
     * Created at each host start and tied to that start's heart-beat repository. The close calls
     * unregister it from the push view or helper before releasing them.
     */
    private InternalLivePushStreamEventListener pushEventListener;
    /**
     * The host's heart-beat repository from the latest start, kept so
     * registerHeartBeatResultListener can swap its listener later.
     */
    private HeartBeatRepository heartBeatRepository;
    /**
     * Package-private because the nested join-room actions read it when they build the audience
     * heart-beat repositories. It is passed on as is, so it may be null if no listener was
     * registered first.
     */
    ResultCallback heartBeatListener;
    /**
     * Captured by startFetchStream when the native player is created, so registering after
     * playback starts does not reach the current player.
     */
    private StreamEventListener streamListener;
    /**
     * Publish address from the last prepare answer. startLiveInternal passes it as the push URL
     * when it rebuilds the push view, and both start paths send it as the slot 0 stream when
     * binding link-mic.
     */
    private String publishAddr;
    /**
     * Set after the first room-info answer for a join has been handled, and cleared by both leave
     * calls; while it is true, later room-info actions return at once.
     */
    boolean roomEntered = false;

    public LiveSdkServiceImpl() {
    }

    /**
     * Nothing is set up here; every service, repository and view is fetched or built inside the
     * call that needs it.
     */
    @Override
    public void init() {
    }

    /**
     * 主播开播时，调用prepareLiveRoom,返回一个生成好的推流地址
     */
    @Override
    public <T extends PrepareLiveEntity> void prepareLiveRoom(ViewGroup container, StreamLiveDefaultNetworkImpl.PrepareReqParam param, Class<T> clz, PrepareLiveListener<T> listener) {
        // The container is stored before the request so later calls can add views to it and remove
        // them. With a non-null container, the answer creates a push view for param.creator_id and
        // the returned publish address, fills the container with it and starts preview, then hands
        // data to the caller. With a null container the caller's listener gets the answer directly
        // and no view is made.
        this.container = container;
        PrepareLiveRepository<T> repo = new PrepareLiveRepository<>(new PrepareLiveDataSource(), clz);
        if (this.container != null) {
            repo.setDispatcher(new CallbackDispatcher<>(new PrepareLiveListener<T>() {
                @Override
                public void onNewData(final T data) {
                    // Kept for startLive, which uses it for link-mic binding and for rebuilding
                    // the push view.
                    publishAddr = data.getPublish_addr();
                    pushStreamFrame = CoreFramework.getInstance().getService(LiveStreamService.class).getPushStreamFrameView(LiveSdkServiceImpl.this.container.getContext(), param.creator_id, data.getPublish_addr(), 0);
                    // -1 by -1 is MATCH_PARENT in both directions, so the view fills the
                    // container.
                    LiveSdkServiceImpl.this.container.addView(pushStreamFrame, new ViewGroup.LayoutParams(-1, -1));
                    // Preview starts before the caller hears of the answer, and its result goes
                    // only to a DefaultSubscriber tagged startPreview.
                    pushStreamFrame.startPreview().subscribe(new DefaultSubscriber<>("startPreview"));
                    listener.onNewData(data);
                }

                @Override
                public void onError(NvwaError error) {
                    // Errors pass straight through; no view is created and the container is left
                    // as it was.
                    listener.onError(error);
                }
            }));
        } else
            repo.setDispatcher(new CallbackDispatcher<T>(listener));
        // Sent after setDispatcher, so the repository already holds the listener chosen above when
        // its answer comes back.
        repo.prepareLiveRoom(param);
    }

    /**
     * Synchronous variant for a push URL that is already known. The container must be non-null
     * because its context is read at once. startLiveInternal calls it with the slot 0 container
     * and publishAddr after emptying the old container, so the earlier push view does not stay on
     * screen.
     */
    @Override
    public void prepareLiveRoom(ViewGroup container, long creatorId, String pushUrl) {
        this.container = container;
        pushStreamFrame = CoreFramework.getInstance().getService(LiveStreamService.class).getPushStreamFrameView(this.container.getContext(), creatorId, pushUrl, 0);
        this.container.addView(pushStreamFrame, new ViewGroup.LayoutParams(-1, -1));
        pushStreamFrame.startPreview().subscribe(new DefaultSubscriber<>("startPreview"));
    }


    /**
     * Flutter version of prepare: no container is touched. The push helper draws into the given
     * Surface and texture, and its preview size is written into the answer before the caller sees
     * it.
     */
    @Override
    public <T extends PrepareLiveEntity> void prepareLiveRoomForFlutter(Context context, Surface surface, long textureId, int width, int height, final StreamLiveDefaultNetworkImpl.PrepareReqParam param, Class<T> clz,
                                                                        StreamEventListener streamEventListener, final PrepareLiveListener<T> listener) {
        PrepareLiveRepository<T> repo = new PrepareLiveRepository<T>(new PrepareLiveDataSource(), clz);
        repo.setDispatcher(new CallbackDispatcher<>(new PrepareLiveListener<T>() {
            @Override
            public void onNewData(final T data) {
                publishAddr = data.getPublish_addr();
                // Built from the answer's publish address. The helper may come back null, which
                // becomes an error with code -1, and no preview starts.
                pushHelperForFlutter = CoreFramework.getInstance().getService(LiveStreamService.class).getPushStreamHelperForFlutter(context, surface, textureId, param.creator_id, data.getPublish_addr(), 0, true, width, height);
                if (pushHelperForFlutter == null) {
                    listener.onError(new NvwaError(-1, "create pushStreamHelperForFlutter error"));
                    return;
                }
                // The caller's stream listener is attached so that it is in place before preview
                // starts.
                pushHelperForFlutter.registStreamEventListener(streamEventListener);
                // The first element goes to preview_h and the second to preview_w; for example
                // {1280, 720} gives preview_h 1280 and preview_w 720.
                int[] wh = pushHelperForFlutter.getPreviewWH();
                data.preview_h = wh[0];
                data.preview_w = wh[1];
                pushHelperForFlutter.startPreview();
                listener.onNewData(data);
            }

            @Override
            public void onError(NvwaError error) {
                listener.onError(error);
            }
        }));
        repo.prepareLiveRoom(param);
    }


    /**
     * Only stored here. It is attached to the next native fetch view that startFetchStream
     * creates; the Flutter audience path takes its listener as a parameter instead.
     */
    @Override
    public void registerFetchStreamEventListener(StreamEventListener listener) {
        streamListener = listener;
    }


    @Override
    public void registerHeartBeatResultListener(ResultCallback listener) {
        // Kept for later starts and joins, and also handed to the current host heart-beat
        // repository if a host start has already created one.
        heartBeatListener = listener;
        if (heartBeatRepository != null) {
            heartBeatRepository.setHeartBeatResultListener(heartBeatListener);
        }
    }

    /**
     * 根据直播状态开始拉流/结束拉流
     */
    @Override
    public <T extends LiveStatusEntity> void registerLiveStatusListener(Class<T> clz, final LiveStatusListener<T> listener) {
        // The repository is built and given the dispatcher; nothing else is called on it here, and
        // no reference is kept in a field.
        LiveStatusRepository<T> repo = new LiveStatusRepository<>(new LiveStatusDataSource(), clz);
        repo.setDispatcher(new CallbackDispatcher<>(new BaseDataListener<T>() {
            @Override
            public void onNewData(final T data) {
                // Moves to the Android main thread with a one-item Observable because the branches
                // below add and remove views.
                Observable.just(data).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<T>() {
                    @Override
                    public void call(T t) {
                        // data and t are the same object. Status 1 starts native playback of
                        // data.stream_info when a container is present and restores link-mic slot
                        // views either way. Status 2 empties the container and releases all slot
                        // views. Any other status, or null data, only reaches the listener.
                        if (data != null && data.status == 1) {

                            if (container != null) {//原生形式下需要传递ViewGroup
                                // The angle is fixed at 0 here, unlike enterRoom, which passes
                                // enterParam.angle.
                                startFetchStream(container, data.stream_info.streamAddr, 0);
                            }

                            CoreFramework.getInstance().getService(LinkMicSdkService.class).restoreSlotview(data.stream_info);
                        } else if (data != null && data.status == 2) {
                            if (container != null) {
                                // Only the view reference is dropped; container itself stays set,
                                // so a later status 1 can play into it again.
                                container.removeAllViews();
                                fetchStreamFrame = null;
                            }
                            CoreFramework.getInstance().getService(LinkMicSdkService.class).releaseAllSlotViews();
                        }
                        // The caller is told after the views have changed, on the main thread.
                        listener.onNewData(data);
                    }
                });
            }

            @Override
            public void onError(NvwaError error) {
                listener.onError(error);
            }
        }));
    }

    @Override
    public void registerMsgCallback(LiveRoomMsgListener l) {
        // The listener is handed to the room service's connection; nothing is stored here.
        CoreFramework.getInstance().getService(RoomService.class).registerRoomConnection(l);
    }


    /**
     * 主播推流的状态回调
     */
    @Override
    public <T extends PushBehaviorStatusEntity> void registerPushBehaviorStatusListener(Class<T> clz, PushBehaviorListener<T>
            listener) {
        // As in registerLiveStatusListener, the repository only receives the caller's listener
        // through a dispatcher, and no reference is kept.
        PushBehaviorStatusRepository<T> repo = new PushBehaviorStatusRepository<>(new PushBehaviorStatusDataSource(), clz);
        repo.setDispatcher(new CallbackDispatcher<T>(listener));
    }

    /**
     * 发送业务相关的长链modeMsg
     */
    @Override
    public void sendConnectionMsg(String modeMsg, BaseDataEntity data, RoomCallback callback) {
        // Passes straight through to the room service; data and callback are not inspected here.
        CoreFramework.getInstance().getService(RoomService.class).sendConnectionMessage(modeMsg, data, callback);
    }

    @Override
    public <T extends RoomAudiencesEntity> void registerRoomAudiencesChangeListener(Class<T> clz, RoomAudiencesListener<T> listener) {
        // Same pattern: a repository whose answers go to the caller's listener through a
        // dispatcher, with no thread switch in this class.
        RoomAudiencesChangeRepository<T> repo = new RoomAudiencesChangeRepository<>(new RoomAudiencesChangeDataSource(), clz);
        repo.setDispatcher(new CallbackDispatcher<T>(listener));
    }

    /**
     * 主播关播
     */
    @Override
    public <T extends CloseLiveEntity> void closeLive(final ConnMessageEntity.LeaveRoomEntity entity, Class<T> clz, DataEntityListener<T> listener) {
        // Only the stop request answers the caller, through the dispatcher. leaveRoom is given a
        // null callback, so its result is not reported, and the local teardown below runs in this
        // same call.
        CloseLiveRepository<T> repo = new CloseLiveRepository<>(new CloseLiveNetworkDataSource(), clz);
        repo.setDispatcher(new CallbackDispatcher<T>(listener));
        repo.stopLiveRoom(clz);
        CoreFramework.getInstance().getService(RoomService.class).leaveRoom(entity, null);

        // The push listener is detached before the references are dropped; pushStreamFrame itself
        // is cleared only inside the container check below.
        if (pushStreamFrame != null && pushEventListener != null)
            pushStreamFrame.unRegistStreamEventListener(pushEventListener);

        // removeAllViews also takes away any fetch view sharing the container.
        if (container != null) {
            container.removeAllViews();
            container = null;
            pushStreamFrame = null;
        }
        //主播清理连麦资源
        CoreFramework.getInstance().getService(LinkMicSdkService.class).unBindRoom();
        // The controller is only unregistered; the field keeps it. The next host start unregisters
        // it again before replacing it, and the next audience join registers it again.
        if (linkMicController != null)
            linkMicController.unregister();
    }

    /**
     * Flutter counterpart of closeLive: the same stop request and room leave, then the push helper
     * is detached, destroyed and cleared. No container is involved, so native views are not
     * touched.
     */
    @Override
    public <T extends CloseLiveEntity> void closeLiveForFlutter(ConnMessageEntity.LeaveRoomEntity entity, Class<T> clz, DataEntityListener<T> listener) {
        CloseLiveRepository<T> repo = new CloseLiveRepository<>(new CloseLiveNetworkDataSource(), clz);
        repo.setDispatcher(new CallbackDispatcher<T>(listener));
        repo.stopLiveRoom(clz);
        CoreFramework.getInstance().getService(RoomService.class).leaveRoom(entity, null);

        if (pushHelperForFlutter != null && pushEventListener != null)
            pushHelperForFlutter.unRegistStreamEventListener(pushEventListener);

        // onDestroy runs before the field is cleared, so getPushStreamHelperForFlutter returns
        // null afterwards.
        if (pushHelperForFlutter != null) {
            pushHelperForFlutter.onDestroy();
            pushHelperForFlutter = null;
        }
        CoreFramework.getInstance().getService(LinkMicSdkService.class).unBindRoom();
        if (linkMicController != null)
            linkMicController.unregister();
    }


    /**
     * 开播
     */
    @Override
    public <T extends StartLiveResultEntity> void startLive(StreamLiveDefaultNetworkImpl.StartLiveReqParam param, Class<T> clz, ResponseCallback<T> responseCallback) {
        // With neither a container map nor an enter parameter, a call for one of the five link
        // live types listed in startLiveInternal returns there with no callback. Other types push
        // with the view from prepareLiveRoom.
        startLiveInternal(param, null, null, clz, responseCallback);
    }


    /**
     * 开播
     */
    @Override
    public <T extends StartLiveResultEntity> void startLive(StreamLiveDefaultNetworkImpl.StartLiveReqParam param, ConnMessageEntity.EnterRoomEntity enterParam, Class<T>
            clz, ResponseCallback<T>
                                                                    responseCallback) {
        // Only enterParam.extra is used; it is copied into the room-join entity built after the
        // start request answers.
        startLiveInternal(param, null, enterParam, clz, responseCallback);
    }

    /**
     * 开播，带连麦容器
     */
    @Override
    public <T extends StartLiveResultEntity> void startLive(StreamLiveDefaultNetworkImpl.StartLiveReqParam param, Map<Integer, ViewGroup> containerMap, Class<T>
            clz, ResponseCallback<T>
                                                                    responseCallback) {
        // Key 0 of the map is the container that the host's own push view is rebuilt in, and a
        // non-empty map also turns on link-mic binding.
        startLiveInternal(param, containerMap, null, clz, responseCallback);
    }


    @Override
    public <T extends StartLiveResultEntity> void startLiveForFlutter(Context context, String pushUrl, Surface surface, Long textureId, int width, int height, List<Integer> slotIdList, int aspectRatio,
                                                                      ConnMessageEntity.EnterRoomEntity enterParam, final StreamLiveDefaultNetworkImpl.StartLiveReqParam param, Class<T> clz, StreamEventListener streamEventListener, final ResponseCallback<T> callback) {
        // For these five live types a null or empty slot list is refused at once, with no request.
        // The push helper is built here only if prepareLiveRoomForFlutter has not
        // already built one, and pushUrl and aspectRatio are used only in that case.
        String live_type = param.live_type;
        // Example: live_type "dating" with slotIdList [1, 2] and no helper yet builds one for
        // pushUrl, attaches streamEventListener and starts preview. Any live_type outside the five
        // skips this block and depends on the helper from prepare.
        if ("ja-audio".equals(live_type) || "ja-video".equals(live_type) || "dating".equals(live_type) || "link-video".equals(live_type) || "link-audio".equals(live_type)) {
            if (slotIdList == null || slotIdList.size() == 0) {
                callback.onError(new NvwaError(-1, live_type + " needs slots"));
                return;
            }
            if (pushHelperForFlutter == null) {
                //没初始化的时候，初始化
                pushHelperForFlutter = CoreFramework.getInstance().getService(LiveStreamService.class).getPushStreamHelperForFlutter(context, surface, textureId, param.creator_id, pushUrl, aspectRatio, true, width, height);
                if (pushHelperForFlutter == null) {
                    callback.onError(new NvwaError(-1, "create pushStreamHelperForFlutter error"));
                    return;
                }
                pushHelperForFlutter.registStreamEventListener(streamEventListener);
                pushHelperForFlutter.startPreview();
            }
        }
        // The start request goes out at the end of this method; everything below runs when it
        // answers.
        StartLiveRepository<T> repo = new StartLiveRepository<>(new StartLiveDataSource(), clz);
        repo.setDispatcher(new CallbackDispatcher<T>(new BaseDataListener<T>() {
            @Override
            public void onNewData(final T data) {
                // The raw answer reaches the caller first, even when it is null; the ids are
                // stored only for a non-null answer.
                callback.onData(data);
                if (data != null) {
                    LiveCommonStorage.setLiveId(param.live_id);
                    LiveCommonStorage.setRoomId(data.room_id);
                    LiveCommonStorage.setCreatorId(param.creator_id);
                }

                // A null helper at this point means neither prepare nor the block above built one,
                // so the data already delivered is followed by an error.
                if (pushHelperForFlutter != null) {
                    if (data == null)
                        return;
                    // Slot 0 carries the host's own publish address from prepare. The slot list
                    // goes to the link-mic service, with the remaining arguments null and true.
                    if (slotIdList != null && slotIdList.size() > 0)//sdk内部连麦资源
                    {
                        StreamInfosEntity streamInfos = new StreamInfosEntity();
                        streamInfos.slotId = 0;
                        streamInfos.streamAddr = publishAddr;
                        CoreFramework.getInstance().getService(LinkMicSdkService.class).bindRoomForFlutter(param.live_id, slotIdList, streamInfos,
                                (StreamInfosEntity) null, true, (LinkMicPushStreamListener) null);
                    }
                    pushEventListener = new InternalLivePushStreamEventListener();
                    // The host repository is built with true, while the audience actions build
                    // theirs with false. It takes the heart-beat listener registered at this
                    // moment.
                    heartBeatRepository = new HeartBeatRepository(param.live_id, heartBeatListener, true);
                    pushEventListener.setHeartBeatRepository(heartBeatRepository);
                    // Registered before startPushStream so the heart-beat link is in place when
                    // pushing begins.
                    pushHelperForFlutter.registStreamEventListener(pushEventListener);

                    // Only ja-audio switches video state on, with param.video_path, before
                    // pushing.
                    if ("ja-audio".equals(param.live_type)) {
                        pushHelperForFlutter.setVideoState(true, param.video_path, null);
                    }
                    pushHelperForFlutter.startPushStream();

                    // The join entity is built from the stored user id, param.creator_id and the
                    // answer's room_id; of enterParam only extra is carried over.
                    ConnMessageEntity.EnterRoomEntity newEnterParam = new ConnMessageEntity.EnterRoomEntity(LiveCommonStorage.getUserId(), param.creator_id, data.room_id, 1, "", true);
                    if (enterParam != null)
                        newEnterParam.extra = enterParam.extra;
                    // The previous controller is unregistered first so that two do not stay
                    // registered at once. The new one is flagged for link-mic when slots were
                    // given.
                    if (linkMicController != null)
                        linkMicController.unregister();
                    linkMicController = new InternalLiveRoomMsgListener(slotIdList != null && slotIdList.size() > 0, true);
                    linkMicController.register();

                    // The join result goes to the same callback: a failure becomes an error with
                    // its code and message (empty when there is no Throwable), and a success is
                    // passed as raw JSON through onJsonData.
                    CoreFramework.getInstance().getService(RoomService.class).joinRoom(newEnterParam, new RoomCallback() {
                        @Override
                        public void onFail(int code, Throwable e) {
                            if (callback != null)
                                callback.onError(new NvwaError(code, e == null ? "" : e.getMessage()));
                        }

                        @Override
                        public void onSuccess(JSONObject data) {
                            callback.onJsonData(data);
                        }
                    });
                } else {
                    IKLog.e("StartLiveListener onError-1");
                    // Error -1 tells the caller that the push helper from prepare was missing.
                    callback.onError(new NvwaError(-1, "请先调用prepareLiveRoom预开播"));
                }
            }

            @Override
            public void onError(NvwaError error) {
                // Start errors pass on unchanged after the code is logged; no push and no room
                // join happen.
                IKLog.e("StartLiveListener onError" + error.errorCode);
                callback.onError(error);
            }
        }));

        repo.startLiveRoom(param);
    }

    /**
     * Stops only the Flutter host helper's preview, and does nothing when there is no helper.
     */
    @Override
    public void stopPreviewForFlutter() {
        if (pushHelperForFlutter != null)
            pushHelperForFlutter.stopPreview();
    }

    private <T extends StartLiveResultEntity> void startLiveInternal(StreamLiveDefaultNetworkImpl.StartLiveReqParam param, final Map<Integer, ViewGroup> containerMap,
                                                                     final ConnMessageEntity.EnterRoomEntity enterParam, Class<T> clz, final
                                                                     ResponseCallback<T> callback) {
        String live_type = param.live_type;
        // For the five link live types, a null map returns at once, with no request and no
        // callback. Otherwise the old container is emptied and cleared, and the push view is
        // rebuilt in containerMap.get(0) with the stored publishAddr. Other types keep whatever
        // push view prepare created.
        if ("ja-audio".equals(live_type) || "ja-video".equals(live_type) || "dating".equals(live_type) || "link-video".equals(live_type) || "link-audio".equals(live_type)) {
            if (containerMap == null)
                return;

            if (container != null) {
                container.removeAllViews();
                container = null;
            }
            // containerMap.get(0) must be non-null because prepareLiveRoom reads its context right
            // away.
            prepareLiveRoom(containerMap.get(0), param.creator_id, publishAddr);
        }
        StartLiveRepository<T> repo = new StartLiveRepository<>(new StartLiveDataSource(), clz);
        repo.setDispatcher(new CallbackDispatcher<T>(new BaseDataListener<T>() {
            @Override
            public void onNewData(final T data) {
                // As in the Flutter path, the answer goes out before any push work, and the ids
                // are stored only when it is non-null.
                callback.onData(data);
                if (data != null) {
                    LiveCommonStorage.setLiveId(param.live_id);
                    LiveCommonStorage.setRoomId(data.room_id);
                    LiveCommonStorage.setCreatorId(param.creator_id);
                }

                // A null pushStreamFrame means no native prepare ran, so the error below follows
                // the data already delivered.
                if (pushStreamFrame != null) {
                    if (data == null)
                        return;
                    // Example: a map {0: a, 1: b} gives hasLMView true, binds link-mic with slot 0
                    // streaming publishAddr and, for ja-audio, turns video state on. An empty map
                    // skips the binding, and ja-audio then keeps its current video state.
                    boolean hasLMView = containerMap != null && containerMap.size() > 0;
                    if (hasLMView) {
                        StreamInfosEntity streamInfos = new StreamInfosEntity();
                        streamInfos.slotId = 0;
                        streamInfos.streamAddr = publishAddr;
                        CoreFramework.getInstance().getService(LinkMicSdkService.class).bindRoom(param.live_id, containerMap, streamInfos,
                                (StreamInfosEntity) null, true);

                        if ("ja-audio".equals(param.live_type)) {
                            pushStreamFrame.setVideoState(true, param.video_path, null);
                        }

                    }
                    pushEventListener = new InternalLivePushStreamEventListener();
                    heartBeatRepository = new HeartBeatRepository(param.live_id, heartBeatListener, true);
                    pushEventListener.setHeartBeatRepository(heartBeatRepository);
                    pushStreamFrame.registStreamEventListener(pushEventListener);
                    // The returned Observable is subscribed with a DefaultSubscriber tagged
                    // startPushStream, so its outcome is not passed to callback.
                    pushStreamFrame.startPushStream().subscribe(new DefaultSubscriber<>("startPushStream"));

                    ConnMessageEntity.EnterRoomEntity newEnterParam = new ConnMessageEntity.EnterRoomEntity(LiveCommonStorage.getUserId(), param.creator_id, data.room_id, 1, "", true);
                    if (enterParam != null)
                        newEnterParam.extra = enterParam.extra;
                    // Created anew for each host start with (hasLMView, true), so flags kept from
                    // an earlier session are not reused. enterRoom passes (hasLMView, false).
                    if (linkMicController != null)
                        linkMicController.unregister();
                    linkMicController = new InternalLiveRoomMsgListener(hasLMView, true);
                    linkMicController.register();
                    // joinRoom runs only after a non-null start answer while a push view exists,
                    // and its result is reported through callback.
                    CoreFramework.getInstance().getService(RoomService.class).joinRoom(newEnterParam, new RoomCallback() {
                        @Override
                        public void onFail(int code, Throwable e) {
                            if (callback != null)
                                callback.onError(new NvwaError(code, e == null ? "" : e.getMessage()));
                        }

                        @Override
                        public void onSuccess(JSONObject data) {
                            callback.onJsonData(data);
                        }
                    });
                } else {
                    IKLog.e("StartLiveListener onError-1");
                    callback.onError(new NvwaError(-1, "请先调用prepareLiveRoom预开播"));
                }
            }

            @Override
            public void onError(NvwaError error) {
                IKLog.e("StartLiveListener onError" + error.errorCode);
                callback.onError(error);
            }
        }));

        repo.startLiveRoom(param);
    }

    /**
     * The leave result is forwarded only to a non-null callback, while the local teardown below
     * happens right away in this call.
     */
    @Override
    public void audienceLeaveRoom(ConnMessageEntity.LeaveRoomEntity entity, RoomCallback callback) {
        CoreFramework.getInstance().getService(RoomService.class).leaveRoom(entity, new RoomCallback() {
            @Override
            public void onFail(int code, Throwable e) {
                if (callback != null)
                    callback.onFail(code, e);
            }

            @Override
            public void onSuccess(JSONObject data) {
                if (callback != null)
                    callback.onSuccess(data);
            }
        });

        // This clears the shared container, so any host push view in it is removed too.
        if (container != null) {
            container.removeAllViews();
            container = null;
            fetchStreamFrame = null;
        }
        // Reset so that the next join's room-info step is not skipped.
        roomEntered = false;
        CoreFramework.getInstance().getService(LinkMicSdkService.class).unBindRoom();
        if (linkMicController != null)
            linkMicController.unregister();
    }

    /**
     * Flutter leave: destroys the fetch helper instead of touching native views, and otherwise
     * matches audienceLeaveRoom.
     */
    @Override
    public void audienceLeaveRoomForFlutter(ConnMessageEntity.LeaveRoomEntity entity, RoomCallback callback) {
        CoreFramework.getInstance().getService(RoomService.class).leaveRoom(entity, new RoomCallback() {
            @Override
            public void onFail(int code, Throwable e) {
                if (callback != null)
                    callback.onFail(code, e);
            }

            @Override
            public void onSuccess(JSONObject data) {
                if (callback != null)
                    callback.onSuccess(data);
            }
        });

        if (fetchHelperForFlutter != null) {
            fetchHelperForFlutter.onDestroy();
            fetchHelperForFlutter = null;
        }
        roomEntered = false;
        CoreFramework.getInstance().getService(LinkMicSdkService.class).unBindRoom();
        if (linkMicController != null)
            linkMicController.unregister();
    }


    @Override
    public <T extends LiveRoomEntity> void audienceJoinRoom(ViewGroup container, ConnMessageEntity.EnterRoomEntity
            enterParam, Class<T> clz, RoomDataListener<T> listener) {
        // Single-container join with no map, so link-mic binding is off and the room's first
        // stream plays in this container.
        enterRoom(container, null, enterParam, clz, listener);
    }

    @Override
    public <T extends LiveRoomEntity> void audienceJoinRoom(Map<Integer, ViewGroup> containerMap, ConnMessageEntity.EnterRoomEntity
            enterParam, Class<T> clz, RoomDataListener<T> listener) {
        // Map join with no single container, so after the join enterRoom binds link-mic views from
        // the map when it has entries.
        enterRoom(null, containerMap, enterParam, clz, listener);
    }

    /**
     * enterParam must be non-null because its pull URL is read first.
     */
    @Override
    public <T extends LiveRoomEntity> void audienceJoinRoomForFlutter(Context context, Surface surface, List<Integer> track_factor, int stream_type, int target_width, int target_height, ConnMessageEntity.EnterRoomEntity enterParam, Class<T> clz, StreamEventListener streamEventListener, RoomDataListener<T> listener) {
        boolean hasPullUrl = false;
        // Example: a non-empty pull_stream_url starts playback now and sets hasPullUrl, so the
        // room-info action later skips stream selection and only stores ids and notifies.
        if (!TextUtils.isEmpty(enterParam.pull_stream_url)) {
            //可直接先拉流
            startFlutterFetchStream(context, surface, stream_type, enterParam.pull_stream_url, target_width, target_height, streamEventListener);
            hasPullUrl = true;
        }

        // An existing controller is reused with its original flags and registered again. A new one
        // gets link-mic on when track_factor has entries.
        if (linkMicController == null) {
            linkMicController = new InternalLiveRoomMsgListener(track_factor != null && track_factor.size() > 0, false);
        }
        linkMicController.register();
        // Everything needed after the join is copied into the callback object, which then fetches
        // room info and picks streams on the main thread.
        CoreFramework.getInstance().getService(RoomService.class).joinRoom(enterParam, new FlutterJoinRoomCallback(this, enterParam, clz, hasPullUrl, track_factor, context, surface, stream_type, target_width, target_height, streamEventListener, listener));
    }


    /**
     * Shared by both native join calls; each overload passes one of container and containerMap and
     * null for the other.
     */
    private <T extends LiveRoomEntity> void enterRoom(final ViewGroup container, final Map<Integer, ViewGroup> containerMap, final
    ConnMessageEntity.EnterRoomEntity enterParam, Class<T> clz, final RoomDataListener<T> listener) {
        boolean hasPullUrl = false;
        // Playback here uses enterParam.angle, while the status and room-info paths pass 0.
        if (!TextUtils.isEmpty(enterParam.pull_stream_url)) {
            //可直接先拉流
            startFetchStream(container, enterParam.pull_stream_url, enterParam.angle);
            hasPullUrl = true;
        }
        // Example: a map with two containers gives true, and an empty or missing map gives false.
        // The same value flags the controller and decides, after the join, between binding
        // link-mic and plain playback.
        boolean hasLMView = containerMap != null && containerMap.size() > 0;
        if (linkMicController == null) {
            linkMicController = new InternalLiveRoomMsgListener(hasLMView, false);
        }
        linkMicController.register();

        CoreFramework.getInstance().getService(RoomService.class).joinRoom(enterParam, new JoinRoomCallback(this, enterParam, clz, hasPullUrl, hasLMView, containerMap, container, listener));

    }

    /**
     * Forwards both results unchanged to the caller's listener; the join callbacks call this after
     * a successful join.
     */
    @Override
    public <T extends LiveRoomEntity> void fetchRoomInfo(GetRoomAllInfoParam param, Class<T> clz, final GetAllRoomInfoListener<T> listener) {
        CoreFramework.getInstance().getService(RoomManagementService.class).fetchRoomInfo(param, clz, new GetAllRoomInfoListener<T>() {
            @Override
            public void onNewData(T data) {
                listener.onNewData(data);
            }

            @Override
            public void onError(NvwaError error) {
                listener.onError(error);
            }
        });
    }


    /**
     * Replaces the container field with the given container, which must be non-null. The previous
     * fetch view is removed first, so at most one native player is kept. The new fetch view gets
     * the stream listener registered at this moment.
     */
    final void startFetchStream(ViewGroup container, String url, int angle) {
        // Only the previous fetch view is removed, not other views in the old container.
        if (fetchStreamFrame != null && this.container != null)
            this.container.removeView(fetchStreamFrame);
        this.container = container;
        fetchStreamFrame = CoreFramework.getInstance().getService(LiveStreamService.class).getFetchStreamFrameView(this.container.getContext(), url, angle);
        // streamListener may still be null if none was registered.
        fetchStreamFrame.registStreamEventListener(streamListener);
        this.container.addView(fetchStreamFrame, new ViewGroup.LayoutParams(-1, -1));
    }

    /**
     * Unlike startFetchStream, the stream listener comes in as a parameter. The previous helper is
     * destroyed before the new one replaces it, so only one Flutter player is kept.
     */
    final void startFlutterFetchStream(Context context, Surface surface, int stream_type, String url, int target_width, int target_height, StreamEventListener streamEventListener) {
        if (fetchHelperForFlutter != null)
            fetchHelperForFlutter.onDestroy();
        fetchHelperForFlutter = CoreFramework.getInstance().getService(LiveStreamService.class).getFetchStreamHelperForFlutter(context, surface, stream_type, url, target_width, target_height);
        // The listener is set before startPlay so it is attached when playback begins.
        fetchHelperForFlutter.setStreamEventListener(streamEventListener);
        fetchHelperForFlutter.startPlay();
    }

    /**
     * Static nested class holding the join inputs. With the two nested classes below it forms the
     * chain join, fetch room info, main-thread action. clz and listener are raw types, so the
     * entity type is not checked here.
     */
    static class JoinRoomCallback implements RoomCallback {
        final LiveSdkServiceImpl service;
        final ViewGroup container;
        final ConnMessageEntity.EnterRoomEntity enterParam;
        final Class clz;
        final boolean hasPullUrl;
        final boolean hasLMView;
        final Map<Integer, ViewGroup> containerMap;
        final RoomDataListener listener;

        JoinRoomCallback(LiveSdkServiceImpl service, ConnMessageEntity.EnterRoomEntity enterParam, Class clz,
                         boolean hasPullUrl, boolean hasLMView, Map<Integer, ViewGroup> containerMap, ViewGroup container, RoomDataListener listener) {
            this.service = service;
            this.container = container;
            this.enterParam = enterParam;
            this.clz = clz;
            this.hasPullUrl = hasPullUrl;
            this.hasLMView = hasLMView;
            this.containerMap = containerMap;
            this.listener = listener;
        }

        @Override
        public void onFail(int code, Throwable e) {
            // A missing Throwable gives an empty message alongside the room service's code.
            if (listener != null)
                listener.onError(new NvwaError(code, e == null ? "" : e.getMessage()));
        }

        @Override
        public void onSuccess(final JSONObject json) {
            // Room info is requested with the ids the caller gave for the join; the join answer
            // json is not read.
            GetRoomAllInfoParam getRoomParam = new GetRoomAllInfoParam(enterParam.uid, enterParam.creator_id, enterParam.room_id);
            service.fetchRoomInfo(getRoomParam, clz, new RoomInfoListener(this));
        }

        /**
         * Holds the join callback so the room-info answer can reach its inputs and the service.
         */
        static class RoomInfoListener implements GetAllRoomInfoListener<LiveRoomEntity> {
            final JoinRoomCallback joinCallback;

            RoomInfoListener(JoinRoomCallback joinCallback) {
                this.joinCallback = joinCallback;
            }

            @Override
            public void onNewData(final LiveRoomEntity data) {
                // Moves to the main thread because the action may create views. data is both the
                // emitted item and the constructor argument, so entity and roomEntity in call are
                // the same object.
                Observable.just(data).observeOn(AndroidSchedulers.mainThread()).subscribe(new LiveInfoAction(this, data));
            }

            @Override
            public void onError(NvwaError error) {
                if (joinCallback.listener != null)
                    joinCallback.listener.onError(error);
            }

            /**
             * Runs on the main thread and keeps the room-info answer it was created with.
             */
            static class LiveInfoAction implements Action1<LiveRoomEntity> {
                final RoomInfoListener roomInfoListener;
                final LiveRoomEntity roomEntity;

                LiveInfoAction(RoomInfoListener roomInfoListener, LiveRoomEntity roomEntity) {
                    this.roomInfoListener = roomInfoListener;
                    this.roomEntity = roomEntity;
                }

                @Override
                public void call(LiveRoomEntity entity) {
                    // Handles only the first room-info answer after a join. Later answers before a
                    // leave are dropped, so the ids and the listener are not updated again.
                    if (roomInfoListener.joinCallback.service.roomEntered)
                        return;
                    // When a pull URL was given, playback has already started and this block is
                    // skipped; the room is still marked entered, its ids stored and the listener
                    // told.
                    if (!roomInfoListener.joinCallback.hasPullUrl) {
                        // Nothing is played or bound when there are no stream infos, but the room
                        // is still marked entered.
                        if (entity != null && entity.liveInfo != null && entity.liveInfo.streamInfos != null && entity.liveInfo.streamInfos.size() > 0) {
                            if (roomInfoListener.joinCallback.hasLMView) {
                                StreamInfosEntity infoEntity = null;
                                // The viewer's own push stream is included only when
                                // push_stream_url is set, with enterParam.slot_id as its slot;
                                // otherwise null is sent.
                                if (!TextUtils.isEmpty(roomInfoListener.joinCallback.enterParam.push_stream_url)) {
                                    infoEntity = new StreamInfosEntity();
                                    infoEntity.slotId = roomInfoListener.joinCallback.enterParam.slot_id;
                                    infoEntity.streamAddr = roomInfoListener.joinCallback.enterParam.push_stream_url;
                                }
                                InternalLivePushStreamEventListener listener = new InternalLivePushStreamEventListener();
                                // The audience heart-beat repository is built with false, against
                                // the host's true, and takes the listener registered at this
                                // moment.
                                listener.setHeartBeatRepository(new HeartBeatRepository(roomEntity.liveInfo.liveId, roomInfoListener.joinCallback.service.heartBeatListener, false));
                                CoreFramework.getInstance().getService(LinkMicSdkService.class).bindRoom(roomEntity.liveInfo.liveId, roomInfoListener.joinCallback.containerMap
                                        , infoEntity, roomEntity.liveInfo.streamInfos, listener);
                            } else {
                                // Only the first stream info is played; for example, two infos and
                                // no link-mic views play streamInfos.get(0) and ignore the second.
                                if (roomEntity.liveInfo.streamInfos != null && roomEntity.liveInfo.streamInfos.get(0) != null)
                                    roomInfoListener.joinCallback.service.startFetchStream(roomInfoListener.joinCallback.container, ((StreamInfosEntity) roomEntity.liveInfo.streamInfos.get(0)).streamAddr, 0);
                            }
                        }
                    }
                    // Marked before the ids are stored and the listener is called, so a duplicate
                    // answer arriving later returns at the gate above.
                    roomInfoListener.joinCallback.service.roomEntered = true;
                    LiveCommonStorage.setRoomId(roomEntity.roomInfo.roomId);
                    LiveCommonStorage.setLiveId(roomEntity.liveInfo.liveId);
                    LiveCommonStorage.setCreatorId(roomEntity.roomInfo.createUid);
                    if (roomInfoListener.joinCallback.listener != null)
                        roomInfoListener.joinCallback.listener.onNewData(roomEntity);
                }
            }
        }
    }

    /**
     * Flutter twin of JoinRoomCallback: link-mic is chosen by a non-empty track_factor instead of
     * views, and playback goes through startFlutterFetchStream with the stored Surface and size.
     */
    static class FlutterJoinRoomCallback implements RoomCallback {
        final LiveSdkServiceImpl service;
        final ConnMessageEntity.EnterRoomEntity enterParam;
        final Class clz;
        final boolean hasPullUrl;

        final int stream_type;
        final int target_width;
        final int target_height;
        /**
         * context and surface are kept for a startFlutterFetchStream call that comes after the
         * join and room-info round trips.
         */
        Context context;
        Surface surface;

        final List<Integer> track_factor;
        final RoomDataListener listener;
        final StreamEventListener streamEventListener;

        FlutterJoinRoomCallback(LiveSdkServiceImpl service, ConnMessageEntity.EnterRoomEntity enterParam, Class clz,
                                boolean hasPullUrl, List<Integer> track_factor, Context context, Surface surface, int stream_type, int target_width, int target_height, StreamEventListener streamEventListener, RoomDataListener listener) {
            this.service = service;
            this.enterParam = enterParam;
            this.clz = clz;
            this.hasPullUrl = hasPullUrl;
            this.track_factor = track_factor;
            this.context = context;
            this.surface = surface;
            this.stream_type = stream_type;
            this.target_width = target_width;
            this.target_height = target_height;
            this.streamEventListener = streamEventListener;
            this.listener = listener;
        }

        @Override
        public void onFail(int code, Throwable e) {

            if (listener != null)
                listener.onError(new NvwaError(code, e == null ? "" : e.getMessage()));
        }

        @Override
        public void onSuccess(final JSONObject json) {
            GetRoomAllInfoParam getRoomParam = new GetRoomAllInfoParam(enterParam.uid, enterParam.creator_id, enterParam.room_id);
            // Same room-info request as the native callback, built from the ids in enterParam.
            service.fetchRoomInfo(getRoomParam, clz, new FlutterRoomInfoListener(this));
        }

        static class FlutterRoomInfoListener implements GetAllRoomInfoListener<LiveRoomEntity> {
            final FlutterJoinRoomCallback joinCallback;

            FlutterRoomInfoListener(FlutterJoinRoomCallback joinCallback) {
                this.joinCallback = joinCallback;
            }

            @Override
            public void onNewData(final LiveRoomEntity data) {
                // Main-thread switch as in the native listener; entity and roomEntity are the same
                // object.
                Observable.just(data).observeOn(AndroidSchedulers.mainThread()).subscribe(new FlutterLiveInfoAction(this, data));
            }

            @Override
            public void onError(NvwaError error) {
                if (joinCallback.listener != null)
                    joinCallback.listener.onError(error);
            }

            static class FlutterLiveInfoAction implements Action1<LiveRoomEntity> {
                final FlutterRoomInfoListener roomInfoListener;
                final LiveRoomEntity roomEntity;

                FlutterLiveInfoAction(FlutterRoomInfoListener roomInfoListener, LiveRoomEntity roomEntity) {
                    this.roomInfoListener = roomInfoListener;
                    this.roomEntity = roomEntity;
                }

                @Override
                public void call(LiveRoomEntity entity) {
                    // Same once-per-join gate as the native action, cleared by
                    // audienceLeaveRoomForFlutter.
                    if (roomInfoListener.joinCallback.service.roomEntered)
                        return;
                    if (!roomInfoListener.joinCallback.hasPullUrl) {
                        if (entity != null && entity.liveInfo != null && entity.liveInfo.streamInfos != null && entity.liveInfo.streamInfos.size() > 0) {
                            // Example: track_factor [0, 1] binds link-mic with the listed tracks
                            // and the room's streams, while a null or empty list plays the first
                            // stream info in the Flutter player.
                            if (roomInfoListener.joinCallback.track_factor != null && roomInfoListener.joinCallback.track_factor.size() > 0) {
                                StreamInfosEntity infoEntity = null;
                                if (!TextUtils.isEmpty(roomInfoListener.joinCallback.enterParam.push_stream_url)) {
                                    infoEntity = new StreamInfosEntity();
                                    infoEntity.slotId = roomInfoListener.joinCallback.enterParam.slot_id;
                                    infoEntity.streamAddr = roomInfoListener.joinCallback.enterParam.push_stream_url;
                                }
                                InternalLivePushStreamEventListener listener = new InternalLivePushStreamEventListener();
                                // Built with false, as in the native audience path.
                                listener.setHeartBeatRepository(new HeartBeatRepository(roomEntity.liveInfo.liveId, roomInfoListener.joinCallback.service.heartBeatListener, false));
                                CoreFramework.getInstance().getService(LinkMicSdkService.class).bindRoomForFlutter(roomEntity.liveInfo.liveId, roomInfoListener.joinCallback.track_factor
                                        , infoEntity, roomEntity.liveInfo.streamInfos, listener);
                            } else {
                                if (roomEntity.liveInfo.streamInfos.get(0) != null) {
                                    // Only the first stream's address is used, with the stream
                                    // type and target size from the join call.
                                    String pullUrl = ((StreamInfosEntity) roomEntity.liveInfo.streamInfos.get(0)).streamAddr;

                                    roomInfoListener.joinCallback.service.startFlutterFetchStream(
                                            roomInfoListener.joinCallback.context,
                                            roomInfoListener.joinCallback.surface,
                                            roomInfoListener.joinCallback.stream_type,
                                            pullUrl,
                                            roomInfoListener.joinCallback.target_width,
                                            roomInfoListener.joinCallback.target_height,
                                            roomInfoListener.joinCallback.streamEventListener
                                    );
                                }
                            }
                        }
                    }
                    // The room is marked entered and the ids are stored even when nothing was
                    // played.
                    roomInfoListener.joinCallback.service.roomEntered = true;
                    LiveCommonStorage.setRoomId(roomEntity.roomInfo.roomId);
                    LiveCommonStorage.setLiveId(roomEntity.liveInfo.liveId);
                    LiveCommonStorage.setCreatorId(roomEntity.roomInfo.createUid);
                    if (roomInfoListener.joinCallback.listener != null)
                        roomInfoListener.joinCallback.listener.onNewData(roomEntity);
                }
            }
        }
    }

    /**
     * Null before a native prepare and after closeLive clears it.
     */
    @Override
    public PushStreamFrameView getPushStreamFrameView()
    {
        return pushStreamFrame;
    }

    /**
     * Null until prepareLiveRoomForFlutter or startLiveForFlutter builds one, and again after
     * closeLiveForFlutter.
     */
    @Override
    public PushStreamHelperForFlutter getPushStreamHelperForFlutter()
    {
        return pushHelperForFlutter;
    }

    /**
     * Null before any native playback, after a leave, or after a status-2 live update.
     */
    @Override
    public FetchStreamFrameView getFetchStreamFrameView()
    {
        return fetchStreamFrame;
    }

    /**
     * Null before the first Flutter playback and after audienceLeaveRoomForFlutter.
     */
    @Override
    public FetchStreamHelperForFlutter getFetchStreamHelperForFlutter()
    {
        return fetchHelperForFlutter;
    }

}
