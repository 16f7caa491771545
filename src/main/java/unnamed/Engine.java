/*
 * The running engine as its views see it: the messenger to the Dart side and the renderer.
 */
package unnamed;

public final class Engine {
    public final MessageBus bus;
    public final Renderer renderer;

    public Engine(MessageBus bus, Renderer renderer) {
        this.bus = bus;
        this.renderer = renderer;
    }
}
