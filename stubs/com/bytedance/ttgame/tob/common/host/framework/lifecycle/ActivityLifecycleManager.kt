// Stand-in for the host's activity tracker: the host sets the activity on top.
package com.bytedance.ttgame.tob.common.host.framework.lifecycle

import android.app.Activity

class ActivityLifecycleManager private constructor() {
    @Volatile
    var topActivityBackup: Activity? = null

    companion object {
        private val instance = ActivityLifecycleManager()

        fun getInstance(): ActivityLifecycleManager = instance
    }
}
