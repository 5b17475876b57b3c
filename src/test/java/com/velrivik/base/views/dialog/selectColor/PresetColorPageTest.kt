/*
 * Builds the dialog adapter's page at position 2 in a bare FrameLayout and lays it out at a fixed
 * size so its RecyclerView creates rows. It then checks that the list holds one title row plus ten
 * colour rows for each of the three groups. It also checks that tapping a colour row reaches the
 * listener's onSelectColor with that colour's int.
 */
package com.velrivik.base.views.dialog.selectColor

import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The colour dialog's preset page: its groups come from the colorWheel.json asset, a tap picks one. */
@RunWith(RobolectricTestRunner::class)
class PresetColorPageTest {
    @Test
    fun presetColoursAreListedByGroupAndPicked() {
        val context = RuntimeEnvironment.getApplication()
        val picked = mutableListOf<Int>()
        val adapter = DialogPageAdapter(context)
        adapter.setListener(object : DialogPageAdapter.OnOperateListener {
            override fun onSelectColor(color: Int) {
                picked += color
            }

            override fun onShowPage(position: Int) {}

            override fun onClose() {}
        })
        val container = FrameLayout(context)
        val page = adapter.instantiateItem(container, 2) as View
        // Without measure and layout the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition below would return null.
        container.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        container.layout(0, 0, 1000, 4000)

        val list = page.findViewById<RecyclerView>(R.id.color_list)
        assertEquals(3 + 30, list.adapter!!.itemCount) // three groups of ten
        assertEquals(ColorListAdapter.TITLE, list.adapter!!.getItemViewType(0))
        // Position 0 is the first group's title, so position 2 is the row after that group's first
        // colour, and its colour is the one the assertion names.
        list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.color).performClick()
        assertEquals(listOf(Color.parseColor("#FF4500")), picked)
    }
}
