// Stand-in for Flutter's Android embedding: a method name plus its arguments.
package io.flutter.plugin.common;

import java.util.Map;

import org.json.JSONObject;

/**
 * Holds a method name with its arguments and looks up keyed values in them when the arguments are
 * a Map or JSONObject, throwing ClassCastException for other non-null types.
 */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T arguments() {
        return (T) arguments;
    }

    /** Value for {@code key} when the arguments are a Map or a JSONObject; null when there are none. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        } else if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        } else if (arguments instanceof JSONObject) {
            return (T) ((JSONObject) arguments).opt(key);
        }
        throw new ClassCastException("MethodCall arguments are not a Map or JSONObject: "
                + arguments.getClass().getName());
    }

    public boolean hasArgument(String key) {
        if (arguments == null) {
            return false;
        } else if (arguments instanceof Map) {
            return ((Map<?, ?>) arguments).containsKey(key);
        } else if (arguments instanceof JSONObject) {
            return ((JSONObject) arguments).has(key);
        }
        throw new ClassCastException("MethodCall arguments are not a Map or JSONObject: "
                + arguments.getClass().getName());
    }

    @Override
    public String toString() {
        return "MethodCall{" + method + ", " + arguments + "}";
    }
}
