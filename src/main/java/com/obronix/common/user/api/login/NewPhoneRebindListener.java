/*
 * Listener for phoneReBindNewCheck; adds no members to UserObserver.
 */
package com.obronix.common.user.api.login;

import com.obronix.common.user.UserObserver;

public interface NewPhoneRebindListener extends UserObserver {
}
