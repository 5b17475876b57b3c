package com.velrivik.tsmart.device.ui.scale

import android.os.Looper
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.soldaren.standin.CloudStandIn
import com.velrivik.base.constant.Constant
import com.velrivik.base.net.HttpManage
import com.velrivik.base.net.entity.ScaleHistoryDetailEntity
import com.velrivik.base.net.entity.ScaleUserEntity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.HttpPageDataCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.interfaces.TSmartEnvironment
import com.velrivik.tsmart.utils.MD5
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import com.velrivik.tsmart.newEventBus

/**
 * For the scale tests: the cloud stand-in behind cloud.url, the cloud SDK set up as MyApp sets it,
 * an account signed in with its family, and a scale bound and listed as the device list has it
 * when it opens the scale.
 */
class ScaleCloud {
    val cloud = CloudStandIn()
    val mac = "C8:47:8C:00:12:34"
    lateinit var deviceId: String

    init {
        newEventBus() // no event a previous test left queued stalls this one's
        System.setProperty("cloud.url", cloud.url)
        TSmartApi.init(RuntimeEnvironment.getApplication(), 3, true)
        TSmartEnvironment.setHttpUserHost("https://us-user-api.service.example/user-api")
        TSmartEnvironment.setHttpDeviceHost("https://us-device-api.service.example/device-api")
        TSmartApi.TSmartUser().clearLoginData()
        val email = "scale@example.com"
        call<JsonObject> { HttpManage.getCode(email, 0, it) }
        val code = cloud.lastCode(email)
        call<JsonObject> { TSmartApi.TSmartUser().register(email, code, "secret12", it) }
        call<TBUser> { TSmartApi.TSmartUser().appLogin(email, "secret12", it) }
        Constant.FAMILYID = call<List<FamilyEntity>> { TSmartApi.TSmartFamily().getFamilyList(it) }.single().id
        val productId = Constant.ProductIDs[4]
        cloud.addDevice(productId, mac)
        call<JsonObject?> {
            HttpManage.familyDeviceBind(Constant.FAMILYID, MD5.encryptMD5(productId.lowercase() + mac.replace(":", "").lowercase()),
                0, 22.5, 113.9, it)
        }
        var list: List<TBDevice>? = null
        TSmartApi.TSmartDevice().getFamilyDeviceList(Constant.FAMILYID, null, null, object : HttpPageDataCallback<TBDevice>() {
            override fun onSuccess(task: IHttpBaseTask?, totalPage: Int, devices: List<TBDevice>) {
                list = devices
            }

            override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) {
                throw AssertionError("$code $message")
            }
        })
        deviceId = await { list }.single().deviceId
    }

    /** Also closes the dialog that DialogUtil holds: it would outlive the test's windows. */
    fun stop() {
        DialogUtil.dismissDialog()
        System.clearProperty("cloud.url")
        cloud.stop()
    }

    /** A member of the scale as the member editor adds it; its userId. */
    fun addMember(nickname: String, birthday: String = "1990-05-17", gender: Int = 1, height: String = "175.0"): String =
        call<JsonObject?> {
            HttpManage.addScaleUser(nickname, null, gender, "$nickname@example.com", birthday, height, 1, 0, 0, deviceId, it)
        }!!.get("userId").asString

    /** A reading of the member as the measuring screen saves it, taken daysAgo days back. */
    fun addReading(userId: String, weight: Double, daysAgo: Int) {
        val reading = ScaleHistoryDetailEntity().apply {
            deivceId = deviceId
            this.userId = userId
            this.weight = "$weight"
            bmi = "22.9"
            bodyFat = "18.4"
            visceralFat = "6"
            bodyWater = "58.1"
            muscleMass = "55.2"
            boneMass = "2.9"
            bmr = "1650"
            metabolivAge = "33"
            measureTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis() - daysAgo * 86400000L))
        }
        call<JsonObject?> { HttpManage.saveMeasureData(reading, it) }
    }

    /** The back end's answer at a path of HttpManage (data as JSON). */
    fun ask(path: String, body: Map<String, Any?>): JsonElement? =
        call<JsonElement?> { HttpManage.doJsonPostWithObject("${HttpManage.BaseURL}$path", body, it) }

    fun members(): List<ScaleUserEntity> = call { HttpManage.queryScaleUserList(deviceId, it) }

    /** The cloud's answer to a call of the cloud SDK or HttpManage, which must be a success. */
    inline fun <reified T> call(crossinline send: (HttpFormatCallback<T>) -> Unit): T {
        var answer: Any? = null
        send(object : HttpFormatCallback<T>() {
            override fun onSuccess(task: IHttpBaseTask?, result: T) {
                answer = Result.success(result)
            }

            override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) {
                answer = Result.failure<T>(AssertionError("$code $message"))
            }
        })
        @Suppress("UNCHECKED_CAST")
        return (await { answer } as Result<T>).getOrThrow()
    }

    companion object {
        /** Runs the main looper, its clock going on, until result gives a value. */
        fun <T> await(result: () -> T?): T {
            val end = System.currentTimeMillis() + 60_000
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
                result()?.let { return it }
                Thread.sleep(5)
            }
            throw AssertionError("no answer")
        }
    }
}
