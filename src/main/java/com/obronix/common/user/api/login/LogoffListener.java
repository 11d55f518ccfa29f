/*
 * Listener passed to logoff calls; declares nothing beyond UserObserver.
 */
package com.obronix.common.user.api.login;

import com.obronix.common.user.UserObserver;

public interface LogoffListener extends UserObserver {
}
