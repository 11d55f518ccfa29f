/*
 * Flutter plugin that owns the stream method channel and routes its calls to three feature
 * modules. Both registration paths, registerWith and onAttachedToEngine, end in init. init stores
 * the application context, installs this object as the channel handler, builds the modules and
 * attaches them to the texture registry. Incoming calls are offered to each module in turn until
 * one claims the call. Module events come back through the StreamEventListener methods and are
 * sent to Flutter on the UI thread. The activity binding is kept only so getActivity can return
 * the current activity or null.
 */
package com.obronix.common.stream.stream_plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.obronix.common.stream.stream_plugin.initStream.InitStreamPlugin;
import com.obronix.common.stream.stream_plugin.pullstream.PullStreamPlugin;
import com.obronix.common.stream.stream_plugin.pushstream.PushStreamPlugin;
import com.obronix.common.stream.stream_plugin.util.ContextUtil;
import com.obronix.common.stream.stream_plugin.util.MainThreadUtil;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.TextureRegistry;

import java.util.Map;

public class StreamPlugin implements
        FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, StreamEventListener {
    private static final String TAG = "StreamPlugin";
    private ActivityPluginBinding mActivityPluginBinding;
    private MethodChannel mChannel;

    // 构造插件的方式不同，所以这里也关联了一下
    private void init(Context messagerContext, MethodChannel channel, TextureRegistry textures) {
        // The context is stored first so it is available whenever the modules later read it
        // through ContextUtil.
        ContextUtil.setAppContext(messagerContext);
        mChannel = channel;
        mChannel.setMethodCallHandler(this);

        mInitPlugin = new InitStreamPlugin(this);
        mPushPlugin = new PullStreamPlugin(this);
        mPullPlugin = new PushStreamPlugin(this);

        // Attaching is what registers each module's method names; until it runs, no module claims
        // any call.
        mInitPlugin.onAttach(textures);
        mPushPlugin.onAttach(textures);
        mPullPlugin.onAttach(textures);
    }

    // 调用通信方法通知flutter
    private void invokeMethod(final String methodName, final Map param) {
        // Channel invocations go through the UI thread: events raised on other threads are posted
        // there, while callers already on the UI thread invoke directly.
        if (!MainThreadUtil.isOnUiThread()) {
            MainThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mChannel.invokeMethod(methodName, param);
                }
            });
        } else {
            mChannel.invokeMethod(methodName, param);
        }
    }

    // 定义功能模块
    private AbsStreamPlugin mInitPlugin;
    private AbsStreamPlugin mPushPlugin;
    private AbsStreamPlugin mPullPlugin;

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        // The channel name is the same one onAttachedToEngine uses, so both embedding paths reach
        // the same Dart channel.
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "plugins.inke.cn/stream_plugin");

        final StreamPlugin instance = new StreamPlugin();
        channel.setMethodCallHandler(instance);

        // 同构造函数
        instance.init(registrar.context(), channel, registrar.textures());
    }


    final Activity getActivity() {
        // The binding is null before onAttachedToActivity and after onDetachedFromActivity.
        if (mActivityPluginBinding == null) {
            return null;
        }
        return mActivityPluginBinding.getActivity();
    }


    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        mActivityPluginBinding = binding;
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // The channel is built on the engine's Dart executor, and init then wires the handler and
        // the modules.
        final MethodChannel channel = new MethodChannel(binding.getFlutterEngine().getDartExecutor(), "plugins.inke.cn/stream_plugin");
        init(binding.getApplicationContext(),
                channel,
                binding.getTextureRegistry());
    }

    @Override
    public void onDetachedFromActivity() {
        mActivityPluginBinding = null;
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Clearing the handler first stops new calls from reaching modules that are being torn
        // down.
        mChannel.setMethodCallHandler(null);

        // 各模块的生命周期事件通知
        mInitPlugin.onDetach();
        mPullPlugin.onDetach();
        mPushPlugin.onDetach();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        //这里只会调用各模块的onMethodCall 方法，各模块做clean代码处理
        if (mInitPlugin.onMethodCall(call, result)) return;
        // Order only matters if two modules register the same name; in that case the first module
        // asked handles the call.
        if (mPullPlugin.onMethodCall(call, result)) return;
        if (mPushPlugin.onMethodCall(call, result)) return;

        // 未实现
        result.error("flutterJavaError", "方法未实现", null);
        // This point is reached only when no module claimed the method name.
        Log.e(TAG, "flutterNative 方法未实现！！method=" + call.method);
    }

    //### 通知flutter监听的相关事件 --------------------
    // SDK日志通知
    @Override
    public void onSdkLog(Map event) {
        // Event maps are passed on unchanged; only the Dart method name differs for each kind of
        // event.
        invokeMethod("onVideoSDKLogReceived", event);
    }

    // 拉流相关事件通知
    @Override
    public void onPullStreamEvent(Map event) {
        invokeMethod("onPullEventChanged", event);
    }

    // 推流相关事件通知
    @Override
    public void onPushStreamEvent(Map event) {
        invokeMethod("onPushEventChanged", event);
    }
}
