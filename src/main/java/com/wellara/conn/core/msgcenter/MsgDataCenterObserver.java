package com.wellara.conn.core.msgcenter;

import org.json.JSONObject;

/** Receives the pushed messages it was registered for (on the connection's thread). */
public interface MsgDataCenterObserver {

    void onNewMsg(JSONObject message);
}
