/*
 * Checks DataLinkMethodItem.fromEventName. Each method's event name, such as osdk_auto_active for
 * OnGameActive, maps back to its method. Every other name, whether unknown or of the
 * osdk_dl_custom_ form, gives CustomEvent.
 */
package jaldalix.optional.datalink

import com.bytedance.ttgame.tob.optional.datalink.impl.DataLinkMethodItem
import org.junit.Assert.assertEquals
import org.junit.Test

class DataLinkMethodItemTest {
    @Test
    fun eventNamesMapToTheirMethodAndAnyOtherNameIsACustomEvent() {
        assertEquals(DataLinkMethodItem.OnGameActive, DataLinkMethodItem.fromEventName("osdk_auto_active"))
        assertEquals(DataLinkMethodItem.OnPaySpecial, DataLinkMethodItem.fromEventName("osdk_active_pay_special"))
        assertEquals(
            listOf(DataLinkMethodItem.CustomEvent, DataLinkMethodItem.CustomEvent),
            listOf("unknown", "osdk_dl_custom_shop").map { DataLinkMethodItem.fromEventName(it) }
        )
    }
}
