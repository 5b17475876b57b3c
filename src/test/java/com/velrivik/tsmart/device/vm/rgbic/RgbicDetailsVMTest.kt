/*
 * Checks the hex strings that RgbicDetailsVM writes into the strip's data points for segment
 * colours, scene details, DIY combos and music presets. The VM is bound to the strip's device from
 * StripWorld, and the points the strip reported are cleared first. After that, point() waits until
 * the app has written a given point index and returns it.
 */
package com.velrivik.tsmart.device.vm.rgbic

import android.content.Context
import android.net.ConnectivityManager
import com.velrivik.base.BaseApplication
import com.velrivik.base.db.entity.MusicModeConfig
import com.velrivik.base.net.entity.RgbicDiyEntity
import com.velrivik.tsmart.device.rgbic.StripWorld
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The data points the strip's panel builds from colours, effects and presets, as the strip (over MQTT) gets them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class RgbicDetailsVMTest {
    private val world = StripWorld()
    private val strip = world.strip("A4C138000007")
    private val vm = RgbicDetailsVM().apply { mDevice = world.device(strip) }

    init {
        // what the strip reported is forgotten, so that each point read is one the app has sent
        strip.points.clear()
    }

    @After
    fun tearDown() = world.stop()

    /**
     * Blocks until the strip holds the point at index, so each assertion waits for the MQTT write
     * to arrive.
     */
    private fun point(index: Int) = world.await { world.point(strip, index) }

    @Test
    fun segmentColoursGoAsFourBytesEachAndAnUnsetSegmentAsZeros() {
        vm.setColor(listOf("#FF0000", "NULL", "#00ff80", ""))
        // Four inputs give three groups. "#FF0000" becomes 00ff0000, a zero byte followed by the
        // colour in lowercase. "NULL" becomes 00000000, and the trailing empty string adds no
        // group.
        assertEquals("00ff0000" + "00000000" + "0000ff80", point(15))
    }

    @Test
    fun aSceneEffectsDetailIsSentAndKeptForWhenTheCloudCannotBeReached() {
        // "Candy": two parts, each speed, style and effect, then its colours and an empty second colour list
        val candy = "02" + "1e0201" + "02" + "00ff69b4" + "0000ffff" + "00" + "320103" + "02" + "00ffff00" + "00ff00ff" + "00"
        // Traced through the expected string, the first part has speed 0x1e (30), style 02 and
        // effect 01, and the second has speed 0x32 (50), style 01 and effect 03. Point 22 carries
        // the 2 passed here.
        vm.getSceneDetail("102", 2)
        assertEquals(candy, point(20))
        assertEquals("2", point(22))

        // The points are cleared and the network removed, so the same request must be answered
        // from the detail kept after the first call.
        strip.points.clear()
        val connectivity = world.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        vm.getSceneDetail("102", 2)
        assertEquals(candy, point(20))
    }

    @Test
    fun aDiyComboRepeatsTheSharedSpeedAndColoursForEachStyle() {
        fun combo(style: String, effect: String) = RgbicDiyEntity.ComboDtoBean().apply {
            styleNumber = style
            effectNumber = effect
        }
        vm.sendDiyData(RgbicDiyEntity().apply {
            speed = 300
            colorList = "#FF0000,null,"
            comboDto = listOf(combo("1", "2"), combo("2", "1"))
        })
        // Speed 300 is 0x12C, and the expected byte is 2c, its low byte. "#FF0000,null," yields
        // 00ff0000 and 00000000 with nothing for the trailing comma. The combos become 0102 and
        // then 0201, each followed by the same colours and an empty second list.
        assertEquals("02" + "2c0102" + "02" + "00ff0000" + "00000000" + "00" + "2c0201" + "02" + "00ff0000" + "00000000" + "00", point(20))
    }

    @Test
    fun aPianoKeyPresetWithoutColoursSendsItsSettingsWithTheDefaultColoursBeforeTheMode() {
        // A preset with segmentNumber 4 and no colours of its own is used here.
        vm.deviceMusicModeConfig(MusicModeConfig(4).apply { segmentNumber = 4 })
        assertEquals("4", point(17))
        // The preset's settings land on points 3, 21 and 18 as 50, 0 and 9.
        assertEquals(listOf("50", "0", "9"), listOf(3, 21, 18).map { point(it) })
        // Seven default colours follow, four bytes each, each starting with ff.
        assertEquals("ff00fff0" + "ffffa500" + "ffffff00" + "ff00ff00" + "ff0000ff" + "ff00ffff" + "ffa020f0", point(19))
    }
}
