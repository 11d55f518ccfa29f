// Stand-in for Flutter's Android embedding: a named event channel over a BinaryMessenger.
package io.flutter.plugin.common;

public final class EventChannel {
    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }

    private final BinaryMessenger messenger;
    private final String name;

    /**
     * Flutter also has constructors that take a MethodCodec; this stub has only this one.
     */
    public EventChannel(BinaryMessenger messenger, String name) {
        if (messenger == null || name == null) {
            throw new NullPointerException("messenger and name must not be null");
        }
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setStreamHandler(name, handler);
    }
}
