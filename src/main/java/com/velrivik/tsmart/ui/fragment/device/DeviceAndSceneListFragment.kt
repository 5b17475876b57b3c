/*
 * Hosts two child list fragments, devices and rules, behind an XTabLayout, and shows a tip while
 * Bluetooth is off. onViewCreated builds mTabData with the device list at index 0 and the scene
 * list at index 1, adds matching tabs and attaches both fragments to fl_page; switching tabs hides
 * one fragment and shows the other rather than replacing it. A broadcast receiver registered in
 * onViewCreated and released in onDestroyView toggles the tip and posts a Bluetooth state Event on
 * EventBus. The top-right button either opens device scanning or walks the user through naming a
 * new rule, whose result arrives through addRuleValue and opens the editor for that rule type.
 */
package com.velrivik.tsmart.ui.fragment.device

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import com.androidkun.xtablayout.XTabLayout
import com.velrivik.base.BaseFragment
import com.velrivik.base.event.Event
import com.velrivik.base.net.entity.RuleEntity
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.views.InputEditext
import com.velrivik.base.views.dialog.EditNameDialog
import com.velrivik.base.views.dialog.SelectSceneDialog
import com.velrivik.tsmart.entity.TabItem
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.interfaces.ITBUser
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.ui.configure.deviceType.DeviceTypeWithScanActivity
import com.velrivik.tsmart.ui.fragment.device.deviceList.DevicesListFragment
import com.velrivik.tsmart.ui.fragment.device.sceneList.SceneListFragment
import com.velrivik.tsmart.vm.HomePageVM
import com.soldaren.blelib.BleDeviceManager
import org.greenrobot.eventbus.EventBus

class DeviceAndSceneListFragment : BaseFragment<HomePageVM>() {

    /**
     * 蓝牙状态广播
     *
     */
    private lateinit var blueToothStateReceiver: BlueToothStateReceiver
    /**
     * Assigned in the name dialog's confirm callback just before vm.addRule. The addRuleValue
     * observer reads it only while flag is true, and in this file flag is set true only after rule
     * is assigned.
     */
    lateinit var rule: RuleEntity

    /**
     * Index in mTabData of the fragment currently shown. replaceFragment hides this one before
     * showing the target, so it has to match what is visible.
     */
    private var mCurrentTabIndex = 0
    /**
     * Filled by addDeviceFragment and then addSceneFragment, so index 0 is the device list and
     * index 1 the scene list. Tab positions from tb_layout are used directly as indexes into it.
     */
    private val mTabData: MutableList<TabItem> = ArrayList()
    /**
     * True between a confirmed rule name and the next addRuleValue emission; emissions while it is
     * false open nothing.
     */
    var flag = false
    /**
     * Tags used to find the child fragments again after a state restore; the add loop gives index
     * 0 DEVICE_FRAGMENT_KEY and the other index MINE_FRAGMENT_KEY.
     */
    private val DEVICE_FRAGMENT_KEY = "DeviceFragment"
    private val MINE_FRAGMENT_KEY = "SceneFragment"
    private var deviceFragment: DevicesListFragment? = null
    private var sceneFragment: SceneListFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.home_frament_device_scene_list
    }

    override fun initData() {
    }

    override fun initUi() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initFragment(savedInstanceState)

        initBleBroadcast()

        // The tip starts hidden when the adapter is enabled and visible otherwise; later changes
        // come through the receiver registered just above.
        val adapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

        if (adapter.isEnabled()) {
            requireView().findViewById<TextView>(R.id.tv_ble_tips).setVisibility(View.GONE)
        } else {
            requireView().findViewById<TextView>(R.id.tv_ble_tips).visibility = View.VISIBLE
        }
    }

    override fun initListener() {
        requireView().findViewById<TextView>(R.id.tv_right).setOnClickListener(this)
    }

    override fun initLiveData() {
        // Observed with the fragment as lifecycle owner. The scene list is refreshed, and the
        // emitted string becomes the new rule's sceneId. The rule is then passed as a Parcelable
        // under "scene" to the editor for its type: 1 schedule, 2 switch, 3 RGB. Any other type
        // opens nothing but still clears flag.
        vm.addRuleValue.observe(this, object : Observer<String> {
            override fun onChanged(t: String) {
                if (flag) {
                    sceneFragment?.refreshList()
                    rule.sceneId = t
                    val bundle = Bundle()
                    bundle.putParcelable("scene", rule)
                    if (rule.sceneType == 1) {
                        RouterRuler.getInstance().startScheduleActivity(requireContext(), bundle)
                    } else if (rule.sceneType == 2) {
                        RouterRuler.getInstance().startSwitchActivity(requireContext(), bundle)
                    } else if (rule.sceneType == 3) {
                        RouterRuler.getInstance().startRGBActivity(requireContext(), bundle)
                    }
                    flag = false
                }
            }
        })
    }

    private fun initFragment(savedInstanceState: Bundle?) {

        // After a restore the fragments are looked up by tag and only wrapped into mTabData again.
        // A tag that finds nothing leaves the field null, so the add method creates a fresh
        // fragment.
        if (savedInstanceState != null) {
            deviceFragment = childFragmentManager.findFragmentByTag(DEVICE_FRAGMENT_KEY) as DevicesListFragment?
            sceneFragment = childFragmentManager.findFragmentByTag(MINE_FRAGMENT_KEY) as SceneListFragment?
            addDeviceFragment()
            addSceneFragment()
            // Hides the scene fragment so that only index 0 stays visible, matching
            // mCurrentTabIndex of 0.
            childFragmentManager.beginTransaction().hide(mTabData[1].fragment).commit()
        } else {
            addDeviceFragment()
            addSceneFragment()
            // On first creation both fragments are added hidden in a single transaction, each
            // under the tag chosen by its index.
            val transaction: FragmentTransaction = childFragmentManager.beginTransaction()
            for (i in 0 until mTabData.size) {
                val tabItem = mTabData[i]
                val tag = if (i == 0) DEVICE_FRAGMENT_KEY else MINE_FRAGMENT_KEY
                transaction.add(R.id.fl_page, tabItem.fragment, tag).hide(tabItem.fragment)
            }
            transaction.commit()
        }
        // With mCurrentTabIndex at 0, this hides and shows the same fragment in one transaction,
        // which leaves the device list visible.
        replaceFragment(0)

        requireView().findViewById<XTabLayout>(R.id.tb_layout)
            .addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: XTabLayout.Tab?) {
                    if (tab != null)
                        replaceFragment(tab!!.position)
                }

                override fun onTabUnselected(tab: XTabLayout.Tab?) {
                }

                override fun onTabReselected(tab: XTabLayout.Tab?) {
                }

            })
    }

    /**
     * Hides the tracked fragment, shows the target in one transaction and records the target. For
     * example, going from 0 to 1 hides the device list, shows the scene list and sets
     * mCurrentTabIndex to 1. The target must be a valid mTabData index.
     */
    private fun replaceFragment(to: Int) {
        childFragmentManager
            .beginTransaction()
            .hide(mTabData[mCurrentTabIndex].fragment)
            .show(mTabData[to].fragment)
            .commit()
        mCurrentTabIndex = to
    }

    private fun addDeviceFragment() {
        // Reuses a fragment found by tag during restore and creates one only when none exists.
        // Each call appends one TabItem and one "Devices" tab, which keeps tab and list positions
        // aligned.
        if (deviceFragment == null) {
            deviceFragment = DevicesListFragment()
        }
        val tabItem = TabItem(deviceFragment!!)
        mTabData.add(tabItem)
        requireView().findViewById<XTabLayout>(R.id.tb_layout)
            .addTab(requireView().findViewById<XTabLayout>(R.id.tb_layout).newTab().setText("Devices"))
    }

    private fun addSceneFragment() {
        // Follows the same pattern for the scene list, appending one TabItem and a "Rules" tab.
        if (sceneFragment == null) {
            sceneFragment = SceneListFragment()
        }
        val tabItem = TabItem(sceneFragment!!)
        mTabData.add(tabItem)
        requireView().findViewById<XTabLayout>(R.id.tb_layout)
            .addTab(requireView().findViewById<XTabLayout>(R.id.tb_layout).newTab().setText("Rules"))
    }

    override fun onClick(view: View) {
        super.onClick(view)
        if (view == requireView().findViewById<TextView>(R.id.tv_right)) {
            // Both actions need a logged-in user: without app user info the login screen opens and
            // nothing else happens.
            val user: ITBUser = TSmartApi.TSmartUser().loginUser()
            if (user.getAppUserInfo() == null) {
                RouterRuler.getInstance().startLoginActivity(activity, null)
                return
            }

            val mXTabLayout = requireView().findViewById<XTabLayout>(R.id.tb_layout)
            // Tab 0 is the device list, so it starts device scanning. Any other tab starts rule
            // creation through a scene type choice.
            val position: Int = mXTabLayout.getSelectedTabPosition()
            if (position == 0) {
                startActivity(
                    Intent(
                        activity,
                        DeviceTypeWithScanActivity::class.java
                    )
                )
            } else {
                SelectSceneDialog.Builder(activity)
                    .setListener(object : SelectSceneDialog.onConfirmListener {
                        override fun onConfirm(position: Int) {
                            inputSceneName(position)
                        }

                    }).build().show()
            }
        }
    }

    private fun inputSceneName(position: Int) {
        // Maps the dialog choice to a scene type and title: position 0 gives type 1, position 1
        // gives type 3 and position 2 gives type 2. These match the editors the observer opens for
        // schedule, RGB and switch. Any other position keeps type 1 with an empty title.
        var type = 1
        val hint: String = when (position) {
            0 -> {
                type = 1
                getString(com.velrivik.tsmart.home.R.string.scene_schedule_title)
            }

            1 -> {
                type = 3
                getString(com.velrivik.tsmart.home.R.string.home_rgb_same)
            }

            2 -> {
                type = 2
                getString(com.velrivik.tsmart.home.R.string.home_sw_same)
            }

            else -> {
                ""
            }
        }
        EditNameDialog.Builder(activity)
            .setTitle(hint).setTips(getString(com.velrivik.tsmart.home.R.string.enter_a_name_rule))
            .setListener(object : EditNameDialog.onConfirmListener {
                override fun onConfirm(deviceName: String) {
                    // rule is set before addRule and flag after it, so the observer finds the rule
                    // ready once flag is true. The entity carries the typed name and the chosen
                    // type.
                    rule = RuleEntity("", "", deviceName, 0, type, 1)
                    vm.addRule(deviceName, type)
                    flag = true
                }
            }).setErrorListener(object : InputEditext.ErrorInputListener {
                override fun onErrorInput(errorCode: Int) {
                    // Only ERROR_MAX_LENGTH is handled, with a toast; other error codes do
                    // nothing.
                    when (errorCode) {
                        InputEditext.ERROR_MAX_LENGTH -> {
                            playToast(getString(R.string.scene_name_max_length))
                        }
                    }
                }
            }).setConfirmText(getString(R.string.confirm)).setMaxLength(22)
            .build().show()
    }

    override fun onDestroyView() {
        // Unregistering here pairs with the registration in onViewCreated, so the receiver's
        // callbacks, which call requireView, stop with the view.
        releaseBleBroadcast()
        super.onDestroyView()
    }

    /**
     * 初始化蓝牙广播
     *
     */
    fun initBleBroadcast() {
        /*注册蓝牙状态广播*/
        val filter = IntentFilter()
        blueToothStateReceiver = BlueToothStateReceiver()

        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        // The receiver only hears ACTION_STATE_CHANGED. It is registered on the fragment's
        // context, the same one releaseBleBroadcast unregisters from.
        getContext()?.registerReceiver(blueToothStateReceiver, filter)
        blueToothStateReceiver.setOnBleListenr(object : BlueToothStateReceiver.OnBlueToothStateListener {
            // Turning off shows the tip and posts an Event with content "0"; turning on hides the
            // tip and posts "1". EventBus subscribers can follow the Bluetooth state this way.
            override fun onStateOff() {
                requireView().findViewById<TextView>(R.id.tv_ble_tips).visibility = View.VISIBLE
                val event = Event()
                event.type = Event.TYPE_BLE_STATE_CHANGE
                event.content = "0"
                EventBus.getDefault().post(event)
            }

            override fun onStateOn() {
                requireView().findViewById<TextView>(R.id.tv_ble_tips).setVisibility(View.GONE)
                val event = Event()
                event.type = Event.TYPE_BLE_STATE_CHANGE
                event.content = "1"
                EventBus.getDefault().post(event)
            }

        })
    }

    /**
     * 取消蓝牙状态广播
     *
     */
    fun releaseBleBroadcast() {
        getContext()?.unregisterReceiver(blueToothStateReceiver)
    }

    class BlueToothStateReceiver : BroadcastReceiver() {
        var DEFAULT_VALUE_BULUETOOTH = 1000
        var onBlueToothStateListener: OnBlueToothStateListener? = null
        override fun onReceive(context: Context, intent: Intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED == intent.action) {
                // A missing EXTRA_STATE yields DEFAULT_VALUE_BULUETOOTH, which matches none of the
                // four adapter states and reaches the error log. The two TURNING states are
                // ignored.
                when (intent.getIntExtra(
                    BluetoothAdapter.EXTRA_STATE,
                    DEFAULT_VALUE_BULUETOOTH
                )) {
                    BluetoothAdapter.STATE_TURNING_ON -> {}
                    BluetoothAdapter.STATE_ON -> {
                        onBlueToothStateListener?.onStateOn()
                    }

                    BluetoothAdapter.STATE_TURNING_OFF -> {}
                    BluetoothAdapter.STATE_OFF -> {
                        // The connected device address is set in BleDeviceManager before the
                        // listener runs.
                        BleDeviceManager.getInstance().setConnectedDeviceAddr("")
                        onBlueToothStateListener?.onStateOff()
                    }

                    else -> {
                        Log.e("BlueToothError", "蓝牙状态未知")
                    }
                }
            }
        }

        /**
         * Until this is called, onStateOn and onStateOff are skipped by the null-safe calls in
         * onReceive.
         */
        fun setOnBleListenr(onBlueToothStateListener: OnBlueToothStateListener) {
            this.onBlueToothStateListener = onBlueToothStateListener
        }

        interface OnBlueToothStateListener {
            fun onStateOn()
            fun onStateOff()
        }
    }
}
