/*
 * Stand-in for the SDK's own SdkBridge, which signs in, bills (IAB), shares and tracks events
 * against the publisher's services. Those services are not rebuilt here: this class logs each call
 * under the tag "SdkBridge" and answers plainly. A game's real SdkBridge takes its place.
 */
package cn.evmevex.eyuangame.bridge

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log

import cn.evmevex.eyuangame.base.entity.SdkChargeInfo
import cn.evmevex.eyuangame.base.entity.SdkEvent
import cn.evmevex.eyuangame.base.entity.SdkRoleInfo
import cn.evmevex.eyuangame.base.internal.ICallback
import cn.evmevex.eyuangame.base.internal.IInitialize

import java.util.UUID

class SdkBridge {

    /**
     * The signed-in user's id, "" when nobody is signed in
     */
    private var currentUserId: String = ""

    private fun log(method: String) {
        Log.i("SdkBridge", method)
    }

    fun attachBaseContext(application: Application, context: Context) = log("attachBaseContext")

    fun initApplication(application: Application) = log("initApplication")

    fun initialize(activity: Activity, isLandscape: Boolean, callback: ICallback, initialize: IInitialize) {
        log("initialize")
        initialize.onResult(0, "initialized")
        callback.onResult(0, "initialized")
    }

    fun login(activity: Activity, isAutoLogin: Boolean, callback: ICallback) {
        log("login")
        currentUserId = UUID.randomUUID().toString()
        callback.onResult(0, currentUserId)
    }

    fun logout(activity: Activity, callback: ICallback) {
        log("logout")
        currentUserId = ""
        callback.onResult(0, "logged out")
    }

    /**
     * No billing service stands behind this stand-in, so every charge stays unpaid.
     */
    fun charge(activity: Activity, chargeInfo: SdkChargeInfo, isIab: Boolean, callback: ICallback) {
        log("charge")
        callback.onResult(1, "unpaid: no billing service")
    }

    fun roleCreate(activity: Activity, roleInfo: SdkRoleInfo) = log("roleCreate")

    fun roleLauncher(activity: Activity, roleInfo: SdkRoleInfo) = log("roleLauncher")

    fun roleLevelUp(activity: Activity, roleInfo: SdkRoleInfo) = log("roleLevelUp")

    fun openExitView(activity: Activity, callback: ICallback) {
        log("openExitView")
        callback.onResult(0, "exit")
    }

    fun onStart(activity: Activity) = log("onStart")

    fun onRestart(activity: Activity) = log("onRestart")

    fun onResume(activity: Activity) = log("onResume")

    fun onPause(activity: Activity) = log("onPause")

    fun onStop(activity: Activity) = log("onStop")

    fun onDestroy(activity: Activity) = log("onDestroy")

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, intent: Intent) =
        log("onActivityResult")

    fun onNewIntent(activity: Activity, intent: Intent) = log("onNewIntent")

    fun getCurrentUserId(): String {
        log("getCurrentUserId")
        return currentUserId
    }

    fun linkingEvent(context: Context, sdkEvent: SdkEvent) = log("linkingEvent")

    fun share(activity: Activity, line: String, tag: String, quote: String, callback: ICallback) {
        log("share")
        callback.onResult(0, line)
    }
}
