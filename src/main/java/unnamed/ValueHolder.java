/*
 * Holds one value in its public mutable field `value`, and checks it against a named Condition:
 * withName keeps this holder when the condition holds, otherwise it gives a RejectedValue whose
 * getValue yields null.
 */
package unnamed;

public class ValueHolder {
    /** Set by the subclasses; 0 for a plain holder. */
    public final int holderKind;
    public Object value;

    public ValueHolder(int holderKind) {
        this.holderKind = holderKind;
    }

    public Object getValue() {
        return value;
    }

    public ValueHolder withName(String name, Condition condition) {
        return ((Boolean) condition.invoke(value)) ? this : new RejectedValue(value, name, ReportSink.DEFAULT, holderKind);
    }
}
