/*
 * Treats the app as debug when the core config's debugMode is set, otherwise when applicationInfo
 * has FLAG_DEBUGGABLE; a null applicationInfo gives false.
 */
package jaldalix.optional.datalink

import android.content.pm.ApplicationInfo

internal object DebugModeChecker : () -> Boolean {
    override fun invoke(): Boolean = isDebugMode()

    fun isDebugMode(): Boolean {
        if (DataLinkReporter.getCoreData().config.debugMode) {
            return true
        }

        return DataLinkReporter.getCoreData().appContext
            .applicationInfo?.run { (flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0 } ?: false
    }
}
