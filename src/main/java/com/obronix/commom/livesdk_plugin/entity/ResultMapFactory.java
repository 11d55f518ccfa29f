package com.obronix.commom.livesdk_plugin.entity;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;

import java.util.Map;

/**
 * The reply maps of the live channel, in the envelope of FlutterResponse: "dm_error" 0 on success,
 * else the error code with "error_msg"; callers put the payload under "data".
 */
public class ResultMapFactory {

    public static Map<String, Object> create() {
        return FlutterResponse.success();
    }

    public static Map<String, Object> create(int code, String message) {
        return FlutterResponse.error(code, message);
    }

    public static Map<String, Object> successMap() {
        return create();
    }

    public static Map<String, Object> successMap(String data) {
        Map<String, Object> map = create();
        map.put("data", data);
        return map;
    }

    public static Map<String, Object> createMap() {
        return create();
    }

    public static Map<String, Object> createSuccessMap() {
        return create();
    }

    public static Map<String, Object> newResultMap() {
        return create();
    }

    public static Map<String, Object> errorMap(int code, String message) {
        return create(code, message);
    }

    public static Map<String, Object> createErrorMap(int code, String message) {
        return create(code, message);
    }

    public static Map<String, Object> newErrorResultMap(int code, String message) {
        return create(code, message);
    }
}
