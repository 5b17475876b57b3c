// The views of layout activity_history_list.xml as the Kotlin Android Extensions plugin gave them to the activity that imports
// this package: plain findViewById extension properties.
package kotlinx.android.synthetic.main.activity_history_list

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velrivik.tsmart.device.R

/**
 * Typed as SmartRefreshLayout from the scwang library, so the cast holds only where the layout
 * declares that class for this id.
 */
val Activity.layout_refresh: SmartRefreshLayout get() = findViewById(R.id.layout_refresh)
val Activity.rv_history_list: RecyclerView get() = findViewById(R.id.rv_history_list)
val Activity.layout_empty_tips: ConstraintLayout get() = findViewById(R.id.layout_empty_tips)
/**
 * Each getter calls findViewById anew, so code that reads the same property many times should keep
 * the result in a local.
 */
val Activity.cl_history_list_delete_all: ConstraintLayout get() = findViewById(R.id.cl_history_list_delete_all)
val Activity.view_history_list_delete_all: View get() = findViewById(R.id.view_history_list_delete_all)
val Activity.cb_history_list_delete_all: CheckBox get() = findViewById(R.id.cb_history_list_delete_all)
val Activity.tv_history_list_select_all: TextView get() = findViewById(R.id.tv_history_list_select_all)
/**
 * Typed TextView rather than Button; a Button in the layout still passes, because Button extends
 * TextView.
 */
val Activity.btn_history_list_delete_all: TextView get() = findViewById(R.id.btn_history_list_delete_all)
