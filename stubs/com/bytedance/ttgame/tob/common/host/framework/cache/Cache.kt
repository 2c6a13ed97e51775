// Stand-in for the host's key-value cache and settings parser: keeps values in memory.
package com.bytedance.ttgame.tob.common.host.framework.cache

import com.google.gson.Gson
import java.util.concurrent.ConcurrentHashMap

object CachedDataUtils {
    private val values = ConcurrentHashMap<String, Any>()

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = values[key] as? Boolean ?: defaultValue

    fun putBoolean(key: String, value: Boolean) {
        values[key] = value
    }

    fun getString(key: String, defaultValue: String?): String? = values[key] as? String ?: defaultValue

    fun putString(key: String, value: String) {
        values[key] = value
    }
}

/** Parses the settings that the host's server gave under a name. */
object SettingsJsonParser {
    private val settings = ConcurrentHashMap<String, String>()

    /** The host's side: the settings JSON received for [name]. */
    fun putSettings(name: String, json: String) {
        settings[name] = json
    }

    fun <T> parse(clazz: Class<T>, name: String): T? = settings[name]?.let { Gson().fromJson(it, clazz) }
}
