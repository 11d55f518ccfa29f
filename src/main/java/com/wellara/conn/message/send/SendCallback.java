package com.wellara.conn.message.send;

import org.json.JSONObject;

/**
 * The outcome of a send: the server's reply body, or a code (SendRequest.ERR_NOT_CONNECTED,
 * SendRequest.ERR_TIMEOUT, else the reply's nonzero response code) and why.
 */
public interface SendCallback {

    void onSuccess(JSONObject response);

    void onFail(int code, Throwable cause);
}
