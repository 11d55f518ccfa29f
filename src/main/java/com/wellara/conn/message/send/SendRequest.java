package com.wellara.conn.message.send;

import org.json.JSONObject;

/**
 * A message to send and what to do with its reply. A request with retries left that fails for
 * want of a connection, or gets no reply in time, is sent again after the next login instead of
 * failing.
 */
public class SendRequest {

    public static final int ERR_NOT_CONNECTED = -1;
    public static final int ERR_TIMEOUT = -2;

    private final int msgType;
    private final JSONObject body;
    private final SendCallback callback;
    private int retriesLeft;

    private SendRequest(Builder builder) {
        this.msgType = builder.msgType;
        this.body = builder.body;
        this.callback = builder.callback;
        this.retriesLeft = builder.retryCount;
    }

    public static Builder newBuilder(int msgType, JSONObject body) {
        return new Builder(msgType, body);
    }

    public int getMsgType() {
        return msgType;
    }

    public JSONObject getBody() {
        return body;
    }

    /** Takes one retry if any is left. */
    public synchronized boolean takeRetry() {
        if (retriesLeft <= 0) {
            return false;
        }
        retriesLeft--;
        return true;
    }

    public void succeed(JSONObject response) {
        if (callback != null) {
            callback.onSuccess(response);
        }
    }

    public void fail(int code, Throwable cause) {
        if (callback != null) {
            callback.onFail(code, cause);
        }
    }

    public static class Builder {
        private final int msgType;
        private final JSONObject body;
        private SendCallback callback;
        private int retryCount;

        Builder(int msgType, JSONObject body) {
            this.msgType = msgType;
            this.body = body;
        }

        public Builder setCallback(SendCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public SendRequest build() {
            return new SendRequest(this);
        }
    }
}
