/*
 * Starts QQ login through UserSDKImpl with an Activity set beforehand. The channel is answered
 * once, from whichever callback fires, and the user's JSON is parsed into a HashMap for Dart. If
 * setActivity has not run, or was given null, the reply is the no-activity error.
 */
package com.obronix.common.nvwa_user.channel;

import android.app.Activity;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.login.QQLoginClientListener;
import com.obronix.common.user.impl.JsonUserModel;
import com.obronix.common.user.impl.UserSDKImpl;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/**
 * QQ login from the attached Activity: replies the user map, or an error (-1 "cancel" when the
 * user turned the login down in QQ).
 */
public class QqLoginHandler implements MethodHandler {
    /**
     * Kept between calls; it stays null until setActivity gives it a value.
     */
    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        // Without an Activity the login cannot start, so the call is answered with -1 at once
        // instead of waiting.
        if (activity == null) {
            result.success(FlutterResponse.error(-1, "no activity"));
            return;
        }
        UserSDKImpl.getInstance().loginByQQClient(activity, new QQLoginClientListener<JsonUserModel>() {
            @Override
            public void onNewData(JsonUserModel model) {
                // model.json is parsed with the shared Gson into a plain HashMap, which becomes
                // the success data.
                result.success(FlutterResponse.success(NwGson.get().fromJson(model.json, HashMap.class)));
            }

            @Override
            public void onError(NvwaError e) {
                // The SDK's error code and message pass through unchanged.
                result.success(FlutterResponse.error(e.errorCode, e.errorMessage));
            }

            @Override
            public void onCancel() {
                // Uses the same -1 as the no-activity case; only the message tells the two apart.
                result.success(FlutterResponse.error(-1, "cancel"));
            }
        });
    }
}
