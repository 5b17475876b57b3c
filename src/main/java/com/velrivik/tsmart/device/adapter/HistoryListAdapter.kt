/*
 * Renders scale measurement history as one flat list that mixes date header rows with measurement
 * rows. getItemViewType picks the row type from each item's isTitle flag, and onCreateViewHolder
 * inflates the matching layout. Headers reformat the item's date for display. Measurement rows
 * show the time in 12- or 24-hour form, the weight in the user's unit, body fat to one decimal and
 * a sun or moon icon by hour. Depending on isCanSelect, a row shows either a delete checkbox or an
 * entry arrow. The context must be a ScaleHistoryListActivity, because weight formatting reads its
 * user.
 */
package com.velrivik.tsmart.device.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.velrivik.base.adapter.BaseRecyclerAdapter
import com.velrivik.base.adapter.BaseRecyclerHolder
import com.velrivik.base.net.entity.ScaleHistoryListEntity
import com.velrivik.base.utils.BaseUtil
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.UnitConversionUtil
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.ui.scale.history.ScaleHistoryListActivity

import java.math.BigDecimal
import java.util.Locale

/**
 * 历史记录adapter
 */
class HistoryListAdapter(val context: Context) :
    BaseRecyclerAdapter<ScaleHistoryListEntity.MeasureDataBean>(context, R.layout.item_history_list) {

    val TITLE = 0
    val CONTENT = 1

    var contentSize = 0

    /**
     * Incoming dates use this pattern, and headers are rewritten to mPattern1 in English month
     * form.
     */
    val mPatternHttp = "yyyy-MM-dd"

    val mPattern1 = "MMM d, yyyy"

    val mPatternTimeHttp = "HH:mm:ss"

    /**
     * In 12-hour mode an incoming "14:30:00" is shown as "2:30 PM".
     */
    val mPattern2 = "h:mm aa"

    /**
     * The setting is read once when the adapter is created, so a later change only shows in a new
     * adapter.
     */
    var is24Hour = SPHelper.getIs24Hour()

    override fun convert(holder: BaseRecyclerHolder, position: Int) {
        val bean = items[position]
        if (getItemViewType(position) == TITLE) {
            val dateStr = BaseUtil.formatDateStr(
                bean.date, mPatternHttp, mPattern1, Locale.getDefault(), Locale.ENGLISH
            )
            holder.getView<TextView>(R.id.tv_history_list_date)?.text = dateStr
        } else {
            val time: String
            // The hour is the text before the first ':', for example "18:05:00" gives 18. toInt
            // throws if that part is not a number.
            val c = bean.time.split(":")[0].toInt()
            time = if (is24Hour) {
                bean.time
            } else {
                BaseUtil.formatDateStr(
                    bean.time,
                    mPatternTimeHttp,
                    mPattern2,
                    Locale.getDefault(),
                    Locale.ENGLISH
                )
            }
            // A zero weight is treated as no reading and shown as "--".
            if (bean.weight.toDouble() == 0.0) {
                holder.getView<TextView>(R.id.tv_history_list_weight_detail)?.text = "--"
            } else {
                holder.getView<TextView>(R.id.tv_history_list_weight_detail)?.text =
                    UnitConversionUtil.getValueByWeightUnit(
                        context,
                        bean.weight.toDouble(), (context as ScaleHistoryListActivity).mUser?.weightUnit,
                        true
                    )
            }
            if (bean.bodyFat.toDouble() == 0.0) {
                holder.getView<TextView>(R.id.tv_history_list_body_fat_detail)?.text = "--"
            } else {
                // Body fat is rounded half-up to one decimal, so 18.25 is shown as "18.3%".
                holder.getView<TextView>(R.id.tv_history_list_body_fat_detail)?.text =
                    "${
                    BigDecimal(bean.bodyFat).setScale(1, BigDecimal.ROUND_HALF_UP)
                        .toDouble()
                }%"
            }
            holder.getView<TextView>(R.id.tv_history_list_time)?.text = time

            holder.getView<CheckBox>(R.id.cb_history_list_delete)?.isChecked = bean.isSelect
            // The checkbox and the arrow are never both visible: isCanSelect shows one and hides
            // the other.
            holder.getView<CheckBox>(R.id.cb_history_list_delete)?.visibility =
                if (bean.isCanSelect) View.VISIBLE else View.GONE
            holder.getView<ImageView>(R.id.iv_enter)?.visibility =
                if (bean.isCanSelect) View.GONE else View.VISIBLE

            holder.getView<ImageView>(R.id.iv_history_list_time)?.setImageResource(
                if (c in 6..17) {
                    R.drawable.scale_white_history_sun
                } else {
                    R.drawable.scale_white_history_moon
                }
            )


        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerHolder {
        // Header items get item_history_list_header, and every other view type gets
        // item_history_list.
        val itemView = LayoutInflater.from(context).inflate(
            if (viewType == TITLE) R.layout.item_history_list_header else R.layout.item_history_list,
            parent,
            false
        )
        return BaseRecyclerHolder(itemView)
    }

    override fun getItemViewType(position: Int): Int {
        return if (items[position].isTitle) TITLE else CONTENT
    }
}
