/*
 * Binds a list of TBDevice entries into RecyclerView rows. getItemViewType picks a view type from
 * each device's productId, onCreateViewHolder inflates the matching layout, and convert sends the
 * row to one binder per type. The light and RGBIC binders work out a card colour, text contrast,
 * brightness slider position and enabled state from named attributes in the device's pointDataMap
 * (power_onoff, work_mode, color_data, brightness and others), plus values stored in SPHelper.
 * They hand switch and slider gestures to operationList. The update methods change the held items
 * in place (online flag, attribute map) and then call notifyDataSetChanged, so every visible row
 * is bound again from the new state.
 */
package com.velrivik.tsmart.ui.fragment.device.deviceList

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.velrivik.base.adapter.BaseRecyclerAdapter
import com.velrivik.base.adapter.BaseRecyclerHolder
import com.velrivik.base.color.ColorUtil
import com.velrivik.base.constant.Constant
import com.velrivik.base.db.DeviceDBManager
import com.velrivik.base.db.entity.MusicModeConfig
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.utils.DensityUtil
import com.velrivik.base.utils.LogUtil
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.VersionUtils
import com.velrivik.base.views.AnimaSeekBar
import com.velrivik.lib.itv.TBAttribute
import com.velrivik.tsmart.cloud.entity.TBAttributeRec
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.entity.DeviceOnlineStatus
import com.velrivik.tsmart.entity.MqttDataRec
import com.velrivik.tsmart.home.R
import com.soldaren.blelib.BleDeviceManager

import java.util.regex.Pattern

import kotlin.math.roundToInt

/**
 * The layout argument given to the base adapter is -1; this class overrides onCreateViewHolder and
 * chooses each row layout itself from the view type.
 */
class DeviceListAdapter(val context: Context) : BaseRecyclerAdapter<TBDevice>(context, -1) {

    /**
     * Holds the last phone Bluetooth state passed to updateBlueToothStatus.
     */
    private var blueToothOpen = false

    /**
     * 操作监听
     */
    var operationList: OperationListener? = null

    /**
     * viewType comes from getItemViewType. Type 4 has no case here, so it falls to else and
     * inflates item_device_list, the same layout as lights. That is why convertRgbicView can look
     * up the same view ids as convertLightView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerHolder {
        val viewId = when (viewType) {
            1 -> R.layout.item_device_list //灯
            2 -> R.layout.item_scale_view //电子秤
            3 -> R.layout.item_socket_list //插排
            0 -> R.layout.item_unknow_device_list //未知设备
            else -> R.layout.item_device_list
        }
        return BaseRecyclerHolder(
            LayoutInflater.from(context).inflate(viewId, parent, false)
        )
    }

    /**
     * The view type is computed again for the position and must match the type the holder was
     * created with. Each binder uses !! on view ids that exist only in its own layout, so a
     * mismatch throws a NullPointerException.
     */
    override fun convert(holder: BaseRecyclerHolder, position: Int) {
        Log.i("ViewTypeLog","getItemViewType(position) == "+getItemViewType(position))
        when (getItemViewType(position)) {
            1 -> convertLightView(holder, position)
            2 -> convertScaleView(holder, position)
            3 -> convertSocketView(holder, position)
            0 -> convertUnkownView(holder, position)
            4 -> convertRgbicView(holder, position)
            else -> {
            }
        }
    }


    /**
     * 灯类
     */
    private fun convertLightView(holder: BaseRecyclerHolder, position: Int) {
        // Every id looked up here must exist in item_device_list, or the !! throws during binding.
        val background: View = holder.getView<View>(R.id.background)!!
        val ivConnected: ImageView = holder.getView<ImageView>(R.id.iv_connected)!!
        val tvConnected: TextView = holder.getView<TextView>(R.id.tv_connected)!!
        val tvDeviceName: TextView = holder.getView<TextView>(R.id.tv_device_name)!!
        val sbBrightness: com.velrivik.base.views.AnimaSeekBar = holder.getView<AnimaSeekBar>(R.id.sb_brightness)!!
        val swPower: Switch = holder.getView<Switch>(R.id.sw_power)!!
        val layoutMantle: View = holder.getView<View>(R.id.layout_mantle)!!
        val device = items[position]
        val pointDataMap = device.pointDataMap

        // Each flag compares the productId against a fixed entry of Constant.ProductIDs, ignoring
        // case. Entries 1 and 2 both count as the same family.
        val tag_other = device.productId.equals(Constant.ProductIDs[0], false)

        val tag_FC = device.productId.equals(Constant.ProductIDs[1], false) || device.productId.equals(
            Constant.ProductIDs[2],
            false
        )

        val tag_FD = device.productId.equals(Constant.ProductIDs[3], false)

        val tag_FF = device.productId.equals(Constant.ProductIDs[6], false)

        // The first true flag wins. Any product id matching none of them gets family 1, the same
        // as entry 0. For example, a productId equal to ProductIDs[6] gives tag 4, and
        // ProductIDs[2] gives tag 2.
        val tag: Int = when {
            tag_other -> {
                1
            }

            tag_FC -> {
                2
            }

            tag_FD -> {
                3
            }

            tag_FF -> {
                4
            }
            //其它点
            else -> {
                1
            }
        }

        // This only applies to tags 1 and 3 with at least one version entry. The size check keeps
        // index 0 from being read on an empty list. The flag is true when compareVersion("1.0.10",
        // current software version) returns false. When true, mode-2 brightness is read from and
        // sent as a plain brightness value instead of one derived from colour.
        val needDelayConfigNet = (tag == 1 || tag == 3) && (device.deviceVersions.size > 0
                && !VersionUtils.compareVersion(
            "1.0.10",
            VersionUtils.getSoftwareVersion(device.deviceVersions, 0)
        ))

        // A missing power_onoff counts as off. toBoolean gives true only for "true" in any letter
        // case; any other text reads as off.
        val powerOn = if (pointDataMap["power_onoff"] != null) {
            pointDataMap["power_onoff"]!!.value.toBoolean()
        } else {
            false
        }

        swPower.isChecked = powerOn

        // Six-digit hex without '#'. It is sent along with brightness in mode 2. It stays A2A2A2
        // when color_data is absent.
        var currentColor = "A2A2A2"
        // This is the grey used for powered-off and unknown-colour cards. It is replaced below
        // only when color_data exists.
        var musicColor = Color.parseColor("#A2A2A2")
        val lightOn = powerOn
        var isWarmToggle = false
        // warm_switch is only read for tags 1 and 3. Tags 2 and 4 always keep false.
        if (tag != 2 && tag != 4) isWarmToggle = if (pointDataMap["warm_switch"] != null) {
            pointDataMap["warm_switch"]!!.value.toBoolean()
        } else {
            false
        }

        // work_mode defaults to 1 when absent. toInt throws NumberFormatException if the stored
        // text is not a whole number.
        val workModeRec = pointDataMap["work_mode"]
        var workMode = 1
        if (workModeRec != null) {
            workMode = workModeRec.value.toInt()
        }
        val isMusicModeHSV = workMode == 1
        val isWarmModelHSV = workMode == 2
        var isFreeGradient: Boolean
        // Tags 1 and 3 read one app-wide SPHelper flag that is not keyed by device. Other tags use
        // the device's auto_color_switch, which counts only when it equals 1.
        isFreeGradient = if (tag == 1 || tag == 3) {
            SPHelper.getBoolean("com.velrivik.tsmart.app.SP_KET_FOR_AUTO_COLOR", false)
        } else {
            if (pointDataMap["auto_color_switch"] != null) {
                pointDataMap["auto_color_switch"]!!.value.toInt() == 1
            } else {
                false
            }
        }

        // Only mode 1 keeps the value computed above. Modes 3 and 4 are always free gradient, and
        // every other mode never is. For example, workMode 2 with auto_color_switch 1 gives false.
        isFreeGradient = if (isMusicModeHSV) {
            isFreeGradient
        } else {
            workMode == 3 || workMode == 4
        }

        // color_data holds a decimal integer. It is turned into hex and left-padded to six digits.
        // For example, "65280" becomes "ff00", then "000000ff00", and takeLast(6) gives "00ff00".
        // Hex longer than six digits keeps only its last six.
        if (pointDataMap["color_data"] != null) {
            LogUtil.i("888888888888==== " + pointDataMap["color_data"]!!.value)
            val color = pointDataMap["color_data"]!!.value.toLong() //String
                .toString(16) // Int ==> Hex
            var hex = "000000$color"
            hex = hex.takeLast(6)
            LogUtil.i("888888888888  22 ==== $hex")
            val hsv = FloatArray(3)
            Color.colorToHSV(Color.parseColor("#$hex"), hsv)
            // Forcing the HSV value to 1 shows the hue and saturation at full strength, whatever
            // brightness is stored in color_data.
            hsv[2] = 1f //设置颜色的value值为1f
            musicColor = Color.HSVToColor(hsv)
            // When powered, the priority is as follows. Mode 1 on tags 1 and 3 uses a per-device
            // stored colour (default white). Mode 2 with warm_switch on uses the
            // colour-temperature colour. Anything else uses the normalised color_data colour. When
            // unpowered, the card is always grey.
            if (lightOn) {
                musicColor = if (isMusicModeHSV && (tag == 1 || tag == 3)) {
                    Color.parseColor(
                        "#" + SPHelper.getString(
                            "com.velrivik.tsmart.app.SP_KET_FOR_MUSIC_COLOR_" + device.deviceId,
                            "FFFFFF"
                        )
                    )
                } else {
                    if (isWarmModelHSV && isWarmToggle) {
                        // This is the default warm tint when no temp_value exists. Otherwise
                        // temp_value is divided by 100 before getWarmColor; for example, 5000
                        // becomes 50.0.
                        var warmHex = "FAE9B6"
                        LogUtil.i("66666666==== $warmHex")
                        if (pointDataMap["temp_value"] != null) {
                            warmHex = ColorUtil.intColorToHexRGB(
                                ColorUtil.getWarmColor(
                                    pointDataMap["temp_value"]!!.value.toInt() / 100f
                                )
                            )
                        }

                        Color.parseColor("#$warmHex")
                    } else {
                        LogUtil.i("77777777777==== $musicColor")
                        musicColor
                    }
                }
            } else {
                Color.parseColor("#A2A2A2")
            }
            // currentColor is taken from the final musicColor. In warm mode it therefore carries
            // the warm tint, not the raw color_data.
            currentColor = ColorUtils.intColorToHexRGB(musicColor)
        }


        // The mantle overlay is hidden only for a powered free-gradient light. In every other case
        // it covers the row.
        if (isFreeGradient && lightOn) {
            layoutMantle.visibility = View.GONE
        } else {
            layoutMantle.visibility = View.VISIBLE
        }
        // In the unpowered branch, musicColor is always the grey default. Either color_data was
        // absent, or the lightOn check above set grey.
        if (isFreeGradient) {
            if (lightOn) {
                background.setBackgroundResource(R.drawable.vector_item_bg)
            } else {
                val grad = GradientDrawable()
                grad.shape = GradientDrawable.RECTANGLE
                grad.cornerRadius = DensityUtil.dip2px(context, 6f)
                    .toFloat() //设置弧度值
                grad.setColor(musicColor)
                LogUtil.i("111111111==== $musicColor")
                background.background = grad
            }
            ivConnected.setImageResource(R.drawable.bulb_link_icon_drak)
            sbBrightness.setBlackStyle(true)
            layoutMantle.setBackgroundResource(R.drawable.mantle_black)
            tvDeviceName.setTextColor(Color.parseColor("#000000"))
            tvConnected.setTextColor(Color.parseColor("#80000000"))
        } else {
            // Single-colour card with 6dp rounded corners, filled with the computed colour.
            val grad = GradientDrawable()
            grad.shape = GradientDrawable.RECTANGLE
            grad.cornerRadius = DensityUtil.dip2px(context, 6f)
                .toFloat() //设置弧度值
            // -0x1 is 0xFFFFFFFF, opaque white. Such a card is filled with #E5F4FF instead, while
            // the contrast test below still uses pure white.
            if (musicColor == -0x1) {
                grad.setColor(Color.parseColor("#E5F4FF"))
            } else {
                grad.setColor(musicColor)
            }
            LogUtil.i("22222222222==== $musicColor")
            background.background = grad
            // When usingWhiteOrBlackText returns true, the row uses the dark icon, text, switch
            // track, slider style and mantle. Otherwise it uses the light set.
            if (ColorUtils.usingWhiteOrBlackText(
                    ColorUtils.intColorToHexRGB(
                        musicColor
                    )
                )
            ) {
                ivConnected.setImageResource(R.drawable.bulb_link_icon_drak)
                tvDeviceName.setTextColor(Color.parseColor("#000000"))
                tvConnected.setTextColor(Color.parseColor("#80000000"))
                swPower.setTrackResource(R.drawable.selector_for_light_switch_track_dark)
                sbBrightness.setBlackStyle(true)
                layoutMantle.setBackgroundResource(R.drawable.mantle_black)
            } else {
                ivConnected.setImageResource(R.drawable.bulb_link_icon_white)
                swPower.setTrackResource(R.drawable.selector_for_light_switch_track_white)
                tvDeviceName.setTextColor(Color.parseColor("#ffffff"))
                tvConnected.setTextColor(Color.parseColor("#80ffffff"))
                sbBrightness.setBlackStyle(false)
                layoutMantle.setBackgroundResource(R.drawable.mantle_white)
            }
        }

        // The slider is zero-based. Each path sets correctBrightness(value) - 1, so 1..100 maps to
        // 0..99, and onStopTrackingTouch adds the 1 back. Mode 1 on tags 1 and 3 reads one
        // app-wide stored brightness: the default 50 gives progress 49. When no brightness
        // attribute exists, or workMode is outside 1..4, progress is not set.
        when (workMode) {
            1 -> {
                if (tag == 1 || tag == 3) {
                    sbBrightness.setProgress(correctBrightness(
                        SPHelper.getInt(
                            "com.velrivik.tsmart.app.SP_KET_FOR_MUSIC_BRIGHTNESS",
                            50
                        )
                    ) - 1)
                } else {
                    if (pointDataMap["brightness"] != null) {
                        sbBrightness.setProgress(
                            correctBrightness(pointDataMap["brightness"]!!.value.toInt()) - 1)
                    }
                }
            }
            2 -> {
                if (tag == 2 || tag == 4) {
                    if (pointDataMap["brightness"] != null) {
                        sbBrightness.setProgress(
                            correctBrightness(pointDataMap["brightness"]!!.value.toInt()) - 1)
                    }
                } else if (isWarmToggle || needDelayConfigNet) {
                    if (pointDataMap["brightness"] != null) {
                        sbBrightness.setProgress(
                            correctBrightness(pointDataMap["brightness"]!!.value.toInt()) - 1)
                    }
                } else {
                    // For tags 1 and 3 in mode 2 without warm toggle or needDelayConfigNet,
                    // brightness is the HSV value of color_data. For example, "8421504" gives hex
                    // 808080, V = 128/255 ≈ 0.502, then 50, then progress 49.
                    if (pointDataMap["color_data"] != null) {
                        val colorHSV =
                            pointDataMap["color_data"]!!.value.toLong()
                                .toString(16) // Int ==> Hex
                        val color16 = ("000000$colorHSV").takeLast(6)
                        val hsv = FloatArray(3)
                        Color.colorToHSV(Color.parseColor("#$color16"), hsv)
                        sbBrightness.setProgress(
                            correctBrightness((hsv[2] * 100).roundToInt()) - 1)
                    }
                }
            }
            3 -> {
                if (pointDataMap["brightness"] != null) {
                    sbBrightness.setProgress(
                        correctBrightness(pointDataMap["brightness"]!!.value.toInt()) - 1)
                }
            }
            4 -> {
                if (pointDataMap["brightness"] != null) {
                    sbBrightness.setProgress(
                        correctBrightness(pointDataMap["brightness"]!!.value.toInt()) - 1)
                }
            }
        }

        // Being online, or being reached by Bluetooth through BleDeviceManager, both show as
        // connected. The slider is enabled only when powered, and only in modes 1 or 2 for tags 2
        // and 4, or only in mode 2 for other tags.
        if (device.isOnline) {
            tvConnected.setText(R.string.connected)
            swPower.isEnabled = true
            if (tag == 2 || tag == 4) {
                sbBrightness.isEnabled =
                    powerOn && (isMusicModeHSV || isWarmModelHSV)
            } else {
                sbBrightness.isEnabled = powerOn && isWarmModelHSV
            }
        } else {
            if (BleDeviceManager.getInstance()
                    .isConnectingDevice(device.extAddr)
            ) {
                tvConnected.setText(R.string.connected)
                swPower.isEnabled = true
                if (tag == 2 || tag == 4) {
                    sbBrightness.isEnabled =
                        powerOn && (isMusicModeHSV || isWarmModelHSV)
                } else {
                    sbBrightness.isEnabled = powerOn && isWarmModelHSV
                }
            } else {
                // When neither connection exists, both controls are disabled and the card is
                // repainted grey, overriding the colour or gradient background set above. The
                // mantle visibility chosen earlier is kept.
                tvConnected.setText(R.string.connect_issue)
                swPower.isEnabled = false
                sbBrightness.isEnabled = false
                musicColor = Color.parseColor("#A2A2A2")
                val grad = GradientDrawable()
                grad.shape = GradientDrawable.RECTANGLE
                grad.cornerRadius = DensityUtil.dip2px(context, 6f)
                    .toFloat() //设置弧度值
                grad.setColor(musicColor)
                background.background = grad
                // The grey A2A2A2 passes through the same contrast helper as online rows to pick
                // the dark or light style.
                if (ColorUtils.usingWhiteOrBlackText(
                        ColorUtils.intColorToHexRGB(
                            musicColor
                        )
                    )
                ) {
                    ivConnected.setImageResource(R.drawable.bulb_link_icon_drak)
                    tvDeviceName.setTextColor(Color.parseColor("#000000"))
                    tvConnected.setTextColor(Color.parseColor("#80000000"))
                    swPower.setTrackResource(R.drawable.selector_for_light_switch_track_dark)
                    sbBrightness.setBlackStyle(true)
                    layoutMantle.setBackgroundResource(R.drawable.mantle_black)
                } else {
                    ivConnected.setImageResource(R.drawable.bulb_link_icon_white)
                    swPower.setTrackResource(R.drawable.selector_for_light_switch_track_white)
                    tvDeviceName.setTextColor(Color.parseColor("#ffffff"))
                    tvConnected.setTextColor(Color.parseColor("#80ffffff"))
                    sbBrightness.setBlackStyle(false)
                    layoutMantle.setBackgroundResource(R.drawable.mantle_white)
                }
            }
        }
        tvDeviceName.text = device.deviceName //设置别名
        // isChecked is set at the top of this method while the previous binding's listener may
        // still be attached. The isPressed check keeps such programmatic changes from sending a
        // command; only touch toggles reach operationList.
        swPower.setOnCheckedChangeListener { compoundButton, b ->
            if (compoundButton.isPressed) {
                operationList?.switch(device, b)
            }
        }

        // While the user drags, the power switch is hidden. It is shown again when the touch ends.
        sbBrightness.setOnSeekBarChangeListener(object : AnimaSeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    if (swPower.visibility == View.VISIBLE) {
                        swPower.visibility = View.GONE
                    }
                }
            }

            // workMode, tag, isWarmToggle, needDelayConfigNet and currentColor are captured at
            // bind time, so later attribute updates only apply after the next rebind. progress + 1
            // restores the 1..100 range. Mode 2 on tags other than 2 and 4, without warm toggle or
            // needDelayConfigNet, also sends the hex colour. Modes outside 1..4 send nothing.
            override fun onStopTrackingTouch(progress: Int) {
                if (swPower.visibility != View.VISIBLE) {
                    swPower.visibility = View.VISIBLE
                }
                when (workMode) {
                    1 -> {
                        operationList?.setBrightness(device, progress + 1)
                    }
                    2 -> {
                        when (tag) {
                            2, 4 -> {
                                operationList?.setBrightness(device, progress + 1)
                            }
                            else -> {
                                if (isWarmToggle || needDelayConfigNet) {
                                    operationList?.setBrightness(device, progress + 1)
                                } else {
                                    operationList?.setBrightness(
                                        device,
                                        progress + 1,
                                        currentColor
                                    )
                                }
                            }
                        }
                    }
                    3 -> {
                        operationList?.setBrightness(device, progress + 1)
                    }
                    4 -> {
                        operationList?.setBrightness(device, progress + 1)
                    }
                }
            }
        })

        // The slider shows its progress only when the switch is checked and the device is
        // connected by either path.
        if (swPower.isChecked && (device.isOnline || BleDeviceManager.getInstance()
                .isConnectingDevice(device.extAddr))
        ) {
            sbBrightness.showProgress(true)
        } else {
            sbBrightness.showProgress(false)
        }
    }

    /**
     * Binds type 4 rows with the light layout. The card colour comes from the music mode
     * configuration and the pickup_equipment attribute instead of color_data, and no product
     * family tag is used.
     */
    private fun convertRgbicView(holder: BaseRecyclerHolder, position: Int) {
        val background: View = holder.getView<View>(R.id.background)!!
        val ivConnected: ImageView = holder.getView<ImageView>(R.id.iv_connected)!!
        val tvConnected: TextView = holder.getView<TextView>(R.id.tv_connected)!!
        val tvDeviceName: TextView = holder.getView<TextView>(R.id.tv_device_name)!!
        val sbBrightness: com.velrivik.base.views.AnimaSeekBar = holder.getView<AnimaSeekBar>(R.id.sb_brightness)!!
        val swPower: Switch = holder.getView<Switch>(R.id.sw_power)!!
        val layoutMantle: View = holder.getView<View>(R.id.layout_mantle)!!
        val device = items[position]
        val pointDataMap = device.pointDataMap
        val powerOn = if (pointDataMap["power_onoff"] != null) {
            pointDataMap["power_onoff"]!!.value.toBoolean()
        } else {
            false
        }
        swPower.isChecked = powerOn
        // This grey stays as the card fill for a free-gradient row that is powered off.
        var musicColor = Color.parseColor("#A2A2A2")
        var isFreeGradient: Boolean = false  //是否自由渐变
        var workModeInt = 1
        var pickupInt = 0
        var autoColorInt = 0
        if (pointDataMap["work_mode"] != null) {
            workModeInt = pointDataMap["work_mode"]!!.value.toInt()
        }
        //判断是否自由渐变
        if (pointDataMap["auto_color_switch"] != null) {
            // Any auto_color_switch value other than 1 becomes 0.
            autoColorInt = if (pointDataMap["auto_color_switch"]!!.value.toInt() == 1) 1 else 0
        }
        //获取拾音设备
        if (pointDataMap["pickup_equipment"] != null) {
            pickupInt = pointDataMap["pickup_equipment"]!!.value.toInt()
        }
        //获取MusicMode
        var mode = 1
        if (pointDataMap["music_mode"] != null) {
            mode = pointDataMap["music_mode"]!!.value.toInt()
        }
        // The configuration for the device's music_mode comes from the database. When none is
        // stored, a fresh MusicModeConfig for that mode is used.
        val musicModel = DeviceDBManager.getInstance().getMusicModeConfig(mode)
            ?: MusicModeConfig(mode)
        val colors = musicModel.colors
        //判断色值是否为空 为空走默认
        val emptyColor = colors.isNullOrBlank()
        // Blank colours get defaults for modes 1 to 4: one colour for modes 1 and 2, seven for
        // modes 3 and 4. Other modes keep their blank string. The defaults are written onto the
        // model object itself.
        if (emptyColor) {
            when (musicModel.mode) {
                1 -> {
                    musicModel.colors = "#00FFF0"
                }
                2 -> {
                    musicModel.colors = "#00FFF0"
                }
                3, 4 -> {
                    musicModel.colors = "#00FFF0,#FFA500,#FFFF00,#00FF00,#0000FF,#00FFFF,#A020F0"
                }
            }
        }
        // Comma-separated colours with blank pieces removed. For example, "#00FFF0,#FFA500," gives
        // two entries. Each entry must carry its own '#' for parseColor below.
        val list: List<String> = musicModel.colors.split(",")
            .filter {
                it.isNotBlank()
            }
        //判断lightMode
        isFreeGradient = when (workModeInt) {
            1 -> {
                //音乐模式 获取拾音设备 当有拾音设备时    判断是否自由渐变    当无拾音设备时    判断音乐模式
                when (pickupInt) {
                    1 -> {
                        SPHelper.getBoolean("com.velrivik.tsmart.app.SP_KET_FOR_AUTO_COLOR", false)
                    }
                    else -> {
                        when {
                            //音乐模式 判断muscic_mode 等于list.size > 1;  自由渐变为True
                            // 为1 ==>  list.size = 1 ==> 单色
                            autoColorInt == 0 && list.size == 1 -> false
                            else -> true
                        }
                    }
                }
            }
            //工作模式 为2,3,4 自由渐变为True
            2, 3, 4 -> true
            else -> false
        }

        // As for lights, the mantle is hidden only for a powered free-gradient row.
        if (isFreeGradient && powerOn) {
            layoutMantle.visibility = View.GONE
        } else {
            layoutMantle.visibility = View.VISIBLE
        }

        if (isFreeGradient) {
            if (powerOn) {
                background.setBackgroundResource(R.drawable.vector_item_bg)
            } else {
                val grad = GradientDrawable()
                grad.shape = GradientDrawable.RECTANGLE
                grad.cornerRadius = DensityUtil.dip2px(context, 6f)
                    .toFloat() //设置弧度值
                grad.setColor(musicColor)
                background.background = grad
            }
            ivConnected.setImageResource(R.drawable.bulb_link_icon_drak)
            tvDeviceName.setTextColor(Color.parseColor("#000000"))
            tvConnected.setTextColor(Color.parseColor("#80000000"))
            sbBrightness.setBlackStyle(true)
            layoutMantle.setBackgroundResource(R.drawable.mantle_black)
        } else {
            // A powered single-colour row uses the first configured colour when pickup is 0. Any
            // other pickup value uses the per-device stored colour, which defaults to FFFFFF.
            // Unpowered rows are grey.
            musicColor = if (powerOn) {
                when (pickupInt) {
                    //单色
                    0 -> {
                        Color.parseColor(list[0])
                    }
                    else -> {
                        Color.parseColor(
                            "#" + SPHelper.getString(
                                "com.velrivik.tsmart.app.SP_KET_FOR_MUSIC_COLOR_" + device.deviceId, "FFFFFF"
                            )
                        )
                    }
                }
            } else {
                Color.parseColor("#A2A2A2")
            }
            val grad = GradientDrawable()
            grad.shape = GradientDrawable.RECTANGLE
            grad.cornerRadius = DensityUtil.dip2px(context, 6f)
                .toFloat() //设置弧度值
            if (musicColor == -0x1) { //白色店为-0x1 转为#E5F4FF
                grad.setColor(Color.parseColor("#E5F4FF"))
            } else {
                grad.setColor(musicColor)
            }
            background.background = grad
            if (ColorUtils.usingWhiteOrBlackText(
                    ColorUtils.intColorToHexRGB(musicColor)
                )
            ) {
                ivConnected.setImageResource(R.drawable.bulb_link_icon_drak)
                tvDeviceName.setTextColor(Color.parseColor("#000000"))
                tvConnected.setTextColor(Color.parseColor("#80000000"))
                swPower.setTrackResource(R.drawable.selector_for_light_switch_track_dark)
                sbBrightness.setBlackStyle(true)
                layoutMantle.setBackgroundResource(R.drawable.mantle_black)
            } else {
                ivConnected.setImageResource(R.drawable.bulb_link_icon_white)
                swPower.setTrackResource(R.drawable.selector_for_light_switch_track_white)
                tvDeviceName.setTextColor(Color.parseColor("#ffffff"))
                tvConnected.setTextColor(Color.parseColor("#80ffffff"))
                sbBrightness.setBlackStyle(false)
                layoutMantle.setBackgroundResource(R.drawable.mantle_white)
            }
        }

        // Only the pair work_mode 1 and pickup_equipment 1 reads the app-wide stored brightness,
        // used as is without correctBrightness. Every other case reads the brightness attribute,
        // and leaves progress unset when it is absent.
        val workModeVal = pointDataMap["work_mode"]
        val pickupVal = pointDataMap["pickup_equipment"]
        var workMod = workModeVal?.value
        var pickModVal = pickupVal?.value
        if (workMod != null && workMod.toInt() == 1 && pickModVal != null && pickModVal.toInt() == 1) {
            //音乐 + 拾音
            sbBrightness.setProgress( SPHelper.getInt("com.velrivik.tsmart.app.SP_KET_FOR_MUSIC_BRIGHTNESS", 50) - 1)
        } else {
            if (pointDataMap["brightness"] != null) {
                sbBrightness.setProgress(
                    correctBrightness(pointDataMap["brightness"]!!.value.toInt()) - 1)
            }
        }

        // The slider rules differ by connection path. Online, a powered row is enabled unless it
        // is in mode 1 with pickup 1. Bluetooth-only, it is enabled only in mode 2, or in mode 1
        // with pickup 0. For example, a powered mode-3 row is enabled online but disabled over
        // Bluetooth only.
        if (device.isOnline) {
            tvConnected.setText(R.string.connected)
            swPower.isEnabled = true
            sbBrightness.isEnabled = powerOn && (workModeInt != 1|| pickupInt != 1)
        } else {
            if (BleDeviceManager.getInstance().isConnectingDevice(device.extAddr)) {
                tvConnected.setText(R.string.connected)
                swPower.isEnabled = true
                sbBrightness.isEnabled = powerOn && (workModeInt == 2 || (workModeInt == 1 && pickupInt == 0))
            } else {
                // When not connected, the controls are disabled and the card is repainted grey,
                // replacing any gradient background set above.
                tvConnected.setText(R.string.connect_issue)
                swPower.isEnabled = false
                sbBrightness.isEnabled = false
                musicColor = Color.parseColor("#A2A2A2")
                val grad = GradientDrawable()
                grad.shape = GradientDrawable.RECTANGLE
                grad.cornerRadius = DensityUtil.dip2px(context, 6f)
                    .toFloat() //设置弧度值
                grad.setColor(musicColor)
                background.background = grad
                if (ColorUtils.usingWhiteOrBlackText(
                        ColorUtils.intColorToHexRGB(
                            musicColor
                        )
                    )
                ) {
                    ivConnected.setImageResource(R.drawable.bulb_link_icon_drak)
                    tvDeviceName.setTextColor(Color.parseColor("#000000"))
                    tvConnected.setTextColor(Color.parseColor("#80000000"))
                    swPower.setTrackResource(R.drawable.selector_for_light_switch_track_dark)
                    sbBrightness.setBlackStyle(true)
                    layoutMantle.setBackgroundResource(R.drawable.mantle_black)
                } else {
                    ivConnected.setImageResource(R.drawable.bulb_link_icon_white)
                    swPower.setTrackResource(R.drawable.selector_for_light_switch_track_white)
                    tvDeviceName.setTextColor(Color.parseColor("#ffffff"))
                    tvConnected.setTextColor(Color.parseColor("#80ffffff"))
                    sbBrightness.setBlackStyle(false)
                    layoutMantle.setBackgroundResource(R.drawable.mantle_white)
                }
            }
        }
        tvDeviceName.text = device.deviceName //设置别名
        // The isPressed check keeps programmatic isChecked changes during binding from sending a
        // switch command.
        swPower.setOnCheckedChangeListener { compoundButton, b ->
            if (compoundButton.isPressed) {
                operationList?.switch(device, b)
            }
        }

        sbBrightness.setOnSeekBarChangeListener(object : AnimaSeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    if (swPower.visibility == View.VISIBLE) {
                        swPower.visibility = View.GONE
                    }
                }
            }

            // Unlike lights, every mode sends progress + 1 with no colour. The send happens before
            // the switch is shown again.
            override fun onStopTrackingTouch(progress: Int) {
                operationList?.setBrightness(device, progress + 1)
                if (swPower.visibility != View.VISIBLE) {
                    swPower.visibility = View.VISIBLE
                }
            }
        })

        // The progress display follows the same rule as lights: checked and connected by either
        // path.
        if (swPower.isChecked && (device.isOnline || BleDeviceManager.getInstance()
                .isConnectingDevice(device.extAddr))
        ) {
            sbBrightness.showProgress(true)
        } else {
            sbBrightness.showProgress(false)
        }
    }

    /**
     * 无法识别的类
     */
    private fun convertUnkownView(holder: BaseRecyclerHolder, position: Int) {
        // Unknown products show only their name; the layout has no controls to bind.
        val device = items[position]
        val tvDeviceName: TextView = holder.getView<TextView>(R.id.tv_device_name)!!
        tvDeviceName.text = device.deviceName //设置别名
    }

    /**
     * 体成员 电子秤类
     */
    private fun convertScaleView(holder: BaseRecyclerHolder, position: Int) {
        val device = items[position]
        val ivIcon: ImageView = holder.getView<ImageView>(R.id.iv_icon)!!
        // A path ending in "_icon" is treated as a drawable resource name and resolved with
        // getIdentifier, which returns 0 when no such drawable exists. Any other path, including
        // an empty one, is passed to Glide as is.
        if (!TextUtils.isEmpty(device.imagePath)) {
            if (device.imagePath.endsWith("_icon")) { // 当前为通用imagePath
                val resId = context.resources.getIdentifier(
                    device.imagePath,
                    "drawable", context.packageName
                )
                Glide.with(context).load(resId).into(ivIcon)
            } else {
                Glide.with(context).load(device.imagePath).into(ivIcon)
            }
        } else {
            Glide.with(context).load(device.imagePath).into(ivIcon)
        }

        // The name is set after the icon, from the same device entry.
        val tvDeviceName: TextView = holder.getView<TextView>(R.id.tv_device_name)!!
        tvDeviceName.text = device.deviceName //设置别名
    }

    /**
     * 插排类
     */
    private fun convertSocketView(holder: BaseRecyclerHolder, position: Int) {
        val device = items[position]
        val ivIcon: ImageView = holder.getView<ImageView>(R.id.iv_icon)!!
        val background: View = holder.getView<View>(R.id.background)!!
        val tvConnected: TextView = holder.getView<TextView>(R.id.tv_connected)!!
        val ivConnected: ImageView = holder.getView<ImageView>(R.id.iv_connected)!!
        val swPower: Switch = holder.getView<Switch>(R.id.sw_power)!!
        // A missing power_onoff reads as off, the same rule as the light binder.
        val powerOn = if (device.pointDataMap["power_onoff"] != null) {
            device.pointDataMap["power_onoff"]!!.value.toBoolean()
        } else {
            false
        }
        swPower.isChecked = powerOn
        if (!TextUtils.isEmpty(device.imagePath)) {
            if (device.imagePath.endsWith("_icon")) { // 当前为通用imagePath
                val resId = context.resources.getIdentifier(
                    device.imagePath,
                    "drawable", context.packageName
                )
                Glide.with(context).load(resId).into(ivIcon)
            } else {
                Glide.with(context).load(device.imagePath).into(ivIcon)
            }
        } else {
            Glide.with(context).load(device.imagePath).into(ivIcon)
        }
        // The card colour depends on state. Online and powered uses color_tab. Online and
        // unpowered, or offline, uses #C0C0C0. Unlike lights, a Bluetooth connection is not
        // checked here.
        val grad = GradientDrawable()
        grad.shape = GradientDrawable.RECTANGLE
        grad.cornerRadius =
            DensityUtil.dip2px(context, 6f).toFloat() //设置弧度值
        if (device.isOnline) {
            swPower.isEnabled = true
            tvConnected.setText(R.string.connected)
            ivConnected.setImageResource(R.drawable.bulb_link_icon)
            if (powerOn) {
                grad.setColor(
                    ContextCompat.getColor(
                        context,
                        R.color.color_tab
                    )
                )
            } else {
                grad.setColor(Color.parseColor("#C0C0C0"))
            }
        } else {
            swPower.isEnabled = false
            tvConnected.setText(R.string.connect_issue)
            ivConnected.setImageResource(R.drawable.plug_icon_offline)
            grad.setColor(Color.parseColor("#C0C0C0"))
        }
        background.background = grad
        val tvDeviceName: TextView = holder.getView<TextView>(R.id.tv_device_name)!!
        tvDeviceName.text = device.deviceName //设置别名
        // Only touch toggles reach operationList; setting isChecked during binding is filtered out
        // by isPressed.
        swPower.setOnCheckedChangeListener { compoundButton, b ->
            if (compoundButton.isPressed) {
                operationList?.switch(device, b)
            }
        }
    }

    /**
     * 根据产品ID获取条目类型
     */
    override fun getItemViewType(position: Int): Int {
        // Ids not listed in Constant.ProductIDs become type 0. contains compares case-sensitively,
        // while convertLightView's checks ignore case.
        if (!Constant.ProductIDs.contains(items[position].productId)) {
            return 0
        }
        // Entry 5 maps to the socket layout and entry 4 to the scale layout. Entries 7, 8 and 9
        // map to type 4, bound by convertRgbicView. Every other listed id maps to type 1, bound by
        // convertLightView.
        return when (items[position].productId) {
            Constant.ProductIDs[5] -> {
                3
            }
            Constant.ProductIDs[4] -> {
                2
            }
            Constant.ProductIDs[7],
            Constant.ProductIDs[8],
            Constant.ProductIDs[9] -> {
                4
            }
            else -> {
                1
            }
        }
    }

    /**
     * 更新设备在线状态
     */
    fun updateDeviceOnlineState(list: List<DeviceOnlineStatus>) {
        // Each status is applied to every item with the same deviceId. Statuses for ids not in the
        // list are ignored. If a deviceId appears twice in the input, the later status wins.
        for (onlineTemp in list) {
            for (device in items) {
                if (device.deviceId == onlineTemp.deviceId) {
                    device.isOnline = onlineTemp.isOnline
                }
            }
        }
        // Every row is rebound, so colours, enabled state and the connected label are recomputed
        // from the new flags.
        notifyDataSetChanged()
    }

    /**
     * 更新设备蓝牙在线状态
     */
    fun updateDeviceBleOnlineState(isAllBleStatus: Boolean) {
        // Rebinding every row makes each binder query BleDeviceManager again for the device's
        // current connecting state.
        notifyDataSetChanged()
    }

    /**
     * 更新设备属性状态
     */
    fun updateDeviceAttributeState(list: List<MqttDataRec>) {
        // Records are matched to devices by extAddr against mac, ignoring case. Each command entry
        // replaces or adds one key in pointDataMap; keys not in the command keep their old value.
        // The break means only the first matching record for a device in this list is applied.
        for (device in items) {
            for (temp in list) {
                if (device.extAddr.equals(temp.mac, true)) {
                    val attrList: Map<String, TBAttribute?> = temp.command
                    for (attr in attrList) {
                        val attributeRec = TBAttributeRec()
                        attributeRec.pointName = attr.key
                        // For an entry whose t is 9, any text other than exactly "true" or "false"
                        // is replaced by asBool written as text. The binders' toBoolean checks
                        // then read it.
                        var value: String? = attr.value?.asString
                        when (attr.value?.t) {
                            9 -> {
                                value = when (value) {
                                    "true" -> {
                                        "true"
                                    }
                                    "false" -> {
                                        "false"
                                    }
                                    else -> {
                                        // The !! cannot fail here, because t could only equal 9 if
                                        // attr.value was non-null.
                                        attr.value!!.asBool.toString()
                                    }
                                }
                            }
                        }
                        attributeRec.value = value
                        // pointIndex is set only for non-null attributes. A null attribute still
                        // replaces the map entry, with a null value.
                        attr.value?.let { attributeRec.pointIndex = it.i }
                        device.pointDataMap[attr.key] = attributeRec
                    }
                    break
                }
            }
        }
        // Every row is rebound so the changed attributes show.
        notifyDataSetChanged()
    }

    /**
     * Matches an optional + or - sign followed by one or more digits and nothing else. For
     * example, "-42" and "+7" match; "1.5", " 3" and "" do not. The pattern is compiled again on
     * every call.
     */
    fun isInteger(value: String?): Boolean {
        val reg = "^[-\\+]?[\\d]+$"
        return Pattern.compile(reg).matcher(value).matches()
    }

    /**
     * Brightness values from the sliders are always progress + 1, in 1..100. The colour overload
     * carries six hex digits without '#'.
     */
    interface OperationListener {
        fun switch(device: TBDevice, on: Boolean)
        fun setBrightness(device: TBDevice, brightness: Int)
        fun setBrightness(device: TBDevice, brightness: Int, color: String)
    }

    /**
     * 更新手机蓝牙开关状态
     */
    fun updateBlueToothStatus(isOpen: Boolean) {
        // The stored state changes, then every row is rebound.
        blueToothOpen = isOpen
        notifyDataSetChanged()
    }

    /**
     * Clamps to 1..100 so the slider's progress (value - 1) stays within 0..99. For example, -5
     * and 0 give 1, 150 gives 100, and 37 stays 37.
     */
    private fun correctBrightness(brightness: Int):Int{
        return when{
            brightness < 0 -> 1
            brightness == 0 -> 1
            brightness >= 100 -> 100
            else -> brightness
        }
    }
}
