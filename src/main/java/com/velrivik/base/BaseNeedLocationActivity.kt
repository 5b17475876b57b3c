/*
 * Base activity that runs a location permission flow and then hands control to the subclass
 * through getPermissionSuccess. A subclass calls checkLocationPermission. It either asks
 * permissionsManager for coarse and fine location, or shows a dialog leading to this app's
 * settings screen once a stored flag records a failed request. The shared callback writes the
 * outcome into that flag. When isGPSOpen() is false, the callback shows a location settings dialog
 * instead of reporting success.
 */
package com.velrivik.base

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

import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.PermissionsManager
import com.velrivik.base.utils.SPHelper

@Suppress("PrivatePropertyName")
abstract class BaseNeedLocationActivity<T : BaseViewModel> :
    BaseActivity<T>() {
    /**
     * Built lazily, at most once per activity instance, by the matching init function. Reading one
     * before that function runs throws UninitializedPropertyAccessException.
     */
    private lateinit var gpsData: DialogCommonData
    private lateinit var permissionData: DialogCommonData
    private lateinit var locationPermissionData: DialogCommonData

    /**
     * Shared by every request here; onPermissionsSuccess ignores results carrying any other code.
     */
    private val PERMISSION_REQUEST_CODE_LOCALTION = 99
    private val requestPermissionCallBack: PermissionsManager.RequestPermissionCallBack = object : PermissionsManager.RequestPermissionCallBack {
        override fun onPermissionsSuccess(requestCode: Int) {
            if (requestCode == PERMISSION_REQUEST_CODE_LOCALTION) {
                // Storing true here and false on failure lets checkLocationPermission choose
                // between requesting again and opening the settings dialog.
                SPHelper.put("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION", true)
                // On API 23 and up, a grant with isGPSOpen() false shows the location settings
                // dialog and skips getPermissionSuccess. Below API 23 success is reported
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !permissionsManager!!.isGPSOpen()){
                    initGpsDialogData()
                    DialogUtil.showCommonTipDialog(this@BaseNeedLocationActivity, gpsData)
                    return
                }
                getPermissionSuccess()
            }
        }

        override fun onPermissionsFailure(requestCode: Int) {
            playToast(R.string.no_location_permission_tips)
            // Once false, a later check with no rationale due and no grant shows the settings
            // dialog instead of requesting.
            SPHelper.put("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION", false)
        }
    }
    abstract fun getPermissionSuccess()

    protected fun checkLocationPermission() {
        // Requests directly when a rationale is due after an earlier denial, or when the
        // permission is not denied, which means it is already granted.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
            || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_DENIED) {
            permissionsManager?.requestPermissions(
                PERMISSION_REQUEST_CODE_LOCALTION, requestPermissionCallBack,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            return
        }
        // Reached when fine location is denied and no rationale is due. The flag defaults to true,
        // so a first request still goes through, while a recorded failure falls through to the
        // settings dialog.
        if (SPHelper.getBoolean("com.velrivik.tsmart.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION", true)) {
            permissionsManager?.requestPermissions(
                PERMISSION_REQUEST_CODE_LOCALTION, requestPermissionCallBack,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            return
        }
        initPermissionDialogData()
        // Set on every call because initPermissionDialogData returns early once the data exists.
        permissionData.msg = getString(R.string.user_location_permission_tip2)
        DialogUtil.showCommonTipDialog(this, permissionData)
    }


    private fun initGpsDialogData() {
        if (::gpsData.isInitialized) {
            return
        }
        gpsData = DialogCommonData()
        gpsData.title = getString(R.string.tips_common)
        gpsData.msg = getString(R.string.user_location_permission_tip2)
        gpsData.msgGravity = Gravity.CENTER
        gpsData.leftBtnText = getString(R.string.cancel)
        gpsData.rightBtnText = getString(R.string.go_setting)
        gpsData.leftClick = View.OnClickListener { DialogUtil.dismissDialog() }
        gpsData.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            startActivityForResult(intent, 0)
        }
    }

    private fun initPermissionDialogData() {
        if (::permissionData.isInitialized) {
            return
        }
        permissionData = DialogCommonData()
        permissionData.title = getString(R.string.tips_common)
        permissionData.msg = getString(R.string.user_location_permission_tip2)
        permissionData.msgGravity = Gravity.CENTER
        permissionData.leftBtnText = getString(R.string.cancel)
        permissionData.rightBtnText = getString(R.string.set_now)
        permissionData.leftClick = View.OnClickListener { DialogUtil.dismissDialog() }
        permissionData.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // The package URI opens the details screen for this app, where the user can grant the
            // permission by hand.
            intent.data = Uri.parse("package:" + packageName)
            startActivity(intent)
        }
    }

    private fun initLocationPermissionData() {
        if (::locationPermissionData.isInitialized) {
            return
        }
        locationPermissionData = DialogCommonData()
        locationPermissionData.title = getString(R.string.tips_common)
        val s = getString(R.string.user_location_permission_tip)
        val s1 = String.format(s, getString(R.string.app_name))

        locationPermissionData.msg = s1
        locationPermissionData.msgGravity = Gravity.CENTER
        locationPermissionData.leftBtnText = getString(R.string.user_agree)
        // Only the left button is configured. Agreeing dismisses the dialog and starts the same
        // request as checkLocationPermission.
        locationPermissionData.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            permissionsManager?.requestPermissions(
                PERMISSION_REQUEST_CODE_LOCALTION, requestPermissionCallBack,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        }
    }

}
