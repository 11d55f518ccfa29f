/*
 * Verifies the original phone during a rebind. It reads the area code, original phone and code,
 * passes them to the user SDK's phoneReBindOldCheck, and answers the Flutter call asynchronously
 * from the listener.
 */
package com.obronix.common.nvwa_user.channel;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.OldPhoneRebindListener;
import com.obronix.common.user.api.login.OldPhoneRebindRespondModel;
import com.obronix.common.user.impl.UserSDKImpl;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 重新绑定时校验原手机号处理者
 */
public class OldPhoneRebindHandler implements MethodHandler {

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        String areaCode = methodCall.argument("area_code");
        // The key here is original_phone, unlike the phone_num and new_phone keys read by the
        // other phone handlers.
        String originalPhone = methodCall.argument("original_phone");
        String code = methodCall.argument("code");
        UserSDKImpl.getInstance().phoneReBindOldCheck(areaCode,
                originalPhone, code, new OldPhoneRebindListener() {
                    @Override
                    public void onNewData(OldPhoneRebindRespondModel oldPhoneRebindRespondModel) {
                        // Only the nested data part of the response model is forwarded, and the
                        // outer model is dropped.
                        OldPhoneRebindRespondModel.Data data = oldPhoneRebindRespondModel.data;
                        result.success(FlutterResponse.success(data));
                    }

                    @Override
                    public void onError(NvwaError nvwaError) {
                        // Failures are wrapped into a success reply carrying the SDK's error code
                        // and message, in the same way as the other handlers.
                        result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
                    }
                });
    }
}
