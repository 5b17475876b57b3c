/*
 * Shows a four-tab pager of scene pages, sends the scene the user picks to the shared view model,
 * and keeps the shown page in line with the device's "scence_id" attribute. initUi builds the
 * adapter and wires the tabs to the pager. The first sync, posted after layout, and each later
 * attribute update both go through updateUi. initListener uses adatper, so initUi must have
 * created it first, or the lateinit access throws.
 */
package com.velrivik.tsmart.device.ui.light.details.modeFragment.sceneMode

import android.os.Bundle

import com.androidkun.xtablayout.XTabLayout
import com.velrivik.base.BaseShareVMFragment
import com.velrivik.tsmart.cloud.entity.TBAttributeRec
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.ui.light.details.CustomViewPager
import com.velrivik.tsmart.device.vm.light.DeviceDetailsVM
import kotlinx.android.synthetic.main.fragment_scene_mode_parent.*

class SceneModeFragment() : BaseShareVMFragment<DeviceDetailsVM>() {

    companion object {

        /**
         * The device id goes into the arguments, while the outer pager is handed over through the
         * secondary constructor.
         */
        fun newInstance(
            device: TBDevice,viewPager: CustomViewPager
        ): SceneModeFragment {
            val scenFragment = SceneModeFragment(viewPager)
            val bundle = Bundle()
            bundle.putString("deviceId", device.deviceId)
            scenFragment.arguments = bundle
            return scenFragment
        }
    }

    private lateinit var adatper:ScenePageAdapter
    // Outer pager that is given this fragment's root view as page 2; it stays null when the
    // no-argument constructor is used.
    var viewPager: CustomViewPager? = null

    constructor(viewPager: CustomViewPager) : this() {
        this.viewPager = viewPager
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_scene_mode_parent
    }

    override fun initData() {
    }

    override fun initListener() {
        adatper.setOnSceneSelectener(object:ScenePageAdapter.OnSceneSelectListener{
            override fun onSceneSelect(scene: Int) {
                vm.setScene(scene)
            }
        })
    }

    override fun initLiveData() {
        vm.updatedAttributeMap.observe(this, { map ->
            updateUi(map)
        })
    }

    // Reads the scene index from the "scence_id" attribute, lets the adapter map it to a page and
    // moves the pager there; a map without that key changes nothing.
    fun updateUi(attributeMap: Map<String,TBAttributeRec>){
        val scnene_id = attributeMap["scence_id"]
        scnene_id?.let {
            // An update that comes before initUi has created the adapter is skipped
            if(this::adatper.isInitialized){
                val index_scene = it.value.toInt()
                // The value returned by setSceneID is used directly as the page index to show.
                val cur_scene = adatper.setSceneID(index_scene)
                scene_pager.currentItem = cur_scene
            }
        }
    }

    override fun initUi() {
        val deviceAttributeMap = vm.mDevice.pointDataMap
        // The four titles fix the page count, which the tab display number and the offscreen limit
        // below are set to match.
        adatper = ScenePageAdapter(context, arrayListOf("Festival","Nature","Life","Emotion"))
        tb_scene_layout.setxTabDisplayNum(4)
        scene_pager.adapter = adatper
        // With four pages, a limit of 3 keeps every page alive, so none is rebuilt when switching
        // tabs.
        scene_pager.offscreenPageLimit = 3
        scene_pager.addOnPageChangeListener(XTabLayout.TabLayoutOnPageChangeListener(tb_scene_layout))
        tb_scene_layout.setupWithViewPager(scene_pager)
        // The pages exist only once the pager is laid out.
        scene_pager.post { updateUi(deviceAttributeMap) }
        // Registers this fragment's root view with the outer pager at position 2.
        viewPager?.setViewForPosition(rootView, 2)
    }



}
