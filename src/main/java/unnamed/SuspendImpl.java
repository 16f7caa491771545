/*
 * Resumption frame for StateLoader.load that also holds a SavedValue and a flag across suspension.
 * invokeSuspend saves the result, sets label's sign bit and re-enters load.
 */
package unnamed;

public final class SuspendImpl extends SuspendContinuation {
    public SavedValue savedValue;
    public boolean savedFlag;
    public Object result;
    public int label;
    public final StateLoader loader;

    public SuspendImpl(StateLoader stateLoader, SuspendContinuation frame) {
        super(frame);
        this.loader = stateLoader;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.loader.load(null, this);
    }
}
