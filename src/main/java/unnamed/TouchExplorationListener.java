/*
 * Reacts to touch exploration being switched on or off by updating the owning bridge and its host
 * view's drawing flag. Nothing happens while the owner's t flag is set.
 */
package unnamed;

import android.view.accessibility.AccessibilityManager;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {
	public final AccessibilityManager accessibilityManager;
	public final io.flutter.view.b owner;

	public TouchExplorationListener(io.flutter.view.b bridge, AccessibilityManager accessibilityManager) {
		this.owner = bridge;
		this.accessibilityManager = accessibilityManager;
	}

	@Override
	public final void onTouchExplorationStateChanged(boolean touchExplorationEnabled) {
		io.flutter.view.b bridge = this.owner;
		if (!bridge.t) {
			// When exploration turns off, j(false) runs, and a node held in o is sent event 256
			// before o is cleared.
			if (!touchExplorationEnabled) {
				bridge.j(false);
				AccessibilityNode focusedNode = bridge.o;
				if (focusedNode != null) {
					// 256 is AccessibilityEvent.TYPE_VIEW_HOVER_EXIT
					bridge.g(focusedNode.id, 256);
					bridge.o = null;
				}
			}
			ViewHost host = bridge.r;
			if (host != null) {
				boolean isEnabled = this.accessibilityManager.isEnabled();
				RenderView view = (RenderView) host.view;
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
