/*
 * Abstract subtype of Closeables that declares nothing of its own.
 */
package unnamed;

public abstract class AbstractInstallHelper extends Closeables {
}
