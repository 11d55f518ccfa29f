/*
 * Bridges a Flutter method channel to a native event tracker. onAttachedToEngine installs this
 * object as the channel's handler, and onMethodCall dispatches by method name: "init" configures
 * the tracker singleton and stores the upload switch, and "track" forwards event maps to it. The
 * uploadEnabled flag is the only state shared between calls, so an "init" call decides whether
 * later "track" calls send anything. onDetachedFromEngine removes the handler again.
 */
package com.wellara.inke_data_analytics;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.tracker.TrackerConfig;
import com.quavatro.ingkee.tracker.Trackers;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * DataAnalyticsPlugin
 */
public class DataAnalyticsPlugin implements FlutterPlugin, MethodCallHandler {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private MethodChannel channel;
    /**
     * Starts true, so "track" calls that arrive before "init" are still forwarded; "init"
     * overwrites it with the needUpload argument.
     */
    private boolean uploadEnabled = true;

    /**
     * Gets the process's Application without a Context by reflectively invoking the static
     * ActivityThread.currentApplication method; any reflection failure is printed and, like a null
     * result, yields null, which "init" passes straight to the tracker.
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
        // The channel name must match the one the Dart side uses, or calls never reach this
        // handler.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_data_analytics");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        if (call.method.equals("getPlatformVersion")) {
            // Replies with the OS release prefixed by the platform name, for example "Android 13".
            result.success("Android " + android.os.Build.VERSION.RELEASE);
        } else if (call.method.equals("init")) {
            //配置参数
            final String tmp = call.argument("uploadUrl");
            uploadEnabled = call.argument("needUpload");
            // The config object is handed to the tracker once, but its identity getters read the
            // atom model on every call instead of copying values now, so they return whatever the
            // model holds when the tracker asks. Only the upload URL is fixed at init time,
            // captured through the final local tmp.
            Trackers.getInstance().init(findApplication(), new TrackerConfig() {

                @NonNull
                @Override
                public String getUploadUrl() {
                    return tmp;
                }

                @NonNull
                @Override
                public String getCC() {
                    return AtomManager.getInstance().getAtomModel().getCc();
                }

                @NonNull
                @Override
                public String getCv() {
                    return AtomManager.getInstance().getAtomModel().getCv();
                }

                @NonNull
                @Override
                public String getDevi() {
                    return AtomManager.getInstance().getAtomModel().getDevi();
                }

                @NonNull
                @Override
                public String getLc() {
                    return AtomManager.getInstance().getAtomModel().getLc();
                }

                @NonNull
                @Override
                public String getLogId() {
                    return AtomManager.getInstance().getAtomModel().getLogId();
                }

                @NonNull
                @Override
                public String getNdid() {
                    return AtomManager.getInstance().getAtomModel().getNdid();
                }

                @NonNull
                @Override
                public String getOaid() {
                    return AtomManager.getInstance().getAtomModel().getOaid();
                }

                @Nullable
                @Override
                public String getSmid() {
                    return AtomManager.getInstance().getAtomModel().getSmid();
                }

                @NonNull
                @Override
                public String getSourceInfo() {
                    return AtomManager.getInstance().getAtomModel().getSourceInfo();
                }

                @NonNull
                @Override
                public String getUid() {
                    return AtomManager.getInstance().getAtomModel().getUid();
                }

                @Nullable
                @Override
                public OkHttpClient getOkHttpClient() {
                    return null;
                }

                @NonNull
                @Override
                public String getBiz() {
                    // Falls back to the interface's default implementation; getMdPath below does
                    // the same.
                    return TrackerConfig.super.getBiz();
                }

                @Override
                public int getRetryInterval() {
                    return 10;
                }

                @NonNull
                @Override
                public String getMdPath() {
                    return TrackerConfig.super.getMdPath();
                }

                @Nullable
                @Override
                public HashMap<String, String> getExtras() {
                    return null;
                }

                @Override
                public boolean isDebuggable() {
                    return false;
                }
            });
            result.success(true);
        } else if (call.method.equals("track")) {
            // With uploads switched off the event is dropped and Dart receives false, which tells
            // it apart from a sent event answered with true.
            if (!uploadEnabled) {
                result.success(false);
                return;
            }
            Object obj = call.arguments;
            if (obj instanceof Map) {
                Map<String, Object> arg = (Map<String, Object>) obj;
                // The four control keys are read out and then removed from the same map, so only
                // the remaining entries travel as the event payload. For example {eid: "e1", path:
                // true, isRealTime: false, etype: "click", room: "5"} is sent as {room: "5"} with
                // eid "e1", etype "click" and isRealTime false. String.valueOf turns a missing eid
                // or etype into the text "null".
                String eid = String.valueOf(arg.get("eid"));
                boolean path = (boolean) arg.get("path");
                boolean isRealTime = (boolean) arg.get("isRealTime");
                String etype = String.valueOf(arg.get("etype"));

                arg.remove("eid");
                arg.remove("path");
                arg.remove("isRealTime");
                arg.remove("etype");
                Trackers.getInstance().sendTrackData(arg, eid, etype, isRealTime);
                result.success(true);
                return;
            }
            // Any argument that is not a map ends here, with the error code carrying the message
            // and empty message and details strings.
            result.error("埋点参数必须为Map类型", "", "");

        } else {
            // Method names not handled above are reported back to Dart as not implemented.
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Clearing the handler stops the channel from delivering further calls to this instance
        // once the engine is gone.
        channel.setMethodCallHandler(null);
    }
}
