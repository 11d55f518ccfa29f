/*
 * Request for sending an image to a group, identified by a file URI string alongside the inherited
 * target group id and sender profile. Its Builder stores these values and build() copies them into
 * a new request with a newly created sender entity.
 */
package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.model.UserInfoEntity;

public class NWSendGroupImageMsgRequest extends NWBaseSendGroupMsgRequest {
    /**
     * 图片的文件地址
     */
    public String fileUri;

    /**
     * Private, so the nested Builder is the only way to create an instance.
     */
    private NWSendGroupImageMsgRequest() {
    }

    public static class Builder {
        private long senderUid;
        private String senderNick;
        private String senderPortrait;
        private long targetId;
        private String fileUri;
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

        /**
         * The URI string is stored as given, with no parsing or existence check; left unset, it is
         * null.
         */
        public Builder fileUri(String fileUri) {
            this.fileUri = fileUri;
            return this;
        }

        public Builder extra(Object extra) {
            this.extra = extra;
            return this;
        }

        public NWSendGroupImageMsgRequest build() {
            NWSendGroupImageMsgRequest msgRequest = new NWSendGroupImageMsgRequest();
            msgRequest.fileUri = this.fileUri;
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
