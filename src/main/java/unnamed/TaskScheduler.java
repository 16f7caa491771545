/*
 * A scheduler that deferred tasks belong to.
 */
package unnamed;

public interface TaskScheduler {
}
