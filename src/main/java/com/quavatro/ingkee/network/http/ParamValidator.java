/*
 * Checks a request's parameter map against the Required annotations on the API's fields, matching
 * each field by its map key. It throws IllegalArgumentException naming the API and the parameter
 * on the first violation. Nothing is checked if either map is null.
 */
package com.quavatro.ingkee.network.http;

import java.lang.reflect.Field;
import java.util.Map;

import network.http.request.param.annotation.ParamAnnotations;

public class ParamValidator {
    public static void validateParams(String apiName, Map<String, Field> fields, Map<String, Object> params) {
        if (null != fields && null != params) {
            for (Map.Entry<String, Field> entry : fields.entrySet()) {
                ParamAnnotations.Required fAnnotation = entry.getValue().getAnnotation(ParamAnnotations.Required.class);
                if (null == fAnnotation) {
                    continue;
                }
                // Binding rule: a null parameter fails only if some bound key has a value. For
                // example, with bind {token}, both null passes, while token set and this one null
                // throws.
                if (fAnnotation.when() == When.BIND || 0 < fAnnotation.bind().length) {
                    if (null == params.get(entry.getKey())) {
                        for (String bindingKey : fAnnotation.bind()) {
                            if (null != params.get(bindingKey)) {
                                throw new IllegalArgumentException(
                                        "接口" + apiName + "的参数" + entry.getKey() + "与" + bindingKey + "绑定," + entry.getKey() + "不能为Null");
                            }
                        }
                    }
                } else if (fAnnotation.when() == When.ALWAYS) {
                    if (null == params.get(entry.getKey())) {
                        throw new IllegalArgumentException("接口" + apiName + "的参数" + entry.getKey() + "不能为Null");
                    }
                }
            }
        }
    }
}
