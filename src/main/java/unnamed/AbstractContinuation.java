/*
 * Marks the base continuation class; CoroutineDebugNames resolves its name for stack traces.
 */
package unnamed;

public interface AbstractContinuation {
}
