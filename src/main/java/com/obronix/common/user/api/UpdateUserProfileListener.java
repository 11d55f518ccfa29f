package com.obronix.common.user.api;

import com.obronix.common.user.UserObserver;

/**
 * @see UserSDK#updatePartialUserProfile(String, UpdateUserProfileListener)
 */
public interface UpdateUserProfileListener extends UserObserver {
}
