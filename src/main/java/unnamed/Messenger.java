/*
 * The engine-side transport that PlatformMethodChannel and the handlers register with.
 */
package unnamed;

/**
 * The engine's side of the channels: a handler per channel name for calls from Dart, and calls
 * sent to Dart with an optional reply.
 */
public interface Messenger {
    void setHandler(String channel, ChannelCallHandler handler);

    void send(String channel, String method, Object arguments, MethodResult reply);
}
