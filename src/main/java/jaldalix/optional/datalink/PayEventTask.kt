/*
 * Reports a completed payment as an osdk_active_pay event when invoked. invoke checks its inputs,
 * drops the event when running in the cloud on any channel other than cloud_game, sets the unique
 * id, builds the JSON and passes it to trySendOrCache. In the cloud it also sends a purchase event
 * straight through onEventV3, then requests an async flush. Every path that completes returns
 * true, including the dropped one.
 */
package jaldalix.optional.datalink

import com.bytedance.ttgame.tob.optional.datalink.impl.DataLinkMethodItem
import com.volcengine.zeus.transform.ZeusTransformUtils
import org.json.JSONObject

internal class PayEventTask(
    private val gameUserId: String,
    private val gameOrderId: String,
    private val totalAmount: Long,
    private val channel: String,
    private val gameRoleId: String,
    private val productId: String,
    private val productName: String,
    private val productDesc: String,
    params: Map<String, Any>?,
    private val paymentChannel: String
) : () -> Boolean {
    /**
     * Wrapped once at construction; may be null, and each later read copes with that.
     */
    private val extraParams = ZeusTransformUtils.wrapperContextForParams(params, Map::class.java, "jaldalix.plugin.datalink") as Map<String, Any>?

    override fun invoke(): Boolean {
        DataLinkParameterChecker.checkNotBlank(
            DataLinkMethodItem.OnPay.toString(),
            "gameUserId",
            gameUserId
        )
        DataLinkParameterChecker.checkNotBlank(
            DataLinkMethodItem.OnPay.toString(),
            "gameOrderId",
            gameOrderId
        )
        // The minimum of 1 means a totalAmount of 0 fails this check, while 1 passes.
        DataLinkParameterChecker.checkAtLeast(
            DataLinkMethodItem.OnPay.toString(),
            "totalAmount",
            totalAmount,
            1L
        )
        // When running in the cloud, only events from the cloud_game channel are reported
        if (DataLinkReporter.getCommonApi().isRunningCloud() && channel != "cloud_game") {
            DataLinkReporter.abandonCloudEvent("osdk_active_pay")
            // Returning true here means a dropped cloud event is reported as handled just like a
            // sent one.
            return true
        }
        DataLinkReporter.checkChannelComponentInternal(channel)
        // The unique id is set from gameUserId before the event is queued by trySendOrCache.
        DataLinkReporter.setUniqueId(gameUserId)
        val json = JSONObject()
        json.put("order_type", 1)
        json.put("game_user_id", gameUserId)
        json.put("game_role_id", gameRoleId)
        json.put("game_order_id", gameOrderId)
        json.put("total_amount", totalAmount)
        json.put("product_id", productId)
        json.put("product_name", productName)
        json.put("product_desc", productDesc)
        // Extra params are merged after the fixed fields have been written.
        DataLinkReporter.putExtraParams(json, extraParams)
        DataLinkReporter.trySendOrCache("osdk_active_pay", json)
        // Reaching this point in the cloud implies the channel was cloud_game, because other
        // channels returned early above.
        if (DataLinkReporter.getCommonApi().isRunningCloud()) {
            val purchaseParams = JSONObject()
            purchaseParams.put("content_type", "coins")
            purchaseParams.put("content_name", productName)
            purchaseParams.put("content_id", productId)
            // content_num is always -1, currency always CNY, and is_success always "yes" in this
            // event.
            purchaseParams.put("content_num", -1)
            purchaseParams.put("payment_channel", paymentChannel)
            purchaseParams.put("currency", "CNY")
            purchaseParams.put("is_success", "yes")
            purchaseParams.put("currency_amount", totalAmount)
            purchaseParams.put("cp_order_id", gameOrderId)
            // A null extraParams or an absent key gives an empty string rather than a missing
            // field.
            purchaseParams.put("order_id", extraParams?.get("order_id") ?: "")
            purchaseParams.put("out_order_id", extraParams?.get("out_order_id") ?: "")
            DataLinkReporter.getAppLog().onEventV3("purchase", purchaseParams, 1)
            DataLinkReporter.logEventSent("purchase")
        }
        DataLinkReporter.flushLogsAsync()
        return true
    }
}
