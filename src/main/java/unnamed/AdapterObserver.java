/*
 * Mirrors data-set events from a DataSetObserver onto an ObservableAdapter. It updates dataValid
 * before notifying, so listeners already see the new flag.
 */
package unnamed;

import android.database.DataSetObserver;

public final class AdapterObserver extends DataSetObserver {
    public final ObservableAdapter owner;

    public AdapterObserver(ObservableAdapter adapter) {
        this.owner = adapter;
    }

    @Override
    public final void onChanged() {
        this.owner.dataValid = true;
        this.owner.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        this.owner.dataValid = false;
        this.owner.notifyDataSetInvalidated();
    }
}
