package com.velrivik.tsmart.device.rgbic

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.soldaren.blelib.BleDeviceManager
import com.soldaren.blelib.base.BleManager
import com.soldaren.standin.CloudStandIn
import com.soldaren.standin.MqttBrokerStandIn
import com.soldaren.standin.MqttDeviceStandIn
import com.velrivik.base.constant.Constant
import com.velrivik.base.db.DeviceDBManager
import com.velrivik.base.net.HttpManage
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.HttpPageDataCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.interfaces.TSmartEnvironment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import java.io.File
import java.time.Duration
import com.velrivik.tsmart.linkAppMqtt
import com.velrivik.tsmart.newEventBus

/**
 * What the RGBIC strip's screens run against, as MyApp sets the app up: the cloud SDK, AppMqtt, BLE and the local
 * database, with the cloud stand-in and its MQTT broker on this machine, a user signed up and signed in (the family
 * in Constant.FAMILYID), the phone's Bluetooth off and location allowed. strip() binds a strip and puts it online.
 */
class StripWorld {
    val app = RuntimeEnvironment.getApplication()
    val broker = MqttBrokerStandIn()
    val cloud = CloudStandIn()
    private val devices = ArrayList<MqttDeviceStandIn>()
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
        DeviceDBManager.getInstance().init(app)
        RouterRuler.getInstance().init(app, false)

        val user = TSmartApi.TSmartUser()
        ok<JsonObject> { HttpManage.getCode(EMAIL, 0, it) }
        ok<JsonObject?> { user.register(EMAIL, cloud.lastCode(EMAIL), "secret12", it) }
        ok<TBUser> { user.appLogin(EMAIL, "secret12", it) }
        Constant.FAMILYID = ok<List<FamilyEntity>> { TSmartApi.TSmartFamily().getFamilyList(it) }.single().id
        await { broker.subscriptions(user.loginUser().userId + "/business/response/v2").takeIf { it == 1 } }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    /** The cloud's answer to one of the app's calls, which must succeed. */
    inline fun <reified T> ok(call: (HttpFormatCallback<T>) -> Unit): T {
        var answer: Any? = null
        call(object : HttpFormatCallback<T>() {
            override fun onSuccess(task: IHttpBaseTask?, result: T) {
                answer = result ?: Unit
            }

            override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) {
                answer = AssertionError("$code $message")
            }
        })
        val result = await { answer }
        if (result is AssertionError) throw result
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /**
     * An RGBIC strip (product [7]) of the family that has reported its state (on, music mode with its own microphone,
     * half brightness, no segment colour; its segments not at all unless segments), online on the broker unless not,
     * in the device list as the app loads it (the list also subscribes to its reports). Returns the device's MQTT
     * stand-in.
     */
    fun strip(mac: String, online: Boolean = true, segments: Boolean = true): MqttDeviceStandIn {
        val uid = cloud.addDevice(Constant.ProductIDs[7], mac)
        ok<JsonObject?> { HttpManage.familyDeviceBind(Constant.FAMILYID, uid, 0, 0.0, 0.0, it) }
        val device = cloud.boundDevices().single { it.uid == uid }.mqtt()
        device.connect(broker.url)
        await { cloud.boundDevices().single { it.uid == uid }.online.takeIf { it } }
        val state = mapOf(1 to (9 to "true"), 2 to (1 to "1"), 7 to (1 to "50"), 8 to (1 to "0"), 9 to (1 to "1"),
            13 to (1 to "0"), 14 to (1 to "0"), 15 to (10 to "00000000".repeat(15)), 17 to (1 to "1"))
        for ((index, value) in if (segments) state else state - 15) {
            device.points[index] = JsonParser.parseString("""{"i":$index,"t":${value.first},"v":"${value.second}"}""").asJsonObject
        }
        device.report()
        if (online) {
            devices.add(device)
        } else {
            device.disconnect()
            await { cloud.boundDevices().single { it.uid == uid }.online.takeIf { !it } }
        }
        // the cloud has kept the report once the list carries it
        val listed = await {
            familyDevices().takeIf { list -> list.single { it.deviceUid == uid }.pointDataMap["power_onoff"]?.value == "true" }
        }
        listed.forEach { AppMqtt.instance().subscribeDeviceDataTopic(it, 0) }
        await { broker.subscriptions("${device.productId}/$uid/upload/point/data").takeIf { it == 1 } }
        return device
    }

    /** The family's devices, as the device list loads them (TSmartDevice keeps them). */
    private fun familyDevices(): List<TBDevice> {
        var listed: List<TBDevice>? = null
        TSmartApi.TSmartDevice().getFamilyDeviceList(Constant.FAMILYID, null, null, object : HttpPageDataCallback<TBDevice>() {
            override fun onSuccess(task: IHttpBaseTask?, totalPage: Int, list: MutableList<TBDevice>?) {
                listed = list
            }

            override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) = throw AssertionError(message)
        })
        return await { listed }
    }

    fun device(stripOnline: MqttDeviceStandIn): TBDevice = TSmartApi.TSmartDevice().getDeviceByDeviceId(stripOnline.deviceId)

    /** A point's value as the strip holds it, once it has one. */
    fun point(strip: MqttDeviceStandIn, index: Int): String? = strip.points[index]?.get("v")?.asString

    /** Opens the strip's panel as the device list does (RouterRuler with the device's id and name). */
    fun openPanel(strip: MqttDeviceStandIn, name: String): Intent {
        RouterRuler.getInstance().startRGBICDetailActivity(app, Bundle().apply {
            putString("deviceId", strip.deviceId)
            putString("deviceName", name)
        })
        return shadowOf(app).nextStartedActivity
    }

    /** Starts a screen with the intent its caller gives; stop() closes it. */
    fun <A : Activity> start(screen: Class<A>, intent: Intent): A =
        Robolectric.buildActivity(screen, intent).setup().also { screens.add(it) }.get()

    /** The list laid out, each row as its adapter position has it. */
    fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Picks a photo of one colour from the album with the editor's colour button, and gives what the editor
     * then starts to pick colours from it.
     */
    fun photoFromAlbum(editor: Activity, name: String, colour: Int): ShadowActivity.IntentForResult {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        editor.findViewById<View>(R.id.btn_picking_color).performClick()
        DialogUtil.getDialog().findViewById<View>(R.id.option_second).performClick()
        val album = shadowOf(editor).nextStartedActivityForResult
        val photo = File(app.cacheDir, name)
        photo.outputStream().use {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        shadowOf(editor).receiveResult(album.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        return shadowOf(editor).nextStartedActivityForResult
    }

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
        DialogUtil.dismissDialog()
        screens.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        shadowOf(Looper.getMainLooper()).idle()
        devices.forEach { runCatching { it.disconnect() } }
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
