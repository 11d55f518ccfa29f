/*
 * Flutter plugin entry point: opens the "nvwa_im" method channel, makes itself the call handler
 * and forwards every call to the NvwaImDelegate singleton.
 */
package com.obronix.common.nvwa_im;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * FlutterPlugin 生命周期入口：负责 channel 的注册/拆卸，并把调用转交给 NvwaImDelegate。
 * 连上引擎时一并触发 NvwaImDelegate.init。
 */
public class NvwaImPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    private MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "nvwa_im");
        channel.setMethodCallHandler(this);

        // init runs on every attach to an engine, so all handlers are registered again and
        // sendEvent targets the newest channel.
        NvwaImDelegate.getInstance().init(flutterPluginBinding.getApplicationContext(), channel);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Detaching only clears the call handler; the delegate keeps its reference to this channel
        // for sendEvent.
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        NvwaImDelegate.getInstance().dispatchCall(call, result);
    }
}
