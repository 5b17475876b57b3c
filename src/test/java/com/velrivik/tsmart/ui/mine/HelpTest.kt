/*
 * Walks the help screens a signed-in user reaches. The first test follows the FAQ route from any
 * activity to the product list, then a product's guide list, then a guide page loaded in a
 * WebView. The second covers the About Us rows that start the agreement, the policy and the store
 * page; the third covers the notification settings row. Each step takes the activity the previous
 * one started through flow.next, and taps go through MineFlow so the screens' click guard lets
 * them through. The account is made and signed in when the class is built, and tearDown stops the
 * flow.
 */
package com.velrivik.tsmart.ui.mine

import android.app.Activity
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.webkit.WebView
import com.velrivik.base.utils.RouterRuler
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.ui.agreement.PrivacyActivity
import com.velrivik.tsmart.ui.mine.faq.FAQActivity
import com.velrivik.tsmart.ui.mine.faq.FAQProductActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The guides of a product, about us, and the notification settings. */
@RunWith(RobolectricTestRunner::class)
class HelpTest {
    private val mine = MineFlow("eve@example.com")
    private val flow = mine.flow

    @After
    fun tearDown() = flow.stop()

    @Test
    fun aProductsGuidesOpenAsWebPages() {
        // The router can open the FAQ from any started activity, so a plain Activity serves as the
        // caller.
        val setup = Robolectric.buildActivity(Activity::class.java).setup().get() // e.g. the Wi-Fi set-up
        RouterRuler.getInstance().startFAQActivity(setup)
        val products = flow.next(setup)
        assertTrue(products is FAQProductActivity)
        assertEquals("FAQ", flow.text(products, R.id.text_title))
        // The product list loads from the cloud; more than one row means the section header plus
        // at least one product, so position 1 exists before it is tapped.
        flow.await { if (mine.rows(products, R.id.rcv_device_type) > 1) true else null }
        mine.tapRow(products, R.id.rcv_device_type, 1, 0) // the first product, under its section's title

        val faq = flow.next(products)
        assertTrue(faq is FAQActivity)
        assertEquals("Wi-Fi Bulb", flow.text(faq, R.id.tv_title))
        // Two guide rows must be shown before row 1, the second guide, is tapped; item_layout is
        // the clickable view inside the row, not the row itself.
        flow.await { if (mine.rows(faq, R.id.rc_item) == 2) true else null }
        mine.tapRow(faq, R.id.rc_item, 1, R.id.item_layout)
        val page = flow.next(faq)
        assertEquals("Pair over Bluetooth", flow.text(page, R.id.tv_title))
        // The page's address is built on the cloud's base URL, so it is compared against
        // flow.cloud.url rather than a fixed host.
        assertEquals(flow.cloud.url + "/page/guide-ble", shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }

    @Test
    fun aboutUsRatesTheAppAndOpensTheAgreementAndThePolicy() {
        val about = flow.open(AboutUsActivity::class.java)
        val version = about.findViewById<android.view.View>(R.id.app_version_layout)
        assertEquals("2.4.2.300", version.findViewById<android.widget.TextView>(R.id.tv_right).text.toString())

        mine.tap(about, R.id.agreement_layout)
        val agreement = shadowOf(about).nextStartedActivity
        assertEquals(PrivacyActivity::class.java.name, agreement.component!!.className)
        // The agreement and the policy open the same PrivacyActivity and differ only by the "type"
        // extra: 2 for the agreement, 1 for the policy.
        assertEquals(2, agreement.getIntExtra("type", 0))
        mine.tap(about, R.id.privacy_layout)
        assertEquals(1, shadowOf(about).nextStartedActivity.getIntExtra("type", 0))

        // no store app here: the store's web page
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + about.packageName))
        // Registering a resolver for the web intent gives the rate row an activity to start for
        // the store's page; the tap is then checked by the data URI of the intent it starts.
        shadowOf(about.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        mine.tap(about, R.id.rate_layout)
        assertEquals(web.data, shadowOf(about).nextStartedActivity.data)
    }

    @Test
    fun theNotificationSettingsShowTheEventRow() {
        val settings = flow.open(NotificationActivity::class.java)
        val row = settings.findViewById<android.view.View>(R.id.notification_item)
        assertEquals("Event notification", row.findViewById<android.widget.TextView>(R.id.iv_left).text.toString())
    }
}
