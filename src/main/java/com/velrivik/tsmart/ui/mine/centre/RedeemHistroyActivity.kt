/*
 * Lists the user's redeem history in pages of 10 rows and opens OrderDetailActivity for a tapped
 * row. initUi builds the list and requests page 1, and each load-more event requests the current
 * pageNumber from the view model. The getOrderListValue observer handles every response. It
 * recomputes the page count, advances pageNumber after a page with rows, and replaces the list on
 * the first page while appending later ones. Once pageNumber passes the page count, it turns
 * load-more off. pageNumber is shared between the request and response paths and changes only when
 * data arrives.
 */
package com.velrivik.tsmart.ui.mine.centre

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velrivik.base.BaseActivity
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.vm.UserCentreVm

class RedeemHistroyActivity : BaseActivity<UserCentreVm>() {
    private lateinit var redeemListAdapter: RedeemListAdapter
    /**
     * Holds the next page to request. It starts at 1 and is incremented in the observer after each
     * page that has rows.
     */
    private var pageNumber: Int = 1
    var maxNumber: Int = 1
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_redeem_histroy
    }

    override fun initUi() {
        super.initUi()
        showTitle("Redeem History", R.color.white2)
        showBack()
        initList()
        vm.getRedeemHistroy(pageNumber, 10)
    }

    private fun initList() {
        redeemListAdapter = RedeemListAdapter()
        // The footer maps each load-more state to its own view inside view_load_more.
        redeemListAdapter.loadMoreModule.loadMoreView = object : BaseLoadMoreView() {
            override fun getRootView(parent: ViewGroup): View {
                return LayoutInflater.from(this@RedeemHistroyActivity)
                    .inflate(R.layout.view_load_more, parent, false)
            }

            override fun getLoadingView(holder: BaseViewHolder): View {
                return holder.getView(R.id.load_more_loading_view)
            }

            override fun getLoadComplete(holder: BaseViewHolder): View {
                return holder.getView(R.id.load_more_load_complete_view)
            }

            override fun getLoadEndView(holder: BaseViewHolder): View {
                return holder.getView(R.id.load_more_load_end_view)
            }

            override fun getLoadFailView(holder: BaseViewHolder): View {
                return holder.getView(R.id.load_more_load_fail_view)
            }
        }
        findViewById<RecyclerView>(R.id.rv_history).apply {
            layoutManager = LinearLayoutManager(applicationContext)
            adapter = redeemListAdapter
        }
        // Only the tapped order's redeemId is passed on, so the detail screen works from that id
        // alone.
        redeemListAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(this@RedeemHistroyActivity, OrderDetailActivity::class.java)
            val order = redeemListAdapter.getItem(position)
            intent.putExtra("redeemId", order.redeemId)
            startActivity(intent)
        }
        redeemListAdapter.loadMoreModule.setOnLoadMoreListener {
            vm.getRedeemHistroy(pageNumber, 10)
        }
    }

    override fun observeLiveData() {
        vm.getOrderListValue.observe(this, Observer {
            // Number of pages at 10 rows per page
            maxNumber = if(it.total % 10 == 0) it.total / 10 else it.total / 10 + 1
            // A response with null rows leaves pageNumber and the footer unchanged.
            if (it.rows != null) {
                pageNumber++
                if (pageNumber == 2) {
                    redeemListAdapter.setList(it.rows)
                } else {
                    redeemListAdapter.addData(it.rows!!)
                }
                // With a total of 25, maxNumber is 3. After page 2, pageNumber is 3 and loading
                // continues. After page 3, pageNumber is 4, which is greater than 3, so the end
                // footer shows and load-more is disabled.
                if (maxNumber < pageNumber) {
                    redeemListAdapter.loadMoreModule.loadMoreEnd(false)
                    redeemListAdapter.loadMoreModule.isEnableLoadMore = false
                } else {
                    redeemListAdapter.loadMoreModule.loadMoreComplete()
                }
            }
        })
    }

    override fun removeObserverLiveData() {

    }
}
