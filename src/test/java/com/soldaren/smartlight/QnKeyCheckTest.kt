package com.soldaren.smartlight

import android.bluetooth.BluetoothAdapter
import com.qn.device.constant.CheckStatus
import com.qn.device.listener.QNResultCallback
import com.qn.device.out.QNBleApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The scale SDK's key check, called as MyApp.iniQNBle calls it: everything on the scale begins behind it. */
@RunWith(RobolectricTestRunner::class)
class QnKeyCheckTest {
    @Test
    fun placeholderKeyFailsAndScaleCallsAnswerNotInitialised() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val api = QNBleApi.getInstance(RuntimeEnvironment.getApplication())
        var initCode = CheckStatus.OK.code
        api.initSdk("YOUR_QN_APP_ID", "file:///android_asset/YOUR_QN_APP_ID.qn", QNResultCallback { code, _ -> initCode = code })
        assertNotEquals(CheckStatus.OK.code, initCode)

        val codes = ArrayList<Int>()
        api.startBleDeviceDiscovery { code, _ -> codes.add(code) }
        api.stopBleDeviceDiscovery { code, _ -> codes.add(code) }
        assertEquals(listOf(CheckStatus.ERROR_NOT_INIT.code, CheckStatus.ERROR_NOT_INIT.code), codes)
        assertTrue(shadowOf(adapter.bluetoothLeScanner).scanCallbacks.isEmpty())
    }
}
