/*
 * A small record with several roles, chosen by constructor:
 * - (Context, preferences name): the store being opened, passed to SecureStorage.initializeStore
 *   and kept as the kind 11 step's `secondary`;
 * - (8, SecureStorage, ResultForwarder): the readAll step that runWithCipher hands the storage
 *   cipher; it decrypts every value of the store and forwards the key-to-value map;
 * - (KeyEventChannel): the keyboard's channel responder, sending each key event as JSON.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

public final class CallRecord implements ResultCallback, KeyResponder {
    public int kind;
    public Context context;
    public String name;
    public SecureStorage storage;
    public ResultForwarder forwarder;
    public KeyEventChannel keyEventChannel;

    public CallRecord(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public CallRecord(KeyEventChannel keyEventChannel) {
        this.keyEventChannel = keyEventChannel;
    }

    @Override
    public void handleEvent(KeyEvent event, KeyEventResponseHandler callback) {
        keyEventChannel.sendFlutterKeyEvent(event, callback);
    }

    public CallRecord(int kind, SecureStorage storage, ResultForwarder forwarder) {
        this.kind = kind;
        this.storage = storage;
        this.forwarder = forwarder;
    }

    /** Kind 8: `value` is the storage cipher; entries outside the key prefix are skipped. */
    @Override
    public void onSuccess(Object value) {
        StorageCipher cipher = (StorageCipher) value;
        String prefix = StorageKeys.prefix(storage.options.keyAlias);
        Map<String, String> all = new HashMap<>();
        try {
            for (Map.Entry<String, ?> entry : storage.preferences.getAll().entrySet()) {
                if (entry.getKey().startsWith(prefix) && entry.getValue() instanceof String) {
                    byte[] plain = cipher.decrypt(Base64.decode((String) entry.getValue(), Base64.DEFAULT));
                    all.put(entry.getKey().substring(prefix.length()), new String(plain, SecureStorage.charset));
                }
            }
        } catch (Exception e) {
            forwarder.onFailure(e);
            return;
        }
        forwarder.onSuccess(all);
    }

    @Override
    public void onFailure(Exception e) {
        forwarder.onFailure(e);
    }
}
