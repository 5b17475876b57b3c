/*
 * Shows the user's points history as a paged list. initUi displays the "total" extra, builds the
 * list and requests page 1 with size 10, and the adapter's load-more listener requests each later
 * page. observeLiveData receives every page, advances pageNumber, replaces or appends rows, and
 * uses the reported total to decide whether more pages remain. pageNumber and maxNumber are the
 * state shared between the requests and the observer.
 */
package com.velrivik.tsmart.ui.mine.centre

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velrivik.base.BaseActivity
import com.velrivik.base.net.entity.PointHistroyList
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.vm.UserCentreVm

class PointHistroyActivity : BaseActivity<UserCentreVm>() {

    private lateinit var pointListAdapter: PointListAdapter
    /**
     * The next page to request, starting at 1. It advances only when a response with rows arrives,
     * so a response without rows leads to the same page being requested again.
     */
    private var pageNumber = 1
    /**
     * Number of pages, computed from the server total; it stays 1 until the first response.
     */
    var maxNumber = 1

    override fun getCenterLayoutId(): Int = R.layout.activity_point_histroy

    override fun initUi() {
        super.initUi()
        showTitle("Points History", R.color.white2)
        showBack()
        val total = intent.getStringExtra("total")
        // The total is shown exactly as passed in and is not recomputed from the list.
        findViewById<TextView>(R.id.point_value).text = total
        initList()
        vm.getPoinHistory(pageNumber, 10)
    }

    private fun initList() {
        pointListAdapter = PointListAdapter()
        // This custom footer maps each load-more state to one view inside view_load_more.
        pointListAdapter.loadMoreModule.loadMoreView = object : BaseLoadMoreView() {
            override fun getRootView(parent: ViewGroup): View {
                //  加载更多的布局
                return LayoutInflater.from(this@PointHistroyActivity).inflate(R.layout.view_load_more, parent, false)
            }

            override fun getLoadingView(holder: BaseViewHolder): View {
                //  加载中视图
                return holder.getView(R.id.load_more_loading_view)
            }

            override fun getLoadComplete(holder: BaseViewHolder): View {
                //  加载完成显示的视图
                return holder.getView(R.id.load_more_load_complete_view)
            }

            override fun getLoadEndView(holder: BaseViewHolder): View {
                //  加载到底显示的视图
                return holder.getView(R.id.load_more_load_end_view)
            }

            override fun getLoadFailView(holder: BaseViewHolder): View {
                //  加载失败显示的视图
                return holder.getView(R.id.load_more_load_fail_view)
            }
        }
        val rv = findViewById<RecyclerView>(R.id.rv_history)
        rv.layoutManager = LinearLayoutManager(applicationContext)
        rv.adapter = pointListAdapter
        pointListAdapter.loadMoreModule.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // This request uses pageNumber as already advanced by the last response.
                vm.getPoinHistory(pageNumber, 10)
            }
        })
    }

    override fun observeLiveData() {
        vm.getPointListValue.observe(this, Observer<PointHistroyList> {
            // Ceiling of total / 10, matching the page size of 10 used in both requests. For
            // example, a total of 25 gives 3 pages and a total of 20 gives 2.
            maxNumber = if (it.total % 10 == 0) {
                it.total / 10
            } else {
                it.total / 10 + 1
            }
            val list = it.rows
            if (null != list) {
                // After this increment, a value of 2 means the first page has just arrived, so it
                // replaces the list; every later page is appended.
                pageNumber++
                if (pageNumber == 2) {
                    pointListAdapter.setList(list)
                } else {
                    pointListAdapter.addData(list)
                }

                //上拉加载
                if (maxNumber < pageNumber) {
                    // With a total of 20, loading page 2 makes pageNumber 3, which exceeds 2, so
                    // the end footer is shown (false keeps it visible) and further loading is
                    // switched off.
                    pointListAdapter.loadMoreModule.loadMoreEnd(false)
                    pointListAdapter.loadMoreModule.isEnableLoadMore = false
                } else {
                    pointListAdapter.loadMoreModule.loadMoreComplete()
                }
            }
        })
    }

    override fun removeObserverLiveData() {

    }
}
