/*
 * Drives one group scene of color lights. Sliders, color pickers and a brightness bar send
 * attribute lists to the scene through NormalRuleVm.groupControl. The screen also shows and edits
 * the scene's timers, member devices and saved colors. initUi reads the scene from the intent and
 * builds both lists, then asks the view model for the rule detail. The LiveData observers fill the
 * lists, and onActivityResult merges results from the timer, device and color editors. The
 * scene-list refresh event is posted exactly once, either by the delete observer or by onDestroy,
 * depending on whether the name and device count still match the scene.
 */
package com.velrivik.scen.colorControl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.velrivik.base.BaseActivity
import com.velrivik.base.adapter.BaseRecyclerAdapter
import com.velrivik.base.adapter.BaseRecyclerHolder
import com.velrivik.base.adapter.RecyclerItemClick
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.event.Event
import com.velrivik.base.net.entity.MultiColor
import com.velrivik.base.net.entity.RuleEntity
import com.velrivik.base.net.entity.RuleTimePoint
import com.velrivik.base.net.entity.RulesAction
import com.velrivik.base.net.entity.RulesDetailEntity
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.LogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.TimeUtils
import com.velrivik.base.views.myColorView.MyColorView
import com.velrivik.base.views.selectColorView.SelectColorView
import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.scen.R
import com.velrivik.scen.bean.ColorItemBean
import com.velrivik.scen.powerSwitch.AddTimerActivity
import com.velrivik.scen.powerSwitch.ChooseDeviceActivity
import com.velrivik.scen.powerSwitch.DeviceItemClickListener
import com.velrivik.scen.powerSwitch.DeviceListDecoration
import com.velrivik.scen.powerSwitch.EditClickListener
import com.velrivik.scen.powerSwitch.TimeListAdapter
import com.velrivik.scen.powerSwitch.TimeListDecoration
import com.velrivik.scen.vm.NormalRuleVm
import com.velrivik.tsmart.GsonTypeAdapter

import java.text.DecimalFormat

import org.greenrobot.eventbus.EventBus

@Route(path = "/scene/RgbActivity")
class ColorControlActivity : BaseActivity<NormalRuleVm>() {
    /**
     * Last color sent through selectColor's color branch; warm-mode calls leave it unchanged.
     */
    private var currentColor = 0
    /**
     * Gson with GsonTypeAdapter.FACTORY registered; every TBAttribute list is serialized with it
     * before going to groupControl.
     */
    var mgson = buildGson()
    /**
     * Timer times as minutes of the day (07:30 → 450); passed to AddTimerActivity so it can check
     * the existing times.
     */
    var listTime = ArrayList<Int>()
    private val mDecimalFormat = DecimalFormat("00")
    private val deviceItemClickListener = DeviceItemClickListener(this)
    /**
     * Assigned from the "scene" intent extra in initUi; anything reading it before then throws.
     */
    private lateinit var scene: RuleEntity
    /**
     * Starts as the scene's name and is compared with scene.sceneName to decide whether the scene
     * list needs a refresh.
     */
    lateinit var ruleName: String
    var is24Hour: Boolean = false
    private lateinit var deviceListAdapter: BaseRecyclerAdapter<RulesAction>
    /**
     * Adapter index removed from the device list when deleteDeviceValue fires.
     */
    var deleteDevicePosition = 0
    var colorList = ArrayList<ColorItemBean>()
    /**
     * Latest comma-separated color string, from the view model or from the color editor result.
     */
    var colorStr = ""

    /**
     * Opens AddTimerActivity with request code 3 for the tapped timer, passing its RuleTimePoint,
     * listTime and the scene id. The position is kept in timeClickPostion so the result can
     * replace or remove that row.
     */
    private val tiemItemClickListener = object : RecyclerItemClick<RuleTimePoint> {
        override fun onItemClick(adapter: BaseRecyclerAdapter<RuleTimePoint>, view: View, position: Int) {
            timeClickPostion = position
            val timeBean = adapter.getItem(position) as RuleTimePoint
            val intent = Intent(this@ColorControlActivity, AddTimerActivity::class.java)
            intent.putExtra("time", timeBean)
            intent.putExtra("listTime", listTime)
            intent.putExtra("sceneID", scene.sceneId)
            startActivityForResult(intent, 3)//重新编辑闹钟
        }

    }

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_rgb_scene_main
    }

    override fun initUi() {
        super.initUi()
        showBack()
        showTitle(getString(R.string.rgb_title))
        // The "scene" extra is required; the !! throws if the caller did not pass a RuleEntity.
        scene = intent.getParcelableExtra<RuleEntity>("scene")!!
        // The edit icon opens the scene editor with request code 5, which onActivityResult does
        // not handle.
        showRightView(R.drawable.scene_edit_icon, object : EditClickListener(this) {
            override fun onClick(v: View?) {
                super.onClick(v)
                RouterRuler.getInstance()
                    .startEditSceneActivityForResult(this@ColorControlActivity, scene, 5)
            }
        })
        ruleName = scene.sceneName
        setNameMaxLength()
        findViewById<TextView>(R.id.scene_name).text = scene.sceneName
        // Loads the scene detail; the result comes back through ruleDetailValue and is drawn by
        // showSceneDetail.
        vm.getRuleDetail(scene.sceneId, true)
        // Starts the warm slider of the picker at 50.
        findViewById<SelectColorView>(R.id.select_color_view).setWarm(50)
        is24Hour = SPHelper.getIs24Hour()
        // Both adapters must exist before the detail observer runs, since showSceneDetail writes
        // straight into them.
        initTimeList()
        initDeviceList()
        initListener()

    }

    override fun observeLiveData() {
        // After a successful delete, posts the refresh only when the name and device count are
        // unchanged. In the other case onDestroy posts it, so the event is never sent twice.
        vm.deleteRuleValue.observe(this, androidx.lifecycle.Observer {
            // onDestroy posts the refresh event when the scene was changed, so post it here otherwise
            if (scene.sceneName == ruleName && scene.deviceNum == deviceListAdapter.items.size) {
                val event = Event()
                event.type = Event.TYPE_REFRESH_SCENE_LIST
                EventBus.getDefault().post(event)
            }
            finish()
        })

        vm.ruleDetailValue.observe(this, androidx.lifecycle.Observer {
            showSceneDetail(it)
        })

        // A false result reverts the enable flag of the row at timeCheckPostion (1 becomes 0,
        // anything else becomes 1) and redraws.
        vm.switchTimerValue.observe(this, androidx.lifecycle.Observer {
            if (!it) {
                timeListAdapter.items[timeCheckPostion].enable =
                    if (timeListAdapter.items[timeCheckPostion].enable == 1) 0 else 1
                timeListAdapter.notifyDataSetChanged()

            }

        })

        // Drops the row at deleteDevicePosition and updates the count label, e.g. 3 devices
        // becomes "(2 device)".
        vm.deleteDeviceValue.observe(this, androidx.lifecycle.Observer {
            deviceListAdapter.remove(deleteDevicePosition)
            findViewById<TextView>(R.id.devices_number).text =
                "(" + deviceListAdapter.items.size + " device)"
        })

        vm.editRuleValue.observe(this, androidx.lifecycle.Observer {
            findViewById<TextView>(R.id.scene_name).text = ruleName
        })
        // Saves the color string and shows it in the saved-color view.
        vm.getColorsValue.observe(this, androidx.lifecycle.Observer {
            colorStr=it
            initColor(it)
        })
    }

    private fun initListener() {
        findViewById<TextView>(R.id.scene_time_add).setOnClickListener(this)
        findViewById<TextView>(R.id.scene_switch_device_add).setOnClickListener(this)
        findViewById<TextView>(R.id.delete_scene).setOnClickListener(this)
        // A tapped saved color is sent like a picker color. Multi-color picks are ignored, because
        // the editor is opened with supportMul false.
        findViewById<MyColorView>(R.id.my_color_view).setOnColorSelectedListener(object :
            MyColorView.OnColorSelectedListener {
            override fun singleColorSelected(color: String) {
                selectColor(Color.parseColor(color))
            }

            override fun mulColorSelected(colors: MultiColor) {

            }

            override fun onEdit() {
                val bundle = Bundle()
                bundle.putBoolean("supportMul", false)
                // Gives the current single colors to the editor, which returns a new list under
                // request code 4.
                val list = findViewById<MyColorView>(R.id.my_color_view).getSingleColorList() as ArrayList<String>
                bundle.putStringArrayList("singleColorList", list)

                RouterRuler.getInstance().startEditMyColorActivityForResult(this@ColorControlActivity,bundle,4)
            }

        })

        findViewById<SelectColorView>(R.id.select_color_view).setOnColorSelectedListener(object :
            SelectColorView.OnColorSelectedListener {
            override fun onColorChange(color: Int) {
                selectColor(color)
            }

            override fun onWarmChange(warm: Int) {
                setWarmLight(warm)
            }

            override fun onWarmSwitch(isChecked: Boolean) {
                // The warm switch sends only the on/off flag for attribute 11; the color argument
                // 0 is not used in that branch.
                selectColor(0, true, isChecked)
            }

        })

        findViewById<AppCompatSeekBar>(R.id.sb_light).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The label shows progress plus one, so bar position 0 reads "1%" and 49 reads
                // "50%".
                findViewById<TextView>(R.id.tv_light_percent).text =
                    "${progress + 1}%"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            // Brightness goes out only when the drag ends, not for each step, and uses the same
            // plus-one value as the label.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar != null) {
                    val progress = seekBar.progress + 1
                    setBrightness(if (progress == 0) 1 else progress)
                }
            }

        })

    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Compares the clicked view by identity with each looked-up view; any other view only gets
        // the base class handling.
        when (v) {
            findViewById<TextView>(R.id.scene_time_add) -> {
                val intent = Intent(this, AddTimerActivity::class.java)
                // Request code 1 adds a new timer; listTime is passed so existing times are known.
                intent.putExtra("listTime", listTime)
                intent.putExtra("sceneID", scene.sceneId)
                startActivityForResult(intent, 1)
            }
            findViewById<TextView>(R.id.scene_switch_device_add) -> {
                // Copies the current members into a new list so the device chooser gets them as
                // parcelable "uids"; sceneType 2 is sent as well.
                val list = arrayListOf<RulesAction>()
                for (device in deviceListAdapter.items) {
                    list.add(device)
                }
                val intent = Intent(this, ChooseDeviceActivity::class.java)
                intent.putParcelableArrayListExtra("uids", list)
                intent.putExtra("SceneID", scene.sceneId)
                intent.putExtra("sceneType", 2)
                startActivityForResult(intent, 2)
            }
            findViewById<TextView>(R.id.delete_scene) -> {
                val dialogCommonData = DialogCommonData()
                dialogCommonData.title = getString(R.string.scene_delete_scene)
                dialogCommonData.msg = getString(R.string.delete_scene_tips)
                // Deleting happens only after the dialog's confirm button; the dialog is then
                // closed and the result comes back through deleteRuleValue.
                dialogCommonData.rightClick = object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        vm.deleteRule(scene.sceneId)
                        DialogUtil.dismissDialog()
                    }
                }
                dialogCommonData.rightBtnText = getString(R.string.confirm)
                dialogCommonData.leftBtnText = getString(R.string.cancel)
                DialogUtil.showCommonTipDialog(this, dialogCommonData)
            }

        }
    }

    /**
     * Sends attributes 1 (true) and 2 (value 2), then 12 with the warm level and 11 set true. The
     * list order is the order they are serialized in.
     */
    fun setWarmLight(light: Int) {
        val attributes1 = ArrayList<TBAttribute>()
        val tbAttribute3 = TBAttribute.newTBAttribute(
            11, DataTypeEnum.BOOL, true
        )
        val tbAttribute4 = TBAttribute.newShortAttribute(12, light)
        val tbAttribute5 = TBAttribute.newTBAttribute(1, DataTypeEnum.BOOL, true)
        val tbAttribute6 = TBAttribute.newByteAttribute(2, 2)
        attributes1.add(tbAttribute5)
        attributes1.add(tbAttribute6)
        attributes1.add(tbAttribute4)
        attributes1.add(tbAttribute3)
        vm.groupControl(scene.sceneId, mgson.toJson(attributes1))

    }

    /**
     * Two modes with a shared prefix of attributes 1 and 2. In warm mode only attribute 11 with
     * ischeck is added. Otherwise the color goes into attribute 6, brightness into 7 and 11 is set
     * false.
     */
    private fun selectColor(color: Int, warmMode: Boolean = false, ischeck: Boolean = true) {
        val selectList = ArrayList<TBAttribute>()
        val tbAttribute5 = TBAttribute.newTBAttribute(1, DataTypeEnum.BOOL, true)
        val tbAttribute6 = TBAttribute.newByteAttribute(2, 2)
        selectList.add(tbAttribute5)
        selectList.add(tbAttribute6)
        if (warmMode) {
            val tbAttribute3 =
                TBAttribute.newTBAttribute(11, DataTypeEnum.BOOL, ischeck)
            selectList.add(tbAttribute3)
        } else {
            // Keeps both color views showing the same selection, whichever of them sent it.
            LogUtil.i(ColorUtils.intColorToHexRGB(color).toString())
            currentColor = color
            findViewById<SelectColorView>(R.id.select_color_view).setSelectedColor(color)
            findViewById<MyColorView>(R.id.my_color_view).setSelectedColor(color)
            //自定义颜色模式
            val tbAttribute3 = TBAttribute.newIntAttribute(
                6,
                ("00" + ColorUtils.intColorToHexRGB(color)).toLong(16)
            )
            val tbAttribute4 = TBAttribute.newTBAttribute(
                11, DataTypeEnum.BOOL, false
            )
            // Brightness is read from the bar at send time with the same plus-one offset as the
            // label, so a color change also resends the current level.
            val progressBar = findViewById<AppCompatSeekBar>(R.id.sb_light)
            val progress = progressBar.progress + 1
            val tbAttribute7 = TBAttribute.newByteAttribute(7, progress.toShort())
            selectList.add(tbAttribute3)
            selectList.add(tbAttribute7)
            selectList.add(tbAttribute4)
        }
        vm.groupControl(scene.sceneId, mgson.toJson(selectList))

    }

    /**
     * Sends attributes 1 and 2 with the brightness in attribute 7; the value is 1 or more, given
     * the plus-one offset.
     */
    private fun setBrightness(brightness: Int) {
        val attributes1 = ArrayList<TBAttribute>()
        val tbAttribute1 = TBAttribute.newTBAttribute(1, DataTypeEnum.BOOL, true)
        val tbAttribute2 = TBAttribute.newByteAttribute(2, 2)
        val tbAttribute3 = TBAttribute.newByteAttribute(7, brightness.toShort())
        attributes1.add(tbAttribute1)
        attributes1.add(tbAttribute2)
        attributes1.add(tbAttribute3)
        vm.groupControl(scene.sceneId, mgson.toJson(attributes1))

    }

    private fun showSceneDetail(rulesDetailEntity: RulesDetailEntity) {
        // Members replace the device list as given, without copying.
        deviceListAdapter.items = rulesDetailEntity.actionList
        // Splits each "HH:mm" time into hour and minute, e.g. "07:30" gives 7, 30 and adds 450 to
        // listTime. It also fills the display time and repeat text.
        for (timerBean in rulesDetailEntity.timePointList) {
            val split = timerBean.time.split(":")
            val hour = split[0].toInt()
            val min = split[1].toInt()
            timerBean.hour = hour
            timerBean.min = min
            listTime.add(hour * 60 + min)
            timerBean.showTime = getShowTime(timerBean)
            timerBean.showRepeat = TimeUtils.getRepeatString(this, timerBean.repeatDay)
        }
        // Timers and minutes are sorted separately. The two lists only line up by index if
        // RuleTimePoint's ordering matches time of day.
        rulesDetailEntity.timePointList.sort()
        listTime.sort()
        timeListAdapter.items = rulesDetailEntity.timePointList
        // The add button hides at 10 or more timers; requestCode 3 shows it again below 10.
        if (timeListAdapter.items.size > 9) {
            findViewById<TextView>(R.id.scene_time_add).visibility = View.GONE
        }
        findViewById<TextView>(R.id.devices_number).text = "(" + deviceListAdapter.items.size + " device)"
    }

    override fun onDestroy() {
        // Posts the refresh only when the name or the device count differs from the scene passed
        // in. The unchanged case is covered by the delete observer.
        if (scene.sceneName == ruleName && scene.deviceNum == deviceListAdapter.items.size) {

        } else {
            val event = Event()
            event.type = Event.TYPE_REFRESH_SCENE_LIST
            EventBus.getDefault().post(event)
        }
        super.onDestroy()
    }


    /**
     * Formats in 12 or 24 hour style, following the saved preference read in initUi.
     */
    private fun getShowTime(timerBean: RuleTimePoint): String {
        return TimeUtils.hourAndMinToTime(timerBean.hour, timerBean.min, is24Hour)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored. The code then handles 1 = new timer, 3 = edited or
        // deleted timer, 2 = added devices, 4 = edited colors.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // A new timer must come with "timeBean"; otherwise the !! throws.
                val addedTimerBean = data?.getParcelableExtra<RuleTimePoint>("timeBean")!!
                addedTimerBean.showRepeat =
                    TimeUtils.getRepeatString(this, addedTimerBean.repeatDay)
                addedTimerBean.showTime = getShowTime(addedTimerBean)
                val minOfDay = addedTimerBean.hour * 60 + addedTimerBean.min
                listTime.add(minOfDay)
                timeListAdapter.addData(addedTimerBean)
                if (timeListAdapter.items.size > 9) {
                    findViewById<TextView>(R.id.scene_time_add).visibility = View.GONE
                }
            }
            if (requestCode == 3) {
                // Empty result data means the timer was deleted in the editor. Its minute value is
                // removed from listTime by value, so only one copy goes if two timers share a
                // time.
                if (data == null) {
                    val removedTimerBean = timeListAdapter.items.getOrNull(timeClickPostion)
                    timeListAdapter.remove(timeClickPostion)
                    // listTime holds minutes of day, so remove the deleted timer's value
                    if (removedTimerBean != null) {
                        listTime.remove(removedTimerBean.hour * 60 + removedTimerBean.min)
                    }
                    // Below ten timers the add button is shown again.
                    if (timeListAdapter.items.size < 10) {
                        findViewById<TextView>(R.id.scene_time_add).visibility = View.VISIBLE
                    }
                } else {
                    val addedTimerBean = data.getParcelableExtra<RuleTimePoint>("timeBean")!!
                    // Rebuilds the stored time text in 24-hour form, matching the "HH:mm" parsed
                    // in showSceneDetail. The display text stays as the editor returned it.
                    val time = TimeUtils.hourAndMinToTime(
                        addedTimerBean.hour,
                        addedTimerBean.min,
                        true
                    )
                    addedTimerBean.time = time
                    addedTimerBean.showRepeat =
                        TimeUtils.getRepeatString(this, addedTimerBean.repeatDay)
                    // Replaces the timer and its listTime minute at the same index that was
                    // tapped.
                    timeListAdapter.items[timeClickPostion] = addedTimerBean
                    val minOfDay = addedTimerBean.hour * 60 + addedTimerBean.min
                    listTime[timeClickPostion] = minOfDay
                    timeListAdapter.notifyDataSetChanged()
                }
            }
            if (requestCode == 2) {
                val selectList = data?.getParcelableArrayListExtra<RulesAction>("selectList")
                // Chosen devices are added after the existing ones with no duplicate check; the !!
                // throws if "selectList" is missing.
                deviceListAdapter.items.addAll(selectList!!)
                deviceListAdapter.notifyDataSetChanged()
                findViewById<TextView>(R.id.devices_number).text =
                    "(" + deviceListAdapter.items.size + " device)"
            }
            if (requestCode==4){
                // A missing "colors" extra becomes the text "null" through toString.
                val colors = data?.getStringExtra("colors")
                colorStr= colors.toString()
                initColor(colors.toString())
            }
        }
    }


    /**
     * Splits on commas and drops blank pieces. For example, "#FF0000,,#00FF00" gives two colors
     * and an empty string gives none.
     */
    fun initColor(scolors:String){
        var colors=scolors.split(",")
        var colorList = arrayListOf<String>()
        colors.forEach {
            if (it.isNotBlank()){
                colorList.add(it)
            }
        }
        findViewById<MyColorView>(R.id.my_color_view).setSingleColorList(colorList)

    }



    private fun initDeviceList() {
        deviceListAdapter =
            object : BaseRecyclerAdapter<RulesAction>(this, R.layout.scene_device_list_item3) {
                override fun convert(helper: BaseRecyclerHolder, position: Int) {
                    (helper.getView(R.id.tv_time) as TextView?)?.let {
                        it.text = this.getItem(position)?.deviceName
                    }
                    Glide.with(this@ColorControlActivity).load(
                        this.getItem(
                            position
                        )?.imageUrl
                    ).into(helper.getView(R.id.iv_device) as ImageView)
                }
            }
        // Taps on the row and on its right-hand view both go to deviceItemClickListener.
        val ids = ArrayList<Int>()
        ids.add(R.id.layout_item)
        ids.add(R.id.tv_right)
        deviceListAdapter.setClickViewIds(ids)
        deviceListAdapter.setClickListener(deviceItemClickListener)
        val deviceListView = findViewById<RecyclerView>(R.id.switch_device_list)
        deviceListView.layoutManager = LinearLayoutManager(applicationContext)
        deviceListView.adapter = deviceListAdapter
        val decoration = DeviceListDecoration(deviceListView)
        deviceListView.addItemDecoration(decoration)
    }

    /**
     * Row whose enable flag the switchTimerValue observer reverts on failure.
     */
    var timeCheckPostion = 0
    /**
     * Row opened for editing; onActivityResult uses it for request code 3.
     */
    var timeClickPostion = 0
    private lateinit var timeListAdapter: BaseRecyclerAdapter<RuleTimePoint>

    /**
     * TimeListAdapter gets the activity both as context and as a second argument; row taps go to
     * tiemItemClickListener.
     */
    private fun initTimeList() {

        //设备开关的定时列表
        timeListAdapter =
            TimeListAdapter(this, this, R.layout.scene_time_list_item)
        val ids = ArrayList<Int>()
        ids.add(R.id.layout_item)
        timeListAdapter.setClickViewIds(ids)
        timeListAdapter.setClickListener(tiemItemClickListener)
        val timeListView = findViewById<RecyclerView>(R.id.switch_time_list)
        timeListView.layoutManager = LinearLayoutManager(applicationContext);
        timeListView.adapter = timeListAdapter
        val timeItemDecoration = TimeListDecoration(timeListView)
        timeListView.addItemDecoration(timeItemDecoration)
    }

    private fun buildGson(): Gson {
        val builder = GsonBuilder()
        builder.registerTypeAdapterFactory(GsonTypeAdapter.FACTORY)
        return builder.create()
    }

    /**
     * Limits the scene name to three quarters of the screen width, e.g. 810 px on a 1080 px
     * display.
     */
    private fun setNameMaxLength() {
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(metrics)
        val width = metrics.widthPixels
        findViewById<TextView>(R.id.scene_name).maxWidth = width * 3 / 4
    }

    override fun removeObserverLiveData() {

    }
}
