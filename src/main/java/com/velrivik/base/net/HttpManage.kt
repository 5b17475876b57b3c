/*
 * Builds request bodies for one cloud backend and sends them through the request helpers inherited
 * from BaseApi; nothing else happens locally. Each method fills a new map with named fields, picks
 * an endpoint URL, and passes both with the caller's callback to doJsonPostWithObject; one method
 * uses doMultipartPostWithObject and one uses doGet. The HttpTask from the helper is returned
 * as-is. Most URLs start from the BaseURL constant, while a few come from TSmartEnvironment
 * getters at call time. Many methods take the user id from the logged-in user instead of a
 * parameter, so they depend on a login existing when they are called.
 */
package com.velrivik.base.net

import com.google.gson.JsonObject
import com.velrivik.base.HttpUICallback
import com.velrivik.base.net.entity.Action
import com.velrivik.base.net.entity.Address
import com.velrivik.base.net.entity.AddressIDBean
import com.velrivik.base.net.entity.ColorEntity
import com.velrivik.base.net.entity.DeviceInfo
import com.velrivik.base.net.entity.DiyEntity
import com.velrivik.base.net.entity.DiyStyleEntity
import com.velrivik.base.net.entity.IDBean
import com.velrivik.base.net.entity.MultiColor
import com.velrivik.base.net.entity.OrdDetail
import com.velrivik.base.net.entity.OrderList
import com.velrivik.base.net.entity.PointBean
import com.velrivik.base.net.entity.PointHistroyList
import com.velrivik.base.net.entity.Product
import com.velrivik.base.net.entity.RgbicDiyEntity
import com.velrivik.base.net.entity.RulesAction
import com.velrivik.base.net.entity.RulesDetailEntity
import com.velrivik.base.net.entity.RulesEntity
import com.velrivik.base.net.entity.RulesIDBean
import com.velrivik.base.net.entity.ScaleHistoryDetailEntity
import com.velrivik.base.net.entity.ScaleHistoryListEntity
import com.velrivik.base.net.entity.ScaleHistoryTrendEntity
import com.velrivik.base.net.entity.ScaleUserEntity
import com.velrivik.base.net.entity.SceneDetailEntity
import com.velrivik.base.net.entity.SceneEntity
import com.velrivik.base.net.entity.SceneLabelEntity
import com.velrivik.base.net.entity.ScheduleDetailEntity
import com.velrivik.base.net.entity.SocketRunData
import com.velrivik.base.net.entity.TimePoint
import com.velrivik.base.net.entity.TimerIDBean
import com.velrivik.base.net.entity.UnassignedDataEntity
import com.velrivik.lib.httplib.base.HttpCallback
import com.velrivik.lib.httplib.http.impl.HttpTask
import com.velrivik.tsmart.cloud.BaseApi
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.ITBUser
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.interfaces.TSmartEnvironment
import java.io.File

/**
 * A Kotlin object, so there is one instance shared by every caller. No method keeps data between
 * calls: each builds its own local map, so parallel requests never share a request body.
 */
object HttpManage : BaseApi() {
    val DEVELOPER_ENVIRONMENT: String = "https://dev.example:743/api"
    /**
     * The fixed prefix for most endpoints in this object. getCode and familySetLocation use
     * TSmartEnvironment.getUserURL(), familyDeviceBind uses getDeviceURL(), and getHtmlData takes
     * a full URL from the caller. Changing this value moves every other request at once.
     */
    val BaseURL: String = "https://backend.example/api-back"

    /**
     * 获取验证码
     */
    fun getCode(account: String, type: Int, callback: HttpFormatCallback<JsonObject>): HttpTask {
        // Kotlin's HashMap is an alias for java.util.HashMap, so this is the same map type the
        // other methods name in full. companyId is read from TSmartEnvironment on each call rather
        // than cached, so the current environment's value is sent.
        val map: MutableMap<String?, Any?> = HashMap()
        map["userName"] = account
        map["companyId"] = TSmartEnvironment.getCompanyId()
        map["type"] = type
        // The host part comes from getUserURL() on each call, not from BaseURL. A switch of
        // environment therefore takes effect on the next getCode call without rebuilding anything
        // here.
        return doJsonPostWithObject(
            "${TSmartEnvironment.getUserURL()}/code/v2/getCode",
            map,
            callback
        )
    }

    /**
     * 上传家庭地址的经纬度
     */
    fun familySetLocation(
        id: String, longitude: String, latitude: String,
        callback: HttpFormatCallback<JsonObject>,
    ): HttpTask? {
        // The coordinates are sent as the caller's strings, with no parsing or range checks.
        // familyDeviceBind sends its coordinates as Double instead.
        val map: MutableMap<String?, Any?> = HashMap<String?, Any?>()
        map["id"] = id
        map["longitude"] = longitude
        map["latitude"] = latitude

        return doJsonPostWithObject(
            "${TSmartEnvironment.getUserURL()}/family/set/location",
            map, callback
        )
    }

    /**
     * 获取定时场景列表
     */
    fun getScheduleSceneList(
        familyId: String,
        callback: HttpFormatCallback<MutableList<SceneEntity>?>,
    ): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap()
        map["familyId"] = familyId

        // The scheduleScene endpoints here (list, detail, save, delete, switch) are separate from
        // the /scene/schedule/... endpoints used by getScheduleDetail and the timer methods
        // further down.
        return doJsonPostWithObject("$BaseURL/scheduleScene/list", map, callback)
    }

    /**
     * 定时场景详情
     */
    fun getScheduleSceneDetail(
        sceneID: String,
        callback: HttpFormatCallback<SceneDetailEntity?>,
    ): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap()
        map["id"] = sceneID

        return doJsonPostWithObject("$BaseURL/scheduleScene/detail", map, callback)
    }

    /**
     * 设置定时场景信息
     * sceneID 场景ID， 传空，添加定时场景
     */
    fun saveScheduleScene(
        sceneID: String,
        familyId: String,
        sceneName: String,
        repeatDay: String,
        enable: Boolean,
        timePointList: MutableList<TimePoint?>,
        timeZone: Int,
        callback: HttpFormatCallback<JsonObject?>,
    ): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap()
        // An empty sceneID leaves the id key out, which the doc comment above describes as the add
        // case. Otherwise the id is sent for an update. Example: sceneID "" gives a body of six
        // keys (familyId, sceneName, repeatDay, enable, timePointList, timeZone); sceneID "s9"
        // gives seven.
        if (sceneID.isNotEmpty()) {
            map["id"] = sceneID
        }

        map["familyId"] = familyId
        map["sceneName"] = sceneName
        map["repeatDay"] = repeatDay
        map["enable"] = enable

        // The list object itself goes into the map. Turning it into JSON is left to
        // doJsonPostWithObject, so each TimePoint is sent in whatever form its own fields produce.
        map["timePointList"] = timePointList
        map["timeZone"] = timeZone
        return doJsonPostWithObject("$BaseURL/scheduleScene/save", map, callback)
    }

    /**
     * 定时场景删除
     */
    fun deletScheduleScene(sceneID: String, callback: HttpFormatCallback<JsonObject?>): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap()
        map["id"] = sceneID

        return doJsonPostWithObject("$BaseURL/scheduleScene/delete", map, callback)
    }

    /**
     * 定时场景开关
     */
    fun enableScheduleScene(
        sceneID: String,
        enable: Boolean,
        callback: HttpFormatCallback<JsonObject?>,
    ): HttpTask {
        // This map is declared with non-null String keys, unlike the String? keys elsewhere, and
        // the same helper still accepts it. enable is a Boolean here, while switchRules and
        // ruleSwitchTimer send an Int.
        val map: MutableMap<String, Any?> = java.util.HashMap()
        map["id"] = sceneID
        map["enable"] = enable

        return doJsonPostWithObject("$BaseURL/scheduleScene/switch", map, callback)
    }

    /**
     * 添加/关联设备V3
     *
     * @param familyId 家id
     * @param uid      设备的uid
     * @param checkOnline 是否检查设备在线
     * @param longitude 经度
     * @param latitude 纬度
     */
    fun familyDeviceBind(
        familyId: String, uid: String, checkOnline: Int, longitude: Double, latitude: Double,
        callback: HttpFormatCallback<JsonObject?>,
    ): HttpTask? {
        // checkOnline is an Int flag that the caller passes through. Longitude and latitude are
        // Doubles here, unlike the strings in familySetLocation. The endpoint comes from
        // getDeviceURL() at call time.
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["familyId"] = familyId
        map["uid"] = uid
        map["checkOnline"] = checkOnline
        map["longitude"] = longitude
        map["latitude"] = latitude
        return doJsonPostWithObject(
            "${TSmartEnvironment.getDeviceURL()}/family/device/bind/v3",
            map, callback
        )
    }

    // 添加秤成员
    fun addScaleUser(
        nickname: String,
        headUrl: String?,
        gender: Int,
        email: String,
        birthday: String,
        height: String,
        heightUnit: Int,
        athleteMode: Int,
        primaryUser: Int,
        deviceId: String,
        callback: HttpFormatCallback<out JsonObject?>,
    ): HttpTask? {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["nickname"] = nickname
        // A null headUrl leaves the key out of the body instead of sending a null value. Every
        // other field is always present.
        if (headUrl != null) map["headUrl"] = headUrl
        map["gender"] = gender
        map["email"] = email
        map["birthday"] = birthday
        map["height"] = height
        map["heightUnit"] = heightUnit
        map["athleteMode"] = athleteMode
        map["primaryUser"] = primaryUser
        map["deviceId"] = deviceId
        return doJsonPostWithObject("$BaseURL/bodyScale/addMember", map, callback)
    }

    // 更新秤成员
    fun updateScaleUser(
        userId: String,
        userData: Map<String, Any>,
        callback: HttpFormatCallback<out JsonObject?>,
    ): HttpTask? {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["userId"] = userId
        // The userData entries are copied after userId is set, so a "userId" entry in userData
        // replaces the parameter. Example: userId "u1" with userData
        // {"userId":"u2","nickname":"A"} sends userId "u2" and nickname "A". Any key is passed
        // through unchecked.
        for ((key, value) in userData.entries) {
            map[key] = value
        }
        return doJsonPostWithObject("$BaseURL/bodyScale/updateMember", map, callback)
    }

    /**
     * 上传用户头像
     *
     * @param imageFile 用户本地头像
     */
    fun uploadScaleUserAvatar(
        imageFile: File, callback: HttpFormatCallback<out JsonObject?>,
    ): HttpTask? {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        // The File object goes in under "picture". This is the only method that sends multipart
        // data, so the file reaches the server as an upload part rather than as a JSON value.
        map["picture"] = imageFile
        return doMultipartPostWithObject("$BaseURL/bodyScale/upload/headPicture", map, callback)
    }

    // 秤历史成员
    fun queryScaleUserList(
        deviceId: String, callback: HttpFormatCallback<out List<ScaleUserEntity>?>,
    ): HttpTask? {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["deviceId"] = deviceId
        return doJsonPostWithObject("$BaseURL/bodyScale/getDeviceUser", map, callback)
    }

    // 查询身体测量的历史趋势
    fun queryHistoryTrend(
        deviceId: String,
        userId: String?,
        startTime: String,
        endTime: String,
        callback: HttpFormatCallback<out List<ScaleHistoryTrendEntity?>?>,
    ): HttpTask? {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["deviceId"] = deviceId
        // userId is put even when null, so the key is present with a null value. This differs from
        // addScaleUser, which drops a null headUrl. The same pattern holds in
        // queryHistoryMeasureList and queryHistoryMeasureDetail.
        map["userId"] = userId
        map["startTime"] = startTime
        map["endTime"] = endTime
        return doJsonPostWithObject("$BaseURL/bodyScale/historicalTrend", map, callback)
    }

    // 获取设备端选择的通知用户
    fun getScaleCurrentUser(
        deviceId: String, callback: HttpFormatCallback<out ScaleUserEntity?>,
    ): HttpTask? {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["deviceId"] = deviceId
        return doJsonPostWithObject("$BaseURL/bodyScale/getDeviceSelectUser", map, callback)
    }

    // 删除秤用户
    fun deleteScaleMember(
        userId: String, callback: HttpFormatCallback<out JsonObject?>,
    ): HttpTask? {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["userId"] = userId
        return doJsonPostWithObject("$BaseURL/bodyScale/deleteMember", map, callback)
    }

    // 设置秤通知用户
    fun setScaleCurrentUser(
        deviceId: String, userId: String, callback: HttpFormatCallback<out JsonObject?>,
    ): HttpTask? {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["deviceId"] = deviceId
        map["userId"] = userId
        return doJsonPostWithObject("$BaseURL/bodyScale/setDeviceUser", map, callback)
    }

    // 查询历史测量记录
    fun queryHistoryMeasureList(
        deviceId: String,
        userId: String?,
        date: String,
        pageNumber: Int,
        pageSize: Int,
        callback: HttpFormatCallback<out ScaleHistoryListEntity?>,
    ): HttpTask? {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["deviceId"] = deviceId
        map["userId"] = userId
        map["date"] = date
        // pageNumber and pageSize are passed through unchanged. Their range and whether the first
        // page is 0 or 1 are decided by the server, not here.
        map["pageNumber"] = pageNumber
        map["pageSize"] = pageSize
        return doJsonPostWithObject("$BaseURL/bodyScale/historicalMeasureData", map, callback)
    }

    // 查询历史记录详情
    fun queryHistoryMeasureDetail(
        deviceId: String,
        userId: String?,
        measureDataId: String,
        callback: HttpFormatCallback<out ScaleHistoryDetailEntity?>,
    ): HttpTask? {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["deviceId"] = deviceId
        map["userId"] = userId
        map["measureDataId"] = measureDataId
        return doJsonPostWithObject("$BaseURL/bodyScale/getMeasureData", map, callback)
    }

    // 保存测量历史详情数据
    fun saveMeasureData(
        entity: ScaleHistoryDetailEntity,
        callback: HttpFormatCallback<out JsonObject?>,
    ): HttpTask? {
        val map: MutableMap<String?, Any?> = HashMap<String?, Any?>()
        // Copies sixteen named fields from the entity into explicit keys. The entity property
        // deivceId is read, but the key sent is "deviceId". Key names must match the server's
        // fields exactly, metabolivAge included, since nothing checks them here.
        map["deviceId"] = entity.deivceId
        map["userId"] = entity.userId
        map["weight"] = entity.weight
        map["bmi"] = entity.bmi
        map["protein"] = entity.protein
        map["bodyFat"] = entity.bodyFat
        map["skeletalMuscle"] = entity.skeletalMuscle
        map["visceralFat"] = entity.visceralFat
        map["bodyWater"] = entity.bodyWater
        map["muscleMass"] = entity.muscleMass
        map["boneMass"] = entity.boneMass
        map["bmr"] = entity.bmr
        map["metabolivAge"] = entity.metabolivAge
        map["subcutaneousFat"] = entity.subcutaneousFat
        map["fatFreeBodyWeight"] = entity.fatFreeBodyWeight
        map["measureTime"] = entity.measureTime
        return doJsonPostWithObject("$BaseURL/bodyScale/saveMeasureData", map, callback)
    }

    // 批量保存数据
    fun saveBatchMeasureData(
        list: List<ScaleHistoryDetailEntity>,
        callback: HttpFormatCallback<out JsonObject?>,
    ): HttpTask? {
        val map: MutableMap<String?, Any?> = HashMap<String?, Any?>()
        // The entities are sent as whole objects under "measureData". Their JSON field names
        // therefore come from how ScaleHistoryDetailEntity serializes, not from the explicit key
        // mapping in the single-entity saveMeasureData above.
        map["measureData"] = list
        return doJsonPostWithObject("$BaseURL/bodyScale/saveBatchMeasureData", map, callback)
    }

    // 删除测量历史记录
    fun deleteMeasureData(
        measureDataIds: Array<String>, callback: HttpFormatCallback<out JsonObject?>,
    ): HttpTask? {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        // The whole array is one value under "measureDataIds", so several records are deleted in
        // one request.
        map["measureDataIds"] = measureDataIds
        return doJsonPostWithObject("$BaseURL/bodyScale/deleteMeasureData", map, callback)
    }

    /**
     * An overload of saveMeasureData that posts to the same endpoint from separate string values.
     * It sends twelve keys and leaves out protein, skeletalMuscle, subcutaneousFat and
     * fatFreeBodyWeight, which the entity version includes. Its callback is not declared with out
     * variance.
     */
    fun saveMeasureData(
        deviceId: String,
        userId: String,
        weight: String,
        bodyFat: String,
        bmi: String,
        visceralFat: String,
        bodyWater: String,
        muscleMass: String,
        boneMass: String,
        bmr: String,
        metabolivAge: String,
        measureTime: String,
        callback: HttpFormatCallback<JsonObject?>,
    ): HttpTask? {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["deviceId"] = deviceId
        map["userId"] = userId
        map["weight"] = weight
        map["bodyFat"] = bodyFat
        map["bmi"] = bmi
        map["visceralFat"] = visceralFat
        map["bodyWater"] = bodyWater
        map["muscleMass"] = muscleMass
        map["boneMass"] = boneMass
        map["bmr"] = bmr
        map["metabolivAge"] = metabolivAge
        map["measureTime"] = measureTime
        return doJsonPostWithObject("$BaseURL/bodyScale/saveMeasureData", map, callback)
    }

    // 删除和设备相关的数据
    fun scaleDeleteDeviceData(
        deviceId: String, callback: HttpFormatCallback<out JsonObject?>,
    ): HttpTask? {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["deviceId"] = deviceId
        return doJsonPostWithObject("$BaseURL/bodyScale/deleteDevice", map, callback)
    }

    // 增加自定义 R G B模式
    fun addDiyEntity(
        userId: String,
        styleName: String,
        speed: Int,
        effects: Int,
        colorList: String,
        callback: HttpFormatCallback<IDBean>,
    ): HttpTask {
        // addDiyEntity and editDiy build the same fields, but only editDiy adds "id". The add
        // callback is typed IDBean, while the edit callback is typed JsonObject.
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["userId"] = userId
        map["styleName"] = styleName
        map["speed"] = speed
        map["effects"] = effects
        map["colorList"] = colorList
        return doJsonPostWithObject("$BaseURL/mode/diy/add", map, callback)
    }

    // 编辑自定义
    fun editDiy(
        id: String,
        userId: String,
        styleName: String,
        speed: Int,
        effects: Int,
        colorList: String,
        callback: HttpFormatCallback<JsonObject?>,
    ): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["id"] = id
        map["userId"] = userId
        map["styleName"] = styleName
        map["speed"] = speed
        map["effects"] = effects
        map["colorList"] = colorList
        return doJsonPostWithObject("$BaseURL/mode/diy/edit", map, callback)
    }

    // 自定义列表
    fun getDiyList(
        userId: String, pageNumber: Int, pageSize: Int, callback: HttpFormatCallback<DiyEntity>,
    ): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["userId"] = userId
        map["pageNumber"] = pageNumber
        map["pageSize"] = pageSize
        return doJsonPostWithObject("$BaseURL/mode/diy/list", map, callback)
    }

    // 删除自定义
    fun deleteDiy(id: String, callback: HttpFormatCallback<JsonObject?>): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["id"] = id
        return doJsonPostWithObject("$BaseURL/mode/diy/delete", map, callback)
    }

    // 用户反馈
    fun sendEmail(email: String, content: String, callback: HttpFormatCallback<out JsonObject?>): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["sendTo"] = email
        // The subject is always sent blank, so callers control only the recipient and the content.
        map["subject"] = ""
        map["content"] = content
        return doJsonPostWithObject("$BaseURL/my/emailUs", map, callback)
    }

    // 获取积分
    fun getPoint(callback: HttpFormatCallback<PointBean>): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        // The user id is read from the current login at call time. The same lookup is repeated in
        // each method that sends userId without taking it as a parameter.
        val user: ITBUser = TSmartApi.TSmartUser().loginUser()
        val userId = user.getUserId()
        map["userId"] = userId
        return doJsonPostWithObject("$BaseURL/app/user/point", map, callback)
    }

    // 增加积分
    fun accumulatePoin(
        deviceID: String,
        ruleCode: Int,
        callback: HttpFormatCallback<JsonObject?>,
    ): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        val user: ITBUser = TSmartApi.TSmartUser().loginUser()
        val userId = user.getUserId()
        map["userId"] = userId
        // ruleCode is an Int passed through unchanged. Which action earns points is not decided
        // here.
        map["deviceId"] = deviceID // 设备ID
        map["ruleCode"] = ruleCode
        return doJsonPostWithObject("$BaseURL/app/point/accumulate", map, callback)
    }

    // 商品列表
    fun getProductList(callback: HttpFormatCallback<out List<Product?>?>): HttpTask {
        // No map is built; null is passed as the body. queryDiyStyleList instead passes an empty
        // map.
        return doJsonPostWithObject("$BaseURL/app/commodity/list", null, callback)
    }

    // 获取地址列表
    fun getAddressList(callback: HttpFormatCallback<out List<Address>?>): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        val user: ITBUser = TSmartApi.TSmartUser().loginUser()
        val userId = user.getUserId()
        map["userId"] = userId
        return doJsonPostWithObject("$BaseURL/app/user/address/list", map, callback)
    }

    // 更新地址
    fun updateAddress(
        addressId: String, firstName: String, lastName: String, mobile: String,
        address: String, state: String, postCode: String, defaultAddress: Int,
        callback: HttpFormatCallback<AddressIDBean>,
    ): HttpTask {
        // addressId is sent as given and userId comes from the login user. The other eight values
        // are copied one-for-one under keys that match the parameter names.
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["addressId"] = addressId
        val user: ITBUser = TSmartApi.TSmartUser().loginUser()
        val userId = user.getUserId()
        map["userId"] = userId
        map["firstName"] = firstName
        map["lastName"] = lastName
        map["mobile"] = mobile
        map["address"] = address
        map["state"] = state
        map["postCode"] = postCode
        map["defaultAddress"] = defaultAddress
        return doJsonPostWithObject("$BaseURL/app/user/address/update", map, callback)
    }

    // 积分兑换商品
    fun pointToProduct(
        addressId: String,
        commodityId: String,
        commodityNum: Int,
        callback: HttpFormatCallback<JsonObject?>,
    ): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        val user: ITBUser = TSmartApi.TSmartUser().loginUser()
        val userId = user.getUserId()
        map["userId"] = userId
        // commodityNum is not checked here, so zero or negative counts reach the server as given.
        map["addressId"] = addressId
        map["commodityId"] = commodityId
        map["commodityNum"] = commodityNum
        return doJsonPostWithObject("$BaseURL/app/user/redeem/commodity", map, callback)
    }

    // 退货换货
    fun exChangeProduct(originalId: String, callback: HttpFormatCallback<JsonObject?>): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        val user: ITBUser = TSmartApi.TSmartUser().loginUser()
        val userId = user.getUserId()
        map["userId"] = userId
        // Only the original record id and the login user's id are sent. The body carries no reason
        // or item detail.
        map["originalId"] = originalId
        return doJsonPostWithObject(
            "$BaseURL/app/user/replacement/commodity",
            map,
            callback
        )
    }

    // 兑换记录
    fun getRedeemList(
        pageNumber: Int,
        pageSize: Int,
        callback: HttpFormatCallback<OrderList>,
    ): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        val user: ITBUser = TSmartApi.TSmartUser().loginUser()
        val userId = user.getUserId()
        // The user id comes from the login, so a caller cannot list another user's redemptions
        // through this method.
        map["userId"] = userId
        map["pageNumber"] = pageNumber
        map["pageSize"] = pageSize
        return doJsonPostWithObject("$BaseURL/app/redeem/list", map, callback)
    }

    // 兑换记录详情
    fun getRedeemDetail(
        redeemId: String,
        callback: HttpFormatCallback<OrdDetail>,
    ): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        // The detail request sends only redeemId, with no userId, unlike the list request above.
        map["redeemId"] = redeemId
        return doJsonPostWithObject("$BaseURL/app/redeem/detail", map, callback)
    }

    // 获取积分列表
    fun getPoinList(
        pageNumber: Int,
        pageSize: Int,
        callback: HttpFormatCallback<PointHistroyList>,
    ): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        val user: ITBUser = TSmartApi.TSmartUser().loginUser()
        val userId = user.getUserId()
        map["userId"] = userId
        map["pageNumber"] = pageNumber
        map["pageSize"] = pageSize
        return doJsonPostWithObject("$BaseURL/app/user/point/list", map, callback)
    }

    //获取场景列表
    fun getRules(
        familyId: String,
        pageNumber: Int,
        pageSize: Int,
        callback: HttpFormatCallback<RulesEntity>,
    ): HttpTask {
        // Paging is forwarded unchanged. The response type RulesEntity covers the /scene/...
        // endpoints, which are separate from the /scheduleScene/... ones near the top.
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["familyId"] = familyId
        map["pageNumber"] = pageNumber
        map["pageSize"] = pageSize
        return doJsonPostWithObject("$BaseURL/scene/list", map, callback)
    }

    //开关定时场景和颜色场景
    fun switchRules(sceneId: String, enable: Int, callback: HttpFormatCallback<JsonObject?>): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["sceneId"] = sceneId
        // enable is an Int here, while enableScheduleScene sends a Boolean.
        map["enable"] = enable
        return doJsonPostWithObject("$BaseURL/scene/schedule/enable/update", map, callback)
    }

    // 编辑场景
    fun editRule(
        sceneId: String,
        familyId: String,
        sceneName: String,
        sceneType: Int,
        callback: HttpFormatCallback<RulesIDBean>,
    ): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        // All four values are always sent. Unlike saveScheduleScene, there is no empty-id branch,
        // so an empty sceneId goes out as an empty string.
        map["sceneId"] = sceneId // 场景ID
        map["familyId"] = familyId // 家庭ID
        map["sceneName"] = sceneName // 场景名称
        map["sceneType"] = sceneType // 场景类型
        return doJsonPostWithObject("$BaseURL/scene/name/update", map, callback)
    }

    //获取定时场景详情
    fun getScheduleDetail(
        sceneId: String,
        callback: HttpFormatCallback<ScheduleDetailEntity>,
    ): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["sceneId"] = sceneId
        return doJsonPostWithObject("$BaseURL/scene/schedule/detail", map, callback)
    }

    //获取颜色场景详情
    fun getRulesDetail(
        sceneId: String,
        callback: HttpFormatCallback<RulesDetailEntity>,
    ): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["sceneId"] = sceneId
        return doJsonPostWithObject("$BaseURL/scene/power_color/detail", map, callback)
    }

    //更新定时场景的重复频次
    fun scheduleUpdateRepeate(
        sceneId: String,
        repeatDay: String,
        callback: HttpFormatCallback<JsonObject?>,
    ): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["sceneId"] = sceneId
        // repeatDay is sent as the caller's string. Its format is not built or checked here.
        map["repeatDay"] = repeatDay
        return doJsonPostWithObject("$BaseURL/scene/schedule/repeat/update", map, callback)
    }

    // 定时场景 编辑时间点
    fun scheduleEditTimePoint(
        timerId: String,
        sceneId: String,
        familyId: String,
        time: String,
        sort: Int,
        timeZone: Int,
        actionList: List<Action?>,
        callback: HttpFormatCallback<TimerIDBean>,
    ): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        // timerId is always put, even when empty, so add and update share one request. The
        // callback's TimerIDBean carries the server's reply.
        map["timerId"] = timerId // 时间点ID
        map["sceneId"] = sceneId // 场景ID
        map["familyId"] = familyId // 家庭ID
        map["time"] = time // 执行时间
        map["sort"] = sort // 序号
        map["timeZone"] = timeZone
        map["actionList"] = actionList

        return doJsonPostWithObject("$BaseURL/scene/schedule/timer/update", map, callback)
    }

    /**
     * Deletes one time point by its id alone, without sceneId or familyId.
     */
    fun scheduleDeleteTimePoint(
        timerId: String, callback: HttpFormatCallback<JsonObject?>,
    ): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["timerId"] = timerId
        return doJsonPostWithObject("$BaseURL/scene/schedule/timer/delete", map, callback)
    }

    //删除定时场景
    fun deleteSchedule(sceneId: String, callback: HttpFormatCallback<JsonObject?>): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        // Removes a scene through the /scene/schedule/delete endpoint. deletScheduleScene above
        // uses /scheduleScene/delete instead.
        map["sceneId"] = sceneId
        return doJsonPostWithObject("$BaseURL/scene/schedule/delete", map, callback)
    }

    //定时场景预览
    fun schedulePreViewTimePoint(
        timerId: String,
        callback: HttpFormatCallback<JsonObject?>,
    ): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        // Only the time point id is sent. Which actions the preview replays is decided from that
        // id on the server side.
        map["timerId"] = timerId
        return doJsonPostWithObject("$BaseURL/scene/schedule/timer/preview", map, callback)
    }

    // 颜色场景 编辑定时
    fun ruleEditTimer(
        timerId: String,
        sceneId: String,
        familyId: String,
        time: String,
        sort: Int,
        timeZone: Int,
        repeatDay: String,
        timingType: Int,
        enable: Int,
        command: String,
        callback: HttpFormatCallback<TimerIDBean>,
    ): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["timerId"] = timerId
        map["sceneId"] = sceneId
        map["familyId"] = familyId
        map["time"] = time
        map["sort"] = sort
        map["timeZone"] = timeZone
        map["repeatDay"] = repeatDay
        map["timingType"] = timingType
        map["enable"] = enable
        // command is an opaque string passed through unchanged. Nothing here builds it or checks
        // it against timingType or enable.
        map["command"] = command
        return doJsonPostWithObject("$BaseURL/scene/power_color/timer/update", map, callback)
    }

    // 颜色场景 添加设备
    fun ruleAddDevice(
        sceneId: String,
        deviceList: ArrayList<RulesAction>,
        callback: HttpFormatCallback<JsonObject?>,
    ): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["sceneId"] = sceneId
        // The list of RulesAction objects is sent as one value, so several devices are added in
        // one request.
        map["deviceList"] = deviceList
        return doJsonPostWithObject("$BaseURL/scene/power_color/action/add", map, callback)
    }

    // 颜色场景 定时开关
    fun ruleSwitchTimer(timerId: String, enable: Int, callback: HttpFormatCallback<JsonObject?>): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["timerId"] = timerId
        map["enable"] = enable
        // Switches one timer by its id; the scene-level switch is switchRules.
        return doJsonPostWithObject("$BaseURL/scene/power_color/enable/update", map, callback)
    }

    // 颜色场景 删除定时
    fun ruleDeleteTimer(timerId: String, callback: HttpFormatCallback<JsonObject?>): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["timerId"] = timerId
        // Deletes one colour-scene timer by id, through the power_color path rather than the
        // schedule one.
        return doJsonPostWithObject("$BaseURL/scene/power_color/timer/delete", map, callback)
    }

    // 颜色场景 删除设备
    fun ruleDeleteDevice(
        sceneId: String,
        deviceId: String,
        callback: HttpFormatCallback<JsonObject?>,
    ): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["sceneId"] = sceneId
        // Both ids are needed: the device is removed only from the given scene. deleteDeviceInRule
        // sends just a deviceId.
        map["deviceId"] = deviceId
        return doJsonPostWithObject("$BaseURL/scene/power_color/action/delete", map, callback)
    }

    // 删除颜色场景
    fun deleteRule(sceneId: String, callback: HttpFormatCallback<JsonObject?>): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["sceneId"] = sceneId
        // Deletes the colour scene itself, through the power_color path.
        return doJsonPostWithObject("$BaseURL/scene/power_color/delete", map, callback)
    }

    // 执行场景命令
    fun runRule(sceneId: String, command: String, callback: HttpFormatCallback<JsonObject?>): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["sceneId"] = sceneId
        // command is sent as the caller's string. Nothing here checks it against the scene's type.
        map["command"] = command
        return doJsonPostWithObject("$BaseURL/scene/command/issue", map, callback)
    }

    // 获取用户颜色列表
    fun getColorsList(callback: HttpFormatCallback<ColorEntity>): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        val user: ITBUser = TSmartApi.TSmartUser().loginUser()
        val userId = user.getUserId()
        // The list is tied to the login user's id, not to a device or family.
        map["userId"] = userId
        return doJsonPostWithObject("$BaseURL/user/color/list", map, callback)
    }

    // 保存用户单色
    fun saveMySingleColors(colorList: String, callback: HttpFormatCallback<JsonObject?>): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        val user: ITBUser = TSmartApi.TSmartUser().loginUser()
        val userId = user.getUserId()
        map["userId"] = userId
        // colorList is one pre-formatted string and is sent unchanged. Its encoding is the
        // caller's concern.
        map["colorList"] = colorList
        return doJsonPostWithObject("$BaseURL/user/color/update", map, callback)
    }

    // 查询未分配的测量数据
    fun queryUnassignedDataList(
        deviceId: String,
        pageNumber: Int,
        pageSize: Int,
        callback: HttpFormatCallback<UnassignedDataEntity>,
    ): HttpTask? {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["deviceId"] = deviceId
        map["pageNumber"] = pageNumber
        map["pageSize"] = pageSize
        // Paged like the other list queries, but keyed by device only: unassigned data has no user
        // yet.
        return doJsonPostWithObject("$BaseURL/bodyScale/unassigned/query", map, callback)
    }

    // 添加未分配的测量数据
    fun addUnassignedData(
        unassignedDataList: List<UnassignedDataEntity.UnassignedDataBean>,
        callback: HttpFormatCallback<out JsonObject?>,
    ): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        // The beans are sent as a list under "unassignedData", so one request can add many
        // records.
        map["unassignedData"] = unassignedDataList
        return doJsonPostWithObject("$BaseURL/bodyScale/unassigned/add", map, callback)
    }

    // 删除未分配的测量数据
    fun deleteUnassignedData(deleteIds: List<String>, callback: HttpFormatCallback<out JsonObject?>): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        // The list of ids is sent under the singular key "id". Compare deleteMultiColor, which
        // sends a single string under the same key.
        map["id"] = deleteIds
        return doJsonPostWithObject("$BaseURL/bodyScale/unassigned/delete", map, callback)
    }

    // 查询多色列表
    fun queryMultiColorList(userId: String, callback: HttpFormatCallback<ArrayList<MultiColor>>): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        // userId is a parameter here, not taken from the login as getColorsList does.
        map["userId"] = userId
        return doJsonPostWithObject("$BaseURL/user/multi/color/search", map, callback)
    }

    // 添加多色
    fun addMultiColor(
        userId: String,
        multiColorList: List<MultiColor>,
        callback: HttpFormatCallback<JsonObject?>,
    ): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["userId"] = userId
        // The MultiColor objects are sent as a list, so several colours are added in one request.
        map["multiColorList"] = multiColorList
        return doJsonPostWithObject("$BaseURL/user/multi/color/add", map, callback)
    }

    // 更新多色
    fun updateMultiColor(
        id: String,
        colorName: String,
        colors: String,
        callback: HttpFormatCallback<JsonObject?>,
    ): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["id"] = id
        map["colorName"] = colorName
        // colors is one string sent unchanged, while addMultiColor sends MultiColor objects.
        map["colors"] = colors
        return doJsonPostWithObject("$BaseURL/user/multi/color/update", map, callback)
    }

    // 删除多色
    fun deleteMultiColor(ids: String, callback: HttpFormatCallback<JsonObject?>): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        // ids is one string under "id", not a list. Any joining of several ids has to be done by
        // the caller.
        map["id"] = ids
        return doJsonPostWithObject("$BaseURL/user/multi/color/delete", map, callback)
    }

    // 获取场景效果列表
    fun getSceneEffectList(
        productId: String?,
        version: String?,
        pushType: Int,
        callback: HttpFormatCallback<List<SceneLabelEntity>>,
    ): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        // A null productId or version leaves its key out. version is renamed to "firmwareVersion"
        // and pushType is sent as "publishStatus", which is always present. Example: (null, "1.2",
        // 1) sends only firmwareVersion and publishStatus.
        if (productId != null) map["productId"] = productId
        if (version != null) map["firmwareVersion"] = version
        map["publishStatus"] = pushType
        return doJsonPostWithObject("$BaseURL/app/effect/info/list", map, callback)
    }

    // 获取效果详情
    fun getEffectDetail(effectId: String, callback: HttpFormatCallback<String>): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["effectId"] = effectId
        // The callback is typed String, so the detail arrives in a form the caller must interpret
        // itself, unlike the entity-typed callbacks elsewhere.
        return doJsonPostWithObject("$BaseURL/app/effect/detail/info", map, callback)
    }

    // 查询自定义样式列表
    fun queryDiyStyleList(callback: HttpUICallback<List<DiyStyleEntity>>): HttpTask {
        // An empty map is sent, not null. This is the only method here whose callback type is
        // HttpUICallback rather than HttpFormatCallback.
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        return doJsonPostWithObject("$BaseURL/user/style/diy/list", map, callback)
    }

    // 添加RGBIC自定义
    fun addRgbicDiy(
        userId: String,
        styleName: String,
        speed: Int,
        colorList: String,
        effectsTypeId: String?,
        styleId: String?,
        comboDtos: List<RgbicDiyEntity.ComboDtoBean>?,
        callback: HttpFormatCallback<IDBean>,
    ): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["userId"] = userId
        // styleName is sent under "diyName". A non-null effectsTypeId is wrapped in a one-element
        // list, so "7" becomes ["7"]. Null effectsTypeId, styleId or comboDtos leave their keys
        // out. The list goes under the singular key "comboDto".
        map["diyName"] = styleName
        map["speed"] = speed
        map["colorList"] = colorList
        if (effectsTypeId != null) map["effectsTypeId"] = arrayListOf(effectsTypeId)
        if (styleId != null) map["styleId"] = styleId
        if (comboDtos != null) map["comboDto"] = comboDtos
        return doJsonPostWithObject("$BaseURL/user/mode/diy/add", map, callback)
    }

    // 编辑RGBIC自定义
    fun editRgbicDiy(
        userId: String,
        diyId: String,
        styleName: String,
        speed: Int,
        colorList: String,
        effectsTypeId: String?,
        styleId: String?,
        comboDtos: List<RgbicDiyEntity.ComboDtoBean>?,
        callback: HttpFormatCallback<IDBean>,
    ): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        // Builds the same body as addRgbicDiy plus "id" and posts to the update path. Both methods
        // need the same changes when a field is added or renamed.
        map["id"] = diyId
        map["userId"] = userId
        map["diyName"] = styleName
        map["speed"] = speed
        map["colorList"] = colorList
        if (effectsTypeId != null) map["effectsTypeId"] = arrayListOf(effectsTypeId)
        if (styleId != null) map["styleId"] = styleId
        if (comboDtos != null) map["comboDto"] = comboDtos
        return doJsonPostWithObject("$BaseURL/user/mode/diy/update", map, callback)
    }

    // 删除RGBIC自定义
    fun deleteRgbicDiy(diyId: String, callback: HttpFormatCallback<JsonObject?>): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        // The single id is sent under "id". Other RGBIC ids use the same key.
        map["id"] = diyId
        return doJsonPostWithObject("$BaseURL/user/mode/diy/delete", map, callback)
    }

    // 查询RGBIC自定义列表
    fun queryRgbicDiyList(id: String, callback: HttpFormatCallback<List<RgbicDiyEntity>>): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        // The parameter is named id but is sent as "userId".
        map["userId"] = id
        return doJsonPostWithObject("$BaseURL/user/mode/diy/list/get", map, callback)
    }

    // 获取设备运行数据
    fun getDeviceRunData(
        deviceId: String,
        type: String,
        callback: HttpFormatCallback<SocketRunData>,
    ): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["deviceId"] = deviceId
        // type is a free string passed through. Which kinds of run data exist is decided by the
        // server.
        map["type"] = type
        return doJsonPostWithObject("$BaseURL/device/data/get", map, callback)
    }

    // 保存设备所连网络
    fun saveNetWork(deviceId: String, ssid: String, callback: HttpFormatCallback<JsonObject?>): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        map["deviceId"] = deviceId
        // The ssid argument is sent under the key "wifiNetwork".
        map["wifiNetwork"] = ssid
        return doJsonPostWithObject("$BaseURL/device/info/save", map, callback)
    }

    // 获取设备信息
    fun getDeviceInfo(deviceId: String, callback: HttpFormatCallback<DeviceInfo>): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        // Only the device id is sent; the response is read as DeviceInfo.
        map["deviceId"] = deviceId
        return doJsonPostWithObject("$BaseURL/device/info/get", map, callback)
    }

    // 删除场景中的设备
    fun deleteDeviceInRule(deviceId: String, callback: HttpFormatCallback<JsonObject?>): HttpTask {
        val map: MutableMap<String?, Any?> = java.util.HashMap<String?, Any?>()
        // Removes the device by deviceId alone, with no sceneId, through /scene/action/delete.
        // ruleDeleteDevice limits removal to one scene.
        map["deviceId"] = deviceId
        return doJsonPostWithObject("$BaseURL/scene/action/delete", map, callback)
    }

    // 获取网页数据
    fun getHtmlData(url: String, callback: HttpCallback): HttpTask {
        // The only GET request here. The caller's URL is used as-is, with no BaseURL prefix, and
        // null parameters. The callback is a plain HttpCallback rather than a formatted one, so
        // the raw response goes to the caller.
        return doGet(url, null, callback)
    }

}
