/*
 * A guest-mode consent screen that starts a guest weighing. The checkbox gates the confirm button.
 * Confirm asks the base class for location permission, and on success checks that Bluetooth is on.
 * It then opens ScaleMeasuringActivity as a guest, forwarding the "user" extra this screen was
 * started with. A successful measurement, or leaving through the title bar, closes this screen
 * with RESULT_OK.
 */
package com.velrivik.tsmart.device.ui.scale.setting.users

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.CompoundButton
import com.velrivik.base.BaseViewModel
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.ui.scale.measure.ScaleMeasuringActivity
import com.velrivik.tsmart.device.ui.setting.network.BaseNeedLocationPermissionActivity
import kotlinx.android.synthetic.main.activity_scale_guest_mode.*

class ScaleGuestModeActivity : BaseNeedLocationPermissionActivity<BaseViewModel>() {
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_scale_guest_mode
    }

    override fun initUi() {
        super.initUi()
        mTitleBar.setLeftDrawable(R.drawable.scale_white_delete_icon)
        mTitleBar.setTitleText(R.string.guest_mode)
        setStatusBarAndTitleColor(R.color.c_bg_history_detail_page)
        cb_read.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Confirm is usable only while the checkbox is ticked.
                btn_confirm.isEnabled = isChecked
            }

        })
        btn_confirm.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                checkLocationPermission()
            }

        })
        // Leaving through the title bar's left button also reports RESULT_OK to the caller, the
        // same as a finished measurement.
        mTitleBar.tv_left?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                setResult(RESULT_OK)
                finish()
            }

        })
    }

    // Called by the base class once location permission is granted, so the Bluetooth check always
    // comes after the permission check.
    override fun getPermissionSuccess() {
        checkBlueTooth()
    }

    private fun checkBlueTooth() {
        (getSystemService(BLUETOOTH_SERVICE) as BluetoothManager).adapter.let {
            // When Bluetooth is off, the user is asked to enable it with request code 10.
            // onActivityResult does not handle 10, so measuring starts only when confirm is
            // pressed again.
            if (!it.isEnabled) {
                startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 10)
                return
            }
        }
        val intent = Intent(this, ScaleMeasuringActivity::class.java)
        intent.putExtra("isGuest", true)
        // The user is taken from this activity's own launch intent and passed on unchanged.
        intent.putExtra("user", getIntent().getParcelableExtra<Parcelable>("user"))
        startActivityForResult(intent, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK from the measuring screen (request 1) closes this screen. A cancelled
        // measurement leaves it open.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun observeLiveData() {
    }

    override fun removeObserverLiveData() {
    }
}
