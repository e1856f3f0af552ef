/*
 * Pairs a Messenger with a long id, where 0 means no id was assigned.
 */
package unnamed;

/**
 * A messenger with the id it was given, 0 when it has none.
 */
public final class MessengerOwner {
    public final Messenger messenger;
    public final long id;

    public MessengerOwner(Messenger messenger, long id) {
        this.messenger = messenger;
        this.id = id;
    }
}
