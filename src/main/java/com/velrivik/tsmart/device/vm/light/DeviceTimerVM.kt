package com.velrivik.tsmart.device.vm.light

import com.velrivik.base.BaseViewModel

// 定时器
class DeviceTimerVM : BaseViewModel() {
}
