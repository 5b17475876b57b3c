/*
 * Shared keys and settings for the scale code: broadcast action strings (BROADCAST_*), intent
 * extra keys (EXTRA_*), measurement state codes 5 to 9, and default, limit and timing values. As
 * interface fields they are public, static and final, and every one is a literal compile-time
 * constant that javac copies into each class using it, so a changed value only takes effect in
 * classes that are recompiled. A sender and a receiver must use the same key and the same extra
 * type, because a typed Intent getter returns its default when the key is missing or holds another
 * type.
 */
package com.dravanex.scale.constant;

/**
 * The interface Decoder const.
 */
public interface DecoderConst {
    /**
     * 默认分度值
     */
    double DEFAULT_DIVISION = 10.0;


    /**
     * 稳定体重数据
     */
    String EXTRA_STABLE_WEIGHT = "com.dravanex.scale.constant.STABLE_WEIGHT";


    /**
     * 是否支持心率的数据
     */
    String EXTRA_IS_SUPPORT_HEART_DATA = "com.dravanex.scale.constant.IS_SUPPORT_HEART_DATA";


    /**
     * 发送包含秤信息的意图消息（不包含用户数据）
     */
    String EXTRA_SCALE = "com.dravanex.scale.constant.EXTRA_SCALE";
    /**
     * 发送包含用户信息的意图消息
     */
    String EXTRA_USER = "com.dravanex.scale.constant.EXTRA_USER";
    /**
     * 体重
     */
    String EXTRA_WEIGHT = "com.dravanex.scale.constant.EXTRA_WEIGHT";
    /**
     * 是否准备好读取脂肪数据
     */
    String BROADCAST_ON_READY_READ_WEIGHT_BODY_DATA = "com.dravanex.scale.constant.BROADCAST_ON_READY_READ_WEIGHT_BODY_DATA";
    /**
     * Extra key with no comment of its own, placed after the body-fat readiness broadcast; its
     * value is the package prefix plus its constant name.
     */
    String EXTRA_WEIGHTRADIO = "com.dravanex.scale.constant.EXTRA_WEIGHTRADIO";
    /**
     * 扫描结果数据
     */
    String EXTRA_SCAN_RESULT_DATA = "com.dravanex.scale.constant.EXTRA_SCAN_RESULT_DATA";
    /**
     * 设备连接wifi的状态数据
     */
    String BROADCAST_GET_WIFI_CONNECT_STATUS = "com.dravanex.scale.constant.WIFI_CONNECT_STATUS";
    /**
     * Key for the status sent with BROADCAST_GET_WIFI_CONNECT_STATUS; the two values differ only
     * by the EXTRA_ part, which is enough to keep the action and the key apart.
     */
    String EXTRA_WIFI_CONNECT_STATUS = "com.dravanex.scale.constant.EXTRA_WIFI_CONNECT_STATUS";
    /**
     * 获取到设备是否支持心率数据广播
     */
    String BROADCAST_GET_IS_SUPPORT_HEART_DATA = "com.dravanex.scale.constant.BROADCAST_GET_IS_SUPPORT_DATA";
    /**
     * Placed after the heart-data support broadcast, whose value ends in IS_SUPPORT_DATA rather
     * than its constant name, so code should match these strings through the constants and not
     * through typed-out literals.
     */
    String EXTRA_WEIGHT_LEFT = "com.dravanex.scale.constant.EXTRA_WEIGHT_LEFT";
    /**
     * 基准时间
     */
    long BASE_TIME_2000_YEAR_MILLS = 946656000L;
    /**
     * 最大秤重
     */
    double MAX_WEIGHT = 250;
    /**
     * 没有电池数据时，电量的默认值
     */
    int NONE_BATTERY_VALUE = -1;
    /*******************************测量状态********************************************/
    /**
     * 开始测量
     */
    int STATE_START_MEASURE = 5;

    /**
     * 实时数据
     */
    int STATE_REAL_TIME = 6;

    /**
     * 测量脂肪中
     */
    int STATE_BODYFAT = 7;

    /**
     * 测量心率中
     */
    int STATE_HEART_RATE = 8;

    /**
     * 测量完成
     */
    int STATE_MEASURE_COMPLETED = 9;

    /**
     * 预备开始测量脂肪
     */
    long DELAY_PREPARE_MEASURE_FAT = 1500;

    /**
     *
     * 提前发出脂肪抵抗的时间
     *
     */
    long MEASURE_FAT_CAST_TIME = 4500;

    /**
     * 是否稳定体重数据
     */
    String EXTRA_IS_STEADY = "com.dravanex.scale.constant.EXTRA_IS_STEADY";

    /**
     * 体重溢出
     */
    String EXTRA_IS_WEIGHT_OVERLOAD = "com.dravanex.scale.constant.EXTRA_IS_WEIGHT_OVERLOAD";

    /**
     * 体重为负
     */
    String EXTRA_IS_WEIGHT_NEGATIVE = "com.dravanex.scale.constant.EXTRA_IS_WEIGHT_NEGATIVE";


    /**
     * 实时测量数据
     */
    String BROADCAST_GET_REAL_TIME_DATA = "com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_DATA";
    /**
     * 稳定测量数据
     */
    String BROADCAST_GET_STABLE_WEIGHT = "com.dravanex.scale.constant.BROADCAST_GET_STABLE_WEIGHT";
    /**
     * 秤的OTA信息
     */
    String BROADCAST_GET_SCALE_OTA_INFO = "com.dravanex.scale.constant.BROADCAST_GET_SCALE_OTA_INFO";
    /**
     * 测量数据
     */
    String EXTRA_MEASURED_DATA = "com.dravanex.scale.constant.EXTRA_MEASURED_DATA";
    /**
     * ota的数据
     */
    String EXTRA_IS_SUPPORT_OTA = "com.dravanex.scale.constant.EXTRA_IS_SUPPORT_OTA";
    /**
     * Version keys listed after EXTRA_IS_SUPPORT_OTA; separate keys for the BLE and scale versions
     * let both travel in the same intent.
     */
    String EXTRA_OTA_BLE_VERSION = "com.dravanex.scale.constant.EXTRA_OTA_BLE_VERSION";
    String EXTRA_OTA_SCALE_VERSION = "com.dravanex.scale.constant.EXTRA_OTA_SCALE_VERSION";

    /**
     * Action for OTA progress updates; the progress value goes under EXTRA_OTA_PROGRESS on the
     * next line.
     */
    String BROADCAST_GET_OTA_PROGRESS = "com.dravanex.scale.constant.BROADCAST_GET_OTA_PROGRESS";
    String EXTRA_OTA_PROGRESS = "com.dravanex.scale.constant.EXTRA_OTA_PROGRESS";
    String BROADCAST_GET_BATTERY_DATA = "com.dravanex.scale.constant.BROADCAST_GET_BATTERY_DATA";
    String EXTRA_BATTERY_DATA = "com.dravanex.scale.constant.EXTRA_BATTERY_DATA";

    /**
     * Action for the end of a user sync, followed by three keys for the result, the user id and
     * the user index, so a single broadcast can carry all three values.
     */
    String BROADCAST_ON_SYNC_USER_INFO_COMPLETE = "com.dravanex.scale.constant.BROADCAST_ON_SYNC_USER_INFO_COMPLETE";
    String EXTRA_ON_SYNC_USER_RESULT = "com.dravanex.scale.constant.EXTRA_ON_SYNC_USER_RESULT";
    String EXTRA_ON_SYNC_USER_ID = "com.dravanex.scale.constant.EXTRA_ON_SYNC_USER_ID";
    String EXTRA_ON_SYNC_USER_INDEX = "com.dravanex.scale.constant.EXTRA_ON_SYNC_USER_INDEX";

    /**
     * 获取到历史记录数据广播
     *
     */
    String BROADCAST_GET_STORE_DATA = "com.dravanex.scale.constant.BROADCAST_GET_STORE_DATA";
    /**
     * The plural name points to a collection, so the sender and the receiver must agree on the
     * container type as well as on the key.
     */
    String EXTRA_STORE_DATAS = "com.dravanex.scale.constant.EXTRA_STORE_DATAS";

    /**
     * 获取到用户注册结果广播
     *
     */
    String BROADCAST_GET_USER_REGISTER_DATA = "com.dravanex.scale.constant.BROADCAST_GET_USER_REGISTER_DATA";
    /**
     * Each user result here (register, visit, delete, defined delete) is written as an action
     * string followed by the one extra key that carries its payload.
     */
    String EXTRA_USER_REGISTER_DATA = "com.dravanex.scale.constant.EXTRA_USER_REGISTER_DATA";

    /**
     * 获取到用户识别结果广播
     *
     */
    String BROADCAST_GET_USER_VISIT_DATA = "com.dravanex.scale.constant.BROADCAST_GET_USER_VISIT_DATA";
    String EXTRA_USER_VISIT_DATA = "com.dravanex.scale.constant.EXTRA_USER_VISIT_DATA";

    /**
     * 获取到用户删除结果广播
     *
     */
    String BROADCAST_GET_USER_DELETE_DATA = "com.dravanex.scale.constant.BROADCAST_GET_USER_DELETE_DATA";
    String EXTRA_USER_DELETE_DATA = "com.dravanex.scale.constant.EXTRA_USER_DELETE_DATA";

    /**
     * 获取到自定义用户删除结果广播
     *
     */
    String BROADCAST_GET_USER_DEFINED_DELETE_DATA = "com.dravanex.scale.constant.BROADCAST_GET_USER_DEFINED_DELETE_DATA";
    String EXTRA_USER_DEFINED_DELETE_DATA = "com.dravanex.scale.constant.EXTRA_USER_DEFINED_DELETE_DATA";


    /**
     * 获取到食物秤数据广播
     *
     */
    String BROADCAST_GET_FOOD_SCALE_DATA = "com.dravanex.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA";

    /**
     * 获取到食物秤广播
     *
     */
    String BROADCAST_FOOD_GET_SCALE="com.dravanex.scale.constant.BROADCAST_FOOD_GET_SCALE";


    /**
     * 食物秤去皮广播
     *
     */
    String BROADCAST_FOODIET_BLE_PEEL = "com.dravanex.scale.constant.BROADCAST_FOODIET_BLE_PEEL";

    /**
     * 是否处于孕期
     */
    String EXTRA_IS_PREGNANT_WOMAN = "com.dravanex.scale.constant.EXTRA_IS_PREGNANT_WOMAN";

    /**
     * 是否去皮
     */
    String EXTRA_IS_WEIGHT_PEEL = "com.dravanex.scale.constant.EXTRA_IS_WEIGHT_PEEL";

    /**
     * 是否不验证GPS权限
     */
    String EXTRA_NOT_CHECK_GPS_PERMISSION = "com.dravanex.scale.constant.EXTRA_NOT_CHECK_GPS_PERMISSION";

    /**
     *
     * wifi配网的广播
     *
     */
    String BROADCAST_WSP_WIFI_INFO = "broadcast_wsp_wifi_info";

    /**
     * Unlike the other keys, this pair uses short lowercase values with no package prefix, so they
     * match only by that exact text.
     */
    String EXTRA_WSP_WIFI_INFO = "extra_wsp_wifi_info";

    /**
     * The WSP BOW location and serial entries follow the same pattern of an action plus one extra
     * key, each with the package prefix.
     */
    String BROADCAST_GET_WSP_BOW_LOCATION = "com.dravanex.scale.constant.BROADCAST_GET_WSP_BOW_LOCATION";

    String EXTRA_WSP_BOW_LOCATION = "com.dravanex.scale.constant.EXTRA_WSP_BOW_LOCATION";

    String BROADCAST_GET_WSP_BOW_SN = "com.dravanex.scale.constant.BROADCAST_GET_WSP_BOW_SN";

    /**
     * This key keeps GET in its name, unlike the other EXTRA_ keys, so it has to be referred to
     * exactly as spelled.
     */
    String EXTRA_GET_WSP_BOW_SN = "com.dravanex.scale.constant.EXTRA_GET_WSP_BOW_SN";

    /**
     * The two action values differ only by the _SUCCESS suffix, and an IntentFilter matches
     * actions by exact string, so a receiver registered for one does not receive the other.
     */
    String BROADCAST_WRITE_SCALE_MODEL_SUCCESS = "com.dravanex.scale.constant.BROADCAST_WRITE_SCALE_MODEL_SUCCESS";
    String BROADCAST_WRITE_SCALE_MODEL = "com.dravanex.scale.constant.BROADCAST_WRITE_SCALE_MODEL";


    /**
     * Keys that go with the scale-model broadcasts, one for the device MAC and one for the
     * internal model.
     */
    String EXTRA_WRITE_SCALE_MODEL_MAC = "com.dravanex.scale.constant.EXTRA_WRITE_SCALE_MODEL_MAC";
    String EXTRA_WRITE_SCALE_MODEL_INTERNALMODEL = "com.dravanex.scale.constant.EXTRA_WRITE_SCALE_MODEL_INTERNALMODEL";

}
