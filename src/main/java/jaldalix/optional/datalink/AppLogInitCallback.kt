/*
 * Handles the result of looking up the app log init service and, on success, registers a handler
 * that sees app log events and passes the params of play_session events to
 * DataLinkReporter.fillGameUserId. onSuccess cast-checks the service under the plugin name
 * "jaldalix.plugin.datalink", then registerEventHandler wraps it and registers a new
 * PlaySessionEventHandler with the argument 51. Lookup and registration failures are logged under
 * the DataLinkReporter tag and not rethrown.
 */
package jaldalix.optional.datalink

import com.bytedance.applog.event.EventBasicData
import com.bytedance.applog.event.EventPolicy
import com.bytedance.applog.event.IEventHandler
import com.bytedance.ttgame.tob.common.host.base.api.service.OptionalServiceManager
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.optional.applog.api.IAppLogInitService
import com.volcengine.zeus.transform.ZeusTransformUtils
import org.json.JSONObject

internal class AppLogInitCallback :
    OptionalServiceManager.ServiceCallback<IAppLogInitService> {

    override fun onSuccess(service: IAppLogInitService?) {
        // The service is cast-checked against IAppLogInitService before use; a null service stays
        // null and flows on to registerEventHandler.
        val checkedService = ZeusTransformUtils.preCheckCast(
            service,
            IAppLogInitService::class.java,
            "jaldalix.plugin.datalink"
        ) as IAppLogInitService?
        registerEventHandler(checkedService)
    }

    fun registerEventHandler(service: IAppLogInitService?) {
        val wrappedService = ZeusTransformUtils.wrapperContextForParams(
            service,
            IAppLogInitService::class.java,
            "jaldalix.plugin.datalink"
        ) as IAppLogInitService?
        try {
            val playSessionEventHandler = PlaySessionEventHandler()
            // If the wrapped service or its appLogEventHandler is null, the safe calls
            // short-circuit and registerSuccess becomes false, which is logged rather than treated
            // as an error.
            val registerSuccess = wrappedService?.appLogEventHandler?.registerEventHandler(
                ZeusTransformUtils.preCheckCast(
                    playSessionEventHandler,
                    IEventHandler::class.java,
                    "jaldalix.plugin.datalink"
                ) as IEventHandler?,
                51
            ) ?: false
            ALogger.d(
                "DataLinkReporter",
                "[datalink_report]registerEventHandler success: $registerSuccess, handler: $playSessionEventHandler"
            )
        } catch (e: Throwable) {
            // Catching Throwable keeps any registration error inside this callback; it is only
            // written to the log.
            ALogger.w("DataLinkReporter", "[datalink_report]registerEventHandler failed!", e)
        }
    }

    override fun onFailed(ex: Throwable?) {
        ALogger.w("DataLinkReporter", "[datalink_report]get IAppLogInitService failed!", ex)
    }

    class PlaySessionEventHandler : IEventHandler {
        override fun acceptType(): Int = Int.MAX_VALUE

        override fun onReceive(
            eventType: Int,
            eventName: String,
            params: JSONObject,
            basisData: EventBasicData
        ): EventPolicy {
            // Only events named exactly play_session get their params passed to fillGameUserId, as
            // the same JSONObject the event carries.
            if ("play_session" == eventName) {
                DataLinkReporter.fillGameUserId(params)
            }
            // Every event, play_session or not, is returned as ACCEPT, so this handler never
            // rejects one.
            return EventPolicy.ACCEPT
        }
    }
}
