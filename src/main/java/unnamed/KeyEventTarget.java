/*
 * The view a kind 14 keyboard bridge serves (a HostView): the source of its messenger, text input
 * and root view for redispatched keys.
 */
package unnamed;

public interface KeyEventTarget {
}
