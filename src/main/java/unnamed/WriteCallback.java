/*
 * The callback of a MessageChannel buffer write.
 */
package unnamed;

public interface WriteCallback {
}
