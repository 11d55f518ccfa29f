/*
 * Request for sending an image to one user by file URI string, with sender and receiver profiles
 * inherited from the private-message base. The Builder holds each value as a plain field until
 * build() creates the request and wraps both parties' details in new UserInfoEntity objects.
 */
package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.model.UserInfoEntity;

public class NWSendPrivateImageMsgRequest extends NWBaseSendPrivateMsgRequest {
    /**
     * 图片的文件地址
     */
    public String fileUri;

    /**
     * Private so creation has to go through the nested Builder.
     */
    private NWSendPrivateImageMsgRequest() {
    }

    public static class Builder {
        private long senderUid;
        private String senderNick;
        private String senderPortrait;
        private long receiverUid;
        private String receiverNick;
        private String receiverPortrait;
        private String fileUri;
        private Object extra;

        public Builder senderInfo(long uid, String nickName, String portrait) {
            this.senderUid = uid;
            this.senderNick = nickName;
            this.senderPortrait = portrait;
            return this;
        }

        /**
         * Same shape as senderInfo(); the receiver uid, nickname and portrait are stored unchanged
         * and used only at build time.
         */
        public Builder receiverInfo(long uid, String nickName, String portrait) {
            this.receiverUid = uid;
            this.receiverNick = nickName;
            this.receiverPortrait = portrait;
            return this;
        }

        public Builder fileUri(String fileUri) {
            this.fileUri = fileUri;
            return this;
        }

        public Builder extra(Object extra) {
            this.extra = extra;
            return this;
        }

        /**
         * Unset values carry their defaults into the request: null fileUri, and uid 0 with null
         * nick and portrait for a missing party.
         */
        public NWSendPrivateImageMsgRequest build() {
            NWSendPrivateImageMsgRequest msgRequest = new NWSendPrivateImageMsgRequest();
            msgRequest.fileUri = this.fileUri;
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
