/*
 * Static helpers that turn a BaseRequest or its maps into OkHttp bodies for the POST branches of
 * IKNetworkManager.buildRequest: form fields, JSON text, plain text or raw bytes. Failures here,
 * such as the byte check, are thrown to buildRequest's callers.
 */
package com.wellara.core.network.http;

import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.utils.NetworkLogger;
import com.quavatro.ingkee.json.GsonUtils;

import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RequestBody 构建工具类
 */
public final class RequestBodyConvert {
    /**
     * convertForJSON uses JSON; mapForBody and convertForByte use TEXT.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    public static final MediaType TEXT_ONLY = MediaType.parse("text/plain");

    /**
     * 普通post请求RequestBody构建
     */
    public static RequestBody convertForForm(BaseRequest base_request) {
        FormBody.Builder builder = new FormBody.Builder();


        //将请求对象的基本参数添加到请求体中
        String json = GsonUtils.toJson(base_request);

        NetworkLogger.d(json);

        try {
            // Every top-level field of the Gson-serialized request becomes a form field, and
            // getString turns numbers, booleans and nested objects into text. A JSONException ends
            // the loop, keeping the fields added so far.
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String next = iterator.next();
                builder.add(next, jsonObject.getString(next));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 将reqBody中的参数添加到请求体中
        if (base_request.reqBody != null) {
            // reqBody entries are appended afterwards using each value's toString. FormBody keeps
            // duplicates, so a key present in both places is sent twice.
            for (String key : base_request.reqBody.keySet()) {
                builder.add(key, base_request.reqBody.get(key).toString());
            }
        }
        return builder.build();
    }

    public static RequestBody convertForByte(Map<String, Object> byteParam) {
        Iterator<String> iterator = byteParam.keySet().iterator();
        byte[] data = new byte[0];
        // More than one entry throws. An empty map sends a zero-length body, and a single entry
        // sends its byte[] with the TEXT type.
        if (byteParam.size() > 1) {
            throw new IllegalArgumentException("byteParam只能存在唯一一个byte[]参数");
        }
        while (iterator.hasNext()) {
            data = (byte[]) byteParam.get(iterator.next());
        }
        return RequestBody.create(TEXT, data);
    }


    /**
     * 以json方式post请求RequestBody构建
     */
    public static RequestBody convertForJSON(BaseRequest object) {

        String json = "";
        // A null or empty reqBody gives an empty string body, not an empty JSON object.
        if (object.reqBody != null && object.reqBody.size() > 0) {
            json = GsonUtils.toJson(object.reqBody);
        }
        return RequestBody.create(JSON, json);
    }

    /**
     * 以文本方式post请求RequestBody构建
     */
    public static RequestBody mapForBody(Map<String, Object> reqBody) {
        String json = "";
        // Same as convertForJSON but with the TEXT type. Only the size is checked, so reqBody must
        // not be null here.
        if (reqBody.size() > 0) {
            json = GsonUtils.toJson(reqBody);
        }
        return RequestBody.create(TEXT, json);
    }
}
