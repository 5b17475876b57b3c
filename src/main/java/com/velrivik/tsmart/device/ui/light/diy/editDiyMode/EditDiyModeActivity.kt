/*
 * Edits one DIY light effect on screen and passes it to EditDiyModeVM. Apply sends it to the lamp,
 * Save adds or edits it in the cloud, and the delete icon, shown only when an effect was passed
 * in, removes it. Colours come from a chosen picture through PickingColorActivity under request
 * code 1. The screen closes only when a view-model LiveData reports success. Listeners for the
 * device are registered in initData and removed in onDestroy.
 */
package com.velrivik.tsmart.device.ui.light.diy.editDiyMode

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseChoosePictureActivity
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.entity.DialogOptionSelectedData
import com.velrivik.base.entity.DiyEffectEntity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.views.InputEditext
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.adapter.DiyColorAdapter
import com.velrivik.tsmart.device.ui.light.diy.pickingColor.PickingColorActivity
import com.velrivik.tsmart.device.vm.light.EditDiyModeVM
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * Adds, edits or deletes one DIY effect of a light (name, style, speed and up to ten colours) and
 * applies it to the lamp. Opened by the DIY page with "deviceID", and to edit with "effect" and its
 * "index"; it answers RESULT_OK with the saved "effect" (and "index"), or RESULT_DELETE with
 * "index".
 */
@Route(path = "/device/EditDiyModeActivity")
class EditDiyModeActivity : BaseChoosePictureActivity<EditDiyModeVM>() {
    companion object {
        val RESULT_DELETE = 55
    }

    /**
     * Stays -1 when no "index" extra came in, as for a new effect; it goes back unchanged with the
     * result.
     */
    private var index: Int = -1
    /**
     * Null for a new effect. It decides whether the delete icon is shown and whether Save calls
     * addDiyEffectData or editDiyEffectData.
     */
    private var effect: DiyEffectEntity? = null
    private lateinit var device: TBDevice
    private lateinit var colorAdapter: DiyColorAdapter

    /**
     * The effect's style is its position here plus one (1 fade, 2 jumping, 3 twinkle, 4 combo).
     */
    private var styleIndex = 0
    private val styleOptions by lazy {
        arrayListOf(getString(R.string.fade), getString(R.string.jumping), getString(R.string.twinkle), getString(R.string.combo))
    }

    override fun getCenterLayoutId(): Int = R.layout.activity_edit_diy_mode

    override fun initData() {
        super.initData()
        index = intent.getIntExtra("index", -1)
        effect = intent.getParcelableExtra("effect")
        device = TSmartApi.TSmartDevice().getDeviceByDeviceId(intent.getStringExtra("deviceID"))
        vm.fragmentregisterListener(device)
    }

    override fun onDestroy() {
        super.onDestroy()
        vm.unFragmentregisterListener(device)
    }

    override fun initUi() {
        super.initUi()
        showTitle(getString(R.string.mode_diy))
        showBack()
        colorAdapter = DiyColorAdapter(this)
        findViewById<RecyclerView>(R.id.rcv_color).adapter = colorAdapter
        findViewById<RecyclerView>(R.id.rcv_color).layoutManager = GridLayoutManager(this, 5)
        effect?.let { entity ->
            showRightView(R.drawable.diy_delete_icon, View.OnClickListener {
                val dialogCommon = DialogCommonData()
                dialogCommon.title = getString(R.string.effect)
                dialogCommon.msg = getString(R.string.delete_diy_effect_tips)
                dialogCommon.rightBtnText = getString(R.string.confirm)
                dialogCommon.leftBtnText = getString(R.string.cancel)
                dialogCommon.rightClick = View.OnClickListener {
                    DialogUtil.dismissDialog()
                    // The screen stays open until deletValue reports true.
                    vm.deletDiyEffectData(entity.id.toString())
                }
                DialogUtil.showCommonTipDialog(this, dialogCommon)
            })
            findViewById<InputEditext>(R.id.et_diy_name).setText(entity.name)
            // Stored styles outside 1..4 are clamped, so style 0 shows Fade and style 9 shows
            // Combo, and styleOptions[styleIndex] below cannot go out of range.
            styleIndex = (entity.style - 1).coerceIn(0, styleOptions.size - 1)
            // Stored colours may lack the leading hash: "FF0000" becomes "#FF0000" before it
            // reaches the adapter.
            colorAdapter.updateColors(entity.colors.map { if (it.startsWith("#")) it else "#$it" })
            findViewById<AppCompatSeekBar>(R.id.sb_speed).progress = entity.speed
        }
        findViewById<TextView>(R.id.tv_style_type).text = styleOptions[styleIndex]
        findViewById<View>(R.id.btn_style_type).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_picking_color).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_apply).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_save).setOnClickListener(this)
    }

    /**
     * The effect as the screen shows it, or null (with a toast) while its name or colours are missing.
     */
    private fun editedEffect(): DiyEffectEntity? {
        val name = findViewById<InputEditext>(R.id.et_diy_name).text.toString()
        if (name.isBlank()) {
            playToast(R.string.please_enter_style_name)
            return null
        }
        if (colorAdapter.getColors().isEmpty()) {
            playToast(R.string.please_picking_color)
            return null
        }
        // The style is stored 1-based, so styleIndex 2 (Twinkle) is saved as 3. The id is that of
        // the edited effect, or null for a new one.
        return DiyEffectEntity(styleIndex + 1, findViewById<AppCompatSeekBar>(R.id.sb_speed).progress,
            colorAdapter.getColors(), effect?.id, name)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_style_type -> {
                val dialog = DialogOptionSelectedData()
                dialog.title = getString(R.string.styles)
                dialog.selectedIndex = styleIndex
                dialog.options = styleOptions
                dialog.optionSelectedListener = object : DialogOptionSelectedData.OnOptionSelectedListener {
                    override fun onOptionSelected(index: Int) {
                        styleIndex = index
                        findViewById<TextView>(R.id.tv_style_type).text = styleOptions[styleIndex]
                    }
                }
                DialogUtil.showOptionSelectedDialog(this, dialog)
            }
            R.id.btn_picking_color -> chooseAPic()
            // Apply only sends the effect to the lamp; nothing is saved and the screen stays open.
            // A null from editedEffect stops both Apply and Save after its toast.
            R.id.btn_apply -> editedEffect()?.let { vm.setDiyEffect(device, it) }
            R.id.btn_save -> editedEffect()?.let {
                // The colours go to the cloud as one comma-joined string, so colours A and B
                // become "A,B".
                val colors = it.colors.joinToString(",")
                if (effect == null) {
                    vm.addDiyEffectData(it.name!!, it.speed, it.style, colors)
                } else {
                    vm.editDiyEffectData(it.id.toString(), it.name!!, it.speed, it.style, colors)
                }
            }
        }
    }

    override fun handlerPictureUri(uri: Uri?) {
        super.handlerPictureUri(uri)
        if (uri != null) {
            // Request code 1 is the one that onActivityResult checks for the picked colours.
            startActivityForResult(PickingColorActivity.getIntent(this, uri), 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // An absent "colors" extra leaves the shown colours as they are.
            data?.getIntegerArrayListExtra("colors")?.let { colorAdapter.addColors(it) }
        }
    }

    /**
     * A saved effect goes back to the DIY page with the id the cloud gave it.
     */
    private fun finishWithSaved(id: String?) {
        // The effect is read from the screen again when the cloud answers, so it holds what the
        // fields show at that moment. If the name is now blank or the colours are gone, the screen
        // does not close.
        val saved = editedEffect() ?: return
        saved.id = id
        setResult(Activity.RESULT_OK, Intent().putExtra("index", index).putExtra("effect", saved))
        finish()
    }

    override fun observeLiveData() {
        super.observeLiveData()
        vm.adddiyEffectValue.observe(this) {
            // An empty id counts as no success and leaves the screen open.
            if (it.isNotEmpty()) {
                playToast(R.string.saved_successfully)
                finishWithSaved(it)
            }
        }
        vm.editdiyEffectValue.observe(this) {
            if (it) {
                playToast(R.string.saved_successfully)
                // An edited effect keeps the id it came in with.
                finishWithSaved(effect?.id)
            }
        }
        vm.deletValue.observe(this) {
            if (it) {
                setResult(RESULT_DELETE, Intent().putExtra("index", index))
                finish()
            }
        }
        vm.updatedAttributeMap.observe(this) {
            // Success is shown whenever a device update carries a DIY_scene point.
            if (it["DIY_scene"] != null) {
                playToast(R.string.applied_successfully)
            }
        }
    }

    /**
     * Left empty because observe(this) ties each observer to this activity's lifecycle, so the
     * observers are removed along with it.
     */
    override fun removeObserverLiveData() {
    }
}
