/*
 * Exercises the points centre with a fresh MineFlow per test, whose constructor signs in and earns
 * points once for each device name given. The balances checked follow from that count: two devices
 * give 100, seven give 350, one gives 50. The centre opens with the balance passed as the "total"
 * extra, as the Mine tab passes it. From there the tests follow it into the histories, a product's
 * detail, the order form, the address form and the success screen. Assertions read both the
 * screens and the account held by flow.cloud, so a redeemed order must change the cloud balance as
 * well as the shown one.
 */
package com.velrivik.tsmart.ui.mine

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Switch
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.ui.mine.centre.EditAddressActivity
import com.velrivik.tsmart.ui.mine.centre.OrderDetailActivity
import com.velrivik.tsmart.ui.mine.centre.PointGuideActivity
import com.velrivik.tsmart.ui.mine.centre.PointHistroyActivity
import com.velrivik.tsmart.ui.mine.centre.ProductDetailActivity
import com.velrivik.tsmart.ui.mine.centre.RedeemHistroyActivity
import com.velrivik.tsmart.ui.mine.centre.SubmitOrderActivity
import com.velrivik.tsmart.ui.mine.centre.SubmitOrderSuccessActivity
import com.velrivik.tsmart.ui.mine.centre.UserCentreActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The points centre that the Mine tab opens, its histories, and redeeming a product. */
@RunWith(RobolectricTestRunner::class)
class PointsCentreTest {
    /**
     * lateinit because each test builds its MineFlow with its own email and device count; flow is
     * a getter so it reads whichever MineFlow the test set, and tearDown throws if a test never
     * set one.
     */
    private lateinit var mine: MineFlow
    private val flow get() = mine.flow

    @After
    fun tearDown() = flow.stop()

    /** The centre as the Mine tab's card opens it, with the balance the tab shows. */
    private fun centre(): UserCentreActivity =
        flow.open(UserCentreActivity::class.java, Intent().putExtra("total", mine.points().toString()))

    private fun type(screen: android.app.Activity, id: Int, text: String) =
        screen.findViewById<EditText>(id).setText(text)

    @Test
    fun theCentreShowsTheBalanceTheProductsAndTheHistories() {
        mine = MineFlow("ann@example.com", "dev-1", "dev-2")
        val centre = centre()
        assertEquals("100", flow.text(centre, R.id.point_value))
        // The products load after the screen opens, so the list is awaited until it holds both
        // before anything else is tapped.
        flow.await { if (mine.rows(centre, R.id.rv_product) == 2) true else null }

        mine.tap(centre, R.id.point_history)
        val history = flow.next(centre)
        assertTrue(history is PointHistroyActivity)
        assertEquals("100", flow.text(history, R.id.point_value))
        // The history list is only required to hold two or more rows once it loads.
        flow.await { if (mine.rows(history, R.id.rv_history) >= 2) true else null }

        mine.tap(centre, R.id.redeem_history)
        assertTrue(flow.next(centre) is RedeemHistroyActivity)
        mine.tap(centre, R.id.point_guide)
        assertTrue(flow.next(centre) is PointGuideActivity)
    }

    @Test
    fun aProductIsRedeemedToANewAddressAndTheOrderListed() {
        mine = MineFlow("bea@example.com", "dev-1", "dev-2", "dev-3", "dev-4", "dev-5", "dev-6", "dev-7")
        // Seven earnings at 50 points each give 350: enough for one 300-point plug, leaving 50,
        // but not for two at 600.
        assertEquals(350, mine.points())
        val centre = centre()
        flow.await { if (mine.rows(centre, R.id.rv_product) == 2) true else null }
        mine.tapRow(centre, R.id.rv_product, 1, R.id.product_layout) // the plug, 300 points
        val detail = flow.next(centre)
        assertTrue(detail is ProductDetailActivity)
        assertEquals("Smart Plug", flow.text(detail, R.id.product_name))
        // The indicator shows when the product has more than one picture; the plug has two.
        assertTrue(flow.shown(detail, R.id.indicator)) // two pictures

        mine.tap(detail, R.id.buy)
        val order = flow.next(detail)
        assertTrue(order is SubmitOrderActivity)
        flow.await { if (flow.shown(order, R.id.add_address)) true else null }
        // The order starts with no address, so only add_address is shown and buying stays disabled
        // until one is saved.
        assertFalse(order.findViewById<View>(R.id.buy).isEnabled)

        mine.tap(order, R.id.add_address)
        val edit = flow.next(order)
        assertTrue(edit is EditAddressActivity)
        type(edit, R.id.first_name, "Bea")
        type(edit, R.id.last_name, "Stone")
        type(edit, R.id.phone_number, "5550100")
        type(edit, R.id.address1, "12 High Street")
        type(edit, R.id.state, "Oregon")
        type(edit, R.id.code, "97201")
        edit.findViewById<Switch>(R.id.st_right).isChecked = true
        mine.tap(edit, R.id.tv_save)
        // Saving finishes the edit screen once the address is stored; flow.back then returns to
        // the order screen so it can show the new address.
        flow.await { if (edit.isFinishing) true else null }
        flow.back(edit)
        val address = flow.cloud.account("bea@example.com")!!.getAsJsonArray("addresses")[0].asJsonObject
        // The cloud keeps the address field as "\n12 High Street": a leading newline before the
        // only address line filled in.
        assertEquals("\n12 High Street", address.get("address").asString)
        assertEquals("Bea Stone", flow.text(order, R.id.user_name))
        assertTrue(order.findViewById<View>(R.id.buy).isEnabled)

        // two plugs cost more than the balance
        mine.tap(order, R.id.plus)
        // Two plugs make the total 2 × 300 = 600 points against a 350 balance; minus brings it
        // back to one plug and re-enables buying.
        assertFalse(order.findViewById<View>(R.id.buy).isEnabled)
        assertEquals("600 points", flow.text(order, R.id.point_total))
        mine.tap(order, R.id.minus)
        assertTrue(order.findViewById<View>(R.id.buy).isEnabled)

        mine.tap(order, R.id.buy)
        val success = flow.next(order)
        assertTrue(success is SubmitOrderSuccessActivity)
        // After one plug at 300 the balance is 350 − 300 = 50, both in the cloud account and on
        // the centre still open beneath.
        assertEquals(50, mine.points())
        assertEquals("50", flow.text(centre, R.id.point_value)) // Event 9
        mine.tap(success, R.id.tv_confirm)
        flow.back(success)
        // Confirming on the success screen also finishes the order and the detail screens, each
        // popped with flow.back on the way back to the centre.
        assertTrue(order.isFinishing)
        flow.back(order)
        assertTrue(detail.isFinishing)

        mine.tap(centre, R.id.redeem_history)
        val redeemed = flow.next(centre)
        flow.await { if (mine.rows(redeemed, R.id.rv_history) == 1) true else null }
        mine.tapRow(redeemed, R.id.rv_history, 0, 0)
        val orderDetail = flow.next(redeemed)
        assertTrue(orderDetail is OrderDetailActivity)
        // The order detail loads asynchronously, so its total is awaited before the state and name
        // are read.
        flow.await { if (flow.text(orderDetail, R.id.point_total) == "300 points") true else null }
        assertEquals("Status: Unshipped", flow.text(orderDetail, R.id.order_state))
        assertEquals("Bea Stone", flow.text(orderDetail, R.id.user_name))
    }

    @Test
    fun onlyABalanceThatCoversThePriceOpensTheOrder() {
        mine = MineFlow("cid@example.com", "dev-1")
        val centre = centre() // 50 points
        flow.await { if (mine.rows(centre, R.id.rv_product) == 2) true else null }
        mine.tapRow(centre, R.id.rv_product, 1, R.id.product_layout)
        val detail = flow.next(centre)
        mine.tap(detail, R.id.buy)
        // The detail screen starts no activity when the balance is short; it only shows the toast.
        assertNull(shadowOf(detail).nextStartedActivity)
        assertEquals("Insufficient point balance，earn more points to redeem", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theAddressFormShowsEachWrongFieldAndSendsNothing() {
        mine = MineFlow("dan@example.com")
        val edit = flow.open(EditAddressActivity::class.java)
        type(edit, R.id.first_name, "Dan")
        type(edit, R.id.address1, "Short st") // under 10 characters
        type(edit, R.id.state, "Ohio")
        type(edit, R.id.code, "43-01")
        mine.tap(edit, R.id.tv_save)
        // After one save the tips show just for the fields left empty or wrong: first name and
        // state pass, last name and phone are empty, and the short address line and the dashed
        // code fail.
        assertFalse(flow.shown(edit, R.id.first_name_tips))
        assertFalse(flow.shown(edit, R.id.state_tips))
        for (tip in listOf(R.id.last_name_tips, R.id.phone_number_tips, R.id.address1_tips, R.id.code_tips)) {
            assertTrue(flow.shown(edit, tip))
        }
        assertFalse(edit.isFinishing)
        assertEquals(0, flow.cloud.account("dan@example.com")!!.getAsJsonArray("addresses").size())

        // The tip clears as the text changes, without another save: "Short street 4" has 14
        // characters.
        type(edit, R.id.address1, "Short street 4")
        assertFalse(flow.shown(edit, R.id.address1_tips))
    }
}
