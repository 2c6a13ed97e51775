/*
 * Parses a JSON string into an object and hands it, with the event name and channel, to
 * DataLinkReporter.onCustomEvent, returning that call's result.
 */
package jaldalix.optional.datalink

import com.bytedance.ttgame.tob.optional.datalink.impl.DataLinkMethodItem
import org.json.JSONObject

class JsonEventReporter(
    private val eventName: String,
    private val jsonParams: String,
    private val channel: String
) : () -> Boolean {
    override fun invoke(): Boolean {
        return sendJsonEvent()
    }

    fun sendJsonEvent(): Boolean {
        DataLinkParameterChecker.checkNotBlank(DataLinkMethodItem.CustomEvent.toString(), "eventName", eventName)
        // A blank jsonParams is replaced by the text of an empty JSONObject, so input such as "  "
        // is parsed as an empty object.
        val data = DataLinkParameterChecker.parseJsonObject(
            DataLinkMethodItem.CustomEvent.toString(),
            "jsonParams",
            jsonParams.ifBlank { JSONObject().toString() }
        )

        return DataLinkReporter.onCustomEvent(eventName, data, channel)
    }
}
