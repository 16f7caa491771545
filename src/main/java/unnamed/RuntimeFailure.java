/*
 * Unchecked failure of a startup or session step: a startup initializer that could not be found,
 * built or created (the cause says which class), or an unknown journal state.
 */
package unnamed;

public final class RuntimeFailure extends RuntimeException {
    public RuntimeFailure() {
        super();
    }

    public RuntimeFailure(Throwable cause) {
        super(cause);
    }
}
