package cn.evmevex.eyuangame.base.entity

/**
 * 充值数据，由游戏传给 SdkBridge
 */
class SdkChargeInfo
