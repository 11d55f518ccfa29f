/*
 * Turns a raw room message JSON into a typed result. onSuccess(JSONObject) first asks the parser
 * for an error, then parses. Every outcome goes to exactly one of onFail or onSuccess(T).
 */
package com.obronix.common.roomcomponent.api;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.roomcomponent.api.parser.IRoomMsgParser;

import org.json.JSONObject;

public abstract class BaseRoomMsgEntityCallback<T> implements RoomCallback {

    protected IRoomMsgParser<T> parser;

    public BaseRoomMsgEntityCallback(IRoomMsgParser<T> parser) {
        this.parser = parser;
    }

    @Override
    public void onSuccess(JSONObject json) {
        if (parser != null) {
            NvwaError error = parser.checkMsgError(json);
            if (error != null) {
                onFail(error.errorCode, new Throwable(error.errorMessage));
            } else {
                T entity;
                // Any exception from parse becomes onFail(-1, e) and returns at once. onSuccess(T)
                // runs only after parse returns, and its result may be null.
                try {
                    entity = (T) parser.parse(json);
                } catch (Exception e) {
                    onFail(-1, e);
                    return;
                }
                onSuccess(entity);
            }
        } else {
            onFail(-1, new Throwable("parser null"));
        }
    }

    public abstract void onSuccess(T result);
}
