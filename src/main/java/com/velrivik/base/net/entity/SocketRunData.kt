package com.velrivik.base.net.entity

/**
 * socket反回的运行数据
 */
class SocketRunData(
    var deviceDataList: List<DataOfToday>,
    var runTimeAll: String,
    var deviceDataDtoList: List<DataOfWeek>
)
