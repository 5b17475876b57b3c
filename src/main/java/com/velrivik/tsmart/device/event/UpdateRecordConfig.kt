package com.velrivik.tsmart.device.event

/**
 * @Des 更新录音配置
 */
class UpdateRecordConfig(
    var color: String?,//16进制色值
    var mode: Int?,//1 动态,2 静态
    var sensitivity: Int?,
    var brightness: Int?,
    var autoColor: Boolean?//是否是自动
)
