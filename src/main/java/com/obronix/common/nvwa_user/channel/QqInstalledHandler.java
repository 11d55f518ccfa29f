/*
 * Reports whether QQ is installed, using the Context given at construction for the user SDK's
 * isQQInstalled check, and replies with an is_installed flag.
 */
package com.obronix.common.nvwa_user.channel;

import android.content.Context;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.impl.UserSDKImpl;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 是否安装了 QQ 处理者
 */
public class QqInstalledHandler implements MethodHandler {
    /**
     * Kept for the handler's whole lifetime and passed to each check, so the Context chosen by the
     * constructor's caller stays referenced.
     */
    private Context context;

    public QqInstalledHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        boolean isInstalled = UserSDKImpl.getInstance().isQQInstalled(context);
        Map<String, Object> data = new HashMap<>();
        data.put("is_installed", isInstalled);
        result.success(FlutterResponse.success(data));
    }
}
