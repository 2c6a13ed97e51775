/*
 * Runs the data-link plug-in the way a host would. It builds a StandInHost with switch data and
 * takes DataLinkService through onPrepare, onPrepareReady and onInit. It then installs a listener
 * that prints each event's name, status code and message, makes game calls on DataLinkService and
 * module calls on DataLinkInnerService, and prints their Boolean results. The lifecycle calls come
 * first because, as DataLinkStartTest shows, calls made before onPrepare are held back and only
 * sent at onPrepareReady.
 */
import android.util.Log
import com.bytedance.ttgame.tob.common.host.base.api.core.InitSwitchData
import com.bytedance.ttgame.tob.common.host.framework.network.AppExecutors
import com.bytedance.ttgame.tob.optional.datalink.api.IDataLinkEventListener
import com.bytedance.ttgame.tob.optional.datalink.impl.DataLinkInnerService
import com.bytedance.ttgame.tob.optional.datalink.impl.DataLinkService
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInHost

/**
 * The host's part, under Robolectric: it registers its services, starts the plug-in and makes a
 * few game and inner-module calls. Run it with:
 * mvn -q test -Dtest=DataLinkExample -Dmaven.test.redirectTestOutputToFile=false
 */
@RunWith(RobolectricTestRunner::class)
class DataLinkExample {
    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        // Switch data that lets every event through: SDK and data link on, all methods enabled.
        StandInHost(context, InitSwitchData(1, 1, listOf(1, 2, 3, 4, 5, 6, 7, 100), emptyList(), 0))

        val service = DataLinkService()
        val inner = DataLinkInnerService()
        service.onPrepare(context)
        service.onPrepareReady(context)
        service.onInit(context)
        service.setDataLinkEventListener(IDataLinkEventListener { eventName, code, msg ->
            println("[listener] $eventName -> $code $msg")
        })

        println("onGameActive: " + service.onGameActive())
        println("onAccountLogin: " + service.onAccountLogin("user-1", "phone", 1_700_000_000L))
        println("onPay: " + service.onPay("user-1", "role-1", "order-1", 600L))
        // The String overload parses the text into a JSONObject. Text that does not parse makes
        // the call return false and send a parameter-error event instead.
        println("customEvent: " + service.customEvent("level_up", """{"level": 3}"""))
        // Inner calls take their source module from the source_module entry of the map, and that
        // value becomes the sent event's source_module field.
        println("inner onRoleLogin: " + inner.onRoleLogin("user-1", "role-1", 0L, mapOf("source_module" to "channel")))
        println("inner onPay: " + inner.onPay(
            "user-1", "role-1", "order-2", 300L, "card", null, null, null, mapOf("source_module" to "cloud_game")))

        // The first-launch report and the log flushes run on the host's disk thread.
        AppExecutors.getInstance().diskIO().submit {}.get()
        Log.i("DataLinkExample", "done")
    }
}
