/*
 * Shows the device's DIY light effects from the shared RgbicDetailsVM and lets the user pick, edit
 * or add one. vm.getDiyEffectData() fills diyLiveData, and its observer refreshes the adapter, the
 * empty-list hint and the add button. Picking an effect sends it to the device through
 * vm.sendDiyData. Editing or adding opens RGBicEditDiyModeActivity for a result. onActivityResult
 * then either removes the deleted row locally or asks the view model to reload, which flows back
 * through the same observer.
 */
package com.velrivik.tsmart.device.ui.rgbic.detail.mode.diy

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.BaseShareVMFragment
import com.velrivik.base.net.entity.RgbicDiyEntity
import com.velrivik.tsmart.cloud.entity.TBAttributeRec
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.adapter.RgbicDiyEffectAdapter
import com.velrivik.tsmart.device.ui.light.details.CustomViewPager
import com.velrivik.tsmart.device.ui.light.diy.editDiyMode.EditDiyModeActivity
import com.velrivik.tsmart.device.ui.rgbic.diy.RGBicEditDiyModeActivity
import com.velrivik.tsmart.device.vm.rgbic.RgbicDetailsVM

/**
 * The no-argument constructor leaves viewPager null, so the pager registration in initUi is
 * skipped for such instances.
 */
class DiyModeFragment(): BaseShareVMFragment<RgbicDetailsVM>() {
    companion object {

        fun newInstance(
            device: TBDevice,
            viewPager: CustomViewPager
        ): DiyModeFragment {
            val fragment = DiyModeFragment(viewPager)
            val args = Bundle()
            args.putString("deviceId", device.deviceId)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var adapter : RgbicDiyEffectAdapter

    /**
     * The two request codes tell the editor launches apart in onActivityResult: 11 is an edit of
     * an existing effect and 12 is a new one.
     */
    private val REQUEST_CODE_EDIT_DIY_EFFECT = 11
    private val REQUEST_CODE_ADD_DIY_EFFECT = 12
    /**
     * initUi registers this fragment's root view with the pager as position 3.
     */
    var viewPager: CustomViewPager? = null

    constructor(viewPager: CustomViewPager) : this() {
        this.viewPager = viewPager
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_diy_mode
    }

    override fun initUi() {
        adapter = RgbicDiyEffectAdapter(requireContext())
        // The fetch result arrives asynchronously through diyLiveData. The observer there calls
        // adapter.updateDate, so it relies on initUi having created the adapter first.
        vm.getDiyEffectData()
        requireView().findViewById<RecyclerView>(R.id.rcv_diy_effect).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rcv_diy_effect).layoutManager = LinearLayoutManager(requireContext())
        // onEdit passes the list position as "index". The editor hands it back on delete so the
        // row can be removed without a reload.
        adapter.diyEffectOperationListener = (object : RgbicDiyEffectAdapter.DiyEffectOperationListener {
            override fun onEdit(effect: RgbicDiyEntity, position: Int) {
                val intent = Intent(requireContext(), RGBicEditDiyModeActivity::class.java)
                intent.putExtra("diyEntity", effect)
                intent.putExtra("index", position)
                intent.putExtra("deviceID",vm.mDevice.deviceId)
                startActivityForResult(intent, REQUEST_CODE_EDIT_DIY_EFFECT)
            }

            override fun onSelect(effect: RgbicDiyEntity) {
                vm.sendDiyData(effect)
            }
        })
        // Both the hint and the add button start visible and are corrected when the first list
        // arrives.
        requireView().findViewById<TextView>(R.id.tv_add_scene_hint).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.btn_add_scene).visibility = View.VISIBLE
        updateUi(vm.mDevice.pointDataMap)
        viewPager?.setViewForPosition(rootView, 3)
    }

    override fun initLiveData() {
        vm.updatedAttributeMap.observe(this) {
            updateUi(it)
        }

      vm.diyLiveData.observe(this) {
                 if (it != null) {
                     // The hint is shown only for an empty list, and adding stops at 10 effects.
                     // For example, 0 items show the hint and the button, 3 items show only the
                     // button, and 10 items hide both.
                     if (it.size>0){
                         requireView().findViewById<TextView>(R.id.tv_add_scene_hint).visibility = View.GONE
                     }else{
                         requireView().findViewById<TextView>(R.id.tv_add_scene_hint).visibility = View.VISIBLE
                     }
                     if (it.size<10){
                         requireView().findViewById<ConstraintLayout>(R.id.btn_add_scene).visibility = View.VISIBLE
                     }else{
                         requireView().findViewById<ConstraintLayout>(R.id.btn_add_scene).visibility = View.GONE
                     }

                     Log.i("DiyLog","vm.diyLiveData")
                     adapter.updateDate(it)
                 }

      }
    }

    /**
     * This is called from initUi and on every updatedAttributeMap change, but it has no body, so
     * attribute updates change nothing on screen.
     */
    private fun updateUi(data: Map<String, TBAttributeRec>) {

    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_add_scene -> {
                val intent = Intent(requireContext(), RGBicEditDiyModeActivity::class.java)
                // No "diyEntity" or "index" extras are sent, which tells the editor to create a
                // new effect rather than edit one.
                intent.putExtra("deviceID",vm.mDevice.deviceId)
                startActivityForResult(intent, REQUEST_CODE_ADD_DIY_EFFECT)
            }
        }
    }

    override fun initData() {
    }

    override fun initListener() {
        requireView().findViewById<ConstraintLayout>(R.id.btn_add_scene).setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_EDIT_DIY_EFFECT) {
            // On delete, the row is removed at the returned index, which is -1 if the extra is
            // absent. Visibility is then recomputed with the same 0 and 10 thresholds that the
            // diyLiveData observer uses.
            if (resultCode == EditDiyModeActivity.RESULT_DELETE) {
                data?.let {
                    val index = it.getIntExtra("index", -1)
                    adapter.deleteEffect(index)
                    if (adapter.getItems().size>0){
                        requireView().findViewById<TextView>(R.id.tv_add_scene_hint).visibility = View.GONE
                    }else{
                        requireView().findViewById<TextView>(R.id.tv_add_scene_hint).visibility = View.VISIBLE
                    }
                    if (adapter.getItems().size<10){
                        requireView().findViewById<ConstraintLayout>(R.id.btn_add_scene).visibility = View.VISIBLE
                    }else{
                        requireView().findViewById<ConstraintLayout>(R.id.btn_add_scene).visibility = View.GONE
                    }
                }
            } else {
                // Any other result from the edit screen, including a cancel, reloads the full list
                // from the view model.
                vm.getDiyEffectData()
            }
        } else if (requestCode == REQUEST_CODE_ADD_DIY_EFFECT) {
            // After the add screen closes, the list is always reloaded, whatever the result code.
            vm.getDiyEffectData()
        }
    }
}
