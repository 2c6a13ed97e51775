/*
 * Reports a payment known only by an amount range as an osdk_active_pay_special event when
 * invoked. invoke validates the user id and the range, drops the event when running in the cloud
 * on a channel other than cloud_game, then sets the unique id, builds the JSON with extra params,
 * passes it to trySendOrCache and requests an async flush. Unlike PayEventTask, it sends no
 * additional purchase event in the cloud. Every path that completes returns true.
 */
package jaldalix.optional.datalink

import com.bytedance.ttgame.tob.optional.datalink.impl.DataLinkMethodItem
import com.volcengine.zeus.transform.ZeusTransformUtils
import org.json.JSONObject

internal class SpecialPayEventTask(
    private val gameUserId: String,
    private val payRangeMin: Long,
    private val payRangeMax: Long,
    private val channel: String,
    private val gameRoleId: String,
    private val gameOrderId: String,
    private val payType: String,
    private val productId: String,
    private val productName: String,
    private val productDesc: String,
    params: Map<String, Any>?
) : () -> Boolean {
    private val extraParams = ZeusTransformUtils.wrapperContextForParams(params, Map::class.java, "jaldalix.plugin.datalink") as Map<String, Any>?

    override fun invoke(): Boolean {
        DataLinkParameterChecker.checkNotBlank(
            DataLinkMethodItem.OnPaySpecial.toString(),
            "gameUserId",
            gameUserId
        )
        // Both bounds must be non-negative, and the third check requires max at least min: min 100
        // with max 50 fails it, while min 0 with max 0 passes all three.
        DataLinkParameterChecker.checkAtLeast(
            DataLinkMethodItem.OnPaySpecial.toString(),
            "payRangeMin",
            payRangeMin,
            0L
        )
        DataLinkParameterChecker.checkAtLeast(
            DataLinkMethodItem.OnPaySpecial.toString(),
            "payRangeMax",
            payRangeMax,
            0L
        )
        // payRangeMin is used as the lower bound here, so the two checks above run first.
        DataLinkParameterChecker.checkAtLeast(
            DataLinkMethodItem.OnPaySpecial.toString(),
            "payRangeMax",
            payRangeMax,
            payRangeMin
        )
        // When running in the cloud, only events from the cloud_game channel are reported
        if (DataLinkReporter.getCommonApi().isRunningCloud() && channel != "cloud_game") {
            DataLinkReporter.abandonCloudEvent("osdk_active_pay_special")
            // A dropped cloud event still returns true, so callers see it as handled.
            return true
        }
        DataLinkReporter.checkChannelComponentInternal(channel)
        DataLinkReporter.setUniqueId(gameUserId)
        val json = JSONObject()
        // order_type is fixed at 1, the same value PayEventTask writes.
        json.put("order_type", 1)
        json.put("game_user_id", gameUserId)
        json.put("game_role_id", gameRoleId)
        json.put("game_order_id", gameOrderId)
        json.put("pay_type", payType)
        json.put("pay_range_min", payRangeMin)
        json.put("pay_range_max", payRangeMax)
        json.put("product_id", productId)
        json.put("product_name", productName)
        json.put("product_desc", productDesc)
        DataLinkReporter.putExtraParams(json, extraParams)
        // The range is sent as the separate pay_range_min and pay_range_max fields rather than as
        // a single amount.
        DataLinkReporter.trySendOrCache("osdk_active_pay_special", json)
        DataLinkReporter.flushLogsAsync()
        return true
    }
}
