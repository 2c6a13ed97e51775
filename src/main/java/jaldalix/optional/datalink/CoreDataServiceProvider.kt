/*
 * Fetches ICoreDataService from ServiceManager on each call, through invoke or getCoreDataService
 * alike, and casts it; nothing is cached between lookups.
 */
package jaldalix.optional.datalink

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager

internal object CoreDataServiceProvider : () -> ICoreDataService {
    override fun invoke(): ICoreDataService = getCoreDataService()

    fun getCoreDataService(): ICoreDataService =
        ServiceManager.getService(ICoreDataService::class.java) as ICoreDataService
}
