/*
 * Exercises the scale hub, ScaleDetailActivity, and the screens it starts. ScaleCloud answers the
 * app's requests, and QnScaleSide feeds scale events (found, weighing, stored, measured,
 * disconnected) into the app. Each test builds the hub through hub() or hubWith(), which switch on
 * location and Bluetooth in the shadows and start it via RouterRuler. Screens the hub starts for a
 * result are opened with open(), and their outcome is handed back with receiveResult so the hub
 * reacts as on a real return. Every controller opened is kept in opened and torn down newest
 * first, then the cloud is stopped.
 */
package com.velrivik.tsmart.device.ui.scale

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.qn.device.out.QNBleApi
import com.qn.device.out.QnScaleSide
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.velrivik.base.BaseApplication
import com.velrivik.base.net.HttpManage
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.views.ItemSettingOption
import com.velrivik.base.views.wheel.WheelPicker
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.ui.scale.detail.ScaleDetailActivity
import com.velrivik.tsmart.device.ui.scale.measure.ScaleGuestMeasureResultActivity
import com.velrivik.tsmart.device.ui.scale.measure.ScaleMeasuringActivity
import com.velrivik.tsmart.device.ui.scale.setting.ChangeUnitActivity
import com.velrivik.tsmart.device.ui.scale.setting.ScaleDeviceInfoActivity
import com.velrivik.tsmart.device.ui.scale.setting.ScaleSettingActivity
import com.velrivik.tsmart.device.ui.scale.setting.users.EditScaleUserActivity
import com.velrivik.tsmart.device.ui.scale.setting.users.ScaleGuestModeActivity
import com.velrivik.tsmart.device.ui.scale.setting.users.ScaleUsersActivity
import com.velrivik.tsmart.device.ui.setting.editName.EditDeviceNameActivity
import com.velrivik.tsmart.device.view.IndicatorDetailDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Date

/**
 * The scale's hub as the device list opens it, with what it leads to, against the
 * cloud stand-in; the QN SDK stays behind its key check and its side of the app's listeners is
 * played by QnScaleSide.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class ScaleHubTest {
    private val app = RuntimeEnvironment.getApplication()
    private val cloud = ScaleCloud()
    /**
     * Built with the cloud's mac, the same device the hub is opened for.
     */
    private val qn = QnScaleSide(cloud.mac)
    /**
     * Every controller started through open(), in order, so tearDown can pause, stop and destroy
     * them newest first.
     */
    private val opened = ArrayList<ActivityController<*>>()

    @After
    fun tearDown() {
        opened.reversed().forEach { it.pause().stop().destroy() }
        cloud.stop()
    }

    /**
     * The controller is recorded before setup, so even a screen that finishes during setup is
     * still torn down.
     */
    private fun <A : Activity> open(type: Class<A>, intent: Intent): A =
        Robolectric.buildActivity(type, intent).also { opened += it }.setup().get()

    /** The hub as the device list opens it, location and Bluetooth on. */
    private fun hub(): ScaleDetailActivity {
        // Location permission, the GPS provider and Bluetooth are all switched on before the hub
        // starts, so none of its start-up checks fail; the first test later turns Bluetooth off
        // and sees tv_error_tips.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        RouterRuler.getInstance().startScaleDetailActivity(app, Bundle().apply {
            putString("deviceId", cloud.deviceId)
            putString("deviceName", "My scale")
        })
        shadowOf(app).nextStartedActivityForResult // the router's start, kept there too
        // The hub is built from the intent the router started, so it gets exactly the extras the
        // device list passes.
        return open(ScaleDetailActivity::class.java, shadowOf(app).nextStartedActivity)
    }

    private fun hubWith(nickname: String, birthday: String = "1990-05-17"): ScaleDetailActivity {
        // The member exists before the hub starts, and its weightUnit is set to 1 through the
        // app's own HttpManage call. The helper returns only once the hub's view model has loaded
        // a scaleUser.
        val id = cloud.addMember(nickname, birthday)
        cloud.call<JsonObject?> { HttpManage.updateScaleUser(id, mapOf("weightUnit" to 1), it) }
        val hub = hub()
        ScaleCloud.await { hub.vm.scaleUser }
        return hub
    }

    private fun turn(wheel: WheelPicker, position: Int) {
        // Sets the position and then calls the listener by hand with the item at that position, so
        // the dialog sees the value a drag would report.
        wheel.selectedItemPosition = position
        wheel.onItemSelectedListener.onItemSelected(wheel, wheel.data[position], position)
    }

    private fun confirmDialog(button: Int = R.id.text_confirm) = ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()

    /**
     * Returns at most 20 rows, newest first, as the order asserted in the weighing test shows; no
     * test here stores more.
     */
    private fun readings(userId: String) = cloud.ask("/bodyScale/historicalMeasureData", mapOf("deviceId" to cloud.deviceId,
        "userId" to userId, "date" to "", "pageNumber" to 1, "pageSize" to 20))!!.asJsonObject.getAsJsonArray("rows")

    @Test
    fun hubAsksForThePrimaryUserUploadsKeptReadingsAndSwitchesUsers() {
        // With no member yet, the hub asks for a primary user by starting the member editor for a
        // result with TYPE_PRIMARY_USER.
        val hub = hub()
        assertEquals("My scale", hub.findViewById<TextView>(R.id.tv_device_name).text)
        val ask = ScaleCloud.await { shadowOf(hub).nextStartedActivityForResult }
        assertEquals(EditScaleUserActivity.TYPE_PRIMARY_USER, ask.intent.getIntExtra("type", 0))
        val editor = open(EditScaleUserActivity::class.java, ask.intent)
        assertEquals("scale", editor.findViewById<ItemSettingOption>(R.id.layout_nickname).rightText)
        assertEquals("scale@example.com", editor.findViewById<ItemSettingOption>(R.id.layout_email).rightText)
        // Birthday and height are confirmed at their pickers' defaults.
        editor.findViewById<View>(R.id.layout_birthday).performClick()
        confirmDialog(R.id.btn_confirm)
        editor.findViewById<View>(R.id.layout_height).performClick()
        confirmDialog(R.id.btn_confirm)
        editor.findViewById<View>(R.id.btn_confirm).performClick()
        ScaleCloud.await { editor.isFinishing.takeIf { it } }
        // The editor's RESULT_OK is handed back by hand; only after that does the hub load the new
        // member as its scaleUser.
        shadowOf(hub).receiveResult(ask.intent, Activity.RESULT_OK, null)
        assertEquals("scale", ScaleCloud.await { hub.vm.scaleUser }.nickname)
        assertEquals(1, cloud.members().single().primaryUser)
        assertEquals("--", hub.findViewById<TextView>(R.id.tv_weight).text)
        assertEquals(1, QNBleApi.getInstance(app).config.unit) // no weight unit yet: the scale shows lb

        // A stored reading dated an hour back is not given to the member. The hub shows its
        // unassigned banner, and the cloud's unassigned list holds exactly that one entry, at
        // 71.3.
        qn.foundAndConnected()
        qn.stored(71.3, Date(System.currentTimeMillis() - 3600000))
        ScaleCloud.await { hub.findViewById<View>(R.id.layout_unassigned_data).takeIf { it.visibility == View.VISIBLE } }
        val kept = cloud.ask("/bodyScale/unassigned/query", mapOf("deviceId" to cloud.deviceId, "pageNumber" to 1, "pageSize" to 20))!!
            .asJsonObject.getAsJsonArray("unassignedDataBeans").single().asJsonObject
        assertEquals("71.3", kept.get("weight").asString)

        // Bob is added on the cloud only, so the hub can learn of him only through the refresh
        // that follows.
        cloud.addMember("Bob")
        // pulled down once the list's last refresh has ended (until then autoRefresh does nothing)
        val refresh = ScaleCloud.await { hub.findViewById<SmartRefreshLayout>(R.id.layout_refresh).takeIf { it.state == RefreshState.None } }
        refresh.autoRefresh()
        ScaleCloud.await { hub.vm.userListLiveData.value?.takeIf { it.size == 2 } }
        // Tapping the current member opens userWindow, a popup with its own member list. Its
        // second row is Bob, and choosing him makes him both the hub's scaleUser and the cloud's
        // selected member.
        hub.findViewById<RecyclerView>(R.id.rcv_user_list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val pop = hub.userWindow!!.contentView.findViewById<RecyclerView>(R.id.rcv_user_list)
        ScaleCloud.await { pop.findViewHolderForAdapterPosition(1) }.itemView.performClick()
        ScaleCloud.await { hub.vm.scaleUser?.takeIf { it.nickname == "Bob" } }
        assertEquals(1, cloud.members().single { it.nickname == "Bob" }.selected)

        // The Bluetooth state broadcast is delivered through the main looper, hence the idle
        // before checking that the error tips appear.
        hub.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, hub.findViewById<View>(R.id.tv_error_tips).visibility)
    }

    @Test
    fun weighingOpensTheMeasuringScreenWhoseReadingTheHubShows() {
        val hub = hubWith("Ann")
        val ann = hub.vm.scaleUser!!.userId
        // This reading is added after the hub has loaded. The hub shows it only after coming back
        // from the trend screen with RESULT_OK and reloading recentData.
        cloud.addReading(ann, 60.0, 2)
        hub.findViewById<View>(R.id.layout_trend).performClick()
        val trend = shadowOf(hub).nextStartedActivityForResult
        shadowOf(hub).receiveResult(trend.intent, Activity.RESULT_OK, null)
        ScaleCloud.await { hub.vm.recentData }
        assertEquals("60.0", hub.findViewById<TextView>(R.id.tv_weight).text)

        qn.foundAndConnected()
        // A live weight while the hub is open makes the hub start ScaleMeasuringActivity for a
        // result.
        qn.weighing(70.1)
        val measure = ScaleCloud.await { shadowOf(hub).nextStartedActivityForResult }
        val measuring = open(ScaleMeasuringActivity::class.java, measure.intent)
        // The measuring screen follows live weights as they arrive.
        qn.weighing(70.2)
        assertEquals("70.2", measuring.findViewById<TextView>(R.id.tv_weight).text)
        // The final 70.25 is more than 10 kg above the stored 60.0, so the measuring screen asks
        // for confirmation before saving.
        qn.measured(70.25, 175, true, "1990-05-17")
        assertEquals(measuring.getString(R.string.weight_changed_a_lot_title),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text_title).text) // 10 kg from the last one
        confirmDialog()
        ScaleCloud.await { measuring.isFinishing.takeIf { it } }
        // Passing the measuring screen's own result code and intent back lets the hub show the new
        // reading, which the cloud now lists ahead of the older one.
        shadowOf(hub).receiveResult(measure.intent, shadowOf(measuring).resultCode, shadowOf(measuring).resultIntent)
        assertEquals("70.25", hub.findViewById<TextView>(R.id.tv_weight).text)
        assertEquals(listOf("70.25", "60.0"), readings(ann).map { it.asJsonObject.get("weight").asString })

        // The body fat tile opens an IndicatorDetailDialog, found by its tag.
        hub.findViewById<View>(R.id.body_fat).performClick()
        ScaleCloud.await { hub.supportFragmentManager.findFragmentByTag("tag") as? IndicatorDetailDialog }
    }

    @Test
    fun theLatestReadingShowsInTheMembersUnit() {
        val ann = cloud.addMember("Ann")
        cloud.addReading(ann, 70.0, 0)
        // Both passes start from the same 70.0 kg reading: 70 × 2.2046 ≈ 154.3 lb and 70 ÷ 6.35 ≈
        // 11.0 st, so unit 2 is shown as lb and unit 3 as st, each with one decimal.
        for ((unit, shown) in listOf(2 to "154.3 lb", 3 to "11.0 st")) {
            cloud.call<JsonObject?> { HttpManage.updateScaleUser(ann, mapOf("weightUnit" to unit), it) }
            // A new hub is built on each pass so the changed unit is read on load; earlier hubs
            // stay open until tearDown.
            val hub = hub()
            val weight = ScaleCloud.await { hub.findViewById<TextView>(R.id.tv_weight).takeIf { it.text != "--" } }
            assertEquals(shown, "${weight.text} ${hub.findViewById<TextView>(R.id.tv_unit).text}")
        }
    }

    @Test
    fun measuringWithoutBodyFiguresOrTheScaleSavesNothing() {
        // The birthday is 1 January twelve years before the current year, so Kim is 12 on any
        // date.
        val hub = hubWith("Kim", "${java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 12}-01-01")
        qn.foundAndConnected()
        qn.weighing(40.0)
        var measure = ScaleCloud.await { shadowOf(hub).nextStartedActivityForResult }
        var measuring = open(ScaleMeasuringActivity::class.java, measure.intent)
        // With the third argument false, the measuring screen reports that no bioimpedance was
        // detected and offers to measure again. Cancelling that dialog closes the screen with no
        // result, so nothing reaches the hub or the cloud.
        qn.measured(40.2, 150, false, "2014-01-01")
        assertEquals(measuring.getString(R.string.no_biomipedance_detected_title),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text_title).text)
        confirmDialog(R.id.text_cancel) // measure again
        assertTrue(measuring.isFinishing)
        assertNull(shadowOf(measuring).resultIntent)

        opened.last().pause().stop().destroy() // leaving the screen disconnects: the hub weighs anew
        opened.removeAt(opened.lastIndex)
        // The scale is disconnected and found again, so the next weighing starts a fresh measuring
        // screen.
        qn.disconnected()
        qn.foundAndConnected()
        qn.weighing(40.1)
        measure = ScaleCloud.await { shadowOf(hub).nextStartedActivityForResult }
        measuring = open(ScaleMeasuringActivity::class.java, measure.intent)
        // A disconnect while measuring closes the screen with a toast. Together with the earlier
        // attempt, this leaves the member with no readings.
        qn.disconnected()
        assertTrue(measuring.isFinishing)
        assertEquals(app.getString(R.string.device_disconnected), ShadowToast.getTextOfLatestToast())
        assertEquals(0, readings(hub.vm.scaleUser!!.userId).size())
    }

    @Test
    fun guestIsWeighedWithTheirOwnProfileAndNothingIsSaved() {
        // Ann is the hub's member; the guest's profile is entered separately and nothing from it
        // is saved to her.
        val hub = hubWith("Ann")
        qn.foundAndConnected()
        val users = open(ScaleUsersActivity::class.java, Intent(app, ScaleUsersActivity::class.java)
            .putExtra("deviceId", cloud.deviceId).putExtra("user", hub.vm.scaleUser))
        users.findViewById<View>(R.id.layout_guest_measurement).performClick()
        val editor = open(EditScaleUserActivity::class.java, shadowOf(users).nextStartedActivity)
        // The guest editor hides the nickname. The guest's birthday year is set to 1985, and the
        // height is kept at its default.
        assertEquals(View.GONE, editor.findViewById<View>(R.id.layout_nickname).visibility)
        editor.findViewById<View>(R.id.layout_birthday).performClick()
        editor.dialogTimePickerData.selectedYear = 1985
        confirmDialog(R.id.btn_confirm)
        editor.findViewById<View>(R.id.layout_height).performClick()
        confirmDialog(R.id.btn_confirm)
        editor.findViewById<View>(R.id.btn_confirm).performClick()
        // Confirming the guest profile starts ScaleGuestModeActivity for a result; its next button
        // stays disabled until cb_read is ticked.
        val notice = open(ScaleGuestModeActivity::class.java, shadowOf(editor).nextStartedActivityForResult.intent)
        val next = notice.findViewById<View>(R.id.btn_confirm)
        assertTrue(!next.isEnabled)
        notice.findViewById<View>(R.id.cb_read).performClick()
        next.performClick()
        val measure = shadowOf(notice).nextStartedActivityForResult
        // The measuring screen gets isGuest and shows layout_scale_activate.
        assertTrue(measure.intent.getBooleanExtra("isGuest", false))
        val measuring = open(ScaleMeasuringActivity::class.java, measure.intent)
        assertEquals(View.VISIBLE, measuring.findViewById<View>(R.id.layout_scale_activate).visibility)
        qn.measured(80.0, 170, true, "1985-01-01")
        // For a guest, the measuring screen finishes and itself starts
        // ScaleGuestMeasureResultActivity, with weight and body fat filled in, while Ann's history
        // stays empty.
        assertTrue(measuring.isFinishing)
        val result = open(ScaleGuestMeasureResultActivity::class.java, shadowOf(measuring).nextStartedActivity)
        assertNotEquals("--", result.findViewById<TextView>(R.id.tv_weight).text)
        assertNotEquals("--", result.findViewById<com.velrivik.tsmart.device.view.ScaleDataView>(R.id.body_fat).dataValueStr)
        assertEquals(0, readings(hub.vm.scaleUser!!.userId).size())
    }

    @Test
    fun settingsSetTheGoalAndUnitsShowTheDeviceAndDeleteIt() {
        val hub = hubWith("Ann")
        hub.findViewById<View>(R.id.btn_setting).performClick()
        // Settings is started for a result; how it finishes tells the hub what happened, as the
        // delete at the end shows.
        val gear = shadowOf(hub).nextStartedActivityForResult
        val settings = open(ScaleSettingActivity::class.java, gear.intent)
        ScaleCloud.await { settings.findViewById<ItemSettingOption>(R.id.layout_user).rightText.takeIf { it == "Ann" } }

        settings.findViewById<View>(R.id.layout_name).performClick()
        val rename = shadowOf(settings).nextStartedActivityForResult.intent
        assertEquals(EditDeviceNameActivity::class.java.name, rename.component!!.className)
        // The rename screen takes the id under the key deviceID, not deviceId.
        assertEquals(cloud.deviceId, rename.getStringExtra("deviceID"))

        settings.findViewById<View>(R.id.layout_my_goal).performClick()
        var picker = ShadowDialog.getLatestDialog()
        // Whole kilograms and tenths sit on two wheels: positions 62 and 5 give 62.5 kg, which is
        // written to the member's myGoal and shown as 62.5 kg.
        turn(picker.findViewById(R.id.wp_data1), 62)
        turn(picker.findViewById(R.id.wp_data2), 5)
        picker.findViewById<View>(R.id.btn_confirm).performClick()
        ScaleCloud.await { cloud.members().single().myGoal }
        assertEquals(62.5, cloud.members().single().myGoal.toDouble(), 0.001)
        assertEquals("62.5 kg", settings.findViewById<ItemSettingOption>(R.id.layout_my_goal).rightText)

        settings.findViewById<View>(R.id.layout_change_unit).performClick()
        val units = open(ChangeUnitActivity::class.java, shadowOf(settings).nextStartedActivityForResult.intent)
        units.findViewById<View>(R.id.layout_weight_unit).performClick()
        picker = ShadowDialog.getLatestDialog()
        // Position 2 on the unit wheel is st, which the cloud stores as weightUnit 3.
        turn(picker.findViewById(R.id.wp_unit), 2)
        picker.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals("st", units.findViewById<ItemSettingOption>(R.id.layout_weight_unit).rightText)
        ScaleCloud.await { cloud.members().single().takeIf { it.weightUnit == 3 } }

        settings.findViewById<View>(R.id.layout_device_info).performClick()
        val info = open(ScaleDeviceInfoActivity::class.java, shadowOf(settings).nextStartedActivity)
        assertEquals("c8478c001234", info.findViewById<ItemSettingOption>(R.id.layout_mac_address).rightText)

        // Deleting the device finishes settings with RESULT_CANCELED and leaves the cloud with no
        // bound devices; given that result, the hub finishes too.
        settings.findViewById<View>(R.id.btn_delete).performClick()
        confirmDialog()
        ScaleCloud.await { settings.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).resultCode)
        assertTrue(cloud.cloud.boundDevices().isEmpty())
        shadowOf(hub).receiveResult(gear.intent, Activity.RESULT_CANCELED, null)
        assertTrue(hub.isFinishing)
    }
}
