/*
 * Stand-in for the Flutter engine's accessibility bridge (io.flutter.view.b), with the fields and
 * methods AccessibilityListener and TouchExplorationListener use: b the accessibility channel
 * (kind 3 bridge), c the AccessibilityManager, t set once released, o the node under touch
 * exploration, r the view link; j sets accessible navigation and g sends an accessibility event
 * for a node while accessibility is on (kept in `events` as {virtualViewId, eventType}).
 */
package io.flutter.view;

import android.view.accessibility.AccessibilityManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccessibilityNode;
import unnamed.PlatformBridge;
import unnamed.ViewHost;

public class b {
    public final PlatformBridge b;
    public final AccessibilityManager c;
    public boolean t;
    public AccessibilityNode o;
    public ViewHost r;
    public boolean accessibleNavigation;
    public final List<int[]> events = new ArrayList<>();

    public b(PlatformBridge accessibilityChannel, AccessibilityManager accessibilityManager) {
        this.b = accessibilityChannel;
        this.c = accessibilityManager;
    }

    public void j(boolean value) {
        accessibleNavigation = value;
    }

    public void g(int virtualViewId, int eventType) {
        if (c.isEnabled()) {
            events.add(new int[]{virtualViewId, eventType});
        }
    }
}
