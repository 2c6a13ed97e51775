/*
 * Fetches GBCommonApi from ServiceManager anew on each call, through either invoke or
 * getCommonApi, and casts it to that type.
 */
package jaldalix.optional.datalink

import com.bytedance.ttgame.tob.common.host.api.GBCommonApi
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager

internal object CommonApiProvider : () -> GBCommonApi {
    override fun invoke(): GBCommonApi = getCommonApi()

    fun getCommonApi(): GBCommonApi =
        ServiceManager.getService(GBCommonApi::class.java) as GBCommonApi
}
