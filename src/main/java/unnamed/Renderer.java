/*
 * The engine's renderer, drawing through its FlutterJNI.
 */
package unnamed;

import io.flutter.embedding.engine.FlutterJNI;

public final class Renderer {
    public final FlutterJNI jni;

    public Renderer(FlutterJNI jni) {
        this.jni = jni;
    }
}
