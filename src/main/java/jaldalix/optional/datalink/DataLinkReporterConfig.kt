/*
 * Holds data-link reporter settings. loadConfig parses the named settings JSON into this class and
 * falls back to a new instance, leaving showChannelWarningDialog true.
 */
package jaldalix.optional.datalink

import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser
import com.google.gson.annotations.SerializedName

internal class DataLinkReporterConfig {

    @SerializedName("is_show_channel_warning_dialog")
    var showChannelWarningDialog: Boolean = true

    companion object {

        private const val SETTINGS_NAME = "datalink_reporter_config"

        fun loadConfig(): DataLinkReporterConfig {
            return SettingsJsonParser.parse(DataLinkReporterConfig::class.java, SETTINGS_NAME) ?: DataLinkReporterConfig()
        }
    }
}
