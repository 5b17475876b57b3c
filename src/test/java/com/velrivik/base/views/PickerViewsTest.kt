/*
 * Drives WheelPicker, PickerView and ColorBarView with made-up touch sequences and checks the
 * value each view settles on or reports. drag sends down, one move and up, all sharing one start
 * time, and laidOut gives a view an exact size so ColorBarView has a width to map touches onto.
 * Distances on the wheels are counted in rows of 40 dp, turned into pixels by the display density.
 */
package com.velrivik.base.views

import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.velrivik.base.views.wheel.WheelPicker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** How the wheels and the hue bar turn a drag into the value they report. */
@RunWith(RobolectricTestRunner::class)
class PickerViewsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Multiplies the 40 dp row height into pixels for the configured screen.
     */
    private val density = context.resources.displayMetrics.density

    /**
     * The move is a single jump, so each view sees the whole distance in one step, 10 ms after the
     * press.
     */
    private fun drag(view: View, fromX: Float, fromY: Float, toX: Float, toY: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0))
    }

    /**
     * The views are never attached to a window, so the size must be set by hand before touches can
     * be mapped.
     */
    private fun <T : View> laidOut(view: T, width: Int, height: Int): T {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, width, height)
        return view
    }

    @Test
    fun wheelSettlesOnTheNearestItemAndReportsIt() {
        val wheel = WheelPicker(context, null)
        wheel.data = (0..9).map { "%02d".format(it) }
        wheel.selectedItemPosition = 2
        val picked = mutableListOf<Pair<Any?, Int>>()
        wheel.setOnItemSelectedListener { _, data, position -> picked += data to position }
        val row = 40 * density
        drag(wheel, 10f, 300f, 10f, 300f - row * 2.6f) // up by 2.6 rows: three items on
        // From position 2, three items on lands on 5.
        assertEquals(5, wheel.currentItemPosition)
        assertEquals(listOf<Pair<Any?, Int>>("05" to 5), picked)
        drag(wheel, 10f, 0f, 10f, row * 20) // far past the first item: it stops there
        assertEquals(0, wheel.currentItemPosition)
        drag(wheel, 10f, 100f, 10f, 100f + row * 0.3f) // less than half a row: stays, no report
        // Still two reports: "05", then the stop at 0.
        assertEquals(2, picked.size)
    }

    @Test
    fun pickerViewTurnsRoundUnlessLoopingIsOff() {
        val hours = PickerView(context, null)
        hours.setDataList((1..12).map { "%02d".format(it) })
        hours.setSelected(0)
        drag(hours, 10f, 100f, 10f, 100f + 40 * density) // one row down from "01"
        // With looping on, one row down from the first item wraps round to the last, "12".
        assertEquals("12", hours.selectText)

        val amPm = PickerView(context, null)
        amPm.setCanScrollLoop(false)
        amPm.setDataList(listOf("AM", "PM"))
        amPm.setSelected(1)
        // Three rows up from "PM", the last item: with looping off the picker stays at "PM".
        drag(amPm, 10f, 100f, 10f, 100f - 40 * density * 3)
        assertEquals("PM", amPm.selectText)
    }

    @Test
    fun colorBarMapsThePositionToAHue() {
        val bar = laidOut(ColorBarView(context, null), 400, 80) // thumb radius 40: bar from 40 to 360
        val reported = mutableListOf<Int>()
        bar.setOnColorChangerListener(object : ColorBarView.OnColorChangeListener {
            override fun onColorChange(color: Int) {
                reported += color
            }
        })
        drag(bar, 40f, 40f, 40f + 320f / 3, 40f) // a third of the way: hue 120
        // Only one colour is reported for this drag.
        assertEquals(listOf(Color.GREEN), reported)
        drag(bar, 40f, 40f, 1000f, 40f) // past the end: clamped to hue 360, red again
        assertEquals(Color.RED, reported.last())
        // A colour set in code reads back unchanged through currentColor.
        bar.setCurrentColor(Color.BLUE)
        assertEquals(Color.BLUE, bar.currentColor)
    }
}
