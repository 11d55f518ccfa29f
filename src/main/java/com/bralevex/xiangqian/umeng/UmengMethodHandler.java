/*
 * Routes three Flutter method-channel calls to the MobclickAgent analytics API and answers each
 * one with true, with an error, or with notImplemented.
 */
package com.bralevex.xiangqian.umeng;

import androidx.annotation.NonNull;

import com.obronix.common.baselibcomponent.util.NvwaGlobalContext;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The umeng channel: onEvent {eventId, params}; onPageStart and onPageEnd with the page name.
 */
public class UmengMethodHandler implements MethodChannel.MethodCallHandler {

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "onEvent":
                String eventId = call.argument("eventId");
                // A missing eventId fails the call with code "-1" before anything is recorded;
                // params is not checked and goes to onEventObject as it came, null included.
                if (eventId == null) {
                    result.error("-1", "eventId can not be null!", null);
                    return;
                }
                Map<String, Object> params = call.argument("params");
                MobclickAgent.onEventObject(NvwaGlobalContext.getAppContext(), eventId, params);
                result.success(true);
                break;
            case "onPageStart":
                // The page name is the call's whole argument rather than a keyed entry, so Dart
                // passes a bare value here.
                MobclickAgent.onPageStart(call.arguments());
                result.success(true);
                break;
            case "onPageEnd":
                MobclickAgent.onPageEnd(call.arguments());
                result.success(true);
                break;
            default:
                result.notImplemented();
        }
    }
}
