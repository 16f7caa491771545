/*
 * Stand-in for the shared_preferences plugin's registrar of its legacy API, which has no options
 * and writes the package's default preferences file through the async API. setInt runs as a
 * compiled suspend function: when the API call suspends, the project's SetIntContinuation resumes
 * it. Only the members the code calls.
 */
package io.flutter.plugins.sharedpreferences;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import unnamed.SetIntContinuation;

public final class SharedPreferencesApiRegistrar {
    private final SharedPreferencesAsyncApi api;

    public SharedPreferencesApiRegistrar(SharedPreferencesAsyncApi api) {
        this.api = api;
    }

    public Object setInt(String key, long value, Continuation<? super Unit> completion) {
        SetIntContinuation frame;
        if (completion instanceof SetIntContinuation && (((SetIntContinuation) completion).label & Integer.MIN_VALUE) != 0) {
            frame = (SetIntContinuation) completion;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new SetIntContinuation(this, completion);
        }
        if (frame.label == 0) {
            frame.label = 1;
            Object outcome = api.setInt(key, value, new SharedPreferencesPigeonOptions(null), frame);
            if (outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return outcome;
            }
        } else {
            ResultKt.throwOnFailure(frame.result);
        }
        return Unit.INSTANCE;
    }
}
