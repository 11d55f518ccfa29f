/*
 * List helpers that never return null. filter and map both start from a fresh ArrayList, so null
 * input yields an empty list and the input list is left untouched.
 */
package com.obronix.common.newimcomponent.util;

import java.util.ArrayList;
import java.util.List;

public class CollectionUtils2 {
    /**
     * 过滤与转换函数
     */
    public interface Transformer<T, R> {
        R call(T args);
    }

    public static <T> List<T> filter(List<T> origin, Transformer<T, Boolean> filter) {
        List<T> result = new ArrayList<>();
        if (origin != null) {
            for (T item : origin) {
                // The Boolean result is unboxed, so a filter that returns null throws
                // NullPointerException.
                if (filter.call(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    public static <T, R> List<R> map(List<T> origin, Transformer<T, R> mapper) {
        List<R> result = new ArrayList<>();
        if (origin != null && !origin.isEmpty()) {
            for (T item : origin) {
                result.add(mapper.call(item));
            }
        }
        return result;
    }
}
