/*
 * Resume state for PollingSource.poll: on resume it keeps the result, sets the sign bit of label
 * and re-enters poll with itself as the continuation.
 */
package unnamed;

public final class PollSuspendImpl extends SuspendContinuation {
    public Object result;
    public int label;
    public final PollingSource owner;

    public PollSuspendImpl(PollingSource source, SuspendContinuation continuation) {
        super(continuation);
        this.owner = source;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.poll(null, this);
    }
}
