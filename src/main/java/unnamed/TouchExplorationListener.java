/*
 * Reacts to touch exploration being switched on or off by updating the owning bridge and its host
 * view's drawing flag. Nothing happens while the owner's isReleased flag is set.
 */
package unnamed;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {
	public final AccessibilityManager accessibilityManager;
	public final io.flutter.view.AccessibilityBridge owner;

	public TouchExplorationListener(io.flutter.view.AccessibilityBridge bridge, AccessibilityManager accessibilityManager) {
		this.owner = bridge;
		this.accessibilityManager = accessibilityManager;
	}

	@Override
	public final void onTouchExplorationStateChanged(boolean touchExplorationEnabled) {
		io.flutter.view.AccessibilityBridge bridge = this.owner;
		if (!bridge.isReleased) {
			// When exploration turns off, setAccessibleNavigation(false) runs, and a node held in
			// hoveredNode is sent a hover exit before hoveredNode is cleared.
			if (!touchExplorationEnabled) {
				bridge.setAccessibleNavigation(false);
				AccessibilityNode focusedNode = bridge.hoveredNode;
				if (focusedNode != null) {
					bridge.sendAccessibilityEvent(focusedNode.id, AccessibilityEvent.TYPE_VIEW_HOVER_EXIT);
					bridge.hoveredNode = null;
				}
			}
			ViewHost host = bridge.viewHost;
			if (host != null) {
				boolean isEnabled = this.accessibilityManager.isEnabled();
				RenderView view = host.view;
				// Without software rendering, the view skips drawing only when both accessibility
				// and touch exploration are off; with software rendering it always draws.
				if (!view.engine.renderer.jni.getIsSoftwareRenderingEnabled()) {
					view.setWillNotDraw(!isEnabled && !touchExplorationEnabled);
					return;
				}
				view.setWillNotDraw(false);
			}
		}
	}
}
