/*
 * Declares seven constants; their ordinals follow declaration order, starting at NO_TRANSACTION.
 */
package unnamed;

public enum TransactionState {
	NO_TRANSACTION,
	PREPARED,
	AWAITING_INSTALLER,
	PREVIOUS_VERSION_RETAINED,
	VERIFIED_INSTALLED,
	TERMINAL_FAILURE,
	REVIEW_REQUIRED
}
