/*
 * Deletes the account by calling the user SDK's logoff and replies to Flutter when its listener
 * reports the outcome.
 */
package com.obronix.common.nvwa_user.channel;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.LogoffListener;
import com.obronix.common.user.impl.UserSDKImpl;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DeleteAccountHandler implements MethodHandler {
    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        UserSDKImpl.getInstance().logoff(new LogoffListener() {
            @Override
            public void onError(NvwaError e) {
                // The error code and message travel inside a success reply, in the same envelope
                // the other handlers use.
                result.success(FlutterResponse.error(e.errorCode, e.errorMessage));
            }

            @Override
            public void onSuccess() {
                // Success carries no payload.
                result.success(FlutterResponse.success());
            }
        });
    }
}
