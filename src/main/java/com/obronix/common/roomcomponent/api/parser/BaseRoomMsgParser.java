/*
 * Shared base for room message parsers. checkMsgError decides from the "b" object whether a
 * message carries an error. parseJsonToMsgList converts the "ms" array into MsgItemResEntity
 * objects using this parser's own Gson instance.
 */
package com.obronix.common.roomcomponent.api.parser;

import com.google.gson.Gson;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.roomcomponent.api.MsgItemResEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRoomMsgParser<T> implements IRoomMsgParser<T> {

    protected Gson mGson;

    public BaseRoomMsgParser() {
        mGson = new Gson();
    }

    @Override
    public NvwaError checkMsgError(JSONObject message) {
        // Example: {"b":{"err":3,"c":"busy"}} yields NvwaError(3, "busy"). {"b":{}} has no err, so
        // optInt gives 0 and the result is null, meaning no error. A message with no "b" object
        // yields code -1.
        JSONObject body = message.optJSONObject("b");
        if (body != null) {
            int errCode = body.optInt("err");
            if (errCode != 0) {
                String errorMsg = body.optString("c");
                return new NvwaError(errCode, errorMsg);
            } else {
                return null;
            }
        } else {
            return new NvwaError(-1, "msg error");
        }
    }

    /**
     * json转换成MsgItemResEntity的list
     */
    public List<MsgItemResEntity> parseJsonToMsgList(JSONObject data) throws JSONException {
        // Never returns null: when "ms" is absent or is not an array, the list comes back empty.
        List<MsgItemResEntity> list = new ArrayList<>();
        JSONArray ms = data.optJSONArray("ms");
        if (ms != null) {
            for (int i = 0; i < ms.length(); i++) {
                JSONObject jo = (JSONObject) ms.get(i);
                if (jo != null) {
                    list.add(mGson.fromJson(jo.toString(), MsgItemResEntity.class));
                }
            }
        }
        return list;
    }
}
