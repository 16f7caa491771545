/*
 * The outcome type StatusCallback.onResult receives; it declares no members.
 */
package unnamed;

public interface UpdateResult {
}
