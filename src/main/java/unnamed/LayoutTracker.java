/*
 * Tracks window layout through a LayoutBackend. windowLayoutInfo is a callback flow whose producer
 * runs collectLayoutInfo: it registers the scope as a listener, suspends until the flow closes
 * (resuming through ArgsContinuation), and the listener leaves on close.
 */
package unnamed;

import android.app.Activity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.channels.ProduceKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

public final class LayoutTracker implements LayoutTrackerApi {
    public final LayoutBackend backend;

    public LayoutTracker(LayoutBackend backend) {
        this.backend = backend;
    }

    @Override
    public Flow<WindowLayoutState> windowLayoutInfo(Activity activity) {
        return FlowKt.callbackFlow((producer, continuation) ->
                collectLayoutInfo(new ChannelScope(activity, producer), continuation));
    }

    /** Label 0 registers and suspends in awaitClose; label 1 is the resumption after the close. */
    public Object collectLayoutInfo(ChannelScope scope, Continuation continuation) {
        ArgsContinuation frame;
        if (continuation instanceof ArgsContinuation && (((ArgsContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (ArgsContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new ArgsContinuation(this, continuation);
        }
        if (frame.label == 0) {
            frame.scope = scope;
            frame.label = 1;
            backend.registerLayoutChangeCallback(scope.activity, scope);
            Object outcome = ProduceKt.awaitClose(scope.producer, () -> {
                backend.unregisterLayoutChangeCallback(scope);
                return Unit.INSTANCE;
            }, frame);
            if (outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return outcome;
            }
        } else {
            ResultKt.throwOnFailure(frame.result);
        }
        return Unit.INSTANCE;
    }
}
