/*
 * Shows a device's scene effects as tabbed pages and keeps the shown page in step with the scene
 * the device reports. When the view model publishes the scene list, one RgbicEffectAdapter per
 * label is built, wrapped in RgbicScenePageAdapter and tied to the XTabLayout. Clicking an effect
 * then asks the view model for that scene's detail. Attribute updates carrying cloud_scence_id are
 * posted on EventBus, and the matching page is selected and scrolled to. The list is fetched in
 * initData and again whenever the version update LiveData emits a non-null value.
 */
package com.velrivik.tsmart.device.ui.rgbic.detail.mode.scene

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.androidkun.xtablayout.XTabLayout
import com.velrivik.base.BaseShareVMFragment
import com.velrivik.base.net.entity.SceneLabelEntity
import com.velrivik.tsmart.cloud.entity.TBAttributeRec
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.event.RgbicSceneSelectEvent
import com.velrivik.tsmart.device.ui.light.details.CustomViewPager
import com.velrivik.tsmart.device.vm.rgbic.RgbicDetailsVM
import org.greenrobot.eventbus.EventBus

class SceneModeFragment : BaseShareVMFragment<RgbicDetailsVM>{

    companion object {
        /**
         * The outer CustomViewPager is passed through the constructor, not the bundle, so it is
         * set only when the fragment is built here.
         */
        fun newInstance(device: TBDevice,viewPager: CustomViewPager): SceneModeFragment {
            val fragment=SceneModeFragment(viewPager)
            val bundle = Bundle()
            bundle.putString("deviceId", device.deviceId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Leaves viewPager null, so the outer pager registration below is skipped.
     */
    constructor()


    var viewPager:CustomViewPager?=null
    private var adatper:RgbicScenePageAdapter?=null
    constructor(viewPager: CustomViewPager){
        this.viewPager=viewPager
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_scene_mode_parent

    }

    override fun initUi() {

    }

    override fun initData() {
        getSceneList()
    }

    fun getSceneList(){
        // The list is requested only once the device reports a version, since the version goes
        // with the product id.
        if (vm.mDevice.version!=null){
               vm.getSceneList(vm.mDevice.productId,vm.mDevice.version)
        }
    }
    override fun initListener() {

    }

    override fun initLiveData() {
        vm.updatedAttributeMap.observe(this,Observer{
            updateUi(it)
        })
        vm.sceneListLiveData.observe(this, Observer { list ->
            list?.let {
                val effectAdapters = ArrayList<RgbicEffectAdapter>()
                it.forEach { sceneLabelEntity ->
                    effectAdapters.add(RgbicEffectAdapter(requireContext(), sceneLabelEntity.effectArr))
                }
                adatper=RgbicScenePageAdapter(
                    requireContext(),
                    it,
                    effectAdapters
                )
                requireView().findViewById<XTabLayout>(R.id.tb_scene_layout).setxTabDisplayNum(it.size)
                requireView().findViewById<ViewPager>(R.id.scene_pager).adapter = adatper
                // Keeps up to three pages on each side of the current one attached.
                requireView().findViewById<ViewPager>(R.id.scene_pager).offscreenPageLimit=3
                requireView().findViewById<ViewPager>(R.id.scene_pager).addOnPageChangeListener(object : XTabLayout.TabLayoutOnPageChangeListener(requireView().findViewById(R.id.tb_scene_layout)){
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                    }
                })
                requireView().findViewById<XTabLayout>(R.id.tb_scene_layout).setupWithViewPager(requireView().findViewById(R.id.scene_pager))
                if (viewPager!=null){
                    // Registers this fragment's root view at position 2 of the outer
                    // CustomViewPager.
                    viewPager!!.setViewForPosition(rootView,2)
                }
                // The listener is set after the pager adapter is attached, and only non-null
                // effects trigger a detail request.
                adatper?.onSceneSelectener = object :RgbicScenePageAdapter.OnSceneSelectListener{
                    override fun onSceneSelect(value: SceneLabelEntity.EffectArrBean?) {
                        if (value != null) {
                            vm.getSceneDetail(value.effectId, value.effectNumber)
                        }
                    }
                }

            }

        })

        vm.deviceVersionUpdateLiveData.observe(this, Observer {
            it?.let {
                getSceneList()
            }
        })
    }


    fun updateUi(attributes:Map<String,TBAttributeRec>){
        val rec = attributes["cloud_scence_id"]
        val adapter = adatper
        // Updates that arrive before the scene list has built the page adapter are dropped.
        if (rec==null||adapter==null) return
        try {
            // A non-numeric value throws here and is caught below, so no event is posted and the
            // page stays put.
            val sceneId = rec.value.toInt()
            EventBus.getDefault().post(RgbicSceneSelectEvent(sceneId))
            val postion=adapter.setSceneID(sceneId)
            Log.i("SceneLog","postion == $postion")
            // A result of -1 means no page holds this effect number, so the current page is kept.
            if (postion!=-1){
                requireView().findViewById<ViewPager>(R.id.scene_pager).setCurrentItem(postion,true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
