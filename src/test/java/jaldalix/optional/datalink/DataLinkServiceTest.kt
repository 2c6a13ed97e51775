/*
 * Checks DataLinkService, the game's entry. Each overload sends its event with the fields it was
 * given and defaults for the rest, and a login sets the unique id that later events carry. First
 * launch is reported once from package info, and cloud-game info goes into AppLog headers. Switch
 * data, the cloud, the channel component and bad parameters each stop a call in their own way.
 * Every test works on the shared TestHost.service and host, which TestHost.get resets, and
 * statuses records what the listener was told.
 */
package jaldalix.optional.datalink

import android.app.Activity
import com.bytedance.ttgame.tob.common.host.api.config.CloudGameInfo
import com.bytedance.ttgame.tob.common.host.base.api.core.InitSwitchData
import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils
import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser
import com.bytedance.ttgame.tob.common.host.framework.lifecycle.ActivityLifecycleManager
import com.bytedance.ttgame.tob.optional.datalink.api.IDataLinkEventListener
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import standin.StandInHost

@RunWith(RobolectricTestRunner::class)
class DataLinkServiceTest {
    /**
     * This has to be TestHost.service, because that is the instance TestHost.get installs the
     * status listener on.
     */
    private val service = TestHost.service
    private lateinit var host: StandInHost

    @Before
    fun start() {
        host = TestHost.get()
        service.onPrepare(RuntimeEnvironment.getApplication())
        // Resets the reporter settings that the warning-dialog test changes, so each test starts
        // from the empty config.
        SettingsJsonParser.putSettings("datalink_reporter_config", "{}")
    }

    @Test
    fun eachGameCallSendsItsEventWithItsFields() {
        val calls = listOf(
            service.onGameActive(),
            service.onAccountRegister("u1"),
            service.onAccountRegister("u1", "phone"),
            service.onRoleRegister("u1", "r1"),
            service.onAccountLogin("u1", 10L),
            service.onAccountLogin("u1", "phone", 11L),
            service.onRoleLogin("u1", "r1", 12L),
            service.onPay("u1", null, "o1", 100L),
            service.onPay("u1", "r1", "o2", 200L, "p1", "gem", "a gem"),
            service.onPay("u1", "r1", "o3", 300L, "alipay", "p1", "gem", "a gem"),
            service.onPaySpecial("u1", "r1", "o4"),
            service.onPaySpecial("u1", "r1", "o5", "card", 6L, 30L),
            service.onPaySpecial("u1", "r1", "o6", "p2", "pack", "a pack"),
            service.onPaySpecial("u1", "r1", "o7", "card", 68L, 128L, "p3", "box", "a box"),
            service.customEvent("level_up", JSONObject().put("level", 3)),
            service.customEvent("level_up", """{"level": 4}"""),
        )

        assertTrue(calls.all { it })
        assertEquals(
            listOf("osdk_active") + List(2) { "osdk_register_account" } + "osdk_register_role" +
                List(2) { "osdk_login_account" } + "osdk_login_role" + List(3) { "osdk_active_pay" } +
                List(4) { "osdk_active_pay_special" } + List(2) { "osdk_dl_custom_level_up" },
            host.coreData.logs.map { it.name }
        )
        // Every sent event is reported to the listener with status 0 and the success message, in
        // log order.
        assertEquals(host.coreData.logs.map { Triple(it.name, 0, "事件上报成功") }, TestHost.statuses)
        // Index 1 is the overload that took a method; the one without it is index 0.
        assertEquals("phone", host.sent("osdk_register_account")[1].getString("register_method"))
        assertEquals(11L, host.sent("osdk_login_account")[1].getLong("game_user_last_login_time"))
        assertEquals(12L, host.sent("osdk_login_role").single().getLong("game_role_last_login_time"))
        val pays = host.sent("osdk_active_pay")
        // The four-argument onPay gives empty strings for role id, payment channel and product
        // name; the seven-argument one still leaves payment channel empty.
        assertEquals(listOf("", "r1", "r1"), pays.map { it.getString("game_role_id") })
        assertEquals(listOf("", "", "alipay"), pays.map { it.getString("payment_channel") })
        assertEquals(listOf("", "gem", "gem"), pays.map { it.getString("product_name") })
        assertEquals(300L, pays[2].getLong("total_amount"))
        val special = host.sent("osdk_active_pay_special")
        assertEquals(listOf("", "card", "", "card"), special.map { it.getString("pay_type") })
        // Overloads without a pay range send 0 for both bounds, and those without product fields
        // send empty strings.
        assertEquals(listOf(0L, 6L, 0L, 68L), special.map { it.getLong("pay_range_min") })
        assertEquals(listOf(0L, 30L, 0L, 128L), special.map { it.getLong("pay_range_max") })
        assertEquals(listOf("", "", "pack", "box"), special.map { it.getString("product_name") })
        // The JSONObject and the String overloads end up with the same fields, here level 3 and
        // then the parsed 4.
        assertEquals(listOf(3, 4), host.sent("osdk_dl_custom_level_up").map { it.getInt("level") })
    }

    @Test
    fun loginSetsTheUniqueIdThatLaterEventsCarry() {
        service.onAccountLogin("u7", "phone", 0L)
        service.onGameActive()
        service.customEvent("shop", JSONObject().put("game_user_id", "own"))

        // The login's game user id becomes the unique id in coreData, in AppLog and in AppLog's
        // unique_id header, and is added as game_user_id to later events.
        assertEquals("u7", host.coreData.uniqueId)
        assertEquals("u7", host.appLog.uniqueId)
        assertEquals("u7", host.appLog.headers["unique_id"])
        assertEquals("u7", host.sent("osdk_active").single().getString("game_user_id"))
        // A custom event that already has a game_user_id keeps its own value.
        assertEquals("own", host.sent("osdk_dl_custom_shop").single().getString("game_user_id"))
    }

    @Test
    fun firstLaunchReportsInstallTimesOncePerInstall() {
        val context = RuntimeEnvironment.getApplication()
        CachedDataUtils.putBoolean("has_first_game_launch", false)
        service.onInit(context)
        // The second onInit must not send again; single() below fails on a second
        // osdk_auto_active.
        service.onInit(context)
        // The report is made on the disk thread, so the test waits for it before reading the log.
        TestHost.drainDiskIO()

        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        val sent = host.sent("osdk_auto_active").single()
        assertEquals(info.firstInstallTime, sent.getLong("app_first_install_time"))
        assertEquals(info.lastUpdateTime, sent.getLong("app_last_update_time"))
        // The diff is lastUpdateTime minus firstInstallTime; for example, 5000 and 1000 give 4000.
        assertEquals(info.lastUpdateTime - info.firstInstallTime, sent.getLong("app_install_update_diff"))
    }

    @Test
    fun firstLaunchInTheCloudIsDroppedWithStatusMinus3() {
        CachedDataUtils.putBoolean("has_first_game_launch", false)
        host.commonApi.runningCloud = true
        service.onInit(RuntimeEnvironment.getApplication())
        TestHost.drainDiskIO()

        assertTrue(host.coreData.logs.isEmpty())
        // In the cloud the first-launch event is not logged; only the listener hears of it, with
        // -3.
        assertEquals(listOf(Triple("osdk_auto_active", -3, "事件上报失败，云游戏环境抖音游戏不接收当前事件")), TestHost.statuses)
    }

    @Test
    fun cloudGameInfoGoesIntoTheAppLogHeadersUnlessEmpty() {
        host.coreData.isCloudGameValue = 1
        // The empty field is left out, and is_cloud_game is added from coreData's
        // isCloudGameValue; the call returns true.
        assertTrue(service.updateCloudGameInfo(CloudGameInfo(mapOf("cloud_game_id" to "g1", "empty" to ""))))
        assertEquals(mapOf("cloud_game_id" to "g1", "is_cloud_game" to 1), host.appLog.headers)

        host.appLog.headers.clear()
        // With no field holding a value, the call returns false and no headers are set, not even
        // is_cloud_game.
        assertFalse(service.updateCloudGameInfo(CloudGameInfo(mapOf("empty" to ""))))
        assertTrue(host.appLog.headers.isEmpty())
    }

    @Test
    fun listenerIsKeptAndItsFaultsDoNotStopSending() {
        val failing = IDataLinkEventListener { _, _, _ -> throw IllegalStateException("listener fault") }
        service.setDataLinkEventListener(failing)
        assertSame(failing, service.getDataLinkEventListener())
        // The exception thrown by the listener does not reach the caller, and the event is still
        // sent.
        assertTrue(service.onGameActive())
        assertEquals(1, host.sent("osdk_active").size)

        service.setDataLinkEventListener(null)
        assertNull(service.getDataLinkEventListener())
    }

    @Test
    fun switchDataRefusalsGiveTheirStatusAndMessage() {
        // refusal resets the host with the given switch data, checks that the call still returns
        // true yet logs nothing, and returns the one status the listener got.
        fun refusal(switchData: InitSwitchData, call: () -> Boolean): Triple<String, Int, String> {
            TestHost.get(switchData)
            assertTrue(call())
            assertTrue(host.coreData.logs.isEmpty())
            return TestHost.statuses.single()
        }
        assertEquals(
            Triple("osdk_active", -2, "事件上报失败，SDK初始化失败"),
            refusal(InitSwitchData(0, 1, ALL_EVENTS.eventList, emptyList(), 0)) { service.onGameActive() }
        )
        assertEquals(
            Triple("osdk_active", -2, "事件上报失败，已终止数据深度合作业务"),
            refusal(InitSwitchData(1, 0, ALL_EVENTS.eventList, emptyList(), 0)) { service.onGameActive() }
        )
        // A custom event whose name is not in customEventList is refused; osdk_dl_custom_bag is
        // listed, so bag is sent below.
        assertEquals(
            Triple("osdk_dl_custom_shop", -2, "事件上报失败，该事件不在当前合作业务的数据采集范围内"),
            refusal(InitSwitchData(1, 1, ALL_EVENTS.eventList, listOf("osdk_dl_custom_bag"), 0)) {
                service.customEvent("shop", JSONObject())
            }
        )

        TestHost.get(InitSwitchData(1, 1, ALL_EVENTS.eventList, listOf("osdk_dl_custom_bag"), 0))
        service.customEvent("bag", JSONObject())
        assertEquals(1, host.sent("osdk_dl_custom_bag").size)
    }

    @Test
    fun dataFromMinusOneSendsWithoutChecks() {
        // With dataFrom -1, none of the status flags, the event list or the custom list is
        // checked.
        TestHost.get(InitSwitchData(0, 0, emptyList(), listOf("other"), -1))
        service.onGameActive()
        service.customEvent("shop", JSONObject())

        assertEquals(listOf("osdk_active", "osdk_dl_custom_shop"), host.coreData.logs.map { it.name })
    }

    @Test
    fun gameCallWithTheChannelComponentShowsTheWarningUnlessSettingsTurnItOff() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActivityLifecycleManager.getInstance().topActivityBackup = activity
        // A components string holding channel, here applog_channel_datalink, makes game calls
        // fail.
        host.coreData.components = "applog_channel_datalink"

        // With a top activity set, the refused call returns false and shows a warning dialog.
        assertFalse(service.onGameActive())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()

        // Setting is_show_channel_warning_dialog to false keeps the dialog away, but the call
        // still returns false and sends nothing.
        SettingsJsonParser.putSettings("datalink_reporter_config", """{"is_show_channel_warning_dialog": false}""")
        ShadowDialog.reset()
        assertFalse(service.onAccountRegister("u1"))
        assertNull(ShadowDialog.getLatestDialog())
        assertTrue(host.coreData.logs.isEmpty())
    }

    @Test
    fun failingCallReportsTheErrorAndReturnsFalseInRelease() {
        // Without the debuggable flag a bad parameter is not thrown. The call returns false and
        // sends osdk_data_link_param_error with the method, the message and the stack.
        assertFalse(service.customEvent("shop", "{not json"))
        assertFalse(service.customEvent(" ", "{}"))

        val errors = host.sent("osdk_data_link_param_error")
        assertEquals(listOf("customEvent", "customEvent"), errors.map { it.getString("error_method") })
        assertEquals(
            listOf(
                "parameter jsonParams of method customEvent can not to JSONObject",
                "parameter eventName of method customEvent must not be blank!"
            ),
            errors.map { it.getString("error_msg") }
        )
        assertTrue(errors[0].getString("error_stack").contains("ParameterErrorException"))
        assertEquals(listOf("osdk_data_link_param_error", "osdk_data_link_param_error"), host.coreData.logs.map { it.name })
    }

    @Test
    fun playSessionEventsGetTheStoredGameUserId() {
        service.onAccountRegister("u9")
        // Events fed in through host.appLogInit under the name play_session get the stored game
        // user id added; other names such as launch are left as they are.
        host.appLogInit.onEvent(1, "play_session", JSONObject())
        host.appLogInit.onEvent(1, "launch", JSONObject())

        assertEquals("u9", host.appLog.events.single { it.name == "play_session" }.params.getString("game_user_id"))
        assertFalse(host.appLog.events.single { it.name == "launch" }.params.has("game_user_id"))
    }
}
