/*
 * Extension properties on Activity that look up the device-details views by id. Each getter calls
 * findViewById again on every read, and nothing is cached. The declared type becomes the generic
 * type that findViewById infers, so a view of another class fails with a ClassCastException only
 * when its property is read. Reading a property before setContentView with this layout, or on an
 * activity that shows another layout, gives null, and the non-null type makes the read throw.
 */
package kotlinx.android.synthetic.main.activity_device_details_new

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import com.velrivik.base.views.polygonView.PolygonView2
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.ui.light.details.CustomViewPager

/*
 * The views of activity_device_details_new by id, in the place of the kotlin-android-extensions
 * synthetic properties DeviceDetailsActivity imports.
 */
val Activity.background: View get() = findViewById(R.id.background)
val Activity.layout_connect: View get() = findViewById(R.id.layout_connect)
val Activity.layout_details: View get() = findViewById(R.id.layout_details)
/**
 * Typed as the app's own PolygonView2, so the cast holds only where the layout declares that
 * class, or a subclass, for this id.
 */
val Activity.pv_color: PolygonView2 get() = findViewById(R.id.pv_color)
val Activity.iv_light: ImageView get() = findViewById(R.id.iv_light)
val Activity.tv_name: TextView get() = findViewById(R.id.tv_name)
val Activity.btn_back: View get() = findViewById(R.id.btn_back)
val Activity.btn_setting: View get() = findViewById(R.id.btn_setting)
val Activity.tv_connected: TextView get() = findViewById(R.id.tv_connected)
val Activity.tv_firmware: TextView get() = findViewById(R.id.tv_firmware)
val Activity.iv_dot: View get() = findViewById(R.id.iv_dot)
/**
 * sw_power and sw_timer are the platform Switch, so the layout must use android.widget.Switch or a
 * subclass of it.
 */
val Activity.sw_power: Switch get() = findViewById(R.id.sw_power)
val Activity.dot4: View get() = findViewById(R.id.dot4)
val Activity.dot5: View get() = findViewById(R.id.dot5)
val Activity.iv_pop_line: View get() = findViewById(R.id.iv_pop_line)
val Activity.tv_status: TextView get() = findViewById(R.id.tv_status)
val Activity.device_off_tips: View get() = findViewById(R.id.device_off_tips)
val Activity.device_on_layout: View get() = findViewById(R.id.device_on_layout)
val Activity.tv_brightness: TextView get() = findViewById(R.id.tv_brightness)
val Activity.sb_brightness: SeekBar get() = findViewById(R.id.sb_brightness)
val Activity.tv_brightness_percent: TextView get() = findViewById(R.id.tv_brightness_percent)
val Activity.iv_timer: View get() = findViewById(R.id.iv_timer)
val Activity.tv_timer: TextView get() = findViewById(R.id.tv_timer)
val Activity.tv_timer_repeat: TextView get() = findViewById(R.id.tv_timer_repeat)
val Activity.tv_time_slot: TextView get() = findViewById(R.id.tv_time_slot)
val Activity.sw_timer: Switch get() = findViewById(R.id.sw_timer)
val Activity.btn_timer: View get() = findViewById(R.id.btn_timer)
val Activity.timer_divider_line: View get() = findViewById(R.id.timer_divider_line)
val Activity.rb_music_mode: TextView get() = findViewById(R.id.rb_music_mode)
val Activity.rb_color_mode: TextView get() = findViewById(R.id.rb_color_mode)
val Activity.rb_scene_mode: TextView get() = findViewById(R.id.rb_scene_mode)
val Activity.rb_diy_mode: TextView get() = findViewById(R.id.rb_diy_mode)
/**
 * Resolves to the app's CustomViewPager, so a plain ViewPager in the layout would fail the cast
 * when this is read.
 */
val Activity.vp_mode: CustomViewPager get() = findViewById(R.id.vp_mode)
