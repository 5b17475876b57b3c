/*
 * Shows and edits an RGBIC light's music-mode settings: a fixed color or automatic colors, the
 * Dynamic or Calm rhythm, microphone sensitivity, phone versus device microphone, and four rhythm
 * presets in a grid. State is shared through RgbicDetailsVM and the device's pointDataMap.
 * Attribute updates arrive on vm.updatedAttributeMap and are applied by updateUi, which drives
 * checkPickUpEquipment and updateSensitivityLayout. Most user actions first check the Bluetooth
 * connection, then update vm, write a SharedPreferences key and post an UpdateRecordConfig event.
 * Preset edits go through dialogs and the local database instead.
 */
package com.velrivik.tsmart.device.ui.rgbic.detail.mode.music

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.view.isVisible
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.BaseShareVMFragment
import com.velrivik.base.db.DeviceDBManager
import com.velrivik.base.db.entity.MusicModeConfig
import com.velrivik.base.net.entity.MultiColor
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.utils.DensityUtil
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.views.myColorView.MyColorView
import com.velrivik.base.views.selectColorView.SelectColorView
import com.velrivik.tsmart.cloud.entity.TBAttributeRec
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.adapter.DeviceMusicModeAdapter
import com.velrivik.tsmart.device.dialog.HelpPopWindow
import com.velrivik.tsmart.device.dialog.musicModeConfig.DialogMusicModeConfigData
import com.velrivik.tsmart.device.dialog.musicModeConfig.MusicModeConfigDialog
import com.velrivik.tsmart.device.dialog.saveColor.DialogSaveColorData
import com.velrivik.tsmart.device.dialog.saveColor.SaveColorDialog
import com.velrivik.tsmart.device.event.UpdateRecordConfig
import com.velrivik.tsmart.device.ui.light.details.CustomViewPager
import com.velrivik.tsmart.device.ui.setting.myColor.EditMyColorActivity
import com.velrivik.tsmart.device.vm.rgbic.RgbicDetailsVM
import com.soldaren.blelib.BleDeviceManager

import kotlin.concurrent.thread

import org.greenrobot.eventbus.EventBus

/**
 * 音乐模式
 */
class MusicModeFragment : BaseShareVMFragment<RgbicDetailsVM>,
    CompoundButton.OnCheckedChangeListener {
    /**
     * Set by the host. It is called from checkPickUpEquipment each time the phone microphone
     * becomes the pickup device while this is the current work mode.
     */
    var requestRecordPermissionListener: RequestRecordPermissionListener? = null
    /**
     * Created in initUi. updateUi checks isInitialized before touching it, because attribute
     * updates can arrive before it exists.
     */
    private lateinit var musicModeAdapter: DeviceMusicModeAdapter
    /**
     * True when the last seen work_mode value was 1. Pickup-equipment updates are applied only
     * while this is true.
     */
    var isCurrentMode = false //是否为当前模式
    var isDeviceRecord = false //否为设备录音
    var currentColor = "FFFFFF" //当前模式编辑色彩
    /**
     * Only set through the one-argument constructor. It stays null when the fragment is built with
     * the no-argument constructor, so its use in initUi is null-guarded.
     */
    var viewPager: CustomViewPager? = null

    companion object {
        /**
         * Only the device id goes into the arguments bundle. The pager is held in a plain field,
         * so it does not survive re-creation from arguments.
         */
        fun newInstance(device: TBDevice, viewPager: CustomViewPager): MusicModeFragment {
            val fragment = MusicModeFragment(viewPager)
            val bundle = Bundle()
            bundle.putString("deviceId", device.deviceId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The framework re-creates fragments through a no-argument constructor. In that case viewPager
     * stays null.
     */
    constructor() : super()

    constructor(viewPager: CustomViewPager) : super() {
        this.viewPager = viewPager
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_rgbic_music_mode
    }

    /**
     * Writes a synthetic auto_color_switch record, built from vm.isAutoColor, into the shared
     * point map. It then applies the whole map, so the first render reflects every attribute
     * already known.
     */
    override fun initData() {
        val power = TBAttributeRec()
        power.pointName = "auto_color_switch"
        power.value = (if (vm.isAutoColor) 1 else 0).toString()
        power.pointIndex = 8
        vm.mDevice.pointDataMap["auto_color_switch"] = power
        updateUi(vm.mDevice.pointDataMap)

    }

    /**
     * Runs on each return to the screen. It re-seeds both color views and vm.musicModeColor from
     * the device's color_data point, but only when that point and its value exist.
     */
    override fun onResume() {
        super.onResume()
        if (vm.mDevice.pointDataMap["color_data"] != null && vm.mDevice.pointDataMap["color_data"]?.value != null) {
            val color = FloatArray(3)
            // The value is a decimal number. It is turned to hex, left-padded with zeros and cut
            // to the last six digits: for example, 255 gives "ff", then "0000000ff", then
            // "0000ff", which is blue.
            Color.colorToHSV(
                Color.parseColor("#" + ("0000000" + vm.mDevice.pointDataMap["color_data"]?.value
                    ?.toLong()
                    ?.toString(16))
                    .takeLast(6)), color)
            // Forces HSV value (brightness) to full, so only hue and saturation come from the
            // device. For example, 8355711 (0x7F7F7F, grey at about half value) becomes FFFFFF
            // white.
            color[2] = 1.0f
            val intColor = Color.HSVToColor(color)
            requireView().findViewById<SelectColorView>(R.id.select_color_view)
                .setSelectedColor(intColor)
            requireView().findViewById<MyColorView>(R.id.my_color_view).setSelectedColor(intColor)
            vm.musicModeColor = ColorUtils.intColorToHexRGB(intColor)
        }
    }

    /**
     * Builds the screen from vm state in this order: auto-color visibility, rhythm radio,
     * sensitivity bar, colors, the pager link, the preset grid with its click handling, color-list
     * selection, and microphone defaults. The final updateUi call lets device attributes override
     * those defaults.
     */
    override fun initUi() {
        Log.i("InitLog", "MusicMode start")
        requireView().findViewById<Switch>(R.id.sw_auto_color).isChecked = vm.isAutoColor
        // With auto color on, the color picker, the save button, the divider and the saved-color
        // row are all hidden. The same four views are toggled together in the switch listener.
        if (vm.isAutoColor) {
            requireView().findViewById<SelectColorView>(R.id.select_color_view).isVisible = false
            requireView().findViewById<TextView>(R.id.btn_save_color).isVisible = false
            requireView().findViewById<View>(R.id.divider_line_2).isVisible = false
            requireView().findViewById<MyColorView>(R.id.my_color_view).isVisible = false
        } else {
            requireView().findViewById<SelectColorView>(R.id.select_color_view).isVisible = true
            requireView().findViewById<TextView>(R.id.btn_save_color).isVisible = true
            requireView().findViewById<MyColorView>(R.id.my_color_view).isVisible = true
            requireView().findViewById<View>(R.id.divider_line_2).isVisible = true
        }
        //刷新UI
        if (vm.musicMode == 1) {
            // vm.musicMode 1 means Dynamic; any other value selects Calm here.
            requireView().findViewById<RadioGroup>(R.id.rg_music_type).check(R.id.rb_dynamic)
        } else {
            requireView().findViewById<RadioGroup>(R.id.rg_music_type).check(R.id.rb_calm)
        }
        // The progress is assigned before the 0..99 range used for phone-microphone sensitivity.
        // updateSensitivityLayout later resets both from the pickup device.
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_sensitivity).progress = vm.sensitivity
        requireView().findViewById<AppCompatSeekBar>(R.id.sb_sensitivity).max = 99
        // Selects the radio child at index musicMode - 1, so mode 1 is the first child and mode 2
        // the second.
        requireView().findViewById<RadioGroup>(R.id.rg_music_type)
            .check(requireView().findViewById<RadioGroup>(R.id.rg_music_type)
                .getChildAt(vm.musicMode - 1).id)

        // vm.musicModeColor holds six hex digits without '#', so the prefix is added before
        // parsing. Both color views are kept on the same color.
        requireView().findViewById<SelectColorView>(R.id.select_color_view).setSelectedColor(
            Color.parseColor("#" + vm.musicModeColor)
        )
        requireView().findViewById<MyColorView>(R.id.my_color_view).setSelectedColor(
            Color.parseColor("#" + vm.musicModeColor)
        )

        // Registers this page's root view with the pager at position 0.
        viewPager?.setViewForPosition(rootView, 0)

        // The stored color list is comma-separated. Blank pieces are dropped, so
        // "#FF0000,,#00FF00," yields two colors.
        vm.colorEntity?.let { entity ->
            entity.colorList?.let { colors ->
                requireView().findViewById<MyColorView>(R.id.my_color_view).setSingleColorList(colors.split(
                    ",").filter { it.isNotBlank() })
            }
        }

        // RGBIC 灯光音乐节律
        musicModeAdapter = DeviceMusicModeAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rcv_music_mode).apply {
            adapter = musicModeAdapter // 设置 Adapter，RecyclerView 会自动创建对应数量的子项视图
        }
        // Four presets per row.
        val manager: RecyclerView.LayoutManager = GridLayoutManager(requireContext(), 4)
        requireView().findViewById<RecyclerView>(R.id.rcv_music_mode).layoutManager = manager
        musicModeAdapter.musicModeClickListener = (object : DeviceMusicModeAdapter.MusicModeClickListener{
            // Opens the config dialog for a preset. Position 0..3 maps to stored mode 1..4
            // (Rhythm, Rolling, Fountain, Piano Key). Each mode supports a different set of
            // options.
            override fun onEdit(position: Int) {
                Log.i("MusicModeClickLog", "onEdit $position")
                // 弹出编辑弹窗
                val dialogData = DialogMusicModeConfigData()
                dialogData.mode = position + 1
                // 根据位置和模式填充参数
                var config = DeviceDBManager.getInstance().getMusicModeConfig(position + 1)
                if (config == null)
                    config = MusicModeConfig()
                dialogData.config = config

                when (position) {
                    0 -> {
                        dialogData.title = "Rhythm"
                        dialogData.isSupportEffect = true
                        dialogData.effectList =
                            arrayListOf("Dynamic", "Calm")
                        if (config != null) {
                            dialogData.sensitivity = config.sensitivity
                            dialogData.autoColor = config.autoColorSwitch == 1
                            // Stored state is 1-based and the effect index is 0-based. For
                            // example, state 2 gives index 1, which is "Calm".
                            dialogData.effect = config.state - 1
                            dialogData.color = config.colors
                        }
                        dialogData.isSupportGradient = false
                        dialogData.isSupportMultiColor = false
                        dialogData.isSupportKeyNumber = false
                    }
                    1 -> {
                        dialogData.title = "Rolling"
                        dialogData.isSupportEffect = true
                        dialogData.effectList =
                            arrayListOf("Dynamic", "Calm")
                        if (config != null) {
                            dialogData.sensitivity = config.sensitivity
                            dialogData.effect = config.state - 1
                            dialogData.autoColor = config.autoColorSwitch == 1
                            dialogData.color = config.colors
                        }
                        dialogData.isSupportGradient = false
                        dialogData.isSupportMultiColor = false
                        dialogData.isSupportKeyNumber = false
                    }
                    2 -> {
                        dialogData.title = "Fountain"
                        dialogData.isSupportEffect = true
                        dialogData.effectList =
                            arrayListOf("Clockwise", "Counterclockwise", "Two-way")
                        dialogData.isSupportGradient = false
                        dialogData.isSupportMultiColor = true
                        dialogData.isSupportKeyNumber = false
                        if (config != null) {
                            dialogData.sensitivity = config.sensitivity
                            // Fountain uses the direction field instead of state. For example,
                            // direction 3 gives index 2, which is "Two-way".
                            dialogData.effect = config.direction - 1
                            // Fountain and Piano Key keep several colors as one comma-separated
                            // string, with blank entries removed.
                            dialogData.colorList = config.colors.split(",").filter { it.isNotBlank() }
                        }
                    }
                    3 -> {
                        dialogData.title = "Piano Key"
                        dialogData.isSupportEffect = false
                        dialogData.isSupportGradient = true
                        dialogData.isSupportMultiColor = true
                        dialogData.isSupportKeyNumber = true
                        if (config != null) {
                            dialogData.sensitivity = config.sensitivity
                            dialogData.colorList = config.colors.split(",").filter { it.isNotBlank() }
                            // Gradient is stored as an int flag; 1 means on.
                            dialogData.gradient = config.gradient == 1
                            dialogData.keyNumber = config.segmentNumber
                        }
                    }
                }
                // On confirm, the edited config is passed to vm.deviceMusicModeConfig. This
                // fragment does not write it to the database itself.
                dialogData.confirmListener = (object : DialogMusicModeConfigData.OnConfirmListener {
                    override fun onConfirm(config: MusicModeConfig) {
                        // 处理确认事件
                        vm.deviceMusicModeConfig(config)
                    }
            })
                // The dialog is created with the prepared data. Nothing is sent until its confirm
                // listener fires.
                MusicModeConfigDialog(requireContext(), dialogData)
            }

            // Tapping a preset applies its saved config, or a fresh default for that mode number
            // when none is stored.
            override fun onSelected(position: Int) {
                Log.i("MusicModeClickLog", "onSelected $position")
                DeviceDBManager.getInstance().getMusicModeConfig(position + 1).let { config ->
                    val cfg = config ?: MusicModeConfig(position + 1)
                    vm.deviceMusicModeConfig(cfg)
                }
            }
        })

        Log.i("InitLog", "MusicMode end")


        // Picking a saved color follows the same path as the color picker below. It requires a
        // Bluetooth connection, stores the color per device, sends it through vm and syncs both
        // views.
        requireView().findViewById<MyColorView>(R.id.my_color_view).setOnColorSelectedListener(object : MyColorView.OnColorSelectedListener {
            override fun singleColorSelected(colorStr: String) {
                val color = Color.parseColor(colorStr)
                val isConnect =
                    BleDeviceManager.getInstance().isConnectingDevice(vm.mDevice.extAddr)
                if (!isConnect) {
                    playToast("Please establish Bluetooth connection to the device to enable Music Mode.")
                    return
                }
                vm.musicModeColor = ColorUtils.intColorToHexRGB(color)
                // The key carries the device id, so each device remembers its own music color.
                SPHelper.put("com.velrivik.tsmart.app.SP_KET_FOR_MUSIC_COLOR_" + vm.mDevice.deviceId,
                    vm.musicModeColor)
                vm.setColor(vm.brightness, vm.musicModeColor)
                vm.setCurrentColor(color)
                requireView().findViewById<SelectColorView>(R.id.select_color_view).setSelectedColor(color)
                requireView().findViewById<MyColorView>(R.id.my_color_view).setSelectedColor(color)
                // Only the color slot of the event is filled; the other four are null.
                EventBus.getDefault().post(UpdateRecordConfig(ColorUtils.intColorToHexRGB(color), null, null, null, null))
            }

            override fun mulColorSelected(colors: MultiColor) {
            }

            // Started from the activity with request code 4, so the result goes to the activity's
            // onActivityResult, not to this fragment. Only the single-color list is passed, and
            // multi-color editing is turned off.
            override fun onEdit() {
                requireActivity().startActivityForResult(
                    Intent(context, EditMyColorActivity::class.java)
                        .putExtra("supportMul", false)
                        .putExtra("singleColorList", requireView().findViewById<MyColorView>(R.id.my_color_view).getSingleColorList() as java.util.ArrayList<String>),
                    4
                )
            }

        })

        //设备麦克风录制状态
        requireView().findViewById<ImageView>(R.id.btn_phone).isSelected = true
        // Defaults to the phone microphone. The updateUi call below switches to the device
        // microphone if pickup_equipment says so and this is the current work mode.
        requireView().findViewById<ImageView>(R.id.btn_device).isSelected = false
        requireView().findViewById<View>(R.id.layout_phone_record).isVisible = true
        requireView().findViewById<View>(R.id.layout_device_record).isVisible = false
        updateUi(vm.mDevice.pointDataMap)
    }

    override fun initListener() {
        // The listeners below act only on user changes. Code that sets the views (initUi,
        // updateUi, checkPickUpEquipment) does not trigger device commands.
        requireView().findViewById<Switch>(R.id.sw_auto_color)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (!buttonView.isPressed) {
                    return@setOnCheckedChangeListener
                } else {
                    val isConnect =
                        BleDeviceManager.getInstance().isConnectingDevice(vm.mDevice.extAddr)
                    if (!isConnect) {
                        // Without a connection, the switch is put back to the stored state. The
                        // equality check means a change that already matches vm.isAutoColor shows
                        // no toast.
                        if (isChecked != vm.isAutoColor) {
                            playToast("Please establish Bluetooth connection to the device to enable Music Mode.")
                            buttonView.isChecked = vm.isAutoColor
                        }
                    } else {
                        vm.isAutoColor = isChecked
                        if (isChecked) {
                            requireView().findViewById<SelectColorView>(R.id.select_color_view).isVisible =
                                false
                            requireView().findViewById<MyColorView>(R.id.my_color_view).isVisible =
                                false
                            requireView().findViewById<TextView>(R.id.btn_save_color).isVisible = false
                            requireView().findViewById<View>(R.id.divider_line_2).isVisible = false
                        } else {
                            requireView().findViewById<SelectColorView>(R.id.select_color_view).isVisible =
                                true
                            requireView().findViewById<MyColorView>(R.id.my_color_view).isVisible =
                                true
                            requireView().findViewById<TextView>(R.id.btn_save_color).isVisible = true
                            requireView().findViewById<View>(R.id.divider_line_2).isVisible = true
                        }

                        EventBus.getDefault().post(UpdateRecordConfig(null, null, null, null, isChecked))
                        // Unlike the color, this key is not per device. checkPickUpEquipment reads
                        // the same key back.
                        SPHelper.put("com.velrivik.tsmart.app.SP_KET_FOR_AUTO_COLOR", isChecked)
                        vm.setIsMutableColors(isChecked)
                    }
                }

            }
        // Only a press on one of the first two radio children counts. Calls to check() from initUi
        // and updateUi are therefore ignored.
        requireView().findViewById<RadioGroup>(R.id.rg_music_type).setOnCheckedChangeListener { radioGroup, i ->
            if (!radioGroup.getChildAt(0).isPressed && !radioGroup.getChildAt(1).isPressed) {
                return@setOnCheckedChangeListener
            } else {
                val isConnect = BleDeviceManager.getInstance().isConnectingDevice(vm.mDevice.extAddr)
                if (!isConnect) {
                    playToast("Please establish Bluetooth connection to the device to enable Music Mode.")
                    return@setOnCheckedChangeListener
                } else {
                    // Dynamic is stored and sent as 1, Calm as 2. This matches the 1-based index
                    // used when restoring the radio.
                    if (i == R.id.rb_dynamic) {
                        SPHelper.put("com.velrivik.tsmart.app.SP_KET_FOR_MUSIC_MODE", 1)
                        vm.musicMode = 1
                        EventBus.getDefault().post(UpdateRecordConfig(null, 1, null, null, null))
                    } else if (i == R.id.rb_calm) {
                        vm.musicMode = 2
                        SPHelper.put("com.velrivik.tsmart.app.SP_KET_FOR_MUSIC_MODE", 2)
                        EventBus.getDefault().post(UpdateRecordConfig(null, 2, null, null, null))
                    }
                }
            }

        }

        requireView().findViewById<AppCompatSeekBar>(R.id.sb_sensitivity).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            // Acts only when the finger lifts, so dragging sends one value. Nothing happens if
            // pickup_equipment is unknown.
            override fun onStopTrackingTouch(p0: SeekBar?) {
                if (p0 != null) {
                    vm.mDevice.pointDataMap["pickup_equipment"]?.let {
                        // Phone microphone (1): needs a connection and stores a global sensitivity
                        // in preferences. For example, progress 49 becomes 50.
                        if (it.value.toInt() == 1) {
                            val isConnect = BleDeviceManager.getInstance().isConnectingDevice(vm.mDevice.extAddr)
                            if (!isConnect) {
                                playToast("Please establish Bluetooth connection to the device to enable Music Mode.")
                                return
                            }
                            // The bar shows the sensitivity less one (see updateSensitivityLayout).
                            vm.sensitivity = p0.progress + 1
                            SPHelper.put("com.velrivik.tsmart.app.SP_KET_FOR_SENSITIVITY", vm.sensitivity)
                            EventBus.getDefault().post(UpdateRecordConfig(null, null, vm.sensitivity, null, null))
                        } else {
                            // Device microphone: the bar spans 0..100 and its progress is stored
                            // unchanged in the current music mode's config. The config is saved to
                            // the database and sent through vm.
                            requireView().findViewById<AppCompatSeekBar>(R.id.sb_sensitivity).max = 100
                            vm.mDevice.pointDataMap["music_mode"]?.let { it1 ->
                                val musicMode = it1.value.toInt()
                                // A missing row for the mode is replaced by a default for that
                                // mode number, so the update always has a config to write.
                                val config = DeviceDBManager.getInstance().getMusicModeConfig(musicMode) ?: MusicModeConfig(musicMode)
                                config.sensitivity = p0.progress
                                DeviceDBManager.getInstance().updateMusicModeConfig(config)
                                vm.deviceMusicModeConfig(config)
                            }

                                }
                            }

                        }
            }
        })

        // All three clicks are handled by onClick below.
        requireView().findViewById<ImageView>(R.id.btn_phone).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.btn_device).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btn_save_color).setOnClickListener(this)

        // Changing the picker color requires a connection. The color is stored per device, passed
        // to vm along with the current brightness, and posted as an event; then both color views
        // are synced.
        requireView().findViewById<SelectColorView>(R.id.select_color_view).setOnColorSelectedListener(object : SelectColorView.OnColorSelectedListener{
            override fun onColorChange(color: Int) {
                val isConnect = BleDeviceManager.getInstance().isConnectingDevice(vm.mDevice.extAddr)
                if (!isConnect){
                    playToast("Please establish Bluetooth connection to the device to enable Music Mode.")
                    return
                }
                vm.musicModeColor = ColorUtils.intColorToHexRGB(color)
                SPHelper.put("com.velrivik.tsmart.app.SP_KET_FOR_MUSIC_COLOR_" + vm.mDevice.deviceId, vm.musicModeColor)
                vm.setColor(vm.brightness, vm.musicModeColor)
                vm.setCurrentColor(color)
                EventBus.getDefault().post(UpdateRecordConfig(ColorUtils.intColorToHexRGB(color), null, null, null, null))
                requireView().findViewById<SelectColorView>(R.id.select_color_view).setSelectedColor(color)
                requireView().findViewById<MyColorView>(R.id.my_color_view).setSelectedColor(color)
            }

            override fun onWarmChange(warm: Int) {
            }

            override fun onWarmSwitch(flag: Boolean) {
            }
        })
        // The tips icon is also routed to onClick.
        requireView().findViewById<ImageView>(R.id.btn_music_mode_tips).setOnClickListener(this)
    }
    /**
     * Sets the sensitivity bar's range and position from the pickup device. Phone uses range 0..99
     * with the stored value minus one (default 50 shows as 49). Device uses range 0..100 with the
     * current mode's saved sensitivity, or 50 when none is saved.
     */
    private fun updateSensitivityLayout() {
        vm.mDevice.pointDataMap["pickup_equipment"]?.let {
            if (it.value.toInt() == 1) {
                // Also reloads vm.sensitivity from preferences, so the bar and vm agree after each
                // switch to the phone microphone.
                vm.sensitivity = SPHelper.getInt("com.velrivik.tsmart.app.SP_KET_FOR_SENSITIVITY", 50)
                requireView().findViewById<AppCompatSeekBar>(R.id.sb_sensitivity).progress = vm.sensitivity - 1
                requireView().findViewById<AppCompatSeekBar>(R.id.sb_sensitivity).max = 99
            } else {
                requireView().findViewById<AppCompatSeekBar>(R.id.sb_sensitivity).max = 100
                vm.mDevice.pointDataMap["music_mode"]?.let { it1 ->
                    val musicMode = it1.value.toInt()
                    DeviceDBManager.getInstance().getMusicModeConfig(musicMode)?.let { config ->
                        requireView().findViewById<AppCompatSeekBar>(R.id.sb_sensitivity).progress = config.sensitivity
                    }?: requireView().findViewById<AppCompatSeekBar>(R.id.sb_sensitivity).setProgress(50)
                }

            }
        }
    }

    /**
     * The microphone buttons switch the views at once, before any command is sent, so the screen
     * does not wait for the device.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_phone -> {
                requireView().findViewById<ImageView>(R.id.btn_phone).isSelected = true
                requireView().findViewById<ImageView>(R.id.btn_device).isSelected = false
                requireView().findViewById<View>(R.id.layout_phone_record).isVisible = true
                requireView().findViewById<View>(R.id.layout_device_record).isVisible = false

                // 发送麦克风选择命令-手机
                vm.setPickupEquipment(1)
            }
            R.id.btn_device -> {
                requireView().findViewById<ImageView>(R.id.btn_phone).isSelected = false
                requireView().findViewById<ImageView>(R.id.btn_device).isSelected = true
                requireView().findViewById<View>(R.id.layout_phone_record).isVisible = false
                requireView().findViewById<View>(R.id.layout_device_record).isVisible = true
                // 发送麦克风选择命令-设备
                thread {
                    vm.stopRecord(requireActivity())
                    Thread.sleep(vm.STOP_RECORD_CONTROL_DELAY)
                    vm.setPickupEquipment(0)
                }
            }

            // Offers to save the current music color. The color is added only when it is set, is
            // not the text "null", and is not already in the saved-color row.
            R.id.btn_save_color ->{
                val dialogData = DialogSaveColorData()
                var singleColorList = arrayListOf<String>()
                val musicModeColor = vm.musicModeColor
                if (musicModeColor != null) {
                    // The saved-color list is compared as "#" plus six hex digits. A match
                    // therefore needs the same form and letter case.
                    val color = "#" + vm.musicModeColor
                    if (!requireView().findViewById<MyColorView>(R.id.my_color_view)
                            .getSingleColorList().contains(color) &&
                        !musicModeColor.equals("null", ignoreCase = true) &&
                        !singleColorList.contains(color)) {
                        singleColorList.add(color)
                    }
                }
                // 如果当前颜色不在列表中，则添加该颜色
                dialogData.singleColorList = singleColorList

                dialogData.confirmListener = (object : DialogSaveColorData.OnConfirmListener {
                    override fun onConfirm(
                        singleColorList: List<String>?,
                        mulColor: List<String>?
                    ) {
                        // An empty or null single list saves nothing.
                        if (singleColorList != null && singleColorList.isNotEmpty()) {
                            vm.saveSingleColors(singleColorList)
                        }
                        if (mulColor != null) {
                            // The multi-color list is capped at 20. At the cap, a toast is shown
                            // and nothing is added.
                            if (vm.multiColors == null || vm.multiColors!!.size < 20) {
                                vm.addMultiColor(mulColor)
                            } else {
                                playToast(R.string.effect_out_of_empty)
                                return
                            }
                        }
                    }
                })
                vm.colorEntity?.let {
                    val colorList = it.colorList
                    if (colorList != null){
                        // The saved single colors are capped at 30 non-blank entries. At or past
                        // the cap, the dialog is not opened.
                        if (colorList.split(",").filter { it.isNotBlank() }.size>=30){
                            playToast(R.string.color_out_of_empty)
                            return
                        }
                    }
                }
                // If the current color is already saved, there is nothing to offer and no dialog
                // appears. For example, color FF0000 with "#FF0000" already in the row returns
                // here.
                if (dialogData.mulColor.isNullOrEmpty() && dialogData.singleColorList.isNullOrEmpty()){
                    return
                }
                SaveColorDialog(requireContext(), dialogData)
            }
            R.id.btn_music_mode_tips -> {
                val popupWindow = HelpPopWindow(
                    requireContext(),
                    getString(R.string.music_mode_tips),
                    false
                )
                // Shown as a drop-down anchored to the tips icon, shifted 15dp left and 46dp up,
                // with start gravity.
                PopupWindowCompat.showAsDropDown(
                    popupWindow,
                    requireView().findViewById<ImageView>(R.id.btn_music_mode_tips),
                    -DensityUtil.dip2px(requireContext(), 15F),
                    -DensityUtil.dip2px(requireContext(), 46F), Gravity.START
                )
            }
        }
    }

    /**
     * Applies whichever keys the map contains; missing keys leave their part of the screen as it
     * was. The map can be the full point map or the subset from vm.updatedAttributeMap.
     */
    private fun updateUi(attributes: Map<String, TBAttributeRec>) {
        attributes["music_state"]?.let {
            val musicMode = it.value.toInt()
            // The rhythm value is clamped to 1..2 before picking a radio child. For example, 0
            // selects Dynamic and 5 selects Calm.
            val mode = when {
                musicMode > 2 -> 2
                musicMode < 1 -> 1
                else -> musicMode
            }
            requireView().findViewById<RadioGroup>(R.id.rg_music_type).check(requireView().findViewById<RadioGroup>(R.id.rg_music_type).getChildAt(mode - 1).id)
        }
        attributes["work_mode"]?.let {
            isCurrentMode = it.value.toInt() == 1 //1当前模式,其它模式另外
            if (isCurrentMode){
                // Reads the full point map rather than the incoming one, so the pickup state is
                // applied even when this update carries only work_mode.
                checkPickUpEquipment(vm.mDevice.pointDataMap)
            }
        }
        attributes["music_mode"]?.let {
            if (::musicModeAdapter.isInitialized) {
                // The adapter's highlighted index is 0-based, while music_mode is 1-based.
                musicModeAdapter.currentMode = it.value.toInt() - 1
            }
            updateSensitivityLayout()
        }
        attributes["pickup_equipment"]?.let {
            // Uses the work mode from this or an earlier update. Outside the current mode,
            // microphone changes do not touch the views.
            if (isCurrentMode){
                checkPickUpEquipment(attributes)
            }
        }
    }

    /**
     * Syncs the microphone buttons and panels to pickup_equipment. Value 1 is the phone; any other
     * value is the device. Both branches end by refreshing the sensitivity bar.
     */
    private fun checkPickUpEquipment(attributes: Map<String, TBAttributeRec>) {
        attributes["pickup_equipment"]?.let {
            if (it.value.toInt() == 1){ //1手机
                requireView().findViewById<ImageView>(R.id.btn_phone).isSelected = true
                requireView().findViewById<ImageView>(R.id.btn_device).isSelected = false
                requireView().findViewById<View>(R.id.layout_phone_record).isVisible = true
                requireView().findViewById<View>(R.id.layout_device_record).isVisible = false

                // Restores auto color from the shared preference (default off). Setting the switch
                // here is ignored by its own listener because the switch is not pressed.
                vm.isAutoColor = SPHelper.getBoolean("com.velrivik.tsmart.app.SP_KET_FOR_AUTO_COLOR", false)
                requireView().findViewById<Switch>(R.id.sw_auto_color).isChecked = vm.isAutoColor
                vm.setIsMutableColors(requireView().findViewById<Switch>(R.id.sw_auto_color).isChecked)
                if (!requireView().findViewById<Switch>(R.id.sw_auto_color).isChecked){
                    // With auto color off, the fixed music color is pushed to vm again, so
                    // phone-microphone mode starts with the stored color.
                    vm.setCurrentColor(Color.parseColor("#" + vm.musicModeColor))
                }

                // A missing connection only shows a toast. The permission request below still
                // runs.
                if (!BleDeviceManager.getInstance().isConnectingDevice(vm.mDevice.extAddr)){
                    playToast("Please establish Bluetooth connection to the device to enable Music Mode.")
                }
                requestRecordPermissionListener?.requestRecordPermission()
            }else{
                requireView().findViewById<ImageView>(R.id.btn_phone).isSelected = false
                requireView().findViewById<ImageView>(R.id.btn_device).isSelected = true
                requireView().findViewById<View>(R.id.layout_phone_record).isVisible = false
                requireView().findViewById<View>(R.id.layout_device_record).isVisible = true
            }
            updateSensitivityLayout()
        }
    }

    /**
     * Both observers are tied to the fragment's lifecycle. Attribute maps go through updateUi.
     * Saved-color updates refresh the saved-color row after the same comma split and blank
     * filtering used in initUi.
     */
    override fun initLiveData() {
        vm.updatedAttributeMap.observe(this) { attributes ->
            updateUi(attributes)
        }
        vm.myColorLiveData.observe(this) { colorEntity ->
            colorEntity.colorList?.let { colors ->
                requireView().findViewById<MyColorView>(R.id.my_color_view).setSingleColorList(
                    colors.split(",").filter { it.isNotBlank() })
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

    }


    /**
     * Lets the host request microphone permission when the phone becomes the pickup device.
     */
    interface RequestRecordPermissionListener{
        fun requestRecordPermission()
    }


}
