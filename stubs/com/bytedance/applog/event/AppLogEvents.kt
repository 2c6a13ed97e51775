// Stand-in for the host's AppLog event-handler types: only the members this plug-in calls.
package com.bytedance.applog.event

import org.json.JSONObject

/** What the AppLog knows of an event besides its name and params; the plug-in reads none of it. */
class EventBasicData

enum class EventPolicy { ACCEPT }

interface IEventHandler {
    /** A mask of the event types the handler wants. */
    fun acceptType(): Int

    fun onReceive(eventType: Int, eventName: String, params: JSONObject, basisData: EventBasicData): EventPolicy
}
