/*
 * Shows the signed-in user's devices in a pull-to-refresh list and keeps each listed device's MQTT
 * data topic subscribed while it is shown. Loads start either from code (first display, refresh
 * and delete events) or from a user pull; the autoGetDevices flag tells onRefresh which case it
 * is. HomePageVM returns the list through getDeviceListResult and later pushes online, Bluetooth
 * and attribute changes, which go straight into the adapter. EventBus events and MQTT connection
 * changes clear, reload or resubscribe the list. Item taps choose a detail screen by productId;
 * offline devices of a known product first ask for Bluetooth to be turned on, and unknown products
 * get a dialog linking to the store.
 */
package com.velrivik.tsmart.ui.fragment.device.deviceList

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.velrivik.base.BaseFragment
import com.velrivik.base.adapter.BaseRecyclerAdapter
import com.velrivik.base.adapter.RecyclerItemClick
import com.velrivik.base.constant.Constant
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.event.Event
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.LogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.views.dialog.OperateTipDialog
import com.velrivik.lib.mqtt.MqttConnectCallback
import com.velrivik.tsmart.AppMqtt
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.entity.MqttDataRec
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.ui.configure.deviceType.DeviceTypeWithScanActivity
import com.velrivik.tsmart.vm.HomePageVM

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DevicesListFragment : BaseFragment<HomePageVM>() {

    /**
     * Assigned in initUi; the MQTT callback, onResume and every event handler read it, so reading
     * it before initUi has run throws UninitializedPropertyAccessException.
     */
    private lateinit var deviceListAdapter: DeviceListAdapter

    /**
     * Kept in a field so the dialog's own right-button listener can dismiss it; each showDialog
     * call replaces it with a new dialog.
     */
    private var deviceDeletedDialog: OperateTipDialog? = null

    /**
     * Set by the item click handler and read again by startDeviceDetailActivity, possibly only
     * after the Bluetooth enable screen returns, so it must still hold the tapped device then.
     */
    var selectDevice: TBDevice? = null
    /**
     * True when code, not the user, started the refresh. onRefresh reads it once and resets it,
     * which skips the login check and the unsubscribe step for that load.
     */
    private var autoGetDevices = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_device_list
    }

    override fun initData() {
        vm.init(requireContext())
        EventBus.getDefault().register(this)
        requireView().findViewById<ImageView>(R.id.iv_add).setOnClickListener(this)
        // These are static fields of ClassicsHeader, so the texts apply to every header created
        // after this point, not only the one built below.
        ClassicsHeader.REFRESH_HEADER_REFRESHING = this.getString(R.string.loading)
        ClassicsHeader.REFRESH_HEADER_FINISH = this.getString(R.string.refresh_complete)
        ClassicsHeader.REFRESH_HEADER_PULLING = ""
        ClassicsHeader.REFRESH_HEADER_RELEASE = ""
        ClassicsHeader.REFRESH_HEADER_FAILED = ""
        ClassicsHeader.REFRESH_HEADER_UPDATE = ""
        val classicsHeader = ClassicsHeader(context)
        classicsHeader.setEnableLastTime(false)
        classicsHeader.setDrawableArrowSize(0f)
        requireView().findViewById<SmartRefreshLayout>(R.id.layout_refresh)
            .setRefreshHeader(classicsHeader)
        // The flag must be set before autoRefresh so that onRefresh sees it when it runs.
        autoGetDevices = true
        requireView().findViewById<SmartRefreshLayout>(R.id.layout_refresh).autoRefresh()
        // The callback is set on the app-wide MQTT instance and cleared in onDestroy. State 0
        // subscribes every listed device again; any other state unsubscribes them all.
        AppMqtt.instance().setConnectCallback(object : MqttConnectCallback {
            override fun onConnectChange(state: Int, msg: String?) {
                if (state == 0) {
                    subscribeTopic(deviceListAdapter.items)
                } else {
                    unsubscribeTopic(deviceListAdapter.items)
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Rebinds every row each time the fragment resumes.
        deviceListAdapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes what initData registered, so that neither EventBus nor the MQTT singleton keeps
        // calling into the fragment after it is destroyed.
        vm.release(requireContext())
        EventBus.getDefault().unregister(this)
        AppMqtt.instance().setConnectCallback(null)
    }

    /**
     * Delivered on the main thread because every branch touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        when (event.type) {
            Event.TYPE_REFRESH_DEVICE_LIST -> {
                // Unsubscribing uses the adapter's current items, so it has to happen before
                // removeAll empties the list.
                unsubscribeTopic(deviceListAdapter.items)
                deviceListAdapter.removeAll()
                autoGetDevices = true
                requireView().findViewById<SmartRefreshLayout>(R.id.layout_refresh).autoRefresh()
            }

            // Empties the list and shows the empty-state texts without fetching anything, unlike
            // the refresh branch above.
            Event.TYPE_CLEAR_DEVICE_LIST -> {
                unsubscribeTopic(deviceListAdapter.items)
                deviceListAdapter.removeAll()
                requireView().findViewById<ConstraintLayout>(R.id.layout_empty_tips).isVisible =
                    true
                requireView().findViewById<TextView>(R.id.tv_empty_title).text =
                    getString(R.string.home_device_empty_title)
                requireView().findViewById<TextView>(R.id.tv_empty_tips).text =
                    getString(R.string.home_device_empty_tips)
                requireView().findViewById<RecyclerView>(R.id.rcv_device_list).isVisible = false
            }

            Event.TYPE_Delete_DEVICE -> {
                unsubscribeTopic(deviceListAdapter.items)
                deviceListAdapter.removeAll()
                autoGetDevices = true
                // If a refresh is already in progress, the list is fetched directly instead of
                // starting another one. In that case autoGetDevices stays true, and the next
                // onRefresh treats itself as code-started.
                if (requireView().findViewById<SmartRefreshLayout>(R.id.layout_refresh).isRefreshing) {
                    vm.getDeviceList(deviceListAdapter.items)
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.layout_refresh)
                        .autoRefresh()
                }
                showDialog()
            }

            Event.TYPE_BLE_STATE_CHANGE -> {
                // Only content "0" is handled: it marks every device as offline over Bluetooth.
                // Any other value is ignored here.
                if (event.content == "0") {
                    deviceListAdapter.updateDeviceBleOnlineState(false)
                }
            }

        }
    }

    /**
     * Called after each successful load and on every MQTT reconnect. No check is made for topics
     * that are already subscribed.
     */
    private fun subscribeTopic(items: List<TBDevice>) {
        items.forEach {
            LogUtil.i("device===${it.extAddr}")
            AppMqtt.instance().subscribeDeviceDataTopic(it, 0)
        }
    }

    private fun unsubscribeTopic(items: List<TBDevice>) {
        items.forEach {
            AppMqtt.instance().unSubscribeDeviceDataTopic(it)
        }
    }

    override fun initLiveData() {
        // A null result counts as a failed load and shows a toast. An empty list shows the
        // empty-state panel. Otherwise the list is copied into the adapter and each device is
        // subscribed. finishRefresh runs on every path so the spinner always stops.
        vm.getDeviceListResult.observe(this, Observer {
            if (it == null) {
                playToast(R.string.failed_to_update_the_device_list)
                requireView().findViewById<SmartRefreshLayout>(R.id.layout_refresh).finishRefresh()
                return@Observer
            }
            if (it.isEmpty()) {
                requireView().findViewById<ConstraintLayout>(R.id.layout_empty_tips).isVisible =
                    true
                requireView().findViewById<TextView>(R.id.tv_empty_title).text =
                    getString(R.string.home_device_empty_title)
                requireView().findViewById<TextView>(R.id.tv_empty_tips).text =
                    getString(R.string.home_device_empty_tips)
                requireView().findViewById<RecyclerView>(R.id.rcv_device_list).isVisible = false
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.layout_empty_tips).isVisible =
                    false
                requireView().findViewById<RecyclerView>(R.id.rcv_device_list).isVisible = true
                deviceListAdapter.setItems(it.toMutableList())
                subscribeTopic(it)
            }
            requireView().findViewById<SmartRefreshLayout>(R.id.layout_refresh).finishRefresh()
        })

        // Each of these streams pushes partial updates into the adapter's existing rows, not a new
        // list.
        vm.deviceOnlineStatus.observe(this, Observer {
            it?.let {
                deviceListAdapter.updateDeviceOnlineState(it)
            }
        })
        // Also driven by the TYPE_BLE_STATE_CHANGE event, which only ever passes false.
        vm.bleStateChange.observe(this, Observer {
            deviceListAdapter.updateDeviceBleOnlineState(it)
        })
        vm.deviceAttributeUpdateStatus.observe(this, Observer<List<MqttDataRec>> {
            it?.let {
                deviceListAdapter.updateDeviceAttributeState(it)
            }
            it?.forEach {
                Log.i("AttribueLog", "mac=${it?.mac} command=${it?.command}")
            }
        })

    }

    /**
     * The add button opens device setup only for a logged-in user; otherwise it opens the login
     * screen.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v) {
            requireView().findViewById<ImageView>(R.id.iv_add) -> {
                val tbUser = TSmartApi.TSmartUser().loginUser()
                if (tbUser.appUserInfo == null) {
                    RouterRuler.getInstance().startLoginActivity(activity, null)
                    return
                }
                startActivity(Intent(activity, DeviceTypeWithScanActivity::class.java))
            }
        }
    }

    override fun initUi() {
        deviceListAdapter = DeviceListAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rcv_device_list).adapter = deviceListAdapter
        requireView().findViewById<RecyclerView>(R.id.rcv_device_list).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rcv_device_list)
            .addItemDecoration(DeviceListSpaceDecoration(requireContext()))
        // Only taps on these two view ids reach itemClickListener.
        deviceListAdapter.setClickViewIds(arrayListOf(R.id.background, R.id.click_view))
        deviceListAdapter.setClickListener(itemClickListener)
        deviceListAdapter.operationList = object : DeviceListAdapter.OperationListener {
            override fun switch(device: TBDevice, isOn: Boolean) {
                vm.powerSwitch(device, isOn)
            }

            override fun setBrightness(device: TBDevice, brightness: Int) {
                vm.setBrightness(device, brightness)
            }

            override fun setBrightness(device: TBDevice, colorTemperature: Int, rgb: String) {
                vm.setBrightness(device, colorTemperature, rgb)
            }

        }
        // Example: initData sets autoGetDevices and calls autoRefresh, so this load skips the
        // login check and clears the flag. A later pull by the user finds the flag false. Without
        // a logged-in user it opens login and stops the spinner without loading; with one it
        // unsubscribes the current devices and then reloads.
        requireView().findViewById<SmartRefreshLayout>(R.id.layout_refresh)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    if (autoGetDevices) {
                        autoGetDevices = false
                        vm.getDeviceList(deviceListAdapter.items)
                    } else {
                        val tbUser = TSmartApi.TSmartUser().loginUser()
                        if (tbUser.appUserInfo == null) {
                            RouterRuler.getInstance().startLoginActivity(activity, null)
                            requireView().findViewById<SmartRefreshLayout>(R.id.layout_refresh)
                                .finishRefresh()
                        } else {
                            unsubscribeTopic(deviceListAdapter.items)
                            vm.getDeviceList(deviceListAdapter.items)
                        }
                    }
                }
            })
    }

    /**
     * Confirms a deletion after TYPE_Delete_DEVICE has already started reloading the list.
     */
    private fun showDialog() {
        val dialogCommonData = DialogCommonData()
        dialogCommonData.title = getString(R.string.delete_device_dialog_title)
        dialogCommonData.msg = getString(R.string.delete_device_success)
        dialogCommonData.rightClick = object : View.OnClickListener {
            override fun onClick(v: View) {
                deviceDeletedDialog?.dismiss()
            }

        }
        deviceDeletedDialog = OperateTipDialog(requireContext(), dialogCommonData)
        deviceDeletedDialog?.show()
    }

    override fun initListener() {
    }

    private val itemClickListener = object : RecyclerItemClick<TBDevice> {
        override fun onItemClick(
            adapter: BaseRecyclerAdapter<TBDevice>,
            view: View,
            position: Int
        ) {
            val viewType = deviceListAdapter.getItemViewType(position)
            // For view types 1 and 4, taps on the row background are ignored, so only click_view
            // opens those rows.
            if (view.id == R.id.background && arrayListOf(1, 4).contains(viewType)) return
            // Ignore clicks within 500 ms of the previous one
            if ((System.currentTimeMillis() - lastClick) < 500) return
            // The time is recorded only after the view-type filter above, so filtered taps do not
            // restart the 500 ms window.
            lastClick = System.currentTimeMillis()
            selectDevice = adapter.getItem(position) as TBDevice
            // Routing is by position in Constant.ProductIDs: index 4 opens the scale screen,
            // indexes 7 to 9 the RGBIC screen and index 5 the socket screen. Any other listed id
            // goes to the generic detail screen, and ids not in the list get the download tip.
            if (selectDevice?.productId == Constant.ProductIDs[4]) {
                val bundle = Bundle()
                bundle.putString("deviceId", selectDevice?.deviceId)
                bundle.putString("deviceName", selectDevice?.deviceName)
                RouterRuler.getInstance().startScaleDetailActivity(context, bundle)

            } else if (selectDevice?.productId == Constant.ProductIDs[7]
                || selectDevice?.productId == Constant.ProductIDs[8]
                || selectDevice?.productId == Constant.ProductIDs[9]
            ) {
                val bundle = Bundle()
                bundle.putString("deviceId", selectDevice?.deviceId)
                bundle.putString("deviceName", selectDevice?.deviceName)
                RouterRuler.getInstance().startRGBICDetailActivity(requireContext(), bundle)
            } else if (selectDevice?.productId == Constant.ProductIDs[5]) {
                val bundle = Bundle()
                bundle.putString("deviceId", selectDevice?.deviceId)
                bundle.putString("deviceName", selectDevice?.deviceName)
                RouterRuler.getInstance().startSocketDetailsActivity(context, bundle)
            } else if (Constant.ProductIDs.contains(selectDevice!!.productId)) {
                // An offline device can only be reached over Bluetooth, so the adapter must be on
                // before its detail screen opens.
                if (!selectDevice!!.isOnline) {
                    chechBleState()
                } else {
                    startDeviceDetailActivity()
                }
            } else {
                showTipsDialog()
            }
        }
    }

    /**
     * Opens the detail screen at once if Bluetooth is on; otherwise it asks the system to enable
     * it, using request code 10, which onActivityResult matches.
     */
    private fun chechBleState() {
        val bluetoothManager = context?.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter = bluetoothManager.adapter
        if (!bluetoothAdapter.isEnabled) {
            val enableableIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(enableableIntent, 10)
        } else {
            startDeviceDetailActivity()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If the user declines the Bluetooth request, the result is not RESULT_OK and nothing
        // opens.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                10 -> {
                    startDeviceDetailActivity()
                }
            }
        }
    }

    /**
     * Uses the same deviceId and deviceName keys as the other detail routes in the click handler.
     */
    private fun startDeviceDetailActivity() {
        val bundle = Bundle()
        bundle.putString("deviceId", selectDevice?.deviceId)
        bundle.putString("deviceName", selectDevice?.deviceName)
        RouterRuler.getInstance().startDeviceDetailsActivity(requireContext(), bundle)
    }

    private fun showTipsDialog() {
        val data = DialogCommonData()
        data.title = getString(R.string.note)
        data.msg = getString(R.string.go_to_download_new_app_tips)
        // The download button opens the store and closes the dialog through DialogUtil; the cancel
        // button has no listener set here.
        data.rightClick = View.OnClickListener {
            rateNow()
            DialogUtil.dismissDialog()
        }
        data.rightBtnText = getString(R.string.download)
        data.leftBtnText = getString(R.string.cancel)
        DialogUtil.showCommonTipDialog(context, data)
    }

    /**
     * First tries the market: URI limited to the Play Store package. If no activity handles it, it
     * falls back to the web URL, and if neither resolves, nothing is opened. An
     * ActivityNotFoundException raised by startActivity is only logged.
     */
    private fun rateNow() {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data =
                Uri.parse("market://details?id=" + context?.packageName)
            intent.setPackage("com.android.vending")
            if (intent.resolveActivity(context?.packageManager!!) != null) {
                startActivity(intent)
            } else {
                val intent2 = Intent(Intent.ACTION_VIEW)
                intent2.data =
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context?.packageName)
                if (intent2.resolveActivity(context?.packageManager!!) != null) {
                    startActivity(intent2)
                }
            }
        } catch (e: ActivityNotFoundException) {
            Log.e("DevicesListFragment", "GoogleMarket Intent not found")
        }
    }

}
