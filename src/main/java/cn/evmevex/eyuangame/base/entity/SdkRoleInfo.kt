package cn.evmevex.eyuangame.base.entity

/**
 * 角色数据，由游戏传给 SdkBridge
 */
class SdkRoleInfo
