/*
 * Default parser: it takes the first item of the message's "ms" list and converts that item's body
 * text to T. The conversion goes through a GsonConverterInterceptor built from the class passed at
 * construction.
 */
package com.obronix.common.roomcomponent.api.parser;

import com.obronix.common.baselibcomponent.interceptor.GsonConverterInterceptor;
import com.obronix.common.roomcomponent.api.MsgItemResEntity;

import java.util.List;

import org.json.JSONObject;

/**
 * 默认的解析器
 */
public class DefaultRoomMsgParser<T> extends BaseRoomMsgParser<T> {

    /** 对msg.body json串进行解析，并返回结果 */
    protected GsonConverterInterceptor<T> gsonConvertInterceptor;

    /**
     * Leaves the interceptor null, so every parse call throws; the other constructor behaves the
     * same when given a null class.
     */
    public DefaultRoomMsgParser() {
    }

    public DefaultRoomMsgParser(Class<T> clazz) {
        if (clazz != null) {
            gsonConvertInterceptor = new GsonConverterInterceptor<>(clazz);
        }
    }

    @Override
    public T parse(JSONObject message) throws Exception {
        if (gsonConvertInterceptor == null) {
            throw new Exception("gsonConvertInterceptor=null");
        }
        // Only the first item is used. A null first body makes parse return null, which
        // BaseRoomMsgEntityCallback then passes to onSuccess(T).
        List<MsgItemResEntity> ms = parseJsonToMsgList(message);
        if (ms.get(0) != null && ms.get(0).body != null) {
            return gsonConvertInterceptor.intercept(ms.get(0).body.toString());
        } else {
            return null;
        }
    }
}
