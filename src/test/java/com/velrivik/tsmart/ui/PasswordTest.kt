package com.velrivik.tsmart.ui

import android.app.Activity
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

/** A new password by a code sent by e-mail, logged out and logged in, and the checks on the way. */
@RunWith(RobolectricTestRunner::class)
class PasswordTest {
    /**
     * A new AccountFlow for each test instance, stopped in tearDown after every test.
     */
    private val flow = AccountFlow()

    @After
    fun tearDown() = flow.stop()

    /**
     * Types the e-mail on the login screen and taps forget_password; it returns the login screen
     * and the screen it started.
     */
    private fun forgotFromLogin(email: String): Pair<Activity, Activity> {
        val login = flow.open(ActivityLogin::class.java)
        flow.type(login, R.id.layout_pwd, email)
        flow.click(login, R.id.forget_password)
        return login to flow.next(login)
    }

    @Test
    fun aForgottenPasswordIsResetAndLogsIn() {
        flow.account("dan@example.com", "password1")
        val (login, account) = forgotFromLogin("dan@example.com")
        // The account screen is filled with the e-mail typed on the login screen.
        assertTrue(account is ActivityForgetInputAccout)
        assertEquals("dan@example.com", account.findViewById<View>(R.id.accout_layout)
            .findViewById<android.widget.EditText>(R.id.text_value).text.toString())
        flow.click(account, R.id.btn_confirm)
        // The code the cloud sent for this e-mail; awaited, since it exists only after the
        // confirm.
        val code = flow.await { flow.cloud.lastCode("dan@example.com") }
        val codeScreen = flow.next(account)
        assertTrue(codeScreen is ActivityForgetInputCode)
        flow.type(codeScreen, R.id.accout_layout, code)
        flow.click(codeScreen, R.id.btn_confirm)
        val newPassword = flow.next(codeScreen)
        assertTrue(newPassword is ActivityForgetConfirmPwd)
        flow.type(newPassword, R.id.layout_pwd, "password2")
        flow.type(newPassword, R.id.layout_pwd_repeat, "password2")
        flow.click(newPassword, R.id.btn_confirm)
        // Waits for the new-password screen to finish; the block gives null until then.
        flow.await { if (newPassword.isFinishing) true else null }

        assertTrue(TSmartApi.TSmartUser().hasLogin()) // with the new password
        // The events include 0, 2 and 8.
        assertTrue(flow.events.containsAll(listOf(0, 2, 8)))
        flow.back(flow.back(flow.back(newPassword))) // the chain closes with RESULT_OK, login too
        assertTrue(codeScreen.isFinishing && account.isFinishing && login.isFinishing)
    }

    @Test
    fun anUnknownAccountAWrongCodeAndBadPasswordsShowTheScreensMessages() {
        // No account is made for this e-mail.
        val (_, unknown) = forgotFromLogin("eve@example.com") // 200112
        flow.click(unknown, R.id.btn_confirm)
        // The message is awaited, since it comes with the cloud's answer.
        flow.await { if (flow.shown(unknown, R.id.accout_no_exist_tips)) true else null }
        assertEquals("This account does not exist", flow.text(unknown, R.id.accout_no_exist_tips))

        flow.account("dan@example.com", "password1")
        val (_, account) = forgotFromLogin("dan@example.com")
        flow.click(account, R.id.btn_confirm)
        val code = flow.await { flow.cloud.lastCode("dan@example.com") }
        val codeScreen = flow.next(account)
        // Three digits keep the confirm button disabled.
        flow.type(codeScreen, R.id.accout_layout, "123")
        assertFalse(codeScreen.findViewById<View>(R.id.btn_confirm).isEnabled) // 4 digits
        // A code sure to differ from the one sent: 4321 if the sent code is 1234, else 1234.
        flow.type(codeScreen, R.id.accout_layout, if (code == "1234") "4321" else "1234")
        flow.click(codeScreen, R.id.btn_confirm)
        flow.await { if (flow.shown(codeScreen, R.id.accout_no_exist_tips)) true else null }
        assertEquals("Wrong verification code", flow.text(codeScreen, R.id.accout_no_exist_tips))

        // The real code then passes to the new-password screen.
        flow.type(codeScreen, R.id.accout_layout, code)
        flow.click(codeScreen, R.id.btn_confirm)
        val newPassword = flow.next(codeScreen)
        // Seven characters, one short of the 8 needed, keep confirm disabled.
        flow.type(newPassword, R.id.layout_pwd, "passwor")
        flow.type(newPassword, R.id.layout_pwd_repeat, "passwor")
        assertFalse(newPassword.findViewById<View>(R.id.btn_confirm).isEnabled) // 8 or more
        flow.type(newPassword, R.id.layout_pwd, "password2")
        flow.type(newPassword, R.id.layout_pwd_repeat, "password3")
        flow.click(newPassword, R.id.btn_confirm)
        // The mismatch is shown at once, with no await.
        assertTrue(flow.shown(newPassword, R.id.tv_fail_tips))
        assertEquals("The passwords do not match", flow.text(newPassword, R.id.tv_fail_tips))
        flow.logIn("dan@example.com", "password1") // unchanged
    }

    @Test
    fun thePasswordIsChangedFromTheProfile() {
        flow.account("dan@example.com", "password1")
        flow.logIn("dan@example.com", "password1")
        val profile = flow.open(com.velrivik.tsmart.ui.mine.EditUserInfoAcitivity::class.java)
        flow.click(profile, R.id.change_pwd_item)
        val account = flow.next(profile)
        assertTrue(account is ActivityForgetInputAccout)
        val email = account.findViewById<View>(R.id.accout_layout).findViewById<android.widget.EditText>(R.id.text_value)
        assertEquals("dan@example.com", email.text.toString())
        // Coming from the profile, the e-mail field cannot be edited.
        assertFalse(email.isEnabled)
        flow.click(account, R.id.btn_confirm)
        val code = flow.await { flow.cloud.lastCode("dan@example.com") }
        val codeScreen = flow.next(account)
        flow.type(codeScreen, R.id.accout_layout, code)
        flow.click(codeScreen, R.id.btn_confirm)
        val newPassword = flow.next(codeScreen)
        flow.type(newPassword, R.id.layout_pwd, "password2")
        flow.type(newPassword, R.id.layout_pwd_repeat, "password2")
        flow.click(newPassword, R.id.btn_confirm)
        // This path ends on a success screen instead of finishing the new-password screen.
        val done = flow.next(newPassword)
        assertTrue(done is ChangePasswordSuccessActivity)
        flow.click(done, R.id.tv_confirm)
        // Four backs from the success screen close the chain.
        flow.back(flow.back(flow.back(flow.back(done))))
        assertTrue(newPassword.isFinishing && codeScreen.isFinishing && account.isFinishing)
        // The new password now logs in.
        flow.logIn("dan@example.com", "password2")
    }
}
