/*
 * Preference keys of stored values: the call's "key" argument behind the prefix of the store's
 * key alias, so readAll and the key recovery can tell value entries apart.
 */
package unnamed;

public final class StorageKeys {
    private StorageKeys() {
    }

    public static String prefix(String keyAlias) {
        return (keyAlias == null ? "SecureStorageValue" : keyAlias) + "_";
    }

    public static String keyFor(SecureStorage storage, MethodCall call) {
        return prefix(storage.options.keyAlias) + call.argument("key");
    }
}
