// Stand-in for the host's service base classes and optional-service lookup.
package com.bytedance.ttgame.tob.common.host.base.api.service

import android.content.Context
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager

/** The host calls these as it starts; the plug-in overrides what it needs. */
abstract class AbsLifecycleService {
    open fun onPrepare(context: Context) {}

    open fun onPrepareReady(context: Context) {}

    open fun onInit(context: Context) {}
}

abstract class AbsOptionalService : AbsLifecycleService()

object OptionalServiceManager {
    interface ServiceCallback<T> {
        fun onSuccess(service: T?)

        fun onFailed(ex: Throwable?)
    }

    /** Hands the registered service of that class to the callback, or tells it that none is. */
    @Suppress("UNCHECKED_CAST")
    fun <T> getService(serviceClass: () -> Class<*>, callback: ServiceCallback<T>) {
        val clazz = serviceClass()
        val service = ServiceManager.getService(clazz)
        if (service != null) {
            callback.onSuccess(service as T)
        } else {
            callback.onFailed(IllegalStateException("no service registered for $clazz"))
        }
    }
}
