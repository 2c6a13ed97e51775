// Stand-in for the host's common API: only the member this plug-in calls.
package com.bytedance.ttgame.tob.common.host.api

interface GBCommonApi {
    fun isRunningCloud(): Boolean
}
