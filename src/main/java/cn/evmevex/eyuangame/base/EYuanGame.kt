/*
 * Provides one process-wide entry point for game SDK calls: initialization, login, payment, role
 * events, activity lifecycle and sharing. Each call is passed by method name, with explicit
 * parameter classes and argument values, to SdkBridgeLoader. The application hooks
 * attachBaseContext and initApplication must run first. They work out the current process name
 * and, only in the main process, load the bridge into sdkBridge. Every forwarding call after that
 * checks that field, and many also check the initialized flag, which initialize sets later through
 * an IInitialize result. Login, logout and charge also drop repeat calls that come within 1500 ms
 * of the previous accepted one.
 */
package cn.evmevex.eyuangame.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.webkit.WebView

import androidx.annotation.Keep

import cn.evmevex.eyuangame.Version
import cn.evmevex.eyuangame.base.entity.SdkChargeInfo
import cn.evmevex.eyuangame.base.entity.SdkEvent
import cn.evmevex.eyuangame.base.entity.SdkRoleInfo
import cn.evmevex.eyuangame.base.internal.ICallback
import cn.evmevex.eyuangame.base.internal.IInitialize
import cn.evmevex.eyuangame.base.utils.Logger
import cn.evmevex.support.AppUtils

/**
 * The constructor is private, so the single instance comes from EYuanGameHolder through
 * getInstance, and every field below is shared by all callers in the process.
 */
class EYuanGame private constructor() {

    /**
     * Only attachBaseContext or initApplication fill this, and only in the main process. The
     * forwarding calls go straight to SdkBridgeLoader and use this field just as a readiness gate,
     * so if neither hook ran, every gated call is rejected.
     */
    private var sdkBridge: Any? = null

    /**
     * 获取 SdkBridge
     */
    private fun getSdkBridge(): Any? {
        // Keeps the first non-null load; a null result leaves the field null, so the next call
        // tries SdkBridgeLoader.load again.
        if (sdkBridge == null) {
            sdkBridge = SdkBridgeLoader.load()
        }
        return sdkBridge
    }

    /**
     * Returns true after logging and, when a callback is given, reporting code -1 to it; callers
     * must return at once when it does. Methods without a callback of their own pass null, so
     * their rejection is only logged.
     */
    private fun rejectIfBridgeMissing(method: String, callback: ICallback?): Boolean {
        if (sdkBridge == null) {
            Logger.e("invoke $method error ... SdkBridge is null")
            callback?.onResult(-1, "Columbus 初始化失败")
            return true
        }
        return false
    }

    /**
     * Same contract as rejectIfBridgeMissing but keyed on the initialized flag; each caller checks
     * the bridge first, so a missing bridge is reported ahead of a missing initialization.
     */
    private fun rejectIfNotInitialized(method: String, callback: ICallback?): Boolean {
        if (!initialized) {
            Logger.e("invoke $method error ... EYuanGameSdk not initialized yet")
            callback?.onResult(-1, "EYuanGameSdk 还未进行初始化")
            return true
        }
        return false
    }

    /*
     * 当前已经初始化的进程名称
     */
    private var processName: String = ""

    /**
     * 上一次调用登录接口的时间戳
     */
    private var lastLoginTime: Long = 0

    /**
     * 上一次调用退出接口的时间戳
     */
    private var lastLogoutTime: Long = 0

    /**
     * 上一次调用充值接口的时间戳
     */
    private var lastChargeTime: Long = 0

    /**
     * 当前 SDK 是否已初始化完成
     */
    private var initialized: Boolean = false

    /**
     * The nested holder object is created by the JVM on first access, so the singleton is built
     * lazily and exactly once, even if several threads call getInstance at the same time.
     */
    companion object {
        @JvmStatic
        @Keep
        fun getInstance(): EYuanGame {
            return EYuanGameHolder.INSTANCE
        }

        @Keep
        private fun readResolve(): Any {
            return EYuanGameHolder.INSTANCE
        }

        @Keep
        private object EYuanGameHolder {
            val INSTANCE = EYuanGame()
        }
    }

    /**
     * 程序初始化
     * base Context 初始化，在 Application#attachBaseContext 中调用
     *
     * @param application Application
     * @param context base Context
     */
    fun attachBaseContext(application: Application, context: Context) {
        // The process name is looked up only while it is empty, so a successful lookup here is
        // reused by initApplication.
        if (TextUtils.isEmpty(processName)) {
            processName = AppUtils.getProcessName(application)
        }
        // Only the main process, whose name equals the package name, goes on; a process named like
        // "com.example.game:remote", or an unknown empty name, returns here without loading the
        // bridge.
        if (TextUtils.isEmpty(processName) || processName != context.packageName) {
            // 当前不是主程序进程
            return
        }
        // Loading here makes sdkBridge non-null for the later gates as soon as a load succeeds.
        if (sdkBridge == null) {
            sdkBridge = getSdkBridge()
        }
        SdkBridgeLoader.invoke(
            "attachBaseContext",
            arrayOf(Application::class.java, Context::class.java),
            arrayOf(application, context)
        )
    }

    /**
     * 程序初始化
     *
     * @param application
     */
    fun initApplication(application: Application) {
        if (TextUtils.isEmpty(processName)) {
            processName = AppUtils.getProcessName(application)
        }
        // WebView.setDataDirectorySuffix exists from Android P, where processes must not share one
        // WebView data directory, so each non-main process gets its own process name as the
        // suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                if (application.packageName != processName) {
                    // 当前进程非主进程
                    // 多进程下的 WebView 数据目录隔离
                    WebView.setDataDirectorySuffix(processName)
                }
            } catch (e: Exception) {
                // setDataDirectorySuffix throws if WebView was already initialized in this
                // process; the error is printed and startup continues.
                e.printStackTrace()
            }
        }
        // This is the same main-process rule as in attachBaseContext, placed after the WebView
        // step so that step still runs in secondary processes.
        if (TextUtils.isEmpty(processName) || processName != application.packageName) {
            // 当前不是主程序进程
            return
        }
        if (sdkBridge == null) {
            sdkBridge = getSdkBridge()
        }
        SdkBridgeLoader.invoke(
            "initApplication",
            arrayOf(Application::class.java),
            arrayOf(application)
        )
    }

    /**
     * 初始化
     *
     * @param activity Activity
     * @param isLandscape 初始设备方向是否为横屏
     * @param callback 回调 ICallback
     */
    fun initialize(activity: Activity, isLandscape: Boolean, callback: ICallback) {
        if (rejectIfBridgeMissing("initialize", callback)) {
            return
        }
        // The flag turns true only when IInitialize reports code 0. A call made after a failed
        // result goes through again, and so does one made before any result has arrived. This
        // rejection does not notify the callback.
        if (initialized) {
            Logger.e("Columbus initialize 已经执行，拦截此次调用")
            return
        }
        val initTask = object : IInitialize {
            // The bridge side reports the outcome here. Any nonzero code leaves initialized false,
            // which keeps login, charge, the role events and the other gated calls rejecting.
            override fun onResult(code: Int, msg: String) {
                // 更新初始化状态
                initialized = code == 0
            }
        }
        // Boolean::class.java is the primitive boolean class, so the declared parameter list names
        // a primitive boolean. Both the caller's callback and the internal initTask are handed on.
        SdkBridgeLoader.invoke(
            "initialize",
            arrayOf(Activity::class.java, Boolean::class.java, ICallback::class.java, IInitialize::class.java),
            arrayOf(activity, isLandscape, callback, initTask)
        )
    }

    /**
     * 登录
     *
     * @param activity Activity
     * @param isAutoLogin 是否自动登录
     * @param callback 回调 ICallback
     */
    fun login(activity: Activity, isAutoLogin: Boolean, callback: ICallback) {
        if (rejectIfBridgeMissing("login", callback)) {
            return
        }
        if (rejectIfNotInitialized("login", callback)) {
            return
        }
        val currentTime = System.currentTimeMillis()
        // With an accepted login at 10000 ms, a call at 11000 ms (1000 ms later) is dropped and
        // one at 11500 ms passes. A dropped call returns without calling the callback.
        if ((currentTime - lastLoginTime) < 1500) {
            Logger.e("调用登录接口太频繁，拦截此次操作")
            return
        }
        // Only accepted calls move the timestamp, so repeated dropped taps do not extend the
        // window.
        lastLoginTime = System.currentTimeMillis()
        SdkBridgeLoader.invoke(
            "login",
            arrayOf(Activity::class.java, Boolean::class.java, ICallback::class.java),
            arrayOf(activity, isAutoLogin, callback)
        )
    }

    /**
     * 退出登录
     *
     * @param activity Activity
     * @param callback 回调 ICallback
     */
    fun logout(activity: Activity, callback: ICallback) {
        if (rejectIfBridgeMissing("logout", callback)) {
            return
        }
        if (rejectIfNotInitialized("logout", callback)) {
            return
        }
        // 调用登录后间隔太短，退出登录接口直接拦截此次调用
        val currentTime = System.currentTimeMillis()
        // Logout also reads the login timestamp. A logout within 1500 ms of an accepted login is
        // dropped, and after that its own 1500 ms window applies. Neither drop notifies the
        // callback.
        if ((currentTime - lastLoginTime) < 1500) {
            Logger.e("调用登录接口后，调用登出账号接口间隔太短，拦截此次操作")
            return
        }
        if ((currentTime - lastLogoutTime) < 1500) {
            Logger.e("调用登出账号接口太频繁，拦截此次操作")
            return
        }
        lastLogoutTime = System.currentTimeMillis()
        SdkBridgeLoader.invoke(
            "logout",
            arrayOf(Activity::class.java, ICallback::class.java),
            arrayOf(activity, callback)
        )
    }

    /**
     * 充值
     *
     * @param activity Activity
     * @param chargeInfo 充值数据 SdkChargeInfo
     * @param isIab 是否使用本地支付(IAB)
     * @param callback 回调 ICallback
     */
    fun charge(activity: Activity, chargeInfo: SdkChargeInfo, isIab: Boolean, callback: ICallback) {
        if (rejectIfBridgeMissing("charge", callback)) {
            return
        }
        if (rejectIfNotInitialized("charge", callback)) {
            return
        }
        // 充值接口太频繁直接拦截此次调用
        val currentTime = System.currentTimeMillis()
        // Charge uses the same 1500 ms window as login, tracked separately in lastChargeTime. A
        // dropped charge gets no callback.
        if ((currentTime - lastChargeTime) < 1500) {
            Logger.e("调用充值接口太频繁，拦截此次操作")
            return
        }
        lastChargeTime = System.currentTimeMillis()
        SdkBridgeLoader.invoke(
            "charge",
            arrayOf(Activity::class.java, SdkChargeInfo::class.java, Boolean::class.java, ICallback::class.java),
            arrayOf(activity, chargeInfo, isIab, callback)
        )
    }

    /**
     * 角色创建
     *
     * @param activity Activity
     * @param roleInfo 角色数据 SdkRoleInfo
     */
    fun roleCreate(activity: Activity, roleInfo: SdkRoleInfo) {
        // Role events carry no callback, so a rejection here, and in roleLauncher and roleLevelUp,
        // is only logged.
        if (rejectIfBridgeMissing("roleCreate", null)) {
            return
        }
        if (rejectIfNotInitialized("roleCreate", null)) {
            return
        }
        SdkBridgeLoader.invoke(
            "roleCreate",
            arrayOf(Activity::class.java, SdkRoleInfo::class.java),
            arrayOf(activity, roleInfo)
        )
    }

    /**
     * 角色登陆，进入游戏时调用
     *
     * @param activity Activity
     * @param roleInfo 角色数据 SdkRoleInfo
     */
    fun roleLauncher(activity: Activity, roleInfo: SdkRoleInfo) {
        if (rejectIfBridgeMissing("roleLauncher", null)) {
            return
        }
        if (rejectIfNotInitialized("roleLauncher", null)) {
            return
        }
        SdkBridgeLoader.invoke(
            "roleLauncher",
            arrayOf(Activity::class.java, SdkRoleInfo::class.java),
            arrayOf(activity, roleInfo)
        )
    }

    /**
     * 角色升级
     *
     * @param activity Activity
     * @param roleInfo 角色数据 SdkRoleInfo
     */
    fun roleLevelUp(activity: Activity, roleInfo: SdkRoleInfo) {
        if (rejectIfBridgeMissing("roleLevelUp", null)) {
            return
        }
        if (rejectIfNotInitialized("roleLevelUp", null)) {
            return
        }
        SdkBridgeLoader.invoke(
            "roleLevelUp",
            arrayOf(Activity::class.java, SdkRoleInfo::class.java),
            arrayOf(activity, roleInfo)
        )
    }

    /**
     * 游戏退出界面
     *
     * @param activity Activity
     * @param callback 回调 ICallback
     */
    fun openExitView(activity: Activity, callback: ICallback) {
        // The exit view is forwarded without the initialization check, so it reaches the bridge
        // even before initialize has reported success.
        if (rejectIfBridgeMissing("openExitView", callback)) {
            return
        }
        SdkBridgeLoader.invoke(
            "openExitView",
            arrayOf(Activity::class.java, ICallback::class.java),
            arrayOf(activity, callback)
        )
    }

    /**
     * The lifecycle forwards check only the bridge, not the initialized flag, so they reach the
     * bridge from startup on, including while initialize is still pending.
     */
    fun onStart(activity: Activity) {
        if (rejectIfBridgeMissing("onStart", null)) {
            return
        }
        SdkBridgeLoader.invoke(
            "onStart",
            arrayOf(Activity::class.java),
            arrayOf(activity)
        )
    }

    fun onRestart(activity: Activity) {
        if (rejectIfBridgeMissing("onRestart", null)) {
            return
        }
        SdkBridgeLoader.invoke(
            "onRestart",
            arrayOf(Activity::class.java),
            arrayOf(activity)
        )
    }

    fun onResume(activity: Activity) {
        if (rejectIfBridgeMissing("onResume", null)) {
            return
        }
        SdkBridgeLoader.invoke(
            "onResume",
            arrayOf(Activity::class.java),
            arrayOf(activity)
        )
    }

    fun onPause(activity: Activity) {
        if (rejectIfBridgeMissing("onPause", null)) {
            return
        }
        SdkBridgeLoader.invoke(
            "onPause",
            arrayOf(Activity::class.java),
            arrayOf(activity)
        )
    }

    fun onStop(activity: Activity) {
        if (rejectIfBridgeMissing("onStop", null)) {
            return
        }
        SdkBridgeLoader.invoke(
            "onStop",
            arrayOf(Activity::class.java),
            arrayOf(activity)
        )
    }

    fun onDestroy(activity: Activity) {
        if (rejectIfBridgeMissing("onDestroy", null)) {
            return
        }
        SdkBridgeLoader.invoke(
            "onDestroy",
            arrayOf(Activity::class.java),
            arrayOf(activity)
        )
    }

    /**
     * Int::class.java is the primitive int class, so requestCode and resultCode are declared as
     * primitive ints while being passed as boxed values.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, intent: Intent) {
        if (rejectIfBridgeMissing("onActivityResult", null)) {
            return
        }
        SdkBridgeLoader.invoke(
            "onActivityResult",
            arrayOf(Activity::class.java, Int::class.java, Int::class.java, Intent::class.java),
            arrayOf(activity, requestCode, resultCode, intent)
        )
    }

    fun onNewIntent(activity: Activity, intent: Intent) {
        if (rejectIfBridgeMissing("onNewIntent", null)) {
            return
        }
        SdkBridgeLoader.invoke(
            "onNewIntent",
            arrayOf(Activity::class.java, Intent::class.java),
            arrayOf(activity, intent)
        )
    }

    /**
     * Returns an empty string when the bridge or initialization is missing; otherwise the bridge's
     * result is cast to String.
     */
    fun getCurrentUserId(): String {
        if (rejectIfBridgeMissing("getCurrentUserId", null)) {
            return ""
        }
        if (rejectIfNotInitialized("getCurrentUserId", null)) {
            return ""
        }
        return SdkBridgeLoader.invokeForResult(
            "getCurrentUserId",
            arrayOf(),
            arrayOf()
        ) as String
    }

    /**
     * 获取SDK版本
     *
     * @return sdk 版本号
     */
    fun getSdkVersion(): String {
        // Reports the client VERSION_NAME, not SERVER_VERSION.
        return Version.VERSION_NAME
    }

    /**
     * This call takes a Context rather than an Activity. It is gated like the role events, and a
     * rejection is only logged.
     */
    fun linkingEvent(context: Context, sdkEvent: SdkEvent) {
        if (rejectIfBridgeMissing("linkingEvent", null)) {
            return
        }
        if (rejectIfNotInitialized("linkingEvent", null)) {
            return
        }
        SdkBridgeLoader.invoke(
            "linkingEvent",
            arrayOf(Context::class.java, SdkEvent::class.java),
            arrayOf(context, sdkEvent)
        )
    }

    /**
     * Rejections pass the callback, so it is told when the bridge or initialization is missing.
     */
    fun share(activity: Activity, line: String, tag: String, quote: String, callback: ICallback) {
        if (rejectIfBridgeMissing("share", callback)) {
            return
        }
        if (rejectIfNotInitialized("share", callback)) {
            return
        }
        SdkBridgeLoader.invoke(
            "share",
            arrayOf(Activity::class.java, String::class.java, String::class.java, String::class.java, ICallback::class.java),
            arrayOf(activity, line, tag, quote, callback)
        )
    }
}
