/*
 * Drives the scale's trend and history screens under Robolectric, using a ScaleCloud that each
 * test fills with a member and readings and stops afterwards. The trend tests open
 * ScaleTrendActivity with that member and the device id. They then use ScaleCloud.await to wait
 * until each page's weight chart holds the expected number of points. The list test selects and
 * deletes rows in ScaleHistoryListActivity, then opens and deletes the remaining reading in
 * ScaleHistoryDetailActivity, and finally checks the cloud's total. Views are clicked directly by
 * id, and started activities are read from the Robolectric shadows rather than launched.
 */
package com.velrivik.tsmart.device.ui.scale

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.velrivik.base.BaseApplication
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.adapter.HistoryListAdapter
import com.velrivik.tsmart.device.ui.scale.history.FragmentTrendWeek
import com.velrivik.tsmart.device.ui.scale.history.ScaleHistoryDetailActivity
import com.velrivik.tsmart.device.ui.scale.history.ScaleHistoryListActivity
import com.velrivik.tsmart.device.ui.scale.history.ScaleTrendActivity
import com.velrivik.tsmart.device.view.CustomLineCharView
import com.velrivik.tsmart.device.view.IndicatorDetailDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** A member's trends over a week, a month and a year, and the history list and detail, against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class ScaleHistoryTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A fresh ScaleCloud for each test instance; tearDown stops it after every test so no members
     * or readings carry over.
     */
    private val cloud = ScaleCloud()

    @After
    fun tearDown() = cloud.stop()

    @Test
    fun weekMonthAndYearTrendsThenTheHistory() {
        // Judging by the counts asserted below, only the reading given 1 lands on the week page, 1
        // and 20 on the month page, and 1, 20 and 200 on the year page, while 400 appears on none.
        val ann = cloud.addMember("Ann")
        cloud.addReading(ann, 70.0, 1)
        cloud.addReading(ann, 72.0, 20)
        cloud.addReading(ann, 75.0, 200)
        cloud.addReading(ann, 78.0, 400)
        val intent = Intent(app, ScaleTrendActivity::class.java).putExtra("user", cloud.members().single()).putExtra("deviceId", cloud.deviceId)
        val trend = Robolectric.buildActivity(ScaleTrendActivity::class.java, intent).setup().get()
        val pages = trend.findViewById<ViewPager>(R.id.view_pager).adapter as ScaleTrendActivity.FragmentAdapter
        // Walks from a trend page's fragment to the first data set of its weight chart. Every step
        // is null-safe, so it yields null until the fragment has a view and the chart has data,
        // and the takeIf checks below also turn any other count into null.
        fun weights(page: Int) = pages.getItem(page).view?.findViewById<View>(R.id.layout_weight)
            ?.findViewById<CustomLineCharView>(R.id.lineChart)?.data?.getSet(0)?.entryCount
        // The week page (0) must show one point and the month page (1) two; the year page (2) is
        // only checked after its tab has been clicked.
        ScaleCloud.await { weights(0)?.takeIf { it == 1 } }
        ScaleCloud.await { weights(1)?.takeIf { it == 2 } }
        trend.findViewById<View>(R.id.tv_trend_year).performClick()
        assertTrue(trend.findViewById<View>(R.id.v_indicator_year).isSelected)
        ScaleCloud.await { weights(2)?.takeIf { it == 3 } }

        // tv_right2 in the trend header starts the history list, which must receive the same
        // device id.
        trend.findViewById<View>(R.id.tv_right2).performClick()
        val history = shadowOf(trend).nextStartedActivity
        assertEquals(ScaleHistoryListActivity::class.java.name, history.component!!.className)
        assertEquals(cloud.deviceId, history.getStringExtra("deviceId"))
    }

    @Test
    fun theTrendPagesKeepTheirPeriodsWhenTheScreenIsRecreated() {
        // Two readings give the week and month pages different counts (1 and 2), so a page
        // restored with the other page's period would show up as a mismatch.
        val ann = cloud.addMember("Ann")
        cloud.addReading(ann, 70.0, 1)
        cloud.addReading(ann, 72.0, 20)
        val intent = Intent(app, ScaleTrendActivity::class.java).putExtra("user", cloud.members().single()).putExtra("deviceId", cloud.deviceId)
        val screen = Robolectric.buildActivity(ScaleTrendActivity::class.java, intent).setup()
        // recreate runs the destroy and re-create cycle of a configuration change; the pages are
        // then read from the new activity's fragment manager, not from the old adapter.
        screen.recreate()
        val pages = screen.get().supportFragmentManager.fragments.filterIsInstance<FragmentTrendWeek>()
        // the week's page and the month's, as before
        ScaleCloud.await {
            // Comparing against a list checks both counts and their order in one step.
            pages.map { it.view?.findViewById<View>(R.id.layout_weight)?.findViewById<CustomLineCharView>(R.id.lineChart)?.data?.getSet(0)?.entryCount }
                .takeIf { it == listOf(1, 2) }
        }
    }

    @Test
    fun historyByDaySelectedAndDeletedThenTheDetail() {
        val ann = cloud.addMember("Ann")
        // Two readings share the value 1 and one has 3, so the list groups them under two day
        // titles: title, two rows, title, one row, five items in all.
        cloud.addReading(ann, 70.0, 1)
        cloud.addReading(ann, 71.0, 1)
        cloud.addReading(ann, 72.0, 3)
        val intent = Intent(app, ScaleHistoryListActivity::class.java).putExtra("user", cloud.members().single())
            .putExtra("deviceId", cloud.deviceId).putExtra("date", "")
        val list = Robolectric.buildActivity(ScaleHistoryListActivity::class.java, intent).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.rv_history_list)
        val adapter = rv.adapter as HistoryListAdapter
        // the list's refresh has ended (until then the refresh after a delete does nothing)
        val refresh = list.findViewById<SmartRefreshLayout>(R.id.layout_refresh)
        ScaleCloud.await { adapter.itemCount.takeIf { it == 5 && refresh.state == RefreshState.None } }
        assertEquals(listOf(true, false, false, true, false), adapter.getItems().map { it.isTitle })
        // Runs pending main-looper work first, so the RecyclerView has bound a holder for the
        // position after the preceding change and the lookup does not find null.
        fun row(position: Int): View {
            shadowOf(Looper.getMainLooper()).idle()
            return rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.cl_item_history)
        }
        val selectAll = list.findViewById<CheckBox>(R.id.cb_history_list_delete_all)

        // Outside delete mode, a row click opens the detail for that row's measureDataId.
        row(1).performClick()
        val detail = shadowOf(list).nextStartedActivity
        assertEquals(adapter.getItems()[1].measureDataId, detail.getStringExtra("measureDataId"))

        // tv_right2 switches the list into delete mode and shows the select-all bar.
        list.findViewById<View>(R.id.tv_right2).performClick()
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.cl_history_list_delete_all).visibility)
        row(2).performClick()
        assertEquals(listOf(false, false, true, false, false), adapter.getItems().map { it.isSelect })
        assertFalse(selectAll.isChecked)
        // Select all marks only the data rows (1, 2 and 4); the titles stay unselected.
        list.findViewById<View>(R.id.view_history_list_delete_all).performClick()
        assertTrue(selectAll.isChecked)
        assertEquals(listOf(false, true, true, false, true), adapter.getItems().map { it.isSelect })
        assertEquals(app.getString(R.string.deselect_all), list.findViewById<TextView>(R.id.tv_history_list_select_all).text)
        // A second click clears every selection, so only rows 1 and 4 are picked next and row 2 is
        // the one that survives the delete.
        list.findViewById<View>(R.id.view_history_list_delete_all).performClick()
        row(1).performClick()
        row(4).performClick()
        val keptId = adapter.getItems()[2].measureDataId
        // After the dialog is confirmed, the list reloads to one title and the kept row, and
        // delete mode ends.
        list.findViewById<View>(R.id.btn_history_list_delete_all).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.text_confirm).performClick()
        ScaleCloud.await { adapter.itemCount.takeIf { it == 2 } }
        val kept = adapter.getItems()[1]
        assertEquals(keptId, kept.measureDataId)
        assertEquals(View.GONE, list.findViewById<View>(R.id.cl_history_list_delete_all).visibility)

        // The detail screen reuses the list's intent with the kept row's id added.
        val opened = Robolectric.buildActivity(ScaleHistoryDetailActivity::class.java,
            Intent(intent).setClass(app, ScaleHistoryDetailActivity::class.java).putExtra("measureDataId", kept.measureDataId)).setup().get()
        ScaleCloud.await { opened.findViewById<TextView>(R.id.tv_top_bmi).text.toString().takeIf { it == "22.9" } }
        assertNotEquals("--", opened.findViewById<TextView>(R.id.tv_top_weight).text.toString())
        // The body fat row opens an IndicatorDetailDialog, which is found by its tag.
        opened.findViewById<View>(R.id.layout_body_fat).performClick()
        ScaleCloud.await { opened.supportFragmentManager.findFragmentByTag("tag") as? IndicatorDetailDialog }
        // tv_right2 here deletes the shown reading after confirmation and closes the screen. That
        // reading was Ann's last, so the history query for her reports a total of 0.
        opened.findViewById<View>(R.id.tv_right2).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.text_confirm).performClick()
        ScaleCloud.await { opened.isFinishing.takeIf { it } }
        assertEquals(0, cloud.ask("/bodyScale/historicalMeasureData", mapOf("deviceId" to cloud.deviceId,
            "userId" to ann, "date" to "", "pageNumber" to 1, "pageSize" to 20))!!.asJsonObject.get("total").asInt)
    }
}
