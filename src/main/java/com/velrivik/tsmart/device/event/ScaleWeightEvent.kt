package com.velrivik.tsmart.device.event

/**
 * @Des 秤体重事件
 */
class ScaleWeightEvent(val weight:Double)
