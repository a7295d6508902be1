/*
 * Writes error messages to the Android log under one fixed tag.
 */
package cn.evmevex.eyuangame.base.utils

import android.util.Log

object Logger {
    private const val TAG = "EYuanGame"

    fun e(msg: String) {
        Log.e(TAG, msg)
    }
}
