/*
 * Builds the candidate list once in initUi from the family's devices, drops the excluded products
 * and those already in the rule, and wraps each one as a RulesAction tagged with the rule id.
 * selectList is the one piece of shared state: row clicks toggle entries in it, each row's
 * highlight is read from it, confirm sends it to NormalRuleVm, and the addDeviceValue observer
 * returns it to the caller.
 */
package com.velrivik.scen.powerSwitch

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.velrivik.base.BaseActivity
import com.velrivik.base.adapter.BaseRecyclerAdapter
import com.velrivik.base.adapter.BaseRecyclerHolder
import com.velrivik.base.adapter.RecyclerItemClick
import com.velrivik.base.constant.Constant
import com.velrivik.base.net.entity.RulesAction
import com.velrivik.scen.R
import com.velrivik.scen.vm.NormalRuleVm
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * Adds devices to a group rule ("SceneID"): lists the family's devices the rule can drive that it
 * doesn't have yet ("uids"), any number of them can be ticked; confirm adds them in the cloud and
 * hands them back under "selectList". sceneType 1 is the power switch editor (devices with a power
 * switch), 2 the colour editor (colour lights only).
 */
class ChooseDeviceActivity : BaseActivity<NormalRuleVm>() {
    private val selectList = ArrayList<RulesAction>()

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_choose_device
    }

    override fun initUi() {
        super.initUi()
        showBack()
        showTitle(getString(R.string.scene_device_select_device))
        // Both extras are required; a caller that leaves out SceneID or uids makes the screen
        // throw here.
        val sceneId = intent.getStringExtra("SceneID")!!
        val inRule = intent.getParcelableArrayListExtra<RulesAction>("uids")!!.map { it.deviceId }
        // the cloud can't reach the scale or the Bluetooth-only light; a plug has no colour
        val notFor = arrayListOf(Constant.ProductIDs[4], Constant.ProductIDs[6])
        // A missing sceneType counts as 1, and any value but 2 keeps the shorter exclusion list;
        // with 2, ProductIDs[4], [5] and [6] are all left out.
        if (intent.getIntExtra("sceneType", 1) == 2) {
            notFor.add(Constant.ProductIDs[5])
        }
        val deviceListAdapter = object : BaseRecyclerAdapter<RulesAction>(this, R.layout.scene_choose_device_item) {
            override fun convert(holder: BaseRecyclerHolder, position: Int) {
                val device = getItem(position)!!
                holder.getView<TextView>(R.id.tv_device_name).text = device.deviceName
                Glide.with(this@ChooseDeviceActivity).load(device.imageUrl).into(holder.getView<ImageView>(R.id.iv_device))
                // The highlight is read from selectList on every bind, so redrawing a row is
                // enough to show a toggle.
                holder.getView<View>(R.id.layout_item).isSelected = device in selectList
            }
        }
        deviceListAdapter.items = TSmartApi.TSmartDevice().deviceList
            .filter { it.productId !in notFor && it.deviceId !in inRule }
            .map { RulesAction(it.deviceUid, it.productId, it.extAddr, it.deviceId, it.deviceName, it.imagePath, sceneId) }
            .toMutableList()
        deviceListAdapter.setClickViewIds(arrayListOf(R.id.layout_item))
        deviceListAdapter.setClickListener(object : RecyclerItemClick<RulesAction> {
            override fun onItemClick(adapter: BaseRecyclerAdapter<RulesAction>, view: View, position: Int) {
                val device = adapter.getItem(position)!!
                // remove returns false when the device wasn't picked, so one tap picks it and the
                // next tap unpicks it.
                if (!selectList.remove(device)) {
                    selectList.add(device)
                }
                adapter.notifyItemChanged(position)
                // Confirm can be pressed only while at least one device is picked.
                findViewById<TextView>(R.id.tv_confirm).isEnabled = selectList.isNotEmpty()
            }
        })
        val deviceListView = findViewById<RecyclerView>(R.id.choose_device_list)
        deviceListView.layoutManager = LinearLayoutManager(this)
        deviceListView.adapter = deviceListAdapter
        deviceListView.addItemDecoration(DeviceListDecoration(deviceListView))
        findViewById<View>(R.id.view_empty).visibility = if (deviceListAdapter.items.isEmpty()) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener { vm.ruleAddDevices(sceneId, selectList) }
    }

    override fun observeLiveData() {
        vm.addDeviceValue.observe(this) {
            // Any value posted to addDeviceValue ends the screen, and the list handed back is the
            // one sent with confirm.
            setResult(RESULT_OK, Intent().putParcelableArrayListExtra("selectList", selectList))
            finish()
        }
    }

    /**
     * observe(this) ties the observer to this activity's lifecycle, so there is nothing to remove
     * by hand.
     */
    override fun removeObserverLiveData() {
    }
}
