/*
 * Updates the user profile. It serializes the profile map from the call to JSON and passes it to
 * the SDK's updateFlutterUserProfile, then relays success or the SDK error.
 */
package com.obronix.common.nvwa_user.channel;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.UpdateUserProfileListener;
import com.obronix.common.user.impl.UserSDKImpl;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class UpdateProfileHandler implements MethodHandler {
    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        Map profile = call.argument("profile");
        // A null profile gets error -1 with a fixed message, and the method returns before any SDK
        // call.
        if (profile == null) {
            Map<String, Object> err = FlutterResponse.error(-1, "数据为空");
            result.success(err);

            return;
        }

        // Map entries become JSON text; for example, a map holding name=Ann becomes the string
        // {"name":"Ann"}.
        String profileStr = NwGson.get().toJson((Map) profile);
        UserSDKImpl.getInstance().updateFlutterUserProfile(profileStr, new UpdateUserProfileListener() {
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
