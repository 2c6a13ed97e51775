/*
 * Checks DataLinkInnerService, the entry for other modules. Every call takes its source module
 * from the source_module entry of its map, and the sent event carries it. In the cloud only
 * cloud_game calls are sent, and register, login and pay are also mirrored to AppLog. Bad
 * arguments make a call return false and send a parameter-error event. Each test starts from
 * TestHost.get, which clears the host's logs and statuses, and from onPrepare, without which calls
 * are held back rather than sent.
 */
package jaldalix.optional.datalink

import com.bytedance.ttgame.tob.optional.datalink.impl.DataLinkInnerService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInHost

@RunWith(RobolectricTestRunner::class)
class DataLinkInnerServiceTest {
    private val inner = DataLinkInnerService()
    private lateinit var host: StandInHost
    private val channel = mapOf("source_module" to "channel")
    private val cloudGame = mapOf("source_module" to "cloud_game")

    @Before
    fun start() {
        host = TestHost.get()
        TestHost.service.onPrepare(RuntimeEnvironment.getApplication())
    }

    @Test
    fun eachInnerCallSendsItsEventWithItsSourceModule() {
        // The custom event takes no map; its source module is read from its own JSON params.
        val calls = listOf(
            inner.onGameActive(channel),
            inner.onAccountRegister("u1", "phone", cloudGame),
            inner.onRoleRegister("u1", "r1", channel),
            inner.onAccountLogin("u1", "phone", 0L, channel),
            inner.onRoleLogin("u1", "r1", 5L, cloudGame),
            inner.onPay("u1", null, "o1", 600L, "alipay", null, "gem", null, channel),
            inner.onPaySpecial("u1", null, null, "card", 6L, 6L, null, null, null, cloudGame),
            inner.customEvent("shop", JSONObject().put("source_module", "channel")),
        )

        assertTrue(calls.all { it })
        assertEquals(
            listOf(
                "osdk_active", "osdk_register_account", "osdk_register_role", "osdk_login_account",
                "osdk_login_role", "osdk_active_pay", "osdk_active_pay_special", "osdk_dl_custom_shop"
            ),
            host.coreData.logs.map { it.name }
        )
        // The source module follows each call's map rather than a fixed value, so channel and
        // cloud_game alternate as the calls do.
        assertEquals(
            listOf("channel", "cloud_game", "channel", "channel", "cloud_game", "channel", "cloud_game", "channel"),
            host.coreData.logs.map { it.params.getString("source_module") }
        )
        assertTrue(TestHost.statuses.all { it.second == 0 })
        assertEquals("u1", host.coreData.uniqueId)
        // The null role id is sent as an empty string, and order_type is 1 for this pay call.
        val pay = host.sent("osdk_active_pay").single()
        assertEquals(listOf(1, "", "gem", 600L), listOf("order_type", "game_role_id", "product_name", "total_amount").map { pay.get(it) })
        // A custom event is marked with osdk_dl_custom set to 1.
        assertEquals(1, host.sent("osdk_dl_custom_shop").single().getInt("osdk_dl_custom"))
        // Outside the cloud nothing goes to AppLog's own events.
        assertTrue(host.appLog.events.isEmpty())
    }

    @Test
    fun inTheCloudOnlyCloudGameReportsAndAppLogGetsRegisterLoginAndPurchase() {
        host.commonApi.runningCloud = true
        // Calls from the channel module in the cloud still return true; the lines below expect
        // them dropped with status -3 and nothing logged.
        assertTrue(inner.onAccountRegister("u1", "phone", channel))
        assertTrue(inner.onPay("u1", "r1", "o1", 600L, "alipay", "p1", "gem", "a gem", channel))
        assertTrue(host.coreData.logs.isEmpty())
        assertEquals(listOf("osdk_register_account" to -3, "osdk_active_pay" to -3), TestHost.statuses.map { it.first to it.second })

        inner.onAccountRegister("u1", "phone", cloudGame)
        inner.onAccountLogin("u1", "email", 0L, cloudGame)
        // order_id and out_order_id come only from the extra map, while the pay call's own order
        // id becomes cp_order_id in the purchase event.
        inner.onPay("u1", "r1", "o1", 600L, "alipay", "p1", "gem", "a gem", cloudGame + mapOf("order_id" to "sdk-1", "out_order_id" to "out-1"))

        assertEquals(listOf("osdk_register_account", "osdk_login_account", "osdk_active_pay"), host.coreData.logs.map { it.name })
        // Only register, login and pay calls are mirrored, each under its AppLog name, with the
        // register or login method as the method param.
        assertEquals(listOf("register", "log_in", "purchase"), host.appLog.events.map { it.name })
        assertEquals("phone", host.appLog.events[0].params.getString("method"))
        assertEquals("email", host.appLog.events[1].params.getString("method"))
        val purchase = host.appLog.events[2].params
        assertEquals(
            listOf("sdk-1", "out-1", "o1", 600L, "gem", "p1", "alipay"),
            listOf("order_id", "out_order_id", "cp_order_id", "currency_amount", "content_name", "content_id", "payment_channel").map { purchase.get(it) }
        )
    }

    @Test
    fun parameterChecksReturnFalseAndReportTheError() {
        assertFalse(inner.onAccountRegister(" ", "phone", channel))
        assertFalse(inner.onAccountLogin("u1", "phone", -1L, channel))
        assertFalse(inner.onPay("u1", null, "o1", 0L, null, null, null, null, channel))
        // With payRangeMin 100 and payRangeMax 50 the max is below the min, so the message names
        // 100 as the bound and 50 as the value.
        assertFalse(inner.onPaySpecial("u1", null, null, null, 100L, 50L, null, null, null, channel))
        // Equal bounds pass, even when both are 0.
        assertTrue(inner.onPaySpecial("u1", null, null, null, 0L, 0L, null, null, null, channel))

        val errors = host.sent("osdk_data_link_param_error")
        assertEquals(listOf("onAccountRegister", "onAccountLogin", "onPay", "onPaySpecial"), errors.map { it.getString("error_method") })
        assertEquals(
            listOf(
                "parameter gameUserId of method onAccountRegister must not be blank!",
                "parameter gameUserLastLoginTime of method onAccountLogin must be greater than or equal to 0, now is -1",
                "parameter totalAmount of method onPay must be greater than or equal to 1, now is 0",
                "parameter payRangeMax of method onPaySpecial must be greater than or equal to 100, now is 50",
            ),
            errors.map { it.getString("error_msg") }
        )
        // Failed calls send no event of their own; only the 0-to-0 pay-special call produced one.
        assertEquals(1, host.sent("osdk_active_pay_special").size)
    }
}
