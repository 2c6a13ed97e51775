/*
 * Sends a user-defined event under a prefixed name and tags the caller's params with
 * osdk_dl_custom set to 1, then sends a copy of them.
 */
package jaldalix.optional.datalink

import com.bytedance.ttgame.tob.optional.datalink.impl.DataLinkMethodItem
import org.json.JSONObject

class CustomEventReporter(
    private val eventName: String,
    private val params: JSONObject
) : () -> Boolean {
    // 入口点方法
    override fun invoke(): Boolean {
        return sendCustomEvent()
    }

    fun sendCustomEvent(): Boolean {
        // 用户自定义的事件额外添加一个tag
        DataLinkParameterChecker.checkNotBlank(DataLinkMethodItem.CustomEvent.toString(), "eventName", eventName)
        // For example, level_up becomes osdk_dl_custom_level_up, while osdk_dl_custom_level_up
        // stays as it is, so the prefix is never doubled.
        val customEventName = if (!eventName.startsWith("osdk_dl_custom_")) {
            "osdk_dl_custom_$eventName"
        } else {
            eventName
        }

        params.put("osdk_dl_custom", 1)
        DataLinkReporter.trySendOrCache(customEventName, JSONObject(params.toString()))
        return true
    }
}
