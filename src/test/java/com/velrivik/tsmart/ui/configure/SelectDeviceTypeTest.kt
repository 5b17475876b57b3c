/*
 * Drives the product picker through a shared test world. It starts the screen with a title extra,
 * waits for the catalogue to fill the sectioned list, then searches it and picks a hit. The test
 * checks three things: the order of section headings and product rows, that a keyword narrows the
 * list, and that a tap ends the screen with RESULT_OK and the chosen product as a parcelable
 * extra. Each test builds its own world, and tearDown stops it after every test.
 */
package com.velrivik.tsmart.ui.configure

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseApplication
import com.velrivik.tsmart.cloud.entity.TBProduct
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.ui.selectType.SelectDeviceTypeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The product picker that the repair report and the FAQ open: the catalogue in its sections, the chosen product back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class SelectDeviceTypeTest {
    private val world = AddDeviceWorld()

    @After
    fun tearDown() = world.stop()

    @Test
    fun theChosenProductGoesBackToTheCaller() {
        val screen = world.start(SelectDeviceTypeActivity::class.java,
            Intent(world.app, SelectDeviceTypeActivity::class.java).putExtra("title", "Product model"))
        assertEquals("Product model", screen.findViewById<TextView>(R.id.text_title).text.toString())
        val types = screen.findViewById<RecyclerView>(R.id.rcv_device_type)
        // The catalogue arrives asynchronously, so the rows are read only once the adapter reports
        // at least one item; reading earlier would give an empty list.
        world.await { types.adapter!!.itemCount.takeIf { it > 0 } }
        val rows = world.rows(types)
        // Section headers and product rows use different layouts, so each row's text comes from
        // tv_title when it has one and otherwise from device_type_text; a row with neither would
        // throw here.
        val titles = rows.map { (it.findViewById<TextView>(R.id.tv_title) ?: it.findViewById(R.id.device_type_text)).text.toString() }
        assertEquals(listOf("Smart Light", "WB01", "WB02", "WB03", "WB04", "BL01", "RC01", "RC02", "RC03", "Smart Home", "SP01",
            "Smart Health", "BS01", "Coming soon from Example Studio", "DL09"), titles)

        screen.findViewById<View>(R.id.btn_search).performClick()
        screen.findViewById<EditText>(R.id.et_search).setText("lamp")
        val found = screen.findViewById<RecyclerView>(R.id.rcv_search_result)
        assertEquals(listOf("WB03", "DL09"), world.texts(found, R.id.device_type_text))
        // Index 1 is the second hit, DL09, so the id checked below is that product's rather than
        // WB03's.
        world.rows(found)[1].performClick()
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("SL-LAMP-NEW", shadowOf(screen).resultIntent.getParcelableExtra<TBProduct>("product")!!.id)
    }
}
