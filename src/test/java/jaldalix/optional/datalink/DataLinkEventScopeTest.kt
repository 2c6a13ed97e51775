/*
 * Checks that the switch data's event list limits which methods send. With a list that also holds
 * an entry matching no method, the game-active call and the custom event still reach coreData's
 * log, while the pay call is refused with status -2 and its message.
 */
package jaldalix.optional.datalink

import com.bytedance.ttgame.tob.common.host.base.api.core.InitSwitchData
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataLinkEventScopeTest {
    @Test
    fun onlyTheEventsInTheSwitchEventListAreSent() {
        // 42 is no method: it is kept as Unknown and the listed methods still send.
        val host = TestHost.get(InitSwitchData(1, 1, listOf(1, 42, 100), emptyList(), 0))
        TestHost.service.onPrepare(RuntimeEnvironment.getApplication())

        TestHost.service.onGameActive()
        TestHost.service.onPay("u1", "r1", "o1", 600L)
        TestHost.service.customEvent("shop", JSONObject())

        assertEquals(listOf("osdk_active", "osdk_dl_custom_shop"), host.coreData.logs.map { it.name })
        // single() also proves that the pay call is the only refused one.
        assertEquals(
            Triple("osdk_active_pay", -2, "事件上报失败，该事件不在当前合作业务的数据采集范围内"),
            TestHost.statuses.single { it.second != 0 }
        )
    }
}
