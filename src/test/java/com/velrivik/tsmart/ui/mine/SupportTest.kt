package com.velrivik.tsmart.ui.mine

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.velrivik.tsmart.home.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A replacement request by order number, and e-mailing support with its draft. */
@RunWith(RobolectricTestRunner::class)
class SupportTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own MineFlow.
     */
    private val mine = MineFlow("fay@example.com")
    private val flow = mine.flow

    @After
    fun tearDown() = flow.stop()

    /**
     * Types into the field with id accout_layout, which these tests use as the order-number input.
     */
    private fun orderNumber(replace: Activity, text: String) =
        flow.type(replace, R.id.accout_layout, text)

    @Test
    fun aReplacementIsRequestedByItsOrderNumber() {
        val replace = flow.open(ReplaceActivity::class.java)
        assertFalse(replace.findViewById<View>(R.id.btn_confirm).isEnabled)
        orderNumber(replace, "112-4567890-1234567")
        mine.tap(replace, R.id.btn_confirm)
        // The block gives null until the screen is finishing, which here follows a completed
        // request.
        flow.await { if (replace.isFinishing) true else null }
        assertEquals("Applied successfully", ShadowToast.getTextOfLatestToast())
        val replacements = flow.cloud.account("fay@example.com")!!.getAsJsonArray("replacements")
        // The number reaches the cloud as originalId exactly as typed, dashes included.
        assertEquals("112-4567890-1234567", replacements[0].asJsonObject.get("originalId").asString)
    }

    @Test
    fun aMalformedOrderNumberIsShownWrongAndNotSent() {
        val replace = flow.open(ReplaceActivity::class.java)
        // Each number breaks the valid 3-7-7 digit layout in one way: six digits at the end, four
        // at the start, an extra dash, or a letter among the digits.
        for (number in listOf("112-4567890-123456", "1124-567890-1234567", "112-4567890-12345-7", "112-45678a0-1234567")) {
            orderNumber(replace, number)
            assertFalse(flow.shown(replace, R.id.order_error_tips)) // editing clears the error
            mine.tap(replace, R.id.btn_confirm)
            assertTrue(number, flow.shown(replace, R.id.order_error_tips))
            // The field is also marked selected while the error tip shows.
            assertTrue(replace.findViewById<View>(R.id.accout_layout).isSelected)
        }
        // Nothing was sent: the screen stayed open and replacements is still empty.
        assertFalse(replace.isFinishing)
        assertEquals(0, flow.cloud.account("fay@example.com")!!.getAsJsonArray("replacements").size())
    }

    /** Leaves the e-mail screen by back and the sheet's choice (0 save, 1 delete); the result type. */
    private fun leave(email: Activity, choice: Int): Int {
        email.onBackPressed()
        // Back does not leave at once; it opens a sheet, which is the latest dialog.
        val sheet = ShadowDialog.getLatestDialog() as Dialog
        // The sheet's photo buttons stand for the choice: bt_take_photo saves, bt_select_photo
        // deletes.
        mine.tap(sheet.findViewById<View>(if (choice == 0) R.id.bt_take_photo else R.id.bt_select_photo))
        assertTrue(email.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(email).resultCode)
        return shadowOf(email).resultIntent.getIntExtra("type", 0)
    }

    private fun content(email: Activity) = email.findViewById<EditText>(R.id.et_content).text.toString()

    @Test
    fun anEmailIsSentWithTheAppAndAccountDetails() {
        val email = flow.open(EmailUsActivity::class.java)
        assertTrue(content(email).contains("Account: fay@example.com"))
        email.findViewById<EditText>(R.id.et_content).setText("The light blinks\nat night")
        mine.tap(email, R.id.tv_right1)
        flow.await { if (email.isFinishing) true else null }
        // Sending gives type 1; leave() gives 2 for a saved draft and 3 for a deleted one.
        assertEquals(1, shadowOf(email).resultIntent.getIntExtra("type", 0))
        val mail = flow.cloud.account("fay@example.com")!!.getAsJsonArray("mails")[0].asJsonObject
        assertEquals("support@company.example", mail.get("sendTo").asString)
        // The line break reaches the cloud as <br>.
        assertEquals("The light blinks<br>at night", mail.get("content").asString)
    }

    @Test
    fun theDraftIsKeptUntilDeleted() {
        var email = flow.open(EmailUsActivity::class.java)
        // The opening text with the account details, expected back once the draft is deleted.
        val template = content(email)
        email.findViewById<EditText>(R.id.et_content).setText("Half written")
        assertEquals(2, leave(email, 0))

        email = flow.open(EmailUsActivity::class.java)
        assertEquals("Half written", content(email))
        assertEquals(3, leave(email, 1))

        email = flow.open(EmailUsActivity::class.java)
        assertEquals(template, content(email))
        // Neither saving nor deleting a draft sends mail.
        assertEquals(0, flow.cloud.account("fay@example.com")!!.getAsJsonArray("mails").size())
    }
}
