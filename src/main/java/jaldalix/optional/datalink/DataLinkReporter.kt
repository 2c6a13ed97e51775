/*
 * Builds JSON payloads for activation, account and role registration and login, payment and custom
 * events, and hands them to the core data service's sendLog. Each outcome is reported to an
 * optional IDataLinkEventListener. Public event methods run their body inside runGuarded, which
 * turns exceptions into an error event and false, or rethrows them in debug mode. Most of them
 * first reject a call whose empty sourceModule clashes with a channel component. trySendOrCache
 * queues events in pendingEvents until init has run; init, under the same lock, replays a pending
 * activation and then drains that queue, and routeEvent applies the DataLinkSwitchConfig checks
 * and the enabled-method list before sendEvent logs the event.
 */
package jaldalix.optional.datalink

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Looper
import android.util.Log
import com.bytedance.ttgame.tob.common.host.api.GBCommonApi
import com.bytedance.ttgame.tob.common.host.api.config.CloudGameInfo
import com.bytedance.ttgame.tob.common.host.api.config.CloudGameInfoUtils
import com.bytedance.ttgame.tob.common.host.api.exception.ParameterErrorException
import com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.base.api.service.OptionalServiceManager
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.common.host.framework.cache.CachedDataUtils
import com.bytedance.ttgame.tob.common.host.framework.lifecycle.ActivityLifecycleManager
import com.bytedance.ttgame.tob.common.host.framework.network.AppExecutors
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.applog.api.IAppLogInitService
import com.bytedance.ttgame.tob.optional.datalink.api.DataLinkReportService
import com.bytedance.ttgame.tob.optional.datalink.api.IDataLinkEventListener
import com.bytedance.ttgame.tob.optional.datalink.impl.DataLinkMethodItem
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * DataLink 事件上报实现
 * 核心入口: init(), setDataLinkEventListener() 及各 onXxx 上报方法
 */
object DataLinkReporter {
    private const val KEY_ERROR_STACK = "error_stack"
    private const val TAG = "DataLinkReporter"

    const val EVENT_AUTO_ACTIVE = "osdk_auto_active"
    const val EVENT_ACTIVE = "osdk_active"
    const val EVENT_REGISTER_ACCOUNT = "osdk_register_account"
    const val EVENT_REGISTER_ROLE = "osdk_register_role"
    const val EVENT_LOGIN_ACCOUNT = "osdk_login_account"
    const val EVENT_LOGIN_ROLE = "osdk_login_role"
    const val EVENT_ACTIVE_PAY = "osdk_active_pay"
    const val EVENT_ACTIVE_PAY_SPECIAL = "osdk_active_pay_special"
    const val EVENT_REGISTER = "register"
    const val EVENT_LOG_IN = "log_in"
    const val EVENT_PURCHASE = "purchase"
    const val EVENT_PARAM_ERROR = "osdk_data_link_param_error"

    private const val KEY_APP_FIRST_INSTALL_TIME = "app_first_install_time"
    private const val KEY_APP_LAST_UPDATE_TIME = "app_last_update_time"
    private const val KEY_CURRENCY_AMOUNT = "currency_amount"
    private const val KEY_CP_ORDER_ID = "cp_order_id"
    private const val KEY_ORDER_ID = "order_id"
    private const val KEY_OUT_ORDER_ID = "out_order_id"
    private const val KEY_PURCHASE_ORDER_ID = "order_id"
    private const val KEY_PURCHASE_OUT_ORDER_ID = "out_order_id"
    private const val DEFAULT_CONTENT_NUM = 1
    private const val DEFAULT_CONTENT_TYPE = "coins"
    private const val DEFAULT_CURRENCY_AMOUNT = -1
    private const val DEFAULT_CURRENCY = "CNY"
    private const val VALUE_YES = "yes"
    private const val STATUS_ENABLED = 1
    /**
     * Status codes handed to the listener through notifyEventStatus: 0 after a send, -2 when
     * switch config or scope blocks the event, -3 when a cloud-game environment drops it.
     */
    private const val EVENT_STATUS_SUCCESS = 0
    private const val STATUS_UNSET = -1
    private const val EVENT_STATUS_FAILED = -2
    private const val EVENT_STATUS_CLOUD_REJECTED = -3
    private const val MSG_SUCCESS = "事件上报成功"
    private const val MSG_INIT_FAILED = "事件上报失败，SDK初始化失败"
    private const val MSG_DATA_LINK_TERMINATED = "事件上报失败，已终止数据深度合作业务"
    private const val MSG_EVENT_NOT_IN_SCOPE = "事件上报失败，该事件不在当前合作业务的数据采集范围内"
    private const val MSG_CLOUD_GAME_REJECTED = "事件上报失败，云游戏环境抖音游戏不接收当前事件"
    /**
     * Persistent flag in CachedDataUtils; once it is true, checkFirstInstall never reports install
     * times again while that cached value survives.
     */
    private const val KEY_HAS_FIRST_GAME_LAUNCH = "has_first_game_launch"
    const val KEY_SOURCE_MODULE = "source_module"
    const val SOURCE_CHANNEL = "channel"
    const val SOURCE_CLOUD_GAME = "cloud_game"
    private const val KEY_APP_INSTALL_UPDATE_DIFF = "app_install_update_diff"
    private const val KEY_GAME_USER_ID = "game_user_id"
    private const val KEY_GAME_ROLE_ID = "game_role_id"
    private const val KEY_GAME_USER_LAST_LOGIN_TIME = "game_user_last_login_time"
    private const val KEY_GAME_ROLE_LAST_LOGIN_TIME = "game_role_last_login_time"
    private const val KEY_ORDER_TYPE = "order_type"
    private const val KEY_GAME_ORDER_ID = "game_order_id"
    private const val KEY_TOTAL_AMOUNT = "total_amount"
    private const val KEY_PRODUCT_ID = "product_id"
    private const val KEY_PRODUCT_NAME = "product_name"
    private const val KEY_PRODUCT_DESC = "product_desc"
    private const val KEY_PAY_TYPE = "pay_type"
    private const val KEY_PAY_RANGE_MIN = "pay_range_min"
    private const val KEY_PAY_RANGE_MAX = "pay_range_max"
    private const val KEY_ERROR_METHOD = "error_method"
    private const val KEY_ERROR_MSG = "error_msg"
    private const val KEY_UNIQUE_ID = "unique_id"
    private const val EVENT_CUSTOM = "osdk_dl_custom"
    /**
     * Prepended to every name passed to onCustomEvent, so "level_up" is sent as
     * "osdk_dl_custom_level_up"; routeEvent matches the custom event list against that full
     * prefixed name.
     */
    private const val EVENT_CUSTOM_PREFIX = "osdk_dl_custom_"
    private const val KEY_CONTENT_TYPE = "content_type"
    private const val KEY_CONTENT_NAME = "content_name"
    private const val KEY_CONTENT_ID = "content_id"
    private const val KEY_CONTENT_NUM = "content_num"
    private const val KEY_PAYMENT_CHANNEL = "payment_channel"
    private const val KEY_CURRENCY = "currency"
    private const val KEY_IS_SUCCESS = "is_success"

    // 用于检测是否接入了 channel 组件
    private val CHANNEL_KEY = "channel"

    /**
     * Each service is resolved on first use by the initializer passed to lazy, whose default
     * synchronized mode makes concurrent first calls share one instance.
     */
    private val coreDataLazy = lazy(CoreDataServiceProvider)
    private val appLogLazy = lazy(AppLogServiceProvider)

    private val commonApiLazy = lazy(CommonApiProvider)

    /**
     * The debug flag and the enabled-method list are computed once on first read; runGuarded and
     * routeEvent reuse those results for the rest of the process.
     */
    private val debugModeLazy = lazy(DebugModeChecker)
    private val enabledMethodsLazy = lazy(DataLinkEventItemsProvider)

    private var initialized = false

    /**
     * Null means status callbacks are skipped; it is set and read without locking.
     */
    private var eventListener: IDataLinkEventListener? = null

    /**
     * Additions and init's copy-and-clear hold this object's lock, so no event from another
     * thread is added after the copy is taken.
     */
    private val pendingEvents = CopyOnWriteArrayList<Pair<String, JSONObject>>()

    internal fun getCommonApi(): GBCommonApi = commonApiLazy.value

    internal fun getCoreData(): ICoreDataService = coreDataLazy.value

    internal fun getAppLog(): IAppLogService = appLogLazy.value

    private fun isDebugMode(): Boolean = debugModeLazy.value

    private fun getEnabledMethods(): List<DataLinkMethodItem> = enabledMethodsLazy.value

    /** 检测到接入 channel 组件时，提示对话框的标题 */
    private const val WARNING_TITLE = "接入错误"
    /** 检测到接入 channel 组件时，提示对话框的内容 */
    private const val WARNING_MESSAGE = "检测到您接了 channel 组件，此时无需调用 IDataLinkService 接口进行上报！请移除 channel 组件或移除对 IDataLinkService 接口的调用。"
    /** 检测到接入 channel 组件时，提示对话框的按钮文字 */
    private const val WARNING_BUTTON = "我知道啦"

    /**
     * Init holds the same monitor as trySendOrCache's check, so an event from another thread waits
     * until the whole replay has finished and is then routed after the cached ones.
     */
    @Synchronized
    fun init() {
        if (initialized) {
            return
        }

        // Set before the replay below so that the onGameActive call takes the direct route in
        // trySendOrCache instead of being queued again; the monitor is reentrant, so that nested
        // synchronized block does not block.
        initialized = true

        // 注册事件处理器
        registerServiceCallback()

        // Any failure in the pending check, the replayed activation or its marker log is
        // swallowed, so the cache drain below still runs.
        try {
            // init 之前调用过 onGameActive 时，在此补发一次，并记录 call_before_init 日志
            if (DataLinkReportService.getInstance().getAndSetPending()) {
                // Uses the default empty sourceModule, so the channel-component check can reject
                // this replay, and in a cloud environment it is dropped with status -3.
                onGameActive()
                val logJson = JSONObject()
                logJson.put("event_name", DataLinkMethodItem.OnGameActive.eventName)
                logJson.put("comp", "datalink")
                // This marker log goes straight to the core data service, outside routeEvent's
                // switch checks; its from value differs from the one sendEvent uses for cached
                // events.
                logJson.put("from", "Zeus")
                getCoreData().sendLog("call_before_init", logJson)
            }
        } catch (e: Throwable) {
            // ignore
        }

        // 上报之前缓存的事件
        reportCachedEvents()
    }

    /**
     * 调度首次启动检测，在后台线程中执行
     */
    fun scheduleFirstLaunchCheck(context: Context) {
        // The package lookup and the cache I/O run on the disk executor, so the caller returns at
        // once and this report may arrive after other events.
        AppExecutors.getInstance().diskIO().execute {
            checkFirstInstall(context)
        }
    }

    /**
     * 首次启动时上报应用安装/更新时间信息
     */
    private fun checkFirstInstall(context: Context) {
        try {
            val hasFirstGameLaunch = CachedDataUtils.getBoolean(KEY_HAS_FIRST_GAME_LAUNCH, false)
            // The flag is written before the package lookup, so even if the lookup or the report
            // throws, this check does not run again on later launches.
            if (!hasFirstGameLaunch) {
                CachedDataUtils.putBoolean(KEY_HAS_FIRST_GAME_LAUNCH, true)
                val packageManager = context.packageManager
                val packageInfo: PackageInfo = packageManager.getPackageInfo(context.packageName, 0)
                val firstInstallTime: Long = packageInfo.firstInstallTime
                val updateTime: Long = packageInfo.lastUpdateTime
                // Example: installed at 1000 and updated at 5000 gives a diff of 4000; a build
                // that was never updated since install gives 0.
                val diff = updateTime - firstInstallTime
                ALogger.i(TAG, "isFirstInstall: firstInstall: ${packageInfo.firstInstallTime}" +
                        " lastUpdateTime:${packageInfo.lastUpdateTime} diff:$diff")
                reportInstallTimes(firstInstallTime, updateTime, diff)
            }
        } catch (error: Throwable) {
            ALogger.e(TAG, "Error checking package info", error)
        }
    }

    /**
     * 上报应用安装和更新时间信息
     */
    fun reportInstallTimes(firstInstallTime: Long, lastUpdateTime: Long, diff: Long) {
        ALogger.i(TAG, "auto report game active")
        // In a cloud environment the auto-active event is dropped with status -3, and no flush is
        // scheduled.
        if (getCommonApi().isRunningCloud()) {
            abandonCloudEvent(EVENT_AUTO_ACTIVE)
            return
        }
        val paramObj = JSONObject()
        paramObj.put(KEY_APP_FIRST_INSTALL_TIME, firstInstallTime)
        paramObj.put(KEY_APP_LAST_UPDATE_TIME, lastUpdateTime)
        paramObj.put(KEY_APP_INSTALL_UPDATE_DIFF, diff)
        // Before init this only queues the payload, yet the flush below is still scheduled.
        trySendOrCache(EVENT_AUTO_ACTIVE, paramObj)
        flushLogsAsync()
    }

    /**
     * 游戏激活事件
     *
     * @param sourceModule 来源模块
     * @param extraInfo 扩展参数
     * @return 处理结果，出错时为 false
     */
    fun onGameActive(
        sourceModule: String = "",
        extraInfo: Map<String, Any>? = null,
    ): Boolean {
        ALogger.i(TAG, "call ${DataLinkMethodItem.OnGameActive}, sourceModule = $sourceModule, extraInfo = $extraInfo ")
        // runGuarded turns any exception from this block into an error event and a false result,
        // or rethrows it in debug mode.
        return runGuarded(DataLinkMethodItem.OnGameActive.toString()) {
            // Returns false without reporting anything when sourceModule is empty and the
            // components string names channel.
            if (!checkChannelComponentInternal(sourceModule)) {
                return@runGuarded false
            }
            // In a cloud environment, activations are accepted only when tagged with
            // SOURCE_CLOUD_GAME; any other source is dropped with status -3 while the method still
            // returns true.
            if (getCommonApi().isRunningCloud() && sourceModule != SOURCE_CLOUD_GAME) {
                abandonCloudEvent(EVENT_ACTIVE)
                return@runGuarded true
            }
            val paramObj = JSONObject()
            // Adds game_user_id from the id cached by setUniqueId, if one was stored; a
            // game_user_id key in extraInfo still overrides it below.
            fillGameUserId(paramObj)
            paramObj.put(KEY_SOURCE_MODULE, sourceModule)
            putExtraParams(paramObj, extraInfo)
            trySendOrCache(EVENT_ACTIVE, paramObj)
            flushLogsAsync()
            true
        }
    }

    /**
     * 账号注册事件
     *
     * @param gameUserId 游戏用户 ID
     * @param registerMethod 注册方式
     * @param sourceModule 来源模块
     * @param extraInfo 扩展参数
     * @return 处理结果，出错时为 false
     */
    fun onAccountRegister(
        gameUserId: String,
        registerMethod: String,
        sourceModule: String = "",
        extraInfo: Map<String, Any>? = null,
    ): Boolean {
        ALogger.i(TAG, "call ${DataLinkMethodItem.OnAccountRegister}, gameUserId = $gameUserId" +
                ", registerMethod = $registerMethod, sourceModule = $sourceModule, extraInfo = $extraInfo")
        return runGuarded(DataLinkMethodItem.OnAccountRegister.toString()) {
            if (!checkChannelComponentInternal(sourceModule)) {
                return@runGuarded false
            }
            // Caching the id first lets later activation and custom events pick it up through
            // fillGameUserId, even if the service calls inside setUniqueId fail; an empty id is
            // ignored.
            setUniqueId(gameUserId)
            val paramObj = JSONObject()
            paramObj.put(KEY_GAME_USER_ID, gameUserId)
            paramObj.put("register_method", registerMethod)
            paramObj.put(KEY_SOURCE_MODULE, sourceModule)
            // Applied last, so an extraInfo key such as source_module replaces the value set
            // above.
            putExtraParams(paramObj, extraInfo)
            trySendOrCache(EVENT_REGISTER_ACCOUNT, paramObj)
            true
        }
    }

    /**
     * 游戏角色创建事件
     *
     * @param gameUserId 游戏用户 ID
     * @param gameRoleId 角色 ID
     * @param sourceModule 来源模块
     * @param extraInfo 扩展参数
     * @return 处理结果，出错时为 false
     */
    fun onRoleRegister(
        gameUserId: String,
        gameRoleId: String,
        sourceModule: String = "",
        extraInfo: Map<String, Any>? = null,
    ): Boolean {
        ALogger.i(TAG, "call ${DataLinkMethodItem.OnRoleRegister}, gameUserId = $gameUserId" +
                ", gameRoleId = $gameRoleId, sourceModule = $sourceModule, extraInfo = $extraInfo")
        return runGuarded(DataLinkMethodItem.OnRoleRegister.toString()) {
            if (!checkChannelComponentInternal(sourceModule)) {
                return@runGuarded false
            }
            // Unlike the account events, role events do not call setUniqueId, so the cached user
            // id stays unchanged.
            val paramObj = JSONObject()
            paramObj.put(KEY_GAME_USER_ID, gameUserId)
            paramObj.put(KEY_GAME_ROLE_ID, gameRoleId)
            paramObj.put(KEY_SOURCE_MODULE, sourceModule)
            putExtraParams(paramObj, extraInfo)
            trySendOrCache(EVENT_REGISTER_ROLE, paramObj)
            true
        }
    }

    /**
     * 账号登录事件
     *
     * @param gameUserId 游戏用户 ID
     * @param loginMethod 登录方式
     * @param gameUserLastLoginTime 用户最近登录时间
     * @param sourceModule 来源模块
     * @param extraInfo 扩展参数
     * @return 处理结果，出错时为 false
     */
    fun onAccountLogin(
        gameUserId: String,
        loginMethod: String,
        gameUserLastLoginTime: Long,
        sourceModule: String = "",
        extraInfo: Map<String, Any>? = null,
    ): Boolean {
        ALogger.i(TAG, "call ${DataLinkMethodItem.OnAccountLogin}, gameUserId = $gameUserId" +
                ", loginMethod = $loginMethod, gameUserLastLoginTime = $gameUserLastLoginTime" +
                ", sourceModule = $sourceModule, extraInfo = $extraInfo")
        return runGuarded(DataLinkMethodItem.OnAccountLogin.toString()) {
            if (!checkChannelComponentInternal(sourceModule)) {
                return@runGuarded false
            }
            // Each login overwrites the cached id, so after a login as "u2" fillGameUserId
            // supplies "u2" from then on.
            setUniqueId(gameUserId)
            val paramObj = JSONObject()
            paramObj.put(KEY_GAME_USER_ID, gameUserId)
            paramObj.put("login_method", loginMethod)
            paramObj.put(KEY_GAME_USER_LAST_LOGIN_TIME, gameUserLastLoginTime)
            paramObj.put(KEY_SOURCE_MODULE, sourceModule)
            putExtraParams(paramObj, extraInfo)
            trySendOrCache(EVENT_LOGIN_ACCOUNT, paramObj)
            true
        }
    }

    /**
     * 游戏角色登录事件
     *
     * @param gameUserId 游戏用户 ID
     * @param gameRoleId 角色 ID
     * @param gameRoleLastLoginTime 角色最近登录时间
     * @param sourceModule 来源模块
     * @param extraInfo 扩展参数
     * @return 处理结果，出错时为 false
     */
    fun onRoleLogin(
        gameUserId: String,
        gameRoleId: String,
        gameRoleLastLoginTime: Long,
        sourceModule: String = "",
        extraInfo: Map<String, Any>? = null,
    ): Boolean {
        ALogger.i(TAG, "call ${DataLinkMethodItem.OnRoleLogin}, gameUserId = $gameUserId" +
                ", gameRoleId = $gameRoleId, gameRoleLastLoginTime = $gameRoleLastLoginTime" +
                ", sourceModule = $sourceModule, extraInfo = $extraInfo")
        return runGuarded(DataLinkMethodItem.OnRoleLogin.toString()) {
            if (!checkChannelComponentInternal(sourceModule)) {
                return@runGuarded false
            }
            val paramObj = JSONObject()
            paramObj.put(KEY_GAME_USER_ID, gameUserId)
            paramObj.put(KEY_GAME_ROLE_ID, gameRoleId)
            paramObj.put(KEY_GAME_ROLE_LAST_LOGIN_TIME, gameRoleLastLoginTime)
            paramObj.put(KEY_SOURCE_MODULE, sourceModule)
            putExtraParams(paramObj, extraInfo)
            trySendOrCache(EVENT_LOGIN_ROLE, paramObj)
            true
        }
    }

    /**
     * 支付事件
     *
     * @param gameUserId 游戏用户 ID
     * @param gameRoleId 角色 ID
     * @param gameOrderId 游戏订单号
     * @param totalAmount 订单总金额
     * @param paymentChannel 支付渠道
     * @param productId 商品 ID
     * @param productName 商品名称
     * @param productDesc 商品描述
     * @param sourceModule 来源模块
     * @param extraInfo 扩展参数
     * @return 处理结果，出错时为 false
     */
    fun onPay(
        gameUserId: String,
        gameRoleId: String,
        gameOrderId: String,
        totalAmount: Long,
        paymentChannel: String,
        productId: String,
        productName: String,
        productDesc: String,
        sourceModule: String = "",
        extraInfo: Map<String, Any>? = null,
    ): Boolean {
        ALogger.i(TAG, "call ${DataLinkMethodItem.OnPay}, gameUserId = $gameUserId, gameRoleId = $gameRoleId, gameOrderId = $gameOrderId" +
                ", totalAmount = $totalAmount, paymentChannel = $paymentChannel, productId = $productId, productName = $productName" +
                ", productDesc = $productDesc, sourceModule = $sourceModule, extraInfo = $extraInfo")
        return runGuarded(DataLinkMethodItem.OnPay.toString()) {
            if (!checkChannelComponentInternal(sourceModule)) {
                return@runGuarded false
            }
            val paramObj = JSONObject()
            paramObj.put(KEY_GAME_USER_ID, gameUserId)
            paramObj.put(KEY_GAME_ROLE_ID, gameRoleId)
            paramObj.put(KEY_GAME_ORDER_ID, gameOrderId)
            paramObj.put(KEY_PAYMENT_CHANNEL, paymentChannel)
            // totalAmount is stored exactly as passed; no unit or currency conversion happens
            // here.
            paramObj.put(KEY_TOTAL_AMOUNT, totalAmount)
            paramObj.put(KEY_PRODUCT_ID, productId)
            paramObj.put(KEY_PRODUCT_NAME, productName)
            paramObj.put(KEY_PRODUCT_DESC, productDesc)
            paramObj.put(KEY_SOURCE_MODULE, sourceModule)
            putExtraParams(paramObj, extraInfo)
            trySendOrCache(EVENT_ACTIVE_PAY, paramObj)
            true
        }
    }

    /**
     * 特殊支付事件（按金额区间上报）
     *
     * @param gameUserId 游戏用户 ID
     * @param gameRoleId 角色 ID
     * @param gameOrderId 游戏订单号
     * @param payType 支付类型
     * @param payRangeMin 支付金额区间最小值
     * @param payRangeMax 支付金额区间最大值
     * @param productId 商品 ID
     * @param productName 商品名称
     * @param productDesc 商品描述
     * @param sourceModule 来源模块
     * @param extraInfo 扩展参数
     * @return 处理结果，出错时为 false
     */
    fun onPaySpecial(
        gameUserId: String,
        gameRoleId: String,
        gameOrderId: String,
        payType: String,
        payRangeMin: Long,
        payRangeMax: Long,
        productId: String,
        productName: String,
        productDesc: String,
        sourceModule: String = "",
        extraInfo: Map<String, Any>? = null,
    ): Boolean {
        ALogger.i(TAG, "call ${DataLinkMethodItem.OnPaySpecial}, gameUserId = $gameUserId, gameRoleId = $gameRoleId" +
                ", gameOrderId = $gameOrderId, sourceModule = $sourceModule, extraInfo = $extraInfo")
        return runGuarded(DataLinkMethodItem.OnPaySpecial.toString()) {
            if (!checkChannelComponentInternal(sourceModule)) {
                return@runGuarded false
            }
            val paramObj = JSONObject()
            paramObj.put(KEY_GAME_USER_ID, gameUserId)
            paramObj.put(KEY_GAME_ROLE_ID, gameRoleId)
            paramObj.put(KEY_GAME_ORDER_ID, gameOrderId)
            paramObj.put(KEY_PAY_TYPE, payType)
            paramObj.put(KEY_PAY_RANGE_MIN, payRangeMin)
            paramObj.put(KEY_PAY_RANGE_MAX, payRangeMax)
            paramObj.put(KEY_PRODUCT_ID, productId)
            paramObj.put(KEY_PRODUCT_NAME, productName)
            paramObj.put(KEY_PRODUCT_DESC, productDesc)
            paramObj.put(KEY_SOURCE_MODULE, sourceModule)
            putExtraParams(paramObj, extraInfo)
            trySendOrCache(EVENT_ACTIVE_PAY_SPECIAL, paramObj)
            true
        }
    }

    /**
     * 自定义事件（JSONObject 参数）
     *
     * @param eventName 自定义事件名称
     * @param params 埋点参数
     * @param sourceModule 来源模块
     * @return 处理结果，出错时为 false
     */
    fun onCustomEvent(
        eventName: String,
        params: JSONObject,
        sourceModule: String = "",
    ): Boolean {
        // This overload does no channel-component check and does not put sourceModule into the
        // payload.
        return runGuarded(DataLinkMethodItem.CustomEvent.toString()) {
            // Mutates the caller's JSONObject, and that same object is what gets queued or sent,
            // so changes the caller makes before init alter the cached payload.
            fillGameUserId(params)
            trySendOrCache(EVENT_CUSTOM_PREFIX + eventName, params)
            true
        }
    }

    /**
     * 自定义事件（JSON 字符串参数）
     *
     * @param eventName 事件名称
     * @param jsonParams 参数 JSON 字符串
     * @param sourceModule 来源模块
     * @return 处理结果，出错时为 false
     */
    fun onCustomEvent(
        eventName: String,
        jsonParams: String,
        sourceModule: String = "",
    ): Boolean {
        // The JsonEventReporter instance serves as the guarded block, so any exception it throws
        // is handled the same way as in the other event methods.
        return runGuarded(
                methodName = DataLinkMethodItem.CustomEvent.toString(),
                JsonEventReporter(eventName, jsonParams, sourceModule),
        )
    }

    /**
     * 更新云游戏信息到 AppLog 公共参数
     *
     * @param cloudGameInfo 云游戏信息
     * @return 参数为空时返回 false，否则返回 true
     */
    fun updateCloudGameInfo(cloudGameInfo: CloudGameInfo): Boolean {
        // An empty parameter map means there is nothing to publish, so the method returns false
        // without touching AppLog.
        val cgiParams = CloudGameInfoUtils.getCloudGameInfoParams(cloudGameInfo)
        if (cgiParams.isNotEmpty()) {
            // Adds is_cloud_game to the returned map, which must therefore be mutable.
            cgiParams["is_cloud_game"] = getCoreData().isCloudGameValue
            // The try evaluates to Unit on success and to null on any throw, so the null test
            // below selects the fallback path.
            val isCallSuccess: Unit? = try {
                ServiceManager.getService(IAppLogInitService::class.java).setHeaderInfoAllTimes(cgiParams)
                ALogger.i(TAG, "[cg_3rd]updateCloudGameInfo by setHeaderInfoAllTimes: $cgiParams")
            } catch (e: Throwable) {
                null
            }
            if (isCallSuccess == null) {
                // This fallback sits outside any try, so an exception from it reaches the caller.
                ServiceManager.getService(IAppLogService::class.java).setHeaderInfo(cgiParams)
                ALogger.i(TAG, "[cg_3rd]updateCloudGameInfo by setHeaderInfo: $cgiParams")
            }
            return true
        } else {
            ALogger.w(TAG, "[cg_3rd]updateCloudGameInfo, cgiParams is empty: $cgiParams")
            return false
        }
    }

    /**
     * 注册 DataLink 事件上报状态监听。
     *
     * @param listener 事件状态监听器
     */
    fun setDataLinkEventListener(listener: IDataLinkEventListener?) {
        ALogger.i(TAG, "registerDataLinkEventListener，listener: $listener")
        // Replaces any earlier listener; passing null stops status callbacks.
        this.eventListener = listener
    }

    /**
     * 获取 DataLink 事件监听器。
     *
     * @return listener 事件状态监听器, 未注册则为空
     */
    fun getDataLinkEventListener(): IDataLinkEventListener? {
        ALogger.i(TAG, "getDataLinkEventListener, listener: $eventListener")
        return eventListener
    }

    /**
     * Listener exceptions are swallowed, so a faulty callback cannot break event routing or the
     * replay in init.
     */
    private fun notifyEventStatus(eventName: String, code: Int, msg: String) {
        try {
            eventListener?.onEventStatus(eventName, code, msg)
        } catch (e: Throwable) {}
    }

    /**
     * Stores the params reference, not a copy, so the queued payload is the caller's own object.
     */
    internal fun trySendOrCache(
        event: String,
        params: JSONObject,
    ) {
        // The check and the add share init's lock: an event is cached before init copies the
        // cache, or routed once init has finished.
        synchronized(this) {
            if (!initialized) {
                pendingEvents.add(Pair(event, params))
                return
            }
        }
        // Routing runs outside the lock, so direct calls from different threads are not ordered
        // against each other.
        routeEvent(event, params)
    }

    /**
     * needToLogCallBeforeInit is true only for events drained by reportCachedEvents;
     * trySendOrCache leaves it false.
     */
    private fun routeEvent(
        eventName: String,
        params: JSONObject,
        needToLogCallBeforeInit: Boolean = false,
    ) {
        // The method item decides both the scope check and whether sendEvent uses the custom
        // sendLog overload.
        val methodItem = DataLinkMethodItem.fromEventName(eventName)

        // 数据来源未设置时不做配置校验，直接上报
        if (DataLinkSwitchConfig.getDataFrom() == DataLinkSwitchConfig.DATA_FROM_SWITCH_DISABLE) {
            sendEvent(
                eventName = eventName,
                params = params,
                isCustomEvent = methodItem == DataLinkMethodItem.CustomEvent,
                needToLogCallBeforeInit = needToLogCallBeforeInit,
            )
            return
        }

        // SDK 初始化失败，不接收上报
        if (DataLinkSwitchConfig.getOsdkStatus() == DataLinkSwitchConfig.STATUS_OFF) {
            // Checks run in a fixed order: data-from disabled skips every check, then osdk status,
            // then data-link status, then scope; the first failing check decides the message sent
            // to the listener.
            notifyEventStatus(eventName, EVENT_STATUS_FAILED, MSG_INIT_FAILED)
            return
        }

        // 已终止数据合作业务
        if (DataLinkSwitchConfig.getDataLinkStatus() == DataLinkSwitchConfig.STATUS_OFF) {
            notifyEventStatus(eventName, EVENT_STATUS_FAILED, MSG_DATA_LINK_TERMINATED)
            return
        }

        // 校验事件是否在当前配置的采集范围内
        if (methodItem != DataLinkMethodItem.CustomEvent) {
            // 非自定义事件上报
            if (getEnabledMethods().contains(methodItem)) {
                sendEvent(
                    eventName = eventName,
                    params = params,
                    isCustomEvent = false,
                    needToLogCallBeforeInit = needToLogCallBeforeInit,
                )
                return
            }
        } else if (getEnabledMethods().contains(DataLinkMethodItem.CustomEvent)
                && (DataLinkSwitchConfig.getCustomEventList().isEmpty()
                        || DataLinkSwitchConfig.getCustomEventList().contains(eventName))
        ) {
            // 自定义事件上报, 自定义事件列表为空或包含该事件时上报
            sendEvent(
                eventName = eventName,
                params = params,
                isCustomEvent = true,
                needToLogCallBeforeInit = needToLogCallBeforeInit,
            )
            return
        }

        // Reached when a built-in event is not in the enabled list, or when custom events are
        // disabled or a non-empty custom list lacks this name; for example, a list holding only
        // osdk_dl_custom_a rejects osdk_dl_custom_b.
        notifyEventStatus(eventName, EVENT_STATUS_FAILED, MSG_EVENT_NOT_IN_SCOPE)
    }

    /**
     * 实际事件上报.
     */
    private fun sendEvent(
        eventName: String,
        params: JSONObject,
        isCustomEvent: Boolean,
        needToLogCallBeforeInit: Boolean,
    ) {
        // 真实的事件上报, 根据事件类型决定调用的 sendLog 接口
        if (isCustomEvent) {
            // Custom events use the three-argument sendLog with false as its first argument;
            // built-in events use the two-argument form.
            getCoreData().sendLog(false, eventName, params)
        } else {
            // On either path the listener hears code 0 once sendLog returns; a throw from sendLog
            // skips that callback and propagates to the caller.
            getCoreData().sendLog(eventName, params)
        }

        // 上报成功回调
        notifyEventStatus(eventName, EVENT_STATUS_SUCCESS, MSG_SUCCESS)

        // 打印一条事件日志
        logEventSent(eventName)

        // init 之前缓存的事件, 额外记录一条 call_before_init 日志
        if (needToLogCallBeforeInit) {
            val beforeInitParam = JSONObject()
            beforeInitParam.put("event_name", eventName)
            beforeInitParam.put("comp", "datalink")
            beforeInitParam.put("from", "InitSwitch")
            // The from value marks events replayed out of the pre-init cache.
            getCoreData().sendLog("call_before_init", beforeInitParam)
        }
    }

    /**
     * Called only from init, inside its lock, so the copy and the clear cannot miss an event added
     * by another thread.
     */
    private fun reportCachedEvents() {
        ALogger.i(TAG, "reportByCache, cacheList: $pendingEvents")
        if (pendingEvents.isNotEmpty()) {
            // Copying before clearing lets routing walk a stable list while the live cache is
            // emptied; an empty cache does nothing.
            val listCopy = ArrayList(pendingEvents)
            pendingEvents.clear()

            // 上报之前缓存的事件
            listCopy.forEach { event ->
                routeEvent(
                    eventName = event.first,
                    params = event.second,
                    needToLogCallBeforeInit = true,
                )
            }
        }
    }

    /**
     * 注册事件处理器
     */
    private fun registerServiceCallback() {
        try {
            // The handler is registered once IAppLogInitService becomes available. A failure here
            // only logs and does not stop init.
            // AppLog 初始化服务可用时, 为 play_session 事件参数补充 game_user_id
            OptionalServiceManager.getService(this::getAppLogInitServiceClass, AppLogInitCallback())
        } catch (e: Throwable) {
            ALogger.w(TAG, "[datalink_report]registerEventHandler failed!", e)
        }
    }

    /**
     * 为 JSON 参数填充 game_user_id（已有时不处理）
     */
    internal fun fillGameUserId(params: JSONObject) {
        // Example: params that already hold game_user_id "a" keep "a"; params without it get the
        // cached id, and nothing is added when the cache holds null or an empty string; errors are
        // only logged.
        try {
            // 已有则不处理
            if (params.has(KEY_GAME_USER_ID)) return
            val gameUserId = DataLinkReporterCache.getUserId()
            if (!gameUserId.isNullOrEmpty()) {
                params.put(KEY_GAME_USER_ID, gameUserId)
            }
        } catch (throwable: Throwable) {
            ALogger.w(TAG, "[datalink_report]handlePlaySessionParams failed!", throwable)
        }
    }

    /**
     * 异常处理入口
     * 出错时上报埋点; debug 模式下以 ParameterErrorException 抛出, 否则返回 false
     *
     * @param block 具体的业务处理逻辑
     * @param methodName 当前处理的方法名称
     */
    internal fun runGuarded(
            methodName: String,
            block: () -> Boolean
    ): Boolean {
        try {
            // A block that returns false, such as one rejected by the channel check, is passed
            // through without an error event.
            return block.invoke()
        } catch (throwable: Throwable) {
            // 上报埋点
            reportMethodError(methodName, throwable)
            // 根据 debugMode 决定是否进行异常抛出
            if (isDebugMode()) {
                // In debug mode every throwable leaves as a ParameterErrorException: one that
                // already is one is rethrown unchanged, a JSONException is wrapped with a fixed
                // message, and any other is wrapped with its own message.
                when (throwable) {
                    is ParameterErrorException -> {
                        throw throwable
                    }
                    is JSONException -> {
                        throw ParameterErrorException(
                                "build params error!",
                                throwable,
                        )
                    }
                    else -> {
                        throw ParameterErrorException(
                                throwable.message,
                                throwable
                        )
                    }
                }
            }
        }
        // Reached only after a caught throwable in non-debug mode.
        return false
    }

    /**
     * 方法出现错误时, 进行埋点上报
     */
    private fun reportMethodError(
        methodName: String,
        throwable: Throwable,
    ) {
        ALogger.w(TAG, "on method $methodName error!!!", throwable)
        // Sent straight to the core data service, bypassing routeEvent's switch checks and the
        // pre-init cache; failures here, including resolving the service, are swallowed.
        try {
            val params = JSONObject()
            params.put(KEY_ERROR_METHOD, methodName)
            // A null exception message becomes an empty string.
            params.put(KEY_ERROR_MSG, throwable.message ?: "")
            params.put(KEY_ERROR_STACK, Log.getStackTraceString(throwable))
            getCoreData().sendLog(
                    EVENT_PARAM_ERROR,
                    params,
            )
        } catch (e: Throwable) {
            // ignore
        }
    }

    internal fun setUniqueId(uniqueId: String) {
        // Empty ids are ignored, leaving the cached id and the service ids as they were.
        if (uniqueId.isEmpty()) return
        // Cached before the try, so fillGameUserId sees the id even when the service calls below
        // throw; a throw stops the later calls in the block.
        DataLinkReporterCache.setUserId(uniqueId)
        try {
            getCoreData().setUserUniqueId(uniqueId)
            getAppLog().setUserUniqueID(uniqueId)
            getAppLog().setHeaderInfo(
                    HashMap<String, Any?>().apply {
                        put(KEY_UNIQUE_ID, uniqueId)
                    }
            )
        } catch (e: Throwable) {
        }
    }

    /**
     * 将用户指定的参数 Map 写入 json 中。
     * key 为空白时跳过; 与 json 中已有参数同名时覆盖。
     *
     * @param params 需要添加的参数值
     */
    internal fun putExtraParams(json: JSONObject, params: Map<String, Any>?) {
        // A null or empty map adds nothing, and a blank key such as "  " is skipped.
        if (!params.isNullOrEmpty()) {
            for ((key, value) in params) {
                if (key.isNotBlank()) {
                    // JSONObject.put throws JSONException for a NaN or infinite number, and
                    // runGuarded then handles it.
                    json.put(key, value)
                }
            }
        }
    }

    internal fun flushLogsAsync() {
        // Within this object only onGameActive and reportInstallTimes schedule a flush; it runs on
        // the disk executor and any error is swallowed.
        AppExecutors.getInstance().diskIO().execute { flushLogs() }
    }

    private fun flushLogs() {
        try { getAppLog().flush() } catch (e: Throwable) { }
    }

    /**
     * 云游戏环境下放弃上报该事件, 并通知监听器.
     *
     * @param event 本次被放弃的事件名称
     */
    internal fun abandonCloudEvent(event: String) {
        // Only the listener and the log learn of the drop; nothing is queued or sent.
        notifyEventStatus(event, EVENT_STATUS_CLOUD_REJECTED, MSG_CLOUD_GAME_REJECTED)
        ALogger.i(TAG, "abandon $event from other in cloud game")
    }

    /**
     * 打印事件发送日志
     */
    internal fun logEventSent(eventName: String) {
        ALogger.i(TAG, "send event $eventName")
    }

    /**
     * 检测组件: 来源模块为空且接入了 channel 组件时, 弹出提示并返回 false
     */
    internal fun checkChannelComponentInternal(sourceModule: String): Boolean {
        // Example: components "pay_channel_share" splits into pay, channel and share, so an empty
        // sourceModule is rejected; "mychannel" does not match, and any non-empty sourceModule
        // skips the check.
        if (sourceModule.isEmpty() && containsComponent(CHANNEL_KEY)) {
            showChannelWarning()
            return false
        }

        return true
    }

    /**
     * Checks if a components string contains a specific component.
     * Components string is in format: "feature1_feature2_feature3"
     *
     * @param component The component to check for
     * @return true if components contains the specified component
     */
    private fun containsComponent(component: String): Boolean {
        return try {
            val componentsString = getCoreData().components
            // Blank pieces from leading, trailing or doubled underscores are dropped, so an empty
            // components string yields no entries.
            val components = componentsString.split("_").filter { it.isNotBlank() }
            components.contains(component)
        } catch (e: Throwable) {
            ALogger.w(TAG, "withComponent, exception: ", e)
            // A lookup failure counts as the component being absent, so reporting continues.
            false
        }
    }

    /**
     * Shows the channel warning dialog on the main thread when warnings are enabled.
     */
    private fun showChannelWarning() {
        // When the config turns the dialog off, checkChannelComponentInternal still rejects the
        // call; only the dialog is skipped.
        if (!DataLinkReporterConfig.loadConfig().showChannelWarningDialog) return

        // AlertDialog has to be built on the main thread, so calls from other threads post the
        // work to the main executor.
        val isMainThread = Looper.getMainLooper() == Looper.myLooper()
        if (!isMainThread) {
            AppExecutors.getInstance().mainThread().execute { showChannelWarningDialog() }
        } else {
            showChannelWarningDialog()
        }
    }

    /**
     * Displays an AlertDialog warning about incorrect channel component usage.
     */
    private fun showChannelWarningDialog() {
        try {
            // With no tracked top activity, nothing is shown and nothing is logged.
            val topActivity: Activity? = ActivityLifecycleManager.getInstance().topActivityBackup
            if (topActivity != null) {
                // With setCancelable(false) the back key cannot dismiss the dialog; only its
                // button closes it.
                AlertDialog.Builder(topActivity)
                    .setTitle(WARNING_TITLE)
                    .setMessage(WARNING_MESSAGE)
                    .setCancelable(false)
                    .setPositiveButton(WARNING_BUTTON) { dialog, _ ->
                        dialog?.cancel()
                    }
                    .show()
            }
        } catch (e: Exception) {
            // Only Exception is caught here, unlike the Throwable catches elsewhere in this
            // object.
            ALogger.w(TAG, "[osdk_init]ComponentsChecker.showWarningDialog show dialog error!!", e)
        }
    }

    /**
     * 获取接口类类型
     */
    private fun getAppLogInitServiceClass(): Class<*> {
        // Passed as a function reference to OptionalServiceManager.getService in
        // registerServiceCallback.
        return IAppLogInitService::class.java
    }
}
