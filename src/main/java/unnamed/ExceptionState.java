/*
 * Indexed state that also carries the Throwable given at construction.
 */
package unnamed;

public final class ExceptionState extends IndexedState {
    public final Throwable cause;

    public ExceptionState(Throwable cause, int index) {
        super(index);
        this.cause = cause;
    }
}
