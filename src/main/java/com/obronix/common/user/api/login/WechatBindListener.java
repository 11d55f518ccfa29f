/*
 * Listener for both bindByWechat overloads; adds no members to UserObserver.
 */
package com.obronix.common.user.api.login;

import com.obronix.common.user.UserObserver;

public interface WechatBindListener extends UserObserver {
}
