/*
 * Stand-in for the Flutter engine's event channel: it registers its stream handler with the
 * messenger under the channel's name.
 */
package io.flutter.plugin.common;

public final class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setHandler(name, handler);
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    /**
     * Flutter's EventSink also has error(code, message, details); this sink has only success and
     * endOfStream.
     */
    public interface EventSink {
        void success(Object event);

        void endOfStream();
    }
}
