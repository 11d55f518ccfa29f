/*
 * Resend request for an existing one-to-one message: the message entity plus freshly built sender
 * and receiver profiles inherited from the private-message base. Callers fill a Builder with loose
 * uid, nickname and portrait values for both parties, then build() assembles the request; the
 * private constructor makes the Builder the only way in from outside the class.
 */
package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.model.UserInfoEntity;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;

public class NWResendPrivateMsgRequest<T extends NWChatMessageEntity<?>> extends NWBaseSendPrivateMsgRequest {
    /**
     * 发送的消息实体
     */
    public T msgEntity;

    /**
     * Private so that instances come only from the nested Builder, which as a member of this class
     * may call it.
     */
    private NWResendPrivateMsgRequest() {
    }

    public static class Builder<T extends NWChatMessageEntity<?>> {
        private long senderUid;
        private String senderNick;
        private String senderPortrait;
        private long receiverUid;
        private String receiverNick;
        private String receiverPortrait;
        private T msgEntity;
        private Object extra;

        public Builder<T> senderInfo(long uid, String nickName, String portrait) {
            this.senderUid = uid;
            this.senderNick = nickName;
            this.senderPortrait = portrait;
            return this;
        }

        /**
         * Mirrors senderInfo(); if left uncalled, the receiver is still created with uid 0 and
         * null nick and portrait.
         */
        public Builder<T> receiverInfo(long uid, String nickName, String portrait) {
            this.receiverUid = uid;
            this.receiverNick = nickName;
            this.receiverPortrait = portrait;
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
         * Builds two separate UserInfoEntity objects per call, so sender and receiver never alias
         * each other or those of an earlier build.
         */
        public NWResendPrivateMsgRequest<T> build() {
            NWResendPrivateMsgRequest<T> msgRequest = new NWResendPrivateMsgRequest<T>();
            msgRequest.msgEntity = this.msgEntity;
            UserInfoEntity senderInfo = new UserInfoEntity();
            senderInfo.uid = this.senderUid;
            senderInfo.nick = this.senderNick;
            senderInfo.portrait = this.senderPortrait;
            msgRequest.senderInfo = senderInfo;

            UserInfoEntity receiverInfo = new UserInfoEntity();
            receiverInfo.uid = this.receiverUid;
            receiverInfo.nick = this.receiverNick;
            receiverInfo.portrait = this.receiverPortrait;
            msgRequest.receiverInfo = receiverInfo;

            msgRequest.extra = this.extra;

            return msgRequest;
        }
    }
}
