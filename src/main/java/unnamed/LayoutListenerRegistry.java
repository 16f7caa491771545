/*
 * The layout listeners a backend serves, safe to iterate while others register or leave.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

public final class LayoutListenerRegistry {
    public final CopyOnWriteArrayList<LayoutListener> listeners = new CopyOnWriteArrayList<>();
}
