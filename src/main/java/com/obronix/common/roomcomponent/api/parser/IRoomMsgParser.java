package com.obronix.common.roomcomponent.api.parser;

import com.obronix.common.baselibcomponent.http.NvwaError;

import org.json.JSONObject;

/** Reads a room reply: the error it reports (null: none), else its result as T. */
public interface IRoomMsgParser<T> {

    NvwaError checkMsgError(JSONObject message);

    T parse(JSONObject message) throws Exception;
}
