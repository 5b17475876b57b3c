package kotlinx.android.synthetic.main.activity_select_device_type

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.tsmart.home.R

/**
 * The views of layout activity_select_device_type as properties of the activity showing it, as the Kotlin
 * Android Extensions plugin made them (plain findViewById lookups).
 */
val Activity.btn_back: ImageView get() = findViewById(R.id.btn_back)
val Activity.btn_search: ImageView get() = findViewById(R.id.btn_search)
val Activity.et_search: EditText get() = findViewById(R.id.et_search)
val Activity.layout_search: View get() = findViewById(R.id.layout_search)
val Activity.product_data_empty: TextView get() = findViewById(R.id.product_data_empty)
val Activity.rcv_device_type: RecyclerView get() = findViewById(R.id.rcv_device_type)
val Activity.rcv_search_result: RecyclerView get() = findViewById(R.id.rcv_search_result)
val Activity.search_frame: View get() = findViewById(R.id.search_frame)
val Activity.text_title: TextView get() = findViewById(R.id.text_title)
val Activity.view_search_empty: TextView get() = findViewById(R.id.view_search_empty)
