/*
 * Lists unassigned weight measurements as date title rows mixed with selectable data rows.
 * getItemViewType tells onCreateViewHolder which layout to inflate and tells convert how to fill
 * the row. Taps and selectAll change the selected flag stored on the item entities.
 * getSelectedData then gathers the ticked rows for selectedDataListener.
 */
package com.velrivik.tsmart.device.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.velrivik.base.adapter.BaseRecyclerAdapter
import com.velrivik.base.adapter.BaseRecyclerHolder
import com.velrivik.base.net.entity.UnassignedDataEntity.UnassignedDataBean
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.UnitConversionUtil
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.ui.scale.unassign.data.UnassignedDataAdapterEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class UnassignedDataAdapter(
    val context: Context,
    val unit: Int
) : BaseRecyclerAdapter<UnassignedDataAdapterEntity>(context, R.layout.item_unassigned_data) {
    var selectedDataListener: SelectedDataListener? = null
    /**
     * Read once when the adapter is built, so a later change to the 24-hour setting only shows up
     * in a new adapter.
     */
    private val is24Hour = SPHelper.getIs24Hour()

    override fun convert(holder: BaseRecyclerHolder, position: Int) {
        val item = items[position]

        if (getItemViewType(position) == 1) {
            //title
            holder.getView<TextView>(R.id.tv_date)?.text = item.date
        } else {
            // Nothing is set here for a data row whose data is null: no text, no icon state and no
            // click handler.
            item.data?.let { unassignedDataBean ->
                val date = Date(unassignedDataBean.measureTime * 1000)
                val pattern =
                    if (is24Hour) "HH:mm:ss" else "hh:mm:ss a"
                // English month names plus the literal " at " give the full month, two-digit day
                // and year, then the time in the 24-hour pattern or the 12-hour pattern with
                // AM/PM.
                val fullDate =
                    SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH).format(date) + " at " +
                            SimpleDateFormat(pattern, Locale.ENGLISH).format(date)
                holder.getView<TextView>(R.id.tv_date)?.text = fullDate
                holder.getView<TextView>(R.id.tv_weight)?.text =
                    UnitConversionUtil.getValueByWeightUnit(
                        context,
                        unassignedDataBean.weight,
                        unit,
                        true
                    )

                val ivSelect = holder.getView<ImageView>(R.id.iv_select)!!
                ivSelect.isSelected = item.selected
                // The click flips the icon and copies that state onto the entity so it survives
                // rebinding. It then rebinds the row and sends the whole current selection to the
                // listener.
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        ivSelect.isSelected = !ivSelect.isSelected
                        item.selected = ivSelect.isSelected
                        notifyItemChanged(position)
                        selectedDataListener?.onChange(getSelectedData())
                    }
                })
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerHolder {
        val resource =
            if (viewType == 1) R.layout.item_unassigned_data_title else R.layout.item_unassigned_data

        return BaseRecyclerHolder(
            LayoutInflater.from(context).inflate(resource, parent, false)
        )
    }

    override fun getItemViewType(position: Int): Int {
        return if (items[position].isTitle) 1 else 0
    }

    /**
     * Works as a group toggle. If every data row is ticked, all are cleared; otherwise all are
     * ticked. Title rows are never touched.
     */
    fun selectAll() {
        if (isAllSelected()) {

            for (unassignedDataAdapterEntity in items) {
                if (!unassignedDataAdapterEntity.isTitle) {
                    unassignedDataAdapterEntity.selected = false
                }
            }
        } else {
            for (unassignedDataAdapterEntity in items) {
                if (!unassignedDataAdapterEntity.isTitle) {
                    unassignedDataAdapterEntity.selected = true
                }
            }
        }
        notifyDataSetChanged()
        selectedDataListener?.onChange(getSelectedData())
    }

    /**
     * Title rows are skipped, so an empty list, or one holding only titles, counts as all
     * selected, and selectAll then clears instead of ticking.
     */
    fun isAllSelected(): Boolean {
        for (unassignedDataAdapterEntity in items) {
            if (!unassignedDataAdapterEntity.isTitle) {
                if (!unassignedDataAdapterEntity.selected) {
                    return false
                }
            }
        }
        return true
    }

    fun getSelectedData(): ArrayList<UnassignedDataBean> {
        val result = ArrayList<UnassignedDataBean>()
        // Title rows are left out even if their flag is set, and a selected row with null data is
        // dropped by the let below.
        val selectedData = items.filter { it.selected && !it.isTitle }
        for (unassignedDataAdapterEntity in selectedData) {
            unassignedDataAdapterEntity.data?.let { result.add(it) }
        }
        return result
    }

    interface SelectedDataListener {
        fun onChange(data: List<UnassignedDataBean>)
    }
}
