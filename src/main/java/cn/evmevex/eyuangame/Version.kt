/*
 * Holds the SDK's client version name and code, plus a separate server version string.
 */
package cn.evmevex.eyuangame

object Version {
    const val VERSION_NAME = "1.0.1"
    const val VERSION_CODE = 101

    const val SERVER_VERSION = "1.0.0"
}
