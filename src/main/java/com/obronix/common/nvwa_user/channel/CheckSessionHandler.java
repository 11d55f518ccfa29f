/*
 * Asks the user SDK to check the current session and replies to Flutter once the listener fires.
 * It sends the response payload on success, or the error code and message on failure.
 */
package com.obronix.common.nvwa_user.channel;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.SessionCheckListener;
import com.obronix.common.user.api.SessionCheckRespondModel;
import com.obronix.common.user.impl.UserSDKImpl;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class CheckSessionHandler implements MethodHandler {
    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        UserSDKImpl.getInstance().checkSession(new SessionCheckListener() {
            @Override
            public void onNewData(SessionCheckRespondModel data) {
                // Only the inner data of the response model is sent, wrapped in the common success
                // envelope.
                Map<String, Object> map = FlutterResponse.success(data.data);
                result.success(map);
            }
            @Override
            public void onError(NvwaError e) {
                Map<String, Object> map = FlutterResponse.error(e.errorCode, e.errorMessage);
                // Errors also go through result.success, so the Dart side tells outcomes apart by
                // the envelope, not by a platform exception.
                result.success(map);
            }
        });
    }
}
