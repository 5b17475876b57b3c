/*
 * Binds scene effects into grid cells. Each cell loads effectPic with Glide, shows effectName, and
 * highlights the entry whose effectNumber matches the current selection. setSelected changes that
 * selection and redraws the list.
 */
package com.velrivik.tsmart.device.ui.rgbic.detail.mode.scene

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.net.entity.SceneLabelEntity
import com.velrivik.base.views.polygonView.PolygonView
import com.velrivik.tsmart.device.R

class RgbicEffectAdapter(
    context: Context,
    data: List<SceneLabelEntity.EffectArrBean>
) : BaseRvAdapter<SceneLabelEntity.EffectArrBean>(context, data) {

    /**
     * The same drawable is shown while loading, when effectPic is null, and when loading fails.
     */
    var options: RequestOptions = RequestOptions()
        .placeholder(R.drawable.scale_users_headicon)
        .fallback(R.drawable.scale_users_headicon)
        .error(R.drawable.scale_users_headicon)

    /**
     * With -1, no cell is highlighted unless some effect's effectNumber is itself -1.
     */
    private var selectId = -1
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_rgbic_scene
    }

    override fun convert(
        h: BaseRvHolder,
        entity: SceneLabelEntity.EffectArrBean?,
        position: Int,
    ) {

        val ivIcon = h.getView<ImageView>(R.id.iv_icon)
        val tvName = h.getView<TextView?>(R.id.tv_name)
        val selectedFlag = h.getView<PolygonView>(R.id.selected_flag)
        Glide.with(context)
            .asBitmap()
            .load(entity?.effectPic)
            .apply(options)
            .into(ivIcon)
        tvName?.text = entity?.effectName
        // With selectId 5, only the effect whose effectNumber is 5 gets the selected text state
        // and the visible flag. A null entry is never selected.
        var selected = entity != null && entity.effectNumber == selectId
        tvName?.isSelected = selected
        selectedFlag.visibility = if (selected) View.VISIBLE else View.GONE

    }

    fun setSelected(selectId:Int){
        this.selectId = selectId
        // The whole list is redrawn because the previous and new selections can be at any
        // positions.
        notifyDataSetChanged()
    }
}
