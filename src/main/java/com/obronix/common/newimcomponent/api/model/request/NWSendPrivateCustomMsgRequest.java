/*
 * Request for sending a custom-content message to one user, pairing a BaseMessageContent payload
 * with an int contentType plus the inherited sender and receiver profiles. The Builder accepts
 * loose uid, nickname and portrait values for both parties and the payload with its type; build()
 * turns them into a request with two new UserInfoEntity objects.
 */
package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.model.UserInfoEntity;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

public class NWSendPrivateCustomMsgRequest<T extends BaseMessageContent> extends NWBaseSendPrivateMsgRequest {
    /**
     * 固定的
     */
    public int contentType;
    /**
     * 约定的具体内容
     */
    public T content;

    /**
     * Protected, leaving direct construction open to subclasses and this package while other
     * callers use the Builder.
     */
    protected NWSendPrivateCustomMsgRequest() {
    }

    public static class Builder<T extends BaseMessageContent> {
        private long senderUid;
        private String senderNick;
        private String senderPortrait;
        private long receiverUid;
        private String receiverNick;
        private String receiverPortrait;
        private int contentType;
        private T content;
        private Object extra;

        public Builder<T> senderInfo(long uid, String nickName, String portrait) {
            this.senderUid = uid;
            this.senderNick = nickName;
            this.senderPortrait = portrait;
            return this;
        }

        public Builder<T> receiverInfo(long uid, String nickName, String portrait) {
            this.receiverUid = uid;
            this.receiverNick = nickName;
            this.receiverPortrait = portrait;
            return this;
        }

        /**
         * Setting payload and type together keeps them matched; skipping this call leaves content
         * null and contentType 0.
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
         * Every call builds a new request and new sender and receiver entities from the current
         * builder state, so the builder can be reused, with later setter calls affecting only
         * later builds.
         */
        public NWSendPrivateCustomMsgRequest<T> build() {
            NWSendPrivateCustomMsgRequest<T> msgRequest = new NWSendPrivateCustomMsgRequest<>();
            msgRequest.content = this.content;
            msgRequest.contentType = this.contentType;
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
