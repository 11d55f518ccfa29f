package com.obronix.common.user.phone.bean;

/**
 * The reply to a code request: data.request_id names the code for its check.
 */
public class PhoneCodeRespondModel {
    public Data data;

    public static class Data {
        public String request_id;
    }
}
