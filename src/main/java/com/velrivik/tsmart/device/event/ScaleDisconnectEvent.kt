package com.velrivik.tsmart.device.event

/**
 * @Des 秤断开事件
 */
class ScaleDisconnectEvent
