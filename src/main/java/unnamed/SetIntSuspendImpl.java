/*
 * Resumption frame for the registrar's suspending setInt. invokeSuspend stores the resumed value
 * in result, sets the sign bit of label, and re-enters setInt with null and zero arguments and
 * this frame.
 */
package unnamed;

import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApiRegistrar;

import kotlin.coroutines.Continuation;

public final class SetIntSuspendImpl extends SuspendContinuation {
    public final SharedPreferencesAsyncApiRegistrar registrar;
    public int label;
    public Object result;

    public SetIntSuspendImpl(SharedPreferencesAsyncApiRegistrar registrar, Continuation continuation) {
        super(continuation);
        this.registrar = registrar;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.registrar.setInt(null, 0L, null, this);
    }
}
