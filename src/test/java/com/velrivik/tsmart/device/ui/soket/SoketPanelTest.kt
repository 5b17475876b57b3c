package com.velrivik.tsmart.device.ui.soket

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import com.github.mikephil.charting.charts.BarChart
import com.google.gson.JsonObject
import com.soldaren.standin.MqttDeviceStandIn
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.views.wheel.WheelPicker
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.ui.setting.DeviceSettingActivity
import com.velrivik.tsmart.device.ui.soket.timer.SoketTimerActivity
import com.velrivik.tsmart.device.ui.upgrade.DeviceUpgradeActivity
import com.velrivik.tsmart.ui.configure.AddDeviceWorld
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Clock
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * The socket panel and its schedule as the device list opens them, on a plug bound to the family: the
 * plug is the MQTT device stand-in, the cloud the cloud stand-in (which counts the plug's run time from its reports).
 */
@RunWith(RobolectricTestRunner::class)
class SoketPanelTest {
    private val world = AddDeviceWorld()
    private val plugId = world.bound(Constant.ProductIDs[5], "A4C138000005")
    private val plug: MqttDeviceStandIn = world.cloud.boundDevices().single().mqtt()

    @After
    fun tearDown() {
        plug.disconnect()
        world.stop()
    }

    /** The plug online, then its panel opened from the device list, which has subscribed to the plug's reports. */
    private fun open(): SoketDetailsActivity {
        plug.connect(world.broker.url)
        world.await { world.cloud.boundDevices().single().online.takeIf { it } }
        val plugInList = world.familyDevices().single()
        AppMqtt.instance().subscribeDeviceDataTopic(plugInList, 0)
        world.await { world.broker.subscriptions("${plug.productId}/${plug.deviceUid}/upload/point/data").takeIf { it == 1 } }
        RouterRuler.getInstance().startSocketDetailsActivity(world.app, Bundle().apply {
            putString("deviceId", plugInList.deviceId)
            putString("deviceName", plugInList.deviceName)
        })
        val started = shadowOf(world.app).nextStartedActivity
        assertEquals(SoketDetailsActivity::class.java.name, started.component!!.className)
        return world.start(SoketDetailsActivity::class.java, started)
    }

    private fun press(view: View) {
        view.isPressed = true
        view.performClick()
        view.isPressed = false
    }

    private fun point(index: Int): String? = plug.points[index]?.get("v")?.asString

    /** The plug changes a point itself (a button on it, a countdown it ran) and reports its state. */
    private fun plugSets(index: Int, type: Int, value: Any) {
        plug.points[index] = JsonObject().apply {
            addProperty("i", index)
            addProperty("t", type)
            when (value) {
                is Boolean -> addProperty("v", value)
                is Number -> addProperty("v", value)
                else -> addProperty("v", value.toString())
            }
        }
        plug.report()
    }

    private fun text(panel: SoketDetailsActivity, id: Int) = panel.findViewById<TextView>(id).text.toString()

    /** The countdown dialog the timer switch opens, turned to the operation (0 ON, 1 OFF), hours and minutes. */
    private fun countdown(panel: SoketDetailsActivity, operation: Int, hours: Int, minutes: Int): Dialog {
        press(panel.findViewById<Switch>(R.id.sw_timer))
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<WheelPicker>(R.id.wp_unit).setSelectedItemPosition(operation)
        dialog.findViewById<WheelPicker>(R.id.wp_data1).setSelectedItemPosition(hours)
        dialog.findViewById<WheelPicker>(R.id.wp_data2).setSelectedItemPosition(minutes)
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        return dialog
    }

    @Test
    fun thePanelSwitchesThePlugRunsACountdownAndLeadsToFirmwareAndSettings() {
        val panel = open()
        assertEquals("Smart Plug", text(panel, R.id.tv_name))
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.layout_details).visibility)
        assertTrue(panel.findViewById<Switch>(R.id.sw_power).isEnabled)
        // the plug has not run: today and the week's seven days read zero
        world.await { text(panel, R.id.tv_week_value).takeIf { it == "0 h 0 min" } }
        assertEquals("0 h 0 min", text(panel, R.id.tv_today_value))
        assertEquals(7, panel.findViewById<BarChart>(R.id.chart).data.entryCount)
        val week = panel.findViewById<View>(R.id.week_run_item) as android.view.ViewGroup
        assertEquals(View.GONE, panel.findViewById<View>(R.id.chart).visibility)
        week.getChildAt(0).performClick()
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.chart).visibility)
        assertEquals(R.drawable.list_icon_arrow_down,
            shadowOf(panel.findViewById<ImageView>(R.id.iv_week_value).drawable).createdFromResId)

        // the cloud has a newer Wi-Fi firmware (1.2.4) for the plug's 1.2.3: the prompt leads to the upgrade
        world.await { text(panel, R.id.tv_firmware).takeIf { it == "New firmware found" } }
        DialogUtil.getDialog().findViewById<View>(R.id.text_confirm).performClick()
        val upgrade = shadowOf(panel).nextStartedActivityForResult
        assertEquals(DeviceUpgradeActivity::class.java.name, upgrade.intent.component!!.className)
        assertEquals(plugId, upgrade.intent.getStringExtra("deviceId"))

        press(panel.findViewById<Switch>(R.id.sw_power))
        press(panel.findViewById<Switch>(R.id.sw_vacation))
        world.await { point(2)?.takeIf { it == "1" } }
        press(panel.findViewById<Switch>(R.id.sw_state_light))
        world.await { point(3)?.takeIf { it == "true" } }
        assertEquals("true", point(1))
        // the plug's own change of its indicator light shows on the panel
        plugSets(3, 9, false)
        world.await { panel.findViewById<Switch>(R.id.sw_state_light).isChecked.takeIf { !it } }
        assertTrue(panel.findViewById<Switch>(R.id.sw_vacation).isChecked)

        // off in 1 h 30 min: on, type off, the end time in seconds; the plug's report starts the panel's own ticking
        val sent = System.currentTimeMillis() / 1000
        countdown(panel, 1, 1, 30)
        val countdown = world.await { point(5) }
        assertEquals("0100", countdown.substring(0, 4))
        assertEquals((sent + 5400).toDouble(), countdown.substring(4).toLong(16).toDouble(), 5.0)
        world.await { text(panel, R.id.tv_timer_repeat).takeIf { it == "Off in 1 h 30 min" } }
        assertTrue(panel.findViewById<Switch>(R.id.sw_timer).isChecked)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals("Off in 1 h 29 min", text(panel, R.id.tv_timer_repeat))
        press(panel.findViewById<Switch>(R.id.sw_timer))
        world.await { point(5)?.takeIf { it.startsWith("0000") } }
        world.await { panel.findViewById<View>(R.id.tv_timer_repeat).visibility.takeIf { it == View.GONE } }

        // settings: deleting the plug there closes the panel
        panel.findViewById<View>(R.id.btn_setting).performClick()
        val setting = shadowOf(panel).nextStartedActivityForResult
        assertEquals(DeviceSettingActivity::class.java.name, setting.intent.component!!.className)
        val settings = world.start(DeviceSettingActivity::class.java, setting.intent)
        assertEquals("Smart Plug", settings.findViewById<TextView>(R.id.tv_name).text.toString())
        settings.findViewById<View>(R.id.btn_delete).performClick()
        DialogUtil.getDialog().findViewById<View>(R.id.text_confirm).performClick()
        world.await { settings.isFinishing.takeIf { it } }
        assertEquals(listOf<Any>(), world.cloud.boundDevices())
        shadowOf(panel).receiveResult(setting.intent, shadowOf(settings).resultCode, shadowOf(settings).resultIntent)
        assertTrue(panel.isFinishing)
    }

    @Test
    fun aScheduleSetOnTheScheduleScreenGoesToThePlugAndItsSwitchEnablesIt() {
        val panel = open()
        assertFalse(panel.findViewById<Switch>(R.id.sw_schedule).isEnabled)
        panel.findViewById<View>(R.id.schedule_item).performClick()
        val opened = shadowOf(panel).nextStartedActivityForResult
        val schedule = world.start(SoketTimerActivity::class.java, opened.intent)
        assertFalse(schedule.findViewById<View>(R.id.btn_confirm).isEnabled)
        schedule.findViewById<View>(R.id.btn_start_time).performClick()
        val picker = DialogUtil.getDialog()
        picker.findViewById<WheelPicker>(R.id.wp_hour).setSelectedItemPosition(8)
        picker.findViewById<WheelPicker>(R.id.wp_min).setSelectedItemPosition(0)
        picker.findViewById<View>(R.id.btn_confirm).performClick()
        schedule.findViewById<View>(R.id.btn_select_all).performClick()
        schedule.findViewById<View>(R.id.rb_off).performClick()
        schedule.findViewById<View>(R.id.btn_confirm).performClick()
        assertTrue(schedule.isFinishing)
        shadowOf(panel).receiveResult(opened.intent, shadowOf(schedule).resultCode, shadowOf(schedule).resultIntent)

        // every day (7f), minute 480 (01e0), type off (00), not enabled (00)
        world.await { point(4) }
        assertEquals("7f01e00000", point(4))
        world.await { panel.findViewById<Switch>(R.id.sw_schedule).isEnabled.takeIf { it } }
        assertEquals("08:00", text(panel, R.id.tv_schedule_slot))
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.tv_schedule_repeat).visibility)
        press(panel.findViewById<Switch>(R.id.sw_schedule))
        world.await { point(4)?.takeIf { it == "7f01e00001" } }
        // the schedule screen opens again on what the plug keeps
        panel.findViewById<View>(R.id.schedule_item).performClick()
        val again = shadowOf(panel).nextStartedActivityForResult.intent
        assertEquals(listOf(0x7f, 480, false), listOf(again.getIntExtra("repeat", 0), again.getIntExtra("startTimeMin", -1),
            again.getBooleanExtra("type", true)))
    }

    @Test
    fun countdownsOfNoTimeOrAlreadyOverAndTheRemainingTimeShown() {
        val panel = open()
        // zero minutes: nothing sent, the switch back off
        val dialog = countdown(panel, 0, 0, 0)
        assertEquals("Invalid Time", ShadowToast.getTextOfLatestToast())
        assertFalse(panel.findViewById<Switch>(R.id.sw_timer).isChecked)
        dialog.findViewById<View>(R.id.btn_cancel).performClick()
        assertEquals(null, point(5))

        // the plug reports a countdown that ended a minute ago, though still switched on: the switch goes off
        plugSets(5, 10, String.format("0101%08x", System.currentTimeMillis() / 1000 - 60))
        panel.findViewById<Switch>(R.id.sw_timer).isChecked = true
        world.await { panel.findViewById<Switch>(R.id.sw_timer).isChecked.takeIf { !it } }
        assertEquals(View.GONE, panel.findViewById<View>(R.id.tv_timer_repeat).visibility)

        // minutes are rounded up, a full hour carried
        for ((seconds, shown) in listOf(90 to "On in 2 min", 3599 to "On in 1 h 0 min", 3600 to "On in 1 h 0 min", 3661 to "On in 1 h 2 min")) {
            panel.vm.startTimeDown(seconds)
            assertEquals(shown, text(panel, R.id.tv_timer_repeat))
        }
        // the last minute ticks down to its end
        panel.vm.stopTimeDown()
        panel.vm.startTimeDown(30)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals(View.GONE, panel.findViewById<View>(R.id.tv_timer_repeat).visibility)
    }

    /** The plug's power as the cloud has it from the plug's last report. */
    private fun reported() = world.familyDevices().single().pointDataMap["power_onoff"]?.value

    @Test
    fun usageShowsTheHoursThePlugRanTodayAndThisWeek() {
        val zone = ZoneId.systemDefault()
        val nine = LocalDate.now(zone).atTime(9, 0).atZone(zone)
        world.cloud.clock = Clock.fixed(nine.toInstant(), zone)
        val panel = open()
        press(panel.findViewById<Switch>(R.id.sw_power))
        world.await { reported()?.takeIf { it == "true" } }
        world.cloud.clock = Clock.fixed(nine.plusMinutes(90).toInstant(), zone)
        press(panel.findViewById<Switch>(R.id.sw_power))
        world.await { reported()?.takeIf { it == "false" } }

        // opened again, the panel has today's run time and the week's
        val again = world.start(SoketDetailsActivity::class.java, panel.intent)
        world.await { text(again, R.id.tv_week_value).takeIf { it.isNotEmpty() } }
        assertEquals("1 h 30 min", text(again, R.id.tv_today_value))
        // "Used today" opened: the morning's timeline drawn with its title
        (again.findViewById<View>(R.id.today_run_item) as android.view.ViewGroup).getChildAt(0).performClick()
        val morning = again.findViewById<View>(R.id.am_workview)
        assertTrue(morning.isShown)
        morning.layout(0, 0, 600, 120)
        val drawn = Canvas(Bitmap.createBitmap(600, 120, Bitmap.Config.ARGB_8888)).also { morning.draw(it) }
        assertEquals("AM", shadowOf(drawn).getDrawnTextEvent(0).text)
        // six days off and today's 1.5 h: 90 / 7 = 12 min a day
        val chart = again.findViewById<BarChart>(R.id.chart)
        assertEquals(listOf(0f, 0f, 0f, 0f, 0f, 0f, 1.5f), chart.data.getSet(0).let { set ->
            (0 until set.entryCount).map { set.getEntryForIndex(it).y }
        })
        assertEquals("0 h 12 min", text(again, R.id.tv_week_value))

        // a tap on the chart marks today's bar with its day and hours
        (again.findViewById<View>(R.id.week_run_item) as android.view.ViewGroup).getChildAt(0).performClick()
        chart.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        chart.layout(0, 0, 700, 400)
        val canvas = Canvas(Bitmap.createBitmap(700, 400, Bitmap.Config.ARGB_8888))
        chart.draw(canvas)
        val x = 650f
        val now = SystemClock.uptimeMillis()
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 200f, 0))
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 200f, 0))
        chart.draw(canvas)
        assertEquals(nine.format(DateTimeFormatter.ofPattern("MM/dd")) + ": 1.5 h",
            chart.marker.findViewById<TextView>(R.id.tv_content).text.toString())
    }
}
