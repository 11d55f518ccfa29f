/*
 * Request for sending plain text to a group: the text sits beside the inherited target group id
 * and sender profile. The nested Builder collects the values in any order and build() assembles
 * them, wrapping the sender's uid, nickname and portrait into a new UserInfoEntity.
 */
package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.model.UserInfoEntity;

public class NWSendGroupTextMsgRequest extends NWBaseSendGroupMsgRequest {
    /**
     * 文本内容
     */
    public String content;

    /**
     * Private constructor; only the Builder creates instances.
     */
    private NWSendGroupTextMsgRequest() {
    }

    public static class Builder {
        private long senderUid;
        private String senderNick;
        private String senderPortrait;
        private long targetId;
        private String content;
        private Object extra;

        public Builder targetId(long targetId) {
            this.targetId = targetId;
            return this;
        }

        public Builder senderInfo(long uid, String nickName, String portrait) {
            this.senderUid = uid;
            this.senderNick = nickName;
            this.senderPortrait = portrait;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder extra(Object extra) {
            this.extra = extra;
            return this;
        }

        /**
         * Works with any subset of setters called: missing text stays null, and a missing targetId
         * or sender uid stays 0.
         */
        public NWSendGroupTextMsgRequest build() {
            NWSendGroupTextMsgRequest msgRequest = new NWSendGroupTextMsgRequest();
            msgRequest.content = this.content;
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
