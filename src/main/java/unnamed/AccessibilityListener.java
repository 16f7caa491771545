/*
 * Reacts to system accessibility changes by switching semantics on or off in the FlutterJNI held
 * by the owner's platform bridge, then deciding whether the semantics view must draw.
 */
package unnamed;

import android.view.accessibility.AccessibilityManager;

import io.flutter.embedding.engine.FlutterJNI;

public final class AccessibilityListener implements AccessibilityManager.AccessibilityStateChangeListener {
    public final io.flutter.view.AccessibilityBridge owner;

    public AccessibilityListener(io.flutter.view.AccessibilityBridge owner) {
        this.owner = owner;
    }

    @Override
    public final void onAccessibilityStateChanged(boolean enabled) {
        io.flutter.view.AccessibilityBridge bridge = this.owner;
        PlatformBridge platform = bridge.accessibilityChannel;
        // While bridge.isReleased is set, every change is ignored, including the view update below.
        if (bridge.isReleased) {
            return;
        }
        if (enabled) {
            ((FlutterJNI) platform.secondary).setSemanticsEnabled(true);
        } else {
            // On disable, bridge.setAccessibleNavigation(false) runs before semantics are switched off in the engine.
            bridge.setAccessibleNavigation(false);
            ((FlutterJNI) platform.secondary).setSemanticsEnabled(false);
        }
        ViewHost semantics = bridge.viewHost;
        if (semantics != null) {
            boolean touchExplorationEnabled = bridge.accessibilityManager.isTouchExplorationEnabled();
            RenderView view = semantics.view;
            // Software rendering keeps drawing on whatever the accessibility state.
            if (view.engine.renderer.jni.getIsSoftwareRenderingEnabled()) {
                view.setWillNotDraw(false);
                return;
            }
            boolean willNotDraw = true;
            // The view draws if either flag is on; e.g. enabled false with touch exploration true
            // still gives willNotDraw false.
            if (enabled || touchExplorationEnabled) {
                willNotDraw = false;
            }
            view.setWillNotDraw(willNotDraw);
        }
    }
}
