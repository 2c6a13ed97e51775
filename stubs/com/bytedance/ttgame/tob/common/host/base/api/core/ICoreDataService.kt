// Stand-in for the host's core data service: only the members this plug-in calls.
package com.bytedance.ttgame.tob.common.host.base.api.core

import android.content.Context
import org.json.JSONObject

interface ICoreDataService {
    /** The switch data the host's init received; null until it has some. */
    val initSwitchData: InitSwitchData?

    /** The host's components joined by "_", for example "applog_channel". */
    val components: String

    val isCloudGameValue: Int

    val config: SdkConfig

    val appContext: Context

    fun sendLog(eventName: String, params: JSONObject)

    fun sendLog(isSdkEvent: Boolean, eventName: String, params: JSONObject)

    fun setUserUniqueId(uniqueId: String)
}

class InitSwitchData(
    val osdkStatus: Int,
    val dataLinkStatus: Int,
    val eventList: List<Int>,
    val customEventList: List<String>,
    val dataFrom: Int,
)

class SdkConfig(val debugMode: Boolean)
