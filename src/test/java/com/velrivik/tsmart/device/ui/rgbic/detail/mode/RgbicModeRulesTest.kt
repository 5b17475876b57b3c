/*
 * Checks what the strip's mode pages and RGBicEditDiyModeActivity refuse or warn about, and that
 * edit and delete round trips keep the panel's DIY list in step with the cloud. Each test opens
 * the panel on an online cloud strip, seeds DIY effects or my colours through HttpManage, and
 * reads the cloud back with diys(). The editor is started by hand from the intent the panel
 * recorded. Its result, or one the test builds, is handed to the panel with receiveResult.
 * Warnings are read from DialogUtil's current dialog, and refusals from the latest toast and from
 * data points the strip did not receive.
 */
package com.velrivik.tsmart.device.ui.rgbic.detail.mode

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.soldaren.standin.MqttDeviceStandIn
import com.velrivik.base.BaseApplication
import com.velrivik.base.net.HttpManage
import com.velrivik.base.net.entity.IDBean
import com.velrivik.base.net.entity.RgbicDiyEntity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.views.InputEditext
import com.velrivik.base.views.myColorView.MyColorView
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.adapter.RgbicDiyEffectAdapter
import com.velrivik.tsmart.device.rgbic.StripWorld
import com.velrivik.tsmart.device.ui.rgbic.detail.RGBICDetailActivity
import com.velrivik.tsmart.device.ui.rgbic.detail.mode.color.ColorModeFragment
import com.velrivik.tsmart.device.ui.rgbic.detail.mode.diy.DiyModeFragment
import com.velrivik.tsmart.device.ui.rgbic.detail.mode.music.MusicModeFragment
import com.velrivik.tsmart.device.ui.rgbic.diy.RGBicEditDiyModeActivity
import com.velrivik.tsmart.interfaces.TSmartApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The rules the strip's mode pages and DIY editor rest on: the edit and delete paths, and what they refuse. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class RgbicModeRulesTest {
    private val world = StripWorld()
    /**
     * This is read after world is built, as initialisers run in order; it is the user whose DIY
     * effects diys() queries.
     */
    private val userId = TSmartApi.TSmartUser().loginUser().userId
    private lateinit var strip: MqttDeviceStandIn

    @After
    fun tearDown() = world.stop()

    /**
     * Sets strip before starting the panel; the last test reads the strip's points through it.
     */
    private fun open(): RGBICDetailActivity {
        strip = world.strip("A4C138000007")
        return world.start(RGBICDetailActivity::class.java, world.openPanel(strip, "Desk strip"))
    }

    /**
     * The user's DIY effects as the cloud holds them, in the order queryRgbicDiyList returns them.
     */
    private fun diys() = world.ok<List<RgbicDiyEntity>> { HttpManage.queryRgbicDiyList(userId, it) }

    @Test
    fun aDiyEditedIsRenamedInTheCloudAndOneDeletedLeavesTheListWithoutItsRow() {
        world.ok<IDBean> { HttpManage.addRgbicDiy(userId, "Party", 80, "#FF0000,#00FF00", "12", "1", null, it) }
        val panel = open()
        val diy = panel.supportFragmentManager.fragments.filterIsInstance<DiyModeFragment>().single().requireView()
        val list = diy.findViewById<RecyclerView>(R.id.rcv_diy_effect)
        world.await { list.adapter!!.itemCount.takeIf { it == 1 } }
        // The row's iv_edit opens the editor for that effect; a press on the row itself applies
        // the effect instead.
        world.rows(list)[0].findViewById<View>(R.id.iv_edit).performClick()
        val opened = shadowOf(panel).nextStartedActivityForResult
        val editor = world.start(RGBicEditDiyModeActivity::class.java, opened.intent)
        // The style text reads Flow once the editor has loaded the seeded effect.
        world.await { editor.findViewById<TextView>(R.id.tv_style_type).text.takeIf { it == "Flow" } }
        editor.findViewById<InputEditext>(R.id.et_diy_name).setText("Party night")
        editor.findViewById<View>(R.id.btn_save).performClick()
        // Saving renames the effect in place: the cloud still holds a single effect, and its
        // colours are unchanged.
        world.await { diys().single().takeIf { it.diyName == "Party night" } }
        assertEquals("#FF0000,#00FF00", diys().single().colorList.uppercase())

        // tv_right2 deletes after DialogUtil's confirm; the editor finishes and the cloud holds no
        // effects.
        editor.findViewById<View>(R.id.tv_right2).performClick()
        DialogUtil.getDialog().findViewById<View>(R.id.text_confirm).performClick()
        world.await { editor.isFinishing.takeIf { it } }
        assertEquals(listOf<RgbicDiyEntity>(), diys())
        // Handed to the panel, the delete result empties the list and shows tv_add_scene_hint.
        shadowOf(panel).receiveResult(opened.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, diy.findViewById<View>(R.id.tv_add_scene_hint).visibility)
    }

    @Test
    fun aDiyDeletedAboveTheSelectedOneLeavesTheSelectionAndTheEditIndexOnTheirDiy() {
        world.ok<IDBean> { HttpManage.addRgbicDiy(userId, "Party", 80, "#FF0000,#00FF00", "12", "1", null, it) }
        world.ok<IDBean> { HttpManage.addRgbicDiy(userId, "Calm", 40, "#0000FF", "12", "1", null, it) }
        val panel = open()
        val list = panel.supportFragmentManager.fragments.filterIsInstance<DiyModeFragment>().single().requireView()
            .findViewById<RecyclerView>(R.id.rcv_diy_effect)
        world.await { list.adapter!!.itemCount.takeIf { it == 2 } }
        // Row 1, Calm, is selected, and then row 0, Party, is opened for editing.
        world.rows(list)[1].performClick()
        world.rows(list)[0].findViewById<View>(R.id.iv_edit).performClick()
        val opened = shadowOf(panel).nextStartedActivityForResult
        // A delete result for index 0 goes straight to the panel; the selection was at 1 and moves
        // to 0, still on Calm.
        shadowOf(panel).receiveResult(opened.intent, RGBicEditDiyModeActivity.RESULT_DELETE, Intent().putExtra("index", 0))
        assertEquals(0, (list.adapter as RgbicDiyEffectAdapter).selectedIndex)
        // The remaining row's edit intent carries index 0, its new position, not 1.
        world.await { world.rows(list).singleOrNull() }.findViewById<View>(R.id.iv_edit).performClick()
        assertEquals(0, shadowOf(panel).nextStartedActivityForResult.intent.getIntExtra("index", -1))
    }

    @Test
    fun theEditorWarnsBeforeLeavingAnEditThatIsOnlyAppliedOrSwapsAColour() {
        world.ok<IDBean> { HttpManage.addRgbicDiy(userId, "Party", 80, "#FF0000,#00FF00", "12", "1", null, it) }
        val panel = open()
        val list = panel.supportFragmentManager.fragments.filterIsInstance<DiyModeFragment>().single().requireView()
            .findViewById<RecyclerView>(R.id.rcv_diy_effect)
        world.await { list.adapter!!.itemCount.takeIf { it == 1 } }
        // Opens the seeded effect's editor afresh each time and waits until it has loaded.
        fun editor(): RGBicEditDiyModeActivity {
            world.rows(list)[0].findViewById<View>(R.id.iv_edit).performClick()
            val editor = world.start(RGBicEditDiyModeActivity::class.java, shadowOf(panel).nextStartedActivityForResult.intent)
            world.await { editor.findViewById<TextView>(R.id.tv_style_type).text.takeIf { it == "Flow" } }
            return editor
        }
        // Back with unsaved edits shows the warning and leaves the editor open; the warning is
        // dismissed before the next editor opens.
        fun leaving(editor: RGBicEditDiyModeActivity) {
            editor.onBackPressed()
            assertEquals(editor.getString(R.string.edits_have_not_been_saved_tips),
                DialogUtil.getDialog().findViewById<TextView>(R.id.text_mon).text.toString())
            assertFalse(editor.isFinishing)
            DialogUtil.dismissDialog()
        }
        val applied = editor()
        // A speed changed and applied to the strip, but not saved, still counts as unsaved.
        applied.findViewById<AppCompatSeekBar>(R.id.sb_speed).progress = 20
        applied.findViewById<View>(R.id.btn_apply).performClick()
        leaving(applied)

        // the green taken out and a blue picked from a photo in its place
        val swapped = editor()
        // Pressing row 1 of rcv_color removes green; a picker result is then given by hand, with
        // RESULT_OK and a colors list holding blue.
        world.rows(swapped.findViewById(R.id.rcv_color))[1].performClick()
        val picking = world.photoFromAlbum(swapped, "blue.png", Color.BLUE)
        shadowOf(swapped).receiveResult(picking.intent, Activity.RESULT_OK, Intent().putIntegerArrayListExtra("colors", arrayListOf(Color.BLUE)))
        leaving(swapped)
    }

    @Test
    fun theEditorSavesNothingWithoutANameOrColoursAndWarnsBeforeLeavingWhatWasTyped() {
        val panel = open()
        val diy = panel.supportFragmentManager.fragments.filterIsInstance<DiyModeFragment>().single().requireView()
        diy.findViewById<View>(R.id.btn_add_scene).performClick()
        val editor = world.start(RGBicEditDiyModeActivity::class.java, shadowOf(panel).nextStartedActivityForResult.intent)
        world.await { editor.findViewById<TextView>(R.id.tv_style_type).text.takeIf { it == "Flow" } }
        // Save checks the name first: with neither name nor colours, the latest toast asks for the
        // name, and once the name is typed it asks for colours.
        editor.findViewById<View>(R.id.btn_save).performClick()
        assertEquals(editor.getString(R.string.please_enter_style_name), ShadowToast.getTextOfLatestToast())
        editor.findViewById<InputEditext>(R.id.et_diy_name).setText("Sea")
        editor.findViewById<View>(R.id.btn_save).performClick()
        assertEquals(editor.getString(R.string.please_picking_color), ShadowToast.getTextOfLatestToast())

        // What was typed counts as an edit, so back warns; confirming leaves, and the cloud holds
        // no effect.
        editor.onBackPressed()
        val warning = DialogUtil.getDialog()
        assertEquals(editor.getString(R.string.edits_have_not_been_saved_tips),
            warning.findViewById<TextView>(R.id.text_mon).text.toString())
        assertFalse(editor.isFinishing)
        warning.findViewById<View>(R.id.text_confirm).performClick()
        world.await { editor.isFinishing.takeIf { it } }
        assertEquals(listOf<RgbicDiyEntity>(), diys())
    }

    @Test
    fun aColourIsRefusedWithNoSegmentSelectedAndInMusicModeWithoutBluetooth() {
        world.ok<JsonObject?> { HttpManage.saveMySingleColors("#FF0000,#00FF00", it) }
        val panel = open()
        // The page's MyColorView, returned once it lists the two seeded colours.
        fun mine(page: View): MyColorView {
            val view = page.findViewById<MyColorView>(R.id.my_color_view)
            world.await { view.getSingleColorList().takeIf { it.size == 2 } }
            return view
        }
        val colour = panel.supportFragmentManager.fragments.filterIsInstance<ColorModeFragment>().single().requireView()
        // With no segment selected, the colour is refused with a toast, and point 15 keeps the 15
        // unset segments the strip reported, 8 characters each.
        world.rows(mine(colour).findViewById(R.id.rcv_single_color))[0].performClick()
        assertEquals(panel.getString(R.string.please_select_the_light_segment), ShadowToast.getTextOfLatestToast())
        assertEquals("00000000".repeat(15), world.point(strip, 15))

        // music mode with the phone's microphone needs the strip over Bluetooth
        val music = panel.supportFragmentManager.fragments.filterIsInstance<MusicModeFragment>().single().requireView()
        // On this cloud-only strip the music page's colour is refused with a toast, and point 6
        // never receives a value.
        world.rows(mine(music).findViewById(R.id.rcv_single_color))[0].performClick()
        assertEquals("Please establish Bluetooth connection to the device to enable Music Mode.", ShadowToast.getTextOfLatestToast())
        assertNull(world.point(strip, 6))
    }
}
