/*
 * Shows trend data as three pages behind week, month and year tabs over a ViewPager. initData
 * reads deviceId and user from the launching intent and looks up the device, while initUi styles
 * the title bar, attaches the pager adapter, selects page 0 and then wires the tab and swipe
 * listeners. Tab taps and page swipes both go through setFragmentPage, which keeps the pager, the
 * tab texts and their indicators in step. The right title button opens ScaleHistoryListActivity
 * with the same user and deviceId.
 */
package com.velrivik.tsmart.device.ui.scale.history

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.velrivik.base.BaseActivity
import com.velrivik.base.net.entity.ScaleUserEntity
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.StatusNavigationBarUtils
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.vm.scale.history.BaseTrendVM
import com.velrivik.tsmart.interfaces.TSmartApi

/**
 * 趋势分析
 */
class ScaleTrendActivity : BaseActivity<BaseTrendVM>() {
    /**
     * Set in initData; any read before that, including from startHistoryListActivity, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var deviceId: String

    private var tbDevice: TBDevice? = null

    var user: ScaleUserEntity? = null

    private val fragments = mutableListOf<Fragment>()

    /**
     * Pages are built once per activity instance, and list index matches the position used by
     * setFragmentPage: 0 week, 1 month, 2 year.
     */
    init {
        fragments.add(FragmentTrendWeek(0))
        fragments.add(FragmentTrendWeek(1))
        fragments.add(FragmentTrendWeek(2))
    }


    override fun getCenterLayoutId(): Int = R.layout.activity_trend

    override fun initData() {
        super.initData()
        // A missing extra does not throw: toString on a null String? yields the text "null".
        this.deviceId = intent.getStringExtra("deviceId").toString()
        this.user = intent.getParcelableExtra("user")
        // Nullable: the lookup result is kept as is, so a device that is not found leaves tbDevice
        // null.
        tbDevice = TSmartApi.TSmartDevice().getDeviceByDeviceId(deviceId)
    }

    override fun initUi() {
        super.initUi()
        setTitleBg(R.color.c_bg_history_list_item)
        setStatusBarBg(R.color.c_bg_history_list_item)
        setTitleTextColor(ContextCompat.getColor(this, R.color.c_text_history_list_main))
        showTitle("Trend")
        showLeft(R.drawable.scale_white_back_icon)
        // This activity is passed as the listener, so the button's click arrives in onClick.
        showRightView(R.drawable.scale_minu_icon, this)
        findViewById<ViewPager>(R.id.view_pager).adapter =
            FragmentAdapter(supportFragmentManager, fragments)
        // Selecting page 0 here also sets the week tab and its indicator, so the first screen
        // starts with a highlighted tab.
        setFragmentPage(0)
        initListener()
    }

    private fun initListener() {
        findViewById<TextView>(R.id.tv_trend_week).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_trend_month).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_trend_year).setOnClickListener(this)
        findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // Swipes reuse the tab path, so the tab highlight follows the page shown.
                setFragmentPage(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    override fun observeLiveData() {
        // With theme id -1, the light status bar follows the configuration's uiMode (any value
        // except 33 gives true); otherwise only theme id 1 gives true.
        if (SPHelper.getThemeID() == -1) {
            StatusNavigationBarUtils.setLightStatusBar(
                this,
                resources.configuration.uiMode != 33
            )
        } else {
            StatusNavigationBarUtils.setLightStatusBar(this, SPHelper.getThemeID() == 1)
        }
    }

    override fun removeObserverLiveData() {

    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_trend_week -> setFragmentPage(0)
            R.id.tv_trend_month -> setFragmentPage(1)
            R.id.tv_trend_year -> setFragmentPage(2)
            // An empty date string is sent, not null.
            R.id.tv_right2 -> startHistoryListActivity("")
        }
    }

    fun startHistoryListActivity(date: String?) {
        val intent = Intent(this, ScaleHistoryListActivity::class.java)
        intent.putExtra("user", user)
        intent.putExtra("deviceId", deviceId)
        intent.putExtra("date", date)
        startActivity(intent)
    }

    /**
     * Example: position 1 jumps without animation to the month page, selects the month text and
     * indicator and clears the week and year ones.
     */
    fun setFragmentPage(position: Int) {
        findViewById<ViewPager>(R.id.view_pager).setCurrentItem(position, false)
        findViewById<TextView>(R.id.tv_trend_week).isSelected = position == 0
        findViewById<TextView>(R.id.tv_trend_month).isSelected = position == 1
        findViewById<TextView>(R.id.tv_trend_year).isSelected = position == 2
        findViewById<View>(R.id.v_indicator_week).isSelected = position == 0
        findViewById<View>(R.id.v_indicator_month).isSelected = position == 1
        findViewById<View>(R.id.v_indicator_year).isSelected = position == 2
    }

    /**
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page, and the others stay at
     * most STARTED.
     */
    inner class FragmentAdapter(fm: FragmentManager, var mList: List<out Fragment>) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Hands back the prebuilt instance from mList rather than creating a new fragment.
         */
        override fun getItem(position: Int): Fragment {
            return mList[position]
        }

        override fun getCount(): Int {
            return mList.size
        }
    }
}
