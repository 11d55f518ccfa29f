package com.obronix.common.streamcomponent.api;

import android.content.Context;
import android.view.Surface;

import com.obronix.common.streamcomponent.api.view.stream.FetchStreamFrameView;
import com.obronix.common.streamcomponent.api.view.stream.PushStreamFrameView;

/**
 * Public API of the stream component, registered in StreamComponent.beforeAppCreate and handed out
 * by LiveStreamProvider. The push-view overloads come in two pairs: slot-only, or userId plus
 * roomId. Each pair exists with and without an output resolution level and anchor flag. The
 * Flutter helpers receive a Surface from the caller and release it themselves in their onDestroy.
 */
public interface LiveStreamService {

    void init();

    /**
     * 获取拉流View(普通拉流)
     *
     * @param slot           房间id或者频道id
     */
    FetchStreamFrameView getFetchStreamFrameView(Context context, String fetchStreamUrl, int slot);

    /**
     * (flutter使用) 获取拉流Helper
     * @param surface 播放界面
     * @param slot 房间id
     * @param fetchStreamUrl 拉流地址
     * @param surfaceWidth 宽
     * @param surfaceHeight 高
     */
    FetchStreamHelperForFlutter getFetchStreamHelperForFlutter(Context context, Surface
            surface, int slot, String fetchStreamUrl, int surfaceWidth, int surfaceHeight);

    /**
     * 获取推流View(Nvwa推流)
     *
     * @param pushAuthorizationString 推流鉴权串
     * @param slot                    频道号
     */
    PushStreamFrameView getPushStreamFrameView(Context context, String pushAuthorizationString, int slot);

    /**
     * 获取推流View (自带Preview)
     *
     * @param pushAuthorizationString 推流鉴权串
     * @param slot                    频道号
     * @param outputResolutionLevel 推流分辨率等级。分辨率为第多少级分辨率
     */
    PushStreamFrameView getPushStreamFrameView(Context context, String pushAuthorizationString, int slot, int outputResolutionLevel, boolean isAnchor);

    /**
     * 获取推流View (Nvwa推流)
     *
     * @param pushAuthorizationString 推流鉴权串
     * @param userId                  用户id
     * @param roomId                  房间id或者频道id
     */
    PushStreamFrameView getPushStreamFrameView(Context context, long userId, String pushAuthorizationString, int roomId);

    /**
     * 获取推流View (自带Preview)
     *
     * @param pushAuthorizationString 推流鉴权串
     * @param userId                  用户id
     * @param roomId                  房间id或者频道id
     * @param outputResolutionLevel 推流分辨率等级。分辨率为第多少级分辨率
     */
    PushStreamFrameView getPushStreamFrameView(Context context, long userId, String pushAuthorizationString, int roomId, int outputResolutionLevel, boolean isAnchor);

    /**
     * (flutter使用) 获取推流Helper
     *
     * @param textureId           纹理id
     * @param userId              用户id
     * @param pushStreamUrl       推流鉴权串
     * @param slot                房间id或者频道id
     * @param surfaceWidth        surface宽(一般就是Texture的宽)
     * @param surfaceHeight       surface高(一般就是Texture的高)
     */
    PushStreamHelperForFlutter getPushStreamHelperForFlutter(Context context,
                                                             Surface surface,
                                                             long textureId,
                                                             long userId,
                                                             String pushStreamUrl,
                                                             int slot,
                                                             boolean isAnchor,
                                                             int surfaceWidth,
                                                             int surfaceHeight);

    /**
     * 设置打点采集消息上传域名
     */
    void setMaiDianUploadDomain(String domain);

    /**
     * 预拉流, 用于优化速度
     * @param uris 拉流地址集合
     */
    void preloadLiveStream(String[] uris);

}
