/*
 * Links each tracked data-link call to a numeric code, an event name and a method name. It also
 * provides lookups between these forms. fromValue resolves numeric codes and falls back to
 * Unknown. fromEventName resolves event names and falls back to CustomEvent. getTrackedItems lists
 * every constant except Unknown.
 */
package com.bytedance.ttgame.tob.optional.datalink.impl

enum class DataLinkMethodItem(val value: Int, val eventName: String, val methodName: String) {
    Unknown(-1, "unknown", "unknown"),

    OnGameActive(1, "osdk_active", "onGameActive"),

    OnAccountRegister(2, "osdk_register_account", "onAccountRegister"),

    OnRoleRegister(3, "osdk_register_role", "onRoleRegister"),

    OnAccountLogin(4, "osdk_login_account", "onAccountLogin"),

    OnRoleLogin(5, "osdk_login_role", "onRoleLogin"),

    OnPay(6, "osdk_active_pay", "onPay"),

    OnPaySpecial(7, "osdk_active_pay_special", "onPaySpecial"),

    CustomEvent(100, "custom_event", "customEvent"),
    ;

    /**
     * Returns methodName rather than the constant name, so string templates and logs show, for
     * example, "onPay" instead of "OnPay".
     */
    override fun toString(): String {
        return methodName
    }

    companion object {
        /**
         * Unmatched codes, -1 included, give Unknown. For example, 100 gives CustomEvent and 8
         * gives Unknown.
         */
        fun fromValue(value: Int): DataLinkMethodItem = when (value) {
            1 -> OnGameActive
            2 -> OnAccountRegister
            3 -> OnRoleRegister
            4 -> OnAccountLogin
            5 -> OnRoleLogin
            6 -> OnPay
            7 -> OnPaySpecial
            100 -> CustomEvent
            else -> Unknown
        }

        /**
         * Unknown is left out, so this list holds the eight constants that carry a real code.
         */
        fun getTrackedItems(): List<DataLinkMethodItem> = listOf(
            OnGameActive,
            OnAccountRegister,
            OnRoleRegister,
            OnAccountLogin,
            OnRoleLogin,
            OnPay,
            OnPaySpecial,
            CustomEvent
        )

        /**
         * 从事件名字到方法名字的映射
         */
        fun fromEventName(eventName: String) : DataLinkMethodItem {
            // This is not the exact inverse of eventName. "osdk_auto_active" also yields
            // OnGameActive, and any other name, "unknown" included, yields CustomEvent, so Unknown
            // is never returned here.
            return when (eventName) {
                "osdk_active" -> DataLinkMethodItem.OnGameActive
                "osdk_auto_active" -> DataLinkMethodItem.OnGameActive
                "osdk_register_account" -> DataLinkMethodItem.OnAccountRegister
                "osdk_register_role" -> DataLinkMethodItem.OnRoleRegister
                "osdk_login_account" -> DataLinkMethodItem.OnAccountLogin
                "osdk_login_role" -> DataLinkMethodItem.OnRoleLogin
                "osdk_active_pay" -> DataLinkMethodItem.OnPay
                "osdk_active_pay_special" -> DataLinkMethodItem.OnPaySpecial
                else -> DataLinkMethodItem.CustomEvent
            }
        }

    }

}
