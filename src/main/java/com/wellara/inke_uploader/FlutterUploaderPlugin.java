/*
 * Exposes a native upload manager to Flutter over one method channel. init checks bizName and
 * tokenUrl and hands IKUploadManager a config that reads the Application and uid at each call.
 * upload runs on a pool thread and keeps the Dart result open. Progress goes back to Dart as
 * onProgress calls on the same channel, and the result is completed with the URL or an error, with
 * each reply posted to the main thread.
 */
package com.wellara.inke_uploader;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.base.utils.concurrent.ThreadPools;
import com.quavatro.ingkee.file.upload.manager.IKUploadManager;
import com.quavatro.ingkee.file.upload.manager.UploadConfig;
import com.quavatro.ingkee.file.upload.manager.UploadListener;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class FlutterUploaderPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Serves both incoming calls from Dart and the outgoing onProgress calls made during uploads.
     */
    private MethodChannel methodChannel;
    /** Replies and calls to Dart go out on the main thread, as the engine needs. */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_uploader");
        methodChannel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        methodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(final MethodCall call, final MethodChannel.Result result) {
        if (call.method.equals("getPlatformVersion")) {
            // Replies with the OS release, for example "Android 13".
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("init")) {
            // A call with no arguments gets an error. Otherwise bizName and then tokenUrl are
            // checked, and the first one missing gives error code "-1".
            if (call.arguments != null) {
                if (call.argument("bizName") == null) {
                    final String message = "bizName can not be null!";
                    result.error(String.valueOf(-1), message, message);
                    return;
                }
                final String bizName = call.argument("bizName");

                if (call.argument("tokenUrl") == null) {
                    final String message = "tokenUrl can not be null!";
                    result.error(String.valueOf(-1), message, message);
                    return;
                }
                final String tokenUrl = call.argument("tokenUrl");

                UploadConfig uploadConfig = new UploadConfig() {
                    @Override
                    public String getBizName() {
                        return bizName;
                    }

                    @Override
                    public Context getContext() {
                        // Resolved by reflection on every call, so it can return null if that
                        // lookup fails.
                        return getCurrentApplication();
                    }

                    @Override
                    public String getTokenUrl() {
                        return tokenUrl;
                    }

                    @Override
                    public String getUid() {
                        // The uid is read from AtomManager each time the manager asks, not
                        // captured at init.
                        return AtomManager.getInstance().getAtomModel().getUid();
                    }
                };
                IKUploadManager.getInstance().init(uploadConfig);
                result.success(true);
            } else {
                final String message = "arguments can not be null!";
                result.error(String.valueOf(-1), message, message);
            }
        } else if (call.method.equals("upload")) {
            // Nothing replies here. The result is completed later from the UploadListener, and
            // reading the arguments and starting the upload run on the shared executor, not the
            // calling thread.
            ThreadPools.executor.get().submit(new Runnable() {
                @Override
                public void run() {
                    uploadResource(call, result);

                }
            });
        } else {
            result.notImplemented();
        }
    }

    private void uploadResource(final MethodCall call, final MethodChannel.Result result) {
        Map<?, ?> queryParams = call.argument("queryParams");
        Map<?, ?> headers = call.argument("headers");
        String typeStr = call.argument("type");
        final String filePath = call.argument("filePath");
        String opt = call.argument("opt");
        // type, filePath and opt are passed through as given and are null when absent.
        IKUploadManager.getInstance().uploadResourceWithTypeAndOpt(typeStr, filePath, opt, new UploadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long progress, long total) {
                // For example, {filePath:"/sdcard/a.jpg", progress:512, total:2048}. Because the
                // progress calls are not tied to a result, the filePath is what lets Dart tell
                // concurrent uploads apart.
                final Map<String, Object> args = new HashMap<>();
                args.put("filePath", filePath);
                args.put("progress", progress);
                args.put("total", total);
                mainHandler.post(() -> methodChannel.invokeMethod("onProgress", args));
            }

            @Override
            public void onSuccess(String url, String rw_key) {
                // Only the URL is returned to Dart. The second value is not passed on.
                mainHandler.post(() -> result.success(url));
            }

            @Override
            public void onFailure(int code, String msg) {
                // The numeric code becomes the error code string, for example 403 becomes "403",
                // and msg is used for both the message and the details.
                mainHandler.post(() -> result.error(String.valueOf(code), msg, msg));
            }
        });
    }

    /**
     * Same reflective Application lookup as in the push plugin, returning null if it fails.
     */
    private Application getCurrentApplication() {

        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentApplication = activityThread.getMethod("currentApplication");
            Object app = currentApplication.invoke(null, (Object[]) null);

            if (app != null) {
                return (Application) app;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
