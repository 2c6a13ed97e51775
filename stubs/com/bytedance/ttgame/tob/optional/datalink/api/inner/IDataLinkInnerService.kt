// Stand-in for the host's data-link API that its other modules (channel, cloud game) call.
package com.bytedance.ttgame.tob.optional.datalink.api.inner

import org.json.JSONObject

interface IDataLinkInnerService {
    fun onGameActive(extraInfo: Map<String, Any?>?): Boolean

    fun onAccountRegister(gameUserId: String, registerMethod: String, extraInfo: Map<String, Any?>?): Boolean

    fun onRoleRegister(gameUserId: String, gameRoleId: String, extraInfo: Map<String, Any?>?): Boolean

    fun onAccountLogin(gameUserId: String, loginMethod: String, gameUserLastLoginTime: Long, extraInfo: Map<String, Any?>?): Boolean

    fun onRoleLogin(gameUserId: String, gameRoleId: String, gameRoleLastLoginTime: Long, extraInfo: Map<String, Any?>?): Boolean

    fun onPay(
        gameUserId: String,
        gameRoleId: String?,
        gameOrderId: String,
        totalAmount: Long,
        paymentChannel: String?,
        productId: String?,
        productName: String?,
        productDesc: String?,
        extraInfo: Map<String, Any?>?
    ): Boolean

    fun onPaySpecial(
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
    ): Boolean

    fun customEvent(eventName: String, params: JSONObject): Boolean
}
