// The views of layout activity_scale_guest_mode.xml as the Kotlin Android Extensions plugin gave them to the activity that imports
// this package: plain findViewById extension properties.
package kotlinx.android.synthetic.main.activity_scale_guest_mode

import android.app.Activity
import android.widget.CheckBox
import android.widget.TextView
import com.velrivik.tsmart.device.R

val Activity.cb_read: CheckBox get() = findViewById(R.id.cb_read)
val Activity.btn_confirm: TextView get() = findViewById(R.id.btn_confirm)
