package com.obronix.common.roomcomponent.api;

import org.json.JSONObject;

/** The outcome of a room message: the server's whole reply, or a code and why. */
public interface RoomCallback {

    void onSuccess(JSONObject response);

    void onFail(int code, Throwable cause);
}
