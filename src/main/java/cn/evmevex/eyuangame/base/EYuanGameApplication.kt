/*
 * Application base class that starts the game SDK. From Android N up it attaches a context with a
 * Vietnamese locale. It then forwards attachBaseContext and onCreate, in that order, to the
 * EYuanGame singleton.
 */
package cn.evmevex.eyuangame.base

import android.annotation.TargetApi
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList

import java.util.Locale

open class EYuanGameApplication : Application() {

    @TargetApi(Build.VERSION_CODES.N)
    private fun createVietnameseContext(base: Context): Context {
        val resources = base.resources
        val locale = Locale.forLanguageTag("vi-VN")
        val configuration = resources.configuration
        // setLocale sets the primary locale and setLocales sets the full list, with vi-VN as its
        // only entry.
        configuration.setLocale(locale)
        configuration.setLocales(LocaleList(locale))
        return base.createConfigurationContext(configuration)
    }

    override fun attachBaseContext(base: Context) {
        // LocaleList needs API 24 (N), so older devices attach the base context with the device
        // locale.
        val contextToAttach = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            createVietnameseContext(base)
        } else {
            base
        }
        super.attachBaseContext(contextToAttach)
        // The SDK receives the same localized context that super has just attached.
        EYuanGame.getInstance().attachBaseContext(this, contextToAttach)
    }

    override fun onCreate() {
        super.onCreate()
        // This runs after attachBaseContext, so initApplication reuses the cached process name
        // and, in the main process, the bridge already loaded.
        EYuanGame.getInstance().initApplication(this)
    }
}
