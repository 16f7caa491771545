/*
 * The view the engine renders into; its drawing flag follows the accessibility state.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public class RenderView extends View {
    public final Engine engine;

    public RenderView(Context context, Engine engine) {
        super(context);
        this.engine = engine;
    }
}
