package com.velrivik.tsmart.ui

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.androidkun.xtablayout.XTabLayout
import com.google.gson.JsonObject
import com.soldaren.smartlight.AppRun
import com.soldaren.standin.CloudStandIn
import com.soldaren.standin.MqttDeviceStandIn
import com.velrivik.base.constant.Constant
import com.velrivik.base.net.HttpManage
import com.velrivik.base.net.entity.RuleEntity
import com.velrivik.base.net.entity.RulesAction
import com.velrivik.base.net.entity.RulesEntity
import com.velrivik.base.net.entity.RulesIDBean
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.ui.fragment.device.sceneList.SceneListLoadMoreAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The Rules tab of Home (the list: pages, enable, run, delete a legacy one; creating a rule). */
@RunWith(RobolectricTestRunner::class)
class HomeRulesTest {
    /**
     * A new AppRun for each test instance; tearDown stops it after every test.
     */
    private val run = AppRun()
    /**
     * Only the first test sets this; in the others it stays null and tearDown's safe call skips
     * the disconnect.
     */
    private var lamp: MqttDeviceStandIn? = null

    @After
    fun tearDown() {
        // The lamp is connected to run.broker.url, so it is disconnected before run is stopped.
        lamp?.disconnect()
        run.stop()
    }

    /** A rule made as the rule screens make it (named, then given its devices). */
    private fun rule(name: String, type: Int, vararg devices: CloudStandIn.Device): String {
        // The answer's sceneId keys the devices added next, and the tests use it to match rows in
        // cloudRules().
        val sceneId = run.ok<RulesIDBean> { HttpManage.editRule("", run.familyId, name, type, it) }.sceneId
        // A rule given no devices makes no ruleAddDevice call at all, as with "Mornings" and "Old
        // scene".
        if (devices.isNotEmpty()) {
            run.ok<JsonObject?> {
                HttpManage.ruleAddDevice(sceneId, ArrayList(devices.map { RulesAction(it.uid, it.productId, it.mac, it.id, it.name, "", sceneId) }), it)
            }
        }
        return sceneId
    }

    /** The family's rules as the cloud holds them now. */
    private fun cloudRules(): List<RuleEntity> = run.ok<RulesEntity> { HttpManage.getRules(run.familyId, 1, 50, it) }.rows!!

    /**
     * Returns Home with the Rules tab shown and its list loaded, ready for row() and names().
     */
    private fun rulesTab(): Activity {
        val home = run.home()
        // Tab index 1 is the Rules tab; await keeps asking until the tab layout is found.
        run.await { home.findViewById<XTabLayout>(R.id.tb_layout) }.getTabAt(1)!!.select()
        run.settle() // the tab asks for the first page again as it shows: the list is the second answer's
        return home
    }

    /**
     * Reads only the rows laid out now (childCount), so rows scrolled away are not included; a
     * child without tv_scene_name is dropped by mapNotNull.
     */
    private fun names(home: Activity): List<String> {
        val list = home.findViewById<RecyclerView>(R.id.rcv_scene_list)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_scene_name)?.text?.toString() }
    }

    /**
     * Waits until a laid-out row whose name matches exactly is there; the block gives null until
     * then.
     */
    private fun row(home: Activity, name: String): View = run.await {
        val list = home.findViewById<RecyclerView>(R.id.rcv_scene_list)
        (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.tv_scene_name)?.text?.toString() == name }
    }

    /**
     * Seeds three rules of types 1, 2 and 4, then works the enable switch, the run button and the
     * delete of the type 4 rule, checking the screen, the lamp and the cloud.
     */
    @Test
    fun rulesAreEnabledRunAndALegacyOneDeleted() {
        run.signUp()
        // The first entry of Constant.ProductIDs is bound under a fixed MAC, so the rule below has
        // one device to run.
        val device = run.bind(Constant.ProductIDs[0], "A4:C1:38:00:00:01", "Desk lamp")
        lamp = device.mqtt().apply { connect(run.broker.url) }
        // schedule keeps the id of the type 1 rule, so its enable flag can be looked up in the
        // cloud after the switch is flipped.
        val schedule = rule("Mornings", 1)
        rule("All lights", 2, device)
        rule("Old scene", 4)
        val home = rulesTab()

        // "All lights" was given the one bound device, so its count reads "1 device".
        assertEquals("1 device", row(home, "All lights").findViewById<TextView>(R.id.tv_device_num).text.toString())
        val enabled = row(home, "Mornings").findViewById<Switch>(R.id.sw_working)
        assertTrue(enabled.isChecked)
        // The switch is marked pressed before the click, as a finger would leave it.
        enabled.isPressed = true
        enabled.performClick()
        // Waits until the cloud holds enable 0 for "Mornings"; takeIf keeps the block null while
        // the flag is anything else.
        run.await { cloudRules().single { it.sceneId == schedule }.enable.takeIf { it == 0 } }

        row(home, "All lights").findViewById<View>(R.id.bt_on).performClick()
        // Running the rule reaches the lamp: its point 1 is awaited until its "v" reads "true".
        run.await { lamp!!.points[1]?.takeIf { it["v"].asString == "true" } }
        run.await { ShadowToast.getTextOfLatestToast()?.takeIf { it == "Run Successfully" } }

        // Tapping the "Old scene" row asks for a confirmation, and confirming deletes the rule.
        row(home, "Old scene").performClick()
        run.dialog(com.velrivik.base.R.id.text_confirm).findViewById<View>(com.velrivik.base.R.id.text_confirm).performClick()
        // The other two rows stay, in their order, on screen and in the cloud.
        run.await { names(home).takeIf { it == listOf("Mornings", "All lights") } }
        assertEquals(listOf("Mornings", "All lights"), cloudRules().map { it.sceneName })
    }

    /**
     * 11 rules against pages of 10: the first page fills 10 rows, and scrolling to the end loads
     * the 11th and ends load-more.
     */
    @Test
    fun rulesComeTenAPageAndTheNextAsTheListEnds() {
        run.signUp()
        // 11 is one more than a page, so a second page with a single rule is needed.
        for (n in 1..11) rule("Rule $n", 1)
        val home = rulesTab()
        val list = home.findViewById<RecyclerView>(R.id.rcv_scene_list)
        val adapter = list.adapter as SceneListLoadMoreAdapter
        assertEquals(10, adapter.data.size)
        // Load-more stays on after a full first page of 10.
        assertTrue(adapter.loadMoreModule.isEnableLoadMore)
        // Scrolling to the last item reaches the end of the list, which asks for the next page.
        list.scrollToPosition(adapter.itemCount - 1)
        run.await { adapter.data.size.takeIf { it == 11 } }
        assertEquals("Rule 11", adapter.data.last().sceneName)
        // The second page brought 1 rule, fewer than 10, so load-more is switched off.
        assertFalse(adapter.loadMoreModule.isEnableLoadMore)
    }

    @Test
    fun aNewRuleIsNamedThenItsEditorOpens() {
        run.signUp()
        val home = rulesTab()
        // Cleared here so that only the routes taken after this point are recorded.
        AppRun.paths.clear()
        home.findViewById<View>(R.id.tv_right).performClick()
        // The kind dialog's rgb_item is the option this test takes.
        run.dialog(com.velrivik.base.R.id.rgb_item).findViewById<View>(com.velrivik.base.R.id.rgb_item).performClick()
        val name = run.dialog(com.velrivik.base.R.id.input_value)
        // The name dialog's title is home_rgb_same, the kind chosen above.
        assertEquals(home.getString(R.string.home_rgb_same), name.findViewById<TextView>(com.velrivik.base.R.id.text_title).text.toString())
        name.findViewById<EditText>(com.velrivik.base.R.id.input_value).setText("Evening colour")
        name.findViewById<View>(com.velrivik.base.R.id.scene_save).performClick()
        // Saving the name routes to exactly one screen, the RGB editor.
        assertEquals(listOf("/scene/RgbActivity"), run.await { AppRun.paths.takeIf { it.isNotEmpty() } })
        row(home, "Evening colour")
        // The new rule is the family's only rule, and its type is 3.
        assertEquals(3, cloudRules().single().sceneType)
    }
}
