/*
 * Checks the unassigned-readings screen against the ScaleCloud object. Readings are posted
 * straight to the cloud through HttpManage, the activity is built with the device id, and each
 * step waits on the adapter until the list matches the cloud. One selected reading is deleted. The
 * remaining two are selected together and offered to the first member on SelectScaleUsersActivity,
 * which ends in a save-failed toast with nothing assigned. Nineteen more readings are then added
 * to check paging by refresh and by a pull-up at the list end. The cloud is stopped after each
 * test.
 */
package com.velrivik.tsmart.device.ui.scale

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.velrivik.base.BaseApplication
import com.velrivik.base.net.HttpManage
import com.velrivik.base.net.entity.UnassignedDataEntity
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.adapter.UnassignedDataAdapter
import com.velrivik.tsmart.device.ui.scale.unassign.data.UnassignedDataActivity
import com.velrivik.tsmart.device.ui.scale.unassign.user.SelectScaleUsersActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat

/**
 * Readings the scale kept while no app was near, deleted or assigned to a member. Assigning
 * needs the QN SDK to work the reading out for the member, and the SDK stays behind its key check.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class UnassignedDataTest {
    private val app = RuntimeEnvironment.getApplication()
    private val cloud = ScaleCloud()

    @After
    fun tearDown() = cloud.stop()

    /**
     * Counts readings by asking the cloud itself for page 1 with size 20, so the number shows the
     * cloud's state and not the screen's; with more than 20 readings it would stop at 20.
     */
    private fun unassigned() = cloud.ask("/bodyScale/unassigned/query", mapOf("deviceId" to cloud.deviceId, "pageNumber" to 1,
        "pageSize" to 20))!!.asJsonObject.getAsJsonArray("unassignedDataBeans").size()

    @Test
    fun keptReadingsAreDeletedOrRefusedForAMemberBehindTheKeyCheck() {
        cloud.addMember("Ann")
        // Three readings across two months: two in January and one in March.
        val kept = listOf("2024-01-05 07:10:00" to "70.2", "2024-01-20 07:30:00" to "70.8", "2024-03-02 08:00:00" to "71.5").map { (time, kg) ->
            UnassignedDataEntity.UnassignedDataBean().apply {
                deviceId = cloud.deviceId
                mac = cloud.mac
                weight = kg
                height = "0"
                // The cloud takes seconds since the epoch; the parse uses the default time zone.
                measureTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time)!!.time / 1000
            }
        }
        cloud.call<JsonObject?> { HttpManage.addUnassignedData(kept, it) }

        val intent = Intent(app, UnassignedDataActivity::class.java).putExtra("deviceId", cloud.deviceId).putExtra("unit", 1)
        val screen = Robolectric.buildActivity(UnassignedDataActivity::class.java, intent).setup().get()
        val rv = screen.findViewById<RecyclerView>(R.id.rcv_unassigned_data)
        val adapter = rv.adapter as UnassignedDataAdapter
        // Five items: three readings plus a month title for January and one for March.
        ScaleCloud.await { adapter.itemCount.takeIf { it == 5 } }
        // Sorted because the title order on screen is not what is checked here.
        assertEquals(listOf("Jan 2024", "Mar 2024"), adapter.getItems().filter { it.isTitle }.map { it.date!! }.sorted())
        // Idles the main looper so the RecyclerView has laid out its holders; the !! fails if the
        // row with that weight has no holder yet.
        fun row(weight: String): View {
            shadowOf(Looper.getMainLooper()).idle()
            return rv.findViewHolderForAdapterPosition(adapter.getItems().indexOfFirst { it.data?.weight == weight })!!.itemView
        }

        row("71.5").performClick()
        assertTrue(screen.findViewById<View>(R.id.btn_delete).isEnabled)
        screen.findViewById<View>(R.id.btn_delete).performClick()
        // Three items remain: the two January readings and their title, since the March title goes
        // with its only reading.
        ScaleCloud.await { adapter.itemCount.takeIf { it == 3 } }
        assertEquals(2, unassigned())

        // The title bar's right button selects every reading, which gives the two counted next.
        screen.mTitleBar.tv_right1!!.performClick()
        assertEquals(2, adapter.getSelectedData().size)
        screen.findViewById<View>(R.id.btn_assign).performClick()
        // Assign starts the member picker for a result; its intent is replayed to build that
        // screen.
        val pick = shadowOf(screen).nextStartedActivityForResult
        val users = Robolectric.buildActivity(SelectScaleUsersActivity::class.java, pick.intent).setup().get()
        val list = users.findViewById<RecyclerView>(R.id.rcv_user_list)
        // await yields the first holder once the member list has loaded, and the tap picks that
        // member.
        ScaleCloud.await { list.findViewHolderForAdapterPosition(0) }.itemView.performClick()
        assertTrue(users.findViewById<View>(R.id.btn_confirm).isEnabled)
        users.findViewById<View>(R.id.btn_confirm).performClick()
        // The save fails, so the picker stays open and the cloud keeps both readings.
        ScaleCloud.await { ShadowToast.getTextOfLatestToast()?.takeIf { it == app.getString(R.string.saved_fail) } }
        assertFalse(users.isFinishing)
        assertEquals(2, unassigned())

        // 21 readings kept: the list's first page holds 20, the last comes when the list is pulled up at its end
        cloud.call<JsonObject?> {
            HttpManage.addUnassignedData((1..19).map { day ->
                UnassignedDataEntity.UnassignedDataBean().apply {
                    deviceId = cloud.deviceId
                    mac = cloud.mac
                    // Each weight differs by day, so every added reading can be told apart.
                    weight = "72.$day"
                    height = "0"
                    measureTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-04-%02d 07:00:00".format(day))!!.time / 1000
                }
            }, it)
        }
        // autoRefresh is only started once the layout has settled back to None.
        val refresh = ScaleCloud.await { screen.findViewById<SmartRefreshLayout>(R.id.layout_refresh).takeIf { it.state == RefreshState.None } }
        refresh.autoRefresh()
        // The refresh brings back the first page only: 20 readings, with the layout idle again.
        ScaleCloud.await { adapter.getItems().count { it.data != null }.takeIf { it == 20 && refresh.state == RefreshState.None } }
        // the list scrolled to its end and pulled up further, as a thumb does
        rv.scrollToPosition(adapter.itemCount - 1)
        // Lets the scroll take effect before the drag starts at the end of the list.
        shadowOf(Looper.getMainLooper()).idle()
        val now = SystemClock.uptimeMillis()
        // One finger goes down at y 300 and moves up in 15 steps of 20 pixels to y 0. This drags
        // the list 300 pixels past its end, then lifts.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 300f) + (1..15).map { MotionEvent.ACTION_MOVE to 300f - it * 20 } + (MotionEvent.ACTION_UP to 0f)) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100f, y, 0))
        }
        // Counts distinct ids, so readings fetched twice would not reach 21; only the load of the
        // second page adds the last one.
        ScaleCloud.await { adapter.getItems().mapNotNull { it.data?.id }.toSet().size.takeIf { it == 21 } }
    }
}
