/*
 * Runs the sign-up screen, with one reused row layout each for email, password and numeric
 * verification code. Three text watchers keep emptiness flags, and the confirm button is enabled
 * only while all three fields have text. Tapping send checks the email and asks the view model for
 * a code. A zero result starts a 60-second countdown and a fading "sent" label, and any other
 * result shows the account-exists tip. Confirm checks the email and a password length of 8 to 20
 * before calling verifyCode. A loginResult emission posts refresh events, stores the account,
 * returns RESULT_OK and closes the screen.
 */
package com.velrivik.tsmart.ui

import android.annotation.SuppressLint
import android.animation.ObjectAnimator
import android.app.Activity
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.velrivik.base.BaseActivity
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.event.Event
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.UserVerifyUtil
import com.velrivik.base.views.InputEditext
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.vm.LoginVM
import org.greenrobot.eventbus.EventBus

class ActivitySignUp : BaseActivity<LoginVM>() {
    /**
     * All three flags start true, so confirm stays disabled until each field's watcher has fired
     * at least once with non-empty text.
     */
    private var accoutIsEmpty = true
    private var pwdIsEmpty = true
    private var codIsEmpty = true
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_sign_up
    }

    override fun initUi() {
        super.initUi()
        showBack()
        showTitle(getString(R.string.sign_up_title))
        // Every row uses the same child ids (title, text_value). Inside apply the receiver is the
        // row View, so these findViewById calls search only that row, while getString still
        // resolves to the Activity.
        findViewById<View>(R.id.email_layout).apply {
            findViewById<TextView>(R.id.title).text = getString(R.string.email)
            findViewById<InputEditext>(R.id.text_value).hint =
                (getString(R.string.input_email_hint))
            findViewById<InputEditext>(R.id.text_value).setCanInputSpace(false)
        }
        findViewById<View>(R.id.pwd_layout).apply {
            findViewById<TextView>(R.id.title).text = getString(R.string.password)
            findViewById<InputEditext>(R.id.text_value).hint = (getString(R.string.enter_pwd))
            findViewById<InputEditext>(R.id.text_value).setCanInputSpace(false)
        }
        findViewById<View>(R.id.code_layout).apply {
            findViewById<TextView>(R.id.title).text = getString(R.string.verification_code)
            findViewById<InputEditext>(R.id.text_value).hint = (getString(R.string.enter_code))
            // Restricts the code field to digits only.
            findViewById<InputEditext>(R.id.text_value).setInputType(InputType.TYPE_CLASS_NUMBER)
            findViewById<InputEditext>(R.id.text_value).setCanInputSpace(false)
        }
        initListener()
        // The agreement text gets clickable spans from getSpan. The LinkMovementMethod is needed
        // for a TextView to pass touches to ClickableSpan.onClick.
        findViewById<TextView>(R.id.tv_agreement).text = getSpan(getString(R.string.sign_tips))
        findViewById<TextView>(R.id.tv_agreement).movementMethod =
            LinkMovementMethod.getInstance()
    }

    private fun initListener() {
        // The activity itself is the click listener, and onClick tells the two buttons apart by
        // view identity.
        findViewById<TextView>(R.id.btn_confirm).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_send).setOnClickListener(this)
        findViewById<View>(R.id.email_layout).findViewById<InputEditext>(R.id.text_value)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // A selected row is the error state set by onClick or the observers. Any edit
                    // clears it and hides the matching tip.
                    if (findViewById<View>(R.id.email_layout).isSelected) {
                        findViewById<View>(R.id.email_layout).isSelected = false
                        findViewById<TextView>(R.id.tv_account_tips).visibility = View.GONE
                    }
                    // If s is null, null == 0 is false and the field counts as non-empty. Typing
                    // "a" sets the flag to false, and deleting back to "" sets it to true.
                    accoutIsEmpty = s?.length == 0
                    findViewById<TextView>(R.id.btn_confirm).isEnabled =
                        !accoutIsEmpty && !pwdIsEmpty && !codIsEmpty
                    // The send button depends only on the email text, not on the password or code.
                    findViewById<TextView>(R.id.tv_send).isEnabled = s.toString().isNotEmpty()
                }
            })

        findViewById<View>(R.id.pwd_layout).findViewById<InputEditext>(R.id.text_value)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Same clearing as for the email row, applied to the password row and its tip.
                    if (findViewById<View>(R.id.pwd_layout).isSelected) {
                        findViewById<View>(R.id.pwd_layout).isSelected = false
                        findViewById<TextView>(R.id.tv_pwd_tips).visibility = View.GONE
                    }
                    pwdIsEmpty = s?.length == 0
                    findViewById<TextView>(R.id.btn_confirm).isEnabled =
                        !accoutIsEmpty && !pwdIsEmpty && !codIsEmpty
                }
            })

        findViewById<View>(R.id.code_layout).findViewById<InputEditext>(R.id.text_value)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    if (findViewById<View>(R.id.code_layout).isSelected) {
                        findViewById<View>(R.id.code_layout).isSelected = false
                        findViewById<TextView>(R.id.tv_code_tips).visibility = View.GONE
                    }
                    // Same flag rule as the other fields. The confirm state is recomputed from all
                    // three flags after each edit.
                    codIsEmpty = s?.length == 0
                    findViewById<TextView>(R.id.btn_confirm).isEnabled =
                        !accoutIsEmpty && !pwdIsEmpty && !codIsEmpty
                }
            })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Compared by reference (===) against the views looked up by id.
        if (v === findViewById<TextView>(R.id.tv_send)) {
            val userEmail =
                findViewById<View>(R.id.email_layout).findViewById<InputEditext>(R.id.text_value)
                    .text.toString()
            // Empty or malformed email marks the row and shows the "incorrect" tip without
            // contacting the view model. The same check guards confirm below.
            if (TextUtils.isEmpty(userEmail) || !UserVerifyUtil.isEmail(userEmail)) {
                findViewById<View>(R.id.email_layout).isSelected = true
                findViewById<TextView>(R.id.tv_account_tips).text =
                    (getString(R.string.account_is_incorrect))
                findViewById<TextView>(R.id.tv_account_tips).visibility = View.VISIBLE
                return
            }
            // The outcome comes back through getCodeResult, which observeLiveData handles.
            vm.getCode(this, userEmail, 0)
        } else if (v === findViewById<TextView>(R.id.btn_confirm)) {
            val userEmail =
                findViewById<View>(R.id.email_layout).findViewById<InputEditext>(R.id.text_value)
                    .text.toString()
            if (TextUtils.isEmpty(userEmail) || !UserVerifyUtil.isEmail(userEmail)) {
                findViewById<View>(R.id.email_layout).isSelected = true
                findViewById<TextView>(R.id.tv_account_tips).text =
                    (getString(R.string.account_is_incorrect))
                findViewById<TextView>(R.id.tv_account_tips).visibility = View.VISIBLE
                return
            }
            val pwd =
                findViewById<View>(R.id.pwd_layout).findViewById<InputEditext>(R.id.text_value)
                    .text.toString()
            // The bounds are inclusive: 7 characters is rejected, while 8 and 20 are accepted.
            // Only visibility changes here, so the tip text comes from the layout.
            if (pwd.length < 8 || pwd.length > 20) {
                findViewById<View>(R.id.pwd_layout).isSelected = true
                findViewById<TextView>(R.id.tv_pwd_tips).visibility = View.VISIBLE
                return
            }
            // The code gets no local check here. Confirm is only enabled while the code flag says
            // it is non-empty. The result arrives through verifyValue and loginResult.
            val code =
                findViewById<View>(R.id.code_layout).findViewById<InputEditext>(R.id.text_value)
                    .text.toString()

            vm.verifyCode(userEmail, code, pwd, 0)

        }
    }

    /**
     * Kept as a field so onDestroy can cancel it.
     */
    private var countDownTimer: CountDownTimer? = null

    private fun startTimer() {
        // The timer runs 60000 ms with ticks every 1000 ms. The label shows whole seconds by
        // integer division, so 45300 ms left shows "(45s)".
        countDownTimer = object : CountDownTimer(60000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // The safe call skips the update if the view is not found. Each tick re-disables
                // the button in case the email watcher has re-enabled it.
                findViewById<TextView>(R.id.tv_send)?.run {
                    findViewById<TextView>(R.id.tv_send).isClickable = false
                    findViewById<TextView>(R.id.tv_send).isEnabled = false
                    findViewById<TextView>(R.id.tv_send).text =
                        getString(R.string.send) + "(" + millisUntilFinished / 1000 + "s)"
                }
            }

            // Restores the plain label and makes the button tappable again once the countdown
            // ends.
            override fun onFinish() {
                findViewById<TextView>(R.id.tv_send)?.run {
                    findViewById<TextView>(R.id.tv_send).isClickable = true
                    findViewById<TextView>(R.id.tv_send).isEnabled = true
                    findViewById<TextView>(R.id.tv_send).text = getString(R.string.send)
                }
            }
        }
        countDownTimer?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops pending ticks from touching views after the activity is destroyed.
        if (countDownTimer != null)
            countDownTimer!!.cancel()
    }

    override fun observeLiveData() {
        // Only 0 counts as a successful send. Every other value is shown as the account-exists tip
        // on the email row.
        vm.getCodeResult.observe(this) {
            if (it == 0) {
                startTimer()
                startAnimation()
            } else {
                findViewById<View>(R.id.email_layout).isSelected = true
                findViewById<TextView>(R.id.tv_account_tips).text =
                    (getString(R.string.account_is_exist))
                findViewById<TextView>(R.id.tv_account_tips).visibility = View.VISIBLE
            }
        }
        // Only a false result is handled: it marks the code row and shows its tip.
        vm.verifyValue.observe(this) {
            if (!it) {
                findViewById<View>(R.id.code_layout).isSelected = true
                findViewById<TextView>(R.id.tv_code_tips).visibility = View.VISIBLE
            }
        }
        // Any emission is treated as a completed sign-up, whatever its value. The three events let
        // other screens refresh their device, scene and user data.
        vm.loginResult.observe(this) {
            EventBus.getDefault().post(Event().apply { type = Event.TYPE_REFRESH_DEVICE_LIST })
            EventBus.getDefault().post(Event().apply { type = Event.TYPE_REFRESH_SCENE_LIST })
            EventBus.getDefault().post(Event().apply { type = Event.TYPE_REFRESH_USER_INFO })
            setResult(Activity.RESULT_OK)
            val userEmail =
                findViewById<View>(R.id.email_layout).findViewById<InputEditext>(R.id.text_value)
                    .text.toString()
            // The stored account is read from the email field as it is when the result arrives.
            SPHelper.setAccount(userEmail)
            finish()
        }
    }


    /**
     * Builds the agreement dialog. Accept closes it and submits the current field values with the
     * same verifyCode call as confirm. Disagree opens showDialog2, whose back button reopens this
     * dialog, so the two alternate.
     */
    private fun showDialog1() {

        var dialogCommonData = DialogCommonData().apply {
            title = getString(R.string.dialog_privacy_agreement)
            spanMsg = getSpan2(getString(R.string.dialog_privacy_agreement_content))
            rightClick = View.OnClickListener {
                DialogUtil.dismissDialog()
                val userEmail =
                    findViewById<View>(R.id.email_layout).findViewById<InputEditext>(R.id.text_value)
                        .text.toString()
                val pwd =
                    findViewById<View>(R.id.pwd_layout).findViewById<InputEditext>(R.id.text_value)
                        .text.toString()
                val code =
                    findViewById<View>(R.id.code_layout).findViewById<InputEditext>(R.id.text_value)
                        .text.toString()
                vm.verifyCode(userEmail, code, pwd, 0)
            }
            leftClick = View.OnClickListener {
                showDialog2()
            }
            rightBtnText = getString(R.string.accept)
            leftBtnText = getString(R.string.disagree)
        }
        DialogUtil.showLoginDiaLog(this, dialogCommonData)
    }

    /**
     * Shows the second agreement dialog, which has a single back button that returns to
     * showDialog1.
     */
    private fun showDialog2() {

        var dialogCommonData = DialogCommonData().apply {
            title = getString(R.string.dialog_privacy_agreement)
            spanMsg = getSpan2(getString(R.string.dialog_privacy_agreement_content2))
            rightClick = View.OnClickListener {
                showDialog1()
            }
            rightBtnText = getString(R.string.back)
        }
        DialogUtil.showLoginDiaLog2(this, dialogCommonData)
    }


    /**
     * Makes the two phrases in content clickable. "Terms of Use" opens the privacy activity with
     * 2, and "Privacy Policy" opens it with 1. Only the first match of each phrase is linked. Both
     * phrases must appear exactly as written, since a missing one gives indexOf -1 and setSpan
     * rejects that start.
     */
    private fun getSpan(content: String): SpannableString {
        val msp = SpannableString(content)
        val colorSpan = ForegroundColorSpan(resources.getColor(R.color.color_text_normal))
        val colorSpan2 = ForegroundColorSpan(resources.getColor(R.color.color_text_normal))
        val startKey1 = "Terms of Use"
        val endKey1 = "Privacy Policy"
        val flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        val clickSpan1: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                RouterRuler.getInstance()
                    .startPrivacyActivity(this@ActivitySignUp, 2)

            }

            // Skipping super drops ClickableSpan's default link color and underline. The
            // ForegroundColorSpan added below supplies the color.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
        val clickSpan2: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                RouterRuler.getInstance()
                    .startPrivacyActivity(this@ActivitySignUp, 1)

            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
        val start1 = content.indexOf(startKey1)
        val end1: Int = start1 + startKey1.length
        val start2 = content.indexOf(endKey1)
        val end2: Int = start2 + endKey1.length
        msp.setSpan(clickSpan1, start1, end1, flag)
        msp.setSpan(clickSpan2, start2, end2, flag)
        msp.setSpan(colorSpan2, start2, end2, flag)
        msp.setSpan(colorSpan, start1, end1, flag)

        return msp
    }

    /**
     * Same construction as getSpan, used for the dialog text. The first phrase here is "User
     * agreement", which also opens the privacy activity with 2.
     */
    private fun getSpan2(content: String): SpannableString {
        val msp = SpannableString(content)
        val colorSpan = ForegroundColorSpan(resources.getColor(R.color.color_text_normal))
        val colorSpan2 = ForegroundColorSpan(resources.getColor(R.color.color_text_normal))
        val startKey1 = "User agreement"
        val endKey1 = "Privacy Policy"
        val flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        val clickSpan1: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                RouterRuler.getInstance()
                    .startPrivacyActivity(this@ActivitySignUp, 2)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
        val clickSpan2: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                RouterRuler.getInstance()
                    .startPrivacyActivity(this@ActivitySignUp, 1)

            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
        val start1 = content.indexOf(startKey1)
        val end1: Int = start1 + startKey1.length
        val start2 = content.indexOf(endKey1)
        val end2: Int = start2 + endKey1.length
        msp.setSpan(clickSpan1, start1, end1, flag)
        msp.setSpan(clickSpan2, start2, end2, flag)
        msp.setSpan(colorSpan2, start2, end2, flag)
        msp.setSpan(colorSpan, start1, end1, flag)
        return msp
    }

    /**
     * Nothing to remove here: the observers are registered with this activity as lifecycle owner,
     * so LiveData detaches them when it is destroyed.
     */
    override fun removeObserverLiveData() {

    }

    /**
     * Shows the label at full opacity, then after 2000 ms on mHandler fades alpha to 0 over 1000
     * ms. The view stays VISIBLE at alpha 0 afterwards, and each call resets alpha to 1 first.
     */
    @SuppressLint("ObjectAnimatorBinding")
    fun startAnimation() {
        findViewById<TextView>(R.id.send_sucess).visibility = View.VISIBLE
        findViewById<TextView>(R.id.send_sucess).alpha = 1.0f
        mHandler.postDelayed({
            val oa = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.send_sucess), "alpha", 1f, 0f)
            oa.duration = 1000
            oa.start()
        }, 2000)
    }
}
