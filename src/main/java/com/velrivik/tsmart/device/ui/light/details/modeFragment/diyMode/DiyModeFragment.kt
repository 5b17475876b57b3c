/*
 * Shows a device's DIY lighting effects in a list and keeps it in step with the shared
 * DeviceDetailsVM. initUi builds the lateinit adapter, asks the view model for the effect list,
 * and wires edit and select callbacks. The diyValueEntity observer fills the adapter and toggles
 * the empty hint and the add button. The updatedAttributeMap observer decodes the device's
 * "DIY_scene" attribute to mark the active effect. Adding and editing go through
 * EditDiyModeActivity, and onActivityResult applies the returned effect, index or delete to the
 * adapter directly.
 */
package com.velrivik.tsmart.device.ui.light.details.modeFragment.diyMode

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.BaseShareVMFragment
import com.velrivik.base.entity.DiyEffectEntity
import com.velrivik.tsmart.cloud.entity.TBAttributeRec
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.adapter.DiyEffectAdapter
import com.velrivik.tsmart.device.ui.light.details.CustomViewPager
import com.velrivik.tsmart.device.ui.light.diy.editDiyMode.EditDiyModeActivity
import com.velrivik.tsmart.device.vm.light.DeviceDetailsVM

/**
 * The no-argument constructor is the one Android uses when it recreates a fragment; on that path
 * viewPager stays null and the pager registration in initUi is skipped.
 */
class DiyModeFragment() : BaseShareVMFragment<DeviceDetailsVM>() {
    var viewPager: CustomViewPager? = null

    /**
     * Used by newInstance so the pager reference reaches the fragment without going through
     * arguments.
     */
    constructor(viewPager: CustomViewPager) : this() {
        this.viewPager = viewPager
    }

    override fun getLayoutId() = R.layout.fragment_diy_mode

    private lateinit var adapter: DiyEffectAdapter

    /**
     * These request codes let onActivityResult tell an edit result (11) from an add result (12).
     */
    private val REQUEST_CODE_EDIT_DIY_EFFECT = 11
    private val REQUEST_CODE_ADD_DIY_EFFECT = 12

    override fun initData() {

    }

    override fun initUi() {
        adapter = DiyEffectAdapter(requireContext())

        vm.getDiyEffectData()
        requireView().findViewById<RecyclerView>(R.id.rcv_diy_effect).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rcv_diy_effect).layoutManager =
            LinearLayoutManager(requireContext())


        // onEdit sends the effect, its adapter position as "index" and the device id, so a result
        // can find the same row again; onSelect only forwards the chosen effect to the view model.
        adapter.diyEffectOperationListener = (object : DiyEffectAdapter.DiyEffectOperationListener {
            override fun onEdit(effect: DiyEffectEntity, position: Int) {
                val intent = Intent(requireContext(), EditDiyModeActivity::class.java)
                intent.putExtra("effect", effect)
                intent.putExtra("index", position)
                intent.putExtra("deviceID", vm.mDevice.deviceId)
                startActivityForResult(intent, REQUEST_CODE_EDIT_DIY_EFFECT)
            }

            override fun onSelect(effect: DiyEffectEntity) {
                vm.setDiyEffect(effect)
            }

        })

        // The hint starts visible and is hidden only once the list observer or an activity result
        // finds at least one effect.
        requireView().findViewById<TextView>(R.id.tv_add_scene_hint).visibility = View.VISIBLE

        // Decodes the device's current point data once at start so the active effect is marked
        // before any attribute update arrives.
        updateUi(vm.mDevice.pointDataMap)
        // Hands the fragment's root view to the pager for position 3.
        viewPager?.setViewForPosition(rootView, 3)
    }

    override fun initListener() {
        // The fragment itself is the click listener, so the add button is handled in onClick.
        requireView().findViewById<ConstraintLayout>(R.id.btn_add_scene).setOnClickListener(this)

    }

    override fun initLiveData() {
        vm.updatedAttributeMap.observe(this) {
            updateUi(it)
        }
        // The hint is visible only for an empty list, and the add button shows while there are
        // fewer than 10 effects: 9 keeps it, 10 hides it.
        vm.diyValueEntity.observe(this) {
            if (it.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_add_scene_hint).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tv_add_scene_hint).visibility =
                    View.VISIBLE
            }
            if (it.size < 10) {
                requireView().findViewById<ConstraintLayout>(R.id.btn_add_scene).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.btn_add_scene).visibility =
                    View.GONE
            }
            adapter.updateDate(it)
        }
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.btn_add_scene -> {
                val intent = Intent(requireContext(), EditDiyModeActivity::class.java)
                intent.putExtra("deviceID", vm.mDevice.deviceId)
                startActivityForResult(intent, REQUEST_CODE_ADD_DIY_EFFECT)
            }
        }
    }


    // "DIY_scene" value: two hex bytes, then 8-char color entries whose last 6 chars are the RGB
    private fun updateUi(it: Map<String, TBAttributeRec>) {
        // The return in the length check leaves updateUi itself, since let is inline. Example:
        // "ff20AABBCCDD00000000" gives start 255, end 32 and hexString "AABBCCDD00000000". The
        // regex makes "AABBCCDD 00000000 ", and splitting gives "AABBCCDD", "00000000" and "". The
        // blank and all-zero entries are dropped, so cssColors is ["#bbccdd"]. A trailing group
        // shorter than 8 characters is kept, and takeLast(6) returns it whole.
        it["DIY_scene"]?.let { recValue ->
            Log.i("EffectLog", recValue.value.toString())
            if (recValue.value.length < 5) return

            // Non-hex characters in the first four make toInt(16) throw a NumberFormatException.
            val startBrightness = recValue.value.substring(0, 2).toInt(16)
            val endBrightness = recValue.value.substring(2, 4).toInt(16)
            val hexString = recValue.value.substring(4, recValue.value.length)
            val hexColors = Regex("(.{8})").replace(hexString, "$1 ").split(" ")
            val cssColors = mutableListOf<String>()
            hexColors.forEach { hexColor ->
                if (hexColor.isNotBlank() && hexColor != "00000000") {
                    val rgb = hexColor.takeLast(6)
                    cssColors.add("#${rgb.lowercase()}")
                }

            }

            val diyEffectEntity = DiyEffectEntity(startBrightness, endBrightness, cssColors)
            // The decoded entity is handed to the adapter as the currently selected effect.
            adapter.updateSelectedEffect(diyEffectEntity)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A delete result removes the row at the returned "index", which is -1 when the extra is
        // absent. It then recomputes the hint and add button from adapter.items, using the same
        // empty and under-10 rules as the list observer.
        if (requestCode == REQUEST_CODE_EDIT_DIY_EFFECT) {
            if (resultCode == EditDiyModeActivity.RESULT_DELETE) {
                data?.let {
                    val index = it.getIntExtra("index", -1)
                    adapter.deleteEffect(index)
                    if (adapter.items.isNotEmpty()) {
                        requireView().findViewById<TextView>(R.id.tv_add_scene_hint).visibility =
                            View.GONE
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_add_scene_hint).visibility =
                            View.VISIBLE
                    }

                    if (adapter.items.size < 10) {
                        requireView().findViewById<ConstraintLayout>(R.id.btn_add_scene).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<ConstraintLayout>(R.id.btn_add_scene).visibility =
                            View.GONE
                    }
                }

            } else {
                // Any other edit result that carries data replaces the row at "index" with the
                // returned effect. It then re-decodes "DIY_scene" so the selection reflects the
                // edited entry. A result with null data changes nothing.
                data?.let {
                    val index = it.getIntExtra("index", -1)
                    val effect = it.getParcelableExtra<DiyEffectEntity>("effect")
                    adapter.updateEffect(index, effect!!)
                    updateUi(vm.mDevice.pointDataMap)
                }

            }

        } else if (requestCode == REQUEST_CODE_ADD_DIY_EFFECT) {
            // The new effect is appended, the hint and button are recomputed from the adapter's
            // new size, and the selection is decoded again.
            data?.let {
                val effect = it.getParcelableExtra<DiyEffectEntity>("effect")

                adapter.addData(effect!!)
                if (adapter.items.isNotEmpty()) {
                    requireView().findViewById<TextView>(R.id.tv_add_scene_hint).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_add_scene_hint).visibility =
                        View.VISIBLE
                }

                if (adapter.items.size < 10) {
                    requireView().findViewById<ConstraintLayout>(R.id.btn_add_scene).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<ConstraintLayout>(R.id.btn_add_scene).visibility =
                        View.GONE
                }

                updateUi(vm.mDevice.pointDataMap)
            }
        }
    }

    companion object {
        /**
         * Only the device id goes into the arguments Bundle under "deviceId"; the pager is passed
         * through the constructor and is not restored with the arguments.
         */
        fun newInstance(device: TBDevice, viewPager: CustomViewPager): DiyModeFragment {
            return DiyModeFragment(viewPager).apply {
                arguments = Bundle().apply { putString("deviceId", device.deviceId) }
            }
        }
    }
}
