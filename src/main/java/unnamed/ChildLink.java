/*
 * The link from a child job to its parent: the parent learns of the child's cancellation.
 */
package unnamed;

public interface ChildLink {
    boolean childCancelled(Throwable cause);

    CancellableParent getParent();
}
