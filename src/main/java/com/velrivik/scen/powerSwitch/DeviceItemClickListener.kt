package com.velrivik.scen.powerSwitch

import android.view.View

import com.velrivik.base.BaseActivity
import com.velrivik.base.adapter.BaseRecyclerAdapter
import com.velrivik.base.adapter.RecyclerItemClick
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.net.entity.RulesAction
import com.velrivik.base.utils.DialogUtil
import com.velrivik.scen.R
import com.velrivik.scen.colorControl.ColorControlActivity
import com.velrivik.scen.vm.NormalRuleVm

/**
 * Taps on a device row of a group rule (power switch or colour editor): its remove button asks
 * first, then takes the device out of the rule in the cloud; the editor drops the row at its
 * deleteDevicePosition once the cloud has done it.
 */
class DeviceItemClickListener(private val editor: BaseActivity<NormalRuleVm>) : RecyclerItemClick<RulesAction> {

    override fun onItemClick(adapter: BaseRecyclerAdapter<RulesAction>, view: View, position: Int) {
        if (view.id != R.id.tv_right) {
            return
        }
        val device = adapter.getItem(position)!!
        DialogUtil.showCommonTipDialog(editor, DialogCommonData().apply {
            title = editor.getString(R.string.remove_device)
            msg = editor.getString(R.string.delete_device_dialog_rule_content)
            rightBtnText = editor.getString(R.string.confirm)
            leftBtnText = editor.getString(R.string.cancel)
            rightClick = View.OnClickListener {
                when (editor) {
                    is PowerSwitchControlAcitivity -> editor.deleteDevicePosition = position
                    is ColorControlActivity -> editor.deleteDevicePosition = position
                }
                editor.vm.deletDevice(device.sceneId, device.deviceId)
                DialogUtil.dismissDialog()
            }
        })
    }
}
