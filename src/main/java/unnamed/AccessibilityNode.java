/*
 * A semantics node of the accessibility bridge, known by its virtual view id.
 */
package unnamed;

public final class AccessibilityNode {
    public final int id;

    public AccessibilityNode(int id) {
        this.id = id;
    }
}
