/*
 * Algorithms that wrap the storage AES key with a key pair of the device key store. Each constant's
 * cipherFactory makes the KeyCipher for a store's options.
 */
package unnamed;

import android.content.Context;

public enum KeyWrapAlgorithm {
    RSA_ECB_OAEPwithSHA_256andMGF1Padding(KeyCipher::new);

    public final CipherFactory cipherFactory;

    KeyWrapAlgorithm(CipherFactory cipherFactory) {
        this.cipherFactory = cipherFactory;
    }

    public interface CipherFactory {
        KeyCipher create(Context context, StorageOptions options);
    }
}
