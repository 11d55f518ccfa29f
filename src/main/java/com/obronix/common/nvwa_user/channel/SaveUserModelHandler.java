/*
 * Saves a user model sent from Flutter. It takes the user map argument, serializes it to JSON text
 * and hands that to the user SDK, then replies when the save finishes.
 */
package com.obronix.common.nvwa_user.channel;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.SaveUserModelListener;
import com.obronix.common.user.impl.UserSDKImpl;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class SaveUserModelHandler implements MethodHandler {
    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        Map user = call.argument("user");
        // Without a user map the SDK is never called, and Dart gets error code -1 with a fixed
        // message.
        if (user == null) {
            Map<String, Object> err = FlutterResponse.error(-1, "数据为空");
            result.success(err);

            return;
        }

        // Re-encodes the map decoded by the channel codec as a JSON string, the form this SDK
        // method takes.
        String userStr = NwGson.get().toJson((Map) user);
        UserSDKImpl.getInstance().saveFlutterUserModel(userStr, new SaveUserModelListener() {
            @Override
            public void onError(NvwaError e) {
                result.success(FlutterResponse.error(e.errorCode, e.errorMessage));
            }

            @Override
            public void onSuccess() {
                result.success(FlutterResponse.success());
            }
        });
    }
}
