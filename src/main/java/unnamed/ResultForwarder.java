/*
 * Hands the outcome of a cipher step back to the call bridge that started it (the default kind of
 * PlatformBridge, whose `context` is the PendingCall). Kind 0 is a write and answers null, kind 1
 * a read (the decrypted string or null), kind 2 readAll (the map of keys to values).
 */
package unnamed;

import android.util.Log;

public final class ResultForwarder implements ResultCallback {
    public final PlatformBridge bridge;
    public final int kind;

    public ResultForwarder(PlatformBridge bridge, int kind) {
        this.bridge = bridge;
        this.kind = kind;
    }

    @Override
    public void onSuccess(Object value) {
        ((PendingCall) bridge.context).result.success(kind == 0 ? null : value);
    }

    /** Logs which operation failed and fails the pending call through the bridge. */
    @Override
    public void onFailure(Exception e) {
        Log.e("FlutterSecureStorage", (kind == 0 ? "write" : kind == 1 ? "read" : "readAll") + " failed", e);
        bridge.onFailure(e);
    }
}
