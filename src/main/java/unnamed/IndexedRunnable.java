/*
 * Defers one of two callbacks on a DispatchTarget. Kind 0 calls onPrimary(false), and every other
 * kind calls onSecondary, so any value but 0 selects the secondary path.
 */
package unnamed;

public final class IndexedRunnable implements Runnable {
    public final int kind;
    public final DispatchTarget target;

    public IndexedRunnable(DispatchTarget target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.target.onPrimary(false);
                return;
            default:
                this.target.onSecondary();
                return;
        }
    }
}
