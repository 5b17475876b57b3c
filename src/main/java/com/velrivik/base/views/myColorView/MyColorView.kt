/*
 * A RelativeLayout compound view that lists saved colors in two places: single colors in a
 * five-column grid and multi-color entries in a vertical list. A radio group switches between the
 * two lists, and it is shown only when multi-color support is on. Styled attributes read in the
 * init block set the starting mode, the edit state, showAll and whether the header row is shown,
 * and then init(view) wires the adapters, the tabs and the edit button. Adapter callbacks forward
 * picks to colorSelectedListener, open the full color dialog with both lists, or add a single
 * color through SelectColorDialog. Callers fill the lists through setSingleColorList and
 * setMulColorList, which apply the same visibility rules as the tab listeners.
 */
package com.velrivik.base.views.myColorView

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.R
import com.velrivik.base.entity.DialogMyColorData
import com.velrivik.base.net.entity.MultiColor
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.SingleToast
import com.velrivik.base.views.dialog.selectColor.SelectColorDialog

class MyColorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr) {
    private lateinit var rgType: RadioGroup
    private lateinit var rbEffect: RadioButton
    private lateinit var rbColor: RadioButton
    private lateinit var rcvSingleColor: RecyclerView
    private lateinit var rcvMultiColor: RecyclerView

    private lateinit var multipleColorAdapter: MyMultipleColorAdapter
    private lateinit var singleColorAdapter: MySingleColorAdapter
    private var supportMulColor: Boolean = false
    private var isEditing = false
    private var showAll = false
    private lateinit var myColorViewTop: View
    private lateinit var btnEditMyColor: View
    private var showEdit = false
    private lateinit var selectColorDialog: SelectColorDialog


    init {
        BitmapFactory.Options().inJustDecodeBounds = true
        // Attributes are read only when an attribute set is given, so a view built in code keeps
        // all four flags false.
        attrs?.apply {
            val typedArray = context.obtainStyledAttributes(this, R.styleable.MyColorView)
            supportMulColor = typedArray.getBoolean(R.styleable.MyColorView_support_mul_color, false)
            isEditing = typedArray.getBoolean(R.styleable.MyColorView_editing, false)
            showAll = typedArray.getBoolean(R.styleable.MyColorView_show_all, false)
            showEdit = typedArray.getBoolean(R.styleable.MyColorView_show_edit, false)
            // The TypedArray is recycled only after every flag has been read from it.
            typedArray.recycle()
        }
        val view = LayoutInflater.from(context).inflate(R.layout.layout_my_color, this, false)
        // The flags must already be set here, because init branches on supportMulColor and
        // showEdit and passes showAll and isEditing to both adapters.
        init(view)
        addView(view)
    }

    private fun init(view: View) {
        rgType = view.findViewById(R.id.rg_my_color_type)
        rbEffect = view.findViewById(R.id.rb_effect)
        rbColor = view.findViewById(R.id.rb_color)
        rcvSingleColor = view.findViewById(R.id.rcv_single_color)
        rcvMultiColor = view.findViewById(R.id.rcv_multi_color)
        myColorViewTop = view.findViewById(R.id.my_color_view_top)
        btnEditMyColor = view.findViewById(R.id.btn_edit_my_color)
        // Sets the starting mode. With multi-color support the effect tab is checked and the multi
        // list is shown; without it the radio group is hidden and only the single grid shows. The
        // block below the adapter setup refines these visibilities.
        if (supportMulColor) {
            rgType.visibility = View.VISIBLE
            rbEffect.isChecked = true
            rbColor.isChecked = false
            rcvSingleColor.visibility = View.GONE
            rcvMultiColor.visibility = View.VISIBLE
        } else {
            rgType.visibility = View.GONE
            rbEffect.isChecked = false
            rbColor.isChecked = true
            rcvSingleColor.visibility = View.VISIBLE
            rcvMultiColor.visibility = View.GONE
        }
        if (showEdit) {
            myColorViewTop.visibility = View.VISIBLE
        } else {
            myColorViewTop.visibility = View.GONE
        }
        multipleColorAdapter = MyMultipleColorAdapter(context, showAll, isEditing).apply {
            listener = object : MyMultipleColorAdapter.OnItemClickListener {
                override fun showMore() {
                    // The multi adapter's "more" always opens the dialog with supportMul true and
                    // passes the current single selection. The single adapter's version uses
                    // supportMulColor and passes no selected color. Both read the adapter fields
                    // at click time, so the dialog gets whatever lists are held then.
                    DialogUtil.showMyColorDialog(context, DialogMyColorData().apply {
                        supportMul = true
                        singleColorData = singleColorAdapter.data
                        mulColorData = multipleColorAdapter.data
                        selectedColor = singleColorAdapter.getSelectedColor()
                        colorSelectedListener = this@MyColorView.colorSelectedListener
                    })
                }

                override fun selectColor(colors: MultiColor) {
                    colorSelectedListener?.mulColorSelected(colors)
                }
            }
        }
        singleColorAdapter = MySingleColorAdapter(context, showAll, isEditing).apply {
            listener = object : MySingleColorAdapter.OnItemClickListener {
                override fun showMore() {
                    DialogUtil.showMyColorDialog(context, DialogMyColorData().apply {
                        supportMul = supportMulColor
                        singleColorData = singleColorAdapter.data
                        mulColorData = multipleColorAdapter.data
                        colorSelectedListener = this@MyColorView.colorSelectedListener
                    })
                }

                override fun addColor() {
                    // The dialog is built anew on each addColor call. Its listener turns the
                    // picked int color into a '#'-prefixed hex string before storing it.
                    selectColorDialog = SelectColorDialog.Builder(context).apply {
                        setColorSelectListener(object : SelectColorDialog.OnColorSelecterListener {
                            override fun onSelectColor(color: Int) {
                                // At most 30 single colors can be stored
                                singleColorAdapter.data?.apply {
                                    // Caps the stored list. With 29 colors a pick is added, making
                                    // 30; with 30 only a toast is shown and nothing is added.
                                    if (size < 30) {
                                        singleColorAdapter.addColor("#" + ColorUtils.intColorToHexRGB(color));
                                    } else {
                                        SingleToast.show(context.applicationContext, context.getString(R.string.color_out_of_empty))
                                    }
                                } ?: throw NullPointerException()
                            }
                        })
                    }.build()
                    // selectColorDialog is assigned only inside addColor, so the lateinit field
                    // holds a value only after the first add.
                    selectColorDialog.show()
                }

                override fun selectColor(color: String) {
                    colorSelectedListener?.singleColorSelected(color)
                }
            }
        }

        rcvSingleColor.adapter = singleColorAdapter
        // Five swatches per row.
        rcvSingleColor.layoutManager = GridLayoutManager(context, 5)

        rcvMultiColor.adapter = multipleColorAdapter
        rcvMultiColor.layoutManager = LinearLayoutManager(context)

        // Visibility is set from the checked tab and the adapter data. On the effect tab the
        // single grid is hidden and the multi list shows only if it has entries. On the color tab
        // the single grid shows when it has entries or while editing, and the multi list is
        // hidden.
        if (rbEffect.isChecked) {
            rcvSingleColor.visibility = View.GONE
            if (multipleColorAdapter.data.isNullOrEmpty()) {
                rcvMultiColor.visibility = View.GONE
            } else {
                rcvMultiColor.visibility = View.VISIBLE
            }
        } else {
            if (!isEditing) {
                if (singleColorAdapter.data.isNullOrEmpty()) {
                    rcvSingleColor.visibility = View.GONE
                } else {
                    rcvSingleColor.visibility = View.VISIBLE
                }
            } else {
                rcvSingleColor.visibility = View.VISIBLE
            }
            rcvMultiColor.visibility = View.GONE
        }
        // The same rule is applied on each tab switch. Only the button that becomes checked acts,
        // so the button that is unchecked changes nothing.
        rbEffect.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                rcvSingleColor.visibility = View.GONE
                if (multipleColorAdapter.data.isNullOrEmpty()) {
                    rcvMultiColor.visibility = View.GONE
                } else {
                    rcvMultiColor.visibility = View.VISIBLE
                }
            }
        }
        rbColor.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                if (!isEditing) {
                    if (singleColorAdapter.data.isNullOrEmpty()) {
                        rcvSingleColor.visibility = View.GONE
                    } else {
                        rcvSingleColor.visibility = View.VISIBLE
                    }
                } else {
                    rcvSingleColor.visibility = View.VISIBLE
                }
                rcvMultiColor.visibility = View.GONE
            }
        }
        btnEditMyColor.setOnClickListener { colorSelectedListener?.onEdit() }
    }

    /**
     * Each callback reads this field when it fires, so a listener set after construction still
     * receives events. While it is null, picks and edit clicks are dropped.
     */
    var colorSelectedListener: OnColorSelectedListener? = null


    /**
     * Blank entries are removed before the adapter is updated; for example ["#FF0000", " "]
     * becomes ["#FF0000"]. A null list leaves both the adapter and the visibility unchanged.
     */
    fun setSingleColorList(data: List<String>?) {
        data?.filter {
            !it.isNullOrBlank()
        }?.apply {
            singleColorAdapter.updateList(this)
            // The grid shows only when the effect tab is not checked and the view is either
            // editing or holds at least one color. An all-blank list while not editing therefore
            // hides it.
            if ((isEditing || isNotEmpty()) && !rbEffect.isChecked) {
                rcvSingleColor.visibility = View.VISIBLE
            } else {
                rcvSingleColor.visibility = View.GONE
            }
        }
    }

    /**
     * A null list changes nothing. An empty list hides the multi list. A list with entries is
     * shown unless the color tab is checked.
     */
    fun setMulColorList(data: List<MultiColor>?) {
        data?.let {
            multipleColorAdapter.updateList(it)
            if (it.isNullOrEmpty()) {
                rcvMultiColor.visibility = View.GONE
            } else {
                if (!rbColor.isChecked) {
                    rcvMultiColor.visibility = View.VISIBLE
                } else {
                    rcvMultiColor.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Sets only the tab state. The lists change visibility through the tab check listeners, and
     * only when a button's checked state actually changes.
     */
    fun setSupportMulColor(isSupport: Boolean) {
        supportMulColor = isSupport
        if (supportMulColor) {
            rgType.visibility = View.VISIBLE
            rbEffect.isChecked = true
            rbColor.isChecked = false
        } else {
            rgType.visibility = View.GONE
            rbEffect.isChecked = false
            rbColor.isChecked = true
        }
    }

    fun getSingleColorList(): MutableList<String> {
        // When the adapter holds no list, a new empty list is returned, so changes made to it do
        // not reach the view.
        return singleColorAdapter.data ?: mutableListOf()
    }

    fun getMulColorList(): MutableList<MultiColor> {
        return multipleColorAdapter.data ?: mutableListOf()
    }

    /**
     * Both overloads forward to the single adapter, so a selection affects only the single-color
     * grid.
     */
    fun setSelectedColor(color: Int) {
        singleColorAdapter.setSelectedColor(color)
    }

    fun setSelectedColor(color: String) {
        singleColorAdapter.setSelectedColor(color)
    }

    /**
     * Has the same effect as assigning colorSelectedListener directly.
     */
    fun setOnColorSelectedListener(onColorSelectedListener: OnColorSelectedListener) {
        this.colorSelectedListener = onColorSelectedListener
    }

    /**
     * singleColorSelected receives the string held by the single adapter, such as the '#'-prefixed
     * hex strings added through addColor. onEdit fires from the edit button in the header row.
     */
    interface OnColorSelectedListener {
        fun singleColorSelected(color: String)
        fun mulColorSelected(colors: MultiColor)
        fun onEdit()
    }
}
