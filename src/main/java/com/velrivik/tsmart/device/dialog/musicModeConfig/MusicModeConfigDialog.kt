/*
 * Builds a bottom-anchored dialog for editing a device's music-mode settings: sensitivity, effect,
 * gradient, segment count, and either one color or a list of colors. The constructor inflates the
 * layout, binds the views, sets up each section from the flags on DialogMusicModeConfigData,
 * styles the window and shows itself. Some controls write their changes straight back into the
 * entity. The apply button builds a MusicModeConfig from the widgets and entity fields according
 * to entity.mode, saves it through DeviceDBManager, passes it to the confirm listener and
 * dismisses the dialog.
 */
package com.velrivik.tsmart.device.dialog.musicModeConfig

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.db.DeviceDBManager
import com.velrivik.base.db.entity.MusicModeConfig
import com.velrivik.base.entity.DialogWheelPickerData
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.views.selectColorView.SelectColorView
import com.velrivik.tsmart.device.R

/**
 * The dialog shows itself at the end of construction, so callers only need to create it.
 */
class MusicModeConfigDialog(context: Context, entity: DialogMusicModeConfigData) :
    Dialog(context, R.style.dialog_NoTitle) {

    private lateinit var tv_title: TextView
    private lateinit var btn_close: ImageView
    private lateinit var rcv_effect: RecyclerView
    private lateinit var sbSensitivity: SeekBar

    private lateinit var layout_gradient: View
    private lateinit var sw_gradient: Switch

    private lateinit var layout_key_number: View

    private lateinit var layout_auto_color: View
    private lateinit var switch_auto_color: Switch
    private lateinit var select_color_view: SelectColorView

    private lateinit var layout_picker_colors: View
    private lateinit var rcv_colors: RecyclerView

    private lateinit var btn_apply: TextView

    /**
     * Used when a multi-color entity arrives with a null or empty colorList. The list is assigned
     * into entity.colorList as well as shown.
     */
    private val defaultColors =
        arrayListOf("#FF0000", "#FFA500", "#FFFF00", "#00FF00", "#0000FF", "#00FFFF", "#A020F0")

    /**
     * Fallback for the single-color picker when entity.color is null or blank.
     */
    private val defaultColor = "#00FFF0"
    /**
     * Assigned only in the isSupportMultiColor branch of setView. Applying in mode 3 or 4 reads
     * its colors, so those modes depend on that branch having run.
     */
    private lateinit var mulColorAdapter: MusicModePickingColorAdapter
    /**
     * Assigned only when isSupportEffect is set. Applying in modes 1 to 3 reads its currentEffect.
     */
    private lateinit var effectAdapter: MusicEffectAdapter

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_config_music_mode, null)
        window?.setWindowAnimations(R.style.Dialog_Anim_Scale_center)
        setContentView(view)
        setCancelable(entity.cancelable)
        setCanceledOnTouchOutside(entity.canceledOnTouchOutside)
        setOnDismissListener(entity.dismissListener)
        // setView fills every lateinit view, so it has to run before anything else touches them.
        setView(entity, view)
        //配置属性
        window?.run {
            // This replaces the scale animation set earlier, so the bottom animation is the one
            // that applies.
            setWindowAnimations(R.style.Dialog_Anim_Bottom)
            setGravity(Gravity.BOTTOM)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            //背景透明窗户
            setDimAmount(0.8f)
            setBackgroundDrawableResource(android.R.color.transparent)
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // Showing happens inside init, after the content and window attributes are in place.
        show()
    }

    /**
     * Sets up each optional section and hides it when the entity says the feature is unsupported.
     */
    private fun setView(entity: DialogMusicModeConfigData, dialogView: View) {

        findViewById(dialogView)

        tv_title.text = entity.title
        btn_close.setOnClickListener {
            dismiss()
        }

        // Sensitivity is read back from the SeekBar only when applying, not on each change.
        sbSensitivity.progress = entity.sensitivity

        if (entity.isSupportEffect) {
            rcv_effect.visibility = View.VISIBLE
            effectAdapter = MusicEffectAdapter(context, entity.effectList, entity.effect)
            rcv_effect.adapter = effectAdapter
            // The effects are shown in a two-column grid.
            rcv_effect.layoutManager = GridLayoutManager(context, 2)
            rcv_effect.addItemDecoration(MusicModeEffectItemDecoration(context))
        } else {
            rcv_effect.visibility = View.GONE
        }

        if (entity.isSupportGradient) {
            layout_gradient.visibility = View.VISIBLE
            sw_gradient.isChecked = entity.gradient
            // This keeps entity.gradient in step, but applying in mode 4 reads the switch itself.
            sw_gradient.setOnCheckedChangeListener { _, isChecked ->
                entity.gradient = isChecked
            }
        } else {
            layout_gradient.visibility = View.GONE
        }

        if (entity.isSupportKeyNumber) {
            layout_key_number.visibility = View.VISIBLE
            layout_key_number.setOnClickListener {

                DialogUtil.showWheelPickerDialog(context, DialogWheelPickerData().also {
                    // Segment counts 9..30; the picker index is offset by 9
                    val option = arrayListOf<String>()
                    // Fills in 22 options, "9" through "30".
                    for (number in 9..30) {
                        option.add(number.toString())
                    }
                    it.title = context.getString(R.string.numbers_of_segments)
                    it.option = option
                    // Turns a segment count into a picker index, so keyNumber 12 selects index 3.
                    // This expects keyNumber to lie within 9..30.
                    it.currentSelected = entity.keyNumber - 9
                    it.confirmListener = object : DialogWheelPickerData.OnConfirmListener {
                        override fun onConfirm(currentSelected: Int) {
                            // Index 21 gives back 30. Only the entity changes here; mode 4 reads
                            // entity.keyNumber when applying.
                            entity.keyNumber = currentSelected + 9
                        }
                    }
                })
            }
        } else {
            layout_key_number.visibility = View.GONE
        }

        if (entity.isSupportMultiColor) {
            // In multi-color mode the single-color controls are hidden, yet switch_auto_color is
            // still read when applying modes 1 and 2.
            layout_auto_color.visibility = View.GONE
            select_color_view.visibility = View.GONE

            layout_picker_colors.visibility = View.VISIBLE
            mulColorAdapter = MusicModePickingColorAdapter(context)
            rcv_colors.adapter = mulColorAdapter
            rcv_colors.layoutManager = GridLayoutManager(context, 5)

            if (entity.colorList == null || entity.colorList.isNullOrEmpty())

                entity.colorList = defaultColors

            mulColorAdapter.updateList(entity.colorList)
        } else {


            layout_auto_color.visibility = View.VISIBLE
            layout_picker_colors.visibility = View.GONE
            // The saved autoColor flag decides the starting state. Manual color sets the picker to
            // entity.color, or to defaultColor when entity.color is blank.
            switch_auto_color.isChecked = entity.autoColor
            if (switch_auto_color.isChecked) {
                select_color_view.visibility = View.GONE
            } else {
                select_color_view.visibility = View.VISIBLE
                if (entity.color.isNullOrBlank()) {
                    select_color_view.setSelectedColor(Color.parseColor(defaultColor))
                } else {
                    select_color_view.setSelectedColor(Color.parseColor(entity.color))
                }
            }
            // This only switches the picker's visibility and leaves entity.autoColor unchanged.
            // Apply reads the switch state directly.
            switch_auto_color.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    select_color_view.visibility = View.GONE
                } else {
                    select_color_view.visibility = View.VISIBLE
                }
            }

            select_color_view.setOnColorSelectedListener(object :
                SelectColorView.OnColorSelectedListener {
                override fun onColorChange(selectedColor: Int) {
                    // Stores the choice as "#" plus the hex RGB from ColorUtils, then passes the
                    // same int back to the view so it shows the selection.
                    entity.color = "#" + ColorUtils.intColorToHexRGB(selectedColor)
                    select_color_view.setSelectedColor(selectedColor)
                }

                override fun onWarmChange(warm: Int) {}
                override fun onWarmSwitch(on: Boolean) {}
            })
        }

        btn_apply.setOnClickListener {
            // Reuses the entity's existing config when there is one, so fields this mode doesn't
            // set keep their earlier values.
            var config = entity.config
            if (config == null) {
                config = MusicModeConfig()
            }
            config.mode = entity.mode
            config.sensitivity = sbSensitivity.progress

            // Modes 1 and 2 store the effect as a 1-based state (index 0 gives 1) and either auto
            // color or one hex color. Mode 3 stores a 1-based direction and the color list. Mode 4
            // stores segments, gradient as 1/0, and the colors. Any other mode gets only mode and
            // sensitivity.
            when (entity.mode) {
                1, 2 -> {
                    config.state = effectAdapter.currentEffect + 1
                    if (switch_auto_color.isChecked) {
                        config.autoColorSwitch = 1
                    } else {
                        config.autoColorSwitch = 0
                        config.colors =
                            "#" + ColorUtils.intColorToHexRGB(select_color_view.getSelectedColor())
                    }
                }
                3 -> {

                    config.direction = effectAdapter.currentEffect + 1
                    val colors = StringBuilder()
                    // Joins the colors with commas and no separator after the last one, so
                    // ["#FF0000","#00FF00"] becomes "#FF0000,#00FF00" and an empty list gives "".
                    for ((i, color) in mulColorAdapter.getColors().withIndex()) {
                        colors.append(color)
                        if (i < mulColorAdapter.getColors().size - 1) {
                            colors.append(",")
                        }
                    }
                    config.colors = colors.toString()
                }
                4 -> {

                    config.segmentNumber = entity.keyNumber
                    config.gradient = if (sw_gradient.isChecked) 1 else 0
                    val colors = StringBuilder()
                    // Same join as mode 3, putting the adapter's current colors into one
                    // comma-separated string.
                    for ((i, color) in mulColorAdapter.getColors().withIndex()) {
                        colors.append(color)
                        if (i < mulColorAdapter.getColors().size - 1) {
                            colors.append(",")
                        }
                    }
                    config.colors = colors.toString()
                }
            }
            // The config is saved before the listener gets it, so the listener sees values that
            // are already stored.
            DeviceDBManager.getInstance().updateMusicModeConfig(config)
            entity.confirmListener?.onConfirm(config)
            dismiss()
        }
    }


    /**
     * Binds each lateinit view from the inflated layout. The sw_auto_color id goes into
     * switch_auto_color.
     */
    private fun findViewById(view: View) {
        sbSensitivity = view.findViewById(R.id.sb_sensitivity)
        tv_title = view.findViewById(R.id.tv_title)
        btn_close = view.findViewById(R.id.btn_close)
        rcv_effect = view.findViewById(R.id.rcv_effect)
        layout_gradient = view.findViewById(R.id.layout_gradient)
        sw_gradient = view.findViewById(R.id.sw_gradient)
        layout_key_number = view.findViewById(R.id.layout_key_number)
        layout_auto_color = view.findViewById(R.id.layout_auto_color)
        switch_auto_color = view.findViewById(R.id.sw_auto_color)
        select_color_view = view.findViewById(R.id.select_color_view)
        layout_picker_colors = view.findViewById(R.id.layout_picker_colors)
        rcv_colors = view.findViewById(R.id.rcv_colors)
        btn_apply = view.findViewById(R.id.btn_apply)
    }
}
