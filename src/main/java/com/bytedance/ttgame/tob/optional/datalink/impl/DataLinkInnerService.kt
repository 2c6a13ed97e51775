/*
 * Receives game lifecycle and payment events and forwards each to DataLinkEventTracker along with
 * a source module tag. Each event method first resolves the tag from its extra info map through
 * checkSourceModule. That helper picks "channel" only when the map's source_module entry equals
 * that string, and "cloud_game" otherwise. The event is then reported inside the callback, and the
 * Boolean each method returns is whatever the tracker returns. customEvent makes the same two-way
 * choice but reads the tag from its JSON params instead of a map.
 */
package com.bytedance.ttgame.tob.optional.datalink.impl

import com.bytedance.ttgame.tob.common.host.base.api.service.AbsLifecycleService
import com.bytedance.ttgame.tob.optional.datalink.api.inner.IDataLinkInnerService

import jaldalix.optional.datalink.DataLinkEventTracker

import org.json.JSONObject

internal class DataLinkInnerService : AbsLifecycleService(), IDataLinkInnerService {

    override fun onGameActive(extraInfo: Map<String, Any?>?): Boolean {
        return checkSourceModule(extraInfo) { sourceModule ->
            DataLinkEventTracker.reportGameActive(sourceModule, extraInfo)
        }
    }

    override fun onAccountRegister(
        gameUserId: String,
        registerMethod: String,
        extraInfo: Map<String, Any?>?
    ): Boolean {
        return checkSourceModule(extraInfo) { sourceModule ->
            DataLinkEventTracker.reportAccountRegister(gameUserId, registerMethod, sourceModule, extraInfo)
        }
    }

    override fun onRoleRegister(
        gameUserId: String,
        gameRoleId: String,
        extraInfo: Map<String, Any?>?
    ): Boolean {
        return checkSourceModule(extraInfo) { sourceModule ->
            DataLinkEventTracker.reportRoleRegister(gameUserId, gameRoleId, sourceModule, extraInfo)
        }
    }

    override fun onAccountLogin(
        gameUserId: String,
        loginMethod: String,
        gameUserLastLoginTime: Long,
        extraInfo: Map<String, Any?>?
    ): Boolean {
        return checkSourceModule(extraInfo) { sourceModule ->
            DataLinkEventTracker.reportAccountLogin(gameUserId, loginMethod, gameUserLastLoginTime, sourceModule, extraInfo)
        }
    }

    override fun onRoleLogin(
        gameUserId: String,
        gameRoleId: String,
        gameRoleLastLoginTime: Long,
        extraInfo: Map<String, Any?>?
    ): Boolean {
        return checkSourceModule(extraInfo) { sourceModule ->
            DataLinkEventTracker.reportRoleLogin(gameUserId, gameRoleId, gameRoleLastLoginTime, sourceModule, extraInfo)
        }
    }

    override fun onPay(
        gameUserId: String,
        gameRoleId: String?,
        gameOrderId: String,
        totalAmount: Long,
        paymentChannel: String?,
        productId: String?,
        productName: String?,
        productDesc: String?,
        extraInfo: Map<String, Any?>?
    ): Boolean {
        // Nullable optional fields become empty strings, so the tracker receives non-null text for
        // them, while extraInfo is passed on as given, source_module key included.
        return checkSourceModule(extraInfo) { sourceModule ->
            DataLinkEventTracker.reportPay(
                gameUserId, gameRoleId ?: "", gameOrderId, totalAmount,
                paymentChannel ?: "", productId ?: "", productName ?: "",
                productDesc ?: "", sourceModule, extraInfo
            )
        }
    }

    override fun onPaySpecial(
        gameUserId: String,
        gameRoleId: String?,
        gameOrderId: String?,
        payType: String?,
        payRangeMin: Long,
        payRangeMax: Long,
        productId: String?,
        productName: String?,
        productDesc: String?,
        extraInfo: Map<String, Any?>?
    ): Boolean {
        // payRangeMin and payRangeMax go through unchanged and unchecked; only the nullable
        // strings are defaulted to empty.
        return checkSourceModule(extraInfo) { sourceModule ->
            DataLinkEventTracker.reportPaySpecial(
                gameUserId,
                gameRoleId ?: "",
                gameOrderId ?: "",
                payType ?: "",
                payRangeMin,
                payRangeMax,
                productId ?: "",
                productName ?: "",
                productDesc ?: "",
                sourceModule,
                extraInfo,
            )
        }
    }

    override fun customEvent(
        eventName: String,
        params: JSONObject
    ): Boolean {
        // A missing source_module key yields the default empty string, which does not match
        // "channel" and so ends in the cloud_game branch.
        val sourceModule = params.optString("source_module", "")
        if (sourceModule == "channel") {
            return DataLinkEventTracker.reportCustomEvent(eventName, params, "channel")
        } else {
            return DataLinkEventTracker.reportCustomEvent(eventName, params, "cloud_game")
        }
    }

    /**
     *@param extraInfo 从中读取 key source_module
     *@param callback (sourceModule:String)->Boolean 回调source_module
     * */
    private fun checkSourceModule(
        extraInfo: Map<String, Any?>?,
        callback:(String)->Boolean
    ):Boolean{
        // The lookup returns Any?, so the comparison matches only a value equal to the String
        // "channel"; a null map, a missing key or any other value, such as "Channel", routes to
        // cloud_game.
        val sourceModule = extraInfo?.get("source_module")
        if (sourceModule == "channel") {
            // The callback receives the literal rather than the raw map value, so it only ever
            // sees one of these two tags.
            return callback("channel")
        } else {
            return callback("cloud_game")
        }
    }

}
