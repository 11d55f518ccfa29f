/*
 * Base class for stream feature modules. Each subclass registers handlers by Flutter method name,
 * usually in onAttach, and the host passes each channel call to onMethodCall, which dispatches
 * through that name map. Handlers answer through the MethodChannel result themselves, and an
 * exception from a handler becomes a flutterJavaError reply. Events go back to Flutter through the
 * StreamEventListener given at construction.
 */
package com.obronix.common.stream.stream_plugin;

import com.quavatro.ingkee.logger.IKLog;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于定义一个统一的模块接口
 * 1. onMethodCall obj 调用
 * 2. onAttach onDetach 在相应的生命周期前后调用
 */
public abstract class AbsStreamPlugin {
    protected String TAG = "AbsStreamPlugin";

    // 方法映射关系
    private final Map<String, Consumer<MethodCall, MethodChannel.Result>> mFuncs = new HashMap<>();

    // 通知flutter监听的相关事件
    protected StreamEventListener mStreamEventListener;

    /**
     * This base class leaves it null; subclasses that create textures set it in onAttach.
     */
    protected TextureRegistry mTextureRegistry;

    // 是否已被附着
    boolean isAttached;

    public AbsStreamPlugin(StreamEventListener streamEventListener) {
        this.mStreamEventListener = streamEventListener;
    }

    /**
     * @param methodCall
     * @param result
     * @return true 表示自己方法调用
     */
    public boolean onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // Returning false lets the host offer the call to the next module, while true means the
        // call was handled here, even if the handler failed.
        Consumer<MethodCall, MethodChannel.Result> com = mFuncs.get(methodCall.method);
        if (com != null) {
            try {
                com.accept(methodCall, result);
            } catch (Exception e) {
                e.printStackTrace();
                IKLog.e(TAG, methodCall.method + " 桥接方法异常 " + e.getMessage());
                // The caller still gets an error reply when the handler throws.
                result.error("flutterJavaError", "桥接方法异常 " + e.getMessage(), null);
            }
            return true;
        }
        return false;
    }

    public void registerMethod(String method, Consumer<MethodCall, MethodChannel.Result> consumer) {
        mFuncs.put(method, consumer);
    }

    public abstract void onAttach(TextureRegistry textureRegistry);

    public abstract void onDetach();
}
