/*
 * Resumes SharedPreferencesAsyncApiRegistrar.setDeprecatedStringList after a suspension. On resume
 * it stores the delivered result, flags the label and calls the method again with itself as the
 * continuation.
 */
package unnamed;

import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApiRegistrar;

import kotlin.coroutines.Continuation;

public final class SetDeprecatedStringListContinuation extends SuspendContinuation {
    public Object result;
    public int label;
    public final SharedPreferencesAsyncApiRegistrar registrar;

    public SetDeprecatedStringListContinuation(SharedPreferencesAsyncApiRegistrar sharedPreferencesAsyncApiRegistrar, Continuation continuation) {
        super(continuation);
        this.registrar = sharedPreferencesAsyncApiRegistrar;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of label marks this continuation as a resumption for the re-entered
        // call.
        this.label |= Integer.MIN_VALUE;
        return this.registrar.setDeprecatedStringList(null, null, this);
    }
}
