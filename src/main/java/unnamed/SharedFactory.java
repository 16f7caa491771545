/*
 * The engine session's shared factory, kept in the kind 7 bridge's `secondary`; kind tells which
 * factory it is (29 for the session's FlutterJNI).
 */
package unnamed;

public final class SharedFactory {
    public final int kind;

    public SharedFactory(int kind) {
        this.kind = kind;
    }
}
