/*
 * Shows a color-picking dialog configured by a DialogMyColorData. The entity's cancel flags and
 * dismiss listener go to the dialog. Its color lists, multi-color flag, selected color and
 * selection listener are handed to the MyColorView in the layout. After showing, the window height
 * is capped at 480 dp: screens shorter than that get a wrap-content height, and others get a fixed
 * 480 dp height.
 */
package com.velrivik.base.views.dialog

import android.app.Dialog
import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.velrivik.base.R
import com.velrivik.base.entity.DialogMyColorData
import com.velrivik.base.utils.DensityUtil
import com.velrivik.base.views.myColorView.MyColorView

class MyColorDialog(context: Context,entity: DialogMyColorData) :Dialog(context,R.style.dialog_NoTitle){

    init {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_my_color, null)
        if(window!= null){
            window!!.setWindowAnimations(R.style.Dialog_Anim_Scale_center)
        }
        setContentView(dialogView)
        setCancelable(entity.cancelable)
        setCanceledOnTouchOutside(entity.canceledOnTouchOutside)
        setOnDismissListener(entity.dismissListener)
        setView(entity,dialogView)
        show()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()

        wm.defaultDisplay.getMetrics(metrics)


        // Compares the screen height in pixels with 480 dp converted by DensityUtil.dip2px. The
        // fixed height is used only when it fits on the screen.
        if (metrics.heightPixels < (DensityUtil.dip2px(context, 480f))){
            window!!.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }else{
            window!!.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(context, 480f))
        }
    }

    /**
     * 设置视图
     */
    private fun setView(entity: DialogMyColorData, dialogView: View?){
        if(dialogView!= null) {
            val myColorView = dialogView.findViewById<MyColorView>(R.id.my_color_view)
            myColorView.setSupportMulColor(entity.supportMul)
            myColorView.setSingleColorList(entity.singleColorData)
            myColorView.setSelectedColor(entity.selectedColor)
            myColorView.setMulColorList(entity.mulColorData)
            myColorView.colorSelectedListener = entity.colorSelectedListener
        }

    }
}
