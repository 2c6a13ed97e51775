/*
 * Checks start-up. A call made before onPrepare returns true but is only held. After onPrepare and
 * onPrepareReady, the pending game-active event and the held login are sent, each followed by a
 * call_before_init event naming where it came from. The pending active event already carries the
 * user id of the held login.
 */
package jaldalix.optional.datalink

import com.bytedance.ttgame.tob.optional.datalink.api.DataLinkReportService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataLinkStartTest {
    @Test
    fun startResendsPendingGameActiveAndEventsCachedBeforeInitOnce() {
        val host = TestHost.get()
        val context = RuntimeEnvironment.getApplication()
        // setPending marks a game-active report as waiting, so onPrepareReady sends osdk_active
        // once without onGameActive being called.
        DataLinkReportService.getInstance().setPending()
        assertTrue(TestHost.service.onAccountLogin("u1", "phone", 5L))
        assertTrue(host.coreData.logs.isEmpty())

        TestHost.service.onPrepare(context)
        TestHost.service.onPrepareReady(context)

        assertEquals(
            listOf("osdk_active", "call_before_init", "osdk_login_account", "call_before_init"),
            host.coreData.logs.map { it.name }
        )
        assertEquals("u1", host.sent("osdk_active").single().getString("game_user_id"))
        assertEquals(listOf("Zeus", "InitSwitch"), host.sent("call_before_init").map { it.getString("from") })
        assertEquals(listOf("osdk_active", "osdk_login_account"), host.sent("call_before_init").map { it.getString("event_name") })
        assertEquals(5L, host.sent("osdk_login_account").single().getLong("game_user_last_login_time"))
    }
}
