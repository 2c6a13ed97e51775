/*
 * Reports an account login as the osdk_login_account event: it checks the user id and login time,
 * drops the event in a cloud session under any other channel, sets the user id as the unique id,
 * then sends the id, time and extra params. Invoking the object runs this same path, and both
 * exits return true.
 */
package jaldalix.optional.datalink

import com.bytedance.ttgame.tob.optional.datalink.impl.DataLinkMethodItem
import org.json.JSONObject

internal class AccountLoginReporter(
    private val gameUserId: String,
    private val lastLoginTime: Long,
    private val channel: String,
    private val params: Map<String, Any>,
    private val loginMethod: String
) : () -> Boolean {

    // 入口点方法
    override fun invoke(): Boolean {
        return onAccountLogin()
    }

    fun onAccountLogin(): Boolean {
        DataLinkParameterChecker.checkNotBlank(DataLinkMethodItem.OnAccountLogin.toString(),
            "gameUserId",
            gameUserId
        )
        DataLinkParameterChecker.checkAtLeast(DataLinkMethodItem.OnAccountLogin.toString(),
            "gameUserLastLoginTime",
            lastLoginTime,
            0L)
        // In a cloud session only the cloud_game channel reports; any other channel abandons the
        // event and still returns true.
        if (DataLinkReporter.getCommonApi().isRunningCloud() && channel != "cloud_game") {
            DataLinkReporter.abandonCloudEvent("osdk_login_account")
            return true
        }

        DataLinkReporter.checkChannelComponentInternal(channel)
        DataLinkReporter.setUniqueId(gameUserId)

        val data = JSONObject().apply {
            put("game_user_id", gameUserId)
            put("game_user_last_login_time", lastLoginTime)
        }
        DataLinkReporter.putExtraParams(data, params)

        DataLinkReporter.trySendOrCache("osdk_login_account", data)

        if (DataLinkReporter.getCommonApi().isRunningCloud()) {
            DataLinkReporter.getAppLog().onEventLogin(loginMethod, true)
            DataLinkReporter.logEventSent("log_in")
        }

        DataLinkReporter.flushLogsAsync()
        return true
    }
}
