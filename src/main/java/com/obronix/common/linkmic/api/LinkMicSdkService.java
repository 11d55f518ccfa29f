package com.obronix.common.linkmic.api;

import android.view.ViewGroup;

import com.obronix.common.linkmic.api.listener.LinkMicPushStreamListener;
import com.obronix.common.linkmic.entity.NWAgreeInviteJoinAnchorEntity;
import com.obronix.common.linkmic.entity.NWAgreeInviteJoinAnchorRequest;
import com.obronix.common.linkmic.entity.NWAnchorSeatMessageEntity;
import com.obronix.common.linkmic.entity.NWReceiveAudienceAgreeMessageEntity;
import com.obronix.common.linkmic.entity.NWReceiveAudienceRejectMessageEntity;
import com.obronix.common.linkmic.entity.NWReceiveJoinAnchorAgreeMessageEntity;
import com.obronix.common.linkmic.entity.NWReceiveJoinAnchorInviteMessageEntity;
import com.obronix.common.linkmic.entity.NWReceiveJoinAnchorRejectMessageEntity;
import com.obronix.common.linkmic.entity.NWReceiveKickOutJoinAnchorMessageEntity;
import com.obronix.common.linkmic.entity.NWRejectInviteJoinAnchorEntity;
import com.obronix.common.linkmic.entity.NWRejectInviteJoinAnchorRequest;
import com.obronix.common.linkmic.entity.anchor.NWAgreeRequestJoinAnchorEntity;
import com.obronix.common.linkmic.entity.anchor.NWAgreeRequestJoinAnchorRequest;
import com.obronix.common.linkmic.entity.anchor.NWFetchJoinAnchorListEntity;
import com.obronix.common.linkmic.entity.anchor.NWFetchJoinAnchorListRequest;
import com.obronix.common.linkmic.entity.anchor.NWInviteJoinAnchorEntity;
import com.obronix.common.linkmic.entity.anchor.NWInviteJoinAnchorRequest;
import com.obronix.common.linkmic.entity.anchor.NWJoinAnchorEntity;
import com.obronix.common.linkmic.entity.anchor.NWJoinAnchorRequest;
import com.obronix.common.linkmic.entity.anchor.NWKickOutJoinAnchorEntity;
import com.obronix.common.linkmic.entity.anchor.NWKickOutJoinAnchorRequest;
import com.obronix.common.linkmic.entity.anchor.NWQueryApplyListEntity;
import com.obronix.common.linkmic.entity.anchor.NWQueryApplyListRequest;
import com.obronix.common.linkmic.entity.anchor.NWQuitJoinAnchorEntity;
import com.obronix.common.linkmic.entity.anchor.NWQuitJoinAnchorRequest;
import com.obronix.common.linkmic.entity.anchor.NWReceiveJoinAnchorMessageEntity;
import com.obronix.common.linkmic.entity.anchor.NWRejectRequestJoinAnchorEntity;
import com.obronix.common.linkmic.entity.anchor.NWRejectRequestJoinAnchorRequest;
import com.obronix.common.linkmic.entity.audience.NWRequestJoinAnchorEntity;
import com.obronix.common.linkmic.entity.audience.NWRequestJoinAnchorRequest;
import com.obronix.common.linkmic.callback.LinkMicDataListener;
import com.obronix.common.linkmic.callback.StreamAcceptor;
import com.obronix.common.streamcomponent.api.entity.StreamEventListener;
import com.obronix.common.streamcomponent.api.entity.StreamInfosEntity;
import com.obronix.common.streamcomponent.api.view.stream.PushStreamFrameView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description : 连麦SDK Servic接口
 */

public interface LinkMicSdkService {
    /**
     * 连麦初始化方法
     *
     * @param urlSet   用于推流的URL地址
     * @param viewlist 用于显示界面的的view,左分屏;右分屏
     * @param local    推流的参数
     * @param remote   拉流参数，根据获取的连麦信息生成
     */
    void bindRoom(String urlSet, Map<Integer, ViewGroup> viewlist,
                  StreamInfosEntity local, StreamInfosEntity remote);

    /**
     * Takes a single remote stream, like the four-argument bindRoom above, and adds the
     * enableAudioOutput flag that the four-argument form does not take. The List-based overloads
     * are for several remote streams. viewList is keyed by Integer, as in the overload above,
     * whose doc calls its entries the left and right split-screen views. Use this form when the
     * caller must choose the audio output setting.
     */
    void bindRoom(String urlSet, Map<Integer, ViewGroup> viewList,
                  StreamInfosEntity local, StreamInfosEntity remote, boolean enableAudioOutput);

    /**
     * 连麦初始化方法
     *
     * @param urlSet 用于做混流的服务器地址
     * @param local  使用默认的信息即可
     * @param viewlist  传入一个Map<Integer,ViewGroup>用于获取连麦中的view视图
     */
    void bindRoom(String urlSet, Map<Integer, ViewGroup> viewlist,
                  StreamInfosEntity local, List<StreamInfosEntity> remote,
                  LinkMicPushStreamListener listener);

    /**
     * 切换推流地址
     * @param pushUrl 推流的地址
     */
    void switchPushUrl(String pushUrl, rx.functions.Action1<Boolean> callback);

    /**
     * 连麦初始化方法
     *
     * @param urlSet 用于做混流的服务器地址
     * @param local  使用默认的信息即可
     * @param remote 拉流参数，根据获取的连麦信息生成
     */
    void bindRoom(String urlSet, Map<Integer, ViewGroup> viewlist,
                  StreamInfosEntity local, List<StreamInfosEntity> remote, boolean enableAudioOutput);

    /**
     * 暴露给flutter的连麦初始化方法
     * @param urlSet 用于做混流的服务器地址
     * @param local  使用默认的信息即可
     * @param remote 拉流参数，根据获取的连麦信息生成
     * @param listener  传入一个LinkMicPushStreamListener用于获取混流服务器回调的url
     */
    void bindRoomForFlutter(String urlSet, List<Integer> viewVisibleList,
                            StreamInfosEntity local, StreamInfosEntity remote,
                            boolean enableAudioOutput, LinkMicPushStreamListener listener);

    /**
     * 暴露给flutter的连麦初始化方法
     * @param urlSet 用于做混流的服务器地址
     * @param local  使用默认的信息即可
     * @param remote 拉流参数，根据获取的连麦信息生成
     * @param listener  传入一个LinkMicPushStreamListener用于获取混流服务器回调的url
     */
    void bindRoomForFlutter(String urlSet, List<Integer> viewVisibleList,
                            StreamInfosEntity local, List<StreamInfosEntity> remote,
                            LinkMicPushStreamListener listener);

    /**
     * 暴露给flutter的连麦初始化方法
     * @param urlSet 用于做混流的服务器地址
     * @param local  使用默认的信息即可
     * @param remote 拉流参数，根据获取的连麦信息生成
     * @param listener  传入一个LinkMicPushStreamListener用于获取混流服务器回调的url
     */
    public void bindRoomForFlutter(String urlSet,List<Integer> viewVisibleList ,
                               StreamInfosEntity local, List<StreamInfosEntity> remote,
                               boolean enableAudioOutput,LinkMicPushStreamListener listener);

    /**
     * 解除房间绑定
     */
    void unBindRoom();

    /**
     * 主播点击断开连麦后的重新推流以及恢复播放重新关联起来
     * @param remote
     */
    void restoreSlotview(StreamInfosEntity remote);

    /**
     * 重置所有的连麦
     */
   void releaseAllSlotViews();

    /**
     * 主播接受观众的连麦请求
     * @param param
     * @param linkMicDataListener
     * @param <T>
     */
   <T extends NWAgreeRequestJoinAnchorEntity> void agreeRequestJoinAnchor(NWAgreeRequestJoinAnchorRequest param, LinkMicDataListener<T> linkMicDataListener);

    /**
     * 主播拒绝用户的接入连麦请求
     * @param param
     * @param linkMicDataListener
     * @param <T>
     */
   <T extends NWRejectRequestJoinAnchorEntity> void rejectRequestJoinAnchor(NWRejectRequestJoinAnchorRequest param, LinkMicDataListener<T> linkMicDataListener);

    /**
     * 主播邀请用户接入的请求
     * @param param
     * @param linkMicDataListener
     * @param <T>
     */
   <T extends NWInviteJoinAnchorEntity> void inviteJoinAnchor(NWInviteJoinAnchorRequest param, LinkMicDataListener<T> linkMicDataListener);

    /**
     *主播将一个观众踢下麦的请求
     * @param param
     * @param linkMicDataListener
     * @param <T>
     */
   <T extends NWKickOutJoinAnchorEntity> void kickOutJoinAnchor(NWKickOutJoinAnchorRequest param, LinkMicDataListener<T> linkMicDataListener);

    /**
     * 主播查询连麦申请列表
     * @param param
     * @param linkMicDataListener
     * @param <T>
     */
   <T extends NWQueryApplyListEntity> void queryApplyList(NWQueryApplyListRequest param, LinkMicDataListener<T> linkMicDataListener);

    /**
     * 主播获取全部连麦信息列表
     * @param request
     * @param listener
     * @param <T>
     */
    <T extends NWFetchJoinAnchorListEntity> void fetchJoinAnchorList(NWFetchJoinAnchorListRequest request, LinkMicDataListener<T> listener);

    /**
     * 注册主播连麦诉求，收到的连麦请求不需要处理拉流的操作，只是展示
     * @param linkMicDataListener
     * @param <T>
     */
   <T extends NWReceiveJoinAnchorMessageEntity> void registerReceiveJoinAnchorEvent(LinkMicDataListener<T> linkMicDataListener);

    /**
     * 主播连麦相关的邀请
     * @param custLinkMicDataListen
     * @param <T>
     */
   <T extends NWReceiveJoinAnchorInviteMessageEntity> void registerReceiveJoinAnchorInviteEvent(LinkMicDataListener<T> custLinkMicDataListen);

    /**
     *连麦主播邀请后连麦者接受连麦邀请
     * @param param
     * @param linkMicDataListener
     * @param <T>
     */
   <T extends NWAgreeInviteJoinAnchorEntity> void agreeInviteJoinAnchor(NWAgreeInviteJoinAnchorRequest param, LinkMicDataListener<T> linkMicDataListener);

    /**
     * 连麦主播拒绝连麦邀请
     * @param param
     * @param linkMicDataListener
     * @param <T>
     */
   <T extends NWRejectInviteJoinAnchorEntity> void rejectInviteJoinAnchor(NWRejectInviteJoinAnchorRequest param, LinkMicDataListener<T> linkMicDataListener);

    /**
     * 接受主播接受连麦请求后，自己连麦的请求
     * @param param
     * @param linkMicDataListener
     * @param <T>
     */
   <T extends NWRequestJoinAnchorEntity> void requestJoinAnchor(NWRequestJoinAnchorRequest param, LinkMicDataListener<T> linkMicDataListener);

    /**
     * 连麦取消
     * @param param
     * @param linkMicDataListener
     * @param <T>
     */
   <T extends NWQuitJoinAnchorEntity> void quitJoinAnchor(NWQuitJoinAnchorRequest param, LinkMicDataListener<T> linkMicDataListener);

    /**
     * 连麦
     * @param param
     * @param linkMicDataListener
     * @param <T>
     */
   <T extends NWJoinAnchorEntity> void joinAnchor(NWJoinAnchorRequest param, LinkMicDataListener<T> linkMicDataListener);

    /**
     * 观众端执行拉指定slotViwe视频流的时候的监听
     * @param slot_id
     * @param eventListener
     */
   void registerFetchStreamViewEvent(int slot_id,StreamEventListener eventListener);

    /**
     * 观众端执行拉主播指定slotView的音量变号
     * @param slot_id
     */
   int getVoicePower(int slot_id);

    /**
     * 观众端收到踢下麦消息
     * @param listener
     * @param <T>
     */
   <T extends NWReceiveKickOutJoinAnchorMessageEntity> void registerKickOutJoinAnchorMessageEvent(LinkMicDataListener<T> listener);

    /**
     * 注册主播麦位变化事件
     * @param listener
     * @param <T>
     */
   <T extends NWAnchorSeatMessageEntity> void registerReceiveAnchorSeatsChangeEvent(LinkMicDataListener<T> listener);

    /**
     * Flutter透出流视图变化接口
     * @param streamAcceptor
     * @param <U>
     */
    <U>void registerStreamViewChangeEventForFlutter(StreamAcceptor<U> streamAcceptor);

    /**
     * 取消注册连麦邀请事件
     */
    void unRegisterReceiveJoinAnchorInviteEvent();

    /**
     * 收到主播接受连麦时间
     * @param listener
     * @param <T>
     */
   <T extends NWReceiveJoinAnchorAgreeMessageEntity> void registerReceiveJoinAnchorAgreeEvent(LinkMicDataListener<T> listener);

    /**
     * 收到关于自己主播拒绝的事件
     * @param listener
     * @param <T>
     */
   <T extends NWReceiveJoinAnchorRejectMessageEntity> void registerReceiveJoinAnchorRejectEvent(LinkMicDataListener<T> listener);

    /**
     *  收到主播同意自己连麦请求的事件
     * @param listener
     * @param <T>
     */
   <T extends NWReceiveAudienceAgreeMessageEntity> void registerReceiveAudienceAgreeEvent(LinkMicDataListener<T> listener);

    /**
     *  收到主播拒绝自己连麦请求的事件
     * @param listener
     * @param <T>
     */
   <T extends NWReceiveAudienceRejectMessageEntity> void registerReceiveAudienceRejectEvent(LinkMicDataListener<T> listener);

    /**
     *切换拉流地址
     * @param map
     */
   void switchFetchUrl(HashMap<Integer, StreamInfosEntity> map);

    /**
     * 获取主播端推流的PushStreamFrameView
     * @return 返回推流的PushStreamFrameView
     */
   PushStreamFrameView getSelfPushStreamView();
}
