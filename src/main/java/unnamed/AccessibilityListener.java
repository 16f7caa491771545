/*
 * Reacts to system accessibility changes by switching semantics on or off in the FlutterJNI held
 * by the owner's platform bridge, then deciding whether the semantics view must draw.
 */
package unnamed;

import android.view.accessibility.AccessibilityManager;

import io.flutter.embedding.engine.FlutterJNI;

public final class AccessibilityListener implements AccessibilityManager.AccessibilityStateChangeListener {
    public final io.flutter.view.b owner;

    public AccessibilityListener(io.flutter.view.b owner) {
        this.owner = owner;
    }

    @Override
    public final void onAccessibilityStateChanged(boolean enabled) {
        io.flutter.view.b bridge = this.owner;
        PlatformBridge platform = bridge.b;
        // While bridge.t is set, every change is ignored, including the view update below.
        if (bridge.t) {
            return;
        }
        if (enabled) {
            ((FlutterJNI) platform.secondary).setSemanticsEnabled(true);
        } else {
            // On disable, bridge.j(false) runs before semantics are switched off in the engine.
            bridge.j(false);
            ((FlutterJNI) platform.secondary).setSemanticsEnabled(false);
        }
        ViewHost semantics = bridge.r;
        if (semantics != null) {
            boolean touchExplorationEnabled = bridge.c.isTouchExplorationEnabled();
            RenderView view = (RenderView) semantics.view;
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
