/*
 * The busy flag of reconcileUpdateInstallation.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds one process-wide busy flag for reconcileUpdateInstallation; SuccessTask kind 2 clears it.
 */
public final class UpdateReconciliation {
    public static final AtomicBoolean running = new AtomicBoolean(false);

    private UpdateReconciliation() {
    }
}
