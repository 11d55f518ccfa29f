/*
 * Request for sending a custom-content message to a group, pairing a BaseMessageContent payload
 * with an int contentType next to the inherited target group id and sender. The Builder gathers
 * these values and build() copies them into a new request, creating the sender UserInfoEntity from
 * the three stored values.
 */
package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.model.UserInfoEntity;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

public class NWSendGroupCustomMsgRequest<T extends BaseMessageContent> extends NWBaseSendGroupMsgRequest {
    /**
     * 固定的
     */
    public int contentType;
    /**
     * 约定的具体内容
     */
    public T content;

    /**
     * Protected, so subclasses and this package may construct it directly; other callers go
     * through the Builder.
     */
    protected NWSendGroupCustomMsgRequest() {
    }

    public static class Builder<T extends BaseMessageContent> {
        private long senderUid;
        private String senderNick;
        private String senderPortrait;
        private long targetId;
        private int contentType;
        private T content;
        private Object extra;

        public Builder<T> targetId(long targetId) {
            this.targetId = targetId;
            return this;
        }

        public Builder<T> senderInfo(long uid, String nickName, String portrait) {
            this.senderUid = uid;
            this.senderNick = nickName;
            this.senderPortrait = portrait;
            return this;
        }

        /**
         * Payload and type code are set in one call so they stay paired; if it is never called,
         * content is null and contentType is 0.
         */
        public Builder<T> content(T content, int contentType) {
            this.content = content;
            this.contentType = contentType;
            return this;
        }

        public Builder<T> extra(Object extra) {
            this.extra = extra;
            return this;
        }

        /**
         * No field is validated here: an unset targetId arrives as 0 and an unset sender as uid 0
         * with null nick and portrait.
         */
        public NWSendGroupCustomMsgRequest<T> build() {
            NWSendGroupCustomMsgRequest<T> msgRequest = new NWSendGroupCustomMsgRequest<>();
            msgRequest.content = this.content;
            msgRequest.contentType = this.contentType;
            msgRequest.targetId = this.targetId;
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
