/*
 * The class MethodLookupProvider probes by reflection for its public no-argument method a(), which
 * counts its calls.
 */
package unnamed;

public final class ReflectionTarget {
    public int calls;

    public int a() {
        return ++calls;
    }
}
