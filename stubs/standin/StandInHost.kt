// Stand-in for the host's side: small services that record and print what the plug-in hands them.
package standin

import android.content.Context
import com.bytedance.applog.event.EventBasicData
import com.bytedance.applog.event.IEventHandler
import com.bytedance.ttgame.tob.common.host.api.GBCommonApi
import com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.base.api.core.InitSwitchData
import com.bytedance.ttgame.tob.common.host.base.api.core.SdkConfig
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.applog.api.IAppLogEventHandler
import com.bytedance.ttgame.tob.optional.applog.api.IAppLogInitService
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/** One event as a service received it. */
data class Received(val name: String, val params: JSONObject)

class StandInCoreDataService(override val appContext: Context) : ICoreDataService {
    override var initSwitchData: InitSwitchData? = null
    override var components = ""
    override var isCloudGameValue = 0
    override var config = SdkConfig(debugMode = false)
    var uniqueId: String? = null
        private set
    val logs = CopyOnWriteArrayList<Received>()

    override fun sendLog(eventName: String, params: JSONObject) {
        println("[core data] sendLog $eventName $params")
        logs += Received(eventName, params)
    }

    override fun sendLog(isSdkEvent: Boolean, eventName: String, params: JSONObject) = sendLog(eventName, params)

    override fun setUserUniqueId(uniqueId: String) {
        println("[core data] setUserUniqueId $uniqueId")
        this.uniqueId = uniqueId
    }
}

class StandInAppLogService : IAppLogService {
    var uniqueId: String? = null
        private set
    val headers = HashMap<String, Any?>()
    val events = CopyOnWriteArrayList<Received>()

    override fun setUserUniqueID(uniqueId: String) {
        println("[applog] setUserUniqueID $uniqueId")
        this.uniqueId = uniqueId
    }

    override fun setHeaderInfo(headerInfo: Map<String, Any?>) {
        println("[applog] setHeaderInfo $headerInfo")
        headers += headerInfo
    }

    override fun flush() {
        println("[applog] flush")
    }

    override fun onEventRegister(method: String, isSuccess: Boolean) =
        onEventV3("register", JSONObject().put("method", method).put("is_success", isSuccess), 1)

    override fun onEventLogin(method: String, isSuccess: Boolean) =
        onEventV3("log_in", JSONObject().put("method", method).put("is_success", isSuccess), 1)

    override fun onEventV3(eventName: String, params: JSONObject, level: Int) {
        println("[applog] event $eventName $params")
        events += Received(eventName, params)
    }
}

class StandInAppLogInitService(private val appLog: StandInAppLogService) : IAppLogInitService, IAppLogEventHandler {
    private val handlers = CopyOnWriteArrayList<Pair<Int, IEventHandler>>()

    override val appLogEventHandler: IAppLogEventHandler get() = this

    override fun registerEventHandler(handler: IEventHandler?, priority: Int): Boolean {
        if (handler == null) return false
        handlers += priority to handler
        return true
    }

    override fun setHeaderInfoAllTimes(headerInfo: Map<String, Any?>) = appLog.setHeaderInfo(headerInfo)

    /** Passes an AppLog event through the registered handlers, highest priority first, and stores it. */
    fun onEvent(eventType: Int, eventName: String, params: JSONObject) {
        handlers.sortedByDescending { it.first }.map { it.second }
            .filter { (it.acceptType() and eventType) != 0 }
            .forEach { it.onReceive(eventType, eventName, params, EventBasicData()) }
        appLog.onEventV3(eventName, params, 1)
    }
}

class StandInCommonApi : GBCommonApi {
    var runningCloud = false

    override fun isRunningCloud() = runningCloud
}

/** Registers the four services in ServiceManager, as the host does before it starts a plug-in. */
class StandInHost(context: Context, switchData: InitSwitchData) {
    val coreData = StandInCoreDataService(context).apply { initSwitchData = switchData }
    val appLog = StandInAppLogService()
    val appLogInit = StandInAppLogInitService(appLog)
    val commonApi = StandInCommonApi()

    init {
        ServiceManager.registerService(ICoreDataService::class.java, coreData)
        ServiceManager.registerService(IAppLogService::class.java, appLog)
        ServiceManager.registerService(IAppLogInitService::class.java, appLogInit)
        ServiceManager.registerService(GBCommonApi::class.java, commonApi)
    }
}
