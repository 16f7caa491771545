/*
 * Flutter-side parts through the running MainActivity and the engine stand-in: codec, file-picker
 * events, keyboard, accessibility and the engine loader.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityManager;

import io.flutter.embedding.engine.FlutterJNI;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAccessibilityManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public final class FlutterSideTest {

    /**
     * Flips the buffer that an encoder has just filled. The limit moves to the end of the written
     * bytes and the position goes back to zero, so the decoder reads exactly what was written. The
     * same buffer is returned so calls can be chained.
     */
    private static ByteBuffer flipped(ByteBuffer buffer) {
        buffer.flip();
        return buffer;
    }

    /**
     * Round-trips one map that holds every value kind listed below. Each "é" is two bytes in
     * UTF-8, so the text is 600 encoded bytes for 300 characters.
     */
    @Test
    public void codecCarriesValuesAndEnvelopes() {
        Map<String, Object> value = new HashMap<>();
        value.put("int", 7);
        value.put("long", 1L << 40);
        value.put("double", 0.5);
        value.put("text", "é".repeat(300));
        value.put("bytes", new byte[]{1, 2});
        value.put("list", Arrays.asList(true, false, null));
        @SuppressWarnings("unchecked")
        Map<String, Object> back = (Map<String, Object>) PigeonCodec.INSTANCE.decodeEnvelope(
                flipped(PigeonCodec.INSTANCE.encodeSuccessEnvelope(value)));
        // Map.equals compares byte arrays by identity, so the bytes are taken out of the decoded
        // map and checked by content. They are then dropped from the original before the two maps
        // are compared.
        assertArrayEquals(new byte[]{1, 2}, (byte[]) back.remove("bytes"));
        value.remove("bytes");
        assertEquals(value, back);

        // Decoding an error envelope does not return a value. It throws EnvelopeException, which
        // carries the envelope's code, message and details.
        try {
            PigeonCodec.INSTANCE.decodeEnvelope(flipped(
                    PigeonCodec.INSTANCE.encodeErrorEnvelopeWithStacktrace("CODE", "message", List.of(1))));
            fail();
        } catch (EnvelopeException e) {
            assertEquals("CODE", e.code);
            assertEquals("message", e.getMessage());
            assertEquals(List.of(1), e.details);
        }
        // The error envelope without a stacktrace decodes with null details.
        try {
            PigeonCodec.INSTANCE.decodeEnvelope(flipped(PigeonCodec.INSTANCE.encodeErrorEnvelope("CODE", "message")));
            fail();
        } catch (EnvelopeException e) {
            assertEquals("CODE message null", e.code + " " + e.getMessage() + " " + e.details);
        }

        // The encoder leaves the position at the end of the call, so call.position() is the call's
        // length. The new buffer holds the whole call plus one zero byte.
        ByteBuffer call = PigeonCodec.INSTANCE.encodeMethodCall(new MethodCall("m", null));
        ByteBuffer trailing = ByteBuffer.allocateDirect(call.position() + 1);
        trailing.put(flipped(call)).put((byte) 0);
        // A complete call followed by an extra byte decodes to null instead of a call.
        assertNull(PigeonCodec.INSTANCE.decodeMethodCall(flipped(trailing)));

        // Through MainActivity's update channel: an unknown method is an empty reply.
        ChannelHarness app = ChannelHarness.start();
        assertNull(app.send("pmp/update", PigeonCodec.INSTANCE.encodeMethodCall(new MethodCall("unknown", null))));
    }

    @Test
    public void pickerEventsFlowWhileListening() {
        // The file-picker event channel must be listened to before the delegate's eventSink can
        // send.
        ChannelHarness app = ChannelHarness.start();
        String channel = "exampledev.flutter.plugins.filepickerevent";
        assertNull(app.call(channel, "listen", null));
        // A value pushed into the sink goes out on the same channel as a success envelope holding
        // that value.
        app.activity.pickerDelegate.eventSink.success(true);
        assertEquals(true, PigeonCodec.INSTANCE.decodeEnvelope(ByteBuffer.wrap(app.lastSent(channel).data)));

        // Cancel clears the sink. A second cancel, with no stream left, comes back as an error
        // envelope.
        assertNull(app.call(channel, "cancel", null));
        assertNull(app.activity.pickerDelegate.eventSink);
        try {
            app.call(channel, "cancel", null);
            fail();
        } catch (EnvelopeException e) {
            assertEquals("No active stream to cancel", e.getMessage());
        }
        // "pause" is neither listen nor cancel, so the reply is empty.
        assertNull(app.send(channel, PigeonCodec.INSTANCE.encodeMethodCall(new MethodCall("pause", null))));
    }

    /** Answers the two responders' messages for the last key event. */
    private static void answerKey(ChannelHarness app, boolean handled) {
        // Both reply ids come from the last message on each channel, so this must run right after
        // a single key event. The keydata responder gets a single zero byte, and the keyevent
        // responder gets JSON with the handled flag.
        app.jni.handlePlatformMessageResponse(app.lastSent("flutter/keydata").replyId, ByteBuffer.wrap(new byte[]{0}));
        byte[] json = ("{\"handled\":" + handled + "}").getBytes(StandardCharsets.UTF_8);
        app.jni.handlePlatformMessageResponse(app.lastSent("flutter/keyevent").replyId, ByteBuffer.wrap(json));
    }

    @Test
    @Config(shadows = ServedInputShadow.class)
    public void keysReachTheFrameworkAndUnhandledOnesAreRedispatched() throws Exception {
        ChannelHarness app = ChannelHarness.start();
        HostView view = app.activity.hostView;
        // Restarting input makes the input method manager accept text before any key is sent.
        view.textInput.inputMethodManager.restartInput(view);
        assertTrue(view.textInput.inputMethodManager.isAcceptingText());

        // The key reaches the framework as JSON with Android's key code 29 for A. Because it is
        // answered as handled, nothing is inserted into the editable.
        assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(new String(app.lastSent("flutter/keyevent").data, StandardCharsets.UTF_8).contains("\"keyCode\":29"));
        answerKey(app, true);
        assertEquals("", view.textInput.editable.toString());

        // Unhandled keys are redispatched to the text input. W, O and K are inserted, so the text
        // is "wok" with the cursor at 3, and left-arrow then moves the cursor to 2.
        for (int key : new int[]{KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_K, KeyEvent.KEYCODE_DPAD_LEFT}) {
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            answerKey(app, false);
        }
        assertEquals("wok", view.textInput.editable.toString());
        assertEquals(2, Selection.getSelectionEnd(view.textInput.editable));
        // One editing state a typed key (its batch) and one for the arrow's selection change.
        assertEquals(4, app.jni.messages.stream().filter(m -> m.channel.equals("flutter/textinput")).count());
        // The last editing state sent holds the text with a collapsed selection at 2.
        JSONObject update = new JSONObject(new String(app.lastSent("flutter/textinput").data, StandardCharsets.UTF_8));
        assertEquals("TextInputClient.updateEditingState", update.getString("method"));
        JSONObject state = update.getJSONArray("args").getJSONObject(0);
        assertEquals("wok 2 2", state.getString("text") + " " + state.getInt("selectionBase") + " "
                + state.getInt("selectionExtent"));

        // The count is taken before Shift is sent, so the check below sees only the two responder
        // messages that Shift causes.
        int sent = app.jni.messages.size();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
        answerKey(app, false);
        // Sent to the root view once, it came back through the dispatcher without going out again.
        assertEquals(sent + 2, app.jni.messages.size());
        // Nothing was logged under the KeyboardManager tag during the test.
        assertTrue(ShadowLog.getLogsForTag("KeyboardManager").isEmpty());
    }

    @Test
    public void accessibilityStateDrivesSemanticsAndDrawing() {
        // Accessibility is on before the app starts: the view host gives the listeners that state.
        ShadowAccessibilityManager manager = shadowOf(
                RuntimeEnvironment.getApplication().getSystemService(AccessibilityManager.class));
        // Accessibility is enabled on the shadow manager before ChannelHarness.start.
        manager.setEnabled(true);
        ChannelHarness app = ChannelHarness.start();
        HostView view = app.activity.hostView;
        // With accessibility on at start, semantics are enabled in the engine and the view is set
        // to draw.
        assertTrue(app.jni.semanticsEnabled);
        assertFalse(view.willNotDraw());

        // A hovered node with id 7 is set, then touch exploration is switched on and off. Idling
        // the main looper runs the queued state callbacks. The first recorded event pairs node 7
        // with 256, and the hovered node is cleared.
        view.accessibilityBridge.hoveredNode = new AccessibilityNode(7);
        manager.setTouchExplorationEnabled(true);
        manager.setTouchExplorationEnabled(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[]{7, 256}, view.accessibilityBridge.events.get(0));
        assertNull(view.accessibilityBridge.hoveredNode);

        // Turning accessibility off, once the looper has run, disables semantics and sets the view
        // back to not drawing.
        manager.setEnabled(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.jni.semanticsEnabled);
        assertTrue(view.willNotDraw());

        view.accessibilityBridge.accessibilityChannel.dispatchSemanticsAction(3, SemanticsActionType.TAP);
        Object[] action = app.jni.semanticsActions.get(app.jni.semanticsActions.size() - 1);
        assertEquals(3, action[0]);
        assertEquals(SemanticsActionType.TAP, action[1]);
    }

    @Test
    public void activityRunsTheSessionEngine() {
        ChannelHarness app = ChannelHarness.start();
        // getSessionInstance returns the same object on repeated calls. Its primary is an
        // EngineLoader that shares the harness's FlutterJNI, is initialized, loads "libapp.so" and
        // passes the flutter_assets directory in the shell arguments.
        PlatformBridge session = PlatformBridge.getSessionInstance();
        assertSame(session, PlatformBridge.getSessionInstance());
        EngineLoader loader = (EngineLoader) session.primary;
        assertSame(loader.flutterJni, app.jni);
        assertTrue(loader.initialized);
        assertEquals("libapp.so", loader.settings.primary);
        assertTrue(Arrays.asList(app.jni.shellArgs).contains("--flutter-assets-dir=flutter_assets"));
    }
}
