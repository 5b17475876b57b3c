/*
 * Checks EditMyColorActivity against StripWorld's cloud. Colours are seeded through HttpManage
 * with world.ok. The screen is opened either through RouterRuler from a bare host activity,
 * checking request code 4, or by a direct intent. Colours are edited in MyColorView, saved, and
 * then read back from the cloud. The first test removes a single colour, meets the unsaved-edits
 * warning, and saves. The second deletes a colour set where sets are supported.
 */
package com.velrivik.tsmart.device.ui.setting.myColor

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.velrivik.base.BaseApplication
import com.velrivik.base.net.HttpManage
import com.velrivik.base.net.entity.ColorEntity
import com.velrivik.base.net.entity.MultiColor
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.views.myColorView.MyColorView
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.rgbic.StripWorld
import com.velrivik.tsmart.interfaces.TSmartApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** "My colours" edited, opened by its route as the colour rule editor opens it, against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class EditMyColorActivityTest {
    private val world = StripWorld()

    @After
    fun tearDown() = world.stop()

    /**
     * The MyColorView holding both the single colours and the colour sets.
     */
    private fun colours(screen: Activity) = screen.findViewById<MyColorView>(R.id.my_color_view)

    @Test
    fun aRemovedColourIsSavedToTheCloudAndHandedBackAfterAWarningOnLeavingUnsaved() {
        // Seeds three single colours in the cloud, comma-joined.
        world.ok<JsonObject?> { HttpManage.saveMySingleColors("#FF0000,#00FF00,#0000FF", it) }
        // A bare host activity, so the router's start is recorded on it and can be replayed.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        RouterRuler.getInstance().startEditMyColorActivityForResult(host, Bundle().apply {
            putBoolean("supportMul", false)
            putStringArrayList("singleColorList", arrayListOf("#FF0000", "#00FF00", "#0000FF"))
        }, 4)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(4, started.requestCode)
        val edit = world.start(EditMyColorActivity::class.java, started.intent)

        // while editing a tap on a colour removes it
        world.rows(colours(edit).findViewById(R.id.rcv_single_color))[1].performClick()
        // Row 1 was #00FF00; the other two keep their order.
        assertEquals(listOf("#FF0000", "#0000FF"), colours(edit).getSingleColorList())
        edit.onBackPressed()
        val warning = DialogUtil.getDialog()
        assertEquals(edit.getString(R.string.edits_have_not_been_saved_tips),
            warning.findViewById<TextView>(R.id.text_mon).text.toString())
        // Cancel keeps the screen open with the edit still unsaved.
        warning.findViewById<View>(R.id.text_cancel).performClick()
        assertFalse(edit.isFinishing)

        edit.findViewById<View>(R.id.btn_save).performClick()
        world.await { edit.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        // The result hands back the remaining colours comma-joined, in order.
        assertEquals("#FF0000,#0000FF", shadowOf(edit).resultIntent.getStringExtra("colors"))
        // The cloud holds the same list after the save.
        assertEquals("#FF0000,#0000FF", world.ok<ColorEntity> { HttpManage.getColorsList(it) }.colorList)
    }

    @Test
    fun colourSetsRemovedWhereTheyAreSupportedAreDeletedFromTheCloud() {
        val userId = TSmartApi.TSmartUser().loginUser().userId
        world.ok<JsonObject?> {
            // Two sets, both named Colors; the second has the token NULL where a colour would be.
            HttpManage.addMultiColor(userId, arrayListOf(MultiColor("Colors", "#FF0000,#00FF00"), MultiColor("Colors", "#0000FF,NULL")), it)
        }
        // The screen gets the sets exactly as the cloud returns them.
        val sets = world.ok<ArrayList<MultiColor>> { HttpManage.queryMultiColorList(userId, it) }
        val edit = world.start(EditMyColorActivity::class.java, Intent(world.app, EditMyColorActivity::class.java)
            .putExtra("supportMul", true)
            .putExtra("singleColorList", arrayListOf("#FFFFFF"))
            .putExtra("multiColorList", sets))

        val list = colours(edit).findViewById<RecyclerView>(R.id.rcv_multi_color)
        // Deletes the first set, #FF0000,#00FF00.
        world.rows(list)[0].findViewById<View>(R.id.iv_delete).performClick()
        edit.findViewById<View>(R.id.btn_save).performClick()
        world.await { edit.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        // Only the second set is left in the cloud after the save.
        assertEquals(listOf("#0000FF,NULL"), world.ok<ArrayList<MultiColor>> { HttpManage.queryMultiColorList(userId, it) }.map { it.colorList })
        // The single colours are saved as well, though left unchanged.
        assertEquals("#FFFFFF", world.ok<ColorEntity> { HttpManage.getColorsList(it) }.colorList)
    }
}
