/*
 * User model whose whole data is kept as one JSON string in the public json field.
 */
package com.obronix.common.user.impl;

import com.obronix.common.user.NvwaUserProfile;
import com.obronix.common.user.api.NvwaUserModel;

/**
 * - 替代默认UserModel，以json字符串保存用户数据
 */
public final class JsonUserModel extends NvwaUserModel<NvwaUserProfile> {
    public String json;
}
