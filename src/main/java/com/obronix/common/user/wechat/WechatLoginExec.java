/*
 * Thin login executor that forwards login to the WechatLoginManager singleton and, on release,
 * detaches its WeChat API so that the next use creates a new one.
 */
package com.obronix.common.user.wechat;

import com.obronix.common.user.api.BaseLoginExec;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.login.WechatLoginClientListener;

public class WechatLoginExec<T extends NvwaUserModel> extends BaseLoginExec {

    public WechatLoginExec(Class<T> clazz) {

    }

    public void login(WechatLoginClientListener listener) {
        WechatLoginManager.getInstance().login(listener);
    }

    @Override
    public void release() {
        WechatLoginManager.getInstance().detach();
    }
}
