/*
 * Reports an account registration as osdk_register_account, in the same order as the login
 * reporter: check the user id, abandon the event for non-cloud_game channels in a cloud session,
 * set the unique id, then send the id plus extra params.
 */
package jaldalix.optional.datalink

import com.bytedance.ttgame.tob.optional.datalink.impl.DataLinkMethodItem
import org.json.JSONObject

internal class AccountRegisterReporter(
    private val gameUserId: String, private val channel: String, private val params: Map<String, Any>,
    private val registerMethod: String
) : () -> Boolean {

    // 入口点方法
    override fun invoke(): Boolean {
        return onAccountRegister()
    }

    fun onAccountRegister(): Boolean {
        DataLinkParameterChecker.checkNotBlank(DataLinkMethodItem.OnAccountRegister.toString(),
            "gameUserId",
            gameUserId
        )
        if (DataLinkReporter.getCommonApi().isRunningCloud() && channel != "cloud_game") {
            DataLinkReporter.abandonCloudEvent("osdk_register_account")
            return true
        }

        DataLinkReporter.checkChannelComponentInternal(channel)
        DataLinkReporter.setUniqueId(gameUserId)

        val data = JSONObject().apply {
            put("game_user_id", gameUserId)
        }
        DataLinkReporter.putExtraParams(data, params)
        DataLinkReporter.trySendOrCache("osdk_register_account", data)

        // Only in a cloud session is the registration also passed to the app log with
        // registerMethod and logged as sent; unlike login, no async flush follows.
        if (DataLinkReporter.getCommonApi().isRunningCloud()) {
            DataLinkReporter.getAppLog().onEventRegister(registerMethod, true)
            DataLinkReporter.logEventSent("register")
        }
        return true
    }
}
