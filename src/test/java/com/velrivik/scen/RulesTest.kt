/*
 * Drives the scene rule editors end to end under Robolectric. setUp points the app's HTTP layer at
 * a cloud run by the test, then registers and logs in a fresh user and keeps their only family id
 * in Constant.FAMILYID. Helpers bind devices and bring them online on the broker, create rules
 * through HttpManage and open each editor through RouterRuler. Child screens started for result
 * are built by hand, worked by a callback, and their result is handed back to the parent.
 * Assertions read both the screens and what the cloud stored or a device received.
 */
package com.velrivik.scen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.soldaren.standin.CloudStandIn
import com.soldaren.standin.MqttBrokerStandIn
import com.soldaren.standin.MqttDeviceStandIn
import com.velrivik.base.BaseApplication
import com.velrivik.base.constant.Constant
import com.velrivik.base.net.HttpManage
import com.velrivik.base.net.entity.Action
import com.velrivik.base.net.entity.IDBean
import com.velrivik.base.net.entity.RuleEntity
import com.velrivik.base.net.entity.RulesDetailEntity
import com.velrivik.base.net.entity.RulesEntity
import com.velrivik.base.net.entity.RulesIDBean
import com.velrivik.base.net.entity.ScheduleDetailEntity
import com.velrivik.base.net.entity.TimerIDBean
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.views.myColorView.MyColorView
import com.velrivik.base.views.wheel.WheelPicker
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.scen.colorControl.ColorControlActivity
import com.velrivik.scen.powerSwitch.AddTimerActivity
import com.velrivik.scen.powerSwitch.ChooseDeviceActivity
import com.velrivik.scen.powerSwitch.PowerSwitchControlAcitivity
import com.velrivik.scen.schedule.RgbicSceneActionActivity
import com.velrivik.scen.schedule.SceneActionActivity
import com.velrivik.scen.schedule.SceneDeviceListActivity
import com.velrivik.scen.schedule.ScheduleAddActionActivity
import com.velrivik.scen.schedule.ScheduleSceneMainAcitivity
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.cloud.entity.TBUser
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.HttpPageDataCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.interfaces.TSmartEnvironment
import com.velrivik.tsmart.utils.MD5
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import com.velrivik.tsmart.awaitOnMainLooper

/**
 * The rule editors as the rules list opens them (RouterRuler with the rule under "scene"),
 * signed in to the cloud stand-in, with Wi-Fi device stand-ins on its MQTT broker.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class RulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val cloud = CloudStandIn()
    private val broker = MqttBrokerStandIn()
    private val online = ArrayList<MqttDeviceStandIn>()
    /**
     * Both are filled by setUp after login, and the helpers and tests use them for every
     * family-scoped call.
     */
    private var familyId = ""
    private var userId = ""

    @Before
    fun setUp() {
        // Set before any request is made and cleared in tearDown, so no later test inherits this
        // cloud address.
        System.setProperty("cloud.url", cloud.url)
        TSmartApi.init(app, 3, true)
        TSmartEnvironment.setHttpUserHost("https://us-user-api.service.example/user-api")
        TSmartEnvironment.setHttpDeviceHost("https://us-device-api.service.example/device-api")
        // Saved login data is cleared first, so each test registers and logs in from scratch.
        TSmartApi.TSmartUser().clearLoginData()
        RouterRuler.getInstance().init(app, false)
        cloud.useBroker(broker)
        val user = TSmartApi.TSmartUser()
        ok(object : Answer<JsonObject>() {}) { HttpManage.getCode("ann@example.com", 0, it) }
        // The verification code that getCode asked for is read back from the cloud by address and
        // used to register.
        ok(object : Answer<JsonObject>() {}) { user.register("ann@example.com", cloud.lastCode("ann@example.com"), "secret12", it) }
        userId = ok(object : Answer<TBUser>() {}) { user.appLogin("ann@example.com", "secret12", it) }.userId
        // A new account has exactly one family; single() fails the test if the cloud lists none or
        // several.
        familyId = ok(object : Answer<List<FamilyEntity>>() {}) { TSmartApi.TSmartFamily().getFamilyList(it) }.single().id
        Constant.FAMILYID = familyId
    }

    @After
    fun tearDown() {
        DialogUtil.dismissDialog()
        // runCatching lets every device try to disconnect even when one throws, so the broker and
        // cloud still get stopped.
        online.forEach { runCatching { it.disconnect() } }
        broker.stop()
        cloud.stop()
        System.clearProperty("cloud.url")
    }

    /**
     * Advances the main looper's clock by three seconds, running posted UI work and delayed
     * callbacks due in that time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

    private fun <T> await(result: () -> T?): T = awaitOnMainLooper(result)

    /**
     * Each call creates an anonymous subclass, which fixes T in its generic superclass.
     */
    private open class Answer<T> : HttpFormatCallback<T>() {
        var value: Any? = null

        override fun onSuccess(task: IHttpBaseTask?, result: T) {
            // A null success is stored as Unit, so null keeps meaning "no answer yet", which the
            // await in ok waits on.
            value = result ?: Unit
        }

        override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) {
            value = AssertionError("$code $message")
        }
    }

    /** The cloud's answer to a call, which must succeed. */
    private fun <T, A : Answer<T>> ok(answer: A, send: (A) -> Unit): T {
        send(answer)
        // await returns once value is non-null; a failure is rethrown here, so the test stops with
        // the cloud's code and message.
        await { answer.value }.let { if (it is AssertionError) throw it }
        @Suppress("UNCHECKED_CAST")
        return answer.value as T
    }

    /** A device of the family (bound, in the app's device list) online on the broker. */
    private fun device(productId: String, mac: String): MqttDeviceStandIn {
        cloud.addDevice(productId, mac)
        // The bind call names the device by the MD5 of its lowercased product id followed by its
        // lowercased mac.
        ok(object : Answer<JsonObject?>() {}) { HttpManage.familyDeviceBind(familyId, MD5.encryptMD5(productId.lowercase() + mac.lowercase()), 0, 0.0, 0.0, it) }
        var listed: List<TBDevice>? = null
        // await below waits for this fetch's success; a failure leaves listed null, so await never
        // gets a value.
        TSmartApi.TSmartDevice().getFamilyDeviceList(familyId, null, null, object : HttpPageDataCallback<TBDevice>() {
            override fun onSuccess(task: IHttpBaseTask?, totalPage: Int, list: List<TBDevice>) {
                listed = list
            }

            override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) {}
        })
        await { listed }
        // The cloud keeps macs in lowercase, so the lookup lowercases the argument.
        val device = cloud.boundDevices().single { it.mac == mac.lowercase() }.mqtt()
        device.connect(broker.url)
        online.add(device)
        // takeIf turns false into null, so await keeps waiting until the cloud marks the device
        // online.
        await { cloud.boundDevices().single { it.mac == mac.lowercase() }.online.takeIf { it } }
        return device
    }

    /**
     * editRule with an empty id gives back a sceneId. That id, the family, name and type fill the
     * RuleEntity that editors receive under "scene".
     */
    private fun rule(name: String, type: Int) = RuleEntity(
        ok(object : Answer<RulesIDBean>() {}) { HttpManage.editRule("", familyId, name, type, it) }.sceneId, familyId, name, 0, type, 1)

    /** Opens a rule's editor as the rules list does (RouterRuler with the rule under "scene"). */
    private fun <A : Activity> open(rule: RuleEntity, editor: Class<A>, start: (Context, Bundle) -> Unit): A {
        start(app, Bundle().apply { putParcelable("scene", rule) })
        // Under Robolectric start only records the intent. The editor is therefore built from that
        // intent by hand, after checking it targets the expected class.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(editor.name, intent.component!!.className)
        return Robolectric.buildActivity(editor, intent).setup().get()
    }

    /** Runs the screen that parent started for a result, then hands the result back to parent. */
    private fun <C : Activity> child(parent: Activity, screen: Class<C>, use: (C) -> Unit) {
        // Takes parent's next recorded start-for-result, so calls must follow the order in which
        // the screens were started.
        val started = shadowOf(parent).nextStartedActivityForResult
        assertEquals(screen.name, started.intent.component!!.className)
        val child = Robolectric.buildActivity(screen, started.intent).setup().get()
        use(child)
        // Waits until the child finishes, that is until its save or confirm has gone through,
        // before its result code and intent are read.
        await { child.isFinishing.takeIf { it } }
        // receiveResult runs parent's onActivityResult with the child's result, and idle lets the
        // parent's reaction complete.
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        idle()
    }

    /** The rows of a list, laid out. */
    private fun rows(list: RecyclerView): List<View> {
        idle()
        // Fixed 1080 by 5000 bounds lay out as many rows as fit, so childCount gives every row
        // only for lists that short.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 5000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun click(view: View, id: Int) {
        view.findViewById<View>(id).performClick()
        idle()
    }

    /** Picks hour:minute in the time picker dialog and confirms. */
    private fun pickTime(hour: Int, minute: Int) {
        val dialog = ShadowDialog.getLatestDialog()
        // Wheel positions are used as the hour and minute themselves, so position 7 picks hour 7,
        // as the 7:30 read back from the cloud shows.
        dialog.findViewById<WheelPicker>(R.id.wp_hour).setSelectedItemPosition(hour)
        dialog.findViewById<WheelPicker>(R.id.wp_min).setSelectedItemPosition(minute)
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        idle()
    }

    /** Picks a row of the list dialog and confirms; gives the rows' names. */
    private fun pick(row: Int): List<String> {
        val dialog = ShadowDialog.getLatestDialog()
        // Rows are laid out before the click so the row views exist, and their names are read from
        // those same views after the confirm.
        val rows = rows(dialog.findViewById(R.id.list_dialog))
        click(rows[row], R.id.layout_item)
        click(dialog.window!!.decorView, R.id.tv_confirm)
        return rows.map { text(it, R.id.item_name) }
    }

    /**
     * Adds a time point at hour:minute in the schedule editor, its one action on the only device set by choose,
     * with check run on the point's screen before it is saved.
     */
    private fun addTimePoint(editor: Activity, hour: Int, minute: Int, choose: (SceneActionActivity) -> Unit,
                             check: (ScheduleAddActionActivity) -> Unit = {}) {
        // scene_time_add opens the time point screen, and the nested child calls follow its start
        // order: the time point, its device list, then the device's action.
        click(editor.window.decorView, R.id.scene_time_add)
        child(editor, ScheduleAddActionActivity::class.java) { event ->
            click(event.window.decorView, R.id.time_layout)
            pickTime(hour, minute)
            click(event.window.decorView, R.id.action_layout)
            child(event, SceneDeviceListActivity::class.java) { devices ->
                click(rows(devices.findViewById(R.id.scene_device_list)).single(), R.id.layout_item)
                child(devices, SceneActionActivity::class.java) { action ->
                    choose(action)
                    click(action.window.decorView, R.id.save_btn)
                }
            }
            // check runs after the action screen's result has reached the time point screen, so it
            // sees the chosen action.
            check(event)
            click(event.window.decorView, R.id.save_btn)
        }
    }

    /** Confirms the common tip dialog. */
    private fun confirm() = click(DialogUtil.getDialog().window!!.decorView, R.id.text_confirm)

    private fun json(text: String) = JsonParser.parseString(text).asJsonArray

    /**
     * The value the device last holds at a point index as text, or null when it holds none there.
     */
    private fun point(device: MqttDeviceStandIn, index: Int) = device.points[index]?.get("v")?.asString

    @Test
    fun scheduleTimePointRunsItsDiyActionOnPreview() {
        val bulb = device(Constant.ProductIDs[0], "A4C138000001")
        ok(object : Answer<IDBean>() {}) { HttpManage.addDiyEntity(userId, "Rainbow", 20, 2, "#FF0000,#00FF00", it) }
        val rule = rule("Evening", 1)
        val editor = open(rule, ScheduleSceneMainAcitivity::class.java, RouterRuler.getInstance()::startScheduleActivity)
        // Waits until the editor's view model has published the rule detail before the screen is
        // driven.
        await { editor.vm.ruleDetailValue.value }
        addTimePoint(editor, 7, 30, { action ->
            click(action.window.decorView, R.id.layout_diy)
            pick(0)
        }) { event ->
            assertEquals("DIY：Rainbow", text(rows(event.findViewById(R.id.schedule_action_list)).single(), R.id.tv_action))
        }

        assertEquals("(1 device)", text(editor.window.decorView, R.id.devices_number))
        // The cloud keeps the time unpadded as 7:30, while the editor row shows it padded as
        // 07:30.
        assertEquals("7:30", ok(object : Answer<ScheduleDetailEntity>() {}) { HttpManage.getScheduleDetail(rule.sceneId, it) }
            .timePointList.single().time)
        val (header, action) = rows(editor.findViewById(R.id.schedule_action_list))
        assertEquals("07:30", text(header, R.id.timer))
        assertEquals("DIY：Rainbow", text(action, R.id.tv_action))
        click(header, R.id.tv_preview)
        // The two DIY colours lead the list, each as 00 followed by its RGB hex, and the other 28
        // of the 30 slots are zero.
        val colours = "00ff0000" + "0000ff00" + "00000000".repeat(28)
        // Preview sends the action to the bulb over the broker, and await polls until point 10
        // holds exactly this value.
        await { point(bulb, 10)?.takeIf { it == "0214$colours" } }
        assertEquals(listOf("true", "4"), listOf(point(bulb, 1), point(bulb, 2)))
    }

    @Test
    fun aTimePointWhoseActionWasChangedAsksBeforeItIsLeftUnsaved() {
        device(Constant.ProductIDs[0], "A4C138000001")
        val rule = rule("Night", 1)
        val editor = open(rule, ScheduleSceneMainAcitivity::class.java, RouterRuler.getInstance()::startScheduleActivity)
        await { editor.vm.ruleDetailValue.value }
        addTimePoint(editor, 22, 0, { action -> click(action.window.decorView, R.id.time_layout) })

        // the saved point opened again, and its lamp's action turned from on to off
        click(rows(editor.findViewById(R.id.schedule_action_list))[0], R.id.item_layout)
        // Built straight from the started intent because the test leaves this screen without
        // finishing it, and the child helper waits for finish.
        val event = Robolectric.buildActivity(ScheduleAddActionActivity::class.java,
            shadowOf(editor).nextStartedActivityForResult.intent).setup().get()
        click(rows(event.findViewById(R.id.schedule_action_list)).single(), R.id.layout_item)
        child(event, SceneActionActivity::class.java) { action ->
            click(action.window.decorView, R.id.tv_of)
            click(action.window.decorView, R.id.save_btn)
        }
        event.onBackPressed()
        // Back with an unsaved change must show the tip dialog and keep the screen open.
        assertEquals(event.getString(R.string.edits_have_not_been_saved_tips),
            DialogUtil.getDialog().findViewById<TextView>(R.id.text_mon).text.toString())
        assertFalse(event.isFinishing)
    }

    @Test
    fun scheduleRepeatDaysAreSentAsDayNumbersFromSunday() {
        val rule = rule("Workdays", 1)
        // Repeat days are numbered from Sunday as 1, so 2 to 6 are Monday to Friday, which the
        // editor shows as Weekdays.
        ok(object : Answer<JsonObject?>() {}) { HttpManage.scheduleUpdateRepeate(rule.sceneId, "2,3,4,5,6", it) }
        val editor = open(rule, ScheduleSceneMainAcitivity::class.java, RouterRuler.getInstance()::startScheduleActivity)
        await { editor.vm.ruleDetailValue.value }
        assertEquals("Weekdays", text(editor.window.decorView, R.id.repeat_value_text))

        click(editor.window.decorView, R.id.repeat_item)
        val days = ShadowDialog.getLatestDialog()
        val ids = listOf(R.id.text_sun, R.id.text_mon, R.id.text_tue, R.id.text_wed, R.id.text_thu, R.id.text_fri, R.id.text_sat)
        assertEquals(listOf(false, true, true, true, true, true, false), ids.map { days.findViewById<View>(it).isSelected })
        // Unselecting Monday and selecting Sunday turns 2,3,4,5,6 into 1,3,4,5,6.
        days.findViewById<View>(R.id.text_mon).performClick()
        days.findViewById<View>(R.id.text_sun).performClick()
        days.findViewById<View>(R.id.text_confirm).performClick()
        await { editor.vm.updateRepeatValue.value }
        assertEquals("Sun,Tue,Wed,Thu,Fri", text(editor.window.decorView, R.id.repeat_value_text))
        assertEquals("1,3,4,5,6", ok(object : Answer<ScheduleDetailEntity>() {}) { HttpManage.getScheduleDetail(rule.sceneId, it) }.repeatDay)
    }

    @Test
    fun rgbicSceneActionCarriesTheEffectsDetail() {
        device(Constant.ProductIDs[7], "A4C138000007")
        // The device list is opened on its own, so its result is read from its own shadow rather
        // than handed to a parent.
        val devices = Robolectric.buildActivity(SceneDeviceListActivity::class.java).setup().get()
        click(rows(devices.findViewById(R.id.scene_device_list)).single(), R.id.layout_item)
        child(devices, RgbicSceneActionActivity::class.java) { action ->
            await { action.vm.sceneListLiveData.value }
            click(action.window.decorView, R.id.layout_rules)
            assertEquals(listOf("Fireworks", "Candy", "Sunrise"), pick(0))
            click(action.window.decorView, R.id.save_btn)
        }

        // The result carries the chosen Action under "Action", and its command is the JSON point
        // list for the device.
        val command = shadowOf(devices).resultIntent.getParcelableExtra<Action>("Action")!!.command!!
        // one effect part: speed 60, style 1, effect 2, three colours, one second colour
        val detail = "00" + "3c0102" + "03" + "00ff0000" + "00ffd700" + "000000ff" + "01" + "00ffffff"
        assertEquals(json("""[{"i":1,"t":9,"v":true},{"i":2,"t":1,"v":3},{"i":20,"t":10,"v":"$detail"},{"i":22,"t":5,"v":1}]"""),
            json(command))
    }

    @Test
    fun powerSwitchGroupTakesDevicesAndAnOffTimerThenIsRenamedAndDeleted() {
        device(Constant.ProductIDs[5], "A4C138000005")
        device(Constant.ProductIDs[0], "A4C138000001")
        val rule = rule("Plugs", 2)
        val editor = open(rule, PowerSwitchControlAcitivity::class.java, RouterRuler.getInstance()::startSwitchActivity)
        await { editor.vm.ruleDetailValue.value }
        click(editor.window.decorView, R.id.scene_switch_device_add)
        child(editor, ChooseDeviceActivity::class.java) { choose ->
            val listed = rows(choose.findViewById(R.id.choose_device_list))
            // Both bound devices are listed, and only the plug at row 0 is added to the group.
            assertEquals(listOf("Smart Plug", "Wi-Fi Bulb"), listed.map { text(it, R.id.tv_device_name) })
            click(listed[0], R.id.layout_item)
            click(choose.window.decorView, R.id.tv_confirm)
        }
        click(editor.window.decorView, R.id.scene_time_add)
        child(editor, AddTimerActivity::class.java) { timer ->
            click(timer.window.decorView, R.id.time_layout)
            pickTime(22, 0)
            click(timer.window.decorView, R.id.rb_off)
            click(timer.window.decorView, R.id.tv_confirm)
        }
        val timer = rows(editor.findViewById(R.id.switch_time_list)).single()
        assertEquals("22:00", text(timer, R.id.tv_time))
        // Turning the timer's switch off reaches the cloud as enable 0, as checked below.
        click(timer, R.id.sw_enable)
        editor.findViewById<View>(R.id.tv_right2).performClick()
        val name = ShadowDialog.getLatestDialog()
        name.findViewById<TextView>(R.id.input_value).text = "Night"
        click(name.window!!.decorView, R.id.scene_save)
        // The rename goes through the cloud, so the new name shows only once its answer has been
        // handled.
        await { text(editor.window.decorView, R.id.scene_name).takeIf { it == "Night" } }

        assertEquals("(1 device)", text(editor.window.decorView, R.id.devices_number))
        val detail = ok(object : Answer<RulesDetailEntity>() {}) { HttpManage.getRulesDetail(rule.sceneId, it) }
        assertEquals("Night Smart Plug", "${detail.sceneName} ${detail.actionList.single().deviceName}")
        assertEquals("22:00 0", detail.timePointList.single().let { "${it.time} ${it.enable}" })
        // The timer's off choice becomes a command that sets point 1, of type 9, to false.
        assertEquals(json("""[{"i":1,"t":9,"v":false}]"""), json(detail.timePointList.single().command))

        click(rows(editor.findViewById(R.id.switch_device_list)).single(), R.id.tv_right)
        // tv_right on the device row asks for deletion, and confirm() accepts the tip dialog.
        confirm()
        await { editor.vm.deleteDeviceValue.value }
        assertEquals("(0 device)", text(editor.window.decorView, R.id.devices_number))
        click(editor.window.decorView, R.id.delete_scene)
        confirm()
        await { editor.isFinishing.takeIf { it } }
        // A total of 0 means the rule itself is gone from the family's rules.
        assertEquals(0, ok(object : Answer<RulesEntity>() {}) { HttpManage.getRules(familyId, 1, 10, it) }.total)
    }

    @Test
    fun aDeletedTimersTimeIsFreeAgainWhenTheCloudListsTimersOutOfOrder() {
        val rule = rule("Plugs", 2)
        // 18:00 is created before 07:00, so the order the cloud lists them in differs from time
        // order.
        for (time in listOf("18:00", "07:00")) {
            ok(object : Answer<TimerIDBean>() {}) {
                HttpManage.ruleEditTimer("", rule.sceneId, familyId, time, 0, 1, "", 1, 1, """[{"i":1,"t":9,"v":true}]""", it)
            }
        }
        val editor = open(rule, PowerSwitchControlAcitivity::class.java, RouterRuler.getInstance()::startSwitchActivity)
        await { editor.vm.ruleDetailValue.value }
        // Setting the second row to 07:00 clashes with the other timer, so a toast appears. After
        // cancel, the confirm saves the timer with its time unchanged, as the cloud check below
        // shows.
        click(rows(editor.findViewById(R.id.switch_time_list))[1], R.id.layout_item)
        child(editor, AddTimerActivity::class.java) { timer ->
            click(timer.window.decorView, R.id.time_layout)
            pickTime(7, 0)
            assertEquals("Time points can not be repeated", ShadowToast.getTextOfLatestToast())
            click(ShadowDialog.getLatestDialog().window!!.decorView, R.id.btn_cancel)
            click(timer.window.decorView, R.id.tv_confirm)
        }
        assertEquals(listOf("07:00", "18:00"),
            ok(object : Answer<RulesDetailEntity>() {}) { HttpManage.getRulesDetail(rule.sceneId, it) }.timePointList.map { it.time }.sorted())
        click(rows(editor.findViewById(R.id.switch_time_list))[0], R.id.layout_item)
        child(editor, AddTimerActivity::class.java) { timer ->
            assertEquals("07:00", text(timer.findViewById(R.id.time_layout), R.id.tv_right))
            // tv_right1 deletes the timer being edited once the tip dialog is confirmed.
            click(timer.window.decorView, R.id.tv_right1)
            confirm()
        }
        click(editor.window.decorView, R.id.scene_time_add)
        // listTime carries the times already taken as minutes since midnight, so after the
        // deletion only 18:00, that is 1080, is left.
        assertEquals(listOf(18 * 60), shadowOf(editor).nextStartedActivityForResult.intent.getIntegerArrayListExtra("listTime"))
    }

    @Test
    fun colourGroupSendsAPickedColourToItsLightsAndEditsMyColoursByRoute() {
        val bulb = device(Constant.ProductIDs[0], "A4C138000001")
        device(Constant.ProductIDs[5], "A4C138000005")
        ok(object : Answer<JsonObject?>() {}) { HttpManage.saveMySingleColors("#FF0000,#00FF00", it) }
        val editor = open(rule("Lights", 3), ColorControlActivity::class.java, RouterRuler.getInstance()::startRGBActivity)
        // My colours come from the cloud, so the view model must answer before the view lists
        // them.
        await { editor.vm.getColorsValue.value }
        val myColours = editor.findViewById<MyColorView>(R.id.my_color_view)
        assertEquals(listOf("#FF0000", "#00FF00"), myColours.getSingleColorList())
        click(editor.window.decorView, R.id.scene_switch_device_add)
        child(editor, ChooseDeviceActivity::class.java) { choose ->
            // a plug has no colour
            click(rows(choose.findViewById(R.id.choose_device_list)).single(), R.id.layout_item)
            click(choose.window.decorView, R.id.tv_confirm)
        }

        // Calling the view's listener directly selects red as a tap would. The bulb then gets it
        // as the int 16711680, which is 0xFF0000.
        myColours.colorSelectedListener!!.singleColorSelected("#FF0000")
        await { point(bulb, 6)?.takeIf { it == "16711680" } }
        assertEquals(listOf("true", "2", "100", "false"), listOf(1, 2, 7, 11).map { point(bulb, it) })
        // the picker offers the wheel, the warm bar and warm white, which the group's bulb takes
        assertTrue(listOf(R.id.item_color_wheel, R.id.wbv_color_pick).all { editor.findViewById<View>(it).isShown })
        // The switch is marked pressed during the click, as a finger press would leave it.
        val warm = editor.findViewById<View>(R.id.warm_switch).apply { isPressed = true; performClick(); isPressed = false }
        assertTrue(warm.isShown)
        await { point(bulb, 11)?.takeIf { it == "true" } }

        // the colours are edited on the RGBIC part's screen, reached by its route
        val routes = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField("routes")
            .apply { isAccessible = true }.get(null) as MutableMap<String, RouteMeta>
        // A route for the edit path, pointing at a plain Activity, is put into the router's routes
        // map by reflection so the edit button's navigation resolves. The finally block removes it
        // so later tests don't see it.
        routes[RouterRuler.ROUTER_EDIT_MY_COLOR] = RouteMeta.build(RouteType.ACTIVITY, Activity::class.java,
            RouterRuler.ROUTER_EDIT_MY_COLOR, "device", null, -1, Int.MIN_VALUE)
        try {
            myColours.findViewById<View>(R.id.btn_edit_my_color).apply { assertTrue(isShown) }.performClick()
            val edit = shadowOf(editor).nextStartedActivityForResult
            assertEquals(4, edit.requestCode)
            assertEquals(listOf("#FF0000", "#00FF00"), edit.intent.getStringArrayListExtra("singleColorList"))
            // The reply's colours are comma-separated with a trailing comma, and the view keeps
            // only the one non-empty entry, #0000FF.
            shadowOf(editor).receiveResult(edit.intent, Activity.RESULT_OK, Intent().putExtra("colors", "#0000FF,"))
            assertEquals(listOf("#0000FF"), myColours.getSingleColorList())
        } finally {
            routes.remove(RouterRuler.ROUTER_EDIT_MY_COLOR)
        }
    }
}
