package com.velrivik.tsmart.device.event

import com.qn.device.out.QNScaleData

/**
 * @Des 秤体脂事件
 */
class ScaleDataEvent(val data:QNScaleData)
