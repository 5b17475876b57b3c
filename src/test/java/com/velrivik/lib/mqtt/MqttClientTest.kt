/*
 * Drives MqttClient against a broker run by the test. The client connects with a password the
 * broker was told to accept, then subscribes two topics at different QoS levels. A separate Paho
 * client publishes to both at QoS 1, and the message callback records the QoS each topic was
 * delivered at. The state callback records the connection states. A last publish after disconnect
 * checks the code left on the command.
 */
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

/** The client's own rules against a real broker: the QoS map, and a send without a connection. */
@RunWith(RobolectricTestRunner::class)
class MqttClientTest {
    private val broker = MqttBrokerStandIn()
    private val states = ArrayList<Int>()
    private val received = HashMap<String, Int>()
    /**
     * waitFor idles the main looper between checks, so anything posted through this Handler runs
     * before the next check.
     */
    private val client = MqttClient(Handler(Looper.getMainLooper()), { state, _ -> states.add(state) },
        { topic, message -> received[topic] = message.qos })

    @After
    fun stop() {
        client.disconnect()
        broker.stop()
    }

    private fun waitFor(done: () -> Boolean) {
        // Polls every 10 ms for up to a minute, failing with "timed out" once the deadline passes.
        val end = System.currentTimeMillis() + 60_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun eachTopicIsSubscribedAtItsOwnQosAndASendWithoutConnectionFails() {
        broker.allowToken("t1")
        client.setServerHost(broker.url)
        client.setClientId("app-1")
        client.setUserName("app/t1")
        client.setPassword("t1")
        client.connect()
        waitFor { states.isNotEmpty() }
        client.subscribeTopics(linkedMapOf("a/low" to 0, "a/high" to 1))
        waitFor { broker.subscriptions("a/low") == 1 && broker.subscriptions("a/high") == 1 }
        val device = PahoClient(broker.url, "device-1", MemoryPersistence())
        device.connect(MqttConnectOptions().apply { userName = "device/1"; password = "1".toCharArray() })
        device.publish("a/low", "x".toByteArray(), 1, false)
        device.publish("a/high", "x".toByteArray(), 1, false)
        waitFor { received.size == 2 }
        device.disconnect()
        // A QoS 1 publish reaches the QoS 0 subscription at QoS 0, because MQTT delivers at the
        // lower of the publish and subscription levels.
        assertEquals(mapOf("a/low" to 0, "a/high" to 1), received)
        // Exactly one state, 0, was reported by connect; subscribing and receiving added none.
        assertEquals(listOf(0), states)

        // without a connection a send fails at once with Paho's "not connected"
        client.disconnect()
        val unsent = MqttCommand("a/low", "x".toByteArray())
        client.publish(unsent, null)
        assertEquals(32104, unsent.result)
    }
}
