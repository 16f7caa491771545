/*
 * A small operation with several roles, chosen by the constructor's last argument (the kind):
 * - kind 1: the "flutter/accessibility" message channel of the kind 3 bridge; setHandler installs
 *   the handler of the messages the Dart side sends on it;
 * - kind 5: the secure-storage write step (see its constructor).
 */
package unnamed;

import android.util.Base64;

public final class ChannelOperation implements ResultCallback {
    public int kind;
    public Messenger messenger;
    public String name;

    /** Kind 1. The messages are in the standard codec; the null task queue keeps them on the platform thread. */
    public ChannelOperation(MessageBus messenger, String name, ValueCodec codec, Object taskQueue, int kind) {
        this.kind = kind;
        this.messenger = messenger;
        this.name = name;
    }

    public SecureStorage storage;
    public String key;
    public String value;
    public ResultForwarder forwarder;

    /** Kind 5: writes `value` under `key` once runWithCipher supplies the storage cipher. */
    public ChannelOperation(SecureStorage storage, String key, String value, ResultForwarder forwarder, int kind) {
        this.kind = kind;
        this.storage = storage;
        this.key = key;
        this.value = value;
        this.forwarder = forwarder;
    }

    /** Kind 5: stores the Base64 of the encrypted value and answers the write. */
    @Override
    public void onSuccess(Object cipher) {
        try {
            byte[] sealed = ((StorageCipher) cipher).encrypt(value.getBytes(SecureStorage.charset));
            storage.preferences.edit().putString(key, Base64.encodeToString(sealed, Base64.DEFAULT)).apply();
        } catch (Exception e) {
            forwarder.onFailure(e);
            return;
        }
        forwarder.onSuccess(null);
    }

    @Override
    public void onFailure(Exception e) {
        forwarder.onFailure(e);
    }

    public void setHandler(HandlerHolder handler) {
        messenger.setMessageHandler(name, handler);
    }
}
