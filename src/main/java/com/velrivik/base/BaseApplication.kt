/*
 * Serves as the Application base for modules: onCreate stores the instance in baseApp, runs the
 * initCloud hook, then initializes RouterRuler.
 */
package com.velrivik.base

import android.app.Application
import com.velrivik.base.utils.RouterRuler

/*
 * BaseApplication
 * 模块的application,各模块继承该类
 *
 */

open class BaseApplication : Application() {

    open fun initCloud() {

    }

    open fun releaseCloud() {

    }

    companion object {
        lateinit var baseApp: BaseApplication
    }

    override fun onCreate() {
        super.onCreate()
        // baseApp is assigned before initCloud runs, so overrides can already read it.
        baseApp = this
        //初始化云平台
        initCloud()

        //路由注册
        RouterRuler.getInstance().init(this, true)
    }

}
