/*
 * A request a MessageChannel answers with an error.
 */
package unnamed;

public interface Request {
}
