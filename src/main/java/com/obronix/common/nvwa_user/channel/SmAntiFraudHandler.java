/*
 * Initializes the user SDK with the stored Context. If the anti-fraud SDK class can be loaded, it
 * also creates that SDK and writes its device id into AtomManager. It then replies with success.
 */
package com.obronix.common.nvwa_user.channel;

import android.content.Context;

import com.ishumei.smantifraud.SmAntiFraud;
import com.quavatro.ingkee.atom.AtomManager;
import com.obronix.common.baselibcomponent.util.LiveCommonStorage;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.impl.UserSDKImpl;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class SmAntiFraudHandler implements MethodHandler {
    private Context context;
    /**
     * Stays true until one anti-fraud setup completes; any later setup on the same instance passes
     * false to setFirst.
     */
    private boolean firstRun = true;

    public SmAntiFraudHandler(Context context) {
        this.context = context;
    }

    private void initAntiFraud() {
        if (isSmAntiFraudAvailable()) {
            SmAntiFraud.SmOption smOption = new SmAntiFraud.SmOption();
            smOption.setOrganization("YOUR_ORGANIZATION_ID");
            smOption.setAppId(LiveCommonStorage.getAppKey());
            smOption.setFirst(firstRun);
            SmAntiFraud.create(context, smOption);
            AtomManager.Editor editor = AtomManager.getInstance().edit();
            // The device id is read after create(), so AtomManager receives the value from the SDK
            // that was just configured.
            editor.setDeviceId(SmAntiFraud.getDeviceId());
            editor.apply();
            firstRun = false;
        }
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // 初始化用户模块
        UserSDKImpl.getInstance().init(context);
        // 数美 SDK
        initAntiFraud();
        // Success is sent whether or not the anti-fraud SDK was found.
        result.success(FlutterResponse.success());
    }

    // 通过反射检查数美 SDK 是否存在
    private boolean isSmAntiFraudAvailable() {
        boolean isAvailable = false;
        try {
            // Loading by name succeeds only when the class is on the classpath; otherwise the
            // caught exception leaves isAvailable false.
            Class.forName("com.ishumei.smantifraud.SmAntiFraud");
            isAvailable = true;
        } catch (ClassNotFoundException e) {
        }
        return isAvailable;
    }
}
