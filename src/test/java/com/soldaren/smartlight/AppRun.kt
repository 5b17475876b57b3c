package com.soldaren.smartlight

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.service.PathReplaceService
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.JsonObject
import com.soldaren.blelib.base.BleManager
import com.soldaren.standin.CloudStandIn
import com.soldaren.standin.MqttBrokerStandIn
import com.velrivik.base.constant.Constant
import com.velrivik.base.net.HttpManage
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.httplib.http.impl.HttpClient
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.cloud.entity.VerificationCodeType
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.utils.MD5
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import com.velrivik.tsmart.newEventBus

/**
 * For the start command and the tests: the stand-ins running (the cloud with its MQTT broker) and the app pointed
 * at them (cloud.url, mqtt.url); an account made as the account screens make it; the app started as Android starts
 * it (MyApp from the manifest, then the manifest's launcher activity); the ARouter paths the app builds.
 */
class AppRun(catalogue: File = File("stubs/cloud/cloud-data.json")) {
    val broker = MqttBrokerStandIn()
    val cloud = CloudStandIn(catalogue).also { it.useBroker(broker) }
    val app = RuntimeEnvironment.getApplication()
    var familyId = ""
    private val started = ArrayList<ActivityController<Activity>>()

    init {
        newEventBus() // no event a previous test left queued stalls this one's
        System.setProperty("cloud.url", cloud.url)
        System.setProperty("mqtt.url", broker.url)
        Constant.FAMILYID = ""
        paths.clear()
        logPaths()
    }

    /** Destroys the screens it started first: their listeners on the Bluetooth and MQTT singletons would outlive the test. */
    fun stop() {
        started.reversed().filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        AppMqtt.instance().release()
        BleManager.instance().release()
        System.clearProperty("cloud.url")
        System.clearProperty("mqtt.url")
        cloud.stop()
        broker.stop()
    }

    /** Runs the main looper, its clock included, until result gives a value (60 s at most). */
    fun <T> await(result: () -> T?): T {
        val end = System.nanoTime() + 60_000_000_000
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            result()?.let { return it }
            Thread.sleep(5)
        }
        throw AssertionError("no answer")
    }

    /** Runs the main looper until no call to the cloud is under way and each answer has reached the screen. */
    fun settle() {
        await { HttpClient.instance().okHttpClient.dispatcher.runningCallsCount().takeIf { it == 0 } }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The cloud's answer to a call of the cloud SDK, which must be a success (T reified: the callback reads it). */
    inline fun <reified T> ok(send: (HttpFormatCallback<T>) -> Unit): T {
        var answer: Any? = null
        send(object : HttpFormatCallback<T>() {
            override fun onSuccess(task: IHttpBaseTask?, result: T) {
                answer = listOf(result)
            }

            override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) {
                answer = AssertionError("$code $message")
            }
        })
        @Suppress("UNCHECKED_CAST")
        return when (val a = await { answer }) { is AssertionError -> throw a; else -> (a as List<T>)[0] }
    }

    /** An account as sign-up makes it (code by mail, register, sign-in, its family as the app's family, the sign-up points). */
    fun signUp(email: String = "user@home.example", password: String = "secret12"): TBUser {
        val user = TSmartApi.TSmartUser()
        ok<JsonObject> { HttpManage.getCode(email, 0, it) }
        val code = cloud.lastCode(email)
        ok<JsonObject> { user.checkVerificationCode(email, code, VerificationCodeType.createRegisterType(), it) }
        ok<JsonObject> { user.register(email, code, password, it) }
        val signedIn = ok<TBUser> { user.appLogin(email, password, it) }
        familyId = ok<List<FamilyEntity>> { TSmartApi.TSmartFamily().getFamilyList(it) }[0].id
        Constant.FAMILYID = familyId
        ok<JsonObject?> { HttpManage.accumulatePoin("", 1, it) } // the sign-up points
        return signedIn
    }

    /** A device of a product made and bound to the family as pairing binds it; the cloud's record of it. */
    fun bind(productId: String, mac: String, name: String? = null): CloudStandIn.Device {
        cloud.addDevice(productId, mac)
        ok<JsonObject?> {
            HttpManage.familyDeviceBind(familyId, MD5.encryptMD5(productId.lowercase() + mac.replace(":", "").lowercase()),
                0, 22.5, 113.9, it)
        }
        return cloud.boundDevices().last().also { if (name != null) it.name = name }
    }

    /** The manifest's MAIN/LAUNCHER activity, started (the activities asked for before are forgotten). */
    fun launch(): Activity {
        shadowOf(app).clearNextStartedActivities()
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val name = app.packageManager.resolveActivity(main, 0)!!.activityInfo.name
        return start(main.setClassName(app, name))
    }

    /** The next activity the app asked for, started. */
    fun next(): Activity = start(await { shadowOf(app).nextStartedActivity })

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).also { started += it }.setup().get()

    /** The latest showing dialog that holds the view id (loading dialogs come and go over and under it). */
    fun dialog(id: Int): Dialog = await {
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }
    }

    /** Welcome, then Home. */
    fun home(): Activity {
        launch()
        return next()
    }

    /** Records each path the app builds an ARouter route with (ARouter asks its PathReplaceService for each). */
    class PathLog : PathReplaceService {
        override fun forString(path: String): String = path.also { paths.add(it) }
        override fun forUri(uri: Uri): Uri = uri
        override fun init(context: android.content.Context?) {}
    }

    companion object {
        /** The paths the app has built routes with, in order. */
        val paths = ArrayList<String>()

        private fun logPaths() {
            val warehouse = Class.forName("com.alibaba.android.arouter.core.Warehouse")
            val meta = RouteMeta.build(RouteType.PROVIDER, PathLog::class.java, "/test/PathLog", "test", null, -1, Int.MIN_VALUE)
            for ((field, key) in listOf("providersIndex" to PathReplaceService::class.java.name, "routes" to meta.path)) {
                @Suppress("UNCHECKED_CAST")
                (warehouse.getDeclaredField(field).apply { isAccessible = true }.get(null) as MutableMap<String, RouteMeta>)[key] = meta
            }
            ARouter.getInstance() // initialised by MyApp
        }
    }
}
