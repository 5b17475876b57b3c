/*
 * Shows a full-screen, dimmed color picker whose pages come from DialogPageAdapter inside a
 * ViewPager, with three indicator images that follow the selected page. A color picked on a page
 * travels through the adapter's onSelectColor callback to the outer listener. The dialog then
 * closes only if isChooseColor was set, and only Builder.chooseColor can set it because the setter
 * is private. The Builder creates the dialog as soon as it is constructed, so each chained setter
 * acts on a fully initialized instance, and build returns that same object.
 */
package com.velrivik.base.views.dialog.selectColor

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.velrivik.base.R

class SelectColorDialog(context: Context) : Dialog(context,R.style.dialog_NoTitle) {

    /**
     * When true, the dialog dismisses itself right after passing a picked color on; it defaults to
     * false, so by default the dialog stays open.
     */
    private var isChooseColor = false
    private lateinit var indexImage1:ImageView
    private lateinit var indexImage2:ImageView
    private lateinit var indexImage3:ImageView
    /**
     * If this is null, picked colors are dropped and the dialog stays open even when isChooseColor
     * is true.
     */
    var listener:OnColorSelecterListener?=null
    private lateinit var dialogView: View
    private lateinit var adapter: DialogPageAdapter
    init {
        // The view is inflated with no parent, so the root layout's size params are ignored; the
        // full-screen size comes from the window attributes set further down.
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_select_color,null)
        val window = window
        if (null != window){
            window.setWindowAnimations(R.style.Dialog_Anim_Scale_center)
            window.setBackgroundDrawableResource(android.R.color.transparent)
        }

        indexImage1 = dialogView.findViewById(R.id.index1)
        indexImage2 = dialogView.findViewById(R.id.index2)
        indexImage3 = dialogView.findViewById(R.id.index3)
        dialogView.findViewById<ImageView>(R.id.btn_cancel).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
            }

        })
        // A tap on the root that no child consumes closes the dialog, which stands in for
        // outside-touch dismissal because that is turned off below.
        dialogView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
            }

        })
        adapter = DialogPageAdapter(context)
        dialogView.findViewById<ViewPager>(R.id.vp_content).setAdapter(adapter)
        // Through these callbacks a page can report a color, ask the pager to smooth-scroll to
        // another page, or close the dialog.
        adapter.setListener(object :DialogPageAdapter.OnOperateListener{
            override fun onSelectColor(color: Int) {
                listener?.let {
                    it.onSelectColor(color)
                    // The listener receives the color before dismiss runs.
                    if (isChooseColor) dismiss()
                }
            }

            override fun onShowPage(page: Int) {
                dialogView.findViewById<ViewPager>(R.id.vp_content).setCurrentItem(page,true)
            }

            override fun onClose() {
                dismiss()
            }

        })
        dialogView.findViewById<ViewPager>(R.id.vp_content).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {


            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Exactly one indicator gets the index1 drawable and the other two get index2; a
            // position above 2 leaves the indicators unchanged.
            override fun onPageSelected(position: Int) {
                when(position){
                    0->{
                        indexImage1.setImageResource(R.drawable.index1)
                        indexImage2.setImageResource(R.drawable.index2)
                        indexImage3.setImageResource(R.drawable.index2)
                    }
                    1->{
                        indexImage1.setImageResource(R.drawable.index2)
                        indexImage2.setImageResource(R.drawable.index1)
                        indexImage3.setImageResource(R.drawable.index2)
                    }
                    2->{
                        indexImage1.setImageResource(R.drawable.index2)
                        indexImage2.setImageResource(R.drawable.index2)
                        indexImage3.setImageResource(R.drawable.index1)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        setContentView(dialogView)
        val dialogWindow = this.window
        // With MATCH_PARENT for both width and height the window covers the screen, and a
        // dimAmount of 0.8 darkens what lies behind it.
        val lp = dialogWindow!!.attributes

       lp.dimAmount = 0.8f

        lp.width = WindowManager.LayoutParams.MATCH_PARENT

        lp.height = WindowManager.LayoutParams.MATCH_PARENT

        dialogWindow.setAttributes(lp)

        // The back key and outside touches do not cancel the dialog, so it closes only through the
        // cancel button, a tap on the root, the adapter's onClose, or a pick when isChooseColor is
        // set.
        this.setCancelable(false)

        this.setCanceledOnTouchOutside(false)
    }

    /**
     * Only forwards the color; the adapter decides how it is shown.
     */
    fun setCurrentColor(color:Int){
        adapter.setCurrentColor(color)
    }

    private fun setIsChooseColor(isChooseColor:Boolean){
        this.isChooseColor = isChooseColor
    }

    fun setColorSelectListener(listener: OnColorSelecterListener){
        this.listener = listener
    }








    /**
     * Declared as a fun interface so Kotlin callers can pass a lambda.
     */
    fun interface OnColorSelecterListener{
        fun onSelectColor(color:Int)
    }

    /**
     * Each setter returns the same Builder for chaining, and calling build more than once returns
     * the same dialog every time.
     */
    class Builder(context:Context){
        var dialog:SelectColorDialog = SelectColorDialog(context)

        fun chooseColor(isChooseColor: Boolean):Builder{
            dialog.setIsChooseColor(isChooseColor)
            return this
        }

        fun setCurrentColor(color: Int):Builder{
            dialog.setCurrentColor(color)
            return this
        }

        fun setColorSelectListener(listener: OnColorSelecterListener):Builder{
            dialog.setColorSelectListener(listener)
            return this
        }

        fun build():SelectColorDialog{
            return dialog
        }

    }
}
