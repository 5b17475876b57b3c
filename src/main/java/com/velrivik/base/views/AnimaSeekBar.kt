/*
 * Builds a slider from an inflated layout that holds two seek bars kept in step: a small bar that
 * takes touches and a big bar that is shown only while the user drags. The small bar's listener
 * copies each progress change to the big bar, the percent label and the right-hand overlay, then
 * forwards it to the caller's OnSeekBarChangeListener. setProgress and showProgress drive the bars
 * from code and keep the stored progress apart from what is displayed, so hiding progress shows 0
 * while the real value is kept. setBlackStyle swaps the drawables and text color between a dark
 * and a light look.
 */
package com.velrivik.base.views

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat

import com.velrivik.base.R

class AnimaSeekBar(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : RelativeLayout(context, attrs, defStyleAttr) {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context) : this(context, null)

    private var progress = 0
    private var showProgress = true
    private var enbale = false

    private lateinit var seekbarBig: AppCompatSeekBar
    private lateinit var seekbarSmall: AppCompatSeekBar
    private lateinit var image: ImageView
    private lateinit var tvPercent: TextView
    private lateinit var layoutBigSeekbar: RelativeLayout

    private lateinit var imageRight:View

    /**
     * Kotlin runs this block before the seekbarChangeListener initializer further down, so a
     * listener assigned from here would be reset to null.
     */
    init {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true

        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SelectColorView)
            typedArray.recycle()
        }
        // The layout is inflated with attachToRoot false and added only after init(mView) has
        // looked up every child on mView.
        val mView = LayoutInflater.from(context).inflate(R.layout.layout_anima_seek_bar, this, false)
        init(mView)
        addView(mView)
        enbale = true
    }


    private fun init(root: View) {
        seekbarBig = root.findViewById(R.id.seekbar_big)
        seekbarSmall = root.findViewById(R.id.seekbar_small)
        image = root.findViewById(R.id.image)
        tvPercent = root.findViewById(R.id.tv_percent)
        layoutBigSeekbar = root.findViewById(R.id.layout_big_seekbar)
        imageRight = root.findViewById(R.id.image_right)

        // This call must come after the lookups above because it writes to those lateinit views.
        setBlackStyle(false)
        seekbarSmall.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                Log.i("SeekBarLog", "onProgressChanged")
                seekbarBig.progress = progress
                // The label is one more than progress, so 0 reads 1% and 49 reads 50%.
                findViewById<TextView>(R.id.tv_percent).text = "${progress + 1}%";
                setRightView(progress)
                // Views swap only on a user drag while the big bar is hidden; alpha 0, unlike
                // GONE, keeps the small bar laid out and still receiving the touch stream.
                if (fromUser && layoutBigSeekbar.visibility == View.GONE) {
                    image.visibility = View.GONE
                    layoutBigSeekbar.visibility = View.VISIBLE
                    seekbarSmall.alpha = 0f
                }
                seekbarChangeListener?.onProgressChanged(seekBar, progress, fromUser)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                Log.i("SeekBarLog", "onStopTrackingTouch")
                if (seekBar != null) {
                    seekbarChangeListener?.onStopTrackingTouch(seekBar.progress)
                    tvPercent.text = "${seekBar.progress + 1}%";
                }

                // Undoes the swap from onProgressChanged when the finger lifts, bringing back the
                // icon and an opaque small bar.
                if (layoutBigSeekbar.visibility == View.VISIBLE) {
                    image.visibility = View.VISIBLE
                    layoutBigSeekbar.visibility = View.GONE
                    seekbarSmall.alpha = 1f
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
        })

    }

    /**
     * Integer math shrinks the overlay as progress rises: with width 300 and progress 33 the width
     * becomes 300 - 9900/99 = 200 and alpha 1 - 0.33 = 0.67; before layout, width is 0.
     */
    private fun setRightView(progress: Int) {
        val layoutParams = imageRight.layoutParams
        layoutParams.width = width -width * progress/99
        imageRight.layoutParams = layoutParams
        imageRight.alpha = 1 -(progress.toFloat()/100)
    }

    fun setBlackStyle(isBlack: Boolean) {
        if (isBlack) {
            seekbarSmall.progressDrawable = ContextCompat.getDrawable(context, R.drawable.device_list_seekbar_style_black)
            seekbarSmall.thumb = ContextCompat.getDrawable(context, R.drawable.device_list_seekbar_thumb_black)
            seekbarBig.thumb = ContextCompat.getDrawable(context, R.drawable.device_list_seekbar_thumb_black_big)
            tvPercent.setTextColor(Color.parseColor("#000000"))
            image.setImageResource(R.drawable.bulb_brightness_icon_dark)
        } else {
            seekbarSmall.progressDrawable = ContextCompat.getDrawable(context, R.drawable.device_list_seekbar_style_white)
            seekbarSmall.thumb = ContextCompat.getDrawable(context, R.drawable.device_list_seekbar_thumb_white)
            seekbarBig.thumb = ContextCompat.getDrawable(context, R.drawable.device_list_seekbar_thumb_white_big)
            image.setImageResource(R.drawable.bulb_brightness_icon_white)
            tvPercent.setTextColor(Color.parseColor("#ffffff"))
        }
    }

    /**
     * The real value is stored even when display is off; then both bars show 0 while the label and
     * overlay follow the stored value. A changed value on seekbarSmall makes SeekBar call the
     * listener above with fromUser false.
     */
    fun setProgress(progress: Int) {
        Log.i("SeekBarLog", "setProgress")
        this.progress = progress
        if (showProgress) {
            seekbarSmall.progress = progress
            seekbarBig.progress = progress
        } else {
            seekbarSmall.progress = 0
            seekbarBig.progress = 0
        }
        tvPercent.text = "${progress + 1}%";
        setRightView(progress)
    }

    /**
     * Reads the big bar, so it returns 0 instead of the stored value while display is off.
     */
    fun getProgress(): Int {
        return seekbarBig.progress
    }

    var seekbarChangeListener: OnSeekBarChangeListener? = null

    fun setOnSeekBarChangeListener(listener: OnSeekBarChangeListener) {
        this.seekbarChangeListener = listener
    }

    override fun setEnabled(enbale: Boolean) {
        this.seekbarSmall.isEnabled = enbale
    }

    /**
     * Setting the small bar here also updates the big bar through its listener.
     */
    fun showProgress(isShow: Boolean) {
        this.showProgress = isShow;
        if (isShow) {
            tvPercent.visibility = View.VISIBLE
            seekbarSmall.progress = progress
            tvPercent.text = "${progress + 1}%";
        } else {
            tvPercent.visibility = View.GONE
            seekbarSmall.progress = 0
        }
    }

    /**
     * onStopTrackingTouch gets only the final value; onProgressChanged also hears changes made
     * from code.
     */
    interface OnSeekBarChangeListener {
        fun onStopTrackingTouch(progress: Int)
        fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean)
    }
}
