package com.velrivik.tsmart.ui.mine

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.velrivik.base.net.HttpManage
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.ui.AccountFlow
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * For the Mine tests: a signed-in account at the cloud stand-in with points, and taps on the
 * screens (the screens take one tap in 500 ms, so the clock moves on before each).
 */
class MineFlow(email: String, vararg devicesAdded: String) {
    val flow = AccountFlow()
    val email = email

    init {
        flow.account(email, "password1")
        flow.logIn(email, "password1")
        for (device in devicesAdded) {
            var done: Boolean? = null
            HttpManage.accumulatePoin(device, 5, object : HttpFormatCallback<JsonObject?>() {
                override fun onSuccess(task: IHttpBaseTask?, data: JsonObject?) {
                    done = true
                }

                override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) = throw AssertionError(message)
            })
            flow.await { done }
        }
    }

    fun points() = flow.cloud.account(email)!!.get("points").asInt

    fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun tap(screen: Activity, id: Int) = tap(screen.findViewById<View>(id))

    /** Taps a list's row (id 0), or a view of it, once the list shows it. */
    fun tapRow(screen: Activity, list: Int, position: Int, id: Int) {
        val rows = screen.findViewById<RecyclerView>(list)
        val row = flow.await {
            rows.measure(0, 0)
            rows.layout(0, 0, 1080, 1920)
            rows.findViewHolderForAdapterPosition(position)
        }
        tap(if (id == 0) row.itemView else row.itemView.findViewById<View>(id))
    }

    fun rows(screen: Activity, list: Int) = screen.findViewById<RecyclerView>(list).adapter!!.itemCount
}
