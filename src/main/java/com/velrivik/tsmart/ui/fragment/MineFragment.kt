/*
 * Builds the account screen: the header with avatar, name, points and a sign-in or sign-out
 * button, then rows for website, FAQ, theme, 24-hour clock, email and about. Signed-in state is
 * read from TSmartApi each time it is needed; a null appUserInfo means signed out, and most rows
 * then open the login screen instead. MineFragmentVM supplies points and the logout result through
 * LiveData observed in initLiveData, while EventBus events update the header from other screens.
 * The EventBus registration in initData is paired with the unregister in onDestroyView. Scrolling
 * past 43dp fades a small avatar into the title bar.
 */
package com.velrivik.tsmart.ui.fragment

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.velrivik.base.BaseFragment
import com.velrivik.base.constant.Constant
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.entity.DialogOptionSelectedData
import com.velrivik.base.event.Event
import com.velrivik.base.utils.DensityUtil
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.LogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.views.CircleImageView
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.ui.mine.AboutUsActivity
import com.velrivik.tsmart.ui.mine.EditUserInfoAcitivity
import com.velrivik.tsmart.ui.mine.EmailUsActivity
import com.velrivik.tsmart.ui.mine.ReplaceActivity
import com.velrivik.tsmart.ui.mine.centre.UserCentreActivity
import com.velrivik.tsmart.ui.mine.faq.FAQProductActivity
import com.velrivik.tsmart.ui.mine.report.ReportIssueActivity
import com.velrivik.tsmart.vm.MineFragmentVM
import com.soldaren.blelib.BleDeviceManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineFragment : BaseFragment<MineFragmentVM>() {

    // 保存通过 arguments 传入的参数
    var text: String = ""
    /**
     * True once the scroll offset has passed the 43dp threshold and the title avatar has been
     * shown, so each crossing starts only one show or hide animation.
     */
    var isTitleShow = false
    /**
     * Set only when the user confirms sign-out, just before vm.logout(); the logoutResult observer
     * acts on a result only while this is true and then clears it.
     */
    var isinLogout = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        text = arguments?.getString("text") ?: ""
    }


    override fun getLayoutId(): Int {
        return R.layout.home_fragment_mine;
    }

    /**
     * Fills the header from the stored user: signed out shows the generic name and a sign-in
     * label, signed in loads the avatar into both image views and asks the view model for points,
     * which arrive later through the pointValue observer.
     */
    override fun initData() {
        if (TSmartApi.TSmartUser().loginUser().appUserInfo == null) {
            requireView().findViewById<TextView>(R.id.bt_login).setText(R.string.login_in)
            requireView().findViewById<TextView>(R.id.text_name).text = getString(R.string.user)
        } else {
            requireView().findViewById<TextView>(R.id.bt_login).setText(R.string.login_out)
            val userInfo = TSmartApi.TSmartUser().loginUser()
            if (userInfo.appUserInfo.headImgUrl != null) {
                Glide.with(this).load(TSmartApi.TSmartUser().loginUser().appUserInfo.headImgUrl)
                    .into(requireView().findViewById<CircleImageView>(R.id.user_image))
                Glide.with(this).load(TSmartApi.TSmartUser().loginUser().appUserInfo.headImgUrl)
                    .into(requireView().findViewById<CircleImageView>(R.id.title_user_image))
            }
            if (TSmartApi.TSmartUser().loginUser().userName != null) {
                requireView().findViewById<TextView>(R.id.text_name).text =
                    TSmartApi.TSmartUser().loginUser().userName
            }

            // Points are fetched only for a signed-in user, so a signed-out header leaves
            // point_value as the layout sets it.
            vm.getPoint()
        }
        // Registration is undone in onDestroyView, so onEvent is delivered only between this call
        // and the view's destruction.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Each row is an included layout that reuses the child ids iv_left and st_right, so the
     * children are looked up inside the row view, not the whole fragment view.
     */
    override fun initUi() {
        val vont_website_layout = requireView().findViewById<View>(R.id.vont_website_layout)
        val website_drawableLeft = vont_website_layout.resources.getDrawable(R.drawable.mine_website_icon)
        // setCompoundDrawables draws the drawable at its current bounds, so the bounds are set to
        // its minimum size first; without this the icon would have zero size.
        website_drawableLeft.setBounds(
            0,
            0,
            website_drawableLeft.minimumWidth,
            website_drawableLeft.minimumHeight
        )
        vont_website_layout.findViewById<TextView>(R.id.iv_left)
            .setCompoundDrawables(website_drawableLeft, null, null, null)
        (vont_website_layout.findViewById<View>(R.id.iv_left) as TextView).text =
            getString(R.string.vont_website)

        // Website, FAQ and about rows get their click listener here; theme, clock and email rows
        // get theirs in initListener.
        vont_website_layout.setOnClickListener(this)

        val vont_faq_layout = requireView().findViewById<View>(R.id.vont_faq_layout)
        val faq_drawableLeft = vont_faq_layout.resources.getDrawable(R.drawable.mine_faq_icon)
        faq_drawableLeft.setBounds(0, 0, faq_drawableLeft.minimumWidth, faq_drawableLeft.minimumHeight)
        vont_faq_layout.findViewById<TextView>(R.id.iv_left)
            .setCompoundDrawables(faq_drawableLeft, null, null, null)
        (vont_faq_layout.findViewById<View>(R.id.iv_left) as TextView).text =
            getString(R.string.faq)

        vont_faq_layout.setOnClickListener(this)

        val vont_them_layout = requireView().findViewById<View>(R.id.vont_them_layout)
        val them_drawableLeft = vont_them_layout.resources.getDrawable(R.drawable.mine_theme_icon)
        them_drawableLeft.setBounds(0, 0, them_drawableLeft.minimumWidth, them_drawableLeft.minimumHeight)
        vont_them_layout.findViewById<TextView>(R.id.iv_left)
            .setCompoundDrawables(them_drawableLeft, null, null, null)
        (vont_them_layout.findViewById<View>(R.id.iv_left) as TextView).text =
            getString(R.string.theme)


        val vont_clock_layout = requireView().findViewById<View>(R.id.vont_clock_layout)
        val clock_drawableLeft =
            vont_clock_layout.resources.getDrawable(R.drawable.mine_clock_icon)
        clock_drawableLeft.setBounds(
            0,
            0,
            clock_drawableLeft.minimumWidth,
            clock_drawableLeft.minimumHeight
        )
        vont_clock_layout.findViewById<TextView>(R.id.iv_left)
            .setCompoundDrawables(clock_drawableLeft, null, null, null)
        (vont_clock_layout.findViewById<View>(R.id.iv_left) as TextView).text =
            getString(R.string.hour_clock)

        // The listener is attached before isChecked is assigned below; that assignment fires the
        // listener, and its isPressed check keeps it from writing the value back.
        vont_clock_layout.findViewById<Switch>(R.id.st_right)
            .setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    // only persist changes made by the user, not programmatic ones
                    if (buttonView!!.isPressed) {
                        SPHelper.setIs24Hour(isChecked)
                    }

                }

            })

        // Shows the stored 24-hour setting.
        vont_clock_layout.findViewById<Switch>(R.id.st_right).isChecked = SPHelper.getIs24Hour()

        val vont_email_layout = requireView().findViewById<View>(R.id.vont_email_layout)
        val email_drawableLeft =
            vont_email_layout.resources.getDrawable(R.drawable.mine_email_icon)
        email_drawableLeft.setBounds(
            0,
            0,
            email_drawableLeft.minimumWidth,
            email_drawableLeft.minimumHeight
        )
        vont_email_layout.findViewById<TextView>(R.id.iv_left)
            .setCompoundDrawables(email_drawableLeft, null, null, null)
        (vont_email_layout.findViewById<View>(R.id.iv_left) as TextView).text =
            getString(R.string.email_us)

        val vont_about_layout = requireView().findViewById<View>(R.id.vont_about_layout)
        val about_drawableLeft = vont_about_layout.resources.getDrawable(R.drawable.mine_about_icon)
        about_drawableLeft.setBounds(
            0,
            0,
            about_drawableLeft.minimumWidth,
            about_drawableLeft.minimumHeight
        )

        vont_about_layout.findViewById<TextView>(R.id.iv_left)
            .setCompoundDrawables(about_drawableLeft, null, null, null)
        (vont_about_layout.findViewById<View>(R.id.iv_left) as TextView).text =
            getString(R.string.about_us)

        vont_about_layout.setOnClickListener(this)

    }

    /**
     * Every listener is this fragment, so onClick tells the sources apart by comparing the clicked
     * view with each view found by id.
     */
    override fun initListener() {
        requireView().findViewById<TextView>(R.id.repair).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.replace).setOnClickListener(this)
        requireView().findViewById<View>(R.id.vont_them_layout).setOnClickListener(this)
        requireView().findViewById<View>(R.id.vont_clock_layout).setOnClickListener(this)
        requireView().findViewById<View>(R.id.vont_email_layout).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.bt_login).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.user_info).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.center_close).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.layout_inside_center).setOnClickListener(this)

        // The threshold is 43dp converted to pixels for the current density, for example 129px at
        // density 3. The title avatar shows when scrollY goes above it and hides when scrollY goes
        // below it; at exactly the threshold neither branch runs and the current state stays.
        requireView().findViewById<NestedScrollView>(R.id.scroll_view).setOnScrollChangeListener {
            v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
                if(!isTitleShow && scrollY > DensityUtil.dip2px(context,43f)){
                    isTitleShow = true
                    startShowAnimal()
                }else if(isTitleShow && scrollY < DensityUtil.dip2px(context,43f)){
                    isTitleShow = false
                    startHideAnimal()
                }
        }

    }

    /**
     * Both observers use the fragment as lifecycle owner.
     */
    override fun initLiveData() {
        vm.logoutResult.observe(this, Observer<Boolean> {
            // A logout result that arrives without a confirmed sign-out from this screen is
            // ignored, but the dialog is still dismissed below.
            if(isinLogout){
            isinLogout = false
            // On success the header returns to the signed-out look, other screens are told to
            // clear their device and scene lists, the family id is emptied and any BLE connection
            // is dropped.
            if (it){
                requireView().findViewById<CircleImageView>(R.id.user_image).setImageResource(R.drawable.mine_haed_icon_big)
                requireView().findViewById<TextView>(R.id.text_name).text = getString(R.string.user)
                // An empty point text also makes the TYPE_UPDATE_POINT branch in onEvent skip,
                // since it no longer parses as an Int.
                requireView().findViewById<TextView>(R.id.point_value).text = ""
                requireView().findViewById<TextView>(R.id.bt_login).setText(R.string.login_in)
                EventBus.getDefault().post(Event().apply { type = Event.TYPE_CLEAR_DEVICE_LIST })
                EventBus.getDefault().post(Event().apply { type = Event.TYPE_CLEAR_SCENE_LIST })
                Constant.FAMILYID = ""
                BleDeviceManager.getInstance().disconnect()
            }
            }
            DialogUtil.dismissDialog()
        })

        // Writes the latest point count as plain text; onEvent later parses this same text to
        // subtract spent points.
        vm.pointValue.observe(this,object :Observer<Int>{
            override fun onChanged(it: Int) {
                requireView().findViewById<TextView>(R.id.point_value).text = it.toString()
            }
        })
    }

    /**
     * Most rows check sign-in first and send a signed-out user to the login screen. Report and
     * replace use request code 0, email uses 1, and onActivityResult chooses its dialog by these
     * codes.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        if (v == requireView().findViewById<View>(R.id.vont_website_layout)) {
            val uri = Uri.parse("https://www.brand.example/")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        } else if (v == requireView().findViewById<View>(R.id.vont_faq_layout)) {
            if (TSmartApi.TSmartUser().loginUser().appUserInfo == null) {
                RouterRuler.getInstance().startLoginActivity(activity, null)
            } else {
                startActivity(Intent(activity, FAQProductActivity::class.java).apply {
                    putExtra("title", getString(R.string.faq))
                })
            }
        } else if (v == requireView().findViewById<TextView>(R.id.repair)) {
            if (TSmartApi.TSmartUser().loginUser().appUserInfo == null) {
                RouterRuler.getInstance().startLoginActivity(activity, null)
            } else {
                // Request code 0 makes onActivityResult show the report-submitted dialog when this
                // returns RESULT_OK.
                startActivityForResult(
                    Intent(
                        activity,
                        ReportIssueActivity::class.java
                    ), 0
                )
            }
        } else if (v == requireView().findViewById<TextView>(R.id.replace)) {
            if (TSmartApi.TSmartUser().loginUser().appUserInfo == null) {
                RouterRuler.getInstance().startLoginActivity(activity, null)
            } else {
                // Shares request code 0 with the report screen, so a RESULT_OK here shows the same
                // report-submitted dialog.
                startActivityForResult(
                    Intent(
                        activity,
                        ReplaceActivity::class.java
                    ), 0
                )
            }
        } else if (v == requireView().findViewById<View>(R.id.vont_them_layout)) {
            // stored theme id: 1 light, 2 dark, -1 follow system; option index is 0..2
            var selectedIndex = SPHelper.getThemeID()
            // For example, a stored theme of -1 selects option 2 and a stored 2 selects option 1.
            if (selectedIndex == -1) {
                selectedIndex = 2
            } else {
                selectedIndex -= 1
            }
            val data = DialogOptionSelectedData().apply {
                title = getString(R.string.theme)
                this.selectedIndex = selectedIndex
                options = arrayListOf(
                    getString(R.string.theme_light),
                    getString(R.string.theme_dark),
                    getString(R.string.theme_system)
                )
                optionSelectedListener = object : DialogOptionSelectedData.OnOptionSelectedListener {
                    override fun onOptionSelected(position: Int) {
                        // The inverse mapping: position 0 gives 1, 1 gives 2, 2 gives -1. These
                        // equal AppCompatDelegate's MODE_NIGHT_NO, MODE_NIGHT_YES and
                        // MODE_NIGHT_FOLLOW_SYSTEM, so the value is applied directly and then
                        // stored for later launches.
                        val theme: Int = if (position == 2)
                            -1
                        else
                            position + 1
                        AppCompatDelegate.setDefaultNightMode(theme)
                        SPHelper.setThemeID(theme)
                    }

                }
            }
            DialogUtil.showOptionSelectedDialog(activity, data)
        } else if (v == requireView().findViewById<TextView>(R.id.bt_login)) {
            if (TSmartApi.TSmartUser().loginUser().appUserInfo == null) {
                RouterRuler.getInstance().startLoginActivity(activity, null)
            }else{
                // The confirm button closes the dialog, sets isinLogout and only then calls
                // vm.logout(), so the result that follows passes the check in the logoutResult
                // observer.
                val data = DialogCommonData().apply {
                    title = getString(R.string.login_out)
                    msg = getString(R.string.login_out_msg)
                    rightClick = object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            DialogUtil.dismissDialog()
                            isinLogout = true
                            vm.logout()
                        }
                    }
                    rightBtnText = getString(R.string.confirm)
                    leftBtnText = getString(R.string.cancel)
                }
                DialogUtil.showCommonTipDialog(activity, data)
            }
        } else if (v == requireView().findViewById<ConstraintLayout>(R.id.user_info)) {
            if (TSmartApi.TSmartUser().loginUser().appUserInfo == null) {
                RouterRuler.getInstance().startLoginActivity(activity, null)
            } else {
                startActivity(Intent(activity, EditUserInfoAcitivity::class.java))
            }
        } else if (v == requireView().findViewById<View>(R.id.vont_about_layout)) {
            startActivity(Intent(activity, AboutUsActivity::class.java))
        } else if (v == requireView().findViewById<View>(R.id.vont_email_layout)) {
            if (TSmartApi.TSmartUser().loginUser().appUserInfo == null) {
                RouterRuler.getInstance().startLoginActivity(activity, null)
            } else {
                // Request code 1 makes onActivityResult read the "type" extra to pick its message.
                startActivityForResult(Intent(activity, EmailUsActivity::class.java), 1)
            }
        } else if (v == requireView().findViewById<ConstraintLayout>(R.id.layout_inside_center)){
            // Passes the points exactly as shown, so "total" is an empty string when no points are
            // displayed.
            val intent = Intent(activity, UserCentreActivity::class.java)
            intent.putExtra("total", requireView().findViewById<TextView>(R.id.point_value).text.toString())
            startActivity(intent)
        } else if (v == requireView().findViewById<ImageView>(R.id.center_close)){
            // Hides the points panel; TYPE_REFRESH_USER_INFO in onEvent shows it again for a
            // signed-in user.
            requireView().findViewById<ConstraintLayout>(R.id.layout_inside_center).visibility = View.GONE
        }
    }


    /**
     * Runs on the main thread, so the view updates below can be made directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Event) {
        if (event.type == Event.TYPE_REFRESH_NAME) {
            requireView().findViewById<TextView>(R.id.text_name).text = event.content
        } else if (event.type == Event.TYPE_REFRESH_HeadImage) {
            LogUtil.i("event.content==" + event.content)
            Glide.with(this).load(event.content)
                .into(requireView().findViewById<CircleImageView>(R.id.user_image))
            Glide.with(this).load(TSmartApi.TSmartUser().loginUser().appUserInfo.headImgUrl)
                .into(requireView().findViewById<CircleImageView>(R.id.title_user_image))
        } else if(event.type == Event.TYPE_REFRESH_USER_INFO){
            // Re-reads the stored user and redraws the header for either state; only the signed-in
            // branch makes the points panel visible again.
            if (TSmartApi.TSmartUser().loginUser().appUserInfo != null) {
                requireView().findViewById<TextView>(R.id.bt_login).setText(R.string.login_out)
                if (TSmartApi.TSmartUser().loginUser().appUserInfo.headImgUrl != null) {
                    Glide.with(this).load(TSmartApi.TSmartUser().loginUser().appUserInfo.headImgUrl)
                        .into(requireView().findViewById<CircleImageView>(R.id.user_image))
                    Glide.with(this).load(TSmartApi.TSmartUser().loginUser().appUserInfo.headImgUrl)
                        .into(requireView().findViewById<CircleImageView>(R.id.title_user_image))
                }
                if (TSmartApi.TSmartUser().loginUser().userName != null) {
                    requireView().findViewById<TextView>(R.id.text_name).text =
                        TSmartApi.TSmartUser().loginUser().userName
                }
                requireView().findViewById<ConstraintLayout>(R.id.layout_inside_center).visibility = View.VISIBLE
            }else{
                requireView().findViewById<TextView>(R.id.bt_login).setText(R.string.login_in)
                requireView().findViewById<CircleImageView>(R.id.user_image).setImageResource(R.drawable.mine_haed_icon_big)
                requireView().findViewById<TextView>(R.id.text_name).text = getString(R.string.user)
                requireView().findViewById<TextView>(R.id.point_value).text = ""
            }
        }else if (event.type == Event.TYPE_UPDATE_POINT){
            // Subtracts the spent amount from the points on screen. For example, "120" on screen
            // with content "20" gives "100". The content must parse as Int. If the points text
            // does not, for example when it is empty, the text is left as it is.
            val value: Int = Integer.parseInt(event.content)
            val current: Int? = requireView().findViewById<TextView>(R.id.point_value).text.toString().toIntOrNull()
            if (current != null) {
                requireView().findViewById<TextView>(R.id.point_value).text =
                    (current - value).toString()
            }
        } else if (event.type == Event.TYPE_REFRESH_POINT){
            // Asks the view model again; the new count comes back through the pointValue observer.
            vm.getPoint()
        }
    }

    /**
     * Only RESULT_OK results are handled, and the request code picks the dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == 0){
                showDialog()
            }else if (requestCode == 1){
                // A missing extra gives 0 and a null data intent gives null; neither matches 1, 2
                // or 3, so the dialog is shown with title and message left unset.
                val type = data?.getIntExtra("type",0)
                val dialogCommonData = DialogCommonData()
                if (type == 1){
                    dialogCommonData.title = getString(R.string.message_submitted)
                    dialogCommonData.msg = getString(R.string.report_submitted_tips)
                } else if (type == 2){
                    dialogCommonData.title = getString(R.string.support)
                    dialogCommonData.msg = getString(R.string.email_save_tips)
                }else if (type == 3){
                    dialogCommonData.title = getString(R.string.support)
                    dialogCommonData.msg = getString(R.string.draft_delete_tips)
                }

                // The only button just closes the dialog.
                dialogCommonData.rightClick = object :View.OnClickListener{
                    override fun onClick(p0: View?) {
                        DialogUtil.dismissDialog()
                    }
                }
                DialogUtil.showOperateDialog(requireContext(), dialogCommonData)
            }

        }
    }

    /**
     * Shown after the report or replace screen returns RESULT_OK; its button handler calls
     * dismissLoading from the base fragment.
     */
    private fun showDialog(){
        val dialogCommonData = DialogCommonData()
        dialogCommonData.title = getString(R.string.report_submitted)
        dialogCommonData.msg = getString(R.string.report_submitted_tips)
        dialogCommonData.rightClick = object :View.OnClickListener{
            override fun onClick(p0: View?) {
                dismissLoading()
            }
        }
        DialogUtil.showOperateDialog(activity,dialogCommonData)
    }

    /**
     * Fades and scales the title avatar from 0 to 1 together over 500 ms; called once per downward
     * crossing of the scroll threshold.
     */
    private fun startShowAnimal(){
        val animatorAlpha = ObjectAnimator.ofFloat(requireView().findViewById<CircleImageView>(R.id.title_user_image),"alpha",0f,1f)
        val animatorX = ObjectAnimator.ofFloat(requireView().findViewById<CircleImageView>(R.id.title_user_image),"scaleX",0f,1f)
        val animatorY = ObjectAnimator.ofFloat(requireView().findViewById<CircleImageView>(R.id.title_user_image),"scaleY",0f,1f)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animatorAlpha,animatorX,animatorY)
        animatorSet.duration = 500
        animatorSet.start()

    }

    /**
     * The reverse of startShowAnimal, taking alpha and scale from 1 to 0 over 500 ms, so the
     * avatar stays in the layout but cannot be seen.
     */
    private fun startHideAnimal(){
        val animatorAlpha = ObjectAnimator.ofFloat(requireView().findViewById<CircleImageView>(R.id.title_user_image),"alpha",1f,0f)
        val animatorX = ObjectAnimator.ofFloat(requireView().findViewById<CircleImageView>(R.id.title_user_image),"scaleX",1f,0f)
        val animatorY = ObjectAnimator.ofFloat(requireView().findViewById<CircleImageView>(R.id.title_user_image),"scaleY",1f,0f)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animatorAlpha,animatorX,animatorY)
        animatorSet.duration = 500
        animatorSet.start()
    }

}
