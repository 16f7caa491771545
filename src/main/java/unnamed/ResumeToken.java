/*
 * What ContinuationCallback.createCoroutine returns for the new coroutine.
 */
package unnamed;

public interface ResumeToken {
}
