/*
 * Builds a request to resend an existing group message, carrying the message entity and a sender
 * profile. Unlike the new group-message requests it does not extend NWBaseSendGroupMsgRequest, and
 * its builder sets no target group id. The nested Builder keeps the sender's uid, nickname and
 * portrait as loose values and turns them into a UserInfoEntity only inside build().
 */
package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.model.UserInfoEntity;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;

public class NWResendGroupMsgRequest<T extends NWChatMessageEntity<?>> extends NvwaBaseRequest {
    /**
     * 发送者信息
     */
    public UserInfoEntity senderInfo;
    /**
     * 发送的消息实体
     */
    public T msgEntity;

    public static class Builder<T extends NWChatMessageEntity<?>> {
        private long senderUid;
        private String senderNick;
        private String senderPortrait;
        public T msgEntity;
        private Object extra;

        /**
         * Calling this again overwrites all three values; if it is never called, build() still
         * attaches a sender with uid 0 and null nick and portrait.
         */
        public Builder<T> senderInfo(long uid, String nickName, String portrait) {
            this.senderUid = uid;
            this.senderNick = nickName;
            this.senderPortrait = portrait;
            return this;
        }

        public Builder<T> msgEntity(T msgEntity) {
            this.msgEntity = msgEntity;
            return this;
        }

        public Builder<T> extra(Object extra) {
            this.extra = extra;
            return this;
        }

        /**
         * Each call makes a new request and a new UserInfoEntity, so repeated builds never share a
         * sender object, though msgEntity and extra are passed as shared references.
         */
        public NWResendGroupMsgRequest<T> build() {
            NWResendGroupMsgRequest<T> msgRequest = new NWResendGroupMsgRequest<>();
            msgRequest.msgEntity = this.msgEntity;
            UserInfoEntity senderInfo = new UserInfoEntity();
            senderInfo.uid = this.senderUid;
            senderInfo.nick = this.senderNick;
            senderInfo.portrait = this.senderPortrait;
            msgRequest.senderInfo = senderInfo;
            msgRequest.extra = this.extra;
            return msgRequest;
        }
    }
}
