/*
 * Listener type extending UserObserver without adding any members of its own.
 */
package com.obronix.common.user.api;

import com.obronix.common.user.UserObserver;

public interface UpdateUserModelListener extends UserObserver {
}
