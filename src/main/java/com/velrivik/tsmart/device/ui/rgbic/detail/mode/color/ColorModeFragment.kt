/*
 * Drives a segmented light's color mode: a row of ColorTrackView children inside layout_track, a
 * free color picker, a palette of saved single and multi colors, a relative brightness bar and a
 * gradient switch. Device state comes from the shared RgbicDetailsVM, both from vm.mDevice at
 * setup and from updatedAttributeMap, and updateUi paints it onto the tracks. User picks are
 * written only to the checked tracks. The full list of track colors is then sent through
 * vm.setColor. The save button gathers the current track colors into a SaveColorDialog, within the
 * palette limits.
 */
package com.velrivik.tsmart.device.ui.rgbic.detail.mode.color

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.forEach
import com.velrivik.base.BaseShareVMFragment
import com.velrivik.base.constant.Constant
import com.velrivik.base.net.entity.MultiColor
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.utils.LogUtil
import com.velrivik.base.views.myColorView.MyColorView
import com.velrivik.base.views.selectColorView.SelectColorView
import com.velrivik.tsmart.cloud.entity.TBAttributeRec
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.dialog.saveColor.DialogSaveColorData
import com.velrivik.tsmart.device.dialog.saveColor.SaveColorDialog
import com.velrivik.tsmart.device.ui.light.details.CustomViewPager
import com.velrivik.tsmart.device.ui.setting.myColor.EditMyColorActivity
import com.velrivik.tsmart.device.view.ColorTrackView
import com.velrivik.tsmart.device.vm.rgbic.RgbicDetailsVM

class ColorModeFragment : BaseShareVMFragment<RgbicDetailsVM> {
    /**
     * Null when the fragment is built with the empty constructor; every use goes through a safe
     * call, so the pager registration is then skipped.
     */
    var viewPager: CustomViewPager? = null

    constructor()

    constructor(viewPager: CustomViewPager) {
        this.viewPager = viewPager
    }

    companion object{
        /**
         * The device id is stored under the argument key "deviceId"; the pager is passed straight
         * to the constructor, not through the bundle.
         */
        fun newInstance(device: TBDevice, viewPager: CustomViewPager): ColorModeFragment {
            return ColorModeFragment(viewPager).apply {
                arguments = Bundle().apply {
                    putString("deviceId", device.deviceId)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_rgbic_color_mode
    }

    override fun initData() {

    }

    override fun initUi() {
        Log.i("InitLog","ColorMode start")
        val tbDevice = vm.mDevice

        // Paints the tracks from the device's last known attributes before any LiveData update
        // arrives.
        updateUi(tbDevice.pointDataMap)

        // Registers this fragment's root view with the pager at position 1.
        viewPager?.setViewForPosition(rootView, 1)

        vm.colorEntity?.let {
            // The stored list is one comma-separated string; blanks are dropped, so
            // "#FF0000,,#00FF00," yields two colors.
            it.colorList?.let { colorList ->
                requireView().findViewById<MyColorView>(R.id.my_color_view)
                    .setSingleColorList(colorList.split(",").filter { it.isNotBlank() })
            }
        }
        vm.multiColors?.let {
            requireView().findViewById<MyColorView>(R.id.my_color_view).setMulColorList(it)
        }

        // Only the product at index 9 of Constant.ProductIDs shows the warm switch and warm
        // layout.
        if (vm.mDevice.productId == Constant.ProductIDs[9]) {
            requireView().findViewById<SelectColorView>(R.id.select_color_view).setShowWarmSwitch(true)
            requireView().findViewById<SelectColorView>(
                R.id.select_color_view
            ).setShowWarmLayout(true)
        }

        requireView().findViewById<MyColorView>(R.id.my_color_view)
            .setOnColorSelectedListener(object : MyColorView.OnColorSelectedListener {
                override fun singleColorSelected(color: String) {
                    // Palette strings go through Color.parseColor, which throws
                    // IllegalArgumentException on text it cannot parse. Passing true makes the
                    // pick require a checked track and upload the result.
                    updateSelectedColor(Color.parseColor(color), true)
                }

                override fun mulColorSelected(colorList: MultiColor) {
                    val colorItems = colorList.colorList.split(",").filter {
                        it.isNotBlank()
                    }
                    // Item i paints track child i and ignores the checked state; a "null" entry,
                    // in any case, paints black. The palette items are then sent as stored, not
                    // read back from the tracks.
                    colorItems.forEachIndexed { index, item ->
                        (requireView().findViewById<ConstraintLayout>(R.id.layout_track).getChildAt(
                            index
                        ) as ColorTrackView).setColorWithBrightness(
                            if (item.equals("null", true)) Color.parseColor(
                                "#000000"
                            ) else Color.parseColor(
                                item
                            )
                        )
                    }
                    vm.setColor(colorItems)
                }

                // The result for request code 4 is delivered to the hosting activity, since it
                // starts the activity and not this fragment.
                override fun onEdit() {
                    val intent = Intent(context, EditMyColorActivity::class.java)
                    intent.putExtra("supportMul", true)
                    intent.putExtra(
                        "singleColorList",
                        requireView().findViewById<MyColorView>(R.id.my_color_view).getSingleColorList() as ArrayList<String>
                    )
                    intent.putExtra(
                        "multiColorList",
                        requireView().findViewById<MyColorView>(R.id.my_color_view).getMulColorList() as ArrayList<MultiColor>
                    )
                    requireActivity().startActivityForResult(intent, 4)
                }
            })
        requireView().findViewById<SelectColorView>(R.id.select_color_view)
            .setOnColorSelectedListener(object : SelectColorView.OnColorSelectedListener {
                // Picker changes take the same path as palette picks: applied to checked tracks,
                // then uploaded.
                override fun onColorChange(color: Int) {
                    updateSelectedColor(color, true)
                }

                override fun onWarmChange(light: Int) {
                    vm.setWarmLight(light)
                }

                override fun onWarmSwitch(isOpen: Boolean) {
                    vm.setWarmColor(isOpen)
                }
            })
        Log.i("InitLog","ColorMode end")
    }

    override fun initLiveData() {
        // Each attribute batch from the view model repaints the gradient switch and the tracks.
        vm.updatedAttributeMap.observe(this) {
            updateUi(it)
        }
        vm.myColorLiveData.observe(this){
            // Rebuilds the single color palette from the comma-separated string whenever the saved
            // single colors change.
            it.colorList?.let { colorList ->
                requireView().findViewById<MyColorView>(R.id.my_color_view)
                    .setSingleColorList(colorList.split(",").filter {
                        it.isNotBlank()
                    })
            }
        }
        vm.myMultiColorLiveData.observe(this){
            it?.let { it1 -> requireView().findViewById<MyColorView>(R.id.my_color_view).setMulColorList(it1) }
        }
    }

    override fun initListener() {
        requireView().findViewById<TextView>(R.id.btn_save_color).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btn_select_all).setOnClickListener(this)
        // Every child of layout_track must be a ColorTrackView, or this cast throws
        // ClassCastException.
        requireView().findViewById<ConstraintLayout>(R.id.layout_track).forEach {
            (it as ColorTrackView).setOnCheckedChangeListener(trackCheckChangeListener)
        }
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_relative_brightness)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean,
                ) {
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                // Brightness is applied only on release and only to checked tracks, but the colors
                // of all tracks are uploaded.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    requireView().findViewById<ConstraintLayout>(R.id.layout_track).forEach {
                        if ((it as ColorTrackView).isChecked) {
                            (it as ColorTrackView).setBrightness(seekBar!!.progress + 1)
                        }
                    }
                    // Progress is shifted by one, so progress 0 shows 1% and progress 49 shows
                    // 50%.
                    requireView().findViewById<TextView>(R.id.tv_relative_brightness_value).text =
                        "${seekBar!!.progress + 1}%"
                    vm.setColor(getTrackColors(true))
                }
            })
        requireView().findViewById<Switch>(R.id.sw_gradient)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if(buttonView.isPressed)
                    vm.setGradient(isChecked)
            }
    }

    fun updateUi(attrMap: Map<String, TBAttributeRec>){
        // While vm.isRecording is set, incoming attributes are ignored and the tracks keep what
        // the user is editing.
        if(vm.isRecording) return
        attrMap["Gradient"]?.let {
            // Any Gradient value other than 1 turns the switch off.
            requireView().findViewById<Switch>(R.id.sw_gradient).isChecked = it.value.toInt() == 1
        }
        attrMap["color_segment"]?.let { it ->
            // The segment value is a run of 8-character hex colors, one per track
            val colorList = it.value.toString().replace("(.{8})".toRegex(), "$1 ").split(" ")
            // For example "FF0000FF00FF00FF" becomes "FF0000FF 00FF00FF ", which splits into three
            // entries, the last one empty. Each 8-character entry is parsed as #AARRGGBB.
            Log.i("ColorsLog", "colorList.size == ${colorList.size}")
            // Entry i paints track child i. The empty trailing entry, and entries past the last
            // child, which get a null child, are skipped.
            colorList.forEachIndexed { index, item ->
                if (item.isBlank()) return@forEachIndexed
                val colorTrackView =
                    requireView().findViewById<ConstraintLayout>(R.id.layout_track)
                        .getChildAt(index) ?: return@forEachIndexed
                (colorTrackView as ColorTrackView).setColorWithBrightness(Color.parseColor("#$item"))
            }
        }
    }

    /**
     * Keeps the select-all button's label in step with whether every track is checked.
     */
    private val trackCheckChangeListener = object : ColorTrackView.OnCheckedChangeListener {
        override fun onCheckChange(isChecked: Boolean?) {
            if (isTrackAllSelected()) {
                requireView().findViewById<TextView>(R.id.btn_select_all)
                    .setText(R.string.deselect_all)
            } else {
                requireView().findViewById<TextView>(R.id.btn_select_all)
                    .setText(R.string.select_all)
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_save_color -> {
                val data = DialogSaveColorData()
                // Brightness-applied colors feed the multi color entry; base colors without
                // brightness feed the single color entries.
                val colorsWithBrightness = getTrackColors(true)
                val singleColorList = arrayListOf<String>()
                // A base color is offered as a new single color only if it is not in the palette,
                // is not "null" and has not been added already. For example, tracks A, A, null, B
                // with A already saved yield [B].
                getTrackColors(false).forEach {
                    if (!requireView().findViewById<MyColorView>(R.id.my_color_view)
                            .getSingleColorList().contains(it)
                        && !it.equals("null", true)
                        && !singleColorList.contains(it)
                    ) {
                        singleColorList.add(it)
                    }
                }
                data.singleColorList = singleColorList
                // The multi color is offered only if its joined string matches no saved multi
                // color exactly and is not the literal all-"null" string.
                if (!isMulColorExist(
                        requireView().findViewById<MyColorView>(R.id.my_color_view).getMulColorList(),
                        vm.colorsListToStr(colorsWithBrightness)
                    )
                    && !vm.colorsListToStr(colorsWithBrightness).equals(
                        "null,null,null,null,null,null,null,null,null,null,null,null,null,null,null",
                        true
                    )
                ) {
                    data.mulColor = colorsWithBrightness
                }
                data.confirmListener = object : DialogSaveColorData.OnConfirmListener {
                    override fun onConfirm(
                        singleColorList: List<String>?,
                        mulColorList: List<String>?,
                    ) {
                        if (!singleColorList.isNullOrEmpty()) {
                            vm.saveSingleColors(singleColorList)
                        }
                        mulColorList?.let {
                            // The limit of 20 multi colors is checked again when the dialog is
                            // confirmed, against vm.multiColors at that moment.
                            val maxCount = 20
                            val curCount = vm.multiColors?.size ?: 0
                            if (curCount >= maxCount) {
                                playToast(R.string.effect_out_of_empty)
                            } else {
                                vm.addMultiColor(it)
                            }
                        }
                    }

                }
                val curSingleColorCount = vm.colorEntity?.colorList?.let {
                     it.split(",").filter { it.isNotBlank() }.size
                } ?:0
                val maxSingleColorCount = 30
                val curMulColorCount = vm.multiColors?.size ?: 0
                val maxMulColorCount = 20
                // The dialog is blocked only when both lists are full. If only one is full, the
                // dialog still opens.
                if (curSingleColorCount>=maxSingleColorCount && curMulColorCount>= maxMulColorCount) {
                    playToast(R.string.my_color_out_of_empty)
                    return
                }
                // The dialog is built only when there is something new to save; otherwise the
                // click does nothing visible.
                if (!data.mulColor.isNullOrEmpty() || !data.singleColorList.isNullOrEmpty()) {
                    SaveColorDialog(requireContext(), data)
                }
            }
            R.id.btn_select_all -> {
                // Toggles all tracks together: if every track is checked they are all unchecked,
                // otherwise they are all checked.
                if (isTrackAllSelected()) {
                    setTrackAllSelected(false)
                    requireView().findViewById<TextView>(R.id.btn_select_all)
                        .setText(R.string.select_all)
                } else {
                    setTrackAllSelected(true)
                    requireView().findViewById<TextView>(R.id.btn_select_all)
                        .setText(R.string.deselect_all)
                }
                isTrackAllSelected()
            }
        }
    }

    /**
     * Colors follow the child order of layout_track, which is the order the device receives
     * through vm.setColor.
     */
    private fun getTrackColors(isWithBrightness: Boolean): List<String> {
        val list = arrayListOf<String>()
        requireView().findViewById<ConstraintLayout>(R.id.layout_track).forEach {
            if (isWithBrightness) {
                list.add((it as ColorTrackView).getCurrentColor())
            } else {
                list.add((it as ColorTrackView).getWithoutBrightnessColor())
            }
        }
        return list
    }

    private fun setTrackAllSelected(isAllSelect: Boolean) {
        requireView().findViewById<ConstraintLayout>(R.id.layout_track).forEach {
            (it as ColorTrackView).isChecked = isAllSelect
        }
    }

    /**
     * Returns true when layout_track has no children.
     */
    private fun isTrackAllUnselected(): Boolean {
        requireView().findViewById<ConstraintLayout>(R.id.layout_track).forEach {
            if ((it as ColorTrackView).isChecked) {
                return false
            }
        }
        return true
    }

    /**
     * Also returns true when there are no children, so the button would read "deselect all" for an
     * empty track row.
     */
    private fun isTrackAllSelected(): Boolean {
        requireView().findViewById<ConstraintLayout>(R.id.layout_track).forEach {
            if (!(it as ColorTrackView).isChecked) {
                return false
            }
        }
        return true
    }

    /**
     * Uploading picks need at least one checked track. Without one, a toast is shown and neither
     * the pickers nor any track change. With one, every track's color is uploaded, not just the
     * checked ones.
     */
    private fun updateSelectedColor(color: Int, isNeedUpload: Boolean = false) {
        if (isNeedUpload && isTrackAllUnselected()) {
            playToast(R.string.please_select_the_light_segment)
            return
        }
        LogUtil.i("updateSelectedColor===${ColorUtils.intColorToHexRGB(color)}")
        requireView().findViewById<SelectColorView>(R.id.select_color_view).setSelectedColor(color)
        requireView().findViewById<MyColorView>(R.id.my_color_view).setSelectedColor(color)
        requireView().findViewById<ConstraintLayout>(R.id.layout_track).forEach {
            if ((it as ColorTrackView).isChecked) {
                it.setColorWithoutBrightness(color)
            }
        }
        if (isNeedUpload) {
            vm.setColor(getTrackColors(true))
        }
    }

    /**
     * Compares with exact string equality, so the same colors in a different order or case count
     * as a new entry.
     */
    private fun isMulColorExist(list: List<MultiColor>, str: String): Boolean {
        list.forEach {
            if (it.colorList == str) {
                return true
            }
        }
        return false
    }
}
