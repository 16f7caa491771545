/*
 * A value computed by its initializer on the first getValue and kept; a null result is kept too.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class LazyValue {
    private static final Object UNSET = new Object();
    private Function0<?> initializer;
    private volatile Object value = UNSET;

    public LazyValue(Function0<?> initializer) {
        this.initializer = initializer;
    }

    public Object getValue() {
        Object result = value;
        if (result == UNSET) {
            synchronized (this) {
                result = value;
                if (result == UNSET) {
                    result = initializer.invoke();
                    value = result;
                    initializer = null;
                }
            }
        }
        return result;
    }
}
