/*
 * Gives CoreFramework the one UserService passed in at construction; getImpl returns that same
 * object on every call rather than building a new one.
 */
package com.obronix.common.user;

import com.obronix.common.user.api.UserService;

import component.framework.core.service.ImplProvider;

public final class UserServiceProvider implements ImplProvider {
    private final UserService service;

    public UserServiceProvider(UserService service) {
        this.service = service;
    }

    @Override
    public final Object getImpl() {
        return this.service;
    }
}
