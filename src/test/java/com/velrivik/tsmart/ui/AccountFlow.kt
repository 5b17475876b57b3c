package com.velrivik.tsmart.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.soldaren.standin.CloudStandIn
import com.soldaren.standin.MqttBrokerStandIn
import com.velrivik.base.event.Event
import com.velrivik.base.net.HttpManage
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.velrivik.tsmart.newEventBus
import com.velrivik.tsmart.awaitOnMainLooper

/**
 * For the account tests: the cloud stand-in behind cloud.url and its MQTT broker behind mqtt.url,
 * the events the screens post, and a user's moves on the screens.
 */
class AccountFlow {
    val cloud = CloudStandIn()
    private val broker = MqttBrokerStandIn()
    val events = ArrayList<Int>()
    private val parents = HashMap<Activity, Pair<Activity, Intent>>()

    init {
        newEventBus() // no event a previous test left queued stalls this one's
        System.setProperty("cloud.url", cloud.url)
        System.setProperty("mqtt.url", broker.url)
        cloud.useBroker(broker)
        // ARouter keeps the application it first started with across Robolectric's tests: this test's app starts it again
        ARouter.getInstance().destroy()
        RouterRuler.getInstance().init(RuntimeEnvironment.getApplication(), true)
        EventBus.getDefault().register(this)
    }

    @Subscribe
    fun onEvent(event: Event) {
        events.add(event.type)
    }

    fun stop() {
        EventBus.getDefault().unregister(this)
        cloud.stop()
        broker.stop()
        System.clearProperty("cloud.url")
        System.clearProperty("mqtt.url")
    }

    /** Runs the main looper until result gives a value. */
    fun <T> await(result: () -> T?): T = awaitOnMainLooper(result)

    fun <T : Activity> open(screen: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get()

    /** The screen that from starts next (once it has), started as Android starts it. */
    fun next(from: Activity): Activity {
        val intent = await { shadowOf(from).nextStartedActivity?.takeIf { it.component != null } }
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .setup().get()
        parents[screen] = from to intent
        return screen
    }

    /** Hands the result of a screen that has finished to the screen that started it; that one. */
    fun back(screen: Activity): Activity {
        check(screen.isFinishing)
        val (parent, intent) = parents.getValue(screen)
        shadowOf(parent).receiveResult(intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        return parent
    }

    fun type(screen: Activity, row: Int, text: String) =
        screen.findViewById<View>(row).findViewById<EditText>(R.id.text_value).setText(text)

    fun click(screen: Activity, id: Int) = screen.findViewById<View>(id).performClick()

    fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    fun shown(screen: Activity, id: Int) = screen.findViewById<View>(id).visibility == View.VISIBLE

    /** Taps a button of the dialog on screen. */
    fun tapDialog(id: Int) = DialogUtil.getDialog().findViewById<View>(id).performClick()

    /** An account made at the cloud as the sign-up makes it: a code by e-mail, then the account. */
    fun account(email: String, password: String) {
        var sent: Boolean? = null
        HttpManage.getCode(email, 0, callback { sent = true })
        await { sent }
        var made: Boolean? = null
        TSmartApi.TSmartUser().register(email, cloud.lastCode(email), password, callback { made = true })
        await { made }
    }

    /** Signs in through the cloud SDK, as the login screen does. */
    fun logIn(email: String, password: String) {
        var user: TBUser? = null
        TSmartApi.TSmartUser().appLogin(email, password, callback { user = it })
        await { user }
    }

    private fun <T> callback(done: (T?) -> Unit) = object : HttpFormatCallback<T>() {
        override fun onSuccess(task: IHttpBaseTask?, data: T?) = done(data)

        override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) =
            throw AssertionError("$code $message")
    }
}
