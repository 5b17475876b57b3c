/*
 * Backs a ViewPager with one page per scene label, each page a 4-column grid RecyclerView driven
 * by the RgbicEffectAdapter at the same index in adapterList. Because of this, labels and
 * adapterList must stay aligned, and adapterList must be at least as long as labels. A click on
 * any grid item is passed to onSceneSelectener as the clicked effect. setSceneID pushes an
 * incoming scene id into every page adapter and returns the first page holding that effect number,
 * so the caller can scroll there.
 */
package com.velrivik.tsmart.device.ui.rgbic.detail.mode.scene

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.net.entity.SceneLabelEntity
import com.velrivik.tsmart.device.R

//Viewpager page切换Adapter
class RgbicScenePageAdapter(private val mContext: Context,
                            private val labels: List<SceneLabelEntity>,
                            private val adapterList: List<RgbicEffectAdapter>) : PagerAdapter() {

    interface OnSceneSelectListener {
        fun onSceneSelect(value: SceneLabelEntity.EffectArrBean?)
    }

    /**
     * Last id given to setSceneID; -1 until the first call.
     */
    private var sceneId = -1

    var onSceneSelectener: OnSceneSelectListener? = null

    override fun getCount(): Int {
        return labels.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    /**
     * Inflates a fresh page each time but reuses the per-position adapter, so a later call for the
     * same position replaces its click listener. The returned root is also the key object, which
     * matches isViewFromObject's identity check and destroyItem's cast.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val adapter = adapterList[position]
        // Clicks at position -1 are ignored, and any other position is cast to EffectArrBean
        // before being forwarded.
        adapter.setOnRvItemClickListener(
            BaseRvAdapter.OnRvItemClickListener { view, position ->
                if (position != -1) {
                    this@RgbicScenePageAdapter.onSceneSelectener?.onSceneSelect(
                        adapter.getItem(position) as SceneLabelEntity.EffectArrBean
                    )
                }
            })
        val root = View.inflate(mContext, R.layout.layout_scene_list, null)
        root.findViewById<RecyclerView>(R.id.scene_list).layoutManager=GridLayoutManager(mContext, 4)
        root.findViewById<RecyclerView>(R.id.scene_list).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Only the bottom offset is set, which puts a dp27 gap under each grid item.
                outRect.bottom = mContext.resources.getDimensionPixelOffset(R.dimen.dp27)
            }
        })
        root.findViewById<RecyclerView>(R.id.scene_list).adapter = adapter
        container.addView(root)
        return root
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return labels[position].labelName
    }


    //RGBIC 获取到场景id后穿进来,根据场景id确认是否在当前列表中 如果在 将场景id对应的索引传出去用于与医用viewpaper中 否则返回-1 不滚动
    fun setSceneID(sceneID: Int): Int {
        sceneId = sceneID
        notifyDataSetChanged()
        var result = -1
        labels.forEachIndexed { postion, sceneLabel ->
            adapterList[postion].setSelected(sceneId)
            // Each page adapter gets the id and is refreshed, whether or not its label holds the
            // effect.
            adapterList[postion].notifyDataSetChanged()
            sceneLabel.effectArr.forEach {
                // The result == -1 guard keeps the first match: if effect number 5 is on pages 1
                // and 3, 1 is returned; with no match, -1 is returned.
                if (result == -1 && it.effectNumber == sceneID) {
                    result = postion
                }
            }
        }
        return result
    }
}
