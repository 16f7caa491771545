/*
 * The secure-storage core, and the handler of its method channel (MainActivity registers it).
 * Each call is wrapped with its MethodResult in a PendingCall and run by a PlatformBridge call step
 * (the default kind of onSuccess, kind 12 here). A store not yet initialized for the call's
 * options first runs the kind 9 step, which recovers a wrapped key left in the other key-store
 * file and initializes the store; its kind 10 step installs the preferences and resumes the call.
 * Values are kept AES-encrypted (StorageCipher) in the options' preference file; the AES key is
 * wrapped by a key pair of the device key store (KeyCipher), and with biometric options it is
 * unwrapped by the cipher a biometric prompt authenticates (kind 11).
 */
package unnamed;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;
import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SecureStorage implements CallHandler {
    public static final Charset charset = StandardCharsets.UTF_8;

    public final Context appContext;
    public StorageOptions options;
    public KeyCipher cipherProvider;
    /** The options' value file; null until the kind 10 step installs it. */
    public SharedPreferences preferences;
    public StorageCipher storageCipher;
    /** The "options" argument the current options were read from. */
    private Object optionsArgument;
    /** Runs the biometric prompt's negative-button listener. */
    private final ExecutorService promptExecutor = Executors.newSingleThreadExecutor();

    public SecureStorage(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /** New options (the call's "options" argument) start a new, uninitialized store. */
    @Override
    public void onMethodCall(MethodCall call, MethodResult result) {
        Object argument = call.argument("options");
        if (options == null || !Objects.equals(argument, optionsArgument)) {
            optionsArgument = argument;
            options = StorageOptions.fromMap((Map<?, ?>) argument);
            cipherProvider = KeyWrapAlgorithm.RSA_ECB_OAEPwithSHA_256andMGF1Padding.cipherFactory.create(appContext, options);
            preferences = null;
            storageCipher = null;
        }
        PlatformBridge step = new PlatformBridge(this, options, new PendingCall(result, call), 12, true);
        if (preferences == null) {
            new PlatformBridge(this, options, step, 9).onSuccess(null);
        } else {
            step.onSuccess(null);
        }
    }

    public boolean isDeviceSecure() {
        return appContext.getSystemService(KeyguardManager.class).isDeviceSecure();
    }

    public void deleteAll() {
        preferences.edit().clear().apply();
    }

    /** Hands the storage cipher made by initializeStore to the callback; every caller passes false for the flag. */
    public void runWithCipher(ResultCallback callback, boolean flag) {
        callback.onSuccess(storageCipher);
    }

    /**
     * Makes the storage cipher for the store in `record`, then resumes `next`. With biometric
     * options the key pair's unwrap cipher is first authenticated by a biometric prompt, and the
     * kind 11 step finishes with the prompt's cipher.
     */
    public void initializeStore(CallRecord record, PlatformBridge next) {
        try {
            if (options.biometric) {
                PlatformBridge unlock = new PlatformBridge(this, next, record, 11);
                BiometricPrompt.Builder builder = BiometricCompat.createBuilder(record.context).setTitle(options.promptTitle);
                BiometricCompat.setNegativeButtonWithExecutor(builder, options.promptCancel, promptExecutor,
                        new NegativeButtonListener(unlock, record.context.getMainExecutor()));
                builder.build().authenticate(BiometricCompat.createCryptoObject(cipherProvider.unwrapCipher()),
                        new CancellationSignal(), record.context.getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
                            @Override
                            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                                unlock.onSuccess(result);
                            }

                            @Override
                            public void onAuthenticationError(int code, CharSequence message) {
                                unlock.onFailure(new Exception("Biometric authentication failed: " + message));
                            }
                        });
                return;
            }
            storageCipher = cipherProvider.createStorageCipher(record.context, null);
        } catch (Exception e) {
            next.onFailure(e);
            return;
        }
        next.onSuccess(null);
    }

    public void reportBiometricFailure(CallRecord record, ResultCallback callback, Exception e, String message) {
        Log.e("FlutterSecureStorage", message + " (store '" + record.name + "')", e);
        callback.onFailure(new Exception(message, e));
    }

    /**
     * Logs a failed operation. With resetOnError the store's values are wiped and true tells the
     * caller to retry once on the emptied store; otherwise false.
     */
    public static boolean handleStorageError(SecureStorage storage, String operation, String key, Exception e) {
        Log.e("FlutterSecureStorage", operation + " of '" + key + "' failed", e);
        if (!storage.options.resetOnError) {
            return false;
        }
        storage.deleteAll();
        return true;
    }
}
