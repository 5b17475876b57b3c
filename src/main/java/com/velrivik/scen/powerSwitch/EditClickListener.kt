package com.velrivik.scen.powerSwitch

import android.view.View
import android.widget.TextView

import com.velrivik.base.BaseActivity
import com.velrivik.base.net.entity.RuleEntity
import com.velrivik.base.views.dialog.EditNameDialog
import com.velrivik.scen.R
import com.velrivik.scen.colorControl.ColorControlActivity
import com.velrivik.scen.vm.NormalRuleVm

/**
 * The edit button in the title bar of a group rule (power switch or colour editor): asks for a new
 * name and saves it in the cloud; the editor shows its ruleName once the cloud has it.
 */
open class EditClickListener(private val editor: BaseActivity<NormalRuleVm>) : View.OnClickListener {

    override fun onClick(v: View?) {
        val scene = editor.intent.getParcelableExtra<RuleEntity>("scene")!!
        EditNameDialog.Builder(editor)
            .setTitle(editor.getString(R.string.scene_edit_name))
            .setTips(editor.getString(R.string.edit_your_rule_name))
            .setInputValue(editor.findViewById<TextView>(R.id.scene_name).text.toString())
            .setListener(object : EditNameDialog.onConfirmListener {
                override fun onConfirm(name: String) {
                    when (editor) {
                        is PowerSwitchControlAcitivity -> editor.ruleName = name
                        is ColorControlActivity -> editor.ruleName = name
                    }
                    editor.vm.editRule(scene.sceneId, name, scene.sceneType)
                }
            }).setMaxLength(22).build().show()
    }
}
