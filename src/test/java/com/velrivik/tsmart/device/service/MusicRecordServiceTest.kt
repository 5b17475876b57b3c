/*
 * Runs MusicRecordService on a steady synthetic tone fed through ShadowAudioRecord, and checks the
 * colours it posts as MusicValueEvent, first from its start settings and then after an
 * UpdateRecordConfig event. An anonymous subscriber collects each posted colour, and awaitColour
 * drives the main looper until the expected colour is the latest one. newEventBus is called both
 * before and after each test.
 */
package com.velrivik.tsmart.device.service

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import com.velrivik.tsmart.device.event.MusicValueEvent
import com.velrivik.tsmart.device.event.UpdateRecordConfig
import com.velrivik.tsmart.device.ui.rgbic.detail.RGBICDetailActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import java.time.Duration
import kotlin.math.PI
import kotlin.math.roundToInt
import kotlin.math.sin
import com.velrivik.tsmart.newEventBus

/** Music mode's service: the microphone's loudness as colours in the panel's settings, which its events change. */
@RunWith(RobolectricTestRunner::class)
class MusicRecordServiceTest {
    /**
     * Every colour the subscriber has received, in order; awaitColour looks only at the last, so
     * an earlier match that a later colour replaced does not count.
     */
    private val colours = ArrayList<Int>()
    /**
     * Registered only after the audio source is set; with ThreadMode.MAIN, events posted off the
     * main thread reach it only as the main looper runs.
     */
    private val panel = object {
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onMusicValue(event: MusicValueEvent) {
            colours.add(event.color)
        }
    }

    @Before
    fun setUp() = newEventBus()

    @After
    fun tearDown() {
        // Drops the sine source so it cannot feed recordings in later tests.
        ShadowAudioRecord.clearSource()
        newEventBus()
    }

    /** Runs the main looper until the service has posted colour, for up to a minute. */
    private fun awaitColour(colour: Int) {
        // The deadline is 60,000,000,000 ns, which is 60 s.
        val end = System.nanoTime() + 60_000_000_000
        while (colours.lastOrNull() != colour) {
            // Fails with the last colour in hex, or "null" if none arrived.
            check(System.nanoTime() < end) { "colour ${colours.lastOrNull()?.let { Integer.toHexString(it) }}" }
            // Advances the paused main looper by 20 ms and runs what is due; the real 5 ms sleep
            // gives the recording thread time to read more samples.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    @Test
    fun aSteadyToneLightsTheChosenColourAtItsLoudnessAndNewSettingsApplyAtOnce() {
        // Shared across reads, so the sine continues unbroken from one buffer to the next.
        var n = 0L
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                for (i in offsetInShorts until offsetInShorts + sizeInShorts) {
                    // 64 cycles per 4096 samples, with peak 8080 out of the 32767 a 16-bit sample
                    // allows.
                    audioData[i] = (8080 * sin(2 * PI * 64 * n++ / 4096)).roundToInt().toShort()
                }
                // Every read fills the whole request.
                return sizeInShorts
            }
        })
        EventBus.getDefault().register(panel)
        val app = RuntimeEnvironment.getApplication()
        // calm mode at 50% brightness: the tone is 61% loud, so 5 + 45 * 0.61 = 32%
        val service = Robolectric.buildService(MusicRecordService::class.java,
            MusicRecordService.newInstance(app, "00FF00", 2, 50, 50, false)).create().startCommand(0, 1).get()
        try {
            // its notification's intent opens the strip's panel
            assertNotNull(PendingIntent.getActivity(app, 0, Intent(app, RGBICDetailActivity::class.java), PendingIntent.FLAG_NO_CREATE))
            // 00FF00 is hue 120; the 32% from the comment above becomes HSV value 0.32.
            awaitColour(Color.HSVToColor(floatArrayOf(120f, 1f, 0.32f)))
            // what the music page and the brightness slider post: red, dynamic mode, full brightness
            EventBus.getDefault().post(UpdateRecordConfig("FF0000", 1, null, 100, null))
            // Red at HSV value 1.0 is Color.RED, so the tone lights red at full brightness.
            awaitColour(Color.RED)
        } finally {
            // Done in finally, so the service is torn down even when awaitColour throws.
            service.onDestroy()
        }
    }
}
