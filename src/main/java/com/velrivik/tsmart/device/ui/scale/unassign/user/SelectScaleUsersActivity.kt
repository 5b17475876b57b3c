/*
 * Lets the user pick one scale user to receive a set of unassigned measurement entries for a
 * device. The device id and the entries both come from the launching intent. A refresh asks the
 * view model for that device's users, and the observed list ends the refresh and fills the
 * adapter. Picking a user enables confirm, which passes device, user and entries to the view model
 * to save. A successful save returns RESULT_OK and closes the screen.
 */
package com.velrivik.tsmart.device.ui.scale.unassign.user

import android.app.Activity
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velrivik.base.BaseActivity
import com.velrivik.base.net.entity.ScaleUserEntity
import com.velrivik.base.net.entity.UnassignedDataEntity
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.adapter.ScaleSelectUserAdapter
import com.velrivik.tsmart.device.vm.scale.unassign.SelectScaleUserVM

class SelectScaleUsersActivity : BaseActivity<SelectScaleUserVM>() {

    private var deviceId = ""
    private lateinit var unassignedData: List<UnassignedDataEntity.UnassignedDataBean>

    private lateinit var userAdapter: ScaleSelectUserAdapter

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_scale_select_user
    }

    override fun initData() {
        super.initData()
        deviceId = intent.getStringExtra("deviceId").toString()
        // The caller must pass this list, because the non-null assertion throws if the extra is
        // absent.
        unassignedData = intent.getParcelableArrayListExtra<UnassignedDataEntity.UnassignedDataBean>("unassignedData")!!
        vm.init(this)
        // Starting the refresh from code triggers the refresh listener, which sends the first user
        // query.
        findViewById<SmartRefreshLayout>(R.id.layout_refresh).autoRefresh()
    }

    override fun initUi() {
        super.initUi()
        mTitleBar.setLeftDrawable(R.drawable.scale_white_back_icon)
        mTitleBar.setTitleText(R.string.select_user)
        setStatusBarAndTitleColor(R.color.c_bg_history_detail_page)
        userAdapter = ScaleSelectUserAdapter(this)
        findViewById<RecyclerView>(R.id.rcv_user_list).adapter = userAdapter
        findViewById<RecyclerView>(R.id.rcv_user_list).layoutManager = LinearLayoutManager(this)
        userAdapter.selectedUserListener = object : ScaleSelectUserAdapter.SelectedUserListener {
            override fun onSelected(user: ScaleUserEntity) {
                // Any selection enables confirm, and nothing in this screen disables it again.
                findViewById<TextView>(R.id.btn_confirm).isEnabled = true
            }
        }

        findViewById<SmartRefreshLayout>(R.id.layout_refresh).setOnRefreshListener {
            vm.queryScaleUserList(deviceId)
        }
        findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            // With no user selected, the click does nothing.
            userAdapter.getSelectedUser()?.let { user ->
                vm.saveData(deviceId, user, unassignedData)
            }
        }
    }

    override fun removeObserverLiveData() {
    }

    override fun observeLiveData() {
        vm.userListLiveData.observe(this) {
            // The refresh counts as successful only for a non-null list, but the list goes to the
            // adapter either way.
            findViewById<SmartRefreshLayout>(R.id.layout_refresh).finishRefresh(it != null)
            userAdapter.updateList(it)
        }

        vm.saveDataLiveData.observe(this) {
            if (it) {
                playToast(R.string.saved_successfully)
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                playToast(R.string.saved_fail)
            }
        }
    }
}
