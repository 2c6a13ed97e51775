/*
 * Gives the tests one shared StandInHost and DataLinkService. get creates the host on its first
 * call, then resets it and the statuses for each test and installs a listener that records every
 * status.
 */
package jaldalix.optional.datalink

import com.bytedance.ttgame.tob.common.host.base.api.core.InitSwitchData
import com.bytedance.ttgame.tob.common.host.framework.network.AppExecutors
import com.bytedance.ttgame.tob.optional.datalink.impl.DataLinkService
import org.robolectric.RuntimeEnvironment
import standin.StandInHost
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Switch data with SDK and data link on and the whole event list; get uses it by default.
 */
val ALL_EVENTS = InitSwitchData(1, 1, listOf(1, 2, 3, 4, 5, 6, 7, 100), emptyList(), 0)

/**
 * The stand-in host as the example registers it. DataLinkReporter keeps the services it first
 * sees, so one host serves each test JVM and is cleared before each test.
 */
object TestHost {
    private var host: StandInHost? = null
    val service = DataLinkService()
    val statuses = CopyOnWriteArrayList<Triple<String, Int, String>>()

    fun get(switchData: InitSwitchData = ALL_EVENTS): StandInHost {
        val current = host ?: StandInHost(RuntimeEnvironment.getApplication(), switchData).also { host = it }
        current.coreData.logs.clear()
        current.appLog.events.clear()
        current.appLog.headers.clear()
        // Replaces the switch data even on an existing host, since the constructor's value is only
        // used on the first call.
        current.coreData.initSwitchData = switchData
        current.coreData.components = ""
        current.commonApi.runningCloud = false
        statuses.clear()
        // The listener can be called from the disk thread, and CopyOnWriteArrayList allows that
        // while the test thread reads.
        service.setDataLinkEventListener { name, code, msg -> statuses += Triple(name, code, msg) }
        return current
    }

    /** Waits for the work queued on the host's disk thread. */
    fun drainDiskIO() {
        AppExecutors.getInstance().diskIO().submit {}.get()
    }
}

/**
 * Returns the params of each logged event with that name, in send order.
 */
fun StandInHost.sent(name: String) = coreData.logs.filter { it.name == name }.map { it.params }
