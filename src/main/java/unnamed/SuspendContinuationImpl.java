/*
 * Adapts a Kotlin Continuation to CoroutineBase and always reports itself complete. A result goes
 * through Results.toState and then to the wrapped continuation: through its interceptor when
 * resumed cancellably, or straight to resumeWith otherwise.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public class SuspendContinuationImpl extends CoroutineBase implements CallerFrame {

    public final Continuation continuation;

    public SuspendContinuationImpl(Operator context, Continuation continuation) {
        super(context, true);
        this.continuation = continuation;
    }

    @Override
    public final CallerFrame getCallerFrame() {
        // Null ends the caller chain when the wrapped continuation is not itself a CallerFrame.
        if (continuation instanceof CallerFrame) {
            return (CallerFrame) continuation;
        } else {
            return null;
        }
    }

    @Override
    public void resumeCancellable(Object result) {
        Continuation intercepted = IntrinsicsKt.intercepted(continuation);
        Functions.resumeCancellableWith(Results.toState(result), intercepted);
    }

    @Override
    public void resumeDirectly(Object result) {
        continuation.resumeWith(Results.toState(result));
    }

    @Override
    public final boolean isCompleted() {
        return true;
    }
}
