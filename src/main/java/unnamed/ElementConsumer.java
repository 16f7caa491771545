/*
 * Takes the values a collector forwards.
 */
package unnamed;

public interface ElementConsumer {
    void accept(Object element);
}
