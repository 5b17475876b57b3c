package com.velrivik.tsmart.ui

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import android.webkit.WebView
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.SPHelper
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

/** Logging in, the consent that the first login of an e-mail asks for with its links, and a refused login. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * A new AccountFlow for each test instance, stopped in tearDown after every test.
     */
    private val flow = AccountFlow()

    @After
    fun tearDown() = flow.stop()

    /**
     * An e-mail never logged in before gets the consent dialog; refusing and coming back is tried
     * before accepting.
     */
    @Test
    fun theFirstLoginAsksForConsentThenLogsIn() {
        flow.account("ann@example.com", "password1")
        val login = flow.open(ActivityLogin::class.java)
        flow.type(login, R.id.layout_pwd, "ann@example.com")
        // With only the e-mail typed, the login button stays disabled.
        assertFalse(login.findViewById<android.view.View>(R.id.btn_login).isEnabled)
        flow.type(login, R.id.layout_pwd_repeat, "password1")
        flow.click(login, R.id.btn_login)

        flow.tapDialog(R.id.text_cancel) // disagree: the second dialog, whose button leads back
        // Confirming on the refusal dialog returns to the consent dialog without logging in.
        flow.tapDialog(R.id.text_confirm)
        assertFalse(TSmartApi.TSmartUser().hasLogin())
        flow.tapDialog(R.id.text_confirm) // accept
        // Waits for the login screen to finish; the block gives null until then.
        flow.await { if (login.isFinishing) true else null }

        assertTrue(TSmartApi.TSmartUser().hasLogin())
        // The family id kept after login is the one the cloud holds for this account.
        assertEquals(flow.cloud.account("ann@example.com")!!.get("familyId").asString, Constant.FAMILYID)
        // The events, exactly and in this order.
        assertEquals(listOf(10, 0, 2, 8), flow.events)
        // After consent the account is no longer a first login, so its next login skips the
        // dialog.
        assertFalse(SPHelper.getAccountIsFirstLogin("ann@example.com"))
    }

    @Test
    fun aWrongPasswordShowsTheTipUntilTheInputChanges() {
        flow.account("ann@example.com", "password1")
        SPHelper.setAccount("ann@example.com") // consented before: no dialog
        val login = flow.open(ActivityLogin::class.java)
        flow.type(login, R.id.layout_pwd, "ann@example.com")
        flow.type(login, R.id.layout_pwd_repeat, "password2")
        flow.click(login, R.id.btn_login)
        // The tip is awaited, since it comes with the cloud's answer.
        flow.await { if (flow.shown(login, R.id.tv_login_fail_tips)) true else null } // 200109
        // The layout_pwd field is selected while the tip shows.
        assertTrue(login.findViewById<android.view.View>(R.id.layout_pwd).isSelected)
        assertFalse(login.isFinishing)
        assertFalse(TSmartApi.TSmartUser().hasLogin())

        // Changing the password clears both the tip and the selection at once, without waiting for
        // the cloud.
        flow.type(login, R.id.layout_pwd_repeat, "password1")
        assertFalse(flow.shown(login, R.id.tv_login_fail_tips))
        assertFalse(login.findViewById<android.view.View>(R.id.layout_pwd).isSelected)
    }

    @Test
    fun theConsentsLinksShowThePolicyAndTheAgreement() {
        // No account is made here: the consent dialog is expected straight after the tap, before
        // any answer from the cloud.
        val login = flow.open(ActivityLogin::class.java)
        flow.type(login, R.id.layout_pwd, "ann@example.com")
        flow.type(login, R.id.layout_pwd_repeat, "password1")
        flow.click(login, R.id.btn_login)
        val consent = DialogUtil.getDialog().findViewById<TextView>(R.id.text_mon).text as Spanned
        for ((link, page) in listOf("User agreement" to "agreement", "Privacy Policy" to "privacy")) {
            // Each link text must carry exactly one ClickableSpan over its range, or single()
            // fails.
            val at = consent.indexOf(link)
            consent.getSpans(at, at + link.length, ClickableSpan::class.java).single().onClick(login.window.decorView)
            // Each link starts a new screen, taken from the login screen.
            val privacy = flow.next(login)
            val web = privacy.findViewById<WebView>(R.id.web_view)
            // The page loaded is the cloud's url plus /page/ and "agreement" or "privacy".
            assertEquals("${flow.cloud.url}/page/$page", flow.await { shadowOf(web).lastLoadedUrl })
        }
    }
}
