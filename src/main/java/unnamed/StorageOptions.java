/*
 * Options of one secure store, read from the "options" map of a secure-storage method call:
 * the preference file holding the values, the prefix alias of their keys, whether the wrapped key
 * lives in the store's own key-store file (a namespace), reset on error, and biometric unlock.
 */
package unnamed;

import java.util.Map;

public final class StorageOptions {
    public final String name;
    /** Alias that prefixes the value keys (StorageKeys); null selects the default prefix. */
    public final String keyAlias;
    /** Non-null when the wrapped key is kept in "FlutterSecureKeyStorage:<namespace>". */
    public final String namespace;
    public final boolean resetOnError;
    /** Unlock the store with a biometric prompt whose cipher unwraps the storage key. */
    public final boolean biometric;
    public final boolean strongBiometricsOnly;
    public final String promptTitle;
    public final String promptCancel;

    public StorageOptions(String name, String keyAlias, String namespace, boolean resetOnError, boolean biometric,
            boolean strongBiometricsOnly, String promptTitle, String promptCancel) {
        this.name = name;
        this.keyAlias = keyAlias;
        this.namespace = namespace;
        this.resetOnError = resetOnError;
        this.biometric = biometric;
        this.strongBiometricsOnly = strongBiometricsOnly;
        this.promptTitle = promptTitle;
        this.promptCancel = promptCancel;
    }

    /**
     * Keys: "preferencesName" (default "FlutterSecureStorage"), "keyAlias", "sharedKeyStore"
     * (the store's own key-store file), "resetOnError", "biometric", "strongBiometricsOnly",
     * "promptTitle", "promptCancel". A null map gives the defaults.
     */
    public static StorageOptions fromMap(Map<?, ?> map) {
        if (map == null) {
            map = Map.of();
        }
        String name = map.get("preferencesName") instanceof String ? (String) map.get("preferencesName") : "FlutterSecureStorage";
        return new StorageOptions(name, (String) map.get("keyAlias"),
                Boolean.TRUE.equals(map.get("sharedKeyStore")) ? name : null,
                Boolean.TRUE.equals(map.get("resetOnError")), Boolean.TRUE.equals(map.get("biometric")),
                Boolean.TRUE.equals(map.get("strongBiometricsOnly")),
                map.get("promptTitle") instanceof String ? (String) map.get("promptTitle") : "Unlock secure storage",
                map.get("promptCancel") instanceof String ? (String) map.get("promptCancel") : "Cancel");
    }

    public String preferencesName() {
        return name;
    }

    /**
     * True when the wrapped key belongs in the key-store file named after the shared preferences
     * file ("FlutterSecureKeyStorage:<name>") rather than in the common "FlutterSecureKeyStorage".
     */
    public boolean usesSharedKeyStore() {
        return namespace != null;
    }

    public StorageOptions withNamespace(String namespace) {
        return new StorageOptions(name, keyAlias, namespace, resetOnError, biometric, strongBiometricsOnly, promptTitle, promptCancel);
    }

    public StorageOptions withoutNamespace() {
        return withNamespace(null);
    }

    /** The preference file that holds this store's wrapped key. */
    public String keyStoreName() {
        return namespace == null ? "FlutterSecureKeyStorage" : "FlutterSecureKeyStorage:" + namespace;
    }
}
