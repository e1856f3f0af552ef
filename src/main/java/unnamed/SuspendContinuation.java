/*
 * Passes the completion continuation on to ContinuationImpl and nothing more; a concrete subclass
 * must still supply invokeSuspend.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * The state of one suspended call; resuming it runs invokeSuspend, and its result goes on to
 * the completion.
 */
public abstract class SuspendContinuation extends ContinuationImpl {
    public SuspendContinuation(Continuation completion) {
        super(completion);
    }
}
