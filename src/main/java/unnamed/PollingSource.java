/*
 * A single-consumer handoff between offer callers and a suspending poll. poll follows the compiled
 * suspend-function form: a PollSuspendImpl frame stores the label, and COROUTINE_SUSPENDED is
 * returned when the queue is empty. The lock makes the empty check and the registration of the
 * waiter atomic with offer's check, so a value is never queued while a poller is parked.
 */
package unnamed;

import java.util.ArrayDeque;

import kotlin.ResultKt;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * A queue whose poll suspends while it is empty; offer resumes the waiting poller.
 */
public final class PollingSource {
    public final ArrayDeque queue = new ArrayDeque();
    public PollSuspendImpl waiting;

    // suspend fun poll(): a resumed PollSuspendImpl (sign bit in label) carries on from its label.
    public final Object poll(Object unused, SuspendContinuation continuation) {
        PollSuspendImpl frame;
        // The sign bit marks a frame being resumed; clearing it gives back the stored label.
        if (continuation instanceof PollSuspendImpl && (((PollSuspendImpl) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (PollSuspendImpl) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new PollSuspendImpl(this, continuation);
        }
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(frame.result);
                synchronized (this) {
                    if (!this.queue.isEmpty()) {
                        return this.queue.poll();
                    }
                    // Label 1 means that the value will arrive as the frame's result; waiting
                    // holds one poller.
                    frame.label = 1;
                    this.waiting = frame;
                }
                return IntrinsicsKt.getCOROUTINE_SUSPENDED();
            case 1:
                ResultKt.throwOnFailure(frame.result);
                // On resumption, the offered value itself is the result of poll.
                return frame.result;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }

    public final void offer(Object value) {
        PollSuspendImpl poller;
        synchronized (this) {
            poller = this.waiting;
            this.waiting = null;
            if (poller == null) {
                // No poller is waiting, so the value is queued and the next poll returns it at
                // once.
                this.queue.add(value);
                return;
            }
        }
        // Resumed outside the lock, so the poller's continuation never runs while the monitor is
        // held.
        poller.resumeWith(value);
    }
}
