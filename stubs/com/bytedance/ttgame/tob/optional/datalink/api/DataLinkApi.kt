// Stand-in for the host's data-link API that the game calls: the types this plug-in implements or calls.
package com.bytedance.ttgame.tob.optional.datalink.api

import com.bytedance.ttgame.tob.common.host.api.config.CloudGameInfo
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

interface IDataLinkService {
    fun onGameActive(): Boolean

    fun onAccountRegister(gameUserId: String): Boolean

    fun onAccountRegister(gameUserId: String, registerMethod: String): Boolean

    fun onRoleRegister(gameUserId: String, gameRoleId: String): Boolean

    fun onAccountLogin(gameUserId: String, gameUserLastLoginTime: Long): Boolean

    fun onAccountLogin(gameUserId: String, loginMethod: String, gameUserLastLoginTime: Long): Boolean

    fun onRoleLogin(gameUserId: String, gameRoleId: String, gameRoleLastLoginTime: Long): Boolean

    fun onPay(gameUserId: String, gameRoleId: String?, gameOrderId: String, totalAmount: Long): Boolean

    fun onPay(gameUserId: String, gameRoleId: String?, gameOrderId: String, totalAmount: Long, productId: String?, productName: String?, productDesc: String?): Boolean

    fun onPay(gameUserId: String, gameRoleId: String?, gameOrderId: String, totalAmount: Long, paymentChannel: String?, productId: String?, productName: String?, productDesc: String?): Boolean

    fun onPaySpecial(gameUserId: String, gameRoleId: String?, gameOrderId: String?): Boolean

    fun onPaySpecial(gameUserId: String, gameRoleId: String?, gameOrderId: String?, payType: String?, payRangeMin: Long, payRangeMax: Long): Boolean

    fun onPaySpecial(gameUserId: String, gameRoleId: String?, gameOrderId: String?, productId: String?, productName: String?, productDesc: String?): Boolean

    fun onPaySpecial(gameUserId: String, gameRoleId: String?, gameOrderId: String?, payType: String?, payRangeMin: Long, payRangeMax: Long, productId: String?, productName: String?, productDesc: String?): Boolean

    fun customEvent(eventName: String, params: JSONObject?): Boolean

    fun customEvent(eventName: String, jsonParams: String?): Boolean

    fun updateCloudGameInfo(cloudGameInfo: CloudGameInfo): Boolean

    fun setDataLinkEventListener(listener: IDataLinkEventListener?)

    fun getDataLinkEventListener(): IDataLinkEventListener?
}

/** Receives each event's status: 0 sent, -2 failed, -3 dropped in the cloud. */
fun interface IDataLinkEventListener {
    fun onEventStatus(eventName: String, code: Int, msg: String)
}

/** The host's record of an onGameActive that the game made before the plug-in was ready. */
class DataLinkReportService private constructor() {
    private val pending = AtomicBoolean(false)

    /** The host's side: the game called onGameActive before the plug-in could take it. */
    fun setPending() {
        pending.set(true)
    }

    /** Whether such a call is waiting; it is taken, so the next call answers false. */
    fun getAndSetPending(): Boolean = pending.getAndSet(false)

    companion object {
        private val instance = DataLinkReportService()

        fun getInstance(): DataLinkReportService = instance
    }
}
