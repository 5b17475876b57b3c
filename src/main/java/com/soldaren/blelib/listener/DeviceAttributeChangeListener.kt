package com.soldaren.blelib.listener

import com.velrivik.tsmart.cloud.entity.TBAttributeRec

/**
 * 设备属性改变监听
 */
interface DeviceAttributeChangeListener {
    /**
     * 设备属性改变回调
     *
     * @param attributeMap 属性列表对象
     */
    fun onAttributeChange(attributeMap: Map<String, TBAttributeRec>)
}
