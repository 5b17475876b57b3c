package com.velrivik.tsmart.ui

import android.content.Intent
import android.webkit.WebView
import com.velrivik.base.BaseApplication
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.SPHelper
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.ui.agreement.PrivacyActivity
import com.velrivik.tsmart.user.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J3 and J7: logging in, the consent that the first login of an e-mail asks for with its links, and a refused login. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class LoginTest {
    private val flow = AccountFlow()

    @After
    fun tearDown() = flow.stop()

    @Test
    fun theFirstLoginAsksForConsentThenLogsIn() {
        flow.account("ann@example.com", "password1")
        val login = flow.open(ActivityLogin::class.java)
        flow.type(login, R.id.layout_pwd, "ann@example.com")
        assertFalse(login.findViewById<android.view.View>(R.id.btn_login).isEnabled)
        flow.type(login, R.id.layout_pwd_repeat, "password1")
        flow.click(login, R.id.btn_login)

        flow.tapDialog(R.id.text_cancel) // disagree: the second dialog, whose button leads back
        flow.tapDialog(R.id.text_confirm)
        assertFalse(TSmartApi.TSmartUser().hasLogin())
        flow.tapDialog(R.id.text_confirm) // accept
        flow.await { if (login.isFinishing) true else null }

        assertTrue(TSmartApi.TSmartUser().hasLogin())
        assertEquals(flow.cloud.account("ann@example.com")!!.get("familyId").asString, Constant.FAMILYID)
        assertEquals(listOf(10, 0, 2, 8), flow.events)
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
        flow.await { if (flow.shown(login, R.id.tv_login_fail_tips)) true else null } // 200109
        assertTrue(login.findViewById<android.view.View>(R.id.layout_pwd).isSelected)
        assertFalse(login.isFinishing)
        assertFalse(TSmartApi.TSmartUser().hasLogin())

        flow.type(login, R.id.layout_pwd_repeat, "password1")
        assertFalse(flow.shown(login, R.id.tv_login_fail_tips))
        assertFalse(login.findViewById<android.view.View>(R.id.layout_pwd).isSelected)
    }

    @Test
    fun theConsentsLinksShowThePolicyAndTheAgreement() {
        for ((type, page) in listOf(1 to "privacy", 2 to "agreement")) {
            val privacy = flow.open(PrivacyActivity::class.java, Intent().putExtra("type", type))
            val web = privacy.findViewById<WebView>(R.id.web_view)
            assertEquals("${flow.cloud.url}/page/$page", flow.await { shadowOf(web).lastLoadedUrl })
        }
    }
}
