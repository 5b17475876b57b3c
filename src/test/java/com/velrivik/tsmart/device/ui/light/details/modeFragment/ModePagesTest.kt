/*
 * Opens d1's panel in setUp with Bluetooth off and an MQTT lamp connected, so every command the
 * colour, scene and DIY pages send travels through the cloud broker. The catalogue JSON defines
 * three lamps whose reported points differ. d1 has a colour, d2 has none, and d3 is in scene mode.
 * The tests open d2 and d3 when they need those states. sent reads the value the lamp received on
 * a point. The cloud's canned answers for the DIY endpoints decide what the DIY page lists and
 * what an added effect is called.
 */
package com.velrivik.tsmart.device.ui.light.details.modeFragment

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.widget.SeekBar
import android.widget.TextView
import com.velrivik.base.utils.DialogUtil
import com.velrivik.tsmart.device.ui.light.diy.pickingColor.PickingColorActivity
import java.io.File
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.soldaren.standin.MqttDeviceStandIn
import com.velrivik.base.BaseApplication
import com.velrivik.base.views.InputEditext
import com.velrivik.tsmart.device.LightTestCloud
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.adapter.DiyEffectAdapter
import com.velrivik.tsmart.device.ui.light.details.DeviceDetailsActivity
import com.velrivik.tsmart.device.ui.light.details.modeFragment.colorMode.ColorModeFragment
import com.velrivik.tsmart.device.ui.light.details.modeFragment.diyMode.DiyModeFragment
import com.velrivik.tsmart.device.ui.light.details.modeFragment.sceneMode.SceneModeFragment
import com.velrivik.tsmart.device.ui.light.diy.editDiyMode.EditDiyModeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The colour, scene and DIY pages of a Wi-Fi lamp that is online through the cloud (Bluetooth off): what
 * they send reaches the lamp over MQTT.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class ModePagesTest {
    /**
     * d1's color_data 8421504 is 0x808080, grey at half value. d2 reports no colour. d3 reports
     * work_mode 1 and scence_id 30.
     */
    private val cloud = LightTestCloud("""[{"id":"d1","deviceName":"Desk lamp","gatewayUid":"g1","productId":"SL-WB-01",
        "extAddr":"A4C138000001","online":1,"deviceVersions":[{"type":0,"softwareVersion":"1.0.5"}],
        "pointDataMap":{"power_onoff":{"pointIndex":1,"pointType":9,"value":"true"},
        "work_mode":{"pointIndex":2,"pointType":1,"value":"2"},"color_data":{"pointIndex":6,"pointType":5,"value":"8421504"}}},
        {"id":"d2","deviceName":"Hall lamp","gatewayUid":"g2","productId":"SL-WB-01","extAddr":"A4C138000002","online":1,
        "deviceVersions":[{"type":0,"softwareVersion":"1.0.5"}],"pointDataMap":{"power_onoff":{"pointIndex":1,"pointType":9,"value":"true"},
        "work_mode":{"pointIndex":2,"pointType":1,"value":"2"}}},
        {"id":"d3","deviceName":"Porch lamp","gatewayUid":"g3","productId":"SL-WB-01","extAddr":"A4C138000003","online":1,
        "deviceVersions":[{"type":0,"softwareVersion":"1.0.5"}],"pointDataMap":{"power_onoff":{"pointIndex":1,"pointType":9,"value":"true"},
        "work_mode":{"pointIndex":2,"pointType":1,"value":"1"},"scence_id":{"pointIndex":4,"pointType":1,"value":"30"}}}]""")
    /**
     * Plays d1. Points 2 and 6 are given the same names they have in d1's pointDataMap.
     */
    private val lamp = MqttDeviceStandIn("SL-WB-01", "g1", "d1", "A4C138000001", "u1").apply {
        pointNames[2] = "work_mode"
        pointNames[6] = "color_data"
    }
    /**
     * Set in setUp, after the broker connection and the DIY answer are in place.
     */
    private lateinit var panel: DeviceDetailsActivity

    @Before
    fun setUp() {
        // Disabled before the panel opens, so it picks the cloud route from the start.
        shadowOf((cloud.app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter).setEnabled(false)
        // Connected before the panel opens, so nothing the panel sends is published before the
        // lamp listens.
        lamp.connect(cloud.broker.url)
        // Answered as status 200 with this body; it must be set before openPanel for the DIY
        // page's first request to see it.
        cloud.cloud.answers["/api-back/mode/diy/list"] = 200 to """{"status":0,"data":{"total":1,"rows":[{"id":"e1",
            "userId":"u1","styleName":"Party","speed":16,"effects":2,"colorList":"#FF0000,#00FF00","enable":1}]}}"""
        // Every test starts with d1's panel open, even those that open another lamp.
        panel = cloud.openPanel("d1", "Desk lamp")
    }

    @After
    fun tearDown() {
        // The lamp disconnects before the cloud and its broker stop.
        lamp.disconnect()
        cloud.stop()
    }

    /**
     * Waits for point index's "v" field and returns that JSON element.
     */
    private fun sent(index: Int) = cloud.await { lamp.points[index]?.get("v") }

    @Test
    fun colourAndBrightnessGoTogetherToTheLampsColourPoint() {
        // the lamp reports 0x808080, so half brightness, and its firmware (1.0.5) takes brightness in the colour
        panel.findViewById<View>(R.id.color1).performClick()
        // Red at the reported half value: 0x80 in the red channel from the 0x80 of 0x808080.
        assertEquals(0x800000, sent(6).asInt)
        // 8388608 is 0x800000 in decimal, so this waits for the lamp's echo to reach the panel.
        cloud.waitFor { panel.vm.mDevice.pointDataMap["color_data"]?.value == "8388608" }
        val brightness = panel.findViewById<SeekBar>(R.id.sb_brightness)
        // As the expected value shows, progress 24 stands for 25%.
        brightness.progress = 24
        shadowOf(brightness).onSeekBarChangeListener.onStopTrackingTouch(brightness)
        // Masked to 24 bits because the lamp's point holds RGB without alpha.
        val red25 = Color.HSVToColor(floatArrayOf(0f, 1f, 0.25f)) and 0xFFFFFF
        // The takeIf skips the 0x800000 still on point 6 from the first click.
        assertEquals(red25, cloud.await { lamp.points[6]?.get("v")?.asInt?.takeIf { it != 0x800000 } })
        // a type-1 bulb's picker offers the wheel and warm white
        val picker = panel.supportFragmentManager.fragments.filterIsInstance<ColorModeFragment>().single().requireView()
        // Both the colour wheel and the warm-white row are visible.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(R.id.item_color_wheel, R.id.layout_warm_switch).map { picker.findViewById<View>(it).visibility })
        // The switch is marked pressed during the click, as a touch would leave it.
        picker.findViewById<View>(R.id.warm_switch).apply { isPressed = true; performClick(); isPressed = false }
        // Warm white goes to point 11 as true.
        assertEquals(true, sent(11).asBoolean)
    }

    @Test
    fun warmWhiteTurnedOffOnALampThatNeverReportedAColourGoesBackToWhite() {
        // Only point 6 is named, since this test reads only the colour.
        val hall = MqttDeviceStandIn("SL-WB-01", "g2", "d2", "A4C138000002", "u1").apply { pointNames[6] = "color_data" }
        hall.connect(cloud.broker.url)
        try {
            val picker = cloud.openPanel("d2", "Hall lamp").supportFragmentManager.fragments
                .filterIsInstance<ColorModeFragment>().single().requireView()
            // Two clicks turn warm white on and then off again.
            picker.findViewById<View>(R.id.warm_switch).apply { isPressed = true; performClick(); performClick(); isPressed = false }
            // white at the panel's 50% brightness
            assertEquals(0x808080, cloud.await { hall.points[6]?.get("v") }.asInt)
        } finally {
            // In finally, so the second lamp disconnects even when the await fails.
            hall.disconnect()
        }
    }

    @Test
    fun aBuiltInSceneIsSentByItsNumber() {
        val page = panel.supportFragmentManager.fragments.filterIsInstance<SceneModeFragment>().single()
        // The ViewPager's first attached child is the first scene page.
        val scenes = (page.requireView().findViewById<ViewPager>(R.id.scene_pager).getChildAt(0) as ViewGroup)
            .findViewById<RecyclerView>(R.id.scene_list)
        // The second row of that page.
        scenes.getChildAt(1).performClick()
        assertEquals(20, sent(4).asInt) // Festival's second scene, Candlelight
    }

    @Test
    fun theScenePagesOpenOnThePageOfTheLampsCurrentScene() {
        // d3 reports scene 30 in its catalogue entry.
        val page = cloud.openPanel("d3", "Porch lamp").supportFragmentManager.fragments.filterIsInstance<SceneModeFragment>().single()
        // scene 30, Sweet, is on the third page, Life
        cloud.waitFor { page.requireView().findViewById<ViewPager>(R.id.scene_pager).currentItem == 2 }
    }

    @Test
    fun aDiyEffectDeletedAboveTheSelectedOneLeavesTheSelectionAndTheEditIndexOnTheirEffect() {
        // Overrides setUp's one-effect list before d2's panel opens, so its DIY page loads two
        // effects.
        cloud.cloud.answers["/api-back/mode/diy/list"] = 200 to """{"status":0,"data":{"total":2,"rows":[{"id":"e1","userId":"u1",
            "styleName":"Party","speed":16,"effects":2,"colorList":"#FF0000","enable":1},{"id":"e2","userId":"u1",
            "styleName":"Calm","speed":16,"effects":1,"colorList":"#0000FF","enable":1}]}}"""
        val hall = cloud.openPanel("d2", "Hall lamp")
        val list = hall.supportFragmentManager.fragments.filterIsInstance<DiyModeFragment>().single().requireView()
            .findViewById<RecyclerView>(R.id.rcv_diy_effect)
        // Waits until both rows are laid out.
        cloud.waitFor { list.childCount == 2 }
        // Selects the second effect, Calm.
        list.getChildAt(1).performClick()
        // Opens the editor on Party, the effect above the selection.
        list.getChildAt(0).findViewById<View>(R.id.iv_edit).performClick()
        val opened = shadowOf(hall).nextStartedActivityForResult
        // Delivers the editor's delete result for index 0 straight to the panel.
        shadowOf(hall).receiveResult(opened.intent, EditDiyModeActivity.RESULT_DELETE, Intent().putExtra("index", 0))
        cloud.waitFor { list.childCount == 1 }
        // Calm moved up from 1 to 0, and the selection moved with it.
        assertEquals(0, (list.adapter as DiyEffectAdapter).getSelectedIndex())
        list.getChildAt(0).findViewById<View>(R.id.iv_edit).performClick()
        // Editing the remaining row now passes its new index, 0.
        assertEquals(0, shadowOf(hall).nextStartedActivityForResult.intent.getIntExtra("index", -1))
    }

    @Test
    fun theUsersDiyEffectsAreListedAppliedAndAddedThroughTheEditor() {
        val page = panel.supportFragmentManager.fragments.filterIsInstance<DiyModeFragment>().single()
        val list = page.requireView().findViewById<RecyclerView>(R.id.rcv_diy_effect)
        // Waits for the adapter's data and the laid-out row.
        cloud.waitFor { list.adapter!!.itemCount == 1 && list.childCount == 1 }
        // Applies Party from setUp's answer.
        list.getChildAt(0).performClick()
        // style 2 (jumping), speed 0x10, then 30 colour slots of 00RRGGBB
        assertEquals("0210" + "00ff0000" + "0000ff00" + "00000000".repeat(28), sent(10).asString)

        // Adding an effect starts EditDiyModeActivity for a result.
        page.requireView().findViewById<View>(R.id.btn_add_scene).performClick()
        val opened = shadowOf(panel).nextStartedActivityForResult
        val editor = cloud.open(EditDiyModeActivity::class.java, opened.intent)
        editor.findViewById<InputEditext>(R.id.et_diy_name).setText("Calm")
        // its colours picked from a photo of the album
        shadowOf(cloud.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        editor.findViewById<View>(R.id.btn_picking_color).performClick()
        // The dialog's second option goes to the album, whose request is read next.
        DialogUtil.getDialog().findViewById<View>(R.id.option_second).performClick()
        val album = shadowOf(editor).nextStartedActivityForResult
        val photo = File(cloud.app.cacheDir, "photo.png")
        // A 16×16 solid blue PNG written to the cache, so the picked colour is blue.
        photo.outputStream().use { Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(editor).receiveResult(album.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val picking = shadowOf(editor).nextStartedActivityForResult
        val picker = cloud.open(PickingColorActivity::class.java, picking.intent)
        // The first press advances the picker. The test waits until the button reads "confirm",
        // then presses it again to finish.
        picker.findViewById<TextView>(R.id.btn_next).performClick()
        cloud.waitFor { picker.findViewById<TextView>(R.id.btn_next).text == picker.getString(R.string.confirm) }
        picker.findViewById<TextView>(R.id.btn_next).performClick()
        // Hands the picker's result to the editor as the system would.
        shadowOf(editor).receiveResult(picking.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // Set just before saving, so the add call answers with id e2.
        cloud.cloud.answers["/api-back/mode/diy/add"] = 200 to """{"status":0,"data":{"id":"e2"}}"""
        editor.findViewById<View>(R.id.btn_save).performClick()
        cloud.waitFor { editor.isFinishing }
        val added = shadowOf(editor).resultIntent
        // Hands the editor's result back to the panel, which adds the effect to its list.
        shadowOf(panel).receiveResult(opened.intent, shadowOf(editor).resultCode, added)
        // The body of the last add request the app sent.
        val request = cloud.requests("/api-back/mode/diy/add").last()
        assertEquals("Calm", request["styleName"].asString)
        // effects is 1 for Calm, while Party has 2.
        assertEquals(1, request["effects"].asInt)
        // The new effect is appended after the existing one.
        assertEquals(listOf("Party", "Calm"), (list.adapter as DiyEffectAdapter).items.map { it.name })
        // It carries the id from the add answer.
        assertEquals("e2", (list.adapter as DiyEffectAdapter).items[1].id)
    }
}
