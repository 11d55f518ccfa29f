/*
 * Base for one-to-one send requests with sender and receiver profiles; @Keep protects it from code
 * shrinking.
 */
package com.obronix.common.newimcomponent.api.model.request;

import androidx.annotation.Keep;

import com.obronix.common.baselibcomponent.model.UserInfoEntity;

@Keep
class NWBaseSendPrivateMsgRequest extends NvwaBaseRequest {
    /**
     * 发送者信息
     */
    public UserInfoEntity senderInfo;
    /**
     * 接收者信息
     */
    public UserInfoEntity receiverInfo;
}
