package com.velrivik.tsmart.device.event

/**
 * @Des 主动断开设备事件
 */
class ScaleDoDisconnectDeviceEvent
