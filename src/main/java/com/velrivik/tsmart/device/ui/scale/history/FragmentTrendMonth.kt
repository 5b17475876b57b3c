/*
 * Gives BaseFragment the fragment_trend_month layout under a BaseTrendVM; its UI, live-data, data
 * and listener hooks do no work.
 */
package com.velrivik.tsmart.device.ui.scale.history

import com.velrivik.base.BaseFragment
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.vm.scale.history.BaseTrendVM

class FragmentTrendMonth : BaseFragment<BaseTrendVM>() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_trend_month
    }

    override fun initUi() {
    }

    override fun initLiveData() {
    }

    override fun initData() {
    }

    override fun initListener() {
    }
}
