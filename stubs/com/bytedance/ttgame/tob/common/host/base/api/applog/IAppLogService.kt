// Stand-in for the host's AppLog service: only the members this plug-in calls.
package com.bytedance.ttgame.tob.common.host.base.api.applog

import org.json.JSONObject

interface IAppLogService {
    fun setUserUniqueID(uniqueId: String)

    fun setHeaderInfo(headerInfo: Map<String, Any?>)

    fun flush()

    fun onEventRegister(method: String, isSuccess: Boolean)

    fun onEventLogin(method: String, isSuccess: Boolean)

    fun onEventV3(eventName: String, params: JSONObject, level: Int)
}
