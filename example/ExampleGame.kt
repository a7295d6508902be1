/*
 * The README's example: a game Activity that forwards its lifecycle to EYuanGame and from onCreate
 * initializes, logs in, reports a role and tries one charge, printing each callback's result.
 * ExampleGame drives it through its lifecycle under Robolectric, with the manifest's
 * EYuanGameApplication.
 */
package cn.evmevex.eyuangame.example

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import cn.evmevex.eyuangame.base.EYuanGame
import cn.evmevex.eyuangame.base.entity.SdkChargeInfo
import cn.evmevex.eyuangame.base.entity.SdkRoleInfo
import cn.evmevex.eyuangame.base.internal.ICallback

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Every override calls super first and then the EYuanGame method of the same name with this
 * Activity, so the SDK sees each lifecycle step after the platform has run it.
 */
class GameActivity : Activity() {

    /**
     * Fetched when the Activity is constructed, before onCreate, so every override below talks to
     * the same game object.
     */
    private val game = EYuanGame.getInstance()

    /**
     * Builds a fresh callback per request, tagged with the request's name, so each printed line
     * shows which call a result code answers: the initialize result prints as "initialize: "
     * followed by its code and message.
     */
    private fun printResult(call: String) = object : ICallback {
        override fun onResult(code: Int, msg: String) {
            println("$call: $code $msg")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialize has to come first: EYuanGameTest expects login and share made before it to
        // answer -1 and role reports to be refused.
        game.initialize(this, false, printResult("initialize"))
        game.login(this, false, printResult("login"))
        // roleLauncher takes no callback, so nothing is printed for it.
        game.roleLauncher(this, SdkRoleInfo())
        // Charge right after login still goes through: EYuanGameTest shows login's 1500 ms window
        // drops a logout but not a first charge.
        game.charge(this, SdkChargeInfo(), true, printResult("charge"))
    }

    override fun onStart() {
        super.onStart()
        game.onStart(this)
    }

    override fun onRestart() {
        super.onRestart()
        game.onRestart(this)
    }

    override fun onResume() {
        super.onResume()
        game.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        game.onPause(this)
    }

    override fun onStop() {
        super.onStop()
        game.onStop(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        game.onDestroy(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null result data reaches the game as an empty Intent, so the game always receives an
        // Intent here.
        game.onActivityResult(this, requestCode, resultCode, data ?: Intent())
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        game.onNewIntent(this, intent)
    }
}

@RunWith(RobolectricTestRunner::class)
class ExampleGame {

    @Test
    fun play() {
        // Trace: setup() runs create, start and resume; then pause, stop, restart, start, resume,
        // pause, stop, destroy. GameActivity therefore forwards onStart and onResume twice each
        // and onRestart once.
        Robolectric.buildActivity(GameActivity::class.java).setup().pause().stop().restart().start().resume()
            .pause().stop().destroy()
        // EYuanGameTest expects this to read 1.0.1.
        println("SDK version: " + EYuanGame.getInstance().getSdkVersion())
    }
}
