/*
 * The view the Flutter UI lives in. It holds the engine's messenger and the text input, hands
 * every key event to its keyboard dispatcher (PlatformBridge kind 14) and builds the engine's
 * accessibility bridge over the "flutter/accessibility" channel (kind 3), whose
 * AccessibilityListener and TouchExplorationListener it registers with the AccessibilityManager
 * and gives the manager's current state.
 */
package unnamed;

import android.content.Context;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public final class HostView extends RenderView implements KeyEventTarget {
    public final Messenger binaryMessenger;
    public final TextInput textInput;
    public final PlatformBridge keyboard;
    public final io.flutter.view.AccessibilityBridge accessibilityBridge;

    public HostView(Context context, Engine engine) {
        super(context, engine);
        binaryMessenger = engine.bus;
        textInput = new TextInput(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        keyboard = new PlatformBridge(this);
        AccessibilityManager manager = context.getSystemService(AccessibilityManager.class);
        accessibilityBridge = new io.flutter.view.AccessibilityBridge(new PlatformBridge(engine.bus, engine.renderer.jni), manager);
        accessibilityBridge.viewHost = new ViewHost(this);
        AccessibilityListener accessibilityListener = new AccessibilityListener(accessibilityBridge);
        TouchExplorationListener touchExplorationListener = new TouchExplorationListener(accessibilityBridge, manager);
        manager.addAccessibilityStateChangeListener(accessibilityListener);
        manager.addTouchExplorationStateChangeListener(touchExplorationListener);
        // The listeners hear only changes; the state at launch is given to them once here.
        accessibilityListener.onAccessibilityStateChanged(manager.isEnabled());
        touchExplorationListener.onTouchExplorationStateChanged(manager.isTouchExplorationEnabled());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return keyboard.handleKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    /** A single-line text field whose editor action is "done". */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        textInput.lastInputConnection = new TextConnection(this, textInput.editable, outAttrs);
        return textInput.lastInputConnection;
    }
}
