/*
 * Each test builds its own EYuanGame through the private constructor, so no state carries over
 * between tests. It takes that game only as far as it needs: bare, started with the test
 * Application through initApplication, or also initialized. Results are read two ways. Recorder
 * keeps each callback's code and message. ShadowLog holds what the bridge logged under the tag
 * SdkBridge and the errors logged under the tag EYuanGame.
 */
package cn.evmevex.eyuangame.base

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Process
import android.util.Log

import cn.evmevex.eyuangame.base.entity.SdkChargeInfo
import cn.evmevex.eyuangame.base.entity.SdkEvent
import cn.evmevex.eyuangame.base.entity.SdkRoleInfo
import cn.evmevex.eyuangame.base.internal.ICallback

import java.util.Locale

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * Each job through EYuanGame with the stand-in SdkBridge, then the rules that they rest on.
 */
@RunWith(RobolectricTestRunner::class)
class EYuanGameTest {

    /**
     * Keeps every result in call order, so a test sees both how many answers came and what each
     * was; an empty list means the callback never ran.
     */
    private class Recorder : ICallback {
        val results = mutableListOf<Pair<Int, String>>()

        override fun onResult(code: Int, msg: String) {
            results += code to msg
        }
    }

    /**
     * Robolectric creates this from the manifest before each test runs, so its startup calls are
     * already in the SdkBridge log when a test begins.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * setup() takes the Activity through create, start and resume, so every game call gets a live,
     * resumed Activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * A fresh EYuanGame, as its private constructor makes it: no bridge, not initialized.
     */
    private fun newGame(): EYuanGame {
        val constructor = EYuanGame::class.java.getDeclaredConstructor()
        // Reflection may call the private constructor only once it is made accessible; the result
        // is a game that no other test has touched.
        constructor.isAccessible = true
        return constructor.newInstance()
    }

    /**
     * A fresh EYuanGame that the main process's Application has started.
     */
    private fun startedGame(): EYuanGame = newGame().apply { initApplication(app) }

    /**
     * The Recorder is thrown away; tests that use this game only need it initialized once.
     */
    private fun initializedGame(): EYuanGame = startedGame().apply { initialize(activity, false, Recorder()) }

    /**
     * The bridge logs only the method name, so the message texts read as the order of bridge
     * calls.
     */
    private fun bridgeCalls(): List<String> = ShadowLog.getLogsForTag("SdkBridge").map { it.msg }

    /**
     * Filters to Log.ERROR because Logger.e writes at that level under the tag EYuanGame.
     */
    private fun errors(): List<String> =
        ShadowLog.getLogsForTag("EYuanGame").filter { it.type == Log.ERROR }.map { it.msg }

    @Test
    fun startHandsTheBridgeAVietnameseContext() {
        assertTrue(app is EYuanGameApplication)
        // The test expects exactly these two calls, in this order: the base context is passed on
        // before initApplication, and nothing else reaches the bridge at startup.
        assertEquals(listOf("attachBaseContext", "initApplication"), bridgeCalls())
        // attachBaseContext is protected, so reflection calls it on a new instance; the first
        // locale of that instance's resources must then be vi-VN.
        val second = EYuanGameApplication()
        EYuanGameApplication::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
            .apply { isAccessible = true }
            .invoke(second, app.baseContext)
        assertEquals(Locale.forLanguageTag("vi-VN"), second.resources.configuration.locales[0])
    }

    @Test
    fun initialize() {
        val callback = Recorder()
        // isLandscape is true here and false elsewhere; the code must be 0 either way.
        startedGame().initialize(activity, true, callback)
        assertEquals(0, callback.results.single().first)
    }

    @Test
    fun loginKeepsTheUserId() {
        val game = initializedGame()
        val callback = Recorder()
        game.login(activity, false, callback)
        // The login message is the user id. It must not be empty, and getCurrentUserId must then
        // report the same value.
        val (code, userId) = callback.results.single()
        assertEquals(0, code)
        assertNotEquals("", userId)
        assertEquals(userId, game.getCurrentUserId())
    }

    @Test
    fun logoutForgetsTheUser() {
        val game = initializedGame()
        game.login(activity, false, Recorder())
        // Logout waits out the 1500 ms window that the login opens.
        Thread.sleep(1600)
        val callback = Recorder()
        game.logout(activity, callback)
        assertEquals(0, callback.results.single().first)
        // "" is the value for nobody signed in.
        assertEquals("", game.getCurrentUserId())
    }

    @Test
    fun chargeStaysUnpaid() {
        val callback = Recorder()
        initializedGame().charge(activity, SdkChargeInfo(), true, callback)
        // Any non-zero code passes, as long as the call still reached the bridge.
        assertNotEquals(0, callback.results.single().first)
        assertTrue("charge" in bridgeCalls())
    }

    @Test
    fun roleReports() {
        val game = initializedGame()
        game.roleCreate(activity, SdkRoleInfo())
        game.roleLauncher(activity, SdkRoleInfo())
        game.roleLevelUp(activity, SdkRoleInfo())
        // takeLast(3) skips the startup and initialize entries logged before these.
        assertEquals(listOf("roleCreate", "roleLauncher", "roleLevelUp"), bridgeCalls().takeLast(3))
    }

    @Test
    fun openExitViewNeedsNoInitialize() {
        val callback = Recorder()
        // This game is started but not initialized, yet the exit view still answers 0, unlike
        // login in callsBeforeInitializeAreRejected.
        startedGame().openExitView(activity, callback)
        assertEquals(0, callback.results.single().first)
    }

    @Test
    fun lifecycleIsForwarded() {
        val game = startedGame()
        game.onStart(activity)
        game.onRestart(activity)
        game.onResume(activity)
        game.onPause(activity)
        game.onStop(activity)
        game.onDestroy(activity)
        game.onActivityResult(activity, 1, Activity.RESULT_OK, Intent())
        game.onNewIntent(activity, Intent())
        // takeLast(8) skips the startup entries, and the order must match the calls one to one.
        assertEquals(
            listOf("onStart", "onRestart", "onResume", "onPause", "onStop", "onDestroy", "onActivityResult", "onNewIntent"),
            bridgeCalls().takeLast(8)
        )
    }

    @Test
    fun linkingEvent() {
        // linkingEvent takes a Context, so the Application is passed rather than an Activity.
        initializedGame().linkingEvent(app, SdkEvent())
        assertEquals("linkingEvent", bridgeCalls().last())
    }

    @Test
    fun shareAnswersWithTheLink() {
        val callback = Recorder()
        initializedGame().share(activity, "https://example.com/game", "tag", "quote", callback)
        // The share link comes back as the message, with code 0.
        assertEquals(0 to "https://example.com/game", callback.results.single())
    }

    @Test
    fun sdkVersion() {
        // Uses getInstance because reading the version needs no fresh game.
        assertEquals("1.0.1", EYuanGame.getInstance().getSdkVersion())
    }

    @Test
    fun callsBeforeInitializeAreRejected() {
        val game = startedGame()
        val callback = Recorder()
        game.login(activity, false, callback)
        game.share(activity, "https://example.com/game", "tag", "quote", callback)
        // Both rejections carry -1 and the same message, in call order.
        assertEquals(List(2) { -1 to "EYuanGameSdk 还未进行初始化" }, callback.results)
        game.roleCreate(activity, SdkRoleInfo())
        // roleCreate has no callback, so its rejection shows only as an error log and a missing
        // bridge call.
        assertTrue("roleCreate" !in bridgeCalls())
        assertTrue(errors().any { it.startsWith("invoke roleCreate error") })
    }

    @Test
    fun callsWithoutBridgeAreRejected() {
        val callback = Recorder()
        val game = newGame()
        game.initialize(activity, false, callback)
        game.openExitView(activity, callback)
        game.share(activity, "https://example.com/game", "tag", "quote", callback)
        // Without initApplication there is no bridge, so even initialize and openExitView answer
        // -1, with a message different from the not-initialized one.
        assertEquals(List(3) { -1 to "Columbus 初始化失败" }, callback.results)
    }

    @Test
    fun secondInitializeIsDropped() {
        val game = initializedGame()
        val callback = Recorder()
        // A repeated initialize neither answers nor reaches the bridge: the Recorder stays empty
        // and initialize is logged once.
        game.initialize(activity, false, callback)
        assertTrue(callback.results.isEmpty())
        assertEquals(1, bridgeCalls().count { it == "initialize" })
    }

    @Test
    fun callsWithin1500MsAreDropped() {
        val game = initializedGame()
        val login = Recorder()
        val logout = Recorder()
        val charge = Recorder()
        // Trace: the first login answers. The second login and the logout fall within 1500 ms of
        // it and are dropped. The first charge is not held back by login's window, but the second
        // charge, within 1500 ms of the first, is dropped.
        game.login(activity, false, login)
        game.login(activity, false, login)
        game.logout(activity, logout)
        game.charge(activity, SdkChargeInfo(), false, charge)
        game.charge(activity, SdkChargeInfo(), false, charge)
        assertEquals(1, login.results.size)
        assertTrue(logout.results.isEmpty())
        assertEquals(1, charge.results.size)
        // A fresh game has no window open, so its first logout answers and the immediate second
        // one is dropped; logout's Recorder was still empty, so it ends with one result.
        val secondGame = initializedGame()
        secondGame.logout(activity, logout)
        secondGame.logout(activity, logout)
        assertEquals(1, logout.results.size)
    }

    @Test
    fun secondaryProcessNeverLoadsTheBridge() {
        // Gives this pid a name with a :remote suffix, so matching by pid, as
        // AppUtils.getProcessName does, no longer yields the package name.
        val process = ActivityManager.RunningAppProcessInfo().apply {
            pid = Process.myPid()
            processName = app.packageName + ":remote"
        }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(process))
        // Clears the entries the main-process Application logged at startup, so an empty SdkBridge
        // log shows that this game sent nothing.
        ShadowLog.reset()
        val game = newGame()
        // Both start steps are called by hand, since the test Application already ran its own at
        // startup.
        game.attachBaseContext(app, app)
        game.initApplication(app)
        val callback = Recorder()
        game.initialize(activity, false, callback)
        assertEquals(listOf(-1 to "Columbus 初始化失败"), callback.results)
        assertTrue(bridgeCalls().isEmpty())
    }

    @Test
    fun loaderLogsAMissingMethod() {
        // With no bridge loaded, or with no such public method on it, the result is null and the
        // logged error starts with the method name.
        assertNull(SdkBridgeLoader.invokeForResult("noSuchMethod", arrayOf(), arrayOf()))
        assertTrue(errors().any { it.startsWith("invoke noSuchMethod error") })
    }
}
