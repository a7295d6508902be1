package cn.evmevex.eyuangame.base.entity

/**
 * 事件数据，由游戏传给 SdkBridge
 */
class SdkEvent
