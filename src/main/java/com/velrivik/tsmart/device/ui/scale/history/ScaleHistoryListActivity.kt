/*
 * Shows a paged list of scale measurements for one device, user and date, and lets the user select
 * entries and delete them. Intent extras read in initData go into every view model request. The
 * refresh layout drives page loads, and the measureListLiveData observer either replaces or
 * appends rows, keeps the adapter's contentSize count of non-title rows, and stops load-more once
 * that count reaches the view model's total. A delete-mode flag, toggled by the right title
 * button, decides whether an item tap opens the detail screen or toggles that row's selection,
 * which is stored on the row beans. A successful delete leaves delete mode and reloads from page
 * one.
 */
package com.velrivik.tsmart.device.ui.scale.history

import android.content.Intent
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.velrivik.base.BaseActivity
import com.velrivik.base.adapter.BaseRecyclerAdapter
import com.velrivik.base.adapter.RecyclerItemClick
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.net.entity.ScaleHistoryListEntity.MeasureDataBean
import com.velrivik.base.net.entity.ScaleUserEntity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.StatusNavigationBarUtils
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.adapter.HistoryListAdapter
import com.velrivik.tsmart.device.vm.scale.history.HistoryListVM
import kotlinx.android.synthetic.main.activity_history_list.*

/**
 * 称历史记录
 * 历史记录有2种状态：
 *  1.未处于删除模式：点击跳转到详情页面
 *  2.处于删除模式：点击整项选中or取消选中
 */
class ScaleHistoryListActivity : BaseActivity<HistoryListVM>() {

    // Assigned in initData from the "deviceId" extra via toString, before any request is made.
    private lateinit var mDeviceId: String
    var mUser: ScaleUserEntity? = null
    // Falls back to an empty string when the extra is absent, so requests always get a non-null
    // date.
    private var mDate: String? = ""

    private lateinit var mAdapter: HistoryListAdapter
    // One-based page counter. Refresh sets it to 1 and load-more increments it. The list observer
    // reads it to choose between replacing and appending rows.
    var mPageIndex = 1
    var mCanLoadMore = true

    private var mIsDeleteMode = false
    // Number of selected non-title rows. The delete button opens the confirm dialog only when this
    // is above zero.
    private var mDeleteCount = 0
    private var mAutoGetDevices = false

    override fun initData() {
        super.initData()
        mDeviceId = intent.getStringExtra("deviceId").toString()
        mUser = intent.getParcelableExtra("user")
        mDate = intent.getStringExtra("date") ?: ""

        // These are static texts, so they are assigned before the header and footer below are
        // constructed.
        ClassicsHeader.REFRESH_HEADER_REFRESHING = "Refresh ..."
        ClassicsHeader.REFRESH_HEADER_FINISH = ""
        ClassicsHeader.REFRESH_HEADER_FAILED = ""
        ClassicsHeader.REFRESH_HEADER_UPDATE = ""
        ClassicsFooter.REFRESH_FOOTER_LOADING = "Loading more..."
        ClassicsFooter.REFRESH_FOOTER_FINISH = "Load finish"
        ClassicsFooter.REFRESH_FOOTER_FAILED = "Load fail"
        ClassicsFooter.REFRESH_FOOTER_NOTHING = "No more data"

        val mClassicsHeader = ClassicsHeader(this)
        mClassicsHeader.setEnableLastTime(false)
        val mClassicsFooter = ClassicsFooter(this)

        layout_refresh.setRefreshHeader(mClassicsHeader)
        layout_refresh.setRefreshFooter(mClassicsFooter)
    }

    override fun initUi() {
        super.initUi()
        showTitleView()
        setTitleBg(R.color.c_bg_history_list_item)
        setStatusBarBg(R.color.c_bg_history_list_item)
        setTitleTextColor(ContextCompat.getColor(this, R.color.c_text_history_list_main))
        showTitle(getString(R.string.history_list_title))
        showLeft(R.drawable.scale_white_back_icon)
        mTitleBar.setRight2TextColor(ContextCompat.getColor(this, R.color.c_text_trend_tab_enable))
        // The adapter is created before initListener runs, because initListener registers click
        // handling on mAdapter.
        mAdapter = HistoryListAdapter(this)
        rv_history_list.adapter = mAdapter
        rv_history_list.layoutManager = LinearLayoutManager(this)
        initListener()
    }

    private fun initListener() {
        view_history_list_delete_all.setOnClickListener(this)
        btn_history_list_delete_all.setOnClickListener(this)

        layout_refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // Going back to page 1 makes the list observer clear the adapter and replace its
                // rows.
                mPageIndex = 1
                vm.getHistoryList(mDeviceId, mUser?.userId, mDate ?: "", mPageIndex)
            }
        })
        layout_refresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // The page number goes up before the request, so after pages 1 and 2 the next load
                // asks for page 3.
                mPageIndex++
                vm.getHistoryList(mDeviceId, mUser?.userId, mDate ?: "", mPageIndex)
            }
        })

        mAdapter.setClickViewIds(arrayListOf(R.id.cl_item_history))
        mAdapter.setClickListener(object : RecyclerItemClick<MeasureDataBean> {
            override fun onItemClick(
                adapter: BaseRecyclerAdapter<MeasureDataBean>,
                view: View, position: Int
            ) {
                super.onItemClick(adapter, view, position)
                if (mIsDeleteMode) {
                    // Only taps on a ConstraintLayout, the registered cl_item_history view, toggle
                    // the row.
                    when (view) {
                        is ConstraintLayout -> {
                            val currentBean = mAdapter.getItems()[position]
                            // Title rows act as headers and can never be selected.
                            if (!currentBean.isTitle) currentBean.setSelect(!currentBean.isSelect)
                        }
                    }
                    // The count is rebuilt from every bean rather than adjusted by one, so it
                    // always matches the selection flags.
                    mDeleteCount = 0
                    for (item in mAdapter.getItems()) {
                        if (!item.isTitle && item.isSelect) {
                            mDeleteCount++
                        }
                    }
                    // With contentSize 5, four selected rows leave the checkbox off with "select
                    // all", and five turn it on with "deselect all".
                    if (mDeleteCount < mAdapter.contentSize) {
                        cb_history_list_delete_all.isChecked = false
                        tv_history_list_select_all.setText(R.string.select_all)
                    } else if (mDeleteCount == mAdapter.contentSize) {
                        cb_history_list_delete_all.isChecked = true
                        tv_history_list_select_all.setText(R.string.deselect_all)
                    }
                    mAdapter.notifyDataSetChanged()
                } else {
                    // Outside delete mode, a tap opens the detail screen for that row's
                    // measurement id.
                    val measureDataId = mAdapter.getItems()[position].measureDataId
                    startDetailActivity(measureDataId)
                }
            }
        })
    }

    override fun observeLiveData() {
        // 状态栏颜色
        if (SPHelper.getThemeID() == -1) {
            // A theme id of -1 follows the current system configuration; otherwise only theme id 1
            // gets a light status bar.
            StatusNavigationBarUtils.setLightStatusBar(
                this, resources.configuration.uiMode != 33
            )
        } else {
            StatusNavigationBarUtils.setLightStatusBar(
                this, SPHelper.getThemeID() == 1
            )
        }

        vm.measureListLiveData.observe(this) {
            if (it != null) {
                // An empty result past page 1 only marks the end of the data. An empty page 1
                // shows the empty tips and hides the edit button.
                if (it.isEmpty() && mPageIndex > 1) {
                    layout_refresh.finishLoadMoreWithNoMoreData()
                } else if (it.isEmpty()) {
                    layout_empty_tips.visibility = View.VISIBLE
                    rv_history_list.visibility = View.GONE
                    showRightView(-1, this)
                } else {
                    layout_empty_tips.visibility = View.GONE
                    rv_history_list.visibility = View.VISIBLE
                    showRightView(R.drawable.scale_edit_icon, this)
                    // Page 1 replaces all rows. Later pages are appended after removeRepeatTitle
                    // compares them with the rows already shown.
                    if (mPageIndex == 1) {
                        mAdapter.getItems().clear()
                        mAdapter.setItems(it)
                    } else {
                        mAdapter.getItems().addAll(vm.removeRepeatTitle(mAdapter.getItems(), it))
                    }
                    // Counts measurement rows only. For example, 2 title rows and 8 measurements
                    // give 8, and if mTotal is 8, load-more is closed.
                    var count = 0
                    mAdapter.getItems().forEach { entity ->
                        if (!entity.isTitle) count += 1
                    }
                    mAdapter.contentSize = count
                    if (count >= vm.mTotal) {
                        layout_refresh.finishLoadMoreWithNoMoreData()
                    }
                }
                // Both finish calls run whichever action started the load, so neither spinner is
                // left running.
                mAdapter.notifyDataSetChanged()
                layout_refresh.finishRefresh()
                layout_refresh.finishLoadMore()
            }
        }

        vm.deleteResult.observe(this) {
            // On failure, delete mode and the current selection stay as they are, so the user can
            // retry.
            if (it == null) {
                playToast(R.string.delete_fail)
                return@observe
            }
            playToast(R.string.delete_successfully)
            // Resets the same state that onRightClick sets when it leaves delete mode.
            mIsDeleteMode = false
            mDeleteCount = 0
            cb_history_list_delete_all.isChecked = false
            tv_history_list_select_all.setText(R.string.select_all)
            layout_refresh.setEnableRefresh(true)
            layout_refresh.setEnableLoadMore(true)
            // delete_all
            cl_history_list_delete_all.visibility = View.GONE
            showRight2View(R.drawable.scale_edit_icon, "", this)
            mAdapter.getItems().forEach {
                if (it is MeasureDataBean) it.setCanSelect(false)
            }
            mAdapter.notifyDataSetChanged()
            // Reloads page 1 so the deleted rows leave the list.
            layout_refresh.autoRefresh()
        }
    }

    override fun removeObserverLiveData() {
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_right2 -> {
                // The edit button does nothing while the adapter holds no rows.
                if (mAdapter.itemCount <= 0) return
                onRightClick()
            }

            R.id.view_history_list_delete_all -> {
                // Tapping the select-all strip flips the checkbox, and then every non-title row
                // copies its new state.
                cb_history_list_delete_all.isChecked = !cb_history_list_delete_all.isChecked
                if (cb_history_list_delete_all.isChecked) {
                    tv_history_list_select_all.setText(R.string.deselect_all)
                } else {
                    tv_history_list_select_all.setText(R.string.select_all)
                }
                mAdapter.getItems().forEach {
                    if (!it.isTitle) it.setSelect(cb_history_list_delete_all.isChecked)

                }
                // Set directly from the checkbox state, either every content row or none.
                mDeleteCount = if (cb_history_list_delete_all.isChecked) mAdapter.contentSize else 0
                mAdapter.notifyDataSetChanged()
            }

            R.id.btn_history_list_delete_all -> {
                if (mDeleteCount > 0) showDeleteDialog()
            }
        }
    }

    private fun onRightClick() {
        // Refresh and load-more stay disabled while in delete mode, so the rows cannot change
        // under a selection.
        mIsDeleteMode = !mIsDeleteMode
        // 下拉刷新开关
        layout_refresh.setEnableRefresh(!mIsDeleteMode)
        layout_refresh.setEnableLoadMore(!mIsDeleteMode)
        // delete_all
        cl_history_list_delete_all.visibility = if (mIsDeleteMode) View.VISIBLE else View.GONE
        if (mIsDeleteMode) {
            showRight2View(0, getString(R.string.history_list_title_right), this)
        } else {
            showRight2View(R.drawable.scale_edit_icon, "", this)
        }

        // canSelect lets the adapter show selection controls. Leaving delete mode here does not
        // clear the select flags.
        mAdapter.getItems().forEach {
            if (it is MeasureDataBean) it.setCanSelect(mIsDeleteMode)
        }
        mAdapter.notifyDataSetChanged()
    }

    private fun showDeleteDialog() {
        val data = DialogCommonData()
        data.title = getString(R.string.delete_history_title)
        data.msg = getString(R.string.delete_history_content)
        data.rightClick = object : View.OnClickListener {
            override fun onClick(view: View) {
                // Ids are collected when the user confirms, from the selection flags at that
                // moment.
                val measureDataIds = mutableListOf<String>()
                mAdapter.getItems().forEach { entity ->
                    if (!entity.isTitle && entity.isSelect) measureDataIds.add(entity.measureDataId)
                }
                vm.deleteMeasureData(measureDataIds.toTypedArray())
            }
        }
        data.rightBtnText = getString(R.string.confirm)
        data.leftBtnText = getString(R.string.cancel)
        DialogUtil.showCommonTipDialog(this, data)
    }

    fun startDetailActivity(measureDataId: String) {
        val intent = Intent(this, ScaleHistoryDetailActivity::class.java)
        intent.putExtra("user", mUser)
        intent.putExtra("deviceId", mDeviceId)
        intent.putExtra("measureDataId", measureDataId)
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        // Each time the screen resumes, for example after returning from the detail page, the list
        // reloads from page one.
        layout_refresh.autoRefresh()
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_history_list
    }
}
