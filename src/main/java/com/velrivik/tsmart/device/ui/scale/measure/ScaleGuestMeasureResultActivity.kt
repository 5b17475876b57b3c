/*
 * Shows a single scale measurement for a guest, passed in by the caller, using the shared
 * measurement result screen. initData reads the measurement and user from the intent. initUi then
 * hides refresh, settings and the trend block, draws the data in the user's weight unit and
 * tightens the margins of the data card. The close button is the only control handled here, and no
 * live data is observed.
 */
package com.velrivik.tsmart.device.ui.scale.measure

import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velrivik.base.BaseViewModel
import com.velrivik.base.net.entity.ScaleHistoryDetailEntity
import com.velrivik.base.net.entity.ScaleUserEntity
import com.velrivik.base.utils.DensityUtil
import com.velrivik.tsmart.device.R

class ScaleGuestMeasureResultActivity : BaseScaleMeasureResultActivity<BaseViewModel>() {
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_scale_detail
    }

    /**
     * Set only from the "result" extra in initData and read by initUi when drawing the values.
     */
    lateinit var data: ScaleHistoryDetailEntity//测量数据

    override fun initData() {
        super.initData()
        // Both the "result" and "user" extras must be present, since the !! throws a
        // NullPointerException if either is missing.
        data = intent.getParcelableExtra("result")!!
        user = intent.getParcelableExtra<ScaleUserEntity>("user")!!
    }

    override fun initUi() {
        super.initUi()
        hintTitleView()
        findViewById<ImageView>(R.id.btn_close).setImageResource(R.drawable.scale_white_delete_icon2)
        findViewById<SmartRefreshLayout>(R.id.layout_refresh).setEnableRefresh(false)
        findViewById<ImageView>(R.id.btn_setting).visibility = View.GONE
        findViewById<ImageView>(R.id.btn_close).setOnClickListener(this)
        // Relies on data and user having been set by initData, because lateinit properties throw
        // if they are read before assignment.
        updateDataUi(data, user.weightUnit)

        findViewById<View>(R.id.layout_trend).visibility = View.GONE
        val dataParams = findViewById<View>(R.id.layout_data).layoutParams as ConstraintLayout.LayoutParams
        // With the trend block gone, the data card gets 8dp left and right, 7dp top and 0 bottom,
        // converted to pixels for this screen's density.
        dataParams.setMargins(
            DensityUtil.dip2px(this, 8f), DensityUtil.dip2px(this, 7f),
            DensityUtil.dip2px(this, 8f), 0
        )
        // The changed params are assigned back to the view so the new margins are applied.
        findViewById<View>(R.id.layout_data).layoutParams = dataParams

    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.btn_close) {
            finish()
        }
    }

    /**
     * Left empty because this screen has no live data to watch.
     */
    override fun observeLiveData() {

    }

    override fun removeObserverLiveData() {

    }
}
