/*
 * Lets the user change the weight and height units of a scale user. initData builds two picker
 * configurations, and each confirm listener writes the chosen unit into user, refreshes the
 * matching row and sends only that one field to vm.updateScaleUser. Stored unit codes start at 1
 * (weight: 1 kg, 2 lb, 3 st; height: 1 cm, 2 inch), while picker indexes start at 0, so index =
 * code − 1. observeLiveData shows a toast each time the update result is posted.
 */
package com.velrivik.tsmart.device.ui.scale.setting

import android.view.View

import androidx.lifecycle.Observer

import com.google.gson.JsonObject
import com.velrivik.base.BaseActivity
import com.velrivik.base.net.entity.ScaleUserEntity
import com.velrivik.base.views.ItemSettingOption
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.dialog.unitPicker.DialogUnitPickerData
import com.velrivik.tsmart.device.dialog.unitPicker.UnitPickerDialog
import com.velrivik.tsmart.device.vm.scale.setting.EditScaleUserVM

class ChangeUnitActivity : BaseActivity<EditScaleUserVM>() {
    private lateinit var user: ScaleUserEntity
    /**
     * Created once in initData and reused for every time the picker is opened. onClick resets its
     * selectItem before each use.
     */
    private lateinit var weightUnitPickerDialogData: DialogUnitPickerData
    private lateinit var heightUnitPickerDialogData: DialogUnitPickerData
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_scale_change_unit
    }

    override fun initData() {
        super.initData()
        user = intent.getParcelableExtra("user")!!

        weightUnitPickerDialogData = DialogUnitPickerData().apply {
            unitList = arrayListOf(
                getString(R.string.unit_kg),
                getString(R.string.unit_lb),
                getString(R.string.unit_st)
            )
            // A weight unit of -1 starts the picker on index 1 (lb). Otherwise the code is shifted
            // down, so for example 3 (st) becomes index 2.
            selectItem = if (user.weightUnit == -1) 1 else user.weightUnit - 1
            confirmListener = object : DialogUnitPickerData.OnConfirmListener {
                override fun onConfirm(entity: DialogUnitPickerData) {
                    // Holds just the changed field, so the request carries one key.
                    val map: MutableMap<String, Any> = HashMap(0)
                    // Converts the index back to a code, for example index 0 → 1 → kg. The local
                    // user is updated before the request is sent.
                    user.weightUnit = entity.selectItem + 1
                    findViewById<ItemSettingOption>(R.id.layout_weight_unit).setRightText(
                        when (user.weightUnit) {
                            1 -> getString(R.string.unit_kg)
                            2 -> getString(R.string.unit_lb)
                            3 -> getString(R.string.unit_st)
                            else -> ""
                        }
                    )
                    map["weightUnit"] = entity.selectItem + 1
                    vm.updateScaleUser(
                        user.userId,
                        map
                    )
                }
            }
        }
        heightUnitPickerDialogData = DialogUnitPickerData().apply {
            unitList = arrayListOf(
                getString(com.velrivik.tsmart.device.R.string.unit_cm),
                getString(com.velrivik.tsmart.device.R.string.unit_inch)
            )
            // There is no -1 special case here: code 2 (inch) → index 1.
            selectItem = user.heightUnit - 1
            confirmListener = object : DialogUnitPickerData.OnConfirmListener {
                override fun onConfirm(entity: DialogUnitPickerData) {
                    val map: MutableMap<String, Any> = HashMap(0)
                    user.heightUnit = entity.selectItem + 1
                    findViewById<ItemSettingOption>(R.id.layout_length_unit).setRightText(
                        when (user.heightUnit) {
                            1 -> getString(com.velrivik.tsmart.device.R.string.unit_cm)
                            2 -> getString(com.velrivik.tsmart.device.R.string.unit_inch)
                            else -> ""
                        }
                    )
                    map["heightUnit"] = entity.selectItem + 1
                    vm.updateScaleUser(
                        user.userId,
                        map
                    )
                }
            }
        }
    }

    override fun initUi() {
        super.initUi()
        mTitleBar.setLeftDrawable(R.drawable.scale_white_back_icon)
        mTitleBar.setTitleText(R.string.change_unit)
        setStatusBarAndTitleColor(R.color.c_bg_history_detail_page)
        // Any code outside 1–3 leaves the row text empty.
        findViewById<ItemSettingOption>(R.id.layout_weight_unit).setRightText(
            when (user.weightUnit) {
                1 -> getString(R.string.unit_kg)
                2 -> getString(R.string.unit_lb)
                3 -> getString(R.string.unit_st)
                else -> ""
            }
        )
        findViewById<ItemSettingOption>(R.id.layout_length_unit).setRightText(
            when (user.heightUnit) {
                1 -> getString(com.velrivik.tsmart.device.R.string.unit_cm)
                2 -> getString(com.velrivik.tsmart.device.R.string.unit_inch)
                else -> ""
            }
        )

        findViewById<ItemSettingOption>(R.id.layout_weight_unit).setOnClickListener(this)
        findViewById<ItemSettingOption>(R.id.layout_length_unit).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.layout_weight_unit -> {
                // Recomputed from the current user value so the dialog opens on the unit that was
                // last confirmed, using the same -1 rule as initData.
                weightUnitPickerDialogData.selectItem = if (user.weightUnit == -1) 1 else user.weightUnit - 1
                UnitPickerDialog(this, weightUnitPickerDialogData)
            }

            R.id.layout_length_unit -> {
                heightUnitPickerDialogData.selectItem = user.heightUnit - 1
                UnitPickerDialog(this, heightUnitPickerDialogData)
            }
        }
    }

    override fun observeLiveData() {
        // Fires on every posted value, including null, and each one shows the "saved" toast.
        vm.editUserResultLiveData.observe(this, object : Observer<JsonObject?> {
            override fun onChanged(t: JsonObject?) {
                playToast(R.string.saved_successfully)
            }
        })
    }

    /**
     * Nothing is removed here. The observer above is tied to this activity as its lifecycle owner.
     */
    override fun removeObserverLiveData() {

    }
}
