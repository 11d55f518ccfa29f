/*
 * Replies at once with the user model the SDK already holds, converting its JSON into a HashMap
 * for the channel. It does not wait on a listener the way FetchUserModelHandler does.
 */
package com.obronix.common.nvwa_user.channel;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.impl.JsonUserModel;
import com.obronix.common.user.impl.UserSDKImpl;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public class GetUserModelHandler implements MethodHandler {
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // getUserModel returns synchronously, so the reply is sent within this same call.
        JsonUserModel model = UserSDKImpl.getInstance().getUserModel();
        // Nobody logged in: a success without data.
        HashMap map = model == null || model.json == null ? null : NwGson.get().fromJson(model.json, HashMap.class);
        result.success(FlutterResponse.success(map));
    }
}
