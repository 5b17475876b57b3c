/*
 * Shows a device's unassigned measurement records in a paged, pull-to-refresh list, and lets the
 * user select records to delete or to pass to a user-selection screen. The first load,
 * pull-to-refresh, a successful delete and an OK return from that screen all call
 * vm.getUnassignedData(deviceId). Load-more pages arrive through a separate LiveData and are
 * appended to the list. The adapter's selection listener keeps both action buttons and the
 * select-all title text in step with the selection. Because deviceId is lateinit, initData must
 * set it before the refresh, load-more or click handlers fire.
 */
package com.velrivik.tsmart.device.ui.scale.unassign.data

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.velrivik.base.BaseActivity
import com.velrivik.base.net.entity.UnassignedDataEntity
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.adapter.UnassignedDataAdapter
import com.velrivik.tsmart.device.ui.scale.unassign.user.SelectScaleUsersActivity
import com.velrivik.tsmart.device.vm.scale.unassign.UnassignedDataVM
import java.io.Serializable

class UnassignedDataActivity : BaseActivity<UnassignedDataVM>() {

    private lateinit var adapter: UnassignedDataAdapter
    /**
     * This unit is passed to the adapter when the adapter is built. It defaults to 1 and is
     * overwritten from the "unit" extra in initData.
     */
    private var unit = 1
    private lateinit var deviceId: String

    override fun getCenterLayoutId() = R.layout.activity_unassigned_data

    override fun initUi() {
        super.initUi()
        mTitleBar.setLeftDrawable(R.drawable.scale_white_back_icon)
        mTitleBar.setTitleText(R.string.unassigned_data)
        setStatusBarAndTitleColor(R.color.c_bg_history_detail_page)
        mTitleBar.setRight1Text(R.string.history_list_select_all)
        mTitleBar.setRight1TextColor(ContextCompat.getColor(this, R.color.c_text_trend_tab_enable))
        // The label is re-read from isAllSelected after selectAll, so it shows "deselect all" only
        // when every row ends up selected.
        mTitleBar.tv_right1?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                adapter.selectAll()
                if (adapter.isAllSelected()) {
                    mTitleBar.setRight1Text(R.string.history_list_deselect_all)
                } else {
                    mTitleBar.setRight1Text(R.string.history_list_select_all)
                }
            }

        })
        adapter = UnassignedDataAdapter(this, unit)
        findViewById<RecyclerView>(R.id.rcv_unassigned_data).adapter = adapter
        findViewById<RecyclerView>(R.id.rcv_unassigned_data).layoutManager =
            LinearLayoutManager(this)
        // Both buttons are enabled only while at least one row is selected, and the title label is
        // updated the same way as on a select-all click.
        adapter.selectedDataListener = object : UnassignedDataAdapter.SelectedDataListener {
            override fun onChange(datas: List<UnassignedDataEntity.UnassignedDataBean>) {
                findViewById<TextView>(R.id.btn_assign).isEnabled = datas.isNotEmpty()
                findViewById<TextView>(R.id.btn_delete).isEnabled = datas.isNotEmpty()
                if (adapter.isAllSelected()) {
                    mTitleBar.setRight1Text(R.string.history_list_deselect_all)
                } else {
                    mTitleBar.setRight1Text(R.string.history_list_select_all)
                }
            }
        }
        findViewById<TextView>(R.id.btn_delete).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_assign).setOnClickListener(this)
        // A pull reloads from the first page, and the result is handled by the
        // unassignedDataLiveData observer.
        findViewById<SmartRefreshLayout>(R.id.layout_refresh).setOnRefreshListener(object :
            OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                vm.getUnassignedData(deviceId)
            }

        })
        findViewById<SmartRefreshLayout>(R.id.layout_refresh).setOnLoadMoreListener(object :
            OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                vm.loadMore(deviceId)
            }

        })
    }

    override fun initData() {
        super.initData()
        deviceId = intent.getStringExtra("deviceId").toString()
        unit = intent.getIntExtra("unit", 1)
        vm.getUnassignedData(deviceId)
    }

    override fun observeLiveData() {
        vm.unassignedDataLiveData.observe(this, object : Observer<List<UnassignedDataAdapterEntity>> {
            override fun onChanged(t: List<UnassignedDataAdapterEntity>?) {
                // A null list marks the refresh as failed. Any non-null list, even an empty one,
                // counts as success and replaces the adapter's items.
                findViewById<SmartRefreshLayout>(R.id.layout_refresh).finishRefresh(t != null)
                t?.let { adapter.setItems(it as MutableList<UnassignedDataAdapterEntity>) }
                // A null or empty result shows the empty tips and hides both action buttons, so
                // there is nothing to delete or assign.
                if (t.isNullOrEmpty()) {
                    findViewById<ConstraintLayout>(R.id.layout_empty_tips).visibility =
                        View.VISIBLE
                    findViewById<TextView>(R.id.btn_assign).visibility = View.GONE
                    findViewById<TextView>(R.id.btn_delete).visibility = View.GONE
                } else {
                    findViewById<ConstraintLayout>(R.id.layout_empty_tips).visibility = View.GONE
                    findViewById<TextView>(R.id.btn_assign).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.btn_delete).visibility = View.VISIBLE
                }
            }

        })
        vm.moreDataLiveData.observe(this, object : Observer<List<UnassignedDataAdapterEntity>> {
            override fun onChanged(t: List<UnassignedDataAdapterEntity>?) {
                // Each page is appended to the adapter's current list, and then the whole list is
                // redrawn. A null page marks the load-more as failed and adds nothing.
                findViewById<SmartRefreshLayout>(R.id.layout_refresh).finishLoadMore(t != null)
                t?.let {
                    adapter.getItems().addAll(it)
                    adapter.notifyDataSetChanged()
                }
            }

        })
        vm.noMoreDataLiveData.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                // The value is inverted, so true turns load-more off; a null
                // value throws here.
                findViewById<SmartRefreshLayout>(R.id.layout_refresh).setEnableLoadMore(!t!!)
            }

        })
        // On success the list is reloaded from the first page, which drops the deleted rows. On
        // failure the list is left as it is. A null value throws here as well.
        vm.deleteLiveData.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                if (t!!) {
                    vm.getUnassignedData(deviceId)
                    playToast(R.string.delete_successfully)
                } else {
                    playToast(R.string.delete_fail)
                }
            }

        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_delete -> {
                // Sends the current selection, and the outcome comes back through deleteLiveData.
                vm.deleteUnassignedData(adapter.getSelectedData())
            }
            R.id.btn_assign -> {
                // Request code 1 matches the check in onActivityResult. The selected rows travel
                // as a Serializable extra, so the list and its elements must be serializable.
                startActivityForResult(
                    Intent(this, SelectScaleUsersActivity::class.java).apply {
                        putExtra("deviceId", deviceId)
                        putExtra("unassignedData", adapter.getSelectedData() as Serializable)
                    }, 1
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from that request reloads the list. Any other result keeps the current
        // rows and selection.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            vm.getUnassignedData(deviceId)
        }
    }

    /**
     * Left empty because the observers were registered with this activity as their lifecycle
     * owner.
     */
    override fun removeObserverLiveData() {

    }
}
