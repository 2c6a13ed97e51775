// Stand-in for the host's AppLog init service: only the members this plug-in calls.
package com.bytedance.ttgame.tob.optional.applog.api

import com.bytedance.applog.event.IEventHandler

interface IAppLogInitService {
    val appLogEventHandler: IAppLogEventHandler?

    /** Header info kept for every later AppLog session. */
    fun setHeaderInfoAllTimes(headerInfo: Map<String, Any?>)
}

/** Where handlers that see each AppLog event before it is stored are registered. */
interface IAppLogEventHandler {
    fun registerEventHandler(handler: IEventHandler?, priority: Int): Boolean
}
