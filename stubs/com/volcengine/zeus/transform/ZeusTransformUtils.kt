// Stand-in for the plug-in loader's class transform helpers: with one class loader, each hands its argument back.
package com.volcengine.zeus.transform

object ZeusTransformUtils {
    fun wrapperContextForParams(obj: Any?, clazz: Class<*>, pluginId: String): Any? = obj

    fun preCheckCast(obj: Any?, clazz: Class<*>, pluginId: String): Any? = obj
}
