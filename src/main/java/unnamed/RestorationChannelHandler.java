/*
 * Serves restoration data over the flutter/restoration method channel with the standard codec,
 * routing incoming calls to a ChannelCallHandler bound at construction. Received data is kept in
 * data with dataReceived set, and a reply parked in pendingReply is answered from it.
 */
package unnamed;

import java.util.HashMap;

public final class RestorationChannelHandler {
    public byte[] data;
    public MethodResult pendingReply;
    public boolean dataReceived;
    public boolean dataRequested;
    public final PlatformMethodChannel channel;
    public final boolean enabled;

    public RestorationChannelHandler(Messenger messenger, boolean enabled) {
        this.channel = new PlatformMethodChannel(messenger, "flutter/restoration", MethodCodecs.STANDARD);
        this.dataReceived = false;
        this.dataRequested = false;
        this.enabled = enabled;
        this.channel.setHandler(new ChannelCallHandler(0, this));
    }

    /**
     * Stores the data the engine was started with (null when there is none) and answers a "get"
     * that came before it, once.
     */
    public final void setRestorationData(byte[] data) {
        this.data = data;
        this.dataReceived = true;
        MethodResult reply = this.pendingReply;
        if (reply != null) {
            // The field is cleared before replying, so the same reply is never answered twice if
            // data arrives again.
            this.pendingReply = null;
            reply.success(createRestorationMessage(data));
        }
    }

    public static HashMap createRestorationMessage(byte[] data) {
        HashMap map = new HashMap();
        map.put("enabled", Boolean.TRUE);
        map.put("data", data);
        return map;
    }
}
