/*
 * Registers the flutter/platform handler on the messenger when constructed. Calls read handler as
 * they arrive.
 */
package unnamed;

/**
 * The flutter/platform channel. Its system-chrome calls end in handler, the controller's side.
 */
public final class PlatformBridge {
    /**
     * Not set in the constructor; it is read on each call, so it must be set before system-chrome
     * calls arrive.
     */
    public IndexedCallback handler;
    public final PlatformMethodChannel channel;

    public PlatformBridge(Messenger messenger) {
        this.channel = new PlatformMethodChannel(messenger, "flutter/platform", MethodCodecs.STANDARD);
        this.channel.setHandler(new ChannelCallHandler(2, this));
    }
}
