/*
 * Stand-in for the shared_preferences plugin's SharedPreferencesAsyncApi: the suspending
 * preference API that PlatformBridge kind 17 implements. Only the members the code overrides.
 */
package io.flutter.plugins.sharedpreferences

interface SharedPreferencesAsyncApi {
    suspend fun setBool(key: String, value: Boolean, options: SharedPreferencesPigeonOptions)

    suspend fun setString(key: String, value: String, options: SharedPreferencesPigeonOptions)

    suspend fun setInt(key: String, value: Long, options: SharedPreferencesPigeonOptions)

    suspend fun setDouble(key: String, value: Double, options: SharedPreferencesPigeonOptions)

    suspend fun setEncodedStringList(key: String, value: String, options: SharedPreferencesPigeonOptions)

    suspend fun setDeprecatedStringList(key: String, value: List<String>, options: SharedPreferencesPigeonOptions)

    suspend fun getString(key: String, options: SharedPreferencesPigeonOptions): String?

    suspend fun getBool(key: String, options: SharedPreferencesPigeonOptions): Boolean?

    suspend fun getDouble(key: String, options: SharedPreferencesPigeonOptions): Double?

    suspend fun getInt(key: String, options: SharedPreferencesPigeonOptions): Long?

    suspend fun getPlatformEncodedStringList(key: String, options: SharedPreferencesPigeonOptions): List<String>?

    suspend fun getStringList(key: String, options: SharedPreferencesPigeonOptions): List<String>?

    suspend fun clear(allowList: List<String>?, options: SharedPreferencesPigeonOptions)

    suspend fun getAll(allowList: List<String>?, options: SharedPreferencesPigeonOptions): Map<String, Any>

    suspend fun getKeys(allowList: List<String>?, options: SharedPreferencesPigeonOptions): List<String>
}
