/*
 * Turns each module-facing report call into one reporter task and hands it to
 * DataLinkReporter.runGuarded with the name of its DataLinkMethodItem, returning runGuarded's
 * Boolean unchanged. The object holds no state, so the calls need no particular order. The task
 * constructors take their fields in orders that differ from these methods' parameter lists. Since
 * most fields are Strings, a swapped pair still compiles, so each mapping below has to be kept
 * argument by argument.
 */
package jaldalix.optional.datalink

import com.bytedance.ttgame.tob.optional.datalink.impl.DataLinkMethodItem
import org.json.JSONObject

/**
 * 内部模块 (channel, cloud_game) 的上报入口: 每个方法经 DataLinkReporter.runGuarded 执行对应的上报任务,
 * sourceModule 作为任务的 channel, extraInfo 作为任务的扩展参数。
 */
internal object DataLinkEventTracker {

    /**
     * No user id is passed here; the task gets only the module name and the extra map.
     */
    fun reportGameActive(sourceModule: String, extraInfo: Map<String, Any?>?): Boolean =
        DataLinkReporter.runGuarded(DataLinkMethodItem.OnGameActive.toString(), ActiveReporter(sourceModule, extraInfo.asParams()))

    /**
     * AccountRegisterReporter takes the register method last, after the params map.
     */
    fun reportAccountRegister(gameUserId: String, registerMethod: String, sourceModule: String, extraInfo: Map<String, Any?>?): Boolean =
        DataLinkReporter.runGuarded(
            DataLinkMethodItem.OnAccountRegister.toString(),
            AccountRegisterReporter(gameUserId, sourceModule, extraInfo.asParams(), registerMethod)
        )

    fun reportRoleRegister(gameUserId: String, gameRoleId: String, sourceModule: String, extraInfo: Map<String, Any?>?): Boolean =
        DataLinkReporter.runGuarded(
            DataLinkMethodItem.OnRoleRegister.toString(),
            RoleRegisterEventTask(gameUserId, gameRoleId, sourceModule, extraInfo.asParams())
        )

    /**
     * The last-login time goes second and the login method last, after the params map.
     */
    fun reportAccountLogin(
        gameUserId: String,
        loginMethod: String,
        gameUserLastLoginTime: Long,
        sourceModule: String,
        extraInfo: Map<String, Any?>?
    ): Boolean = DataLinkReporter.runGuarded(
        DataLinkMethodItem.OnAccountLogin.toString(),
        AccountLoginReporter(gameUserId, gameUserLastLoginTime, sourceModule, extraInfo.asParams(), loginMethod)
    )

    fun reportRoleLogin(
        gameUserId: String,
        gameRoleId: String,
        gameRoleLastLoginTime: Long,
        sourceModule: String,
        extraInfo: Map<String, Any?>?
    ): Boolean = DataLinkReporter.runGuarded(
        DataLinkMethodItem.OnRoleLogin.toString(),
        RoleLoginEventTask(gameUserId, gameRoleId, gameRoleLastLoginTime, sourceModule, extraInfo.asParams())
    )

    /**
     * PayEventTask takes gameOrderId and totalAmount straight after gameUserId, moves gameRoleId
     * after sourceModule, and puts paymentChannel at the very end, after the params map.
     */
    fun reportPay(
        gameUserId: String,
        gameRoleId: String,
        gameOrderId: String,
        totalAmount: Long,
        paymentChannel: String,
        productId: String,
        productName: String,
        productDesc: String,
        sourceModule: String,
        extraInfo: Map<String, Any?>?
    ): Boolean = DataLinkReporter.runGuarded(
        DataLinkMethodItem.OnPay.toString(),
        PayEventTask(
            gameUserId, gameOrderId, totalAmount, sourceModule, gameRoleId,
            productId, productName, productDesc, extraInfo.asParams(), paymentChannel
        )
    )

    /**
     * SpecialPayEventTask takes payRangeMin then payRangeMax right after gameUserId, and the order
     * id, pay type and product fields only after sourceModule and gameRoleId; its params map comes
     * last.
     */
    fun reportPaySpecial(
        gameUserId: String,
        gameRoleId: String,
        gameOrderId: String,
        payType: String,
        payRangeMin: Long,
        payRangeMax: Long,
        productId: String,
        productName: String,
        productDesc: String,
        sourceModule: String,
        extraInfo: Map<String, Any?>?
    ): Boolean = DataLinkReporter.runGuarded(
        DataLinkMethodItem.OnPaySpecial.toString(),
        SpecialPayEventTask(
            gameUserId, payRangeMin, payRangeMax, sourceModule, gameRoleId,
            gameOrderId, payType, productId, productName, productDesc, extraInfo.asParams()
        )
    )

    /** The custom event carries its source_module in params, so sourceModule is not passed on. */
    fun reportCustomEvent(eventName: String, params: JSONObject, sourceModule: String): Boolean =
        DataLinkReporter.runGuarded(DataLinkMethodItem.CustomEvent.toString(), CustomEventReporter(eventName, params))

    /** A null value is written as JSONObject.put writes it: the key is left out. */
    @Suppress("UNCHECKED_CAST")
    private fun Map<String, Any?>?.asParams(): Map<String, Any> = orEmpty() as Map<String, Any>
}
