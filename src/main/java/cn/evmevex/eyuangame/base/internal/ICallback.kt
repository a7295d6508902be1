/*
 * Lets the game receive each SDK call's result code and message.
 */
package cn.evmevex.eyuangame.base.internal

/**
 * Result of an SDK call, implemented by the game. Code 0 is success.
 */
interface ICallback {
    fun onResult(code: Int, msg: String)
}
