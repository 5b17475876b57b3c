package com.velrivik.tsmart.device.service

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAudioRecord
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.PI
import kotlin.math.roundToInt
import kotlin.math.sin

/** Music mode: the microphone's loudness, through the FFT bands, sets the light's brightness. */
@RunWith(RobolectricTestRunner::class)
class MusicVolumeRecordThreadTest {
    @After
    fun clearSource() = ShadowAudioRecord.clearSource()

    @Test
    fun toneSetsBrightness() {
        // A sine of amplitude 8080 on FFT bin 64: doubled, its bin holds (16160 * 4096 / 2)^2, so the band average is
        // that / 32 / 64 = 5.35e11, and percent = 5.35e11 / 1.75e9 / 5 = 61.1, taken as 0.611 of the range:
        // brightness 50 gives 5 + 45 * 0.611 = 32.5, cut to 32.
        var n = 0L
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                for (i in offsetInShorts until offsetInShorts + sizeInShorts) {
                    audioData[i] = (8080 * sin(2 * PI * 64 * n++ / 4096)).roundToInt().toShort()
                }
                return sizeInShorts
            }
        })
        val bright = CountDownLatch(1)
        var first = -1
        val thread = MusicVolumeRecordThread()
        thread.changeRangeListener = object : MusicVolumeRecordThread.VolumeChangeRangeListener {
            override fun changeBright(range: Int, newChangeColor: Boolean) {
                if (bright.count == 1L) first = range
                bright.countDown()
            }
        }
        thread.run()
        try {
            assertTrue(bright.await(20, TimeUnit.SECONDS))
        } finally {
            thread.stopRecord()
        }
        assertEquals(32, first)
    }
}
