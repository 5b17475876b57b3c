/*
 * Shows scene entries, each with a polygon colour swatch, an icon resolved from a drawable name,
 * and a title. The highlight comes from selectedValue, which is compared with each entry's value
 * field rather than its position. setSelected changes that value and rebinds every row.
 */
package com.velrivik.tsmart.device.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.views.polygonView.PolygonView3
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.ui.light.details.modeFragment.sceneMode.SceneEntity

class SceneModeSceneAdapter(context: Context, data: ArrayList<SceneEntity>) : BaseRvAdapter<SceneEntity>(context, data) {

    /**
     * -1 means no scene is highlighted, unless some scene carries the value -1.
     */
    private var selectedValue: Int = -1


    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_scene_mode_scene_new
    }

    override fun convert(h: BaseRvHolder, entity: SceneEntity?, position: Int) {
        val pvItemColor: PolygonView3 = h.getView(R.id.pv_item_color)!!
        val name: TextView? = h.getView(R.id.tv_name)
        val icon = h.getView<ImageView>(R.id.iv_scene)
        pvItemColor.setShowType(data[position].value == selectedValue, data[position].getiColors().toTypedArray().toIntArray())
        icon.setImageResource(getImageID(context, data[position].image))
        name?.text = data[position].name
        name?.isSelected = data[position].value == selectedValue
    }

    fun setSelected(index: Int) {
        selectedValue = index
        notifyDataSetChanged()
    }

    fun getImageID(context: Context, name: String?): Int {
        // getIdentifier returns 0 when no drawable of that name exists in the app's package.
        var imageId: Int = context.resources.getIdentifier(name, "drawable", context.packageName)
        return imageId
    }

    fun getItems(): List<SceneEntity> {
        return data
    }


}
