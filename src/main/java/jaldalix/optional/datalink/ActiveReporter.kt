/*
 * Reports the osdk_active event after the same cloud channel gate, then flushes logs
 * asynchronously; invoke and onActive return true on both exits.
 */
package jaldalix.optional.datalink

import org.json.JSONObject

internal class ActiveReporter(private val channel: String, private val params: Map<String, Any>) : () -> Boolean {

    override fun invoke(): Boolean {
        return onActive()
    }

    fun onActive(): Boolean {
        if (DataLinkReporter.getCommonApi().isRunningCloud() && channel != "cloud_game") {
            DataLinkReporter.abandonCloudEvent("osdk_active")
            return true
        }
        DataLinkReporter.checkChannelComponentInternal(channel)
        // The payload has no fixed fields, only what putExtraParams adds.
        val data = JSONObject()
        DataLinkReporter.putExtraParams(data, params)
        DataLinkReporter.trySendOrCache("osdk_active", data)
        DataLinkReporter.flushLogsAsync()
        return true
    }
}
