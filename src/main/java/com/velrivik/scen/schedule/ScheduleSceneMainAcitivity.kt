/*
 * Shows and edits one scheduled scene rule: its name, on/off switch, repeat days and a list of
 * time points, each holding device actions. On start it reads the rule from the intent, then
 * chains view-model requests through LiveData observers: diyValueEntity calls getSceneList,
 * rgbicSceneEntity calls getRgbicDiyData, and rgbicDiyEntity calls getScheduleRuleDetail, whose
 * result fills the adapter, the timeline and the device count. Time points are added or edited in
 * ScheduleAddActionActivity, and onActivityResult keeps the adapter, listTime and the timeline in
 * step by index. On destroy a refresh event is posted on EventBus if the name, device count or
 * switch differ from the incoming rule.
 */
package com.velrivik.scen.schedule

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.donkingliang.groupedadapter.decoration.GroupedLinearItemDecoration
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velrivik.base.BaseActivity
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.entity.DiyEffectEntity
import com.velrivik.base.event.Event
import com.velrivik.base.net.entity.RgbicDiyEntity
import com.velrivik.base.net.entity.RuleEntity
import com.velrivik.base.net.entity.SceneLabelEntity
import com.velrivik.base.net.entity.ScheduleDetailEntity
import com.velrivik.base.net.entity.TimePoint
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.GetJsonDataUtil
import com.velrivik.base.utils.LogUtil
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.TimeUtils
import com.velrivik.base.views.CustomeTimer
import com.velrivik.base.views.dialog.EditNameDialog
import com.velrivik.base.views.dialog.SelectRepeatDialog
import com.velrivik.scen.R
import com.velrivik.scen.vm.ScheduleRuleVm

import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashSet

import org.greenrobot.eventbus.EventBus

@Route(path = "/scene/ScheduleAcitivity")
class ScheduleSceneMainAcitivity : BaseActivity<ScheduleRuleVm>(){
    /**
     * Read from SPHelper in initUi before initIndex and before any time point is formatted, so it
     * decides both the axis labels and each point's showTime.
     */
    var is24Hour = false
    /**
     * Current rule name; starts as scene.sceneName and is set in the edit dialog's onConfirm
     * before the server answers; compared with scene.sceneName to decide whether a list refresh is
     * needed.
     */
    lateinit var ruleName: String
    /**
     * Rule passed in the intent extra "scene"; it is not updated by edits here, so it serves as
     * the baseline that onDestroy and the delete observer compare against.
     */
    lateinit var scene:RuleEntity
    /**
     * Repeat days as a bit mask: 1 is Sunday, 2 Monday and so on up to 64 for Saturday; set by the
     * repeat dialog and by getRepeatString(String).
     */
    var selectValue = 0
    /**
     * Held in the companion object, so the lists are shared by all instances and keep their
     * contents after this activity finishes; each is replaced or cleared and refilled rather than
     * appended to.
     */
    companion object{
        var rgbicDiyData = mutableListOf<RgbicDiyEntity>()
        var rgbicSceneData = mutableListOf<SceneLabelEntity>()
        var sceneDatas = mutableListOf<RuleSceneEntity>()
        var diyDatas = mutableListOf<DiyEffectEntity>()
    }
    /**
     * Created in initDeviceList, which initUi runs before any request; index i of its datas
     * matches listTime[i].
     */
    private lateinit var timePoinAdapter: TimePointGroupAdapter

    override fun observeLiveData() {
        vm.ruleDetailValue.observe(this,object : Observer<ScheduleDetailEntity>{
            override fun onChanged(value: ScheduleDetailEntity) {
                findViewById<TextView>(R.id.repeat_value_text).text = getRepeatString(value.repeatDay)
                // The switch listener is attached by this point, so if this changes the checked
                // state it also sends vm.switchRule.
                findViewById<Switch>(R.id.scene_switch).isChecked = value.enable == 1
                showTimePoint(value.timePointList)
                // Closes the loading dialog opened in initUi; this observer is the last step of
                // the request chain.
                dismissLoading()
            }
        })
        vm.deletValue.observe(this,object : Observer<Boolean>{
            override fun onChanged(value: Boolean) {
                if(value){
                    // onDestroy, reached through finish, posts the same event when the name,
                    // device count or switch changed; this branch posts it when name and device
                    // count still match, so a deletion always refreshes the list.
                    if(scene.sceneName == ruleName && scene.deviceNum == selectDevice.size){
                        val event = Event()
                        event.type = Event.TYPE_REFRESH_SCENE_LIST
                        EventBus.getDefault().post(event)
                    }
                    finish()
                }
            }
        })
        vm.editRuleValue.observe(this,object : Observer<String>{
            override fun onChanged(value: String) {
                // The emitted string is not used; ruleName was already set in the edit dialog's
                // onConfirm.
                findViewById<TextView>(R.id.scene_name).text = ruleName
            }
        })
        vm.diyValueEntity.observe(this,object : Observer<List<DiyEffectEntity>>{
            override fun onChanged(value: List<DiyEffectEntity>) {
                // Cleared before refilling so repeated deliveries do not accumulate entries.
                diyDatas.clear()
                diyDatas.addAll(value)
                vm.getSceneList()
            }
        })
        vm.rgbicSceneEntity.observe(this,object : Observer<List<SceneLabelEntity>>{
            override fun onChanged(value: List<SceneLabelEntity>?) {
                // A null list keeps the previous contents, but the chain still continues to the
                // next request.
                value?.let {
                    rgbicSceneData.clear()
                    rgbicSceneData.addAll(it)
                }
                vm.getRgbicDiyData()
            }
        })
        vm.rgbicDiyEntity.observe(this,object : Observer<List<RgbicDiyEntity>>{
            override fun onChanged(value: List<RgbicDiyEntity>?) {
                value?.let {
                    rgbicDiyData.clear()
                    rgbicDiyData.addAll(it)
                }
                // Final request of the chain; its answer arrives in ruleDetailValue.
                vm.getScheduleRuleDetail(scene.sceneId.toString())
            }
        })
        vm.updateRepeatValue.observe(this,object : Observer<Boolean>{
            override fun onChanged(value: Boolean?) {
                // The emitted Boolean is not checked; the label is rebuilt from selectValue, which
                // the repeat dialog set before the request.
                findViewById<TextView>(R.id.repeat_value_text).text = getRepeatString(selectValue)
            }
        })
    }

    private val mDecimalFormat = DecimalFormat("00")

    /**
     * Order matters: scene must be read before ruleName and the views use it, the adapter must
     * exist before the requests whose observers fill it, and is24Hour must be set before
     * initIndex.
     */
    override fun initUi() {
        super.initUi()
        showTitle(getString(R.string.scene_schedule_title))
        showBack()
        // The !! throws if the caller did not supply the "scene" extra.
        scene = intent.getParcelableExtra<RuleEntity>("scene")!!
        showRightView(R.drawable.scene_edit_icon,object : View.OnClickListener{
            override fun onClick(v: View?) {
                EditNameDialog.Builder(this@ScheduleSceneMainAcitivity)
                    .setTitle(getString(R.string.scene_schedule_title))
                    .setTips(getString(R.string.edit_your_rule_name))
                    .setInputValue(findViewById<TextView>(R.id.scene_name).text.toString())
                    .setListener(object : EditNameDialog.onConfirmListener{
                        override fun onConfirm(name: String?) {
                            // Stores the name right away; onDestroy compares it with the original
                            // to decide on a refresh.
                            ruleName = name!!
                            vm.editRule(scene.sceneId,name,scene.sceneType)
                        }
                    }).setMaxLength(22).build().show()
            }
        })
        ruleName = scene.sceneName
        setNameMaxLength()
        findViewById<TextView>(R.id.scene_name).text = scene.sceneName
        // Set before initListener attaches the switch listener, so this assignment does not
        // trigger vm.switchRule.
        findViewById<Switch>(R.id.scene_switch).isChecked = scene.enable == 1
        is24Hour = SPHelper.getIs24Hour()
        initDeviceList()
        initIndex()
        initListener()
        showLoadingCancelable()
        // Starts the request chain described in observeLiveData.
        vm.getDiyDatas(scene.sceneId.toString())
        // Reads the bundled asset synchronously on the main thread.
        getSceneDatas()
    }

    /**
     * Distinct deviceIds across every action of every time point; its size is the device count
     * shown and compared in onDestroy.
     */
    var selectDevice = HashSet<String>()

    override fun onDestroy() {
        // For example, renaming "Morning" to "Wake" or toggling the switch posts the event even if
        // the device count stays the same.
        if(scene.sceneName != ruleName || scene.deviceNum != selectDevice.size || (scene.enable == 1) != findViewById<Switch>(R.id.scene_switch).isChecked){
            //规则名、设备数或开关有更改，通知刷新页面
            val event = Event()
            event.type = Event.TYPE_REFRESH_SCENE_LIST
            EventBus.getDefault().post(event)
        }
        super.onDestroy()
    }
    /**
     * Minutes since midnight per time point, in the same order as the adapter's datas; passed to
     * ScheduleAddActionActivity as an extra.
     */
    var listTime = ArrayList<Int>()
    override fun removeObserverLiveData() {

    }

    fun initListener(){
        findViewById<TextView>(R.id.scene_time_add).setOnClickListener(this)
        findViewById<View>(R.id.repeat_item).setOnClickListener(this)
        findViewById<TextView>(R.id.delete_scene).setOnClickListener(this)
        findViewById<CustomeTimer>(R.id.customTimer).setTimeSelectListener(object : CustomeTimer.onClickTimeListener{
            // time is minutes since midnight, so 615 gives hour 10 and min 15.
            override fun onTime(time: Int) {
                val hour = time/60
                val min = time%60
                var toPoint:TimePoint? = null
                var min30 = 30
                // Picks the nearest existing point less than 30 minutes away: with points at 10:00
                // and 10:40, a tap at 10:15 gives deltas 15 and 25 and picks 10:00; a tap exactly
                // 30 minutes away matches nothing, and on a tie the earlier index wins because the
                // test is strict.
                timePoinAdapter.datas.forEachIndexed { index, timePoint ->
                    val delat = Math.abs(timePoint.hour*60+timePoint.min-time)
                    if(delat < 30 && delat < min30){
                        min30 = delat
                        // Set as a side effect so onActivityResult for request code 1 knows which
                        // row to update or remove.
                        clickPostion = index
                        toPoint = timePoint
                    }
                }
                val sort = getSort()
                // No nearby point: request code 0 opens an add screen prefilled with the tapped
                // time; otherwise request code 1 opens the chosen point for editing.
                if(toPoint == null){
                    val i = Intent(this@ScheduleSceneMainAcitivity,ScheduleAddActionActivity::class.java)
                    i.putExtra("sceneId",scene.sceneId)
                    i.putExtra("hour",hour)
                    i.putExtra("min",min)
                    i.putExtra("sort",sort)
                    i.putExtra("listTime",listTime)
                    startActivityForResult(i,0)
                }else{
                    val i = Intent(this@ScheduleSceneMainAcitivity,ScheduleAddActionActivity::class.java)
                    i.putExtra("sceneId",scene.sceneId)
                    i.putExtra("timepoint",toPoint)
                    i.putExtra("listTime",listTime)
                    startActivityForResult(i,1)
                }
            }
        })
        findViewById<Switch>(R.id.scene_switch).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                vm.switchRule(scene.sceneId,if(isChecked) 1 else 0)
            }
        })
    }

    /**
     * Labels the four six-hour marks of the timeline in the format picked by is24Hour.
     */
    private fun initIndex() {
        if(is24Hour){
            findViewById<TextView>(R.id.time_index1).text = "00:00"
            findViewById<TextView>(R.id.time_index2).text = "06:00"
            findViewById<TextView>(R.id.time_index3).text = "12:00"
            findViewById<TextView>(R.id.time_index4).text = "18:00"
        }else{
            findViewById<TextView>(R.id.time_index1).text = "12:00 AM"
            findViewById<TextView>(R.id.time_index2).text = "06:00 AM"
            findViewById<TextView>(R.id.time_index3).text = "12:00 PM"
            findViewById<TextView>(R.id.time_index4).text = "06:00 PM"
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Compares by identity with the views looked up in the layout, so only those exact views
        // match.
        if(v == findViewById<TextView>(R.id.scene_time_add)){
            val i =Intent(this,ScheduleAddActionActivity::class.java)
            i.putExtra("sceneId",scene.sceneId)
            i.putExtra("sort",getSort())
            i.putExtra("listTime",listTime)
            // Request code 0 adds a point; unlike a timeline tap, no hour or minute is prefilled.
            startActivityForResult(i,0)
        }else if(v == findViewById<TextView>(R.id.delete_scene)){
            val data = DialogCommonData()
            data.title = getString(R.string.delete_scene)
            data.msg = getString(R.string.delete_scene_tips)
            data.rightBtnText = getString(R.string.confirm)
            data.leftBtnText = getString(R.string.cancel)
            data.rightClick = object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // The deletValue observer handles the answer, posting the refresh event and
                    // finishing the activity.
                    vm.deletRules(scene.sceneId)
                    DialogUtil.dismissDialog()
                }
            }
            DialogUtil.showCommonTipDialog(this,data)
        }else if(v == findViewById<View>(R.id.repeat_item)){
            // The dialog opens on the current mask; on confirm the mask is stored, then sent as a
            // comma list of day numbers.
            SelectRepeatDialog.Builder(this).setValue(selectValue).setListener(object : SelectRepeatDialog.onConfirmListener{
                override fun onConfirm(state: Int) {
                    selectValue = state
                    vm.updateRepeat(scene.sceneId,getRepeatValueString(selectValue))
                }
            }).build().show()
        }
    }

    /**
     * Rebuilds the set from scratch, so devices whose last action was removed no longer count; two
     * points sharing one device count as one.
     */
    fun resetSelectDevice(){
        selectDevice.clear()
        timePoinAdapter.datas.forEach{
            it.actionList.forEach {
                selectDevice.add(it.deviceId)
            }
        }
        findViewById<TextView>(R.id.devices_number).text = "(${selectDevice.size} device)"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 0 returns a new point; request code 1 returns an edited point, or no data
        // when the point was deleted.
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == 0){
                if(data != null){
                    // The !! throws if the result lacks the "point" extra.
                    val point = data.getParcelableExtra<TimePoint>("point")!!
                    timePoinAdapter.addData(point)
                    listTime.add(point.hour*60+point.min)
                    findViewById<CustomeTimer>(R.id.customTimer).addTimer(point.hour*60+point.min)
                    // Hides the add button once there are ten points; the delete branch shows it
                    // again below ten.
                    if(timePoinAdapter.datas.size > 9){
                        findViewById<TextView>(R.id.scene_time_add).visibility = View.GONE
                    }
                    resetSelectDevice()
                }
            }else if(requestCode == 1){
                if(data == null){
                    timePoinAdapter.remove(clickPostion)
                    // removeAt returns the removed minutes value, which is then taken off the
                    // timeline.
                    val value = listTime.removeAt(clickPostion)
                    findViewById<CustomeTimer>(R.id.customTimer).removeTimer(value)
                    if(timePoinAdapter.datas.size < 10){
                        findViewById<TextView>(R.id.scene_time_add).visibility = View.VISIBLE
                    }
                }else{
                    val point = data.getParcelableExtra<TimePoint>("point")!!
                    timePoinAdapter.datas[clickPostion] = point
                    // The old minutes value must leave the timeline before listTime is
                    // overwritten, or the stale mark would remain.
                    findViewById<CustomeTimer>(R.id.customTimer).removeTimer(listTime[clickPostion])
                    listTime[clickPostion] = point.hour*60+point.min
                    findViewById<CustomeTimer>(R.id.customTimer).addTimer(listTime[clickPostion])
                    timePoinAdapter.notifyDataChanged()
                }
                resetSelectDevice()
            }
        }
    }
    /**
     * Each time string is "HH:mm": "07:30" gives hour 7, min 30 and sort 450; text without a colon
     * or with non-digits throws.
     */
    private fun showTimePoint(value: ArrayList<TimePoint>?) {
        if(value == null){
            return
        }
        value.forEach {
            val times :List<String> = it.time.split(":")
            val hour = Integer.parseInt(times[0])
            val min = Integer.parseInt(times[1])
            val sort = hour*60+min
            it.hour = hour
            it.min = min
            listTime.add(sort)
            // Formatted per is24Hour, so the list matches the axis labels.
            it.showTime = TimeUtils.hourAndMinToTime(hour,min,is24Hour)
            it.actionList.forEach {
                selectDevice.add(it.deviceId)
            }
            findViewById<CustomeTimer>(R.id.customTimer).addTimer(sort)
        }
        // Sorts with the comparison TimePoint defines, and listTime alike, so both share indexes.
        value.sort()
        listTime.sort()
        timePoinAdapter.setDatas(value)
        if(timePoinAdapter.datas.size > 9){
            findViewById<TextView>(R.id.scene_time_add).visibility = View.GONE
        }
        // Shows the distinct device count gathered in the loop above.
        findViewById<TextView>(R.id.devices_number).text = "(${selectDevice.size} device)"
    }
    /**
     * -1 until a time point is picked from the list or the timeline.
     */
    private var clickPostion = -1
    private fun initDeviceList() {
        timePoinAdapter = TimePointGroupAdapter(this)
        findViewById<RecyclerView>(R.id.schedule_action_list).layoutManager = LinearLayoutManager(applicationContext)
        findViewById<RecyclerView>(R.id.schedule_action_list).adapter = timePoinAdapter
        timePoinAdapter.setListener(object : TimePointGroupAdapter.TimerPointItemClickListener{
            override fun onClickAndFunction(function: Int, position: Int) {
                // Function 0 opens the point for editing under request code 1; any other value
                // previews it by timerId.
                if(function == 0){
                    clickPostion = position
                    val point = timePoinAdapter.datas[position]
                    LogUtil.i(point.toString())
                    val i = Intent(this@ScheduleSceneMainAcitivity,ScheduleAddActionActivity::class.java)
                    i.putExtra("sceneId",scene.sceneId)
                    i.putExtra("timepoint",point)
                    i.putExtra("listTime",listTime)
                    startActivityForResult(i,1)
                }else{
                    vm.previewTimePoint(timePoinAdapter.datas[position].timerId)
                }
            }
        })
        // Adds divider lines drawn with the divider_line color between the grouped rows.
        findViewById<RecyclerView>(R.id.schedule_action_list).addItemDecoration(
            GroupedLinearItemDecoration(
                timePoinAdapter,
                1,
                getDrawable(R.color.divider_line),
                0,
                null,
                1,
                getDrawable(R.color.divider_line)
            )
        )
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_schedule_scene_main
    }

    /**
     * Turns the mask into comma-separated day numbers, bit 1 to "1" through bit 64 to "7": 65
     * gives "1,7", 62 gives "2,3,4,5,6", and 0 gives an empty string.
     */
    private fun getRepeatValueString(value: Int):String{
        var text = ""
        if(value.and(1) == 1){
            text += "1"
        }
        if(value.and(2) == 2){
            if(text.isEmpty()){
                text+="2"
            }else{
                text+=",2"
            }
        }
        if(value.and(4) == 4){
            if(text.isEmpty()){
                text+="3"
            }else{
                text+=",3"
            }
        }
        if(value.and(8) == 8){
            if(text.isEmpty()){
                text+="4"
            }else{
                text+=",4"
            }
        }
        if(value.and(16) == 16){
            if(text.isEmpty()){
                text+="5"
            }else{
                text+=",5"
            }
        }
        if(value.and(32) == 32){
            if(text.isEmpty()){
                text+="6"
            }else{
                text+=",6"
            }
        }
        if(value.and(64) == 64){
            if(text.isEmpty()){
                text+="7"
            }else{
                text+=",7"
            }
        }
        return text
    }

    /**
     * Joins localized day names in Sunday-to-Saturday order, e.g. 3 gives the Sunday and Monday
     * names separated by a comma.
     */
    private fun getRepeatString(value: Int):String{
        var text = ""
        if(value.and(1) == 1){
            text += if(text.isEmpty()){
                getString(R.string.sun)
            }else{
                ","+getString(R.string.sun)
            }
        }
        if(value.and(2) == 2){
            text += if(text.isEmpty()){
                getString(R.string.mon)
            }else{
                ","+getString(R.string.mon)
            }
        }
        if(value.and(4) == 4){
            text += if(text.isEmpty()){
                getString(R.string.tue)
            }else{
                ","+getString(R.string.tue)
            }
        }
        if(value.and(8) == 8){
            text += if(text.isEmpty()){
                getString(R.string.wed)
            }else{
                ","+getString(R.string.wed)
            }
        }
        if(value.and(16) == 16){
            text += if(text.isEmpty()){
                getString(R.string.thu)
            }else{
                ","+getString(R.string.thu)
            }
        }
        if(value.and(32) == 32){
            text += if(text.isEmpty()){
                getString(R.string.fri)
            }else{
                ","+getString(R.string.fri)
            }
        }
        if(value.and(64) == 64){
            text += if(text.isEmpty()){
                getString(R.string.sat)
            }else{
                ","+getString(R.string.sat)
            }
        }
        // Whole-mask cases replace the joined names: 0 is no repeat, 127 all seven bits, 62 Monday
        // to Friday, 65 Sunday plus Saturday.
        when(value){
            0 -> text = getString(R.string.scene_no_repeat)
            127 -> text = "Everyday"
            62 -> text = "Weekdays"
            65 -> text = "Weekends"
        }
        return text
    }

    /**
     * Reverse of getRepeatValueString: day numbers become names and bits, e.g. "1,7" sets
     * selectValue to 65 and returns "Weekends"; unknown items are skipped, and null returns an
     * empty string without touching selectValue.
     */
    private fun getRepeatString(value: String?):String{
        if(value == null){
            return ""
        }
        val values = value.split(",")
        var text = ""
            var count = 0
        for (item in values){
            if(item == "1"){
                text += if(text.isEmpty()){
                    getString(R.string.sun)
                }else{
                    ","+getString(R.string.sun)
                }
                count = count.or(1)
            }
            if(item == "2"){
                text += if(text.isEmpty()){
                    getString(R.string.mon)
                }else{
                    ","+getString(R.string.mon)
                }
                count = count.or(2)
            }
            if(item == "3"){
                text += if(text.isEmpty()){
                    getString(R.string.tue)
                }else{
                    ","+getString(R.string.tue)
                }
                count = count.or(4)
            }
            if(item == "4"){
                text += if(text.isEmpty()){
                    getString(R.string.wed)
                }else{
                    ","+getString(R.string.wed)
                }
                count = count.or(8)
            }
            if(item == "5"){
                text += if(text.isEmpty()){
                    getString(R.string.thu)
                }else{
                    ","+getString(R.string.thu)
                }
                count = count.or(16)
            }
            if(item == "6"){
                text += if(text.isEmpty()){
                    getString(R.string.fri)
                }else{
                    ","+getString(R.string.fri)
                }
                count = count.or(32)
            }
            if(item == "7"){
                text += if(text.isEmpty()){
                    getString(R.string.sat)
                }else{
                    ","+getString(R.string.sat)
                }
                count = count.or(64)
            }
        }
        // Stored as a side effect, so the repeat dialog later opens on the days the server sent.
        selectValue = count
        if(selectValue == 0){
            text = getString(R.string.scene_no_repeat)
        }else if(selectValue == 62){
            text = "Weekdays"
        }else if(selectValue == 65){
            text = "Weekends"
        }else if(selectValue == 127){
            text = "Everyday"
        }
        return text
    }

    /**
     * One past the current count, e.g. three points give 4.
     */
    fun getSort():Int{
        return timePoinAdapter.datas.size+1
    }

    /**
     * Parses the bundled Scene.json into RuleSceneEntity items and replaces the shared sceneDatas
     * list; the local scene shadows the property of the same name.
     */
    private fun getSceneDatas(){
        val json = GetJsonDataUtil().getJson(this,"Scene.json")
        val sceneType = object :TypeToken<MutableList<RuleSceneEntity>>(){}.type
        val scene = Gson().fromJson<MutableList<RuleSceneEntity>>(json,sceneType)
        sceneDatas = scene
    }

    /**
     * Caps the name at 13/20 of the screen width, e.g. 702 px on a 1080 px wide screen, leaving
     * room for the rest of the row.
     */
    private fun setNameMaxLength(){
        //设置名称最大宽度
        val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        windowManager.getDefaultDisplay().getMetrics(outMetrics)
        val weight = outMetrics.widthPixels
        findViewById<TextView>(R.id.scene_name).setMaxWidth(weight*13/20)
    }

}
