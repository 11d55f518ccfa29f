package com.obronix.common.newimcomponent.api.listener;

import org.json.JSONObject;

/**
 * One item of a long-connection push: its type and body.
 */
public interface ImLongConnectionListener {
    void onNewMsg(String tp, JSONObject bd);
}
