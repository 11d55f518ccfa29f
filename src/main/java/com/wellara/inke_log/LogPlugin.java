/*
 * Exposes a native file logger to Flutter over a method channel. After onAttachedToEngine installs
 * the handler, "init" builds a logger config from the call's map arguments and initializes the
 * logger with the Application found by reflection; the one-letter level methods then log the
 * string form of their arguments, and "getLogPath" reports where logs go. "getLogPath" needs init
 * to have run first and answers with an error otherwise.
 */
package com.wellara.inke_log;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.logger.config.IKLogConfig;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.lang.reflect.Method;

/**
 * LogPlugin
 */
public class LogPlugin implements FlutterPlugin, MethodCallHandler {
    private MethodChannel channel;

    /**
     * Finds the Application by reflectively calling the static ActivityThread.currentApplication;
     * a reflection failure is printed and, like a null result, gives null.
     */
    private Application findApplication() {
        try {
            final Class<?> activityThread = Class.forName("android.app.ActivityThread");
            final Method method = activityThread.getMethod("currentApplication");
            Application app = (Application) method.invoke(null, (Object[]) null);
            if (app != null) {
                return app;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_log");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        switch (call.method) {
            case "getPlatformVersion":
                result.success("Android " + android.os.Build.VERSION.RELEASE);
                break;
            case "init":
                // Arguments are required; each recognised key overrides its config field only when
                // present, so omitted keys keep the values of a fresh IKLogConfig. The Dart key
                // namePrefix maps to the field namePreFix.
                if (call.arguments != null) {
                    IKLogConfig logConfig = new IKLogConfig();
                    if (call.argument("bizName") != null) {
                        logConfig.bizName = call.argument("bizName");
                    }
                    if (call.argument("cachePath") != null) {
                        logConfig.cachePath = call.argument("cachePath");
                    }
                    if (call.argument("logPath") != null) {
                        logConfig.logPath = call.argument("logPath");
                    }
                    if (call.argument("logLevel") != null) {
                        logConfig.logLevel = call.argument("logLevel");
                    }
                    if (call.argument("namePrefix") != null) {
                        logConfig.namePreFix = call.argument("namePrefix");
                    }
                    if (call.argument("showLog") != null) {
                        logConfig.showLog = call.argument("showLog");
                    }
                    if (call.argument("maxLogSize") != null) {
                        logConfig.maxLogSize = call.argument("maxLogSize");
                    }
                    IKLog.init(findApplication(), logConfig, null);
                    result.success(true);
                } else {
                    result.error(String.valueOf(-1), "arguments can not be null!", "arguments can not be null!");
                }
                break;
            case "v":
                // Every level case has the same shape: the arguments' string form is logged and
                // true returned, while null arguments log nothing and return false, so a map
                // argument is logged as its toString text.
                if (call.arguments != null) {
                    IKLog.v(call.arguments.toString());
                    result.success(true);
                } else {
                    result.success(false);
                }
                break;
            case "i":
                if (call.arguments != null) {
                    IKLog.i(call.arguments.toString());
                    result.success(true);
                } else {
                    result.success(false);
                }
                break;
            case "d":
                if (call.arguments != null) {
                    IKLog.d(call.arguments.toString());
                    result.success(true);
                } else {
                    result.success(false);
                }
                break;
            case "w":
                if (call.arguments != null) {
                    IKLog.w(call.arguments.toString());
                    result.success(true);
                } else {
                    result.success(false);
                }
                break;
            case "e":
                if (call.arguments != null) {
                    IKLog.e(call.arguments.toString());
                    result.success(true);
                } else {
                    result.success(false);
                }
                break;
            case "getLogPath":
                // A null logger config means init has not run, so the method returns before
                // reading the path from it.
                if (IKLog.getLoggerConfig() == null) {
                    result.error(String.valueOf(-1), "You should init IKLog first!", "You should init IKLog first!");
                    return;
                }
                // A null or empty configured path falls back to the app's files directory plus
                // "/log", so a files directory of /data/files gives /data/files/log.
                if (!TextUtils.isEmpty(IKLog.getLoggerConfig().logPath)) {
                    result.success(IKLog.getLoggerConfig().logPath);
                } else {
                    result.success(findApplication().getFilesDir() + "/log");
                }
                break;
            default:
                result.notImplemented();
        }
    }


    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Removing the handler stops the channel from routing calls to this instance after
        // detachment.
        channel.setMethodCallHandler(null);
    }
}
