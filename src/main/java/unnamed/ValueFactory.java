/*
 * Produces a value on request.
 */
package unnamed;

public interface ValueFactory {
    Object create();
}
