/*
 * Walks the user through granting coarse and fine location permission, and through turning on GPS,
 * before handing control to a subclass. checkLocationPermission reads the rationale flag, the
 * current grant state and a stored boolean. From these it chooses to show an explanatory dialog,
 * show a go-to-settings dialog, or ask permissionsManager for the permissions directly. The shared
 * requestPermissionCallBack stores each outcome in SPHelper. On success it checks GPS, showing a
 * location-settings dialog if GPS is off and calling getPermissionSuccess otherwise.
 */
package com.velrivik.tsmart.device.ui.setting.network

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.PermissionsManager
import com.velrivik.base.utils.SPHelper
import com.velrivik.tsmart.device.R

/**
 * Subclasses implement getPermissionSuccess and call checkLocationPermission to begin the flow.
 */
abstract class BaseNeedLocationPermissionActivity<T : BaseViewModel> : BaseActivity<T>() {
    /**
     * This code goes with every request made here, and the success callback compares against it,
     * so only results from this class's requests proceed.
     */
    private val PERMISSION_REQUEST_CODE_LOCALTION = 99
    /**
     * Each dialog data field is built once, by its matching init function, before it is shown.
     * Reading one earlier throws UninitializedPropertyAccessException.
     */
    lateinit var locationPermissionData : DialogCommonData
    lateinit var permissionData : DialogCommonData
    lateinit var gpsData : DialogCommonData

    /**
     * Example: the rationale flag is false and the permission is denied. If the stored flag is
     * true, the explanatory dialog appears and its agree button sends the request. If the stored
     * flag is false, the settings dialog appears. When the rationale flag is true, the user has
     * denied the permission before, so only the settings dialog is shown.
     */
    protected fun checkLocationPermission() {
        var canPermission = ActivityCompat.shouldShowRequestPermissionRationale(this,android.Manifest.permission.ACCESS_FINE_LOCATION)
        if(!canPermission){
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED){
                //第一次申请
                var isFristApply = SPHelper.getBoolean("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION",true)
                if(isFristApply){
                    initLocationPermissionData()
                    DialogUtil.showCommonTipDialog(this,locationPermissionData)
                }else{
                    initPermissionDialogData()
                    // The message is set again each time because permissionData is built once and
                    // the same object is shown on every call.
                    permissionData.msg = getString(R.string.user_location_permission_tip2)
                    DialogUtil.showCommonTipDialog(this,permissionData)
                }
            }else{
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    //已拒绝过，提示用户去设置中打开权限
                    initPermissionDialogData()
                    permissionData.msg = getString(R.string.user_location_permission_tip2)
                    DialogUtil.showCommonTipDialog(this,permissionData)
                } else {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
                        // Whatever the storage-permission check returns, the request is the same:
                        // coarse and fine location, with the same code and callback.
                        permissionsManager?.requestPermissions(
                            PERMISSION_REQUEST_CODE_LOCALTION,
                            requestPermissionCallBack,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    }else{
                        permissionsManager?.requestPermissions(
                            PERMISSION_REQUEST_CODE_LOCALTION,
                            requestPermissionCallBack,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    }
                }
            }
        }else{
            // A true rationale flag means the user has already denied the permission at least
            // once, so the dialog sends them to app settings.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                //已拒绝过，提示用户去设置中打开权限
                initPermissionDialogData()
                permissionData.msg = getString(R.string.user_location_permission_tip2)
                DialogUtil.showCommonTipDialog(this,permissionData)
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED){
                    permissionsManager?.requestPermissions(
                        PERMISSION_REQUEST_CODE_LOCALTION,
                        requestPermissionCallBack,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION)
                }else{
                    permissionsManager?.requestPermissions(
                        PERMISSION_REQUEST_CODE_LOCALTION,
                        requestPermissionCallBack,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION)
                }
            }
        }
    }

    /**
     * After the first call this returns early, so the app name is formatted into the message only
     * once.
     */
    private fun initLocationPermissionData() {
        if(this::locationPermissionData.isInitialized){
            return
        }
        locationPermissionData = DialogCommonData().apply {
            title = getString(R.string.tips_common)
            msg = String.format(getString(R.string.user_location_permission_tip), getString(R.string.app_name));
            msgGravity = Gravity.CENTER
            leftBtnText = getString(R.string.user_agree)
            leftClick = View.OnClickListener {
                // The dialog is dismissed before requesting, and the answer arrives through
                // requestPermissionCallBack.
                DialogUtil.dismissDialog()
                permissionsManager?.requestPermissions(
                    PERMISSION_REQUEST_CODE_LOCALTION,
                    requestPermissionCallBack,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION)
            }
        }
    }

    /**
     * The cancel button only dismisses. The go-settings button opens this app's system details
     * page, addressed by a package: URI built from packageName.
     */
    private fun initPermissionDialogData(){
        if(this::permissionData.isInitialized){
            return
        }
        permissionData = DialogCommonData().apply {
            title = getString(R.string.tips_common)
            msg = getString(R.string.user_location_permission_tip2)
            msgGravity = Gravity.CENTER
            leftBtnText = getString(R.string.cancel)
            rightBtnText = getString(R.string.go_setting)

            leftClick = View.OnClickListener {
                DialogUtil.dismissDialog()
            }
            rightClick = View.OnClickListener {
                DialogUtil.dismissDialog()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.parse("package:" + packageName)
                startActivity(intent)
            }
        }
    }

    abstract fun getPermissionSuccess()

    /**
     * This is built when the activity is constructed and passed to every permission request, so
     * all outcomes meet here.
     */
    private val requestPermissionCallBack =  object : PermissionsManager.RequestPermissionCallBack {
        override fun onPermissionsSuccess(requestCode: Int) {
            if (requestCode == PERMISSION_REQUEST_CODE_LOCALTION) {
                // Writing true means a later denied state shows the explanatory dialog again
                // rather than the settings dialog.
                SPHelper.put("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION",true)
                // On API 23 and above, a grant is not enough: GPS must also be on before
                // getPermissionSuccess runs. The !! throws if permissionsManager is null at this
                // point.
                if(Build.VERSION.SDK_INT >= 23){
                    if(!permissionsManager!!.isGPSOpen){
                        initGpsDialogData()
                        DialogUtil.showCommonTipDialog(this@BaseNeedLocationPermissionActivity,gpsData)
                    }else{
                        getPermissionSuccess()
                    }
                }else{
                    getPermissionSuccess()
                }
            }
        }

        // The request code is not checked here, so any failure shows the toast and stores false,
        // which routes the next attempt to the settings dialog.
        override fun onPermissionsFailure(requestCode: Int) {
            playToast(R.string.no_location_permission_tips)
            SPHelper.put("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION",false)
        }
    }

    /**
     * This reuses the permission message text. Its go-settings button opens the system location
     * source settings with request code 0, and this class does not read that result.
     */
    private fun initGpsDialogData(){
        if(this::gpsData.isInitialized){
            return
        }
        gpsData = DialogCommonData().apply {
            title = getString(R.string.tips_common)
            msg = getString(R.string.user_location_permission_tip2)
            msgGravity = Gravity.CENTER
            leftBtnText = getString(R.string.cancel)
            rightBtnText = getString(R.string.go_setting)

            leftClick = View.OnClickListener {
                DialogUtil.dismissDialog()
            }
            rightClick = View.OnClickListener {
                DialogUtil.dismissDialog()
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivityForResult(intent, 0)
            }
        }
    }


}
