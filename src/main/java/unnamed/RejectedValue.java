/*
 * A value that failed the Condition named `name`. Reading it reports the rejection to its
 * ReportSink and yields null; further checks keep it rejected.
 */
package unnamed;

import android.util.Log;

public final class RejectedValue extends ValueHolder {
    public final String name;
    public final ReportSink reportSink;
    public final int kind;

    public RejectedValue(Object value, String name, ReportSink reportSink, int kind) {
        super(0);
        this.value = value;
        this.name = name;
        this.reportSink = reportSink;
        this.kind = kind;
    }

    @Override
    public Object getValue() {
        Log.d("RejectedValue", "Value " + value + " (kind " + kind + ") rejected: " + name);
        return null;
    }

    @Override
    public ValueHolder withName(String name, Condition condition) {
        return this;
    }
}
