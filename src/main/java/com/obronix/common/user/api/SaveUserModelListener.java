package com.obronix.common.user.api;

import com.obronix.common.user.UserObserver;

/**
 * @see UserSDK#saveUserModel
 * @see UserSDK#saveFlutterUserModel
 */
public interface SaveUserModelListener extends UserObserver {
}
