// Stand-in for the host's cloud-game info and its conversion to AppLog header params.
package com.bytedance.ttgame.tob.common.host.api.config

/** The cloud-game fields the game hands over, by header name. */
class CloudGameInfo(val fields: Map<String, Any?> = emptyMap())

object CloudGameInfoUtils {
    /** The fields that hold a value; empty when the info holds none. */
    fun getCloudGameInfoParams(cloudGameInfo: CloudGameInfo): HashMap<String, Any?> =
        HashMap(cloudGameInfo.fields.filterValues { it != null && it.toString().isNotEmpty() })
}
