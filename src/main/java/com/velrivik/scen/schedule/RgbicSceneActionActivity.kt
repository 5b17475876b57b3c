/*
 * Lets the user pick one action for a scheduled scene on an RGBIC device (on/off, brightness,
 * color, a preset scene or a DIY effect) and returns it to the caller as a JSON list of
 * TBAttribute in the result extra "command". initUi reads the device, then asks the view model for
 * the scene list. When that list arrives, any incoming "Command" extra is parsed to restore the
 * earlier choice. Clicks record the chosen kind in actionType through setSelectActionType, and
 * save turns it into attributes in getCommandString. A scene action is the exception: its
 * attributes come back later through attributeLiveData, which finishes the activity on that path.
 */
package com.velrivik.scen.schedule

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.velrivik.base.BaseActivity
import com.velrivik.base.constant.Constant
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.net.entity.RgbicDiyEntity
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.VersionUtils
import com.velrivik.base.views.dialog.selectColor.SelectColorDialog
import com.velrivik.base.views.polygonView.PolygonView
import com.velrivik.lib.itv.DataTypeEnum
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.scen.R
import com.velrivik.scen.SelecteCommonListDialog
import com.velrivik.scen.vm.RgbicSceneActivityVM
import com.velrivik.tsmart.GsonTypeAdapter
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.interfaces.TSmartApi

import java.lang.reflect.Type

/**
 * rgbic scene action Activity
 */
class RgbicSceneActionActivity : BaseActivity<RgbicSceneActivityVM>() {
    /**
     * Looked up from TSmartApi in initUi; lateinit, so any use before initUi runs throws.
     */
    private lateinit var device: TBDevice
    /**
     * Read from the "deviceID" intent extra with !!, so launching without that extra crashes in
     * initUi.
     */
    lateinit var deviceID: String
    /**
     * DIY effect chosen in the DIY dialog; only read when actionType is 4, and null there makes
     * save emit an empty list.
     */
    var selectDiyEntity: RgbicDiyEntity? = null
    var selectSceneEntity: RuleSceneEntity? = null
    /**
     * Shared by analysisCommand and both result paths, so incoming and outgoing commands go
     * through the same GsonTypeAdapter.FACTORY rules.
     */
    var mgson: Gson = buildGson()
    /**
     * -1 means no action chosen yet; setSelectActionType is the only code here that changes it or
     * enables save_btn.
     */
    var actionType = -1
    /**
     * Filled from sceneListLiveData and used both by the scene dialog and to match a saved 0x16
     * value back to a scene.
     */
    private val sceneList = ArrayList<RuleSceneEntity>()
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_scene_action;
    }

    override fun initUi() {
        super.initUi()
        showBack()
        showTitle(getString(R.string.scene_choose_function))
        // On is preselected so that a fresh on/off action defaults to on.
        findViewById<TextView>(R.id.tv_on).isSelected = true;
        deviceID = intent.getStringExtra("deviceID")!!
        initListener()
        device = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceID)
        // The scene list is requested with the product id and the software version at index 0 of
        // the device's version list.
        vm.getSceneList(device.productId, VersionUtils.getSoftwareVersion(device.deviceVersions, 0))
    }

    override fun observeLiveData() {
        // analysisCommand waits for this list because restoring a scene choice needs sceneList to
        // match against; if the list never arrives non-null, the earlier command is not restored.
        vm.sceneListLiveData.observe(this,
            Observer {
                if (it != null) {
                    sceneList.clear()
                    sceneList.addAll(it)
                    val command = intent.getStringExtra("Command")
                    analysisCommand(command)
                }
            })
        // Completes a scene action: vm.getSceneDetail is started from getCommandString, and its
        // attributes are returned in the same "command" extra as the save path.
        vm.attributeLiveData.observe(this,
            Observer {
                if (it != null) {
                    val intent = Intent()
                    intent.putExtra("command", mgson.toJson(it))
                    setResult(RESULT_OK, intent)
                    finish()
                }
            })

    }


    private fun initListener() {
        findViewById<ConstraintLayout>(R.id.time_layout).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.light_layout).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.layout_color).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.layout_rules).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.layout_diy).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_on).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_of).setOnClickListener(this)
        findViewById<TextView>(R.id.save_btn).setOnClickListener(this)
        findViewById<AppCompatSeekBar>(R.id.sb_light).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // Progress is 0-based and the label shows progress + 1, so progress 49 reads 50%.
            // getCommandString sends progress + 1 and analysisCommand sets value − 1, which keeps
            // all three in step.
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
                var tv = findViewById<TextView>(R.id.tv_light_percent)
                tv.text = "${p1 + 1}%"
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
            }

        })
    }

    override fun removeObserverLiveData() {
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v == findViewById<ConstraintLayout>(R.id.time_layout)) {
            setSelectActionType(0)
        } else if (v == findViewById<TextView>(R.id.tv_on)) {
            setSwitch(true)
        } else if (v == findViewById<TextView>(R.id.tv_of)) {
            setSwitch(false)
        } else if (v == findViewById<ConstraintLayout>(R.id.light_layout)) {
            // Product ids decide which version check applies. A missing device gives 0 and skips
            // the check, ProductIDs[1] or [2] give 2, ProductIDs[3] gives 3, and ProductIDs[0] or
            // any other id give 1.
            var deviceType = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceID)
            var deviceFlag = when {
                deviceType == null -> {
                    0
                }
                deviceType.productId.equals(Constant.ProductIDs[0]) -> {
                    1
                }
                deviceType.productId.equals(Constant.ProductIDs[1]) || deviceType.productId.equals(
                    Constant.ProductIDs[2]
                ) -> {
                    2
                }
                deviceType.productId.equals(Constant.ProductIDs[3]) -> {
                    3
                }
                else -> {
                    1
                }
            }
            // Flags 1 and 3 compare version index 0 with "1.0.10". Flag 2 compares index 1 with
            // "2.0.4" only when a second version exists. No device or an empty version list
            // passes. Because deviceFlag 0 short-circuits the &&, a null device is never
            // dereferenced here.
            var bool =
                if (deviceFlag != 0 && deviceType.deviceVersions.size > 0) {//firmware version check
                    if (deviceFlag != 2) {
                        VersionUtils.compareVersion(
                            VersionUtils.getSoftwareVersion(deviceType.deviceVersions, 0),
                            "1.0.10"
                        )
                    } else {//2.0.4
                        if (deviceType.deviceVersions.size > 1)
                            VersionUtils.compareVersion(
                                VersionUtils.getSoftwareVersion(deviceType.deviceVersions, 1),
                                "2.0.4"
                            )
                        else true

                    }

                } else true

            // When the check fails, the click does nothing, and the earlier action type stays.
            if (bool) {
                setSelectActionType(1)
            }
        } else if (v == findViewById<ConstraintLayout>(R.id.layout_color)) {
            // The action becomes color only once a color is picked, so dismissing the dialog keeps
            // the previous type.
            SelectColorDialog.Builder(this)
                .chooseColor(false)
                .setColorSelectListener(object : SelectColorDialog.OnColorSelecterListener {
                    override fun onSelectColor(color: Int) {
                        setSelectActionType(2)
                        findViewById<PolygonView>(R.id.select_color).setPolygonColor(color)
                    }
                })
                .build()
                .show()
        } else if (v == findViewById<ConstraintLayout>(R.id.layout_rules)) {
            // Lists sceneList with the current choice preselected; picking one switches to type 3
            // and shows the scene name.
            SelecteCommonListDialog.Builder<RuleSceneEntity>(this)
                .setDatas(sceneList)
                .setSelectEntity(selectSceneEntity)
                .setConfirmButtonText(getString(R.string.done))
                .setListenr(object : SelecteCommonListDialog.SelectListener<RuleSceneEntity> {
                    override fun onSelect(item: RuleSceneEntity?) {
                        setSelectActionType(3)
                        selectSceneEntity = item
                        findViewById<TextView>(R.id.tv_rule_value).text =
                            selectSceneEntity?.name
                    }
                })
                .build()
                .show()

        } else if (v == findViewById<ConstraintLayout>(R.id.layout_diy)) {
            // DIY entries come from the shared ScheduleSceneMainAcitivity.rgbicDiyData. When it is
            // empty, only a toast is shown and the action type is unchanged.
            if (ScheduleSceneMainAcitivity.rgbicDiyData.isEmpty()) {
                playToast(R.string.no_diy)
            } else {
                SelecteCommonListDialog.Builder<RgbicDiyEntity>(this)
                    .setDatas(ScheduleSceneMainAcitivity.rgbicDiyData)
                    .setSelectEntity(selectDiyEntity)
                    .setConfirmButtonText(getString(R.string.done))
                    .setListenr(object : SelecteCommonListDialog.SelectListener<RgbicDiyEntity> {
                        override fun onSelect(item: RgbicDiyEntity?) {
                            setSelectActionType(4)
                            selectDiyEntity = item
                            findViewById<TextView>(R.id.tv_diy_value).text =
                                selectDiyEntity?.diyName
                        }
                    })
                    .build()
                    .show()
            }
        } else if (v == findViewById<TextView>(R.id.save_btn)) {
            //保存
            var command = getCommandString()
            // Null means the result is still pending (scene type) or the DIY list could not be
            // built, so the activity stays open.
            if (command != null) {
                val intent = Intent()
                intent.putExtra("command", command)
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    /**
     * A one-element list is read as an on/off action. Longer lists are scanned for brightness,
     * color and scene ids, and DIY commands are not recognised, so type 4 is never restored.
     */
    private fun analysisCommand(command: String?) {
        if (command == null) {
            return
        }
        //GSON反序列化
        val listType1: Type = object : TypeToken<ArrayList<TBAttribute>>() {

        }.getType()
        var list: ArrayList<TBAttribute>? = mgson?.fromJson<ArrayList<TBAttribute>>(command, listType1)
        if (list != null) {
            // Only attribute 0x01 sets the switch. Its value goes through toBoolean, so anything
            // other than "true" (any case) selects off.
            if (list.size == 1) {
                setSelectActionType(0)
                if (list[0].i == 0x01) {
                    setSwitch(list[0].v.toString().toBoolean())
                }
            } else {
                // Order matters here. A 0x07 entry returns at once, while 0x06 and a matched 0x16
                // each call setSelectActionType, so the last match wins: a color followed by a
                // known scene ends as type 3.
                for (it in list) {
                    //灯光
                    if (it.i == 0x07) {
                        setSelectActionType(1)
                        findViewById<AppCompatSeekBar>(R.id.sb_light).progress =
                            it.v.toString().toInt() - 1
                        findViewById<TextView>(R.id.tv_light_percent).text =
                            "${it.v.toString().toInt()}%"
                        return
                    }
                    if (it.i == 0x06) {
                        setSelectActionType(2)
                        // The value must be a decimal integer, optionally with "#". For example,
                        // 16711680 becomes hex "ff0000", and 255 becomes "ff", which padding turns
                        // into "0000ff" for parseColor.
                        var colorStr =
                            it.v.toString().replace("#", "").toInt().toString(16)
                        colorStr = ("000000" + colorStr).takeLast(6)
                        findViewById<PolygonView>(R.id.select_color).setPolygonColor(
                            Color.parseColor("#" + colorStr)
                        )
                    }

                    //场景
                    if (it.i == 0x16) {
                        // The first scene whose value equals the saved number is selected; with no
                        // match the scene choice and type stay as they were.
                        var sceneValue = it.v.toString().toInt()
                        for (scene in sceneList) {
                            if (scene.value == sceneValue) {
                                setSelectActionType(3)
                                selectSceneEntity = scene
                                findViewById<TextView>(R.id.tv_rule_value).text =
                                    selectSceneEntity?.name
                                break
                            }
                        }
                    }
                }
            }
        }
    }


    private fun getCommandString(): String? {
        var list = ArrayList<TBAttribute>()
        when (actionType) {
            // A single on/off attribute taken from tv_on's selection; this is the one-element
            // shape that analysisCommand reads back as type 0.
            0 -> {
                list.add(
                    TBAttribute.newTBAttribute(
                        0x01,
                        DataTypeEnum.BOOL,
                        findViewById<TextView>(R.id.tv_on).isSelected
                    )
                )
            }
            // Switch on plus brightness 0x07 as progress + 1, so a progress of 0 sends 1.
            1 -> {
                list.add(TBAttribute.newTBAttribute(0x01, DataTypeEnum.BOOL, true))
                list.add(
                    TBAttribute.newByteAttribute(
                        0x07,
                        (findViewById<AppCompatSeekBar>(R.id.sb_light).progress + 1).toShort()
                    )
                )
            }
            2 -> {
                list.add(TBAttribute.newTBAttribute(0x01, DataTypeEnum.BOOL, true))
                // Color commands always carry 0x02 with byte value 2 between the switch and the
                // color.
                list.add(TBAttribute.newByteAttribute(0x02, 2))
                // The RGB hex from the color view is prefixed with "00" and parsed as base 16,
                // e.g. "FF8000" gives 16744448. analysisCommand reverses this, so the helper must
                // return bare hex digits.
                list.add(
                    TBAttribute.newIntAttribute(
                        0x06,
                        (("00" + ColorUtils.intColorToHexRGB(findViewById<PolygonView>(R.id.select_color).getPolyGonColor()))).toLong(
                            16
                        )
                    )
                )
            }
            3 -> {
                // No list is built for a scene: the view model fetches the scene's attributes and
                // attributeLiveData finishes the activity. Returning null stops the save path from
                // finishing early.
                vm.getSceneDetail(selectSceneEntity!!.value)
                return null;
            }
            4 -> {
                if (selectDiyEntity != null) {
                    // A null DIY list cancels the save; otherwise the view model's list replaces
                    // the empty one, and it is fetched a second time below.
                    if (vm.getDiyAttributeList(selectDiyEntity!!) == null) {
                        return null
                    }
                    list = vm.getDiyAttributeList(selectDiyEntity!!)!!
                }
            }
        }
        // An actionType of -1 or 4 with no DIY entry falls through and serializes the empty list
        // as "[]".
        return mgson.toJson(list)
    }

    /**
     * Keeps the on and off labels mutually exclusive.
     */
    private fun setSwitch(switch: Boolean) {
        findViewById<TextView>(R.id.tv_on).isSelected = switch
        findViewById<TextView>(R.id.tv_of).isSelected = !switch
    }

    /**
     * Records the type, enables save, highlights the matching label and shows only that type's
     * editor. Values outside 0–4 leave every label unhighlighted and every editor hidden.
     */
    private fun setSelectActionType(type: Int) {
        actionType = type
        findViewById<TextView>(R.id.save_btn).isEnabled = true
        findViewById<TextView>(R.id.rg_on_off).isSelected = type == 0
        findViewById<TextView>(R.id.rg_light).isSelected = type == 1
        findViewById<TextView>(R.id.rg_color).isSelected = type == 2
        findViewById<TextView>(R.id.rg_rule).isSelected = type == 3
        findViewById<TextView>(R.id.rg_diy).isSelected = type == 4
        var visionON: Int = if (type == 0) View.VISIBLE else View.GONE
        var visionLight: Int = if (type == 1) View.VISIBLE else View.GONE
        var visionColor: Int = if (type == 2) View.VISIBLE else View.GONE
        var visionRule: Int = if (type == 3) View.VISIBLE else View.GONE
        var visionDiy: Int = if (type == 4) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_on).visibility = visionON
        findViewById<TextView>(R.id.tv_of).visibility = visionON
        findViewById<AppCompatSeekBar>(R.id.sb_light).visibility = visionLight
        findViewById<TextView>(R.id.tv_light_percent).visibility = visionLight
        findViewById<PolygonView>(R.id.select_color).visibility = visionColor
        findViewById<TextView>(R.id.tv_rule_value).visibility = visionRule
        findViewById<TextView>(R.id.tv_diy_value).visibility = visionDiy
    }

    /**
     * Registers GsonTypeAdapter.FACTORY so TBAttribute values serialize and parse through that
     * adapter.
     */
    private fun buildGson(): Gson {
        val gsonBuilder = GsonBuilder()
        gsonBuilder.registerTypeAdapterFactory(GsonTypeAdapter.FACTORY)
        return gsonBuilder.create()
    }


    private fun showTipsDialog() {
        val dialogCommonData = DialogCommonData()
        dialogCommonData.title = getString(R.string.note)
        dialogCommonData.msg =
            "Your device firmware version is too low to support this operation."
        dialogCommonData.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
        }
        dialogCommonData.rightBtnText = "OK"
        DialogUtil.showLoginDiaLog2(this, dialogCommonData)
    }
}
