/*
 * Request for sending plain text to one user, carrying the text with sender and receiver profiles
 * inherited from the private-message base. Values go into the nested Builder in any order, and
 * build() copies them into a new request, creating a UserInfoEntity for each party.
 */
package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.model.UserInfoEntity;

public class NWSendPrivateTextMsgRequest extends NWBaseSendPrivateMsgRequest {
    /**
     * 文本内容
     */
    public String content;

    /**
     * Private so that only the nested Builder creates instances.
     */
    private NWSendPrivateTextMsgRequest() {
    }

    public static class Builder {
        private long senderUid;
        private String senderNick;
        private String senderPortrait;
        private long receiverUid;
        private String receiverNick;
        private String receiverPortrait;
        private String content;
        private Object extra;

        public Builder senderInfo(long uid, String nickName, String portrait) {
            this.senderUid = uid;
            this.senderNick = nickName;
            this.senderPortrait = portrait;
            return this;
        }

        /**
         * Calling it twice keeps only the last uid, nickname and portrait.
         */
        public Builder receiverInfo(long uid, String nickName, String portrait) {
            this.receiverUid = uid;
            this.receiverNick = nickName;
            this.receiverPortrait = portrait;
            return this;
        }

        /**
         * Stored as given; empty or null text is not rejected here.
         */
        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder extra(Object extra) {
            this.extra = extra;
            return this;
        }

        /**
         * The extra value is handed to the request by reference, so later changes to that object
         * are visible through the built request.
         */
        public NWSendPrivateTextMsgRequest build() {
            NWSendPrivateTextMsgRequest msgRequest = new NWSendPrivateTextMsgRequest();
            msgRequest.content = this.content;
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
