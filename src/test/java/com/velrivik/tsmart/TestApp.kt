package com.velrivik.tsmart

import android.app.Application
import android.os.Looper

import com.velrivik.tsmart.interfaces.ICloudDeviceManager
import com.velrivik.tsmart.interfaces.ICloudMqttManager
import com.velrivik.tsmart.interfaces.ICloudUserManager
import com.velrivik.tsmart.interfaces.TSmartApi
import org.greenrobot.eventbus.EventBus
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until result gives a value, for up to a minute. */
fun <T> awaitOnMainLooper(result: () -> T?): T {
    val end = System.currentTimeMillis() + 60_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        result()?.let { return it }
        Thread.sleep(5)
    }
    throw AssertionError("no answer")
}

/** Links AppMqtt and the cloud SDK's user and device managers both ways, as MyApp.onCreate does. */
fun linkAppMqtt(app: Application) {
    AppMqtt.instance().init(app)
    AppMqtt.instance().setCloudUser(TSmartApi.TSmartUser() as ICloudUserManager?)
    AppMqtt.instance().setCloudDeviceManager(TSmartApi.TSmartDevice() as ICloudDeviceManager?)
    TSmartApi.TSmartDevice().setCloudMqtt(AppMqtt.instance() as ICloudMqttManager?)
    TSmartApi.TSmartUser().setCloudMqtt(AppMqtt.instance() as ICloudMqttManager?)
}

/**
 * Gives the app a new EventBus.getDefault(). When Robolectric resets the main looper between tests while an event
 * posted from another thread waits there, the old bus's main-thread poster never hears of it and delivers no such
 * event again.
 */
fun newEventBus() = EventBus::class.java.getDeclaredField("defaultInstance").run {
    isAccessible = true
    set(null, null)
}
