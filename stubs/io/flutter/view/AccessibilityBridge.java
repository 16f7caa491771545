/*
 * Stand-in for the Flutter engine's accessibility bridge (io.flutter.view.AccessibilityBridge),
 * with the fields and methods AccessibilityListener and TouchExplorationListener use: the
 * accessibility channel (kind 3 bridge), the AccessibilityManager, isReleased set once released,
 * the node under touch exploration and the view link; setAccessibleNavigation sets accessible
 * navigation and sendAccessibilityEvent sends an accessibility event for a node while
 * accessibility is on (kept in `events` as {virtualViewId, eventType}).
 */
package io.flutter.view;

import android.view.accessibility.AccessibilityManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccessibilityNode;
import unnamed.PlatformBridge;
import unnamed.ViewHost;

public class AccessibilityBridge {
    public final PlatformBridge accessibilityChannel;
    public final AccessibilityManager accessibilityManager;
    public boolean isReleased;
    public AccessibilityNode hoveredNode;
    public ViewHost viewHost;
    public boolean accessibleNavigation;
    public final List<int[]> events = new ArrayList<>();

    public AccessibilityBridge(PlatformBridge accessibilityChannel, AccessibilityManager accessibilityManager) {
        this.accessibilityChannel = accessibilityChannel;
        this.accessibilityManager = accessibilityManager;
    }

    public void setAccessibleNavigation(boolean value) {
        accessibleNavigation = value;
    }

    public void sendAccessibilityEvent(int virtualViewId, int eventType) {
        if (accessibilityManager.isEnabled()) {
            events.add(new int[]{virtualViewId, eventType});
        }
    }
}
