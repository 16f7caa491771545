/*
 * Collector whose behaviour is chosen by caseIndex. Case 0 forwards each value to an
 * ElementConsumer. Case 1 reacts to a Unit signal by finishing a StateWatcher once its job has
 * completed. Any other index stores the value in a ValueHolder and aborts the collection.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class MultiCaseFunction implements ValueCollector {
    public final int caseIndex;
    public final Object target;

    public MultiCaseFunction(int caseIndex, Object target) {
        this.caseIndex = caseIndex;
        this.target = target;
    }

    @Override
    public final Object invoke(Object value, Continuation continuation) {
        switch (this.caseIndex) {
            case 0:
                ((ElementConsumer) this.target).accept(value);
                return Unit.INSTANCE;
            case 1: {
                Unit unit = (Unit) value;
                StateWatcher watcher = (StateWatcher) this.target;
                Object outcome;
                // While the job is still an IncompleteState the signal is ignored. Otherwise
                // finish runs, and its suspended marker is passed through so the caller suspends.
                if (!(watcher.job.getState() instanceof IncompleteState)) {
                    outcome = StateWatcher.finish(watcher, true, continuation);
                    if (outcome != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                        outcome = Unit.INSTANCE;
                    }
                } else {
                    outcome = Unit.INSTANCE;
                }
                return outcome;
            }
            // Throwing here stops the upstream flow after a single stored value. The exception
            // carries this instance.
            default:
                ((ValueHolder) this.target).value = value;
                throw new CollectionAbortedException(this);
        }
    }
}
