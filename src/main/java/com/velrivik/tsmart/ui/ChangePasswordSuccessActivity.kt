/*
 * Confirms a completed password change: the confirm button and the back key both set RESULT_OK and
 * finish, so the screen that started this one for result can react to it.
 */
package com.velrivik.tsmart.ui

import android.view.View
import android.widget.TextView
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.tsmart.user.R

class ChangePasswordSuccessActivity:BaseActivity<BaseViewModel>() {
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_change_pwd_sucess
    }

    override fun initUi() {
        super.initUi()
        showTitle(getString(R.string.user_change_password_title))
        showBack()
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
    }

    override fun observeLiveData() {
    }

    override fun removeObserverLiveData() {
    }

    /**
     * Back is overridden so that leaving this way reports success, just like tv_confirm, rather
     * than a cancel.
     */
    override fun onBackPressed() {
        setResult(RESULT_OK)
        finish()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when(v){
            findViewById<TextView>(R.id.tv_confirm)->{
                setResult(RESULT_OK)
                finish()
            }
        }
    }
}
