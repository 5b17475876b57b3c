/*
 * Lets the user pick one action for a device in a scheduled scene and returns it as a JSON list of
 * TBAttribute objects. The action can be on/off, brightness, colour, preset scene or DIY effect.
 * initUi reads the incoming "Command" and "deviceID" extras, rebuilds the screen from the command
 * through analysisCommand, and then wires the click listeners. Every choice goes through
 * setSelectActionType, which stores actionType and shows only the value views for that choice,
 * while the chosen scene or DIY entity is kept in fields. On save, getCommandString turns
 * actionType and the current view state into attributes, and the activity finishes with RESULT_OK
 * and a "command" extra. The scene and DIY lists come from the shared sceneDatas and diyDatas on
 * ScheduleSceneMainAcitivity.
 */
package com.velrivik.scen.schedule

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.base.constant.Constant
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.entity.DiyEffectEntity
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.VersionUtils
import com.velrivik.base.views.dialog.selectColor.SelectColorDialog
import com.velrivik.base.views.polygonView.PolygonView
import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.lib.itv.Tools
import com.velrivik.scen.R
import com.velrivik.scen.SelecteCommonListDialog
import com.velrivik.tsmart.GsonTypeAdapter
import com.velrivik.tsmart.interfaces.TSmartApi

class SceneActionActivity : BaseActivity<BaseViewModel>() {

    /**
     * Filled from the "deviceID" extra with toString(), so a missing extra becomes the text "null"
     * rather than a Kotlin null before it is passed to getDeviceByDeviceId.
     */
    lateinit var deviceID: String
    /**
     * The DIY effect chosen in the dialog or rebuilt from the incoming command. It is passed back
     * to the dialog as the preselected item and read with !! by getCommandString for type 4.
     */
    var selectDiyEntity: DiyEffectEntity? = null
    /**
     * The preset scene chosen in the dialog or matched from the incoming command. Its value
     * becomes attribute 4 in getCommandString for type 3.
     */
    var selectSceneEntity: RuleSceneEntity? = null
    /**
     * The same Gson instance, with GsonTypeAdapter.FACTORY registered, both parses the incoming
     * command and writes the outgoing one, so the two JSON shapes match.
     */
    var mgson: Gson = buildGson()
    /**
     * -1 means no action chosen yet. In that state the when in getCommandString matches no branch
     * and the saved command is the empty JSON list "[]".
     */
    var actionType: Int = -1

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_scene_action
    }

    override fun initUi() {
        super.initUi()
        showBack()
        showTitle(getString(R.string.scene_choose_function))
        // The on button is selected before analysisCommand runs, so "on" is the default unless the
        // command carries attribute 1 with a false value.
        findViewById<TextView>(R.id.tv_on).isSelected = true
        val command = intent.getStringExtra("Command")
        deviceID = intent.getStringExtra("deviceID").toString()
        analysisCommand(command)
        initListener()
        val device = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceID)
        // Devices whose productId equals Constant.ProductIDs[5] get the four non-switch layouts
        // hidden, which leaves time_layout as the only choice among the rows wired in
        // initListener.
        if(device.productId == Constant.ProductIDs[5]){
            findViewById<ConstraintLayout>(R.id.light_layout).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.layout_color).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.layout_rules).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.layout_diy).visibility = View.GONE
        }
    }

    private fun initListener() {
        // Every registered view reports to this activity's onClick, which tells the views apart by
        // comparing them with findViewById results.
        findViewById<ConstraintLayout>(R.id.time_layout).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.light_layout).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.layout_color).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.layout_rules).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.layout_diy).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_on).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_of).setOnClickListener(this)
        findViewById<TextView>(R.id.save_btn).setOnClickListener(this)
        findViewById<AppCompatSeekBar>(R.id.sb_light)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Progress is zero-based while the label is one-based, so progress 49 shows "50%".
                // getCommandString and analysisCommand apply the same +1/−1 offset.
                override fun onProgressChanged(p0: SeekBar?, progress: Int, p2: Boolean) {
                    findViewById<TextView>(R.id.tv_light_percent).text = "${progress + 1}%"
                }

                override fun onStartTrackingTouch(p0: SeekBar?) {
                }

                override fun onStopTrackingTouch(p0: SeekBar?) {
                }

            })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // The clicked view is matched against each findViewById result in order, and the first
        // equal branch runs.
        when (v) {
            findViewById<ConstraintLayout>(R.id.time_layout) -> {
                setSelectActionType(0)
            }

            findViewById<TextView>(R.id.tv_on) -> {
                setSwitch(true)
            }

            findViewById<TextView>(R.id.tv_of) -> {
                setSwitch(false)
            }

            findViewById<ConstraintLayout>(R.id.light_layout) -> {
                //品类判断
                var btnFlag = false
                val device = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceID)
                // Maps the product to a category: no device gives 0, ProductIDs[0] gives 1, [1] or
                // [2] give 2, [3] gives 3, and any other product gives 1.
                val deviceCorpus = if(device == null) 0 else if (device.productId.equals(
                        Constant.ProductIDs[0],
                        ignoreCase = false
                    )
                ) {
                    1
                } else if (device.productId.equals(
                        Constant.ProductIDs[1],
                        ignoreCase = false
                    ) || device.productId.equals(Constant.ProductIDs[2], ignoreCase = false)
                ) {
                    2
                } else if (device.productId.equals(Constant.ProductIDs[3], ignoreCase = false)) {
                    3
                }
                else{
                    1
                }
                //固件版本判断
                if(deviceCorpus != 0) {
                    // Category 2 with at least two version entries checks the entry at index 1
                    // against "2.0.4", and with one entry it is allowed. Other categories check
                    // index 0 against "1.0.10". No version entries, or category 0, always allow
                    // the choice.
                    if(device.deviceVersions.size > 0) {
                        val versionFlag = when (deviceCorpus) {
                            2 -> {
                                if (device.deviceVersions.size > 1) {
                                    VersionUtils.compareVersion(
                                        VersionUtils.getSoftwareVersion(
                                            device.deviceVersions, 1
                                        ), "2.0.4"
                                    )
                                } else true
                            }

                            else -> {
                                VersionUtils.compareVersion(
                                    VersionUtils.getSoftwareVersion(
                                        device.deviceVersions, 0
                                    ), "1.0.10"
                                )
                            }
                        }
                        btnFlag = versionFlag
                    }
                    else
                        btnFlag = true
                }
                else{
                    btnFlag = true
                }
                if(btnFlag) {
                    setSelectActionType(1)
                }
            }

            findViewById<ConstraintLayout>(R.id.layout_color) -> {
                // Type 2 is set only inside the colour callback, so closing the dialog without
                // picking keeps the previous type and colour.
                SelectColorDialog.Builder(this)
                    .chooseColor(false)
                    .setColorSelectListener(object : SelectColorDialog.OnColorSelecterListener {
                        override fun onSelectColor(color: Int) {
                            setSelectActionType(2)
                            findViewById<PolygonView>(R.id.select_color).setPolygonColor(color)
                        }
                    }).build().show()
            }

            findViewById<ConstraintLayout>(R.id.layout_rules) -> {
                var btnFlag = false

                //设备品类判断
                val device = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceID)
                // For ProductIDs[7] and [8] the click returns at once and the scene list never
                // opens.
                if(device!!.productId == Constant.ProductIDs[7] || device!!.productId == Constant.ProductIDs[8]){
                    return
                }
                // Uses the same product-to-category mapping as the brightness branch, except that
                // no null-device case maps to 0.
                val deviceCorpus = if (device!!.productId.equals(
                        Constant.ProductIDs[0],
                        ignoreCase = false
                    )
                ) {
                    1
                } else if (device!!.productId.equals(
                        Constant.ProductIDs[1],
                        ignoreCase = false
                    ) || device!!.productId.equals(Constant.ProductIDs[2], ignoreCase = false)
                ) {
                    2
                } else if (device!!.productId.equals(Constant.ProductIDs[3], ignoreCase = false)) {
                    3
                }
                else{  //其他
                    1
                }

                //固件版本判断
                if(deviceCorpus != 0) {
                    if(device.deviceVersions.size > 0) {
                        // Gives the same version result as the brightness branch, assigning
                        // btnFlag inside each case as well as from the when result.
                        val versionFlag = when (deviceCorpus) {
                            2 -> {
                                btnFlag = true
                                if (device.deviceVersions.size > 1) {
                                    btnFlag = VersionUtils.compareVersion(
                                        VersionUtils.getSoftwareVersion(
                                            device.deviceVersions, 1
                                        ), "2.0.4"
                                    )
                                }
                                btnFlag
                            }

                            else -> {
                                btnFlag = VersionUtils.compareVersion(
                                    VersionUtils.getSoftwareVersion(
                                        device.deviceVersions, 0
                                    ), "1.0.10"
                                )
                                btnFlag
                            }
                        }
                        btnFlag = versionFlag
                    }
                    else
                        btnFlag = true
                }
                else{
                    btnFlag = true
                }
                if (btnFlag) {
                    // The list shows the shared sceneDatas with the current selectSceneEntity
                    // preselected. Type 3 is set only once an item is confirmed.
                    SelecteCommonListDialog.Builder<RuleSceneEntity>(this)
                        .setDatas(ScheduleSceneMainAcitivity.sceneDatas)
                        .setSelectEntity(selectSceneEntity)
                        .setConfirmButtonText(getString(R.string.done))
                        .setListenr(object : SelecteCommonListDialog.SelectListener<RuleSceneEntity> {
                            override fun onSelect(item: RuleSceneEntity?) {
                                setSelectActionType(3)
                                selectSceneEntity = item
                                findViewById<TextView>(R.id.tv_rule_value).text =
                                    selectSceneEntity?.name
                            }
                        }).build().show()
                }
            }

            findViewById<ConstraintLayout>(R.id.layout_diy) -> {
                // With no DIY effects loaded, only a toast is shown and the action type stays
                // unchanged.
                if (ScheduleSceneMainAcitivity.diyDatas.isEmpty()) {
                    playToast(R.string.no_diy)
                } else {
                    // The item confirmed here replaces selectDiyEntity, and its name becomes the
                    // shown label.
                    SelecteCommonListDialog.Builder<DiyEffectEntity>(this)
                        .setDatas(ScheduleSceneMainAcitivity.diyDatas)
                        .setSelectEntity(selectDiyEntity)
                        .setConfirmButtonText(getString(R.string.done))
                        .setListenr(object : SelecteCommonListDialog.SelectListener<DiyEffectEntity>{
                            override fun onSelect(item: DiyEffectEntity?) {
                                setSelectActionType(4)
                                selectDiyEntity = item
                                findViewById<TextView>(R.id.tv_diy_value).text = selectDiyEntity?.name
                            }
                        }).build().show()
                }
            }

            findViewById<TextView>(R.id.save_btn) -> {
                // The command is built from whatever actionType holds at save time. Views from
                // other types are ignored.
                val actionStr = getCommandString()
                val data = Intent()
                data.putExtra("command",actionStr)
                setResult(RESULT_OK,data)
                finish()
            }
        }
    }

    /**
     * A null command leaves the default screen: no type selected and "on" preselected.
     */
    private fun analysisCommand(command: String?) {
        if(command == null) {
            return
        }
        // The command is expected to be a JSON array of TBAttribute, parsed with the same Gson
        // that writes it in getCommandString.
        var sAttr = mgson.fromJson<ArrayList<TBAttribute>>(command,
            object : TypeToken<ArrayList<TBAttribute>>() {}.type)
        if(sAttr != null) {
            // A single-attribute list is read as a plain switch command. Type 0 is chosen even
            // when that attribute's id is not 1.
            if(sAttr.size.equals(1)){
                //开关
                setSelectActionType(0)
                val attribute = sAttr[0]
                if(attribute.i == 1){
                    // String.toBoolean is true only for "true" in any letter case, so any other
                    // value selects "off".
                    setSwitch(attribute.v.toString().toBoolean())
                }
            }
            else {
                //其他
                for (attribute in sAttr) {
                    // Attributes are read in order. Attributes 1 and 2, which getCommandString
                    // writes alongside the others, fall through every check here.
                    when (attribute.i) {
                        7 -> {
                            //亮度
                            setSelectActionType(1)
                            // A value of "50" sets progress 49 and the label "50%". The break then
                            // stops the for loop, so attributes after brightness are not read.
                            findViewById<AppCompatSeekBar>(R.id.sb_light).progress =
                                attribute.v.toString().toInt() - 1
                            findViewById<TextView>(R.id.tv_light_percent).text =
                                "${attribute.v.toString().toInt()}%"
                            break
                        }
                        6 -> {
                            //颜色
                            setSelectActionType(2)
                            // The value is read as a decimal integer and converted to hex. For
                            // example, "16711680" gives "ff0000", and "255" gives "ff", which is
                            // padded to "0000ff".
                            val valueStr = attribute.v.toString()
                                .replace("#","")
                                .toInt()
                                .toString(16)
                            // Left-pads to six hex digits. takeLast(6) also drops any bits above
                            // 24.
                            val color = ("000000"+valueStr).takeLast(6)
                            findViewById<PolygonView>(R.id.select_color).setPolygonColor(Color.parseColor("#${color}"))
                        }
                    }
                    if(attribute.i == 4){
                        //情景模式
                        val value = attribute.v.toString().toInt()
                        // The scene is matched by value. If nothing matches, type 3 is not
                        // selected and the label keeps its previous text.
                        ScheduleSceneMainAcitivity.sceneDatas.firstOrNull { it.value == value  }?. let {
                            setSelectActionType(3)
                            selectSceneEntity = it
                            findViewById<TextView>(R.id.tv_rule_value).text =
                                selectSceneEntity?.name
                        }
                    }
                    if(attribute.i == 10){
                        //diy情景
                        // A value shorter than 5 characters returns from the whole method before
                        // type 4 is selected, and any attributes after this one are not read.
                        if (attribute.v.toString().length < 5) {
                            return
                        }
                        setSelectActionType(4)
                        // The hex string is read as two digits of style, two digits of speed, then
                        // 8-digit colour slots. For example, "0305" + "00ff0000" + "00000000"
                        // gives style 3 and speed 5.
                        var style = attribute.v.toString().substring(0,2).toInt(16)
                        var speed = attribute.v.toString().substring(2,4).toInt(16)
                        // The regex adds a space after every 8 characters and the split cuts on
                        // spaces. This leaves a trailing empty piece, which the isBlank check
                        // below skips.
                        var colors = attribute.v.toString().substring(4,attribute.v.toString().length).replace("(.{8})".toRegex(), "$1 ").split(" ")
                        var colorList = ArrayList<String>()
                        colors.forEach {
                            // Zero slots are padding written by getCommandString and are dropped.
                            // For every other slot, its last six digits become "#rrggbb" in lower
                            // case; for example, "00ff0000" becomes "#ff0000".
                            if(!it.isBlank() && it!="00000000"){
                                colorList.add("#${it.takeLast(6).lowercase()}")
                            }
                        }
                        // The rebuilt entity is compared with each loaded DIY effect using ==,
                        // which calls equals. On a match it takes that effect's name for both the
                        // label and the entity.
                        selectDiyEntity = DiyEffectEntity(style,speed,colorList)
                        for (entity in ScheduleSceneMainAcitivity.diyDatas) {
                            if(entity == selectDiyEntity){
                                findViewById<TextView>(R.id.tv_diy_value).text = entity.name
                                selectDiyEntity?. name = entity.name
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    private fun getCommandString(): String {
        // Each action is sent as several attributes. Attribute 1 is the switch, and every type
        // other than 0 sends it as true so the device is on.
        val list = java.util.ArrayList<TBAttribute>()
        //根据功能设置json
        when(actionType) {
            0   ->  {
                //开关
                list.add(
                    TBAttribute.newTBAttribute(
                        1,
                        DataTypeEnum.BOOL,
                        findViewById<TextView>(R.id.tv_on).isSelected
                    )
                )
            }
            1   ->  {
                //亮度
                list.add(TBAttribute.newTBAttribute(1, DataTypeEnum.BOOL, true))
                // The brightness is sent as progress+1, which matches the "%" label. For example,
                // progress 49 sends 50.
                list.add(TBAttribute.newByteAttribute(7, (findViewById<AppCompatSeekBar>(R.id.sb_light).progress + 1).toShort()))
            }
            2   ->  {
                //颜色
                list.add(TBAttribute.newTBAttribute(1, DataTypeEnum.BOOL, true))
                // For the colour, scene and DIY types, attribute 2 carries the mode number 2, 3 or
                // 4, matching the type number. The brightness type does not send it.
                list.add(TBAttribute.newByteAttribute(2, 2.toShort()))
                // Prefixes "00" and parses the text as base 16. For example, if the colour text is
                // "ff0000", the value is "00ff0000", which is 16711680 and reads back as "ff0000"
                // in analysisCommand.
                val value = "00" + ColorUtils.intColorToHexRGB(findViewById<PolygonView>(R.id.select_color).polyGonColor)
                list.add(TBAttribute.newIntAttribute(6, value.toLong(16)))
            }
            3   ->  {
                //情景
                list.add(TBAttribute.newTBAttribute(1, DataTypeEnum.BOOL, true))
                list.add(TBAttribute.newByteAttribute(2, 3.toShort()))
                // The !! relies on type 3 being set only together with a non-null scene.
                list.add(TBAttribute.newByteAttribute(4, selectSceneEntity!!.value.toShort()))

            }
            4   ->  {
                //diy
                list.add(TBAttribute.newTBAttribute(1, DataTypeEnum.BOOL, true))
                list.add(TBAttribute.newByteAttribute(2, 4.toShort()))
                var command = StringBuilder()
                // A style of 3 is written as "03".
                command.append("0${selectDiyEntity!!.style.toString(16)}")
                // Speed is padded to two hex digits when it is 15 or less. For example, 5 is
                // written as "05" and 20 as "14".
                command.append("${if(selectDiyEntity!!.speed > 15) selectDiyEntity!!.speed.toString(16) else  "0${selectDiyEntity!!.speed.toString(16)}"}")
                // There are always 30 colour slots of 8 hex digits each: "00" plus the colour, or
                // "00000000" when unused. With the 4 leading digits this gives 244 hex digits.
                for (index in 0 until 30){
                    if(index < selectDiyEntity!!.colors.size){
                        command.append("00${selectDiyEntity!!.colors[index].replace("#","")}")
                    }
                    else{
                        command.append("00000000")
                    }
                }
                // The hex text is turned into bytes by Tools.hexStringToBytes and sent as a
                // byte-array attribute with id 10.
                list.add(TBAttribute.newByteArrayAttribute(10, Tools.hexStringToBytes(command.toString())))
            }

        }
        // Serialises the attribute list with the shared Gson.
        return mgson.toJson(list)
    }

    /**
     * Keeps exactly one of the on and off buttons selected.
     */
    private fun setSwitch(on: Boolean) {
        findViewById<TextView>(R.id.tv_on).isSelected = on
        findViewById<TextView>(R.id.tv_of).isSelected = !on
    }

    /**
     * Any call, even one coming from parsing the incoming command, enables the save button.
     */
    private fun setSelectActionType(type: Int) {
        //设置保存Button可点击
        actionType = type
        findViewById<TextView>(R.id.save_btn).isEnabled = true
        // Only the indicator for the chosen type is marked selected. A type outside 0–4 clears all
        // five.
        findViewById<TextView>(R.id.rg_on_off).isSelected = type ==0
        findViewById<TextView>(R.id.rg_light).isSelected = type == 1
        findViewById<TextView>(R.id.rg_color).isSelected = type == 2
        findViewById<TextView>(R.id.rg_rule).isSelected = type == 3
        findViewById<TextView>(R.id.rg_diy).isSelected = type == 4

        // Only the value views for the chosen type stay visible. For example, type 2 shows only
        // select_color, and the seek bar, switch buttons and labels are hidden.
        val firstVisibilty = if (type == 0) View.VISIBLE else View.GONE
        val thirdVisibilty = if (type == 1) View.VISIBLE else View.GONE
        val fourVisibilty = if (type == 2) View.VISIBLE else View.GONE
        val fiveVisibilty = if (type == 3) View.VISIBLE else View.GONE
        val sixVisibilty = if (type == 4) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_on).visibility = firstVisibilty
        findViewById<TextView>(R.id.tv_of).visibility = firstVisibilty

        findViewById<AppCompatSeekBar>(R.id.sb_light).visibility = thirdVisibilty
        findViewById<TextView>(R.id.tv_light_percent).visibility = thirdVisibilty

        findViewById<PolygonView>(R.id.select_color).visibility = fourVisibilty

        findViewById<TextView>(R.id.tv_rule_value).visibility = fiveVisibilty

        findViewById<TextView>(R.id.tv_diy_value).visibility = sixVisibilty
    }

    /**
     * No LiveData is observed on this screen, so there is nothing to register or remove.
     */
    override fun observeLiveData() {
    }

    override fun removeObserverLiveData() {
    }

    private fun buildGson(): Gson {
        val gsonBuilder = GsonBuilder()
        // Registers GsonTypeAdapter.FACTORY so that parsing and writing both use its type
        // handling.
        gsonBuilder.registerTypeAdapterFactory(GsonTypeAdapter.FACTORY)
        return gsonBuilder.create()
    }

    private fun showTipsDialog(){
        //弹出提示框
        val data = DialogCommonData()
        data.title = getString(R.string.note)
        data.msg = "Your device firmware version is too low to support this operation."
        data.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
        }
        data.rightBtnText = "OK"
        DialogUtil.showLoginDiaLog2(this,data)
    }

}
