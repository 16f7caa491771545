/*
 * A ValueHolder that holds a value and can be checked against a Condition.
 */
package unnamed;

public final class FontRequestWrapper extends ValueHolder {
    public final int kind;
    public final Object value;
    public final ReportSink reportSink;

    public FontRequestWrapper(Object value, int kind, ReportSink reportSink) {
        super(0);
        this.value = value;
        this.kind = kind;
        this.reportSink = reportSink;
    }

    @Override
    public final Object getValue() {
        return this.value;
    }

    @Override
    public final ValueHolder withName(String name, Condition condition) {
        Object value = this.value;
        // The condition decides the outcome: true keeps this wrapper, and false yields a
        // RejectedValue carrying the same value, the given name, reportSink and kind.
        return ((Boolean) condition.invoke(value)).booleanValue() ? this : new RejectedValue(value, name, this.reportSink, this.kind);
    }
}
