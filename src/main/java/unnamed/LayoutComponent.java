/*
 * The listener side of a window-layout backend: the registry of its listeners, to which a kind 19
 * PlatformBridge passes each changed layout state.
 */
package unnamed;

public abstract class LayoutComponent {
    public final LayoutListenerRegistry registry = new LayoutListenerRegistry();
}
