/*
 * Listener for getPhoneBindCode; adds no members to UserObserver.
 */
package com.obronix.common.user.api.login;

import com.obronix.common.user.UserObserver;

public interface PhoneBindCodeListener extends UserObserver {
}
