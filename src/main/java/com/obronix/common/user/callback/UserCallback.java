package com.obronix.common.user.callback;

/**
 * 用户信息获取回调
 */
public interface UserCallback {
}
