/*
 * Requests a rebind verification code for a new phone number from the user SDK and then relays the
 * outcome. It passes the area code, the number, a force flag and the seq_id value taken from the
 * call arguments.
 */
package com.obronix.common.nvwa_user.channel;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.NewPhoneRebindCodeListener;
import com.obronix.common.user.impl.UserSDKImpl;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class NewPhoneRebindCodeHandler implements MethodHandler {
    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        String areaCode = call.argument("area_code");
        String newPhone = call.argument("new_phone");
        String seqId = call.argument("seq_id");
        Boolean force = call.argument("force");
        // Maps the optional force flag to an int: missing or false gives 0, and true gives 1.
        int value = (force == null || !force) ? 0 : 1;

        // Argument order matters here: the int flag comes before seqId.
        UserSDKImpl.getInstance().getNewPhoneReBindCode(areaCode, newPhone, value, seqId, new NewPhoneRebindCodeListener() {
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
