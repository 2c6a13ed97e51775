/*
 * Reports a role registration as an osdk_register_role event when invoked, after checking that the
 * user and role ids are not blank and checking the channel. It sets the unique id and merges extra
 * params into the JSON before passing it to trySendOrCache, and returns true on every path that
 * completes.
 */
package jaldalix.optional.datalink

import com.bytedance.ttgame.tob.optional.datalink.impl.DataLinkMethodItem
import com.volcengine.zeus.transform.ZeusTransformUtils
import org.json.JSONObject

internal class RoleRegisterEventTask(
    private val gameUserId: String,
    private val gameRoleId: String,
    private val channel: String,
    params: Map<String, Any>?
) : () -> Boolean {
    private val extraParams = ZeusTransformUtils.wrapperContextForParams(params, Map::class.java, "jaldalix.plugin.datalink") as Map<String, Any>?

    override fun invoke(): Boolean {
        DataLinkParameterChecker.checkNotBlank(
            DataLinkMethodItem.OnRoleRegister.toString(),
            "gameUserId",
            gameUserId
        )
        DataLinkParameterChecker.checkNotBlank(
            DataLinkMethodItem.OnRoleRegister.toString(),
            "gameRoleId",
            gameRoleId
        )
        DataLinkReporter.checkChannelComponentInternal(channel)
        DataLinkReporter.setUniqueId(gameUserId)
        val json = JSONObject()
        json.put("game_user_id", gameUserId)
        json.put("game_role_id", gameRoleId)
        DataLinkReporter.putExtraParams(json, extraParams)
        DataLinkReporter.trySendOrCache("osdk_register_role", json)
        // Unlike the login and pay tasks, no flushLogsAsync call is made after queuing this event.
        return true
    }
}
