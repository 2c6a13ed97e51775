// Stand-in for the host's service registry.
package com.bytedance.ttgame.tob.framework.service.common

import java.util.concurrent.ConcurrentHashMap

object ServiceManager {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    /** The host's side: makes [service] the one handed out for [clazz]. */
    fun <T : Any> registerService(clazz: Class<T>, service: T) {
        services[clazz] = service
    }

    /** Like the host's, this hands back null for a class with no service. */
    @Suppress("UNCHECKED_CAST")
    fun <T> getService(clazz: Class<T>): T = services[clazz] as T
}
