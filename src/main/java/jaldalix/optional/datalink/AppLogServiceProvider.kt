/*
 * Fetches the app log service from ServiceManager on each call, with no caching, and casts it to
 * IAppLogService; a null result makes the cast throw.
 */
package jaldalix.optional.datalink

import com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager

internal object AppLogServiceProvider : () -> IAppLogService {
    override fun invoke(): IAppLogService = getAppLogService()

    fun getAppLogService(): IAppLogService =
        ServiceManager.getService(IAppLogService::class.java) as IAppLogService
}
