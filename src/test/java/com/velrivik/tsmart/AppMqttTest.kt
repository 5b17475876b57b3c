package com.velrivik.tsmart

import android.os.Looper
import com.soldaren.standin.MqttBrokerStandIn
import com.soldaren.standin.MqttDeviceStandIn
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.lib.mqtt.MqttConnectCallback
import com.velrivik.tsmart.cloud.CloudServer
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.entity.MqttDataRec
import com.velrivik.tsmart.entity.MqttResponse
import com.velrivik.tsmart.interfaces.AccountKickCallback
import com.velrivik.tsmart.interfaces.DeviceAttribueUpdateCallback
import com.velrivik.tsmart.interfaces.DeviceOnlineStatusCallback
import com.velrivik.tsmart.interfaces.FirmwareUpdateResultCallback
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.interfaces.TSmartEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * AppMqtt as MyApp joins it (init, linked both ways with TSmartUser and TSmartDevice, the kick
 * callback), connected by the sign-in against a real broker on 127.0.0.1; the cloud's HTTP side
 * (CloudServer) answers sign-in, device list and token refresh, and a Wi-Fi device stand-in is the
 * device.
 */
@RunWith(RobolectricTestRunner::class)
class AppMqttTest {
    /**
     * Created as the first field, so mqtt.url already points at the local broker before the cloud
     * server is built and setUp links AppMqtt.
     */
    private val broker = MqttBrokerStandIn().also { System.setProperty("mqtt.url", it.url) }
    private val cloud = CloudServer(RuntimeEnvironment.getApplication())
    /**
     * Each code onConnectChange reports, in order; the reconnect test expects 0 on connect, 32109
     * on loss, 4 on a refused retry.
     */
    private val states = ArrayList<Int>()
    private val kicks = ArrayList<String>()
    /**
     * Product p1, gateway g1, device d1, its MAC and user u1; pointNames gives the names reported
     * for point indexes 1 and 7, which the assertions then read back.
     */
    private val device = MqttDeviceStandIn("p1", "g1", "d1", "A4C138000001", "u1").apply {
        pointNames[1] = "power_onoff"
        pointNames[7] = "brightness"
    }
    private lateinit var lamp: TBDevice

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        TSmartEnvironment.setMqttHost("us-mqtt.service.example")
        linkAppMqtt(app)
        TSmartApi.TSmartUser().setKickCallback(object : AccountKickCallback {
            override fun onAccountKick(i: Int, s: String?) {
                kicks.add("$i $s")
            }
        })
        AppMqtt.instance().setConnectCallback(object : MqttConnectCallback {
            override fun onConnectChange(state: Int, msg: String?) {
                states.add(state)
            }
        })
    }

    @After
    fun tearDown() {
        AppMqtt.instance().release()
        broker.stop()
        cloud.stop()
        System.clearProperty("mqtt.url")
    }

    /**
     * Delegates to the shared helper, which fails with "no answer" after a minute without a value.
     */
    private fun <T> await(result: () -> T?): T = cloud.await(result)

    /**
     * value stays null until onSuccess, so await keeps polling; any failure throws at once
     * instead.
     */
    private open class Answer<T> : HttpFormatCallback<T>() {
        var value: T? = null
        override fun onSuccess(task: IHttpBaseTask?, result: T) {
            value = result
        }
        override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) {
            throw AssertionError("$code $message")
        }
    }

    /** Signs in (which connects MQTT) and loads the device list, as the app does after login. */
    private fun signIn(expireTime: Long = 0) {
        // t1 must be allowed before the login answer hands it to the MQTT connect, or the first
        // connect is refused.
        broker.allowToken("t1")
        // tokenExpireTime is written as given: 0 by default, 1 in the token-renewal test.
        cloud.answers["/user-api/user/login"] = 200 to """{"status":0,"data":{"userId":"u1","token":"t1","refreshToken":"r1",
            "tokenExpireTime":$expireTime}}"""
        // online 0 makes the lamp start offline; brightness starts at "80".
        cloud.answers["/device-api/family/device/list/2.2.4"] = 200 to """{"status":0,"data":[{"id":"d1","gatewayUid":"g1",
            "productId":"p1","extAddr":"A4C138000001","online":0,
            "pointDataMap":{"brightness":{"pointIndex":7,"pointType":1,"value":"80"}}}]}"""
        val signedIn = object : Answer<TBUser>() {}
        TSmartApi.TSmartUser().appLogin("a@b.c", "secret12", signedIn)
        await { signedIn.value }
        val devices = object : Answer<List<TBDevice>>() {}
        TSmartApi.TSmartDevice().getFamilyDeviceList_224("f1", null, null, devices)
        // single() fails unless the list holds exactly one device.
        lamp = await { devices.value }.single()
        awaitAccountTopic(1)
    }

    /** Waits until the broker has taken the account topic's subscription this many times. */
    private fun awaitAccountTopic(subscriptions: Int) {
        // takeIf yields null until the count equals subscriptions exactly, so a count that skips
        // past it times out.
        await { broker.subscriptions("u1/business/response/v2").takeIf { it == subscriptions } }
    }

    /**
     * The cast reaches clientId, the id under which the broker knows the app's connection, so the
     * broker can drop it.
     */
    private fun clientId() = (AppMqtt.instance() as AppMqtt).clientId

    @Test
    fun aCommandReachesTheDeviceAndItsNewStateComesBack() {
        signIn()
        device.connect(broker.url)
        // Without this subscription the device's reports never reach the attribute callback.
        AppMqtt.instance().subscribeDeviceDataTopic(lamp, 0)
        var update: MqttResponse<List<MqttDataRec>>? = null
        AppMqtt.instance().registerDeviceAttributeUpdateCallback(object : DeviceAttribueUpdateCallback {
            override fun onDeviceAttributeUpdate(response: MqttResponse<List<MqttDataRec>>) {
                update = response
            }
        })
        var sent: Int? = null
        // Sets point 7 (brightness) to 30 and point 1 (power) on; the lambda keeps the send's
        // result code, expected to be 0.
        AppMqtt.instance().sendDataPoint(lamp, arrayListOf(TBAttribute.newByteAttribute(7, 30),
            TBAttribute.newBoolAttribute(1, true))) { sent = it.result }

        val report = await { update }
        assertEquals(0, sent)
        assertEquals("g1", report.common.uid)
        // Both points come back in one record, under the names pointNames gives them.
        assertEquals(setOf("brightness", "power_onoff"), report.data.single().command.keys)
        // The lamp's brightness moves from the listed "80" to "30", stored as text.
        assertEquals("30", lamp.getDataPoint("brightness").value)
        assertEquals("true", lamp.getDataPoint("power_onoff").value)
    }

    @Test
    fun theDeviceGoingOnlineAndOfflineReachesTheCallbacksAndTheDevice() {
        signIn()
        val seen = ArrayList<String>()
        AppMqtt.instance().registerOnlineStatusCallback(DeviceOnlineStatusCallback { list ->
            seen.addAll(list.map { "${it.deviceId} ${it.isOnline} ${lamp.isOnline}" })
        })
        device.connect(broker.url)
        await { seen.takeIf { it.isNotEmpty() } }
        assertTrue(lamp.isOnline)
        broker.disconnect("device-g1")
        await { seen.takeIf { it.size == 2 } }
        // Each entry shows the lamp's flag still at its old value while the callback runs; after
        // await the flag has followed.
        assertEquals(listOf("d1 true false", "d1 false true"), seen)
        assertFalse(lamp.isOnline)
    }

    @Test
    fun firmwareProgressReachesTheRegisteredCallback() {
        signIn()
        device.connect(broker.url)
        val progress = ArrayList<String>()
        AppMqtt.instance().setFirmwareUpdateResultCallback(FirmwareUpdateResultCallback { list ->
            progress.addAll(list.map { "${it.mac} ${it.type} ${it.status}" })
        })
        // Two progress reports of type 0, at 40 and then 100.
        device.upgradeProgress(0, 40)
        device.upgradeProgress(0, 100)
        await { progress.takeIf { it.size == 2 } }
        assertEquals(listOf("A4C138000001 0 40", "A4C138000001 0 100"), progress)
    }

    @Test
    fun aKickSignsTheUserOutAndTellsTheApp() {
        signIn()
        // Publishes code 200302 and its message on u1's account topic; the kick callback gets them
        // as "code message".
        broker.kick("u1", 200302, "signed in elsewhere")
        await { kicks.takeIf { it.isNotEmpty() } }
        assertEquals(listOf("200302 signed in elsewhere"), kicks)
        assertFalse(TSmartApi.TSmartUser().hasLogin())
    }

    @Test
    fun aLostConnectionIsRetriedWhileTheTokenHoldsAndARefusedOneRetriedToo() {
        signIn()
        broker.revokeToken("t1")
        broker.disconnect(clientId())
        await { states.takeIf { it.size == 2 } }
        // Advances the main looper's clock by one reconnect delay so the delayed retry runs
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BaseMqtt.RECONNECT_DELAY))
        await { states.takeIf { it.size == 3 } }
        broker.allowToken("t1")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BaseMqtt.RECONNECT_DELAY))
        awaitAccountTopic(2)
        // 0 at sign-in, 32109 for the dropped link, 4 for the retry with the revoked token, 0 once
        // t1 is allowed again.
        assertEquals(listOf(0, 32109, 4, 0), states)
        // the account's topic is subscribed again on the new connection
        broker.kick("u1", 200303, "expired")
        // A kick arriving proves the new connection's subscription is live.
        assertEquals(listOf("200303 expired"), await { kicks.takeIf { it.isNotEmpty() } })
    }

    @Test
    fun anExpiredTokenIsRenewedOverHttpInsteadAndTheNewOneConnects() {
        signIn(expireTime = 1)
        broker.allowToken("t2")
        cloud.answers["/user-api/user/token/refresh"] = 200 to """{"status":0,"data":{"token":"t2","refreshToken":"r2"}}"""
        broker.disconnect(clientId())
        await { states.takeIf { it.size == 3 } }
        // With the token expired no refused retry shows up: the refresh answer gives t2 and the
        // reconnect succeeds at once.
        assertEquals(listOf(0, 32109, 0), states)
        assertTrue(cloud.requests.any { it.first == "/user-api/user/token/refresh" })
        // The MQTT client now holds the refreshed token as its password.
        assertEquals("t2", (AppMqtt.instance() as AppMqtt).mqttClient.getmPassword())
    }
}
