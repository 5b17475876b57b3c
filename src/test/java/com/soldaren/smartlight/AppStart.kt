package com.soldaren.smartlight

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.androidkun.xtablayout.XTabLayout
import com.soldaren.standin.MqttDeviceStandIn
import com.velrivik.base.constant.Constant
import com.velrivik.base.net.HttpManage
import com.velrivik.base.net.entity.RulesIDBean
import com.velrivik.base.utils.ActivityManager
import com.velrivik.tsmart.ui.HomePageActivity
import com.velrivik.tsmart.ui.fragment.device.DeviceAndSceneListFragment
import com.velrivik.tsmart.home.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The start command (README: mvn -B test -Dtest=AppStart): the app started as Android starts it (MyApp from the
 * manifest, then its launcher activity) against the stand-ins, for a user who signed up and in before, with a Wi-Fi
 * light online in the family and a rule; each screen it reaches is left as target/screenshots/<screen>.png and its
 * visible texts are printed. It is also the test of the welcome screen (it takes the family from the cloud and opens
 * Home) and of Home's two tabs (back twice to leave).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    private val run = AppRun()
    private var light: MqttDeviceStandIn? = null

    @After
    fun tearDown() {
        light?.disconnect()
        run.stop()
    }

    /** Leaves the screen as a PNG and prints its visible texts. */
    private fun screen(name: String, activity: Activity) {
        run.await { true }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshots/$name.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== $name (${activity.javaClass.simpleName}): $file")
        texts(root).forEach { println("   $it") }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    @Test
    fun welcomeTakesTheFamilyAndOpensHomeWithItsTwoTabs() {
        run.signUp()
        light = run.bind(Constant.ProductIDs[0], "A4:C1:38:00:00:01", "Desk lamp").mqtt().apply { connect(run.broker.url) }
        run.ok<RulesIDBean> { HttpManage.editRule("", run.familyId, "Mornings", 1, it) }
        Constant.FAMILYID = "" // a new start: nothing but the saved sign-in

        val welcome = run.launch()
        screen("welcome", welcome)
        val home = run.next()
        assertTrue(welcome.isFinishing)
        assertEquals(run.familyId, Constant.FAMILYID)
        assertEquals(listOf("/main/HomePageActivity"), AppRun.paths)

        run.await { home.findViewById<TextView>(R.id.tv_device_name)?.text?.toString()?.takeIf { it == "Desk lamp" } }
        screen("home-devices", home)
        val tabs = home.findViewById<XTabLayout>(R.id.tb_layout)
        assertEquals(listOf("Devices", "Rules"), texts(tabs))
        tabs.getTabAt(1)!!.select()
        run.await { home.findViewById<TextView>(R.id.tv_scene_name)?.takeIf { it.isShown } }
        screen("home-rules", home)

        val bar = home.findViewById<ViewGroup>(R.id.ll_tabs)
        assertEquals(2, bar.childCount)
        bar.getChildAt(1).performClick()
        run.await { home.findViewById<View>(R.id.bt_login).takeIf { it.isShown } }
        assertFalse(home.findViewById<View>(R.id.tb_layout).isShown)
        screen("home-mine", home)
        bar.getChildAt(0).performClick()
        run.await { home.findViewById<View>(R.id.tb_layout).takeIf { it.isShown } }
        assertFalse(home.findViewById<View>(R.id.bt_login).isShown)
    }

    @Test
    fun aRemadeHomeKeepsItsTabsOnMine() {
        val home = run.home()
        home.findViewById<ViewGroup>(R.id.ll_tabs).getChildAt(1).performClick()
        home.recreate() // as a theme change remakes it, from the Mine tab
        val again = run.await { ActivityManager.getManager().currentActivity?.takeIf { it is HomePageActivity && it !== home } }
        run.await { again.findViewById<View>(R.id.bt_login).takeIf { it.isShown } }
        assertFalse(again.findViewById<View>(R.id.tb_layout).isShown)
        assertEquals(2, again.findViewById<ViewGroup>(R.id.ll_tabs).childCount)
        again.findViewById<ViewGroup>(R.id.ll_tabs).getChildAt(0).performClick()
        run.await { again.findViewById<View>(R.id.tb_layout).takeIf { it.isShown } }
        assertEquals(1, (again as HomePageActivity).supportFragmentManager.fragments.count { it is DeviceAndSceneListFragment })
    }

    @Test
    fun backTwiceWithinThreeSecondsLeavesHome() {
        val home = run.home()
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals(home.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast())
        Thread.sleep(3100)
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertFalse(home.isFinishing)
        assertEquals(2, ShadowToast.shownToastCount())
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(home.isFinishing)
    }
}
