// The views of layout activity_text_input.xml as the Kotlin Android Extensions plugin gave them to the activity that imports
// this package: plain findViewById extension properties.
package kotlinx.android.synthetic.main.activity_text_input

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import com.velrivik.base.views.InputEditext
import com.velrivik.tsmart.device.R

val Activity.tv_tips: TextView get() = findViewById(R.id.tv_tips)
val Activity.bg: FrameLayout get() = findViewById(R.id.bg)
val Activity.et_text: InputEditext get() = findViewById(R.id.et_text)
val Activity.tv_error_tips: TextView get() = findViewById(R.id.tv_error_tips)
val Activity.btn_confirm: TextView get() = findViewById(R.id.btn_confirm)
