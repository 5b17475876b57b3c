package com.velrivik.lib.mqtt

import android.os.Handler
import android.os.Looper
import com.soldaren.standin.MqttBrokerStandIn
import org.eclipse.paho.client.mqttv3.MqttClient as PahoClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The client's own rules against a real broker: the QoS map, and the codes it reports. */
@RunWith(RobolectricTestRunner::class)
class MqttClientTest {
    private val broker = MqttBrokerStandIn()
    private val states = ArrayList<Int>()
    private val received = HashMap<String, Int>()
    private val client = MqttClient(Handler(Looper.getMainLooper()), { state, _ -> states.add(state) },
        { topic, message -> received[topic] = message.qos })

    @After
    fun stop() {
        client.disconnect()
        broker.stop()
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun connect(token: String) {
        client.setServerHost(broker.url)
        client.setClientId("app-1")
        client.setUserName("app/$token")
        client.setPassword(token)
        client.connect()
    }

    @Test
    fun eachTopicIsSubscribedAtItsOwnQos() {
        broker.allowToken("t1")
        connect("t1")
        waitFor { states.isNotEmpty() }
        client.subscribeTopics(linkedMapOf("a/low" to 0, "a/high" to 1))
        val device = PahoClient(broker.url, "device-1", MemoryPersistence())
        device.connect(MqttConnectOptions().apply { userName = "device/1"; password = "1".toCharArray() })
        waitFor {
            device.publish("a/low", "x".toByteArray(), 1, false)
            device.publish("a/high", "x".toByteArray(), 1, false)
            received.size == 2
        }
        device.disconnect()
        assertEquals(mapOf("a/low" to 0, "a/high" to 1), received)
        assertEquals(listOf(0), states)
    }

    @Test
    fun aRefusedTokenGivesCode4AndADroppedConnection32109() {
        connect("unknown")
        waitFor { states.isNotEmpty() }
        assertEquals(listOf(4), states)

        broker.allowToken("t2")
        connect("t2")
        waitFor { states.size == 2 }
        val sent = ArrayList<Int>()
        client.publish(MqttCommand("a/b", "x".toByteArray())) { sent.add(it.result) }
        waitFor { sent.isNotEmpty() }
        assertEquals(listOf(0), sent)
        broker.disconnect("app-1")
        waitFor { states.size == 3 }
        assertEquals(listOf(4, 0, 32109), states)

        client.disconnect()
        val unsent = MqttCommand("a/b", "x".toByteArray())
        client.publish(unsent, null)
        assertEquals(32104, unsent.result)
    }
}
