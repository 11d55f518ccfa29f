/*
 * Base for group send requests: a sender profile plus the target group id that builders set.
 */
package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.model.UserInfoEntity;

class NWBaseSendGroupMsgRequest extends NvwaBaseRequest {
    /**
     * 发送者信息
     */
    public UserInfoEntity senderInfo;
    /**
     * 目标群的groupId
     */
    public long targetId;
}
