/*
 * Reads numeric arguments from a Flutter method call, returning zero when the call is null, the
 * key is absent, the value is null or it has another type.
 */
package com.obronix.commom.livesdk_plugin.util;

import io.flutter.plugin.common.MethodCall;

public class MethodCallArgs {
    public static int getIntArgument(MethodCall call, String key) {
        if (call == null || !call.hasArgument(key)) {
            return 0;
        } else {
            Object value = call.argument(key);
            if (value == null) {
                return 0;
            } else if (value instanceof Integer) {
                return (int)value;
            } else {
                return 0;
            }
        }
    }

    public static long getLongArgument(MethodCall call, String key) {
        if (call == null || !call.hasArgument(key)) {
            return 0L;
        } else {
            Object value = call.argument(key);
            if (value == null) {
                return 0L;
            } else if (value instanceof Integer) {
                return ((Integer) value).longValue();
            } else if (value instanceof Long) {
                return (Long) value;
            } else {
                return 0L;
            }
        }
    }
}
