/*
 * Exposes the streaming engine to the rest of the app. The get methods build pull and push views
 * or Flutter helpers from their arguments, and init configures the engine. init registers this
 * object as the engine's log listener, so each JSON log line the engine emits arrives in onSDKLog
 * and goes on to StreamTrackReporter, which turns it into tracking events. preloadLiveStream and
 * setMaiDianUploadDomain pass their arguments straight to engine utilities.
 */
package com.obronix.common.streamcomponent.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.Surface;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.meelivevideo.VideoEngine;
import com.quavatro.meelivevideo.VideoManager;
import com.quavatro.meelivevideo.device_adapt.AdaptConfigMgr;
import com.quavatro.meelivevideo.utilities.FastServerSelector;
import com.quavatro.meelivevideo.utilities.SDKToolkit;
import com.obronix.common.baselibcomponent.util.LiveCommonStorage;
import com.obronix.common.baselibcomponent.util.NvwaGlobalContext;
import com.obronix.common.streamcomponent.api.FetchStreamHelperForFlutter;
import com.obronix.common.streamcomponent.api.LiveStreamService;
import com.obronix.common.streamcomponent.api.PushStreamHelperForFlutter;
import com.obronix.common.streamcomponent.api.view.stream.FetchStreamFrameView;
import com.obronix.common.streamcomponent.api.view.stream.PushStreamFrameView;
import com.obronix.common.streamcomponent.stats.HardwareNameUtil;
import com.obronix.common.streamcomponent.stats.StreamTrackReporter;
import com.obronix.common.streamcomponent.track.IpAddressManager;

public class LiveStreamServiceImpl implements LiveStreamService, SDKToolkit.LogListener {
    @Override
    public FetchStreamFrameView getFetchStreamFrameView(Context context, String fetchStreamUrl, int fillMode) {
        return new FetchStreamFrameView(context, fetchStreamUrl, fillMode);
    }

    @Override
    public FetchStreamHelperForFlutter getFetchStreamHelperForFlutter(Context context, Surface surface, int streamViewType, String fetchStreamUrl, int width, int height) {
        return new FetchStreamHelperForFlutter(context, surface, streamViewType, fetchStreamUrl, width, height);
    }

    @Override
    public PushStreamFrameView getPushStreamFrameView(Context context, String pushStreamUrl, int fillMode) {
        return new PushStreamFrameView(context, pushStreamUrl, fillMode);
    }

    @Override
    public PushStreamHelperForFlutter getPushStreamHelperForFlutter(Context context, Surface surface, long creator, long liveId, String pushStreamUrl, int streamViewType, boolean isMainAnchor, int width, int height) {
        return new PushStreamHelperForFlutter(context, surface, creator, liveId, pushStreamUrl, streamViewType, isMainAnchor, width, height);
    }

    @Override
    public void init() {
        // Libraries are loaded first, ahead of every other engine call made in init.
        VideoEngine.loadLibraries();
        String appName = LiveCommonStorage.getAppKey();
        // A null or empty app key leaves the engine's app name unset rather than setting it to an
        // empty value.
        if (!TextUtils.isEmpty(appName)) {
            SDKToolkit.setAppName(appName);
        }

        VideoManager.ikcveffectsCheckLicense(LiveCommonStorage.getEffectsCheckLicense());
        SDKToolkit.setApplicationContext(NvwaGlobalContext.getAppContext());
        VideoManager.startSDKLog();

        //设备适配配置
        AdaptConfigMgr.getInstance().setContext(NvwaGlobalContext.getAppContext()).initCache(null);

        // Registering this object routes engine log output to onSDKLog.
        SDKToolkit.setLogListener(this);

        // The hardware name, with spaces already turned into underscores by HardwareNameUtil, is
        // set on an editor and committed with apply().
        AtomManager.Editor generalInfo = AtomManager.getInstance().edit();
        generalInfo.setHardware(HardwareNameUtil.getHardwareName());
        generalInfo.apply();
        // The device's address goes into every player log report.
        IpAddressManager.getInstance().requestIpAddress();
    }

    @Override
    public void onSDKLog(String jsonStr) {
        // The raw JSON string is forwarded unchanged. Parsing, matching on keyname and dropping of
        // empty or unknown logs all happen in StreamTrackReporter.
        StreamTrackReporter.getInstance().reportStreamLog(jsonStr);
    }

    @Override
    public void preloadLiveStream(String[] arr) {
        FastServerSelector.getInstance().preloadLiveStream(arr);
    }

    @Override
    public void setMaiDianUploadDomain(String domain) {
        VideoManager.setMaiDianUploadDomain(domain);
    }

    /**
     * These overloads add zoom mode, watermark flag, creator id and pk_type, and each forwards
     * them to the PushStreamFrameView constructor with the same argument list.
     */
    @Override
    public PushStreamFrameView getPushStreamFrameView(Context context, String pushStreamUrl, int fillMode,
                                                      int zoomMode, boolean isShowWaterMark) {
        return new PushStreamFrameView(context, pushStreamUrl, fillMode, zoomMode, isShowWaterMark);
    }

    @Override
    public PushStreamFrameView getPushStreamFrameView(Context context, long creator, String pushStreamUrl, int pk_type) {
        return new PushStreamFrameView(context, creator, pushStreamUrl, pk_type);
    }

    @Override
    public PushStreamFrameView getPushStreamFrameView(Context context, long creator, String pushStreamUrl, int pk_type, int zoomMode, boolean isShowWaterMark) {
        return new PushStreamFrameView(context, creator, pushStreamUrl, pk_type, zoomMode, isShowWaterMark);
    }
}
