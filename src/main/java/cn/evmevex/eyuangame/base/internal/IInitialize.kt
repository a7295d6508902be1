/*
 * Handed to the bridge with the game's ICallback, sharing its onResult shape.
 */
package cn.evmevex.eyuangame.base.internal

/**
 * Tells EYuanGame how initialization ended. Code 0 marks the SDK as initialized.
 */
interface IInitialize {
    fun onResult(code: Int, msg: String)
}
