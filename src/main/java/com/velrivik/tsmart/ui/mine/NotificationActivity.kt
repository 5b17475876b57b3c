/*
 * Shows a static notification settings screen: it sets the title and back button, then gives the
 * notification row's label its text and a leading event icon; it observes no LiveData.
 */
package com.velrivik.tsmart.ui.mine

import android.view.View
import android.widget.TextView

import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.tsmart.home.R

class NotificationActivity : BaseActivity<BaseViewModel>() {

    override fun getCenterLayoutId(): Int {
        return R.layout.home_activity_notification
    }

    override fun initUi() {
        super.initUi()
        showTitle(getString(R.string.notification_setting))
        showBack()

        // The label view is looked up inside notification_item because the row is a reusable
        // layout with its own iv_left.
        findViewById<View>(R.id.notification_item).findViewById<TextView>(R.id.iv_left).setText(getString(R.string.event_notification))

        var drawable = findViewById<View>(R.id.notification_item).getResources()
            .getDrawable(R.drawable.mine_event_icon)
        // setCompoundDrawables draws nothing unless bounds are set, so the bounds are set from the
        // drawable's minimum size.
        drawable!!.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()) //设置边界

        findViewById<View>(R.id.notification_item).findViewById<TextView>(R.id.iv_left).setCompoundDrawables(
            drawable,
            null,
            null,
            null
        )

    }

    /**
     * Nothing to observe; the base class requires these overrides.
     */
    override fun observeLiveData() {
    }

    override fun removeObserverLiveData() {
    }
}
