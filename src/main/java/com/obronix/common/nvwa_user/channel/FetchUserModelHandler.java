/*
 * Requests the user model from the user SDK asynchronously and replies with its JSON content as a
 * map, or with the SDK error.
 */
package com.obronix.common.nvwa_user.channel;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.impl.JsonUserModel;
import com.obronix.common.user.impl.UserSDKImpl;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public class FetchUserModelHandler implements MethodHandler {
    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        UserSDKImpl.getInstance().fetchUserModel(new FetchUserModelListener<JsonUserModel>() {
            @Override
            public void onNewData(JsonUserModel data) {
                // The model's JSON is rendered to text and parsed into a HashMap, a type the
                // Flutter standard codec can carry over the channel.
                HashMap map = NwGson.get().fromJson(data.json.toString(), HashMap.class);
                result.success(FlutterResponse.success(map));
            }

            @Override
            public void onError(NvwaError e) {
                // Failure replies still use result.success, with the SDK's code and message placed
                // in the error envelope.
                result.success(FlutterResponse.error(e.errorCode, e.errorMessage));
            }
        });
    }
}
