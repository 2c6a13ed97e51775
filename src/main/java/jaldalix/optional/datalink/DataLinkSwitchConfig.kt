/*
 * Reads data-link switches from the core data service's initSwitchData. Each getter wraps the
 * lookup in runCatching with two fallbacks: the elvis inside covers absent data, the one after
 * getOrNull covers a thrown lookup. The two fallbacks can differ.
 */
package jaldalix.optional.datalink

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.datalink.impl.DataLinkMethodItem

internal object DataLinkSwitchConfig {

    const val STATUS_OFF = 0
    const val STATUS_ON = 1

    const val DATA_FROM_DEFAULT = 0
    const val DATA_FROM_SWITCH_DISABLE = -1

    /**
     * OSDK 状态，取自 InitSwitchData，取不到时默认 on
     */
    fun getOsdkStatus(): Int {
        // Absent data and a failed lookup both give STATUS_ON.
        return runCatching {
            ServiceManager.getService<ICoreDataService>(ICoreDataService::class.java)
                .initSwitchData?.osdkStatus ?: STATUS_ON
        }.getOrNull() ?: STATUS_ON
    }

    /**
     * 数据链路-状态，取自 InitSwitchData；无数据时为 off，读取失败时为 on
     */
    fun getDataLinkStatus(): Int {
        // Absent data gives STATUS_OFF, but a thrown lookup gives STATUS_ON.
        return runCatching {
            ServiceManager.getService<ICoreDataService>(ICoreDataService::class.java)
                .initSwitchData?.dataLinkStatus ?: STATUS_OFF
        }.getOrNull() ?: STATUS_ON
    }

    /**
     * 数据上报，事件id列表；读取失败时使用 DataLinkMethodItem 的全部值
     */
    fun getEventList(): List<Int> {
        // Absent data gives an empty list, but a failed lookup lists the value of every tracked
        // DataLinkMethodItem.
        return runCatching {
            ServiceManager.getService<ICoreDataService>(ICoreDataService::class.java)
                .initSwitchData?.eventList ?: emptyList<Int>()
        }.getOrNull() ?: DataLinkMethodItem.getTrackedItems().map { it.value }
    }

    /**
     * 自定义事件，事件名列表，取不到时为空
     */
    fun getCustomEventList(): List<String> {
        // Both fallbacks give an empty list.
        return runCatching {
            ServiceManager.getService<ICoreDataService>(ICoreDataService::class.java)
                .initSwitchData?.customEventList ?: emptyList<String>()
        }.getOrNull() ?: emptyList<String>()
    }

    /**
     * 使用渠道；无数据时为默认值，读取失败时为 DATA_FROM_SWITCH_DISABLE
     */
    fun getDataFrom(): Int {
        // Absent data gives DATA_FROM_DEFAULT (0); a failed lookup gives DATA_FROM_SWITCH_DISABLE
        // (-1).
        return runCatching {
            ServiceManager.getService<ICoreDataService>(ICoreDataService::class.java)
                .initSwitchData?.dataFrom ?: DATA_FROM_DEFAULT
        }.getOrNull() ?: DATA_FROM_SWITCH_DISABLE
    }
}
