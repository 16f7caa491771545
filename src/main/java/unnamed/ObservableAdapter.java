/*
 * A list adapter over the rows of a Cursor. An AdapterObserver on the cursor keeps dataValid in
 * step with it: an invalidated cursor shows no rows until it changes again. Subclasses build the
 * row views.
 */
package unnamed;

import android.database.Cursor;
import android.widget.BaseAdapter;

public abstract class ObservableAdapter extends BaseAdapter {
    public final Cursor cursor;
    public boolean dataValid;

    public ObservableAdapter(Cursor cursor) {
        this.cursor = cursor;
        this.dataValid = true;
        cursor.registerDataSetObserver(new AdapterObserver(this));
    }

    @Override
    public int getCount() {
        return dataValid ? cursor.getCount() : 0;
    }

    /** The cursor moved to the row at position, or null when the data is invalid. */
    @Override
    public Object getItem(int position) {
        return dataValid && cursor.moveToPosition(position) ? cursor : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
