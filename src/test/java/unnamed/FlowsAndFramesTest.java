/*
 * Tests PlatformBridge.collect and the collector functions over a hand-made upstream that emits
 * without suspending, then the continuation frames built the way compiled suspend code builds
 * them. Caller plays the suspending caller and records every resumeWith. CountingInterceptor shows
 * how many resumptions pass through the context's interceptor. The frame test chains three frames
 * so that each one completes the next, then checks what each owner sees on reentry and what
 * finally reaches the caller.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.JobKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PlatformBridge.collect, the collectors, the suspend lambda and the continuation frames. */
@RunWith(RobolectricTestRunner.class)
public class FlowsAndFramesTest {
    /** The caller's continuation: records what it is resumed with. */
    static final class Caller implements Continuation<Object> {
        final CoroutineContext context;
        /**
         * Every result it is resumed with, in order; a failure arrives as a Result.Failure.
         */
        final List<Object> results = new ArrayList<>();

        Caller(CoroutineContext context) {
            this.context = context;
        }

        @Override
        public CoroutineContext getContext() {
            return context;
        }

        @Override
        public void resumeWith(Object result) {
            results.add(result);
        }
    }

    /** An interceptor that counts the continuations it wraps and resumes them in place. */
    static final class CountingInterceptor extends AbstractCoroutineContextElement implements ContinuationInterceptor {
        /**
         * Number of interceptContinuation calls.
         */
        int intercepted;

        CountingInterceptor() {
            super(ContinuationInterceptor.Key);
        }

        @Override
        public <T> Continuation<T> interceptContinuation(Continuation<? super T> continuation) {
            intercepted++;
            // Returning the continuation itself resumes it right there on the calling thread, so
            // the test stays synchronous.
            return (Continuation<T>) continuation;
        }

        @Override
        public void releaseInterceptedContinuation(Continuation<?> continuation) {
        }
    }

    /**
     * A state that is both a JobStateView and incomplete, for the receiver check's false case.
     */
    interface Incomplete extends JobStateView, IncompleteState {
    }

    /**
     * Records the values upstream emitted and the collectors it was given, to show what the bridge
     * passes upstream and where collection stops.
     */
    private final List<Object> emitted = new ArrayList<>();
    private final List<Object> collectors = new ArrayList<>();

    private PlatformBridge flowOf(Object... values) {
        // Hands each value straight to the collector with the caller's continuation and returns
        // Unit, so collect never suspends.
        ValueFlow upstream = new ValueFlow() {
            @Override
            public Object collect(ValueCollector collector, Continuation<? super Unit> continuation) {
                collectors.add(collector);
                for (Object value : values) {
                    emitted.add(value);
                    collector.invoke(value, continuation);
                }
                return Unit.INSTANCE;
            }
        };
        return new PlatformBridge(upstream, new FlowOperator() { }, new OperatorState() { }, 0, true);
    }

    @Test
    public void collectForwardsEachValueAndAbortingCollectorStopsAfterOne() {
        Caller caller = new Caller(EmptyCoroutineContext.INSTANCE);
        List<Object> received = new ArrayList<>();
        // Case 0 of MultiCaseFunction passes each value to the consumer; upstream is handed a
        // ForwardingCollector.
        assertEquals(Unit.INSTANCE, flowOf("a", "b", "c").collect(new MultiCaseFunction(0, (ElementConsumer) received::add), caller));
        assertEquals(List.of("a", "b", "c"), received);
        assertTrue(collectors.get(0) instanceof ForwardingCollector);

        emitted.clear();
        ValueHolder holder = new ValueHolder(0);
        // Case 2 stores the first value in holder, then aborts with an exception owned by this
        // function, so upstream emits nothing after 1.
        MultiCaseFunction first = new MultiCaseFunction(2, holder);
        CollectionAbortedException aborted = assertThrows(CollectionAbortedException.class,
                () -> flowOf(1, 2, 3).collect(first, caller));
        assertSame(first, aborted.owner);
        assertEquals(1, holder.value);
        assertEquals(List.of(1), emitted);
    }

    @Test
    public void watcherFinishesOnlyOnceItsJobIsComplete() {
        Object[] state = {new IncompleteState() { }};
        // The supplier lets the test change the job state between signals.
        StateWatcher watcher = new StateWatcher(() -> state[0]);
        MultiCaseFunction signal = new MultiCaseFunction(1, watcher);
        Caller caller = new Caller(EmptyCoroutineContext.INSTANCE);
        // While the state is incomplete, the signal returns Unit and leaves the watcher
        // unfinished. Once the state reads "done", the next signal finishes it.
        assertEquals(Unit.INSTANCE, signal.invoke(Unit.INSTANCE, caller));
        assertFalse(watcher.finished);
        state[0] = "done";
        assertEquals(Unit.INSTANCE, signal.invoke(Unit.INSTANCE, caller));
        assertTrue(watcher.finished);
    }

    @Test
    public void receiverCheckAnswersWhetherTheStateIsComplete() {
        ReceiverCheckLambda check = new ReceiverCheckLambda(2, null);
        Caller caller = new Caller(EmptyCoroutineContext.INSTANCE);
        // An incomplete state gives false, and a plain JobStateView gives true.
        assertEquals(Boolean.FALSE, check.invoke(new Incomplete() { }, caller));
        assertEquals(Boolean.TRUE, check.invoke(new JobStateView() { }, caller));
        // toString names the function interface, while the continuation from create names its
        // owning class.
        assertEquals("interface unnamed.TwoArgFunction", check.toString());
        assertEquals("Continuation at unnamed.ReceiverCheckLambda", check.create(null, caller).toString());
    }

    @Test
    public void framesReenterTheirOwnersWithThemselvesAndCompleteTheCaller() {
        List<Object> calls = new ArrayList<>();
        // Each owner records its frame's label and result on reentry and returns a string wrapping
        // that result; the returned string becomes the result of the next frame.
        CallTarget target = (argument, frame) -> {
            CallSuspendImpl own = (CallSuspendImpl) frame;
            calls.add(own.label + ":" + own.result);
            return "call(" + own.result + ")";
        };
        StateLoader loader = (argument, frame) -> {
            SuspendImpl own = (SuspendImpl) frame;
            calls.add(own.label + ":" + own.result);
            return "load(" + own.result + ")";
        };
        SuspendingOperation operation = (argument, frame) -> {
            PerformContinuation own = (PerformContinuation) frame;
            calls.add(own.label + ":" + own.result);
            return "perform(" + own.result + ")";
        };
        CountingInterceptor interceptor = new CountingInterceptor();
        Caller caller = new Caller(interceptor);
        // A chain as compiled code builds it: perform's frame completes load's, which completes call's.
        CallSuspendImpl callFrame = new CallSuspendImpl(target, caller);
        PerformContinuation top = new PerformContinuation(operation, new SuspendImpl(loader, callFrame));

        // SuspendContinuationImpl resumes it through the interceptor of its context.
        new SuspendContinuationImpl(null, top).resumeCancellable("x");
        assertEquals(1, interceptor.intercepted);
        // On reentry each frame's label holds Integer.MIN_VALUE, and its result holds what the
        // frame below returned: x, then perform(x), then load(perform(x)).
        int resumed = Integer.MIN_VALUE;
        assertEquals(List.of(resumed + ":x", resumed + ":perform(x)", resumed + ":load(perform(x))"), calls);
        assertEquals(List.of("call(load(perform(x)))"), caller.results);
    }

    @Test
    public void scopeContinuationResumesDirectlyOrWithCancellation() {
        Caller caller = new Caller(EmptyCoroutineContext.INSTANCE);
        SuspendContinuationImpl scope = new SuspendContinuationImpl(null, caller);
        // resumeDirectly passes a plain value through unchanged, but wraps a Throwable as a
        // Result.Failure.
        scope.resumeDirectly("v");
        IllegalStateException failure = new IllegalStateException();
        scope.resumeDirectly(failure);
        assertEquals("v", caller.results.get(0));
        assertSame(failure, ((Result.Failure) caller.results.get(1)).exception);

        // The job is cancelled before the resume, so resumeCancellable delivers a
        // CancellationException failure instead of v.
        CompletableJob job = JobKt.Job(null);
        job.cancel((CancellationException) null);
        Caller cancelled = new Caller(job);
        new SuspendContinuationImpl(null, cancelled).resumeCancellable("v");
        assertTrue(((Result.Failure) cancelled.results.get(0)).exception instanceof CancellationException);
    }
}
