/*
 * The key cipher of one store's options: wraps and unwraps the storage AES key with
 * RSA/ECB/OAEPWithSHA-256AndMGF1Padding under an RSA key pair of the device key store
 * ("AndroidKeyStore"), one pair per key-store namespace, made on first use. As a store's
 * cipherProvider it also turns the wrapped key kept in the key-store file into the StorageCipher.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

public final class KeyCipher {
    private static final String TRANSFORMATION = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
    // The device key store supports MGF1 with SHA-1 only.
    private static final OAEPParameterSpec OAEP =
            new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);

    public final StorageOptions options;
    public final String alias;

    public KeyCipher(Context context, StorageOptions options) {
        this.options = options;
        this.alias = context.getPackageName() + ".SecureStorageKey" + (options.namespace == null ? "" : ":" + options.namespace);
    }

    private KeyStore keyStore() throws GeneralSecurityException, IOException {
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        if (!store.containsAlias(alias)) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            generator.initialize(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setKeySize(2048)
                    .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA1)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                    .setUserAuthenticationRequired(options.biometric)
                    .build());
            generator.generateKeyPair();
        }
        return store;
    }

    public byte[] wrapKey(Key key) throws GeneralSecurityException, IOException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.WRAP_MODE, keyStore().getCertificate(alias).getPublicKey(), OAEP);
        return cipher.wrap(key);
    }

    /** A cipher ready to unwrap with the private key; biometric unlock authenticates this one. */
    public Cipher unwrapCipher() throws GeneralSecurityException, IOException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.UNWRAP_MODE, keyStore().getKey(alias, null), OAEP);
        return cipher;
    }

    public Key unwrapKey(byte[] wrapped) throws GeneralSecurityException, IOException {
        return unwrapCipher().unwrap(wrapped, "AES", Cipher.SECRET_KEY);
    }

    /**
     * Unwraps the key saved under PlatformBridge.KEY_WRAPPED in the options' key-store file, with
     * `unwrapper` (the cipher a biometric prompt authenticated) or else a new unwrap cipher. With
     * no saved key, a new 128-bit AES key is made, wrapped and saved there.
     */
    public StorageCipher createStorageCipher(Context context, Cipher unwrapper) throws GeneralSecurityException, IOException {
        SharedPreferences keyStore = context.getSharedPreferences(options.keyStoreName(), Context.MODE_PRIVATE);
        String wrapped = keyStore.getString(PlatformBridge.KEY_WRAPPED, null);
        if (wrapped != null) {
            Cipher cipher = unwrapper != null ? unwrapper : unwrapCipher();
            return new StorageCipher(cipher.unwrap(Base64.decode(wrapped, Base64.DEFAULT), "AES", Cipher.SECRET_KEY));
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128);
        SecretKey key = generator.generateKey();
        keyStore.edit().putString(PlatformBridge.KEY_WRAPPED, Base64.encodeToString(wrapKey(key), Base64.DEFAULT)).apply();
        return new StorageCipher(key);
    }
}
