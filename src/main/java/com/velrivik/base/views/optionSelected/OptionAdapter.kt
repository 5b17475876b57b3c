/*
 * Binds a list of strings to option rows and marks the one row whose position equals the fixed
 * selectedIndex, giving it selected text state and a visible hook icon.
 */
package com.velrivik.base.views.optionSelected

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.velrivik.base.BaseRvHolder
import com.velrivik.base.R
import com.velrivik.base.adapter.BaseRvAdapter

import java.util.ArrayList

class OptionAdapter(context: Context, options: ArrayList<String> , val selectedIndex: Int) :
        BaseRvAdapter<String>(context, options) {

    override fun getLayoutViewId(viewType: Int) = R.layout.item_option_selected

    override fun convert(h: BaseRvHolder?, entity: String?, position: Int) {
        val tvName = h?.getView<TextView>(R.id.tv_option_name)
        val ivHook = h?.getView<ImageView>(R.id.iv_hook)

        // The label is read from the base adapter's data by position, not from the entity
        // argument. A selectedIndex that is negative or past the end marks no row.
        tvName?.text = data[position]
        tvName?.isSelected = selectedIndex == position

        ivHook?.visibility = if (selectedIndex == position) View.VISIBLE else View.GONE
    }

}
