/*
 * Builds the plain maps returned to Flutter as method-call results. Every map carries a "dm_error"
 * code, which is 0 for success. Failures also carry an "error_msg". Either kind may carry a "data"
 * map.
 */
package com.obronix.common.nvwa_im.entity;

import java.util.HashMap;
import java.util.Map;

public class ResponseMaps {

    public static Map<String, Object> success() {
        Map<String, Object> response = new HashMap<>();
        response.put("dm_error", 0);
        return response;
    }

    public static Map<String, Object> successWithData(Map data) {
        Map<String, Object> response = success();
        response.put("dm_error", 0);
        response.put("data", data);
        return response;
    }

    public static Map<String, Object> failure(int errorCode, String errorMsg) {
        return failureWithData(errorCode, errorMsg, null);
    }

    /**
     * When data is null the "data" key is left out entirely rather than stored as null, so results
     * from failure() hold exactly the two keys "dm_error" and "error_msg".
     */
    public static Map<String, Object> failureWithData(int errorCode, String errorMsg,
                                                      Map data) {
        Map<String, Object> response = new HashMap<>();
        response.put("dm_error", errorCode);
        response.put("error_msg", errorMsg);
        if (data != null) {
            response.put("data", data);
        }
        return response;
    }
}
