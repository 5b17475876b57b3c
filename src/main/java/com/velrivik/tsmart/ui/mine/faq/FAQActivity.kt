/*
 * Shows the help-guide entries for one product and opens an entry's web page when it is tapped.
 * initData reads the product from the intent, and initUi uses it for the title, builds the list
 * and asks FAQvm for guides by product type id and product id. The listGuideData observer replaces
 * the adapter's items and shows or hides the empty-tips layout. The product and listAdapter fields
 * are lateinit, so initData must run before initUi, and initList must run before the observer
 * first fires.
 */
package com.velrivik.tsmart.ui.mine.faq

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseActivity
import com.velrivik.base.adapter.BaseRecyclerAdapter
import com.velrivik.base.adapter.BaseRecyclerHolder
import com.velrivik.base.adapter.RecyclerItemClick
import com.velrivik.tsmart.cloud.entity.TBProduct
import com.velrivik.tsmart.cloud.entity.UserGuideData
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.ui.mine.WebActivity

class FAQActivity : BaseActivity<FAQvm>() {

    private lateinit var listAdapter: BaseRecyclerAdapter<UserGuideData>
    private lateinit var product: TBProduct

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_faq
    }

    override fun initData() {
        super.initData()
        // The "product" extra is required: without it the !! throws. FAQProductActivity supplies
        // it as a Parcelable TBProduct.
        product = intent.getParcelableExtra<TBProduct>("product")!!
    }

    override fun initUi() {
        super.initUi()
        showBack()
        showTitle(product.name)
        // The list is built before the fetch starts so that listAdapter is assigned when results
        // reach the observer.
        initList()
        initListener()
    }

    private fun initListener() {
        vm.getGuildList(product.productTypeId, product.id)
    }

    override fun observeLiveData() {
        vm.listGuideData.observe(this) { items ->
            if (items.isNullOrEmpty()) {
                findViewById<ConstraintLayout>(R.id.layout_empty_tips).visibility =
                    View.VISIBLE
                listAdapter.setItems(arrayListOf())
            } else {
                // The items are passed as the list LiveData delivered, cast to a mutable list, not
                // as a copy.
                listAdapter.setItems(items as MutableList<UserGuideData>)
                findViewById<ConstraintLayout>(R.id.layout_empty_tips).visibility = View.GONE
            }
        }
    }

    override fun removeObserverLiveData() {

    }

    private fun initList() {
        listAdapter = object : BaseRecyclerAdapter<UserGuideData>(this, R.layout.item_faq_item) {
            override fun convert(holder: BaseRecyclerHolder, position: Int) {
                holder.getView<TextView>(R.id.guide_title)?.let {
                    // The title is only set when the holder has a guide_title view, and a null
                    // item leaves the text null.
                    val item = getItem(position)
                    it.text = item?.title
                }
                // The last item hides its divider line
                if (position == (items.size - 1)) {
                    holder.getView<View>(R.id.divider_line)!!.visibility = View.GONE
                } else {
                    holder.getView<View>(R.id.divider_line)!!.visibility = View.VISIBLE
                }
            }
        }
        // Clicks only reach itemClickListener from views whose ids are registered below, here just
        // item_layout.
        listAdapter.setClickListener(itemClickListener)
        val ids: ArrayList<Int> = ArrayList()
        ids.add(R.id.item_layout)
        listAdapter.setClickViewIds(ids)
        findViewById<RecyclerView>(R.id.rc_item).run {
            layoutManager = LinearLayoutManager(context)
            adapter = listAdapter
        }
    }

    /**
     * Declared as a property, so it is created during construction and is ready before initList
     * registers it.
     */
    private val itemClickListener = object : RecyclerItemClick<UserGuideData> {
        override fun onItemClick(
            adapter: BaseRecyclerAdapter<UserGuideData>,
            view: View,
            position: Int
        ) {
            // Entries without an html5Url ignore the tap. Otherwise WebActivity gets the entry's
            // "title" and "url" extras.
            if ((adapter.getItem(position) as UserGuideData).html5Url != null) {
                startActivity(
                    Intent(this@FAQActivity, WebActivity::class.java).apply {
                        putExtra(
                            "title",
                            (adapter.getItem(position) as UserGuideData).title
                        )
                        putExtra("url", (adapter.getItem(position) as UserGuideData).html5Url)
                    }
                )
            }
        }

    }
}
