/*
 * Builds a colour picker that inflates one layout with nine palette swatches, a "no colour"
 * swatch, a colour-wheel entry, a colour bar, a warm bar and a warm switch, and reports choices
 * through a single OnColorSelectedListener. Styled attributes are read first in the initializer,
 * then init wires visibility, checkbox backgrounds and listeners, so those flags must be set
 * before init runs. Swatch clicks, the colour bar and the wheel dialog all write selectedColor and
 * forward it to the listener. The checkboxes that mark the chosen swatch are refreshed only by
 * setSelectedColor, not by clicks.
 */
package com.velrivik.base.views.selectColorView

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch

import com.velrivik.base.R
import com.velrivik.base.color.ColorUtil
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.utils.LogUtil
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.views.ColorBarView
import com.velrivik.base.views.WarmBarView
import com.velrivik.base.views.dialog.selectColor.SelectColorDialog
import com.velrivik.base.views.polygonView.PolygonView

class SelectColorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), View.OnClickListener {
    private lateinit var cb_color1: CheckBox
    private lateinit var cb_color2: CheckBox
    private lateinit var cb_color3: CheckBox
    private lateinit var cb_color4: CheckBox
    private lateinit var cb_color5: CheckBox
    private lateinit var cb_color6: CheckBox
    private lateinit var cb_color7: CheckBox
    private lateinit var cb_color8: CheckBox
    private lateinit var cb_color9: CheckBox
    private lateinit var cb_color_null: CheckBox
    private lateinit var item_color_wheel: View
    private lateinit var color1: PolygonView
    private lateinit var color2: PolygonView
    private lateinit var color3: PolygonView
    private lateinit var color4: PolygonView
    private lateinit var color5: PolygonView
    private lateinit var color6: PolygonView
    private lateinit var color7: PolygonView
    private lateinit var color8: PolygonView
    private lateinit var color9: PolygonView
    private lateinit var color_null: ImageView

    private lateinit var cbv_color_pick: ColorBarView
    private lateinit var wbv_color_pick: WarmBarView
    private lateinit var warm_layout: View
    private lateinit var layoutWarmSwitch: View
    private lateinit var warmSwitch: Switch
    private var selectColorDialog: SelectColorDialog? = null
    /**
     * Holds the last chosen colour as an ARGB int; -1 is opaque white, and it is overwritten by
     * the current_color attribute, the setter, swatch clicks, the colour bar or the wheel dialog.
     */
    private var selectedColor: Int = -1;
    /**
     * These four flags come from styled attributes and decide each section's starting visibility
     * in init.
     */
    private var showColorNull: Boolean = false
    private var showColorWheel: Boolean = false
    private var supportWarm: Boolean = false
    private var showWarmSwitch: Boolean = false


    /**
     * Attributes are read before inflating because init reads the show/support flags to set
     * visibility.
     */
    init {
        BitmapFactory.Options().inJustDecodeBounds = true // 只读取图片尺寸
        attrs?.let {
            context.obtainStyledAttributes(it, R.styleable.SelectColorView).run {
                showColorNull =
                    getBoolean(R.styleable.SelectColorView_show_color_null, false)
                showColorWheel =
                    getBoolean(R.styleable.SelectColorView_show_color_wheel, false)
                supportWarm =
                    getBoolean(R.styleable.SelectColorView_support_warm, false)

                showWarmSwitch =
                    getBoolean(R.styleable.SelectColorView_show_warm_switch, false)
                // The fallback -0x1 equals -1, matching the field's default, so an absent
                // attribute leaves opaque white.
                selectedColor =
                    getColor(R.styleable.SelectColorView_current_color, -0x1)
                recycle()
            }
        }



        // Inflated with attachToRoot false and then added by addView, so the layout becomes this
        // view's single child only after init has bound and configured it.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_select_color_view, this, false)
        init(view)
        addView(view)
    }

    /**
     * All lateinit views are bound first by findViewById; every later step would throw an
     * uninitialized-property error without it.
     */
    private fun init(view: View) {
        findViewById(view)
        if (showColorWheel) {
            item_color_wheel.visibility = View.VISIBLE
        } else {
            item_color_wheel.visibility = View.GONE
        }

        if (showColorNull) {
            color_null.visibility = VISIBLE
            cb_color_null.visibility = VISIBLE
        } else {
            color_null.visibility = GONE
            cb_color_null.visibility = GONE
        }


        if (supportWarm) {
            warm_layout.visibility = VISIBLE
        } else {
            warm_layout.visibility = GONE
        }


        if (showWarmSwitch) {
            layoutWarmSwitch.visibility = VISIBLE
        } else {
            layoutWarmSwitch.visibility = GONE
        }

        // Theme id 2 gets the white check selector for the no-colour box; any other id gets the
        // black one.
        if (SPHelper.getThemeID() == 2) {
            cb_color_null.setBackgroundResource(R.drawable.selector_for_color_choose_white)
        } else {
            cb_color_null.setBackgroundResource(R.drawable.selector_for_color_choose_black)
        }

        // Only the nine palette boxes get a background picked from their tag; the no-colour box
        // was handled just above.
        initCheckBoxHookColor(cb_color1)
        initCheckBoxHookColor(cb_color2)
        initCheckBoxHookColor(cb_color3)
        initCheckBoxHookColor(cb_color4)
        initCheckBoxHookColor(cb_color5)
        initCheckBoxHookColor(cb_color6)
        initCheckBoxHookColor(cb_color7)
        initCheckBoxHookColor(cb_color8)
        initCheckBoxHookColor(cb_color9)

        color1.setOnClickListener(this@SelectColorView)
        color2.setOnClickListener(this@SelectColorView)
        color3.setOnClickListener(this@SelectColorView)
        color4.setOnClickListener(this@SelectColorView)
        color5.setOnClickListener(this@SelectColorView)
        color6.setOnClickListener(this@SelectColorView)
        color7.setOnClickListener(this@SelectColorView)
        color8.setOnClickListener(this@SelectColorView)
        color9.setOnClickListener(this@SelectColorView)
        color_null.setOnClickListener(this@SelectColorView)

        item_color_wheel.setOnClickListener(this@SelectColorView)

        // Dragging the colour bar both stores the colour and reports it, so getSelectedColor
        // follows the bar.
        cbv_color_pick.setOnColorChangerListener(object : ColorBarView.OnColorChangeListener {
            override fun onColorChange(color: Int) {
                selectedColor = color
                colorChangeListener?.onColorChange(color)
            }
        })

        // Warm values are only forwarded; nothing here stores them, so there is no getter for
        // warmth.
        wbv_color_pick.setOnChangerListener(object : WarmBarView.OnChangeListener {
            override fun onChange(warm: Int) {
                colorChangeListener?.onWarmChange(warm)
            }

        })

        warmSwitch.setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // only report changes made by the user, not programmatic ones
                if(buttonView.isPressed) {
                    colorChangeListener?.onWarmSwitch(isChecked)
                }

            }

        })

    }

    private fun findViewById(view: View) {
        item_color_wheel = view.findViewById(R.id.item_color_wheel)
        warm_layout = view.findViewById(R.id.warm_layout)
        cb_color1 = view.findViewById(R.id.cb_color1)
        cb_color2 = view.findViewById(R.id.cb_color2)
        cb_color3 = view.findViewById(R.id.cb_color3)
        cb_color4 = view.findViewById(R.id.cb_color4)
        cb_color5 = view.findViewById(R.id.cb_color5)
        cb_color6 = view.findViewById(R.id.cb_color6)
        cb_color7 = view.findViewById(R.id.cb_color7)
        cb_color8 = view.findViewById(R.id.cb_color8)
        cb_color9 = view.findViewById(R.id.cb_color9)
        cb_color_null = view.findViewById(R.id.cb_color_null)

        color1 = view.findViewById(R.id.color1)
        color2 = view.findViewById(R.id.color2)
        color3 = view.findViewById(R.id.color3)
        color4 = view.findViewById(R.id.color4)
        color5 = view.findViewById(R.id.color5)
        color6 = view.findViewById(R.id.color6)
        color7 = view.findViewById(R.id.color7)
        color8 = view.findViewById(R.id.color8)
        color9 = view.findViewById(R.id.color9)
        color_null = view.findViewById(R.id.color_null)
        cbv_color_pick = view.findViewById(R.id.cbv_color_pick)
        wbv_color_pick = view.findViewById(R.id.wbv_color_pick)
        layoutWarmSwitch = view.findViewById(R.id.layout_warm_switch)
        warmSwitch = view.findViewById(R.id.warm_switch)
    }

    /**
     * Each branch updates selectedColor and then notifies the listener; none of them re-checks the
     * swatch boxes.
     */
    override fun onClick(view: View) {
        when (view.id) {
            // These eight swatches report whatever colour their PolygonView holds.
            R.id.color1, R.id.color2, R.id.color3, R.id.color4,
            R.id.color6, R.id.color7, R.id.color8, R.id.color9 -> {
                selectedColor = (view as PolygonView).polyGonColor
                colorChangeListener?.onColorChange(selectedColor)
            }

            // This swatch reports opaque white (#ffffff) rather than reading its polygon colour.
            R.id.color5 -> {
                val c = "#" + 'f' + 'f' + 'f' + 'f' + 'f' + 'f'
                selectedColor = Color.parseColor(c)
                colorChangeListener?.onColorChange(selectedColor)
            }

            // The no-colour swatch reports opaque black, which updateSelectedColor later treats as
            // "no colour" and ticks cb_color_null for.
            R.id.color_null -> {
                selectedColor = Color.parseColor("#000000")
                colorChangeListener?.onColorChange(selectedColor)

            }

            R.id.item_color_wheel -> {
                // A fresh dialog is built on every wheel click and replaces the stored reference;
                // its selection feeds the same listener path as a swatch click.
                selectColorDialog = SelectColorDialog.Builder(context)
                    .setColorSelectListener(object : SelectColorDialog.OnColorSelecterListener {
                        override fun onSelectColor(color: Int) {
                            selectedColor = color
                            colorChangeListener?.onColorChange(color)
                        }
                    })
                    .build()
                selectColorDialog?.show()
            }

            else -> {

            }
        }
    }

    /**
     * Syncs every checkbox and the colour bar to one colour without notifying the listener.
     */
    private fun updateSelectedColor(color: Int) {
        // toString(16) keeps the sign of negative ARGB ints, so opaque white (-1) logs as "-1"
        // rather than "ffffffff".
        val hexColor = color.toString(16)
        LogUtil.i("updateSelectedColor===" + hexColor)

        // Ticked for opaque black (0xFF000000) or 0, fully transparent black, so either value
        // shows as "no colour".
        cb_color_null.isChecked = color == Color.parseColor("#000000") || color == 0;

        // Each palette box is ticked on its own compareColor result, so how many end up checked
        // depends on that comparison and the palette.
        cb_color1.isChecked = ColorUtil.compareColor(color1.polyGonColor, color)
        cb_color2.isChecked = ColorUtil.compareColor(color2.polyGonColor, color)
        cb_color3.isChecked = ColorUtil.compareColor(color3.polyGonColor, color)
        cb_color4.isChecked = ColorUtil.compareColor(color4.polyGonColor, color)
        cb_color5.isChecked = ColorUtil.compareColor(color5.polyGonColor, color)
        cb_color6.isChecked = ColorUtil.compareColor(color6.polyGonColor, color)
        cb_color7.isChecked = ColorUtil.compareColor(color7.polyGonColor, color)
        cb_color8.isChecked = ColorUtil.compareColor(color8.polyGonColor, color)
        cb_color9.isChecked = ColorUtil.compareColor(color9.polyGonColor, color)
        cbv_color_pick.setCurrentColor(color)
    }


    /**
     * The box's tag string is handed to usingWhiteOrBlackText; a true result gives the black check
     * selector and false the white one, so the tag must hold a value that method accepts.
     */
    private fun initCheckBoxHookColor(cb: CheckBox) {
        if (ColorUtils.usingWhiteOrBlackText(cb.tag.toString())) {
            cb.setBackgroundResource(R.drawable.selector_for_color_choose_black)
        } else {
            cb.setBackgroundResource(R.drawable.selector_for_color_choose_white)

        }
    }

    /**
     * Every notification uses a safe call, so events raised before a listener is set are dropped.
     */
    private var colorChangeListener: OnColorSelectedListener? = null

    fun setOnColorSelectedListener(listener: OnColorSelectedListener) {
        colorChangeListener = listener
    }



    /**
     * Changes visibility only; supportWarm keeps its attribute value.
     */
    fun setShowWarmLayout(isShow: Boolean) {
        if(isShow) {
            warm_layout.visibility = VISIBLE;
        }else {
            warm_layout.visibility = GONE;
        }
    }

    /**
     * Changes visibility only; showColorWheel keeps its attribute value.
     */
    fun setShowColorWheel(isShow: Boolean) {
        if(isShow) {
            item_color_wheel.visibility = VISIBLE;
        }else {
            item_color_wheel.visibility= GONE;
        }
    }

    /**
     * Stores the colour and refreshes the checkboxes and colour bar, but does not call
     * onColorChange.
     */
    fun setSelectedColor(color: Int) {
        selectedColor = color;
        updateSelectedColor(selectedColor)
    }

    fun setWarm(warm: Int) {
        wbv_color_pick.setPosition(warm);
    }


     /**
      * Unlike the other visibility setters, this one also updates its flag.
      */
     fun setShowWarmSwitch(isShow: Boolean) {
         showWarmSwitch = isShow
        if (showWarmSwitch) {
            layoutWarmSwitch.visibility = VISIBLE
        } else {
            layoutWarmSwitch.visibility = GONE
        }
     }


    /**
     * The switch listener ignores changes while the button is not pressed, so setting it here does
     * not fire onWarmSwitch.
     */
    fun setWarmSwitch(isChecked : Boolean) {
        warmSwitch.isChecked = isChecked
    }

    fun getWarmSwitch() :Boolean {
        return warmSwitch.isChecked
    }


    /**
     * Returns -1 when nothing has been set by attribute, setter or user input.
     */
    fun getSelectedColor() : Int {
        return selectedColor;
    }

    /**
     * onColorChange comes from swatch clicks, the colour bar and the wheel dialog; onWarmChange
     * from the warm bar; onWarmSwitch only from user-pressed toggles.
     */
    interface OnColorSelectedListener {
        fun onColorChange(color: Int)
        fun onWarmChange(warm: Int)
        fun onWarmSwitch(checked : Boolean)
    }

}
