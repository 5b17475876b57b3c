/*
 * Shows one titled group of scene effects in a four-column grid. Tapped effects are passed to
 * whatever OnSceneSelectListener the host has set. The effects and title come from the arguments
 * bundle built by newInstance and are read in initData. The highlighted effect follows
 * RgbicSceneSelectEvent messages from the default EventBus, which this fragment listens to from
 * onCreate until onDestroy.
 */
package com.velrivik.tsmart.device.ui.rgbic.detail.mode.scene

import android.graphics.Rect
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.BaseFragment
import com.velrivik.base.BaseViewModel
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.net.entity.SceneLabelEntity
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.event.RgbicSceneSelectEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RgbicSceneEffectFragment : BaseFragment<BaseViewModel>() {
    companion object {
        /**
         * These are the bundle keys shared by newInstance and initData.
         */
        private const val EFFECT_LIST = "effectList"
        private const val TITLE = "title"
        fun newInstance(
            title:String,
            list: ArrayList<SceneLabelEntity.EffectArrBean>
        ): RgbicSceneEffectFragment {
            val fragment = RgbicSceneEffectFragment()
            val args = Bundle()
            args.putParcelableArrayList(EFFECT_LIST, list)
            args.putString(TITLE,title)
            fragment.arguments = args
            return fragment
        }
    }



    private lateinit var adapter: RgbicEffectAdapter
    private lateinit var data:ArrayList<SceneLabelEntity.EffectArrBean>
    lateinit var title:String
    /**
     * The host assigns this listener. While it is null, taps on effects are ignored.
     */
    var onSceneSelectener: OnSceneSelectListener? = null
    /**
     * This is never changed here, so each grid starts with no highlight until an event arrives.
     */
    private var sceneId = -1

    override fun getLayoutId(): Int {
        return R.layout.layout_scene_list
    }
    interface OnSceneSelectListener{
        fun onSceneSelect(value: SceneLabelEntity.EffectArrBean?)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun initData() {
        // A missing list or title throws at once, so the fragment must be created through
        // newInstance.
        data = requireArguments().getParcelableArrayList<SceneLabelEntity.EffectArrBean>(EFFECT_LIST) ?: throw NullPointerException()
        title = requireArguments().getString(TITLE) ?: throw NullPointerException()
    }

    override fun initUi() {
        adapter = RgbicEffectAdapter(requireContext(), data)
        adapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(v: View?, pos: Int) {
                // The listener receives the tapped entry, and the highlight is not changed here.
                // It moves only when an RgbicSceneSelectEvent arrives.
                onSceneSelectener?.onSceneSelect(adapter.getItem(pos))
            }
        })

        adapter.setSelected(sceneId)
        adapter.notifyDataSetChanged()
        requireView().findViewById<RecyclerView>(R.id.scene_list).layoutManager = GridLayoutManager(requireContext(),4)
        requireView().findViewById<RecyclerView>(R.id.scene_list).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Every cell, including the last row, gets a bottom gap of the dp27 dimension.
                outRect.bottom = requireContext().resources.getDimensionPixelOffset(R.dimen.dp27)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.scene_list).adapter = adapter
    }

    /**
     * Delivered on the main thread. Every registered instance of this fragment receives the event,
     * so all effect groups move their highlight to the same effect number.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RgbicSceneSelectEvent) {
        adapter.setSelected(event.id)
    }

    override fun initListener() {

    }

    override fun initLiveData() {

    }
}
