/*
 * Produces a value by kind: kinds 1 and 2 look up the public no-argument method named a on
 * ReflectionTarget by reflection and return null if the lookup throws, kind 0 yields IntHolder(2),
 * and every other kind yields IntHolder(1).
 */
package unnamed;

public final class MethodLookupProvider implements ValueFactory {
    public final int kind;

    public MethodLookupProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object create() {
        switch (this.kind) {
            case 0:
                return new IntHolder(2);
            case 1:
                try {
                    return ReflectionTarget.class.getMethod("a");
                } catch (Exception e) {
                    return null;
                }
            case 2:
                try {
                    return ReflectionTarget.class.getMethod("a");
                } catch (Exception e) {
                    return null;
                }
            default:
                return new IntHolder(1);
        }
    }
}
