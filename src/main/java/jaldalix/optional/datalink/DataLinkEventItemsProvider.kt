/*
 * Maps the configured event list from DataLinkSwitchConfig to DataLinkMethodItem values, logs the
 * mapped list, and warns if any entry became Unknown.
 */
package jaldalix.optional.datalink

import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.optional.datalink.impl.DataLinkMethodItem

internal object DataLinkEventItemsProvider : () -> List<DataLinkMethodItem> {
    override fun invoke(): List<DataLinkMethodItem> = getDataLinkEventItems()

    fun getDataLinkEventItems(): List<DataLinkMethodItem> {
        return DataLinkSwitchConfig.getEventList()
            .map {
                DataLinkMethodItem.fromValue(it)
            }.apply {
                ALogger.i("DataLinkReporter", "[initSwitch]getDataLinkItemEventList $this")
            }.apply {
                // Unknown entries stay in the returned list; the warning prints the raw list
                // beside the mapped one so each bad value can be matched.
                if (this.contains(DataLinkMethodItem.Unknown)) {
                    ALogger.w(
                        "DataLinkReporter",
                        "EventList Contain Error Value. list<int>: ${DataLinkSwitchConfig.getEventList()}, list<item>: $this"
                    )
                }
            }
    }
}
