/*
 * Reports a role login as an osdk_login_role event when invoked: it checks the user id, role id
 * and last login time, checks the channel, sets the unique id, builds the JSON with any extra
 * params, passes it to trySendOrCache and requests an async flush. It has no cloud-channel filter
 * and returns true on every path that completes.
 */
package jaldalix.optional.datalink

import com.bytedance.ttgame.tob.optional.datalink.impl.DataLinkMethodItem
import com.volcengine.zeus.transform.ZeusTransformUtils
import org.json.JSONObject

internal class RoleLoginEventTask(
    private val gameUserId: String,
    private val gameRoleId: String,
    private val gameRoleLastLoginTime: Long,
    private val channel: String,
    params: Map<String, Any>?
) : () -> Boolean {
    private val extraParams = ZeusTransformUtils.wrapperContextForParams(params, Map::class.java, "jaldalix.plugin.datalink") as Map<String, Any>?

    override fun invoke(): Boolean {
        DataLinkParameterChecker.checkNotBlank(
            DataLinkMethodItem.OnRoleLogin.toString(),
            "gameUserId",
            gameUserId
        )
        DataLinkParameterChecker.checkNotBlank(
            DataLinkMethodItem.OnRoleLogin.toString(),
            "gameRoleId",
            gameRoleId
        )
        // The lower bound is 0, so a last login time of 0 passes while -1 fails.
        DataLinkParameterChecker.checkAtLeast(
            DataLinkMethodItem.OnRoleLogin.toString(),
            "gameRoleLastLoginTime",
            gameRoleLastLoginTime,
            0L
        )
        DataLinkReporter.checkChannelComponentInternal(channel)
        DataLinkReporter.setUniqueId(gameUserId)
        val json = JSONObject()
        json.put("game_user_id", gameUserId)
        json.put("game_role_id", gameRoleId)
        json.put("game_role_last_login_time", gameRoleLastLoginTime)
        DataLinkReporter.putExtraParams(json, extraParams)
        // The flush below is requested after the event has been passed to trySendOrCache.
        DataLinkReporter.trySendOrCache("osdk_login_role", json)
        DataLinkReporter.flushLogsAsync()
        return true
    }
}
