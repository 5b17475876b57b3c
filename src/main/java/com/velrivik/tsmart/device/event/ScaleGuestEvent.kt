package com.velrivik.tsmart.device.event

import com.velrivik.base.net.entity.ScaleUserEntity

/**
 * @Des 秤切换游客事件
 */
class ScaleGuestEvent(val guest: Boolean,val user:ScaleUserEntity?)
