package com.obronix.common.user.api;

/**
 * The session check's reply: the envelope, with the session's sid in data.
 */
public class SessionCheckRespondModel {
    public int dm_error;
    public String error_msg;
    public Data data;

    public boolean isSuccess() {
        return dm_error == 0 && data != null;
    }

    public static class Data {
        public String sid;
    }
}
