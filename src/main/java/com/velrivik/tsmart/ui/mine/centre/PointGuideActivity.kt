/*
 * Static points guide screen that only sets the title and back button over its layout and observes
 * no data.
 */
package com.velrivik.tsmart.ui.mine.centre

import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.tsmart.home.R

class PointGuideActivity : BaseActivity<BaseViewModel>() {
    override fun getCenterLayoutId(): Int = R.layout.activity_point_guide

    override fun initUi() {
        super.initUi()
        showTitle("Points Guide", R.color.white2)
        showBack()
    }

    override fun observeLiveData() {

    }

    override fun removeObserverLiveData() {

    }
}
