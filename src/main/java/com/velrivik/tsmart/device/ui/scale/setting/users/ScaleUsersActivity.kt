/*
 * Lists the users of one scale device and manages which one is current. initData reads the device
 * id and the starting current user from the intent. Every onResume asks ScaleUserVM for the list,
 * and userListLiveData copies the result into userList and the adapter. Tapping a row marks it
 * selected and sends the choice to the view model; setCurrentUserLiveData then shows a saved
 * toast. The edit icon, add member (at most 8 users) and guest measurement each open
 * EditScaleUserActivity with different extras. An edited user refreshes the list, while an added
 * user closes this screen with RESULT_OK.
 */
package com.velrivik.tsmart.device.ui.scale.setting.users

import android.content.Intent
import android.os.Parcelable
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.JsonObject
import com.velrivik.base.BaseActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.net.entity.ScaleUserEntity
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.adapter.ScaleUserAdapter
import com.velrivik.tsmart.device.vm.scale.setting.ScaleUserVM
import kotlinx.android.synthetic.main.activity_scale_users.*

class ScaleUsersActivity : BaseActivity<ScaleUserVM>() {
    // The request codes tell onActivityResult whether an edit or an add finished.
    private val REQUEST_EDIT_USER = 1
    private val REQUEST_ADD_USER = 2
    private var deviceId = ""
    private lateinit var userAdapter: ScaleUserAdapter
    // Mirrors the adapter's list. Click positions index into it, so it must be replaced together
    // with the adapter data.
    private var userList = ArrayList<ScaleUserEntity>()
    // Set from the intent in initData and replaced when a row is tapped. The guest flow reads its
    // weightUnit, so it must be set before any click.
    private lateinit var currentUser: ScaleUserEntity
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_scale_users
    }

    override fun initUi() {
        super.initUi()
        mTitleBar.setLeftDrawable(R.drawable.scale_white_back_icon)
        mTitleBar.setTitleText(R.string.users)
        setStatusBarAndTitleColor(R.color.c_bg_history_detail_page)
        userAdapter = ScaleUserAdapter(this)
        rcv_user_list.adapter = userAdapter
        rcv_user_list.layoutManager = LinearLayoutManager(this)
        userAdapter.setOnRvViewInItemClickListener(object : BaseRvAdapter.OnRvViewInItemClickListener {
            override fun onViewInItemClick(view: View, position: Int) {
                when (view.id) {
                    R.id.user_layout -> {
                        // The highlight changes locally right away. Confirmation that the choice
                        // was saved arrives later through setCurrentUserLiveData.
                        userAdapter.setSelected(userList[position].userId)
                        currentUser = userList[position]
                        vm.setSelectUser(deviceId, currentUser.userId)
                    }
                    R.id.iv_edit -> {
                        val intent = Intent(this@ScaleUsersActivity, EditScaleUserActivity::class.java)
                        intent.putExtra("user", userList[position] as? Parcelable)
                        startActivityForResult(intent, REQUEST_EDIT_USER)
                    }
                }
            }

        }, R.id.user_layout, R.id.iv_edit)
        layout_add_member.setOnClickListener(this)
        layout_guest_measurement.setOnClickListener(this)
    }

    // Re-querying on every resume also covers the first display and any return from a child
    // screen.
    override fun onResume() {
        super.onResume()
        vm.queryScaleUserList(deviceId)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.layout_add_member -> {
                // A device holds at most 8 users. At 8 or more, a toast is shown and no add screen
                // opens.
                if (userList.size >= 8) {
                    playToast(R.string.eight_members_at_most)
                    return
                }
                var intent = Intent(this, EditScaleUserActivity::class.java)
                intent.putExtra("type", EditScaleUserActivity.TYPE_NORMAL_USER)
                intent.putExtra("deviceId", deviceId)
                startActivityForResult(intent, REQUEST_ADD_USER)
            }
            R.id.layout_guest_measurement -> {
                // Opened without a request code, so the guest flow's result does not reach
                // onActivityResult here.
                var intent = Intent(this, EditScaleUserActivity::class.java)
                intent.putExtra("type", EditScaleUserActivity.TYPE_GUEST)
                intent.putExtra("deviceId", deviceId)
                intent.putExtra("weightUnit", currentUser.weightUnit)
                startActivity(intent)
            }
        }
    }

    override fun initData() {
        super.initData()
        deviceId = intent.getStringExtra("deviceId").toString()
        // The "user" extra is required. If it is missing, the !! throws, and a value that is not a
        // ScaleUserEntity fails the cast.
        currentUser = intent.getParcelableExtra<Parcelable>("user")!! as ScaleUserEntity
    }

    override fun observeLiveData() {
        vm.userListLiveData.observe(this, object : Observer<List<ScaleUserEntity>?> {
            override fun onChanged(t: List<ScaleUserEntity>?) {
                // A null list is ignored, so the previous list stays on screen.
                t?.let {
                    userList.clear()
                    userList.addAll(it)
                    userAdapter.updateList(t)
                }
            }
        })
        vm.setCurrentUserLiveData.observe(this, object : Observer<JsonObject?> {
            override fun onChanged(t: JsonObject?) {
                t?.let {
                    playToast(R.string.saved_successfully)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_EDIT_USER) {
                vm.queryScaleUserList(deviceId)
            } else if (requestCode == REQUEST_ADD_USER) {
                // After a user is added, this screen reports OK to its own caller and closes
                // rather than refreshing.
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    override fun removeObserverLiveData() {
    }
}
