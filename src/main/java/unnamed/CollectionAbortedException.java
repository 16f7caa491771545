/*
 * Thrown by a collector to stop its upstream flow; owner is the collector that stopped it.
 */
package unnamed;

public final class CollectionAbortedException extends RuntimeException {
    public final Object owner;

    public CollectionAbortedException(Object owner) {
        super("Flow was aborted, no more elements needed");
        this.owner = owner;
    }
}
