/*
 * Tests PlatformBridge as the shared-preferences backend in two ways. Direct suspending calls run
 * inside runBlocking and check typed storage, separate files and allow-list filtering. Calls
 * through the async and legacy registrars run on a bridge whose secondary dispatcher only queues
 * work into a deque, so each call is seen to suspend before the queued work is drained and the
 * result that resumed the continuation is checked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import io.flutter.plugins.sharedpreferences.SharedPreferencesApiRegistrar;
import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApiRegistrar;
import io.flutter.plugins.sharedpreferences.SharedPreferencesPigeonOptions;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.ExecutorsKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesBridgeTest {
    /**
     * A null file name selects the default preferences file, and OTHER names a separate one.
     */
    private static final SharedPreferencesPigeonOptions DEFAULT = new SharedPreferencesPigeonOptions(null);
    private static final SharedPreferencesPigeonOptions OTHER = new SharedPreferencesPigeonOptions("other_prefs");

    private final PlatformBridge api = new PlatformBridge(RuntimeEnvironment.getApplication(), new ListEncoder());
    /** The IO work of the registrars' bridge. */
    private final ArrayDeque<Runnable> io = new ArrayDeque<>();

    /** Runs one suspending API call in runBlocking, as the plugin's coroutine would. */
    private static Object run(Function2<CoroutineScope, Continuation<? super Object>, Object> call) throws Exception {
        // runBlocking supplies the continuation that the lambda passes on to the suspending API
        // method.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, call);
    }

    /** Starts a call with a bare continuation, checks it suspended, runs the IO work, returns what resumed it. */
    private Object awaitSuspended(Function1<Continuation<Object>, Object> call) {
        // resumeWith receives either the value or Kotlin's failure wrapper, and it is stored
        // unchanged for the caller to inspect.
        Object[] resumed = new Object[1];
        Continuation<Object> completion = new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                resumed[0] = result;
            }
        };
        // COROUTINE_SUSPENDED means the call handed its work to the IO deque. The loop below runs
        // that work, including any tasks added while draining, until the deque is empty.
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), call.invoke(completion));
        while (!io.isEmpty()) {
            io.poll().run();
        }
        return resumed[0];
    }

    @Test
    public void storesEachTypeApartPerFileAndFiltersByAllowList() throws Exception {
        // The list includes an empty string and an entry with a comma, so the round trip shows
        // both survive the platform encoding.
        List<String> legacy = Arrays.asList("x", "", "y,z");
        run((s, c) -> api.setBool("flag", true, DEFAULT, c));
        run((s, c) -> api.setInt("count", 42L, DEFAULT, c));
        run((s, c) -> api.setDouble("ratio", 0.1, DEFAULT, c));
        run((s, c) -> api.setString("name", "distylium", DEFAULT, c));
        run((s, c) -> api.setEncodedStringList("json", "[\"a\",\"b\"]", DEFAULT, c));
        run((s, c) -> api.setDeprecatedStringList("legacy", legacy, DEFAULT, c));
        run((s, c) -> api.setString("name", "other", OTHER, c));

        assertEquals(true, run((s, c) -> api.getBool("flag", DEFAULT, c)));
        assertEquals(42L, run((s, c) -> api.getInt("count", DEFAULT, c)));
        assertEquals(0.1, run((s, c) -> api.getDouble("ratio", DEFAULT, c)));
        assertEquals("distylium", run((s, c) -> api.getString("name", DEFAULT, c)));
        assertEquals(Arrays.asList("a", "b"), run((s, c) -> api.getStringList("json", DEFAULT, c)));
        assertEquals(legacy, run((s, c) -> api.getPlatformEncodedStringList("legacy", DEFAULT, c)));
        // The two list encodings are not interchangeable. Reading a list in the other encoding
        // gives null, as does a missing key.
        assertNull(run((s, c) -> api.getStringList("legacy", DEFAULT, c)));
        assertNull(run((s, c) -> api.getPlatformEncodedStringList("json", DEFAULT, c)));
        assertNull(run((s, c) -> api.getInt("missing", DEFAULT, c)));
        assertEquals("other", run((s, c) -> api.getString("name", OTHER, c)));

        // "absent" is allowed but was never stored. getAll and getKeys return only the allowed
        // keys that exist, and "json" comes back decoded as a list.
        List<String> allow = Arrays.asList("ratio", "json", "legacy", "absent");
        Map<String, Object> admitted = new HashMap<>();
        admitted.put("ratio", 0.1);
        admitted.put("json", Arrays.asList("a", "b"));
        admitted.put("legacy", legacy);
        assertEquals(admitted, run((s, c) -> api.getAll(allow, DEFAULT, c)));
        assertEquals(admitted.keySet(), new HashSet<>((List<?>) run((s, c) -> api.getKeys(allow, DEFAULT, c))));

        // Clearing with the allow list removes just those keys and leaves flag, count and name.
        // Clearing with null empties the default file but leaves OTHER untouched.
        run((s, c) -> api.clear(allow, DEFAULT, c));
        assertEquals(new HashSet<>(Arrays.asList("flag", "count", "name")),
                new HashSet<>((List<?>) run((s, c) -> api.getKeys(null, DEFAULT, c))));
        run((s, c) -> api.clear(null, DEFAULT, c));
        assertEquals(Arrays.asList(), run((s, c) -> api.getKeys(null, DEFAULT, c)));
        assertEquals("other", run((s, c) -> api.getString("name", OTHER, c)));
    }

    @Test
    public void registrarCallsThatSuspendCompleteThroughTheirFrames() throws Exception {
        PlatformBridge queued = new PlatformBridge(RuntimeEnvironment.getApplication(), new ListEncoder());
        // The secondary dispatcher only adds tasks to io, so IO work waits until awaitSuspended
        // drains it.
        queued.secondary = ExecutorsKt.from(io::add);
        SharedPreferencesAsyncApiRegistrar async = new SharedPreferencesAsyncApiRegistrar(queued);
        SharedPreferencesApiRegistrar legacy = new SharedPreferencesApiRegistrar(queued);

        assertEquals(Unit.INSTANCE, awaitSuspended(c -> async.setInt("a", 5L, DEFAULT, c)));
        assertEquals(Unit.INSTANCE, awaitSuspended(c -> legacy.setInt("b", 6L, c)));
        assertEquals(Unit.INSTANCE, awaitSuspended(c -> async.setDeprecatedStringList("c", Arrays.asList("v"), c)));
        // A separate bridge on the same application reads all three values from the default file.
        // This includes the legacy registrar's write and the option-less list write.
        assertEquals(Map.of("a", 5L, "b", 6L, "c", Arrays.asList("v")), run((s, c) -> api.getAll(null, DEFAULT, c)));

        // A write that fails on the IO context comes back through the frame as the call's failure.
        Object failed = awaitSuspended(c -> async.setInt("a", 1L, new SharedPreferencesPigeonOptions("a/b"), c));
        assertThrows(IllegalArgumentException.class, () -> ResultKt.throwOnFailure(failed));
    }
}
