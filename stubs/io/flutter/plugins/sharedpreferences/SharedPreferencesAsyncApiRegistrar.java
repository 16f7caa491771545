/*
 * Stand-in for the shared_preferences plugin's registrar of its async API: it forwards setInt and
 * setDeprecatedStringList to the API as compiled suspend functions do, so when the API call
 * suspends, the project's frame (SetIntSuspendImpl / SetDeprecatedStringListContinuation) resumes
 * it and the call completes. Only the members the code calls.
 */
package io.flutter.plugins.sharedpreferences;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import unnamed.SetDeprecatedStringListContinuation;
import unnamed.SetIntSuspendImpl;

public final class SharedPreferencesAsyncApiRegistrar {
    private final SharedPreferencesAsyncApi api;

    public SharedPreferencesAsyncApiRegistrar(SharedPreferencesAsyncApi api) {
        this.api = api;
    }

    public Object setInt(String key, long value, SharedPreferencesPigeonOptions options, Continuation<? super Unit> completion) {
        SetIntSuspendImpl frame;
        if (completion instanceof SetIntSuspendImpl && (((SetIntSuspendImpl) completion).label & Integer.MIN_VALUE) != 0) {
            frame = (SetIntSuspendImpl) completion;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new SetIntSuspendImpl(this, completion);
        }
        if (frame.label == 0) {
            frame.label = 1;
            Object outcome = api.setInt(key, value, options, frame);
            if (outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return outcome;
            }
        } else {
            ResultKt.throwOnFailure(frame.result);
        }
        return Unit.INSTANCE;
    }

    /** Writes the list to the package's default preferences file. */
    public Object setDeprecatedStringList(String key, List<String> value, Continuation<? super Unit> completion) {
        SetDeprecatedStringListContinuation frame;
        if (completion instanceof SetDeprecatedStringListContinuation
                && (((SetDeprecatedStringListContinuation) completion).label & Integer.MIN_VALUE) != 0) {
            frame = (SetDeprecatedStringListContinuation) completion;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new SetDeprecatedStringListContinuation(this, completion);
        }
        if (frame.label == 0) {
            frame.label = 1;
            Object outcome = api.setDeprecatedStringList(key, value, new SharedPreferencesPigeonOptions(null), frame);
            if (outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return outcome;
            }
        } else {
            ResultKt.throwOnFailure(frame.result);
        }
        return Unit.INSTANCE;
    }
}
