/*
 * Splash screen that asks its view model for the family ID on start and moves to the home page
 * once auto-login is signalled.
 */
package com.soldaren.smartlight.ui

import android.graphics.Color

import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.LogUtil
import com.velrivik.base.utils.RouterRuler
import com.soldaren.smartlight.R
import com.soldaren.smartlight.vm.WelcomeVM

/**
 *
 * :  初始化页面 用来初始化数据
 */

class WelcomeActivity : BaseActivity<WelcomeVM>() {

    /**
     * Hides the title bar and paints the status bar strip black.
     */
    override fun initUi() {
        super.initUi()
        hintTitleView()
        //设置状态栏颜色
        layoutStatusBar?.setBackgroundColor(Color.parseColor("#000000"))
    }

    override fun initData() {
        vm.getFamilyID()
    }

    override fun observeLiveData() {
        // Any emitted autoLogin value opens home and finishes this screen, so Back does not return
        // here.
        vm.autoLogin.observe(this
        ) {
            toHomePage()
            finish()
        }
    }

    private fun toHomePage() {
        RouterRuler.getInstance().startHomeActivity(this)
    }


    override fun getCenterLayoutId(): Int = R.layout.activity_welcome

    override fun removeObserverLiveData() {
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.i("WelcomeActivity   onDestroy")

    }
}
