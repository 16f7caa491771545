/*
 * Suspend predicate over a JobStateView that yields true once the state is no longer an
 * IncompleteState. invoke builds a fresh instance through create and runs it at once with Unit.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class ReceiverCheckLambda extends LambdaContinuation implements TwoArgFunction {
    public Object receiver;

    public ReceiverCheckLambda(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        return ((ReceiverCheckLambda) create((JobStateView) receiver, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object receiver, Continuation completion) {
        // Each call gets its own copy with arity 2, so concurrent checks never share the receiver
        // field.
        ReceiverCheckLambda lambda = new ReceiverCheckLambda(2, completion);
        lambda.receiver = receiver;
        return lambda;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // A failed resume result is rethrown before the state is read.
        ResultKt.throwOnFailure(result);
        return Boolean.valueOf(!(((JobStateView) this.receiver) instanceof IncompleteState));
    }
}
