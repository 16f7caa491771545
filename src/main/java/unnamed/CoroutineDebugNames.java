/*
 * The static initializer runs when the class loads. It builds a marker stack frame from
 * CoroutineFrameMarker's simple name and the file and line of a fresh exception's top frame. It
 * also resolves the canonical names of AbstractContinuation and this class. Each name lookup is
 * wrapped in a kotlin Result, and a failed lookup falls back to a fixed kotlin coroutine class
 * name.
 */
package unnamed;

import kotlin.Result;

public abstract class CoroutineDebugNames {
    public static final int VALUE;

    static {
        VALUE = 0;
        Throwable probe = new Exception();
        String simpleName = CoroutineFrameMarker.class.getSimpleName();
        StackTraceElement element = probe.getStackTrace()[0];
        // The frame's class name is "_COROUTINE." followed by the marker class's simple name, with
        // method "_".
        new StackTraceElement("_COROUTINE.".concat(simpleName), "_", element.getFileName(), element.getLineNumber());
        Object result;
        try {
            result = AbstractContinuation.class.getCanonicalName();
        } catch (Throwable failure) {
            result = new Result.Failure(failure);
        }
        // A failed lookup is replaced by the literal base-continuation class name, so the cast
        // below always receives a String.
        if (result instanceof Result.Failure) {
            result = "kotlin.coroutines.jvm.internal.BaseContinuationImpl";
        }
        String baseContinuationClassName = (String) result;
        Object recoveryName;
        try {
            recoveryName = CoroutineDebugNames.class.getCanonicalName();
        } catch (Throwable failure) {
            recoveryName = new Result.Failure(failure);
        }
        String recoveryClassName = (String) (recoveryName instanceof Result.Failure ? "kotlinx.coroutines.internal.StackTraceRecoveryKt" : recoveryName);
    }
}
