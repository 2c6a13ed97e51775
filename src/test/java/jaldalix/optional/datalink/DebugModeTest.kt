/*
 * Checks that a debuggable app gets the parameter error thrown. Both calls first send
 * osdk_data_link_param_error and then throw ParameterErrorException instead of returning false.
 */
package jaldalix.optional.datalink

import android.content.pm.ApplicationInfo
import com.bytedance.ttgame.tob.common.host.api.exception.ParameterErrorException
import com.bytedance.ttgame.tob.optional.datalink.impl.DataLinkInnerService
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DebugModeTest {
    @Test
    fun debuggableAppGetsTheErrorThrownAfterItIsReported() {
        val host = TestHost.get()
        host.coreData.appContext.applicationInfo.flags = host.coreData.appContext.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        TestHost.service.onPrepare(RuntimeEnvironment.getApplication())

        val badJson = assertThrows(ParameterErrorException::class.java) { TestHost.service.customEvent("shop", "{not json") }
        // The bad JSON text keeps the parser's JSONException as the cause.
        assertTrue(badJson.cause is JSONException)
        val badValue = assertThrows(ParameterErrorException::class.java) {
            // JSONObject refuses NaN, so building the params from this map fails and gives the
            // fixed message below.
            DataLinkInnerService().onGameActive(mapOf("source_module" to "channel", "ratio" to Double.NaN))
        }
        assertEquals("build params error!", badValue.message)
        // The error events are in call order, each sent before its throw.
        assertEquals(listOf("customEvent", "onGameActive"), host.sent("osdk_data_link_param_error").map { it.getString("error_method") })
    }
}
