/*
 * Shows a step-by-step setup guide for one of two voice assistants, chosen with two tabs. Each
 * guide is a fixed list in which text rows and screenshot rows are interleaved in display order. A
 * single adapter starts on the Alexa list, and onClick swaps its data through updateList. The
 * active tab is recorded only in the views themselves: its selected state, its bold typeface and
 * the visible bar beneath it. These are set in mirror image for the two tabs.
 */
package com.velrivik.tsmart.device.ui.setting.userGuideActivity

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.tsmart.device.R

/**
 * 使用引导界面
 */
class UserGuideActivity : BaseActivity<BaseViewModel>() {

    /**
     * 列表适配器
     */
    private lateinit var adapter: UserGuideAdapter

    /**
     * Twenty rows. Each row's first argument must match its resource: true for a drawable and
     * false for a string, because the adapter chooses setImageResource or setText from that flag.
     * The order here is the order shown on screen.
     */
    private val alexaData: ArrayList<UserGuideEntity> = arrayListOf(
        UserGuideEntity(false, R.string.alexa_guide_text_1),
        UserGuideEntity(true, R.drawable.userguide_alexa_image1),
        UserGuideEntity(false, R.string.alexa_guide_text_2),
        UserGuideEntity(true, R.drawable.userguide_alexa_image2),
        UserGuideEntity(true, R.drawable.userguide_alexa_image3),
        UserGuideEntity(true, R.drawable.userguide_alexa_image4),
        UserGuideEntity(true, R.drawable.userguide_alexa_image5),
        UserGuideEntity(false, R.string.alexa_guide_text_3),
        UserGuideEntity(true, R.drawable.userguide_alexa_image6),
        UserGuideEntity(true, R.drawable.userguide_alexa_image7),
        UserGuideEntity(true, R.drawable.userguide_alexa_image8),
        UserGuideEntity(true, R.drawable.userguide_alexa_image9),
        UserGuideEntity(false, R.string.alexa_guide_text_4),
        UserGuideEntity(true, R.drawable.userguide_alexa_image10),
        UserGuideEntity(false, R.string.alexa_guide_text_5),
        UserGuideEntity(true, R.drawable.userguide_alexa_image11),
        UserGuideEntity(true, R.drawable.userguide_alexa_image12),
        UserGuideEntity(true, R.drawable.userguide_alexa_image13),
        UserGuideEntity(true, R.drawable.userguide_alexa_image14),
        UserGuideEntity(false, R.string.alexa_guide_text_6)
    )

    /**
     * Twelve rows, following the same flag rule as alexaData. Two text rows can sit back to back,
     * and each one is rendered as its own item.
     */
    private val googleData: ArrayList<UserGuideEntity> = arrayListOf(
        UserGuideEntity(false, R.string.google_assistant_guide_text_1),
        UserGuideEntity(true, R.drawable.userguide_google_image1),
        UserGuideEntity(false, R.string.google_assistant_guide_text_2),
        UserGuideEntity(false, R.string.google_assistant_guide_text_3),
        UserGuideEntity(true, R.drawable.userguide_google_image2),
        UserGuideEntity(true, R.drawable.userguide_google_image3),
        UserGuideEntity(true, R.drawable.userguide_google_image4),
        UserGuideEntity(true, R.drawable.userguide_google_image5),
        UserGuideEntity(false, R.string.google_assistant_guide_text_4),
        UserGuideEntity(true, R.drawable.userguide_google_image6),
        UserGuideEntity(false, R.string.google_assistant_guide_text_5),
        UserGuideEntity(false, R.string.google_assistant_guide_text_6)
    )

    override fun getCenterLayoutId() = R.layout.acitivity_guidle

    override fun initUi() {
        super.initUi()
        showBack()
        showTitle(getString(R.string.user_guide))
        setStatusBarBg(R.color.user_guide_toolbar)
        setTitleBg(R.color.user_guide_toolbar)
        findViewById<TextView>(R.id.alexa).setOnClickListener(this)
        findViewById<TextView>(R.id.google).setOnClickListener(this)

        //默认选中Alexa
        findViewById<TextView>(R.id.alexa).isSelected = true
        // A bold typeface plus the visible bar below mark the active tab. onClick repeats this
        // trio for whichever tab is tapped.
        findViewById<TextView>(R.id.alexa).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        findViewById<View>(R.id.alexa_bottom).visibility = View.VISIBLE

        // The adapter starts on alexaData to match the preselected tab. Later switches reuse this
        // adapter rather than creating a new one.
        adapter = UserGuideAdapter(this, alexaData)
        findViewById<RecyclerView>(R.id.rcv_user_guide).adapter = adapter
        findViewById<RecyclerView>(R.id.rcv_user_guide).layoutManager = LinearLayoutManager(this)

        // Google is reset explicitly, so the first screen looks exactly as it does after tapping
        // Alexa, whatever defaults the layout has.
        findViewById<TextView>(R.id.google).isSelected = false
        findViewById<TextView>(R.id.google).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        findViewById<View>(R.id.google_bottom).visibility = View.GONE
    }

    override fun observeLiveData() {

    }

    override fun removeObserverLiveData() {

    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Views are compared by reference against the two looked-up tabs, so a click on any other
        // view falls through both branches here.
        if (v == findViewById<TextView>(R.id.alexa)) {
            findViewById<TextView>(R.id.alexa).isSelected = true
            findViewById<TextView>(R.id.alexa).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            findViewById<View>(R.id.alexa_bottom).visibility = View.VISIBLE

            // The field itself is passed, so every switch hands over the same list instance that
            // was used before.
            adapter.updateList(alexaData)

            findViewById<TextView>(R.id.google).isSelected = false
            findViewById<TextView>(R.id.google).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            findViewById<View>(R.id.google_bottom).visibility = View.GONE
        } else if(v == findViewById<TextView>(R.id.google)) {
            findViewById<TextView>(R.id.google).isSelected = true
            findViewById<TextView>(R.id.google).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            findViewById<View>(R.id.google_bottom).visibility = View.VISIBLE

            // Tapping the tab that is already active reloads the same list and reapplies the same
            // styles.
            adapter.updateList(googleData)

            findViewById<TextView>(R.id.alexa).isSelected = false
            findViewById<TextView>(R.id.alexa).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            findViewById<View>(R.id.alexa_bottom).visibility = View.GONE
        }
    }
}
