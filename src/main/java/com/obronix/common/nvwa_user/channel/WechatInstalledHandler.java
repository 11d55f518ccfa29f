/*
 * Reports whether WeChat is installed and replies with an is_installed flag, in the same shape as
 * QqInstalledHandler.
 */
package com.obronix.common.nvwa_user.channel;

import com.wellara.core.framework.CoreFramework;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.UserService;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 是否安装了微信处理者
 */
public class WechatInstalledHandler implements MethodHandler {

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // Unlike the other handlers, this looks up UserService through CoreFramework instead of
        // calling UserSDKImpl directly, and passes no Context.
        boolean isInstalled = CoreFramework.getInstance().getService(UserService.class).isWechatInstall();
        Map<String, Object> data = new HashMap<>();
        data.put("is_installed", isInstalled);
        result.success(FlutterResponse.success(data));
    }
}
