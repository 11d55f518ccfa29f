/*
 * Receives WeChat SDK callbacks in an activity that closes itself at once; a successful auth
 * response becomes a bundle passed to the user module's WeChat login, whose outcome is only
 * logged.
 */
package com.bralevex.xiangqian.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.login.WechatLoginListener;
import com.obronix.common.user.impl.JsonUserModel;
import com.obronix.common.user.impl.UserSDKImpl;
import com.quavatro.ingkee.logger.IKLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Where the WeChat app answers the auth request: a granted auth hands its code (in the bundle
 * that the SDK writes) to the user module's WeChat login.
 */
public class WXEntryActivity extends Activity implements com.tencent.mm.opensdk.openapi.IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent parses the intent and calls back onReq or onResp on this activity; finish
        // follows so no screen is left behind.
        WXAPIFactory.createWXAPI(this, null, false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when the instance is reused.
        setIntent(intent);
        WXAPIFactory.createWXAPI(this, null, false).handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any other response type or error code stops here; a null response also lands here, and
        // the log then shows null instead of a code.
        if (!(resp instanceof SendAuth.Resp) || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            IKLog.i(TAG, "WeChat auth not granted: " + (resp == null ? null : resp.errCode));
            return;
        }
        Bundle bundle = new Bundle();
        // toBundle writes the response's fields, the auth code among them, into the empty bundle.
        resp.toBundle(bundle);
        UserSDKImpl.getInstance().loginByWeChat(bundle, new WechatLoginListener<JsonUserModel>() {
            @Override
            public void onNewData(JsonUserModel model) {
                IKLog.i(TAG, "WeChat login: uid " + model.uid);
            }

            @Override
            public void onError(NvwaError error) {
                IKLog.w(TAG, "WeChat login failed: " + error);
            }
        });
    }
}
