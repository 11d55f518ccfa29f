package com.obronix.common.user.api.login;

/**
 * The reply to the original phone's check: data.seq_id links the new phone's steps to it.
 */
public class OldPhoneRebindRespondModel {
    public Data data;

    public static class Data {
        public String seq_id;
    }
}
