package com.velrivik.tsmart.device.event

/**
 * @Des 服务控制灯泡颜色事件
 */
class MusicValueEvent(val color: Int)
