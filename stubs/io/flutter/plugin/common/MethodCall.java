/*
 * Stand-in for the Flutter engine's method call: a method name and its arguments, a map when
 * arguments are named.
 */
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    public boolean hasArgument(String key) {
        return arguments instanceof Map && ((Map<?, ?>) arguments).containsKey(key);
    }

    /** The caller's type is checked where the value is assigned, as in the engine. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        // Arguments that are not a map give null here; Flutter's MethodCall also reads JSONObject
        // arguments and throws for other types.
        return arguments instanceof Map ? (T) ((Map<?, ?>) arguments).get(key) : null;
    }
}
