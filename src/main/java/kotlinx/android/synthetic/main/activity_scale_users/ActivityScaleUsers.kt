// The views of layout activity_scale_users.xml as the Kotlin Android Extensions plugin gave them to the activity that imports
// this package: plain findViewById extension properties.
package kotlinx.android.synthetic.main.activity_scale_users

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.tsmart.device.R

val Activity.rcv_user_list: RecyclerView get() = findViewById(R.id.rcv_user_list)
val Activity.layout_add_member: TextView get() = findViewById(R.id.layout_add_member)
val Activity.layout_guest_measurement: TextView get() = findViewById(R.id.layout_guest_measurement)
