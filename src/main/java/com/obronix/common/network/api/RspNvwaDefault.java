package com.obronix.common.network.api;

import com.quavatro.ingkee.network.http.responser.RspInkeDefault;

import org.json.JSONObject;

/**
 * A Nvwa backend response: the same envelope as RspInkeDefault ("dm_error", "error_msg"), with the
 * result entity in its "data" member. A reply without "data" (or with a null one) succeeds with a
 * null entity.
 */
public class RspNvwaDefault<T> extends RspInkeDefault<T> {

    public RspNvwaDefault(Class<T> resultClass) {
        super(resultClass);
    }

    @Override
    public boolean parserBody(String jsonRsp, JSONObject jsonBody) {
        Object data = jsonBody.opt("data");
        if (resultClass == null || data == null || data == JSONObject.NULL) {
            return true;
        }
        resultEntity = gson.fromJson(data.toString(), resultClass);
        return true;
    }
}
