/*
 * Marker type of an install request holder (ConfigHolder); it declares no methods.
 */
package unnamed;

public interface Callback {
}
