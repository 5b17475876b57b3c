package com.velrivik.tsmart.ui.configure

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.exception.NoRouteFoundException
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.soldaren.blelib.BleDeviceManager
import com.soldaren.blelib.base.BleManager
import com.soldaren.standin.CloudStandIn
import com.soldaren.standin.MqttBrokerStandIn
import com.velrivik.base.constant.Constant
import com.velrivik.base.net.HttpManage
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.AppMqtt
import com.velrivik.base.net.entity.DeviceInfo
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.TBProduct
import com.velrivik.tsmart.cloud.entity.TBProductCategory
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.cloud.entity.VerificationCodeType
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.HttpPageDataCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.interfaces.TSmartEnvironment
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBluetoothLeScanner
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import com.velrivik.tsmart.linkAppMqtt
import com.velrivik.tsmart.newEventBus

/**
 * What the add-device screens run against, as the app has it when the Devices tab's "+" is tapped: BLE, MQTT and the
 * cloud SDK set up as MyApp sets them up, the cloud stand-in (whose catalogue also lists a product newer than the
 * app) and the MQTT broker stand-in on this machine, a user signed up and signed in with the family's id in
 * Constant.FAMILYID, and the phone's Bluetooth on, location permission given and a location fix.
 */
class AddDeviceWorld {
    val app = RuntimeEnvironment.getApplication()
    val broker = MqttBrokerStandIn()
    val cloud = CloudStandIn(File.createTempFile("cloud-data", ".json").apply {
        deleteOnExit()
        val data = JsonParser.parseString(File("stubs/cloud/cloud-data.json").readText()).asJsonObject
        data.getAsJsonArray("categories")[0].asJsonObject.getAsJsonArray("productList").add(JsonParser.parseString(
            """{"id":"SL-LAMP-NEW","name":"Desk Lamp","model":"DL09","productCode":"300099","image":"","points":"light"}"""))
        writeText(data.toString())
    })
    private val screens = ArrayList<ActivityController<*>>()

    init {
        newEventBus() // no event a previous test left queued stalls this one's
        System.setProperty("cloud.url", cloud.url)
        System.setProperty("mqtt.url", broker.url)
        cloud.useBroker(broker)
        TSmartApi.init(app, 3, true)
        TSmartEnvironment.setHttpUserHost("https://us-user-api.service.example/user-api")
        TSmartEnvironment.setHttpDeviceHost("https://us-device-api.service.example/device-api")
        TSmartEnvironment.setMqttHost("us-mqtt.service.example")
        TSmartApi.TSmartUser().clearLoginData()
        linkAppMqtt(app)
        BleDeviceManager.getInstance().init(app)

        val user = TSmartApi.TSmartUser()
        ok<JsonObject> { HttpManage.getCode(EMAIL, 0, it) }
        val code = cloud.lastCode(EMAIL)
        ok<JsonObject> { user.checkVerificationCode(EMAIL, code, VerificationCodeType.createRegisterType(), it) }
        ok<JsonObject> { user.register(EMAIL, code, "secret12", it) }
        ok<TBUser> { user.appLogin(EMAIL, "secret12", it) }
        Constant.FAMILYID = ok<List<FamilyEntity>> { TSmartApi.TSmartFamily().getFamilyList(it) }.single().id
        await { broker.subscriptions(user.loginUser().userId + "/business/response/v2").takeIf { it == 1 } }

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val location = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(location).setLocationEnabled(true)
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(location).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            longitude = 113.9
            latitude = 22.5
        })
    }

    /** The cloud's answer through the app's cloud calls, which must be a success. */
    private inline fun <reified T> ok(call: (HttpFormatCallback<T>) -> Unit): T {
        var answer: Any? = null
        call(object : HttpFormatCallback<T>() {
            override fun onSuccess(task: IHttpBaseTask?, result: T) {
                answer = result ?: Unit
            }

            override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) = throw AssertionError("$code $message")
        })
        @Suppress("UNCHECKED_CAST")
        return await { answer } as T
    }

    /** A product of the cloud's catalogue, as the add-device screen hands it on. */
    fun product(id: String): TBProduct =
        ok<List<TBProductCategory>> { TSmartApi.TSmartDevice().getProductList(it) }.flatMap { it.productList }.single { it.id == id }

    /** A device of the family already, bound as the app binds it; returns its id. */
    fun bound(productId: String, mac: String): String {
        val uid = cloud.addDevice(productId, mac)
        ok<JsonObject?> { HttpManage.familyDeviceBind(Constant.FAMILYID, uid, 0, 113.9, 22.5, it) }
        return familyDevices().single { it.deviceUid == uid }.deviceId
    }

    /** What the cloud keeps of a device: the Wi-Fi network saved for it. */
    fun wifiNetwork(deviceId: String) = ok<DeviceInfo> { HttpManage.getDeviceInfo(deviceId, it) }.wifiNetwork

    /** The family's devices, as the device list loads them (and TSmartDevice keeps them). */
    fun familyDevices(): List<TBDevice> {
        var family: List<TBDevice>? = null
        TSmartApi.TSmartDevice().getFamilyDeviceList(Constant.FAMILYID, null, null, object : HttpPageDataCallback<TBDevice>() {
            override fun onSuccess(task: IHttpBaseTask?, totalPage: Int, list: MutableList<TBDevice>?) {
                family = list
            }

            override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) = throw AssertionError(message)
        })
        return await { family }
    }

    /** Another account signs up on another phone and binds the device (over HTTP, the app's SDK stays signed in). */
    fun boundElsewhere(productId: String, mac: String) {
        fun post(path: String, body: String, token: String? = null): JsonObject {
            val http = URL(cloud.url + path).openConnection() as HttpURLConnection
            http.requestMethod = "POST"
            http.doOutput = true
            http.setRequestProperty("Content-Type", "application/json")
            token?.let { http.setRequestProperty("Authorization", it) }
            http.outputStream.use { it.write(body.toByteArray()) }
            val answer = JsonParser.parseString(http.inputStream.reader().readText()).asJsonObject
            assertEquals(answer.toString(), 0, answer["status"].asInt)
            return answer
        }
        val other = "bob@example.com"
        post("/user-api/code/v2/getCode", """{"userName":"$other","type":0}""")
        val code = cloud.lastCode(other)
        post("/user-api/code/v2/checkCode", """{"userName":"$other","code":"$code","type":0}""")
        post("/user-api/user/register", """{"account":"$other","code":"$code","password":"secret12"}""")
        val token = post("/user-api/user/login", """{"account":"$other","password":"secret12"}""")["data"].asJsonObject["token"].asString
        val family = post("/user-api/family/list", "{}", token)["data"].asJsonArray[0].asJsonObject["id"].asString
        post("/device-api/family/device/bind/v3", """{"familyId":"$family","uid":"${cloud.addDevice(productId, mac)}"}""", token)
    }

    /** Starts a screen with the intent its caller gives; stop() closes it, and its listeners go with it. */
    fun <A : Activity> start(screen: Class<A>, intent: Intent = Intent(app, screen)): A =
        Robolectric.buildActivity(screen, intent).setup().also { screens.add(it) }.get()

    /**
     * The screen asked ARouter for the path: the route's target started, or, where the target isn't in the build,
     * ARouter (debug mode, as BaseApplication sets it) said it has no such route. Returns the target's intent, if any.
     */
    fun routed(screen: Activity, path: String): Intent? {
        val target = try {
            ARouter.getInstance().build(path).also { LogisticsCenter.completion(it) }.destination
        } catch (e: NoRouteFoundException) {
            null
        }
        if (target == null) {
            await { ShadowToast.getTextOfLatestToast()?.takeIf { it.contains("Path = [$path]") } }
            return null
        }
        return await { shadowOf(screen).nextStartedActivity }.also { assertEquals(target.name, it.component!!.className) }
    }

    /**
     * The devices advertise again, as they do every few hundred milliseconds: each scan that runs hears what
     * advertises (a scan started earlier heard them once).
     */
    @Suppress("UNCHECKED_CAST")
    fun advertisementsRepeat() {
        val scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)
        val adverts = ShadowBluetoothLeScanner::class.java.getDeclaredField("scanResults")
            .apply { isAccessible = true }.get(scanner) as Set<ScanResult>
        for (callback in scanner.scanCallbacks) {
            adverts.forEach { callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, it) }
        }
    }

    /** The screen's list laid out, each row as its adapter position has it. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** The text shown by the view id of each row. */
    fun texts(list: RecyclerView, id: Int) = rows(list).map { it.findViewById<TextView>(id)?.text?.toString() }

    /** Runs the main looper, its clock moving on by step each time, until what holds. */
    fun <T> await(step: Duration = Duration.ofMillis(20), what: () -> T?): T {
        val end = System.nanoTime() + 60_000_000_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(step)
            what()?.let { return it }
            check(System.nanoTime() < end) { "timed out" }
            Thread.sleep(2)
        }
    }

    fun stop() {
        screens.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        shadowOf(Looper.getMainLooper()).idle()
        BleManager.instance().release()
        AppMqtt.instance().release()
        broker.stop()
        cloud.stop()
        System.clearProperty("cloud.url")
        System.clearProperty("mqtt.url")
    }

    companion object {
        const val EMAIL = "ann@example.com"
    }
}
