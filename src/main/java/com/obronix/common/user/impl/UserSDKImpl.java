/*
 * Singleton that binds UserSDK to JsonUserModel; the holder class creates the single instance on
 * the first getInstance call, and init must still be called on it.
 */
package com.obronix.common.user.impl;

import com.obronix.common.user.api.UserSDK;

public final class UserSDKImpl extends UserSDK<JsonUserModel> {

    private static class SingletonHolder {
        private static final UserSDKImpl INSTANCE = new UserSDKImpl();
    }

    public static UserSDKImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }


    private UserSDKImpl() {
    }

    @Override
    protected Class<JsonUserModel> getModelClass() {
        return JsonUserModel.class;
    }

}
