/*
 * Names of a class, as a lookup of its description.
 */
package unnamed;

public final class ClassInfo {
    public final Class<?> type;

    private ClassInfo(Class<?> type) {
        this.type = type;
    }

    public static ClassInfo of(Class<?> type) {
        return new ClassInfo(type);
    }

    public String getSimpleName() {
        return type.getSimpleName();
    }
}
