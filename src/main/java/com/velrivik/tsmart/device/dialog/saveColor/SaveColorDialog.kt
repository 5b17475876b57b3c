/*
 * Builds and shows a dialog for choosing colors to save. Single colors appear in a five-column
 * grid backed by SelectColorAdapter, and an optional multi-color gradient appears on a
 * LongPolygonView. The selection lives in two places: the adapter's selected list, and the
 * visibility of ivMulColorSelected, which serves as the gradient's selected flag.
 * checkConfirmEnable reads both of these. On confirm, the listener receives the selected single
 * colors, plus the gradient list only while its check mark is visible, and then the dialog
 * dismisses.
 */
package com.velrivik.tsmart.device.dialog.saveColor

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.color.ColorUtil
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.views.polygonView.LongPolygonView
import com.velrivik.tsmart.device.R

/**
 * The constructor does all the setup and calls show(), so creating an instance is enough to
 * display it; entity supplies the data, the listeners and the cancel rules.
 */
class SaveColorDialog (context: Context, entity: DialogSaveColorData) : Dialog(context, R.style
.dialog_NoTitle) {

    private lateinit var btnConfirm : TextView
    private lateinit var adapter : SelectColorAdapter
    private lateinit var ivMulColorSelected : ImageView

    init {
        val dialogView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_choose_color_to_save,null)
        window?.setWindowAnimations(R.style.Dialog_Anim_Scale_center)
        setContentView(dialogView)
        setCancelable(entity.cancelable)
        setCanceledOnTouchOutside(entity.canceledOnTouchOutside)
        setOnDismissListener(entity.dismissListener)
        setView(entity,dialogView)
        show()
        // Window attributes are edited after show() and written back, giving the shown window a
        // 0.8 dim, full width and content height.
        val attributes = window!!.attributes
        attributes.dimAmount = 0.8f
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = attributes
    }

    private fun setView(entity: DialogSaveColorData,dialogView: View?){
        dialogView?.apply {
            btnConfirm = findViewById(R.id.btn_confirm)
           val btnCancel = findViewById<TextView>(R.id.btn_cancel)
            val rcvSingleColor = findViewById<RecyclerView>(R.id.rcv_single_color)
            val longPolygonView = findViewById<LongPolygonView>(R.id.long_polygon_view)
            ivMulColorSelected = findViewById<ImageView>(R.id.iv_mul_color_selected)
            val layoutMulColor = findViewById<RelativeLayout>(R.id.layout_mul_color)
            // Only reads the visibility; replaced below when a multi-color gradient is shown
            longPolygonView.setOnClickListener {
                if(ivMulColorSelected.visibility == View.VISIBLE){
                    ivMulColorSelected.visibility
                }else{
                    ivMulColorSelected.visibility
                }
            }
            // When there are no single colors, the grid is hidden but the empty adapter stays
            // attached, so confirm still passes an empty list.
            adapter = SelectColorAdapter(this@SaveColorDialog.context)
            rcvSingleColor.adapter = adapter
            rcvSingleColor.layoutManager = GridLayoutManager(this@SaveColorDialog.context,5)
             if(!entity.singleColorList.isNullOrEmpty()){
                 adapter.updateList(entity.singleColorList)
             }else{
                 rcvSingleColor.visibility = View.GONE
             }
            adapter.setOnItemClickListener(object :SelectColorAdapter.OnItemClickListener{
                override fun onItemClick(position: Int) {
                    checkConfirmEnable()
                }

            })
            if(!entity.mulColor.isNullOrEmpty()){
                layoutMulColor.visibility = View.VISIBLE
                longPolygonView.setLinearGradientColor(entity.mulColor)
                longPolygonView.setOnClickListener {
                    if(ivMulColorSelected.visibility == View.VISIBLE){
                        ivMulColorSelected.visibility = View.GONE
                    }else{
                        ivMulColorSelected.visibility = View.VISIBLE
                    }
                    checkConfirmEnable()
                }
                // The stroke uses color_stroke when some gradient color is close to the dialog
                // background or very dark; otherwise it uses the dialog background color.
                if (needStroke(entity.mulColor!!)) {
                    longPolygonView.setStrokeColor(ContextCompat.getColor(this@SaveColorDialog.context, R.color.color_stroke))
                }else{
                    longPolygonView.setStrokeColor(ContextCompat.getColor(this@SaveColorDialog.context, R.color.dialog_bg_color))
                }
                //根据亮度设置对勾图标
                val colorStr = if(entity.mulColor!![6].equals("null",true)) "E5E5E5" else entity.mulColor!![6].replace("#","")
                // When usingWhiteOrBlackText is false, a brightness of 30 or more picks the white
                // hook and anything lower picks black; when it is true, black is always used.
                if (!ColorUtils.usingWhiteOrBlackText(colorStr)) {
                    if (ColorUtils.getRgbBrightness(Color.parseColor("#$colorStr")) >= 30){
                        ivMulColorSelected.setImageResource(R.drawable.white_hook_icon)
                    }else{
                        ivMulColorSelected.setImageResource(R.drawable.black_hook_icon)
                    }
                } else {
                    ivMulColorSelected.setImageResource(R.drawable.black_hook_icon)
                }
            }else{
                layoutMulColor.visibility = View.GONE
            }

            btnCancel.setOnClickListener {
                dismiss()
            }
            btnConfirm.setOnClickListener {
                // The single colors passed here are the adapter's own live list, not a copy.
                if(entity.confirmListener != null){
                    if(ivMulColorSelected.visibility == View.VISIBLE){
                        entity.confirmListener?.onConfirm(adapter.getSelectedColors(),entity.mulColor)
                    }else{
                        entity.confirmListener?.onConfirm(adapter.getSelectedColors(),null)
                    }
                }
                dismiss()
            }
        }
    }

    /**
     * Returns true at the first entry that is not "null" and that compareColor finds within 2f of
     * dialog_bg_color, or whose brightness is under 10. An empty list, or one with only "null"
     * entries, gives false. Every other entry must parse with Color.parseColor or it throws.
     */
    private fun needStroke(list: List<String>): Boolean {
        for (i in list.indices) {
            if (list[i].equals("null",true)) {
                continue
            }
            if (ColorUtil.compareColor(Color.parseColor(list[i]), ContextCompat.getColor(context, com.velrivik.base.R.color.dialog_bg_color), 2f)) {
                return true
            }
            if (ColorUtils.getRgbBrightness(Color.parseColor(list[i])) < 10) {
                return true
            }
        }
        return false
    }

    /**
     * Confirm is enabled when the gradient is selected or at least one single color is selected.
     * It is recomputed only on clicks, so before the first click the button keeps the state the
     * layout gives it.
     */
    private fun checkConfirmEnable(){
        btnConfirm.isEnabled = !(ivMulColorSelected.visibility != View.VISIBLE && adapter.getSelectedColors().isEmpty())
    }

}
