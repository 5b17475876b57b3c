/*
 * Configures the cloud SDK, its hosts and MQTT link, UI defaults and the Bluetooth managers at
 * startup, and handles forced account logouts. The kick callback registered in onCreate throttles
 * repeats, posts list-clearing EventBus events, disconnects Bluetooth and routes to login, either
 * at once through gotoLogin or through the confirm button of showDialog; both use the activity
 * that ActivityManager reports as current.
 */
package com.soldaren.smartlight

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatDelegate

import com.qn.device.listener.QNResultCallback
import com.qn.device.out.QNBleApi
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.header.ClassicsHeader
import com.velrivik.base.BaseApplication
import com.velrivik.base.constant.Constant
import com.velrivik.base.db.DeviceDBManager
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.event.Event
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.lib.httplib.http.impl.HttpClient
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.interfaces.AccountKickCallback
import com.velrivik.tsmart.interfaces.ICloudDeviceManager
import com.velrivik.tsmart.interfaces.ICloudMqttManager
import com.velrivik.tsmart.interfaces.ICloudUserManager
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.interfaces.TSmartEnvironment
import com.velrivik.tsmart.ui.ActivityLogin
import com.velrivik.tsmart.utils.AppLanguageUtils
import com.velrivik.tsmart.utils.Languages
import com.soldaren.blelib.BleDeviceManager

import org.greenrobot.eventbus.EventBus

class MyApp : BaseApplication() {
    private var isLogout = false
    override fun onCreate() {
        super.onCreate()
        TSmartApi.init(this, 3, true)
        HttpClient.instance().addVerifyHosts("www.app-host.example")
        TSmartEnvironment.setHttpUserHost("https://us-user-api.service.example/user-api")
        TSmartEnvironment.setHttpDeviceHost("https://us-device-api.service.example/device-api")
        TSmartEnvironment.setMqttHost("us-mqtt.service.example")

        AppLanguageUtils.setSettingLanguage(Languages.ENGLISH)

        // Links are made both ways: the MQTT instance holds the user and device managers, and each
        // manager holds the MQTT instance.
        AppMqtt.instance().init(this)
        AppMqtt.instance().setCloudUser(TSmartApi.TSmartUser() as ICloudUserManager?)
        AppMqtt.instance().setCloudDeviceManager(
            TSmartApi.TSmartDevice() as ICloudDeviceManager?)
        TSmartApi.TSmartDevice().setCloudMqtt(AppMqtt.instance() as ICloudMqttManager?)
        TSmartApi.TSmartUser().setCloudMqtt(AppMqtt.instance() as ICloudMqttManager?)

        TSmartApi.TSmartUser()?.setKickCallback(object : AccountKickCallback {
            override fun onAccountKick(i: Int, s: String?) {
                val t = System.currentTimeMillis()
                Log.i("KickLog", "$i $s ${t-lastKickCallbackTime}")
                // Drops any kick within 2000 ms of the last accepted one: accepted at t=10000, one
                // at 11500 is ignored without moving the mark, so one at 12100 is handled; the
                // mark starts at 0, so the first kick passes.
                if(t-lastKickCallbackTime<2*1000)
                    return
                lastKickCallbackTime = t
                //异地登录
                if (i == 200302) {
                    showDialog(i, s!!)
                } else {//账号信息过期
                    Constant.FAMILYID = ""
                    gotoLogin(i)
                }
                // These posts and the Bluetooth disconnect run for every accepted kick, whichever
                // branch was taken.
                EventBus.getDefault()
                    .post(Event().apply { type = Event.TYPE_CLEAR_DEVICE_LIST })
                EventBus.getDefault()
                    .post(Event().apply { type = Event.TYPE_CLEAR_SCENE_LIST })

                EventBus.getDefault()
                    .post(Event().apply { type = Event.TYPE_REFRESH_USER_INFO })

                BleDeviceManager.getInstance().disconnect();
            }
        })

        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context: Context, _: RefreshLayout ->
            ClassicsHeader(context) //指定为经典Header，默认是 贝塞尔雷达Header
        }


        // The stored theme ID is passed straight through as the night-mode value.
        AppCompatDelegate.setDefaultNightMode(SPHelper.getThemeID())

        BleDeviceManager.getInstance().init(this)
        DeviceDBManager.getInstance().init(this)

        iniQNBle()

    }
    private var lastKickCallbackTime:Long=0L
    private fun iniQNBle() {
        val qnBleApi = QNBleApi.getInstance(this)

        // 中诚qn 配置文件 id
        val id = "YOUR_QN_APP_ID"

        // 中诚qn 配置文件路径
        val url = "file:///android_asset/YOUR_QN_APP_ID.qn"
        // The result code is ignored and only the message is logged, so a failed SDK init does not
        // stop startup.
        qnBleApi.initSdk(id, url, QNResultCallback { code, msg ->
            Log.d("BaseApplication", "初始化文件$msg")
        })
    }

    override fun onTerminate() {
        // Releases the Bluetooth manager that onCreate initialised, before the base teardown.
        BleDeviceManager.getInstance().release(this)
        super.onTerminate()
    }


    private fun showDialog(code: Int, msg: String) {
        val data = DialogCommonData()
        data.title = getString(R.string.tick_title)
        data.msg = getString(R.string.tick_content)
        // Confirm dismisses the dialog and opens login only when some activity is current and it
        // is not already the login screen, so no second login page is stacked.
        data.rightClick =
            View.OnClickListener {
                DialogUtil.dismissDialog()

                if (ActivityManager.getManager().currentActivity != null) {
                    if (ActivityManager.getManager().currentActivity !is ActivityLogin) {
                        gotoLogin(code)
                    }

                }

            }
        data.rightBtnText = getString(R.string.confirm)
        DialogUtil.showTickDialog(
            ActivityManager.getManager().currentActivity,
            data
        )
    }

    private fun gotoLogin(code: Int) {
        DialogUtil.dismissDialog()
        val bundle = Bundle()
        Log.i("KickLog", ActivityManager.getManager().currentActivity.javaClass.simpleName)
        // Outside UserCentreActivity and HomePageActivity, matched by simple class name, the whole
        // stack is closed and login gets an empty bundle; on those two the stack is kept and the
        // kick code is passed under "code".
        if (ActivityManager.getManager().currentActivity.javaClass.simpleName != "UserCentreActivity"
            && ActivityManager.getManager().currentActivity.javaClass.simpleName != "HomePageActivity") {
            ActivityManager.getManager().closeAllActivity()
            Log.i("KickLog", "closeAllActivity")
        } else {
            bundle.putInt("code", code)
        }
        RouterRuler.getInstance().startLoginActivity(ActivityManager.getManager().currentActivity, bundle)
    }
}
