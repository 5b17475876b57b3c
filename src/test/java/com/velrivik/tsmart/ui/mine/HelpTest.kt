package com.velrivik.tsmart.ui.mine

import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.webkit.WebView
import com.velrivik.base.BaseApplication
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.TBProductCategory
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.ui.agreement.PrivacyActivity
import com.velrivik.tsmart.ui.mine.faq.FAQActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** J60, J64 and J65: the guides of a product, about us, and the notification settings. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class HelpTest {
    private val mine = MineFlow("eve@example.com")
    private val flow = mine.flow

    @After
    fun tearDown() = flow.stop()

    @Test
    fun aProductsGuidesOpenAsWebPages() {
        var categories: List<TBProductCategory>? = null
        TSmartApi.TSmartDevice().getProductList(object : HttpFormatCallback<List<TBProductCategory>>() {
            override fun onSuccess(task: IHttpBaseTask?, data: List<TBProductCategory>?) {
                categories = data
            }

            override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) = throw AssertionError(message)
        })
        val bulb = flow.await { categories }[0].productList[0]
        val faq = flow.open(FAQActivity::class.java, Intent().putExtra("product", bulb))
        assertEquals("Wi-Fi Bulb", flow.text(faq, R.id.tv_title))
        flow.await { if (mine.rows(faq, R.id.rc_item) == 2) true else null }

        mine.tapRow(faq, R.id.rc_item, 1, R.id.item_layout)
        val page = flow.next(faq)
        assertEquals("Pair over Bluetooth", flow.text(page, R.id.tv_title))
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
        assertEquals(2, agreement.getIntExtra("type", 0))
        mine.tap(about, R.id.privacy_layout)
        assertEquals(1, shadowOf(about).nextStartedActivity.getIntExtra("type", 0))

        // no store app here: the store's web page
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + about.packageName))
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
