package com.velrivik.tsmart.device.event

/**
 * @Des Rgbic选中的场景
 */
class RgbicSceneSelectEvent(val id: Int)
