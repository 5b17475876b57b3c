/*
 * A custom-mode panel that switches between two grids: the effect list of a single style, where
 * the user picks one effect, and a grid of combos, each pairing a style with one of its effects.
 * The host first supplies the available styles with setStyleList, then calls one of the setStyle
 * overloads to choose the mode and fill the matching grid. The effectId and combos properties read
 * the result back from the two adapters. Adding or editing a combo opens the combo dialog with
 * only those styles that have at least one effect.
 */
package com.velrivik.tsmart.device.ui.rgbic.diy

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.entity.DialogComboEffectData
import com.velrivik.base.net.entity.DiyStyleEntity
import com.velrivik.base.net.entity.RgbicDiyEntity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.dialog.musicModeConfig.MusicModeEffectItemDecoration

class CustomModeView(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs), View.OnClickListener {

    /**
     * Chooses which grid is visible and is set only by the two setStyle overloads.
     */
    private var isCombo = false
    private var mStyleId = ""
    private var mEffectId = ""
    private var styleList = ArrayList<DiyStyleEntity>()
    private var comboStyleList = ArrayList<RgbicDiyEntity.ComboDtoBean>()

    private val rcvEffect: RecyclerView
    private val rcvStyleCombo: RecyclerView
    private val mComboAdapter: ComboAdapter

    private val diyEffectAdapter: DiyEffectAdapter

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_custom_mode, this)

        rcvEffect = findViewById(R.id.rcv_effect)
        rcvStyleCombo = findViewById(R.id.rcv_style_combo)

        mComboAdapter = ComboAdapter(context!!)
        rcvStyleCombo.layoutManager = GridLayoutManager(context, 2)
        rcvStyleCombo.adapter = mComboAdapter
        mComboAdapter.setOperationListener(object : ComboAdapter.OnOperationListener{
            override fun onEdit(comboDto: RgbicDiyEntity.ComboDtoBean) {

                val data = DialogComboEffectData()
                val list = ArrayList<DiyStyleEntity>()
                // Styles without effects are dropped, so the dialog list holds only styles that
                // have something to pick.
                list.addAll(styleList.filter { it.effectList.isNotEmpty() })
                data.styles = list
                data.comboDto = comboDto
                data.optionSelectedListener = object : DialogComboEffectData.OnConfirmListener {
                    override fun onConfirm(it: RgbicDiyEntity.ComboDtoBean) {
                        // Confirming only redraws the grid and does not change the list itself.
                        mComboAdapter.notifyDataSetChanged()
                    }
                }
                DialogUtil.showComboEffectDialog(context, data)

            }

            override fun onAdd() {
                Log.i("ComboAdapter", "addStyle")
                // With no loaded style that has an effect, tapping add does nothing.
                if (styleList.any { it.effectList.isNotEmpty() }) {
                    val data = DialogComboEffectData()
                    val list = ArrayList<DiyStyleEntity>()
                    list.addAll(styleList.filter { it.effectList.isNotEmpty() })
                    data.styles = list

                    // The new combo defaults to the first style in the filtered dialog list and
                    // its first effect.
                    val bean = RgbicDiyEntity.ComboDtoBean()
                    // The guard above ensures the list holds at least one style and that its
                    // effectList has at least one item, so these [0] lookups find an entry.
                    bean.styleId = list[0].styleId
                    bean.styleNumber = list[0].styleNumber
                    bean.styleName = list[0].styleName

                    bean.effectsTypeId = list[0].effectList[0].effectsTypeId
                    bean.effectsTypeName = list[0].effectList[0].effectsTypeName
                    bean.effectNumber = list[0].effectList[0].effectNumber
                    data.comboDto = bean
                    data.optionSelectedListener = object : DialogComboEffectData.OnConfirmListener {
                        override fun onConfirm(it: RgbicDiyEntity.ComboDtoBean) {
                            // The confirmed combo is appended, which redraws the grid and removes
                            // the add card once there are 4 combos.
                            mComboAdapter.addStyles(it)
                        }

                    }
                    DialogUtil.showComboEffectDialog(context, data)
                }
            }
        })


        diyEffectAdapter = DiyEffectAdapter(context)
        rcvEffect.adapter = diyEffectAdapter
        rcvEffect.layoutManager = GridLayoutManager(context, 2)
        rcvEffect.addItemDecoration(MusicModeEffectItemDecoration(context))
    }

    /**
     * Copies the entries so that later changes to the caller's list do not affect lookups. This
     * must run before setStyle(styleId, effectId), which searches this list.
     */
    fun setStyleList(styleList: ArrayList<DiyStyleEntity>) {
        this.styleList.clear()
        this.styleList.addAll(styleList)
    }

    fun setStyle(styleId: String, effectId: String) {
        isCombo = false
        mStyleId = styleId
        mEffectId = effectId
        // With isCombo false, this shows the effect grid and hides the combo grid.
        rcvStyleCombo.visibility = if (isCombo) View.VISIBLE else View.GONE
        rcvEffect.visibility = if (isCombo) View.GONE else View.VISIBLE
        // An unknown styleId leaves the effect grid with the list and selection it had before.
        val style = getStyle(styleId)
        style?.let {
            diyEffectAdapter.updateList(style.effectList)
            diyEffectAdapter.currentEffect = mEffectId
        }
    }

    /**
     * Combo mode. The given combos replace those the adapter holds.
     */
    fun setStyle(comboStyleList: List<RgbicDiyEntity.ComboDtoBean>) {
        isCombo = true
        this.comboStyleList.clear()
        // The list is copied twice, here and in updateStyles, so the adapter's entries stay
        // separate from the caller's list.
        this.comboStyleList.addAll(comboStyleList)
        rcvStyleCombo.visibility = if (isCombo) View.VISIBLE else View.GONE
        rcvEffect.visibility = if (isCombo) View.GONE else View.VISIBLE
        mComboAdapter.updateStyles(this.comboStyleList)
    }

    private fun getStyle(styleId: String): DiyStyleEntity? {
        for (style in styleList) {
            if (style.styleId == styleId) return style
        }
        return null
    }

    /**
     * Holds the last effect tapped in the effect grid, or the one passed to setStyle if nothing
     * has been tapped since.
     */
    val effectId: String
        get() = diyEffectAdapter.currentEffect

    /**
     * This is the live adapter list, so it includes combos added or deleted in the grid.
     */
    val combos: List<RgbicDiyEntity.ComboDtoBean>
        get() = mComboAdapter.styles

    override fun onClick(v: View) {
    }
}
