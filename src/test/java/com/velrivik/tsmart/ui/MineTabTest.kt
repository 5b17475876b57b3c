/*
 * Robolectric tests of Home's Mine tab on a 360 by 800 dp screen, with AppRun as the app's cloud.
 * mine() opens the tab and waits until the user's points are in. tap() waits out the click guard
 * and returns the Intent the tap started. The tests cover the header and points, logging out, the
 * entries when signed out and signed in, and the clock and theme settings. Each of these is
 * checked against the views, SPHelper, AppRun.paths or AppCompatDelegate.
 */
package com.velrivik.tsmart.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import com.soldaren.smartlight.AppRun
import com.velrivik.base.constant.Constant
import com.velrivik.base.event.Event
import com.velrivik.base.utils.SPHelper
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.ui.mine.AboutUsActivity
import com.velrivik.tsmart.ui.mine.EditUserInfoAcitivity
import com.velrivik.tsmart.ui.mine.EmailUsActivity
import com.velrivik.tsmart.ui.mine.ReplaceActivity
import com.velrivik.tsmart.ui.mine.centre.UserCentreActivity
import com.velrivik.tsmart.ui.mine.faq.FAQProductActivity
import com.velrivik.tsmart.ui.mine.report.ReportIssueActivity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Home's Mine tab (header and points, log out, theme, 24-hour clock, website, the entries to Mine's screens). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class MineTabTest {
    /**
     * A new AppRun for each test instance; tearDown stops it after every test.
     */
    private val run = AppRun()

    @After
    fun tearDown() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) // as MyApp sets it in the next test
        run.stop()
    }

    /**
     * Opens Home and shows its Mine tab, the second child of ll_tabs.
     */
    private fun mine(): Activity {
        val home = run.home()
        home.findViewById<ViewGroup>(R.id.ll_tabs).getChildAt(1).performClick()
        // Waits until the login/logout button is on screen.
        run.await { home.findViewById<View>(R.id.bt_login).takeIf { it.isShown } }
        run.settle() // the user's points are in (an answer after logging out would show them again)
        return home
    }

    /**
     * The shown text of a TextView on Home, found by id.
     */
    private fun text(home: Activity, id: Int) = home.findViewById<TextView>(id).text.toString()

    /** The screen the tap opened, with the click guard (500 ms) passed. */
    private fun tap(home: Activity, id: Int): Intent {
        // 600 ms is more than the 500 ms guard, so this tap is not dropped as a repeat of the last
        // one.
        Thread.sleep(600)
        // Cleared so that the Intent returned is the one this tap started.
        shadowOf(home).clearNextStartedActivities()
        home.findViewById<View>(id).performClick()
        return shadowOf(home).nextStartedActivity
    }

    @Test
    fun theHeaderShowsTheUserAndTheirPoints() {
        val user = run.signUp()
        val home = mine()
        assertEquals(user.userName, text(home, R.id.text_name))
        // no avatar: the default head
        assertEquals(R.drawable.mine_haed_icon_big, shadowOf(home.findViewById<ImageView>(R.id.user_image).drawable).createdFromResId)
        // Signed in, the button offers to log out.
        assertEquals(home.getString(R.string.login_out), text(home, R.id.bt_login))
        // Awaited, since the points come from the cloud and the field is empty until then.
        assertEquals("100", run.await { text(home, R.id.point_value).takeIf { it.isNotEmpty() } })

        // An event of type 9 with content "30" takes 30 off the 100 shown: 100 - 30 = 70.
        EventBus.getDefault().post(Event().apply { type = 9; content = "30" })
        assertEquals("70", text(home, R.id.point_value))
        // An event of type 10 brings the total back; it is awaited, since it comes from the cloud
        // again.
        EventBus.getDefault().post(Event().apply { type = 10 })
        run.await { text(home, R.id.point_value).takeIf { it == "100" } }

        val centre = tap(home, R.id.layout_inside_center)
        assertEquals(UserCentreActivity::class.java.name, centre.component!!.className)
        // The points centre is given the shown total as the extra "total".
        assertEquals("100", centre.getStringExtra("total"))
        home.findViewById<View>(R.id.center_close).performClick()
        // center_close hides layout_inside_center.
        assertFalse(home.findViewById<View>(R.id.layout_inside_center).isShown)
    }

    @Test
    fun logOutIsConfirmedThenTheHeaderAndTheFamilyAreCleared() {
        run.signUp()
        val home = mine()
        // Logging out asks for a confirmation first.
        home.findViewById<View>(R.id.bt_login).performClick()
        run.dialog(com.velrivik.base.R.id.text_confirm).findViewById<View>(com.velrivik.base.R.id.text_confirm).performClick()
        // Once confirmed, the button turns back to login_in; the rest is checked after that.
        run.await { text(home, R.id.bt_login).takeIf { it == home.getString(R.string.login_in) } }
        assertEquals(home.getString(R.string.user), text(home, R.id.text_name))
        // The header goes back to the default user, with no points, no family and no login.
        assertEquals("", text(home, R.id.point_value))
        assertEquals("", Constant.FAMILYID)
        assertFalse(TSmartApi.TSmartUser().hasLogin())
    }

    @Test
    fun theEntriesOpenMinesScreensOrAskForALogin() {
        // No signUp yet, so the tab shows the signed-out header.
        val signedOut = mine()
        assertEquals(signedOut.getString(R.string.user), text(signedOut, R.id.text_name))
        assertEquals(signedOut.getString(R.string.login_in), text(signedOut, R.id.bt_login))
        AppRun.paths.clear()
        // Five entries, each tapped 600 ms after the last to pass the click guard; each one routes
        // to /user/ActivityForLogin.
        for (id in listOf(R.id.user_info, R.id.repair, R.id.vont_email_layout, R.id.vont_faq_layout, R.id.bt_login)) {
            Thread.sleep(600)
            signedOut.findViewById<View>(id).performClick()
        }
        // One login route for each of the five taps.
        assertEquals(List(5) { "/user/ActivityForLogin" }, AppRun.paths)
        // The website entry needs no login; it starts a VIEW Intent for the site's address.
        val site = tap(signedOut, R.id.vont_website_layout)
        assertEquals(Intent.ACTION_VIEW, site.action)
        assertEquals(Uri.parse("https://www.brand.example/"), site.data)

        run.signUp()
        // Home is opened again after signing up, so the header and entries act as signed in.
        val home = mine()
        // Six entries, each mapped to the screen it must start.
        val screens = mapOf(R.id.user_info to EditUserInfoAcitivity::class.java, R.id.repair to ReportIssueActivity::class.java,
            R.id.replace to ReplaceActivity::class.java, R.id.vont_about_layout to AboutUsActivity::class.java,
            R.id.vont_email_layout to EmailUsActivity::class.java, R.id.vont_faq_layout to FAQProductActivity::class.java)
        for ((id, screen) in screens) {
            assertEquals(screen.name, tap(home, id).component!!.className)
        }
    }

    @Test
    fun theClockAndTheThemeAreKept() {
        val home = mine()
        // The switch sits inside vont_clock_layout.
        val clock = home.findViewById<View>(R.id.vont_clock_layout).findViewById<Switch>(R.id.st_right)
        val on = clock.isChecked
        // The switch is marked pressed before the click, as a finger would leave it.
        clock.isPressed = true
        clock.performClick()
        // The stored 24-hour flag ends up the opposite of the switch's first state.
        assertEquals(!on, SPHelper.getIs24Hour())

        home.findViewById<View>(R.id.vont_them_layout).performClick()
        val options = run.dialog(com.velrivik.base.R.id.rcv_option).findViewById<RecyclerView>(com.velrivik.base.R.id.rcv_option)
        // Option index 1 is awaited until the dialog's list has laid it out.
        run.await { options.getChildAt(1) }.performClick()
        // That option sets night mode on, and the same mode is stored as the theme id.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, SPHelper.getThemeID())
        // the looper is not run on: the mode remakes every activity AppCompat holds, earlier tests' ones too
    }
}
