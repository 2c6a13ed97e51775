/*
 * Adapts the host's optional-service lifecycle and the IDataLinkService API onto the static
 * DataLinkReporter. onPrepareReady and onPrepare each run DataLinkReporter.init, and onInit
 * schedules the first-launch check with the wrapped context. The tracking overloads fill defaults
 * for the arguments they lack, so each family collapses into one reporter signature. The event
 * listener is wrapped on the way in and read back from DataLinkReporter on the way out, since this
 * class keeps no state of its own.
 */
package com.bytedance.ttgame.tob.optional.datalink.impl

import android.content.Context
import com.bytedance.ttgame.tob.common.host.api.config.CloudGameInfo
import com.bytedance.ttgame.tob.common.host.base.api.service.AbsOptionalService
import com.bytedance.ttgame.tob.optional.datalink.api.IDataLinkEventListener
import com.bytedance.ttgame.tob.optional.datalink.api.IDataLinkService
import com.volcengine.zeus.transform.ZeusTransformUtils
import jaldalix.optional.datalink.DataLinkReporter
import org.json.JSONObject

/**
 * Forwards each IDataLinkService call to DataLinkReporter. Null optional arguments become "" or 0,
 * so DataLinkReporter always receives non-null values.
 */
class DataLinkService: AbsOptionalService(), IDataLinkService {
    override fun onPrepareReady(context: Context) {
        // The host context is wrapped with the "jaldalix.plugin.datalink" id before it reaches the
        // superclass; onPrepare and onInit do the same.
        super.onPrepareReady(ZeusTransformUtils.wrapperContextForParams(context, Context::class.java, "jaldalix.plugin.datalink") as Context)
        // The reporter is initialised only after the superclass has received the wrapped context.
        // onPrepare also calls init, so a host that invokes both callbacks runs init twice.
        DataLinkReporter.init()
    }

    override fun onPrepare(context: Context) {
        super.onPrepare(ZeusTransformUtils.wrapperContextForParams(context, Context::class.java, "jaldalix.plugin.datalink") as Context)
        DataLinkReporter.init()
    }

    override fun onInit(context: Context) {
        // The context is wrapped once and reused, so the superclass and scheduleFirstLaunchCheck
        // get the same wrapped instance.
        val wrappedContext = ZeusTransformUtils.wrapperContextForParams(context, Context::class.java, "jaldalix.plugin.datalink") as Context
        super.onInit(wrappedContext)
        DataLinkReporter.scheduleFirstLaunchCheck(wrappedContext)
    }

    override fun onGameActive(): Boolean {
        return DataLinkReporter.onGameActive()
    }

    override fun onAccountRegister(gameUserId: String): Boolean {
        // The short overload sends "" as registerMethod, the same as calling the two-argument
        // overload with "".
        return DataLinkReporter.onAccountRegister(gameUserId, "")
    }

    override fun onAccountRegister(gameUserId: String, registerMethod: String): Boolean {
        return DataLinkReporter.onAccountRegister(gameUserId, registerMethod)
    }

    override fun onRoleRegister(gameUserId: String, gameRoleId: String): Boolean {
        return DataLinkReporter.onRoleRegister(gameUserId, gameRoleId)
    }

    override fun onAccountLogin(gameUserId: String, gameUserLastLoginTime: Long): Boolean {
        // loginMethod becomes ""; the last-login time passes through unchanged.
        return DataLinkReporter.onAccountLogin(gameUserId, "", gameUserLastLoginTime)
    }

    override fun onAccountLogin(gameUserId: String, loginMethod: String, gameUserLastLoginTime: Long): Boolean {
        return DataLinkReporter.onAccountLogin(gameUserId, loginMethod, gameUserLastLoginTime)
    }

    override fun onRoleLogin(gameUserId: String, gameRoleId: String, gameRoleLastLoginTime: Long): Boolean {
        return DataLinkReporter.onRoleLogin(gameUserId, gameRoleId, gameRoleLastLoginTime)
    }

    override fun onPay(gameUserId: String, gameRoleId: String?, gameOrderId: String, totalAmount: Long): Boolean {
        // The reporter's onPay order is user, role, order, amount, paymentChannel, productId,
        // productName, productDesc. This overload blanks the last four.
        return DataLinkReporter.onPay(gameUserId, gameRoleId ?: "", gameOrderId, totalAmount, "", "", "", "")
    }

    override fun onPay(gameUserId: String, gameRoleId: String?, gameOrderId: String, totalAmount: Long, productId: String?, productName: String?, productDesc: String?): Boolean {
        // paymentChannel is fixed to "" here, so a channel reaches the reporter only through the
        // eight-argument overload. That overload differs from this one only by paymentChannel
        // inserted before productId.
        return DataLinkReporter.onPay(gameUserId, gameRoleId ?: "", gameOrderId, totalAmount, "", productId ?: "", productName ?: "", productDesc ?: "")
    }

    override fun onPay(gameUserId: String, gameRoleId: String?, gameOrderId: String, totalAmount: Long, paymentChannel: String?, productId: String?, productName: String?, productDesc: String?): Boolean {
        return DataLinkReporter.onPay(gameUserId, gameRoleId ?: "", gameOrderId, totalAmount, paymentChannel ?: "", productId ?: "", productName ?: "", productDesc ?: "")
    }

    override fun onPaySpecial(gameUserId: String, gameRoleId: String?, gameOrderId: String?): Boolean {
        // The reporter's onPaySpecial order is user, role, order, payType, rangeMin, rangeMax,
        // productId, productName, productDesc. With no payType given, this overload sends "" and a
        // range of 0 to 0, with blank product fields.
        return DataLinkReporter.onPaySpecial(gameUserId, gameRoleId ?: "", gameOrderId ?: "", "", 0, 0, "", "", "")
    }

    override fun onPaySpecial(gameUserId: String, gameRoleId: String?, gameOrderId: String?, payType: String?, payRangeMin: Long, payRangeMax: Long): Boolean {
        // The range passes through unchanged and only the three product fields are blanked.
        return DataLinkReporter.onPaySpecial(gameUserId, gameRoleId ?: "", gameOrderId ?: "", payType ?: "", payRangeMin, payRangeMax, "", "", "")
    }

    override fun onPaySpecial(gameUserId: String, gameRoleId: String?, gameOrderId: String?, productId: String?, productName: String?, productDesc: String?): Boolean {
        // This and the overload at 151 both take six parameters. They are told apart by the types
        // at positions four to six: three Strings here, a String and two Longs there.
        return DataLinkReporter.onPaySpecial(gameUserId, gameRoleId ?: "", gameOrderId ?: "", "", 0, 0, productId ?: "", productName ?: "", productDesc ?: "")
    }

    override fun onPaySpecial(gameUserId: String, gameRoleId: String?, gameOrderId: String?, payType: String?, payRangeMin: Long, payRangeMax: Long, productId: String?, productName: String?, productDesc: String?): Boolean {
        return DataLinkReporter.onPaySpecial(gameUserId, gameRoleId ?: "", gameOrderId ?: "", payType ?: "", payRangeMin, payRangeMax, productId ?: "", productName ?: "", productDesc ?: "")
    }

    override fun customEvent(eventName: String, params: JSONObject?): Boolean {
        // A null JSONObject becomes a new empty one, while the String overload below turns null
        // into "". The reporter is thus reached through two entry points taking different types.
        return DataLinkReporter.onCustomEvent(eventName, params ?: JSONObject())
    }

    override fun customEvent(eventName: String, jsonParams: String?): Boolean {
        return DataLinkReporter.onCustomEvent(eventName, jsonParams ?: "")
    }

    override fun updateCloudGameInfo(cloudGameInfo: CloudGameInfo): Boolean {
        return DataLinkReporter.updateCloudGameInfo(cloudGameInfo)
    }

    override fun setDataLinkEventListener(listener: IDataLinkEventListener?) {
        // The listener is wrapped with the same plugin id as the contexts. The cast targets the
        // nullable type, so a null result from the wrapper does not throw here.
        DataLinkReporter.setDataLinkEventListener(ZeusTransformUtils.wrapperContextForParams(listener, IDataLinkEventListener::class.java, "jaldalix.plugin.datalink") as IDataLinkEventListener?)
    }

    override fun getDataLinkEventListener(): IDataLinkEventListener? {
        // This returns whatever DataLinkReporter holds, which was handed the wrapped form of the
        // listener in the setter above.
        return DataLinkReporter.getDataLinkEventListener()
    }
}
