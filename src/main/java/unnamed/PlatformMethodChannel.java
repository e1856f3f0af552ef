/*
 * Binds a channel name to a messenger, so that handlers and outgoing calls do not repeat the name.
 */
package unnamed;

/**
 * A named method channel on a Messenger. Outgoing arguments must pass the codec.
 */
public final class PlatformMethodChannel {
    public final Messenger messenger;
    public final String name;
    public final MethodCodecs codec;

    public PlatformMethodChannel(Messenger messenger, String name, MethodCodecs codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public final void setHandler(ChannelCallHandler handler) {
        this.messenger.setHandler(this.name, handler);
    }

    public final void invokeMethod(String method, Object arguments, MethodResult result) {
        // encode fails on unsupported values before anything is sent; otherwise the arguments go
        // out unchanged.
        this.messenger.send(this.name, method, this.codec.encode(arguments), result);
    }
}
