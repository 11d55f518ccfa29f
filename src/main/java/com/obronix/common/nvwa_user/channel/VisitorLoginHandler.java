/*
 * Logs in as a visitor through the user SDK, using the type argument or 1 by default. It replies
 * with the resulting user model's JSON as a map.
 */
package com.obronix.common.nvwa_user.channel;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.login.VisitorLoginListener;
import com.obronix.common.user.impl.JsonUserModel;
import com.obronix.common.user.impl.UserSDKImpl;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public class VisitorLoginHandler implements MethodHandler {
    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        // The argument must be an Integer; a value of any other type makes this cast throw
        // ClassCastException.
        Integer type = (Integer) call.argument("type");
        if (type == null) {
            // For example, a call without "type" logs in with type 1.
            type = 1;
        }

        UserSDKImpl.getInstance().visitorLogin(type, new VisitorLoginListener<JsonUserModel>() {
            @Override
            public void onNewData(JsonUserModel model) {
                // The JSON of the returned model is turned into a HashMap so the codec can send it
                // back.
                HashMap map1 = NwGson.get().fromJson(model.json.toString(), HashMap.class);
                result.success(FlutterResponse.success(map1));
            }

            @Override
            public void onError(NvwaError e) {
                result.success(FlutterResponse.error(e.errorCode, e.errorMessage));
            }
        });
    }
}
