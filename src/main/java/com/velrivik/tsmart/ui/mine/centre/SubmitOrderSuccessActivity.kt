/*
 * Confirmation screen shown after an order; closing it by confirm or back always returns
 * RESULT_OK, so the caller finishes as well.
 */
package com.velrivik.tsmart.ui.mine.centre

import android.view.View
import android.widget.TextView

import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.tsmart.home.R

class SubmitOrderSuccessActivity : BaseActivity<BaseViewModel>() {

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_submit_order_success
    }

    override fun initUi() {
        super.initUi()
        showTitle("Order Submitted", R.color.white2)
        showBack()

        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
    }

    override fun observeLiveData() {
    }

    override fun removeObserverLiveData() {
    }

    /**
     * tv_confirm is the only registered view, so any click here closes the screen.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Back also reports RESULT_OK, so the order screen closes too.
     */
    override fun onBackPressed() {
        setResult(RESULT_OK)
        finish()
    }
}
