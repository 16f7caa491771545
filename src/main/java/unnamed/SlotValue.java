/*
 * A value stored in a GrowableRefArray slot.
 */
package unnamed;

public interface SlotValue {
}
