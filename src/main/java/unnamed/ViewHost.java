/*
 * The accessibility bridge's link to the view it draws for (a RenderView), whose drawing follows
 * the accessibility and touch exploration state.
 */
package unnamed;

public final class ViewHost {
    public final RenderView view;

    public ViewHost(RenderView view) {
        this.view = view;
    }
}
