/*
 * Exposes SDK setup to Flutter. onAttach registers initSdk and setUserUid. initSdk loads the
 * native libraries, hands over the stored application context, starts SDK logging, initialises the
 * adapt-config cache and installs this plugin as the SDK log listener. Each log line is then
 * forwarded to Flutter as a map, and onDetach removes the listener again.
 */
package com.obronix.common.stream.stream_plugin.initStream;

import android.text.TextUtils;

import com.quavatro.meelivevideo.VideoEngine;
import com.quavatro.meelivevideo.VideoManager;
import com.quavatro.meelivevideo.device_adapt.AdaptConfigMgr;
import com.quavatro.meelivevideo.utilities.SDKToolkit;
import com.obronix.common.stream.stream_plugin.AbsStreamPlugin;
import com.obronix.common.stream.stream_plugin.StreamEventListener;
import com.obronix.common.stream.stream_plugin.util.ContextUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK初始化流程
 */
public class InitStreamPlugin extends AbsStreamPlugin
        implements SDKToolkit.LogListener {

    public InitStreamPlugin(StreamEventListener streamEventListener) {
        super(streamEventListener);
    }

    public void initSdk(MethodCall methodCall, MethodChannel.Result result) {
        VideoEngine.loadLibraries();
        // The context is the one the host's init stored through ContextUtil.
        SDKToolkit.setApplicationContext(ContextUtil.getAppContext());
        VideoManager.startSDKLog();
        // 初始化配置文件
        AdaptConfigMgr.getInstance().setContext(ContextUtil.getAppContext()).initCache(null);

        // Log lines that arrive after this point go through onSDKLog.
        SDKToolkit.setLogListener(this);
        String appName = methodCall.argument("appName");
        // A missing or empty appName leaves the SDK's app name as it was.
        if (!TextUtils.isEmpty(appName)) {
            // 根据应用的业务场景设置不同的标识名
            SDKToolkit.setAppName(appName);
        }
        result.success(true);
    }

    @Override
    public void onAttach(TextureRegistry textureRegistry) {
        registerMethod("initSdk", this::initSdk);
        registerMethod("setUserUid", this::setUserUid);
    }

    @Override
    public void onDetach() {
        SDKToolkit.removeLogListener(this);
    }

    @Override
    public void onSDKLog(String log) {
        // The map has one key, log, which holds the raw line; StreamPlugin sends it to Flutter as
        // onVideoSDKLogReceived.
        Map log_map = new HashMap();
        log_map.put("log", log);
        mStreamEventListener.onSdkLog(log_map);
    }

    public void setUserUid(MethodCall methodCall, MethodChannel.Result result) {
        // The uid argument is unboxed as an int, so a missing uid throws and the base class
        // replies with flutterJavaError; for example, uid 42 is passed on as the string "42".
        int uid = methodCall.argument("uid");
        SDKToolkit.setUID(uid + "");
        result.success(true);
    }
}
