/*
 * Stand-in for the Flutter engine's messenger between Dart and the platform. It keeps each channel's
 * handler by name, and its caller plays the Dart side: it calls a method on a method channel, and
 * listens to or cancels an event channel. Values pass as they are, without codecs.
 */
package io.flutter.plugin.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Flutter declares BinaryMessenger as an interface that sends encoded ByteBuffers; here it is a
 * concrete class that calls the registered handler directly on the caller's thread.
 */
public class BinaryMessenger {
    private final Map<String, Object> handlers = new ConcurrentHashMap<>();

    void setHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** A channel without a handler answers notImplemented, as the engine does. */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        var handler = (MethodChannel.MethodCallHandler) handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }

    public void listen(String channel, Object arguments, EventChannel.EventSink events) {
        var handler = (EventChannel.StreamHandler) handlers.get(channel);
        if (handler != null) {
            handler.onListen(arguments, events);
        }
    }

    public void cancel(String channel, Object arguments) {
        var handler = (EventChannel.StreamHandler) handlers.get(channel);
        if (handler != null) {
            handler.onCancel(arguments);
        }
    }
}
