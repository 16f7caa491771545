/*
 * Static wrappers over the platform BiometricPrompt API: builder creation, negative-button setup,
 * CryptoObject creation around a Cipher, and a cast of an authentication result. Callers need a
 * platform level that has BiometricPrompt.
 */
package unnamed;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;

import java.util.concurrent.ExecutorService;

import javax.crypto.Cipher;

public abstract class BiometricCompat {

    public static BiometricPrompt.Builder createBuilder(Context context) {
        return new BiometricPrompt.Builder(context);
    }

    /**
     * Both negative-button methods make the same call. The listener runs on the given executor
     * when the button is pressed.
     */
    public static void setNegativeButtonWithExecutor(BiometricPrompt.Builder builder, CharSequence charSequence, ExecutorService executor, NegativeButtonListener listener) {
        builder.setNegativeButton(charSequence, executor, listener);
    }

    public static BiometricPrompt.CryptoObject createCryptoObject(Cipher cipher) {
        return new BiometricPrompt.CryptoObject(cipher);
    }

    public static void noop() {}

    public static void setNegativeButtonCompat(BiometricPrompt.Builder builder, CharSequence charSequence, ExecutorService executor, NegativeButtonListener listener) {
        builder.setNegativeButton(charSequence, executor, listener);
    }

    public static void castAuthenticationResult(Object obj) {
        BiometricPrompt.AuthenticationResult result = (BiometricPrompt.AuthenticationResult) obj;
    }
}
