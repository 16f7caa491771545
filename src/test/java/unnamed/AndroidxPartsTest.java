/*
 * Robolectric tests for the Android support pieces: the startup provider building initializers in
 * dependency order, font and drawable loading from attributes, window-layout updates flowing from
 * the shared legacy backend, the insets compat chain and light bar flags, a cursor adapter's
 * observers, lifecycle tracking, reflection lookups, and the web view and compat helpers. Each
 * test builds its own objects on the Robolectric application. The startup test first resets the
 * bridge singleton and the static created list, because both outlive a single test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import com.example.is_it_distylium.v046prod.R;
import io.flutter.plugins.urllauncher.WebViewActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** Startup initializers, attribute fonts and drawables, window layout, insets, helpers, web view. */
@RunWith(RobolectricTestRunner.class)
public class AndroidxPartsTest {
    /**
     * Records the order in which the initializers below ran. It is static because the initializers
     * are named in metadata only by class, so no per-test list can be handed to them.
     */
    static final List<String> created = new ArrayList<>();

    /**
     * Leaf initializer with no dependencies; it records "base" when created.
     */
    public static final class Base implements ComponentInitializer {
        @Override public Object create(Context context) { created.add("base"); return "base component"; }
        @Override public List<Class<?>> dependencies() { return List.of(); }
    }

    /**
     * Depends on Base, so Base has to be created and recorded before this one.
     */
    public static final class Top implements ComponentInitializer {
        @Override public Object create(Context context) { created.add("top"); return "top component"; }
        @Override public List<Class<?>> dependencies() { return List.of(Base.class); }
    }

    /**
     * Lists itself as its own dependency, the smallest possible cycle, so its create is expected
     * never to run.
     */
    public static final class Cyclic implements ComponentInitializer {
        @Override public Object create(Context context) { return "never"; }
        @Override public List<Class<?>> dependencies() { return List.of(Cyclic.class); }
    }

    /**
     * Marks the given initializer's class name with the startup value and adds one more entry with
     * a different value, which the bridge has to pass over.
     */
    private static Bundle startupMetadata(Class<?> initializer) {
        Bundle bundle = new Bundle();
        bundle.putString(initializer.getName(), "androidx.startup");
        bundle.putString(Base.class.getName() + "Unlisted", "other value");
        return bundle;
    }

    @Test
    public void startupProviderCreatesEachInitializerOnceAfterItsDependencies() {
        Application app = RuntimeEnvironment.getApplication();
        created.clear();
        // Clears the bridge singleton so the provider below builds a fresh one instead of reusing
        // one from an earlier test.
        PlatformBridge.instance = null;
        // Registers the provider and its metadata so setupContentProvider can find it by
        // authority.
        ProviderInfo info = new ProviderInfo();
        info.packageName = app.getPackageName();
        info.name = StartupProvider.class.getName();
        info.authority = app.getPackageName() + ".androidx-startup";
        info.metaData = startupMetadata(Top.class);
        shadowOf(app.getPackageManager()).addOrUpdateProvider(info);

        // Creating the provider runs the initialization: Base is built before Top even though only
        // Top is listed.
        Robolectric.setupContentProvider(StartupProvider.class, info.authority);
        assertEquals(List.of("base", "top"), created);
        // Running the same metadata again on the singleton finds both components cached, so
        // created does not grow.
        PlatformBridge.getInstance(app).initializeFromMetadata(startupMetadata(Top.class));
        assertEquals("cached, not rebuilt", List.of("base", "top"), created);
        // primary maps each initializer class to the value its create returned.
        Map<?, ?> components = (Map<?, ?>) PlatformBridge.getInstance(app).primary;
        assertEquals("top component", components.get(Top.class));
        assertEquals("base component", components.get(Base.class));

        // A fresh bridge is used so that nothing cached can hide the cycle; Cyclic depending on
        // itself must fail with the cycle message.
        RuntimeFailure cycle = assertThrows(RuntimeFailure.class,
                () -> new PlatformBridge(app, 0).initializeFromMetadata(startupMetadata(Cyclic.class)));
        assertTrue(cycle.getMessage(), cycle.getMessage().contains("Cannot initialize " + Cyclic.class.getName() + ". Cycle detected."));
    }

    @Test
    public void attributeLoaderResolvesFontsAndDrawables() {
        Application app = RuntimeEnvironment.getApplication();
        // In the assertions, indexes 0 and 1 load as typefaces, 2 is a string, 3 a drawable and 4
        // a color literal.
        TypedArray attrs = app.getResources().obtainTypedArray(R.array.font_attrs);
        PlatformBridge bridge = new PlatformBridge(app, attrs);
        List<Object> events = new ArrayList<>();
        FontCallback callback = new FontCallback() {
            @Override public void onLoaded(Typeface typeface) { events.add(typeface); }
            @Override public void onFailed() { events.add("failed"); }
        };

        // The typeface is returned at once, but the callback is posted to the main looper, so
        // events stays empty until the looper idles.
        Typeface file = bridge.loadFont(0, Typeface.NORMAL, callback);
        assertNotNull(file);
        assertTrue("delivered on the main looper, not inline", events.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(file), events);
        // A repeat load of index 0 returns the same typeface object and posts its callback again,
        // which is why file appears twice below.
        assertSame(file, bridge.loadFont(0, Typeface.NORMAL, callback));

        Typeface family = bridge.loadFont(1, Typeface.NORMAL, callback);
        assertNotNull(family);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(file, file, family), events);

        events.clear();
        // A failure reports through onFailed without waiting for the looper, so index 2 returns
        // null and records failed straight away.
        assertNull("a string is no res/ font path", bridge.loadFont(2, Typeface.NORMAL, callback));
        assertEquals(List.of("failed"), events);
        // Index 4 also gives null, but it adds no second failed entry.
        assertNull("a literal has no resource id", bridge.loadFont(4, Typeface.NORMAL, callback));
        assertEquals(List.of("failed"), events);

        assertNotNull(bridge.loadDrawable(3));
        // Read as a drawable, index 4 gives a ColorDrawable of 0xffff0000.
        assertEquals(0xffff0000, ((ColorDrawable) bridge.loadDrawable(4)).getColor());
        // Once recycled, the typed array can no longer be read, so length throws.
        bridge.recycleAttributes();
        assertThrows(RuntimeException.class, attrs::length);
    }

    @Test
    public void windowLayoutFlowsFromTheLegacyBackendAndRepeatsAreIgnored() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // The trackers of both activities share the one LegacyLayoutBackend instance.
        LayoutTracker tracker = ProviderHolder.getStore(activity);
        LegacyLayoutBackend backend = LegacyLayoutBackend.instance;
        assertSame(backend, tracker.backend);
        assertSame(backend, ProviderHolder.getStore(other).backend);

        WindowLayoutState plain = new WindowLayoutState(List.of());
        // Takes only the first emitted state and then ends the collection; with no display
        // features the state holds an empty list.
        Object first = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> FlowKt.first(tracker.windowLayoutInfo(activity), continuation));
        assertEquals(plain, first);
        // Ending the collection must also remove its listener from the backend's registry.
        assertTrue("the listener left when the flow closed", backend.registry.listeners.isEmpty());

        List<WindowLayoutState> seen = new ArrayList<>();
        List<WindowLayoutState> seenByOther = new ArrayList<>();
        // Each callback gets the activity's current state as soon as it is registered, which is
        // why both lists start with plain.
        backend.registerLayoutChangeCallback(activity, seen::add);
        backend.registerLayoutChangeCallback(other, seenByOther::add);
        WindowLayoutState folded = new WindowLayoutState(List.of(new Rect(0, 500, 1080, 520)));
        // Only callbacks registered for activity receive this update; other keeps its first state.
        backend.layoutChanges.updateWindowLayout(activity, folded);
        // This state is a new object but equal to folded, since equality compares the Rect lists,
        // so it is dropped and seen holds folded once.
        backend.layoutChanges.updateWindowLayout(activity, new WindowLayoutState(List.of(new Rect(0, 500, 1080, 520))));
        assertEquals(List.of(plain, folded), seen);
        assertEquals(List.of(plain), seenByOther);

        // The check 3 > 0 holds, so the same holder comes back with 3. The check 3 < 0 fails,
        // giving a RejectedValue that keeps the name and reads as null.
        ValueHolder kept = new FontRequestWrapper(3, 1, ReportSink.DEFAULT).withName("positive", v -> (Integer) v > 0);
        assertEquals(3, kept.getValue());
        ValueHolder rejected = new FontRequestWrapper(3, 1, ReportSink.DEFAULT).withName("negative", v -> (Integer) v < 0);
        assertEquals("negative", ((RejectedValue) rejected).name);
        assertNull(rejected.getValue());
    }

    @Test
    public void insetsAnswerThroughTheChainAndBarsTurnLight() {
        // A cutout whose safe inset is 30 at the top, with all four bounding rects left null.
        DisplayCutout cutout = new DisplayCutout(android.graphics.Insets.of(0, 30, 0, 0), null, null, null, null);
        // Status bars get 24 at the top and are visible. Navigation bars get 48 at the bottom, set
        // only as the inset that ignores visibility, and are hidden.
        WindowInsets platform = new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), android.graphics.Insets.of(0, 24, 0, 0))
                .setInsetsIgnoringVisibility(WindowInsets.Type.navigationBars(), android.graphics.Insets.of(0, 0, 0, 48))
                .setVisible(WindowInsets.Type.statusBars(), true)
                .setVisible(WindowInsets.Type.navigationBars(), false)
                .setDisplayCutout(cutout)
                .build();
        WindowInsetsCompat insets = WindowInsetsCompat.wrap(platform);
        assertEquals(new Insets(0, 24, 0, 0), insets.getInsets(InsetsTypes.STATUS_BARS));
        // Hidden navigation bars count as zero in getInsets, yet their 48 appears once visibility
        // is ignored.
        assertEquals(new Insets(0, 0, 0, 0), insets.getInsets(InsetsTypes.NAVIGATION_BARS));
        assertEquals(new Insets(0, 0, 0, 48), insets.getInsetsIgnoringVisibility(InsetsTypes.NAVIGATION_BARS));
        assertTrue(insets.isVisible(InsetsTypes.STATUS_BARS));
        assertFalse(insets.isVisible(InsetsTypes.NAVIGATION_BARS));
        assertEquals(30, insets.getDisplayCutout().cutout.getSafeInsetTop());
        // Consuming the cutout gives insets that have no cutout.
        assertNull(insets.consumeDisplayCutout().getDisplayCutout());
        // Two wraps of the same platform insets compare equal, because equals compares the impl
        // chains.
        assertEquals(insets, WindowInsetsCompat.wrap(platform));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        WindowInsetsControllerImpl controller = new WindowInsetsControllerImpl(activity.getWindow());
        // A light status bar sets bit 8192 and a light navigation bar sets bit 16 in the decor's
        // system UI flags; clearing one leaves the other in place.
        controller.setLightStatusBar(true);
        controller.setLightNavigationBar(true);
        assertEquals(8192 | 16, decor.getSystemUiVisibility() & (8192 | 16));
        controller.setLightStatusBar(false);
        assertEquals(16, decor.getSystemUiVisibility() & (8192 | 16));
    }

    @Test
    public void adapterLifecycleThreadPoolAndLookupHelpers() throws Exception {
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
        cursor.addRow(new Object[] {1});
        // Minimal adapter over a cursor with one row.
        ObservableAdapter adapter = new ObservableAdapter(cursor) {
            @Override public View getView(int position, View convertView, ViewGroup parent) { return convertView; }
        };
        List<String> events = new ArrayList<>();
        // Records the adapter's validity and count at each notification, which checks that the
        // adapter updates its state before it notifies.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override public void onChanged() { events.add("changed " + adapter.dataValid + " " + adapter.getCount()); }
            @Override public void onInvalidated() { events.add("invalidated " + adapter.dataValid + " " + adapter.getCount()); }
        });
        // Deactivating the cursor invalidates the adapter: its data is marked invalid with count
        // 0. requery then restores it to valid with 1 row.
        cursor.deactivate();
        cursor.requery();
        assertEquals(List.of("invalidated false 0", "changed true 1"), events);
        cursor.close();

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // Registered before create so that ON_CREATE is caught too.
        ActivityLifecycleRegistrar.registerCallbacks(controller.get(), new ActivityTracker.LifecycleCallbacks());
        controller.create();
        assertEquals("ON_CREATE", ActivityTracker.lastEvent(controller.get()));
        controller.start().resume();
        assertEquals("ON_RESUME", ActivityTracker.lastEvent(controller.get()));
        controller.pause().stop().destroy();
        assertEquals("ON_DESTROY", ActivityTracker.lastEvent(controller.get()));

        // getInstance keeps returning the one shared pool.
        ThreadPoolHolder pool = ThreadPoolHolder.getInstance();
        assertSame(pool, ThreadPoolHolder.getInstance());

        // Case 0 builds an IntHolder of 2, case 1 the public method a of ReflectionTarget, and
        // case 7 an IntHolder of 1.
        assertEquals(2, ((IntHolder) new MethodLookupProvider(0).create()).value);
        assertEquals(ReflectionTarget.class.getMethod("a"), new MethodLookupProvider(1).create());
        assertEquals(1, ((IntHolder) new MethodLookupProvider(7).create()).value);
    }

    @Test
    public void webViewLoadsInPlaceAndCompatRegistersMovesAndStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebView webView = new WebView(app);
        Uri url = Uri.parse("https://example.com/page");
        // Minimal GET request for the main frame, carrying the URL.
        WebResourceRequest request = new WebResourceRequest() {
            @Override public Uri getUrl() { return url; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        // The handler takes over the load: it returns true and loads the URL into the same web
        // view.
        assertTrue(new WebViewUrlHandler().shouldOverrideUrlLoading(webView, request));
        assertEquals(url.toString(), shadowOf(webView).getLastLoadedUrl());

        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebViewReceiver receiver = new WebViewReceiver(activity);
        WebViewReceiver exported = new WebViewReceiver(activity);
        // Two receivers on one activity, one through each registration helper, so the flags each
        // helper records can be compared.
        AndroidCompat.registerReceiver(activity, receiver, new IntentFilter("close action"));
        AndroidCompat.registerExportedReceiver(activity, exported, new IntentFilter("other action"));
        List<Integer> flags = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver == receiver || wrapper.broadcastReceiver == exported) {
                flags.add(wrapper.flags);
            }
        }
        // The plain registration records flags 0 and the exported one records 2, in registration
        // order.
        assertEquals(List.of(0, 2), flags);
        // A broadcast matching the filter runs onReceive once the looper idles, and that finishes
        // the activity.
        app.sendBroadcast(new Intent("close action"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        File source = new File(app.getCacheDir(), "new.bin");
        File target = new File(app.getCacheDir(), "old.bin");
        Files.writeString(source.toPath(), "new");
        Files.writeString(target.toPath(), "old");
        // moveFile replaces an existing target: old.bin now holds the source's text, and the
        // source is gone.
        assertTrue(AndroidCompat.moveFile(source, target));
        assertEquals("new", Files.readString(target.toPath()));
        assertFalse(source.exists());
        // The source no longer exists, so a second move reports false.
        assertFalse(AndroidCompat.moveFile(source, target));

        Intent service = new Intent().setComponent(new ComponentName(app, "unnamed.SomeService"));
        // Robolectric records the started service, so its intent can be compared with
        // filterEquals.
        AndroidCompat.startForegroundService(app, service);
        assertTrue(service.filterEquals(shadowOf(app).getNextStartedService()));
    }
}
