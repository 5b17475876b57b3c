/*
 * Takes the verification code mailed to the address from the previous screen and checks it through
 * the view model. When the code is accepted, it opens ActivityForgetConfirmPwd with the email,
 * code and type. initUi shows the sent notice, which fades after a delay, and starts a 60-second
 * countdown that keeps the resend button disabled. A resend whose getCodeResult is 0 restarts both
 * the notice and the countdown. As on the previous screen, a RESULT_OK for request code 11 is
 * forwarded and this activity finishes, so the result travels back down the chain.
 */
package com.velrivik.tsmart.ui

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import com.velrivik.base.BaseActivity
import com.velrivik.base.views.InputEditext
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.vm.LoginVM

class ActivityForgetInputCode : BaseActivity<LoginVM>() {
    /**
     * Set from the "email" extra in initUi; used both for verifyCode and for resending.
     */
    lateinit var email: String;
    var mtype = 2
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_forget_input_code
    }

    override fun initUi() {
        super.initUi()
        showTitle(resources.getString(R.string.verification_code_title))
        showBack()
        email = intent.getStringExtra("email").toString()
        //验证码
        val code = findViewById<View>(R.id.accout_layout)
        code.findViewById<TextView>(R.id.title).text = resources.getString(R.string.verification_code)
        code.findViewById<InputEditext>(R.id.text_value).hint = ""
        code.findViewById<InputEditext>(R.id.text_value).setCanInputSpace(false)
        ininListener()
        startTimer()
        findViewById<TextView>(R.id.send_sucess).text = resources.getString(
            if (mtype == 2) {
                R.string.code_send_tips2
            } else {
                R.string.code_send_tips2
            }
        )

        startAnimation()
        // Assigned at the end of initUi; verifyCode, getCode and the next screen all read mtype
        // after this point.
        mtype = intent.getIntExtra("type", 2)
    }

    private fun ininListener() {
        val code = findViewById<View>(R.id.accout_layout)
        code.findViewById<InputEditext>(R.id.text_value).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable?) {
                // Enabled at exactly 4 characters only, e.g. "123" keeps confirm off and "1234"
                // turns it on.
                findViewById<TextView>(R.id.btn_confirm).isEnabled =
                    text != null && text.length == 4
                // Every edit clears the error state set by onClick or the verifyValue observer.
                findViewById<View>(R.id.accout_layout).isSelected = false
                findViewById<TextView>(R.id.accout_no_exist_tips).visibility = View.GONE
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        findViewById<TextView>(R.id.btn_confirm).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_register).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Both buttons route here, told apart by comparing v with the looked-up views.
        if (v == findViewById<TextView>(R.id.btn_confirm)) {
            val code = findViewById<View>(R.id.accout_layout)
            if (TextUtils.isEmpty(code.findViewById<InputEditext>(R.id.text_value).text)) {
                findViewById<TextView>(R.id.accout_no_exist_tips).visibility = View.VISIBLE
                findViewById<View>(R.id.accout_layout).isSelected = true
                return
            }
            val code2 = findViewById<View>(R.id.accout_layout)
            vm.verifyCode(
                email,
                code2.findViewById<InputEditext>(R.id.text_value).text.toString(),
                "",
                mtype
            )
        } else if (v == findViewById<TextView>(R.id.btn_register)) {
            // btn_register works as resend; the countdown keeps it disabled until onFinish.
            vm.getCode(this, email, mtype)
        }
    }

    override fun observeLiveData() {
        // On success, the code still in the field is forwarded; on failure, the field is flagged
        // and the tip stays until the next edit.
        vm.verifyValue.observe(this, Observer<Boolean> {
            val code = findViewById<View>(R.id.accout_layout)
            val codStr = code.findViewById<InputEditext>(R.id.text_value).text.toString()
            if (it) {
                val intent = Intent(this, ActivityForgetConfirmPwd::class.java)
                intent.putExtra("email", email)
                intent.putExtra("code", codStr)
                intent.putExtra("type", mtype)
                startActivityForResult(intent, 11)
            } else {
                findViewById<TextView>(R.id.accout_no_exist_tips).visibility = View.VISIBLE
                findViewById<View>(R.id.accout_layout).isSelected = true
            }
        })
        // Only a result of 0 replays the notice and restarts the countdown; other results leave
        // the button as onFinish set it.
        vm.getCodeResult.observe(this, Observer<Int> {
            if (it == 0) {
                startAnimation()
                startTimer()
            }
        })
    }

    /**
     * Reassigned on every startTimer call, so onDestroy cancels the most recently created timer.
     */
    private lateinit var countDownTimer: CountDownTimer;
    private fun startTimer() {
        // Runs 60000 ms with 1000 ms ticks; e.g. 45300 ms left shows re_send followed by "(45s)",
        // since integer division drops the remainder.
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Null checks keep the tick from touching a button that the current layout no
                // longer has.
                if (findViewById<TextView>(R.id.btn_register) !== null) {
                    findViewById<TextView>(R.id.btn_register).isClickable = false
                    findViewById<TextView>(R.id.btn_register).isEnabled = false
                    findViewById<TextView>(R.id.btn_register).text =
                        getString(R.string.re_send) + "(" + millisUntilFinished / 1000 + "s)"
                }
            }

            override fun onFinish() {
                if (findViewById<TextView>(R.id.btn_register) !== null) {
                    findViewById<TextView>(R.id.btn_register).isClickable = true
                    findViewById<TextView>(R.id.btn_register).isEnabled = true
                    findViewById<TextView>(R.id.btn_register).text =
                        getString(R.string.re_send)
                }
            }
        };

        // Starting right away makes the first tick disable the button at about 60s.
        countDownTimer.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode && requestCode == 11) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    override fun removeObserverLiveData() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks from updating the views after the activity is gone.
        countDownTimer.cancel()
    }

    /**
     * Shows the notice fully opaque, then posts on mHandler a 1000 ms fade to alpha 0 that starts
     * after 2000 ms. Visibility stays VISIBLE, so a later call only resets the alpha.
     */
    fun startAnimation() {
        findViewById<TextView>(R.id.send_sucess).visibility = View.VISIBLE
        findViewById<TextView>(R.id.send_sucess).alpha = 1F
        mHandler.postDelayed({
            val animator = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.send_sucess), "alpha", 1f, 0f)
            animator.setDuration(1000)
            animator.start()
        }, 2000)
    }

}
