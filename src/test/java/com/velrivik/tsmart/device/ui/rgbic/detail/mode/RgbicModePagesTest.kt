/*
 * Opens the strip panel over the cloud through StripWorld and works each mode page: colour, scene,
 * DIY and music. Each page is found in the panel's fragment manager and driven through its views.
 * What it sends is read back from the MQTT strip's data points with sent. The cloud records the
 * pages depend on, my colours and DIY effects, are created with world.ok through HttpManage before
 * the panel opens, and they are queried the same way afterwards. Activities the pages start for a
 * result are started by hand with world.start, and their results are handed back with
 * receiveResult.
 */
package com.velrivik.tsmart.device.ui.rgbic.detail.mode

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.velrivik.base.BaseApplication
import com.velrivik.base.db.DeviceDBManager
import com.velrivik.base.net.HttpManage
import com.velrivik.base.net.entity.IDBean
import com.velrivik.base.net.entity.RgbicDiyEntity
import com.velrivik.base.views.InputEditext
import com.velrivik.base.net.entity.MultiColor
import com.velrivik.base.views.myColorView.MyColorView
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.dialog.saveColor.SaveColorDialog
import com.velrivik.tsmart.device.rgbic.StripWorld
import com.velrivik.tsmart.device.ui.light.diy.pickingColor.PickingColorActivity
import com.velrivik.tsmart.device.ui.rgbic.detail.RGBICDetailActivity
import com.velrivik.tsmart.device.ui.rgbic.detail.mode.color.ColorModeFragment
import com.velrivik.tsmart.device.ui.rgbic.detail.mode.diy.DiyModeFragment
import com.velrivik.tsmart.device.ui.rgbic.detail.mode.music.MusicModeFragment
import com.velrivik.tsmart.device.ui.rgbic.detail.mode.scene.SceneModeFragment
import com.velrivik.tsmart.device.ui.rgbic.diy.RGBicEditDiyModeActivity
import com.velrivik.tsmart.device.ui.setting.myColor.EditMyColorActivity
import com.velrivik.tsmart.cloud.entity.TBAttributeRec
import com.velrivik.tsmart.interfaces.TSmartApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The strip panel's mode pages, opened from the device list, the strip online through the cloud. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class RgbicModePagesTest {
    private val world = StripWorld()
    /**
     * This is read after world is built, since Kotlin runs property initialisers in order; it is
     * the signed-in user whose colours and DIY effects are stored and queried.
     */
    private val userId = TSmartApi.TSmartUser().loginUser().userId

    @After
    fun tearDown() = world.stop()

    /**
     * Sets strip before starting the panel: sent reads it, and the lateinit property throws if
     * open has not run.
     */
    private fun open(): RGBICDetailActivity {
        val strip = world.strip("A4C138000007")
        this.strip = strip
        return world.start(RGBICDetailActivity::class.java, world.openPanel(strip, "Desk strip"))
    }

    private lateinit var strip: com.soldaren.standin.MqttDeviceStandIn

    /**
     * The view of the panel's one fragment of type F; the mode pages are there whichever mode is
     * selected, as the music test uses its page without choosing music mode.
     */
    private inline fun <reified F : Fragment> page(panel: RGBICDetailActivity): View =
        panel.supportFragmentManager.fragments.filterIsInstance<F>().single().requireView()

    /**
     * Waits until data point index holds a value that what accepts, and returns that value so the
     * test can compare it later.
     */
    private fun sent(index: Int, what: (String) -> Boolean) = world.await { world.point(strip, index)?.takeIf(what) }

    @Test
    fun colourModePaintsTheSegmentsTurnsGradientOnAndSavesTheSetToMyColours() {
        // Two single colours are saved before the panel opens, so the colour page's MyColorView
        // lists two.
        world.ok<JsonObject?> { HttpManage.saveMySingleColors("#FF0000,#00FF00", it) }
        val panel = open()
        var reported: Map<String, TBAttributeRec>? = null
        // Keeps the last attribute map the panel's view model publishes, so the test can wait for
        // the strip's own work_mode report.
        panel.vm.updatedAttributeMap.observeForever { reported = it }
        panel.findViewById<View>(R.id.rb_color_mode).performClick()
        sent(2) { it == "2" }
        // the strip's report of its new mode (and its unset segments) has reached the panel: coming after the
        // segments are painted, it would leave nothing new to save
        world.await { reported?.get("work_mode")?.value?.takeIf { it == "2" } }
        val colour = page<ColorModeFragment>(panel)
        val mine = colour.findViewById<MyColorView>(R.id.my_color_view)
        world.await { mine.getSingleColorList().takeIf { it.size == 2 } }

        // With all segments selected, row 1, the second colour (#00FF00), paints every segment:
        // point 15 then holds 15 segments of 8 hex characters, 120 in all, each ending in 00ff00.
        colour.findViewById<View>(R.id.btn_select_all).performClick()
        world.rows(mine.findViewById(R.id.rcv_single_color))[1].performClick()
        val segments = sent(15) { it.length == 15 * 8 && it.chunked(8).all { seg -> seg.endsWith("00ff00") } }
        // a press: the page sends only what the user switches, not what the strip reports
        val gradient = colour.findViewById<Switch>(R.id.sw_gradient)
        gradient.isPressed = true
        gradient.performClick()
        gradient.isPressed = false
        sent(14) { it == "1" }

        colour.findViewById<View>(R.id.btn_save_color).performClick()
        // the panel's firmware prompt may come over it
        val dialog = world.await { ShadowDialog.getShownDialogs().lastOrNull { it is SaveColorDialog && it.isShowing } }
        // long_polygon_view is chosen and confirmed, which saves the painted segments as one set
        // in my colours.
        dialog.findViewById<View>(R.id.long_polygon_view).performClick()
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        val sets = world.await {
            world.ok<ArrayList<MultiColor>> { HttpManage.queryMultiColorList(userId, it) }.takeIf { it.isNotEmpty() }
        }
        // Each 8-character segment loses its first two characters and gets a leading "#", so a
        // segment ending in 00ff00 gives "#00FF00"; the saved set lists all 15, joined by commas.
        assertEquals(segments.chunked(8).map { "#" + it.substring(2).uppercase() }.joinToString(","),
            sets.single().colorList.uppercase())
        world.await { mine.getMulColorList().takeIf { it.size == 1 } }

        // my colours, sets included, go to their editor, whose result the panel takes
        mine.findViewById<View>(R.id.btn_edit_my_color).performClick()
        val edit = shadowOf(panel).nextStartedActivityForResult
        // The my-colours editor opens with request code 4 and supportMul true, so sets are edited
        // along with single colours.
        assertEquals(4, edit.requestCode)
        assertEquals(EditMyColorActivity::class.java.name, edit.intent.component!!.className)
        assertEquals(true, edit.intent.getBooleanExtra("supportMul", false))
    }

    @Test
    fun aPickedSceneEffectIsSentAndTheStripsReportMarksIt() {
        val panel = open()
        panel.findViewById<View>(R.id.rb_scene_mode).performClick()
        // Scene mode goes out as "3" on point 2.
        sent(2) { it == "3" }
        val pager = page<SceneModeFragment>(panel).findViewById<ViewPager>(R.id.scene_pager)
        // Waits until the pager has laid out its first page and that page's scene_list.
        val festival = world.await { (pager.getChildAt(0) as ViewGroup?)?.findViewById<RecyclerView>(R.id.scene_list) }
        world.rows(festival)[1].performClick() // Candy
        // The picked scene sends point 22, "2" here, and point 20 beginning with "02"; the Candy
        // row's name turns selected once the strip reports the effect back.
        sent(22) { it == "2" }
        sent(20) { it.startsWith("02") }
        world.await { world.rows(festival)[1].findViewById<TextView>(R.id.tv_name).isSelected.takeIf { it } }
    }

    @Test
    fun aDiyEffectIsAppliedAndANewOneWithColoursFromAPhotoIsAddedThroughTheEditor() {
        // One DIY effect, Party, with speed 80 and red and green, is seeded before the panel loads
        // its list.
        world.ok<IDBean> { HttpManage.addRgbicDiy(userId, "Party", 80, "#FF0000,#00FF00", "12", "1", null, it) }
        val panel = open()
        panel.findViewById<View>(R.id.rb_diy_mode).performClick()
        val diy = page<DiyModeFragment>(panel)
        val list = diy.findViewById<RecyclerView>(R.id.rcv_diy_effect)
        world.await { list.adapter!!.itemCount.takeIf { it == 1 } }
        // A row press applies the effect; in the expected point 20 value below, speed 80 shows as
        // 0x50 ("50") and each colour as "00" followed by its RRGGBB.
        world.rows(list)[0].performClick()
        // no combo, speed 80, style Flow (1), effect Chase (3), two colours
        sent(20) { it == "00" + "500103" + "02" + "00ff0000" + "0000ff00" + "00" }

        diy.findViewById<View>(R.id.btn_add_scene).performClick()
        val opened = shadowOf(panel).nextStartedActivityForResult
        // The editor is started by hand from the intent the panel recorded; a new effect's style
        // starts at Flow.
        val editor = world.start(RGBicEditDiyModeActivity::class.java, opened.intent)
        world.await { editor.findViewById<TextView>(R.id.tv_style_type).text.takeIf { it == "Flow" } }
        editor.findViewById<InputEditext>(R.id.et_diy_name).setText("Sea")
        // the colours picked from a photo of the album
        val picking = world.photoFromAlbum(editor, "sea.png", Color.BLUE)
        // The picker takes two btn_next presses: the first turns the button into confirm, and the
        // second sets the result with the picked colours.
        val picker = world.start(PickingColorActivity::class.java, picking.intent)
        picker.findViewById<TextView>(R.id.btn_next).performClick()
        world.await { picker.findViewById<TextView>(R.id.btn_next).text.takeIf { it == picker.getString(R.string.confirm) } }
        picker.findViewById<TextView>(R.id.btn_next).performClick()
        val picked = shadowOf(picker).resultIntent.getIntegerArrayListExtra("colors")!!.single()
        // The picker's result is handed to the editor together with the intent the editor used to
        // start it.
        shadowOf(editor).receiveResult(picking.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        editor.findViewById<View>(R.id.btn_save).performClick()
        val saved = world.await {
            world.ok<List<RgbicDiyEntity>> { HttpManage.queryRgbicDiyList(userId, it) }.takeIf { it.size == 2 }
        }
        assertEquals("Sea", saved[1].diyName)
        // The saved list drops the alpha: picked and 0xFFFFFF keeps RRGGBB, so 0xFF0000FF would be
        // saved as #0000FF.
        assertEquals(String.format("#%06X", picked and 0xFFFFFF), saved[1].colorList.uppercase())
        assertEquals("11", saved[1].effectsTypeId)
        // the editor has the cloud's answer too (until then, back asks whether to leave unsaved edits)
        world.await { ShadowToast.getTextOfLatestToast()?.takeIf { it == editor.getString(R.string.saved_successfully) } }
        // Back after a save finishes the editor without a prompt; its result, handed to the panel,
        // grows the list to 2.
        editor.onBackPressed()
        world.await { editor.isFinishing.takeIf { it } }
        shadowOf(panel).receiveResult(opened.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        world.await { list.adapter!!.itemCount.takeIf { it == 2 } }
    }

    @Test
    fun aMusicPresetEditedForTheStripsMicrophoneIsKeptAndSentAndTheSourceSwitchedToThePhone() {
        val panel = open()
        val music = page<MusicModeFragment>(panel)
        val modes = music.findViewById<RecyclerView>(R.id.rcv_music_mode)
        // Row 2 is Fountain, mode 3 in the database and on point 17; row 4, Energy, is mode 5; in
        // both cases the mode is the row plus one.
        world.rows(modes)[2].findViewById<View>(R.id.btn_edit).performClick() // Fountain
        val dialog = ShadowDialog.getLatestDialog()
        val sensitivity = dialog.findViewById<SeekBar>(R.id.sb_sensitivity)
        sensitivity.progress = 70
        // Apply stores the sensitivity in DeviceDBManager before any wait, then sends the mode on
        // point 17 and the sensitivity 70 on point 3.
        dialog.findViewById<View>(R.id.btn_apply).performClick()
        assertEquals(70, DeviceDBManager.getInstance().getMusicModeConfig(3).sensitivity)
        sent(17) { it == "3" }
        sent(3) { it == "70" }

        world.rows(modes)[4].findViewById<View>(R.id.background).performClick() // Energy
        sent(17) { it == "5" }
        // On this online strip the phone source goes out as "1" on point 13.
        music.findViewById<View>(R.id.btn_phone).performClick()
        sent(13) { it == "1" }
    }
}
