/*
 * Secure storage through MainActivity's "pmp/secure_storage" channel, over the software
 * AndroidKeyStore stand-in.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public final class SecureStorageTest {
    private static final String CHANNEL = "pmp/secure_storage";
    /**
     * Reply ids handed out by send, counted up so each raw send gets its own id.
     */
    private static int nextReply = 1_000_000;

    private ChannelHarness app;
    private Context context;

    @Before
    public void setUp() {
        // The key store is installed before ChannelHarness.start, and a fresh app is started for
        // each test.
        SoftwareKeyStore.install();
        app = ChannelHarness.start();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Two values are written with default options. The "FlutterSecureStorage" preferences then
     * hold two entries, neither containing its plaintext, and "FlutterSecureKeyStorage" holds the
     * wrapped key.
     */
    @Test
    public void writesReadsAndDeletesEncryptedValues() {
        Map<String, Object> options = Map.of();
        assertNull(call("write", options, "first", "alpha"));
        assertNull(call("write", options, "second", "beta"));
        assertEquals("alpha", call("read", options, "first"));
        assertEquals("beta", call("read", options, "second"));
        Map<String, ?> stored = context.getSharedPreferences("FlutterSecureStorage", 0).getAll();
        assertEquals(2, stored.size());
        for (Object value : stored.values()) {
            assertFalse(value.toString().contains("alpha") || value.toString().contains("beta"));
        }
        assertNotNull(wrappedKey("FlutterSecureKeyStorage"));
        assertEquals(true, call("containsKey", options, "first"));
        assertEquals(false, call("containsKey", options, "third"));
        assertEquals(Map.of("first", "alpha", "second", "beta"), call("readAll", options));
        // Deleting one key leaves the other. deleteAll leaves readAll with an empty map.
        assertNull(call("delete", options, "first"));
        assertNull(call("read", options, "first"));
        assertEquals(Map.of("second", "beta"), call("readAll", options));
        assertNull(call("deleteAll", options));
        assertEquals(Map.of(), call("readAll", options));
    }

    @Test
    public void writeWithoutValueIsRefused() {
        // A write with no value comes back as an error with code "null", and the key is not
        // stored.
        EnvelopeException e = assertThrows(EnvelopeException.class, () -> call("write", Map.of(), "first"));
        assertEquals("null", e.code);
        assertEquals(false, call("containsKey", Map.of(), "first"));
    }

    @Test
    public void storageErrorsWipeValuesOnlyWithResetOnError() {
        Map<String, Object> keep = Map.of();
        Map<String, Object> reset = Map.of("resetOnError", true);
        assertNull(call("write", keep, "first", "alpha"));
        SharedPreferences values = context.getSharedPreferences("FlutterSecureStorage", 0);
        // The first stored entry is overwritten with Base64 of 40 zero bytes, so decrypting it
        // fails.
        values.edit().putString(values.getAll().keySet().iterator().next(), Base64.encodeToString(new byte[40], 0)).commit();
        // Without resetOnError the read fails but the broken entry remains, so containsKey is
        // still true.
        assertThrows(EnvelopeException.class, () -> call("read", keep, "first"));
        assertEquals(true, call("containsKey", keep, "first"));
        // The failed read wipes the store and is retried once, finding nothing.
        assertNull(call("read", reset, "first"));
        assertEquals(false, call("containsKey", reset, "first"));
        // A call failing while it is dispatched (a non-string value) wipes the store and says so.
        assertNull(call("write", reset, "second", "beta"));
        // A value of 5 is not a String. Without reset the write fails; with reset it returns "Data
        // has been reset". The store is wiped, so "second" is gone as well.
        assertThrows(EnvelopeException.class, () -> app.call(CHANNEL, "write", Map.of("options", keep, "key", "x", "value", 5)));
        assertEquals("Data has been reset", app.call(CHANNEL, "write", Map.of("options", reset, "key", "x", "value", 5)));
        assertEquals(Map.of(), call("readAll", reset));
    }

    @Test
    public void movesWrappedKeyFromNamespacedToSharedKeyStore() {
        // With a preferences name and sharedKeyStore set, the wrapped key is saved under the
        // name-suffixed key store and not in the plain one.
        assertNull(call("write", Map.of("preferencesName", "prefs", "sharedKeyStore", true), "first", "alpha"));
        assertNotNull(wrappedKey("FlutterSecureKeyStorage:prefs"));
        assertNull(wrappedKey("FlutterSecureKeyStorage"));
        // Without the namespace the store finds its key in the shared file only once it is moved.
        assertEquals("alpha", call("read", Map.of("preferencesName", "prefs"), "first"));
        assertNotNull(wrappedKey("FlutterSecureKeyStorage"));
    }

    @Test
    public void biometricPromptCipherUnlocksStore() throws Exception {
        Map<String, Object> options = Map.of("biometric", true);
        // The write waits on the biometric prompt, so no reply exists yet and a prompt is showing.
        int first = send("write", args(options, "first", "alpha"));
        assertFalse(app.jni.replies.containsKey(first));
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        // Robolectric's own success carries no CryptoObject, so no cipher can unwrap the key.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // The first write's reply is the decrypt-failure error.
        EnvelopeException e = assertThrows(EnvelopeException.class, () -> reply(first));
        assertEquals("Biometric key decrypt failed after successful authentication", e.getMessage());

        // A fresh write succeeds once the prompt is given the store's unwrap cipher.
        int second = send("write", args(options, "first", "alpha"));
        unlockWithPromptCipher(options);
        assertNull(reply(second));
        // Other options re-create the store; back on the biometric ones, the prompt's cipher unwraps the saved key.
        assertEquals(true, call("containsKey", Map.of(), "first"));
        // The read needs the prompt again, and with the cipher it returns the value written
        // earlier.
        int read = send("read", args(options, "first"));
        unlockWithPromptCipher(options);
        assertEquals("alpha", reply(read));
    }

    /** Delivers success to the waiting prompt with a CryptoObject around the store's unwrap cipher. */
    private void unlockWithPromptCipher(Map<String, Object> options) throws Exception {
        // Builds the store's unwrap cipher for these options with the RSA OAEP factory and wraps
        // it in a CryptoObject. Reflection then fetches the shadow's current session callback and
        // calls onAuthenticationSucceeded with an AuthenticationResult that is also built by
        // reflection.
        BiometricPrompt.CryptoObject crypto = new BiometricPrompt.CryptoObject(KeyWrapAlgorithm.RSA_ECB_OAEPwithSHA_256andMGF1Padding
                .cipherFactory.create(context, StorageOptions.fromMap(options)).unwrapCipher());
        Object session = ReflectionHelpers.getStaticField(ShadowBiometricPrompt.class, "currentAuthenticateSession");
        BiometricPrompt.AuthenticationCallback callback = ReflectionHelpers.getField(session, "callback");
        callback.onAuthenticationSucceeded(ReflectionHelpers.callConstructor(BiometricPrompt.AuthenticationResult.class,
                ClassParameter.from(BiometricPrompt.CryptoObject.class, crypto), ClassParameter.from(int.class, 2)));
    }

    private String wrappedKey(String keyStore) {
        // Reads the wrapped key from the named preferences file, or null when that file has no
        // such entry.
        return context.getSharedPreferences(keyStore, 0).getString(PlatformBridge.KEY_WRAPPED, null);
    }

    /**
     * Sends through the harness and waits for the decoded reply. Error envelopes surface as
     * EnvelopeException.
     */
    private Object call(String method, Map<String, Object> options, String... keyValue) {
        return app.call(CHANNEL, method, args(options, keyValue));
    }

    /**
     * "key" is added only when one string is given, and "value" only when two are. So call("read",
     * o, "k") sends no value and call("readAll", o) sends neither.
     */
    private static Map<String, Object> args(Map<String, Object> options, String... keyValue) {
        Map<String, Object> args = new HashMap<>();
        args.put("options", options);
        if (keyValue.length > 0) {
            args.put("key", keyValue[0]);
        }
        if (keyValue.length > 1) {
            args.put("value", keyValue[1]);
        }
        return args;
    }

    /** Sends a call without waiting for its reply; returns the reply id. */
    private int send(String method, Map<String, Object> args) {
        int id = nextReply++;
        ByteBuffer message = PigeonCodec.INSTANCE.encodeMethodCall(new MethodCall(method, args));
        message.flip();
        app.jni.handlePlatformMessage(CHANNEL, message, id);
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    private Object reply(int id) {
        // Waits for the reply to the given id. Missing reply bytes give null; otherwise the
        // envelope is decoded, and an error envelope throws EnvelopeException.
        app.awaitReply(id);
        byte[] reply = app.jni.replies.get(id);
        return reply == null ? null : PigeonCodec.INSTANCE.decodeEnvelope(ByteBuffer.wrap(reply));
    }
}
