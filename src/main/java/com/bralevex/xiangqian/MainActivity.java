/*
 * Hosts the Flutter UI on the engine that MainApplication stores in FlutterEngineCache under
 * "cache_engine", and keeps that engine alive after the activity is destroyed. Before the base
 * engine setup runs, it registers two method channels on the engine's messenger: one handled by a
 * VibrationChannelHandler and one by a UmengMethodHandler. It also reports creation, pause and
 * resume to the Umeng SDK.
 */
package com.bralevex.xiangqian;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.example.umeng_sdk.UmengSdkPlugin;
import com.quavatro.ingkee.logger.IKLog;
import com.umeng.analytics.MobclickAgent;
import com.bralevex.xiangqian.umeng.UmengMethodHandler;
import com.bralevex.xiangqian.vibration.VibrationChannelHandler;
import com.bralevex.xiangqian.vibration.VibrationController;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodChannel;

public class MainActivity extends FlutterActivity {

    private String vibrationChannelName = "com.bralevex.xiangqian/vibration";
    private String umengChannelName = "com.bralevex.xiangqian/umeng";

    @Override
    public FlutterEngine provideFlutterEngine(@NonNull Context context) {
        // This key must match the one MainApplication.onCreate uses when it caches the engine.
        return FlutterEngineCache.getInstance().get("cache_engine");
    }

    @Override
    public boolean shouldDestroyEngineWithHost() {
        // Returning false keeps the shared cached engine running after this activity goes away, so
        // a later instance can reuse it.
        return false;
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        VibrationController vibrationController = new VibrationController(this);
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), vibrationChannelName)
                .setMethodCallHandler(new VibrationChannelHandler(vibrationController));

        UmengMethodHandler methodHandler = new UmengMethodHandler();
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), umengChannelName)
                .setMethodCallHandler(methodHandler);
        super.configureFlutterEngine(flutterEngine);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UmengSdkPlugin.onActivityCreate(this);
        Log.i("UMLog", "onCreate@MainActivity");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        IKLog.d("mainActivity:onNewIntent");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The MobclickAgent pause and resume calls form a pair, so the analytics SDK sees each
        // period the activity spends in the foreground.
        MobclickAgent.onPause(this);
        Log.i("UMLog", "onPause@MainActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        Log.i("UMLog", "onResume@MainActivity");
    }
}
