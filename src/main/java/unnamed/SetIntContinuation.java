/*
 * Resumable state for a suspended SharedPreferencesApiRegistrar.setInt call: resuming stores the
 * outcome and calls setInt again with this object as its continuation.
 */
package unnamed;

import io.flutter.plugins.sharedpreferences.SharedPreferencesApiRegistrar;

import kotlin.coroutines.Continuation;

public final class SetIntContinuation extends SuspendContinuation {
    public Object result;
    public int label;
    public final SharedPreferencesApiRegistrar registrar;

    public SetIntContinuation(SharedPreferencesApiRegistrar registrar, Continuation continuation) {
        super(continuation);
        this.registrar = registrar;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // ORing with Integer.MIN_VALUE sets only the sign bit, so the lower bits of label are
        // kept.
        this.label |= Integer.MIN_VALUE;
        return this.registrar.setInt(null, 0L, this);
    }
}
