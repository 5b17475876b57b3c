/*
 * Walks through the sign-up screen reached from login, with AccountFlow supplying the cloud,
 * typing, clicks and waits. openSignUp taps register and accepts the consent dialog, and only then
 * does the sign-up screen exist, so both tests start from it. The first test takes the emailed
 * code from the cloud and checks the 60-second resend countdown by moving the main looper's clock.
 * It then completes sign-up into a logged-in account with points. The second test raises each
 * error message in turn (bad email, existing account, short and long password, wrong code) and
 * checks that no account is created.
 */
package com.velrivik.tsmart.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Signing up from the login screen, and the checks of the sign-up form. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    private val flow = AccountFlow()

    @After
    fun tearDown() = flow.stop()

    /**
     * The login screen is returned too, because the first test checks that it finishes once
     * sign-up succeeds.
     */
    private fun openSignUp(): Pair<Activity, Activity> {
        val login = flow.open(ActivityLogin::class.java)
        flow.click(login, R.id.btn_register)
        flow.tapDialog(R.id.text_confirm) // the consent
        return login to flow.next(login)
    }

    @Test
    fun aCodeByEmailThenTheAccountLogsInWithItsPoints() {
        val (login, signUp) = openSignUp()
        assertTrue(signUp is ActivitySignUp)
        // Send starts out disabled while the email field is empty.
        assertFalse(signUp.findViewById<View>(R.id.tv_send).isEnabled)
        flow.type(signUp, R.id.email_layout, "bob@example.com")
        flow.click(signUp, R.id.tv_send)
        // The code is read from what the cloud recorded for this email, standing in for the user
        // reading the mail.
        val code = flow.await { flow.cloud.lastCode("bob@example.com") }

        // the send button waits 60 s before it sends again
        val send = signUp.findViewById<View>(R.id.tv_send)
        flow.await { if (flow.text(signUp, R.id.tv_send).startsWith("Send(")) true else null }
        assertFalse(send.isEnabled)
        // Idling for 59 s leaves the countdown running, and one more second ends it, bringing back
        // the plain Send text and the enabled state. The limit is therefore exactly 60 s of looper
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
        assertTrue(flow.text(signUp, R.id.tv_send).startsWith("Send("))
        assertFalse(send.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("Send", flow.text(signUp, R.id.tv_send))
        assertTrue(send.isEnabled)

        flow.type(signUp, R.id.pwd_layout, "password1")
        flow.type(signUp, R.id.code_layout, code)
        flow.click(signUp, R.id.btn_confirm)
        flow.await { if (signUp.isFinishing) true else null }
        flow.await { if (flow.events.contains(10)) true else null } // the points of the sign-up

        // RESULT_OK is how the sign-up screen reports success to login. Going back from sign-up
        // then closes login as well.
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).resultCode)
        assertTrue(TSmartApi.TSmartUser().hasLogin())
        assertEquals("bob@example.com", TSmartApi.TSmartUser().loginUser().email)
        assertTrue(flow.cloud.account("bob@example.com")!!.get("points").asInt > 0)
        assertTrue(flow.events.containsAll(listOf(0, 2, 8)))
        flow.back(signUp)
        assertTrue(login.isFinishing)
    }

    @Test
    fun theFormsChecksShowItsOwnMessages() {
        flow.account("bob@example.com", "password1")
        val (_, signUp) = openSignUp()
        // An email without @ fails the format check, and the tip is asserted at once with no
        // await.
        flow.type(signUp, R.id.email_layout, "bob.example.com")
        flow.click(signUp, R.id.tv_send)
        assertTrue(flow.shown(signUp, R.id.tv_account_tips))
        assertEquals("Please enter a valid email", flow.text(signUp, R.id.tv_account_tips))

        flow.type(signUp, R.id.email_layout, "bob@example.com") // an account that exists: 200110
        // Editing the email hides the earlier tip before any new send happens.
        assertFalse(flow.shown(signUp, R.id.tv_account_tips))
        flow.click(signUp, R.id.tv_send)
        flow.await { if (flow.shown(signUp, R.id.tv_account_tips)) true else null }
        assertEquals("This account already exists", flow.text(signUp, R.id.tv_account_tips))

        flow.type(signUp, R.id.email_layout, "cat@example.com")
        flow.click(signUp, R.id.tv_send)
        val code = flow.await { flow.cloud.lastCode("cat@example.com") }
        // A four-digit code different from the one sent is typed, so the code is always wrong.
        flow.type(signUp, R.id.code_layout, if (code == "0000") "0001" else "0000")
        for (password in listOf("passwor", "p".repeat(21))) { // 8 to 20 characters
            flow.type(signUp, R.id.pwd_layout, password)
            // The password tip appears only on confirm, not while typing. Both 7 characters and 21
            // characters fail the 8 to 20 rule.
            assertFalse(flow.shown(signUp, R.id.tv_pwd_tips))
            flow.click(signUp, R.id.btn_confirm)
            assertTrue(flow.shown(signUp, R.id.tv_pwd_tips))
        }
        flow.type(signUp, R.id.pwd_layout, "p".repeat(20))
        // Twenty characters pass, so the code is the only remaining failure. Its tip shows, the
        // password tip stays hidden, no account is created and the screen stays open.
        flow.click(signUp, R.id.btn_confirm) // a wrong code: 200115
        flow.await { if (flow.shown(signUp, R.id.tv_code_tips)) true else null }
        assertFalse(flow.shown(signUp, R.id.tv_pwd_tips))
        assertEquals(null, flow.cloud.account("cat@example.com"))
        assertFalse(signUp.isFinishing)
    }
}
