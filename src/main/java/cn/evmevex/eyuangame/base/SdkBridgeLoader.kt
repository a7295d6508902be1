/*
 * Finds the bridge class by its name at run time and keeps the one instance in sdkBridge. Every
 * later call is looked up by method name and exact parameter types and then made by reflection.
 * load must succeed before any invoke: until then invokeForResult only logs and returns null.
 */
package cn.evmevex.eyuangame.base

import cn.evmevex.eyuangame.base.utils.Logger

/**
 * Holds the one SdkBridge, created by reflection, and forwards calls to its public methods. A
 * failed call is logged and never thrown to the game.
 */
object SdkBridgeLoader {

    private const val SDK_BRIDGE_CLASS = "cn.evmevex.eyuangame.bridge.SdkBridge"

    private var sdkBridge: Any? = null

    /**
     * 加载 SdkBridge，只创建一次
     *
     * @return the bridge, or null when its class can't be loaded
     */
    fun load(): Any? {
        // A failed load leaves sdkBridge null, so the next load tries again.
        if (sdkBridge == null) {
            try {
                sdkBridge = Class.forName(SDK_BRIDGE_CLASS).getDeclaredConstructor().newInstance()
            } catch (e: Exception) {
                Logger.e("load SdkBridge error ... $e")
            }
        }
        return sdkBridge
    }

    fun invoke(methodName: String, parameterTypes: Array<Class<*>>, args: Array<Any>) {
        invokeForResult(methodName, parameterTypes, args)
    }

    /**
     * Calls the bridge's public method with exactly these parameter types.
     *
     * @return the method's result, or null when there is no bridge or the call fails
     */
    fun invokeForResult(methodName: String, parameterTypes: Array<Class<*>>, args: Array<Any>): Any? {
        val bridge = sdkBridge
        if (bridge == null) {
            Logger.e("invoke $methodName error ... SdkBridge is not loaded")
            return null
        }
        return try {
            // getMethod matches public methods by their declared parameter types exactly. When the
            // bridge method itself throws, reflection wraps that exception, so e.cause is logged
            // to show it.
            bridge.javaClass.getMethod(methodName, *parameterTypes).invoke(bridge, *args)
        } catch (e: Exception) {
            Logger.e("invoke $methodName error ... ${e.cause ?: e}")
            null
        }
    }
}
