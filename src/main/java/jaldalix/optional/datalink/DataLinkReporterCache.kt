/*
 * Holds one user id in memory and mirrors it to CachedDataUtils under a fixed key, so getUserId
 * can read it back from storage when memory is empty. Both methods share the lock. Store failures
 * are logged, not thrown.
 */
package jaldalix.optional.datalink

import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils

internal object DataLinkReporterCache {

    private const val TAG = "DataLinkReporterCache"

    private const val USER_ID_CACHE_KEY = "osdk_game_user_id_dl"

    private val lock = Any()

    @Volatile
    private var cachedUserId: String? = null

    // The persisted value is read at most once.
    @Volatile
    private var cacheLoadAttempted = false

    fun setUserId(userId: String?) {
        // Null or empty ids are ignored, so this method can't clear a stored id.
        if (userId.isNullOrEmpty()) return
        synchronized(lock) {
            // An unchanged id skips the store write.
            if (userId != cachedUserId) {
                cachedUserId = userId
                try {
                    CachedDataUtils.putString(USER_ID_CACHE_KEY, userId)
                } catch (t: Throwable) {
                    ALogger.w(TAG, "putString failed!", t)
                }
            }
        }
    }

    fun getUserId(): String? {
        val current = cachedUserId
        if (!current.isNullOrEmpty()) return current
        synchronized(lock) {
            val sync = cachedUserId
            // Rechecked under the lock because another thread may have set it meanwhile.
            if (!sync.isNullOrEmpty()) return sync
            // After one load attempt, even an empty or failed one, calls return null until
            // setUserId supplies an id.
            if (cacheLoadAttempted) return null
            // Set before the read, so a thrown read still uses up the single attempt.
            cacheLoadAttempted = true
            return try {
                val loaded = CachedDataUtils.getString(USER_ID_CACHE_KEY, "")
                when {
                    loaded.isNullOrEmpty() -> null
                    else -> {
                        cachedUserId = loaded
                        loaded
                    }
                }
            } catch (t: Throwable) {
                ALogger.w(TAG, "getString failed!", t)
                null
            }
        }
    }
}
