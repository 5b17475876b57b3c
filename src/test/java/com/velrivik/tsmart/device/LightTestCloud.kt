package com.velrivik.tsmart.device

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import com.soldaren.blelib.BleDeviceManager
import com.soldaren.blelib.base.BleManager
import com.soldaren.standin.MqttBrokerStandIn
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.cloud.CloudServer
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.interfaces.TSmartEnvironment
import com.velrivik.tsmart.device.ui.light.details.DeviceDetailsActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import com.velrivik.tsmart.linkAppMqtt
import com.velrivik.tsmart.awaitOnMainLooper
import com.velrivik.tsmart.newEventBus

/**
 * For the device panels' tests: the app as MyApp sets it up (cloud SDK, AppMqtt, BLE manager) against the
 * local cloud server and the MQTT broker stand-in, signed in as user u1 with the given device list, and
 * location allowed, as the panels need it to scan.
 */
class LightTestCloud(devices: String) {
    val app = RuntimeEnvironment.getApplication()
    val broker = MqttBrokerStandIn().also { System.setProperty("mqtt.url", it.url) }
    val cloud = CloudServer(app)

    init {
        newEventBus()
        TSmartEnvironment.setMqttHost("us-mqtt.service.example")
        linkAppMqtt(app)
        BleDeviceManager.getInstance().init(app)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        broker.allowToken("t1")
        cloud.answers["/user-api/user/login"] = 200 to
            """{"status":0,"data":{"userId":"u1","token":"t1","refreshToken":"r1","tokenExpireTime":0}}"""
        cloud.answers["/device-api/family/device/list/2.2.4"] = 200 to """{"status":0,"data":$devices}"""
        val signedIn = Answer<TBUser>()
        TSmartApi.TSmartUser().appLogin("a@b.c", "secret12", signedIn)
        await { signedIn.value }
        await { broker.subscriptions("u1/business/response/v2").takeIf { it == 1 } }
        val list = Answer<List<TBDevice>>()
        TSmartApi.TSmartDevice().getFamilyDeviceList_224("f1", null, null, list)
        // the device list subscribes to each device's reports
        await { list.value }.forEach { AppMqtt.instance().subscribeDeviceDataTopic(it, 0) }
    }

    fun device(id: String): TBDevice = TSmartApi.TSmartDevice().getDeviceByDeviceId(id)

    /** Opens a device's panel as the device list does, and gives the intent that starts it. */
    fun openFromDeviceList(deviceId: String, deviceName: String): Intent {
        RouterRuler.getInstance().startDeviceDetailsActivity(app, Bundle().apply {
            putString("deviceId", deviceId)
            putString("deviceName", deviceName)
        })
        return shadowOf(app).nextStartedActivity
    }

    /** Runs the main looper until result gives a value, for up to a minute. */
    fun <T> await(result: () -> T?): T = awaitOnMainLooper(result)

    /** The JSON bodies the cloud server got on path, read while its threads may still add to them. */
    fun requests(path: String) = synchronized(cloud.requests) { cloud.requests.filter { it.first == path }.map { it.third!! } }

    /** Runs the main looper, its clock included, until what holds, for up to a minute. */
    fun waitFor(what: () -> Boolean) {
        val end = System.nanoTime() + 60_000_000_000
        while (!what()) {
            check(System.nanoTime() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(2)
        }
    }

    /** The screens a test opened, closed at its end as the user leaves them, so that none listens on. */
    private val screens = ArrayList<ActivityController<*>>()

    fun <T : Activity> open(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).also { screens.add(it) }.setup().get()

    /** Opens a device's panel as the device list does. */
    fun openPanel(deviceId: String, deviceName: String) = open(DeviceDetailsActivity::class.java, openFromDeviceList(deviceId, deviceName))

    fun stop() {
        DialogUtil.dismissDialog()
        screens.asReversed().forEach { it.pause().stop().destroy() }
        BleManager.instance().release()
        AppMqtt.instance().release()
        broker.stop()
        cloud.stop()
        System.clearProperty("mqtt.url")
        newEventBus()
    }


    class Answer<T> : HttpFormatCallback<T>() {
        var value: T? = null
        override fun onSuccess(task: IHttpBaseTask?, result: T) {
            value = result
        }

        override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) {
            throw AssertionError("$code $message")
        }
    }
}
