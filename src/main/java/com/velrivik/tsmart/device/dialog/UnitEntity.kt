package com.velrivik.tsmart.device.dialog

//单位实体类
class UnitEntity(val value: Int, val unit: String)
