/*
 * The kind 17 bridge's preference tasks: each is the block PlatformBridge hands to withContext on
 * its serial IO context, and reads or writes the SharedPreferences file its options name. Doubles
 * are kept as marked strings and setEncodedStringList's JSON arrays under their own marker, so
 * getAll gives each value back in the type it was set with. The Continuation slot of each
 * constructor is a compiled lambda's completion; PlatformBridge passes null and it is not used.
 */
package unnamed

import io.flutter.plugins.sharedpreferences.SharedPreferencesPigeonOptions
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray

private const val DOUBLE_PREFIX = "!double!"
private const val JSON_LIST_PREFIX = "!json!"

private fun jsonList(stored: String): List<String> {
    val array = JSONArray(stored.removePrefix(JSON_LIST_PREFIX))
    return List(array.length()) { array.getString(it) }
}

private fun typedValue(stored: Any?, encoder: ListEncoder): Any? = when {
    stored !is String -> stored
    stored.startsWith(DOUBLE_PREFIX) -> stored.removePrefix(DOUBLE_PREFIX).toDouble()
    stored.startsWith(JSON_LIST_PREFIX) -> jsonList(stored)
    else -> encoder.decode(stored) ?: stored
}

/** Over the keys the allow list admits (all when it is null): 0 clear, 1 getAll, 2 getKeys. */
class PreferencesListTask(
    private val bridge: PlatformBridge,
    private val options: SharedPreferencesPigeonOptions,
    private val allowList: List<String>?,
    completion: Continuation<*>?,
    private val selector: Int
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val preferences = PlatformBridge.getSharedPreferencesFor(bridge, options)
        val admitted = preferences.all.filterKeys { allowList == null || it in allowList }
        return when (selector) {
            0 -> {
                val editor = preferences.edit()
                admitted.keys.forEach { editor.remove(it) }
                editor.commit()
                Unit
            }
            1 -> admitted.mapValues { typedValue(it.value, bridge.primary as ListEncoder) }
            else -> admitted.keys.toList()
        }
    }
}

/**
 * Reads one key, null when it is missing: 0 bool, 1 double, 2 long, 3 a ListEncoder list, 4
 * string, 5 a setEncodedStringList list.
 */
class PreferenceReadTask(
    private val bridge: PlatformBridge,
    private val options: SharedPreferencesPigeonOptions,
    private val key: String,
    completion: Continuation<*>?,
    private val selector: Int
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val preferences = PlatformBridge.getSharedPreferencesFor(bridge, options)
        if (!preferences.contains(key)) {
            return null
        }
        return when (selector) {
            0 -> preferences.getBoolean(key, false)
            1 -> preferences.getString(key, null)!!.removePrefix(DOUBLE_PREFIX).toDouble()
            2 -> preferences.getLong(key, 0L)
            3 -> (bridge.primary as ListEncoder).decode(preferences.getString(key, null)!!)
            4 -> preferences.getString(key, null)
            else -> preferences.getString(key, null)!!.takeIf { it.startsWith(JSON_LIST_PREFIX) }?.let { jsonList(it) }
        }
    }
}

/**
 * Stores one string: a list in the bridge's ListEncoder form (setDeprecatedStringList), or with
 * selector 0 the caller's JSON-encoded list under its marker, with 1 a plain string.
 */
class PreferenceWriteTask private constructor(
    private val bridge: PlatformBridge,
    private val options: SharedPreferencesPigeonOptions,
    private val key: String,
    private val stored: String
) : suspend (CoroutineScope) -> Unit {
    constructor(
        bridge: PlatformBridge,
        value: List<String>,
        options: SharedPreferencesPigeonOptions,
        key: String,
        completion: Continuation<*>?
    ) : this(bridge, options, key, (bridge.primary as ListEncoder).encode(value))

    constructor(
        bridge: PlatformBridge,
        options: SharedPreferencesPigeonOptions,
        key: String,
        value: String,
        completion: Continuation<*>?,
        selector: Int
    ) : this(bridge, options, key, if (selector == 0) JSON_LIST_PREFIX + value else value)

    override suspend fun invoke(scope: CoroutineScope) {
        PlatformBridge.getSharedPreferencesFor(bridge, options).edit().putString(key, stored).commit()
    }
}

class PutBooleanTask(
    private val bridge: PlatformBridge,
    private val options: SharedPreferencesPigeonOptions,
    private val key: String,
    private val value: Boolean,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        PlatformBridge.getSharedPreferencesFor(bridge, options).edit().putBoolean(key, value).commit()
    }
}

class PutDoubleTask(
    private val bridge: PlatformBridge,
    private val options: SharedPreferencesPigeonOptions,
    private val key: String,
    private val value: Double,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        PlatformBridge.getSharedPreferencesFor(bridge, options).edit().putString(key, DOUBLE_PREFIX + value).commit()
    }
}

class PutLongTask(
    private val bridge: PlatformBridge,
    private val options: SharedPreferencesPigeonOptions,
    private val key: String,
    private val value: Long,
    completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        PlatformBridge.getSharedPreferencesFor(bridge, options).edit().putLong(key, value).commit()
    }
}
