package com.obronix.common.user.api.login;

/**
 * Passed to UserSDK.bindByWechatClient; adds nothing beyond WechatLoginClientListener.
 */
public interface WechatBindClientListener extends WechatLoginClientListener {
}
