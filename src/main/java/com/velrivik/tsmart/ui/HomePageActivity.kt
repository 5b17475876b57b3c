/*
 * Hosts a two-tab home screen with a device-and-scene list and a mine page. Each page is a
 * fragment added to the fl_page container and switched by hiding and showing. mTabData holds the
 * fragments and their icons in tab order, and tabItemViews holds the inflated tab buttons in the
 * same order, so a tab's index is both its list position and its view tag. initFragment fills
 * mTabData, initTab builds the buttons and shows the starting tab, and each click goes through
 * replaceFragment and then notifyUpdateTab. Two back presses within three seconds call the
 * activity manager's closeAllActivity.
 */
package com.velrivik.tsmart.ui

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseApplication
import com.velrivik.base.utils.ActivityManager
import com.velrivik.tsmart.entity.TabItem
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.ui.fragment.MineFragment
import com.velrivik.tsmart.ui.fragment.device.DeviceAndSceneListFragment
import com.velrivik.tsmart.vm.HomePageVM

@Route(path = "/main/HomePageActivity")
class HomePageActivity : BaseActivity<HomePageVM>() {

    /**
     * Null until initFragment either finds a restored fragment by its tag or addDeviceFragment
     * creates a new one.
     */
    var deviceFragment: DeviceAndSceneListFragment? = null
    var mineFragment: MineFragment? = null

    /**
     * Index into mTabData of the tab being shown; replaceFragment writes it and notifyUpdateTab
     * reads it to pick icons.
     */
    private var mCurrentTabIndex = 0
    private val mTabData = ArrayList<TabItem>()
    private val tabItemViews = ArrayList<View>()
    private val DEVICE_FRAGMENT_KEY = "DeviceFragment"
    private val MINE_FRAGMENT_KEY = "MineFragment"
    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means there has
     * been no such press yet.
     */
    private var mExitTime: Long = 0

    override fun getCenterLayoutId() = R.layout.home_activity_home_page_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hintTitleView()
        setStatusBarAndTitleColor(R.color.white)
        initFragment(savedInstanceState)
    }

    override fun observeLiveData() {

    }

    override fun removeObserverLiveData() {

    }

    override fun initData() {

    }

    override fun initUi() {

    }

    private fun initFragment(savedInstanceState: Bundle?) {
        // After a restore, the fragment manager already holds the fragments under their tags, so
        // they are looked up instead of added again, and the Mine tab (index 1) is shown.
        if (savedInstanceState != null) {
            deviceFragment =
                supportFragmentManager.findFragmentByTag(DEVICE_FRAGMENT_KEY) as DeviceAndSceneListFragment?
            mineFragment =
                supportFragmentManager.findFragmentByTag(MINE_FRAGMENT_KEY) as MineFragment?

            addDeviceFragment()
            addMineFragment()
            initTab(1)
        } else {
            addDeviceFragment()
            addMineFragment()

            // Tags follow list order: index 0 is the device fragment and index 1 the mine
            // fragment, the order in which addDeviceFragment and addMineFragment append them.
            // Every fragment starts hidden, and initTab shows the chosen one.
            val beginTransaction = supportFragmentManager.beginTransaction()
            val size = mTabData.size - 1
            for (i in 0..size) {
                val tabItem = mTabData[i]
                val tag = if (i == 0) DEVICE_FRAGMENT_KEY else MINE_FRAGMENT_KEY
                beginTransaction.add(R.id.fl_page, tabItem.fragment, tag)
                    .hide(tabItem.fragment)
            }
            beginTransaction.commit()
            initTab(0)
        }
    }

    private fun initTab(index: Int) {
        findViewById<LinearLayout>(R.id.ll_tabs).removeAllViews()
        val size = mTabData.size
        for (i in 0..size - 1) {
            // Each button gets its index as its tag for tabItemClick, weight 1 so the buttons
            // share the bar equally, and match-parent height (-1); notifyUpdateTab then corrects
            // the select icon set here.
            val itemView = LayoutInflater.from(this).inflate(R.layout.home_tab_item, null)
            itemView.findViewById<ImageView>(R.id.iv_icon)
                .setImageResource(mTabData[i].iconSelect)
            val layoutParams =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, -1)
            layoutParams.weight = 1.0f
            itemView.tag = i
            findViewById<LinearLayout>(R.id.ll_tabs).addView(itemView, layoutParams)
            tabItemViews.add(itemView)
            itemView.setOnClickListener(tabItemClick)
        }
        // replaceFragment must run first because it updates mCurrentTabIndex, which
        // notifyUpdateTab uses.
        replaceFragment(index)
        notifyUpdateTab()
    }

    private fun addDeviceFragment() {
        if (deviceFragment == null) {
            deviceFragment = DeviceAndSceneListFragment()
        }
        mTabData.add(TabItem(deviceFragment!!).apply {
            this.iconNormal = R.drawable.menu_home_normal
            this.iconSelect = R.drawable.menu_home_select
            this.showDot = false
        })
    }


    private fun addMineFragment() {

        if (mineFragment == null) {
            mineFragment = MineFragment()
        }
        mTabData.add(TabItem(mineFragment!!).apply {
            this.iconNormal = R.drawable.menu_me_normal
            this.iconSelect = R.drawable.menu_me_select
            this.showDot = false
        })
    }


    /**
     * The current tab gets its select icon and the others their normal icon. The dot is visible
     * only where showDot is true and is otherwise INVISIBLE, so it still keeps its space in the
     * layout.
     */
    fun notifyUpdateTab() {
        val size = tabItemViews.size
        for (i in 0..size - 1) {
            val itemView = tabItemViews[i]
            val imageView = itemView.findViewById<ImageView>(R.id.iv_icon)
            val vDot = itemView.findViewById<View>(R.id.image_dot)
            if (mCurrentTabIndex == i) {
                imageView.setImageResource(mTabData[i].iconSelect)
            } else {
                imageView.setImageResource(mTabData[i].iconNormal)
            }
            if (mTabData[i].showDot) {
                vDot.visibility = View.VISIBLE
            } else {
                vDot.visibility = View.INVISIBLE
            }
        }

    }

    /**
     * Hides the current fragment and shows the target in one transaction, then records the target
     * as current.
     */
    private fun replaceFragment(to: Int) {
        supportFragmentManager.beginTransaction().hide(mTabData[mCurrentTabIndex].fragment)
            .show(mTabData[to].fragment).commit()
        mCurrentTabIndex = to
    }


    private fun doExitApp() {
        // releaseCloud runs on its own thread while the activities are closed at once, without
        // waiting for it to finish.
        var doExitApp = object : Thread() {
            override fun run() {
                BaseApplication.baseApp.releaseCloud()
            }
        }
        doExitApp.start()
        ActivityManager.getManager().closeAllActivity()
    }

    // Back must be pressed twice within 3 seconds to exit the app
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For example, a first press at t sets mExitTime to t. A press at t+2000 exits, while
            // one at t+3500 shows the toast again and restarts the window.
            if (System.currentTimeMillis() - mExitTime > 3000) {
                playToast(resources.getString(R.string.app_exit))
                mExitTime = System.currentTimeMillis()
            } else {
                doExitApp()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Clicking the tab that is already shown does nothing.
     */
    private val tabItemClick = View.OnClickListener { v ->
        val tag = v!!.tag as Int
        if (mCurrentTabIndex != tag) {
            replaceFragment(tag)
            notifyUpdateTab()
        }
    }

}
