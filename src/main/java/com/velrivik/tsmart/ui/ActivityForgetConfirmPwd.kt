/*
 * Collects a new password twice and submits it as either a forgotten-password reset or a password
 * change, chosen by the type extra. initUi reads type and initData reads the email and
 * verification code. Both fields are watched so that confirm is enabled only while each holds at
 * least eight characters. On confirm, the code checks that the two entries match and are 8 to 20
 * characters long, then calls the view model. The view model's LiveData then either finishes with
 * refresh events or opens a success screen whose OK result sends the password and email back to
 * this screen's caller.
 */
package com.velrivik.tsmart.ui

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import com.velrivik.base.BaseActivity
import com.velrivik.base.event.Event
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.utils.UserVerifyUtil
import com.velrivik.base.views.InputEditext
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.vm.LoginVM
import org.greenrobot.eventbus.EventBus

class ActivityForgetConfirmPwd : BaseActivity<LoginVM>() {

    /**
     * Whether the new-password field currently holds more than seven characters; it is combined
     * with pwdLengthRight2 to enable confirm.
     */
    var pwdLengthRight = false
    var pwdLengthRight2 = false

    lateinit var email: String
    lateinit var code: String
    var type = 2 // 2 忘记密码，其他为修改密码

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_forget_confirm_pwd
    }

    override fun initUi() {
        super.initUi()
        val string = getString(R.string.reset_pwd)
        showTitle(string)
        showBack()
        findViewById<View>(R.id.layout_pwd).apply {
            findViewById<TextView>(R.id.title).text = getString(R.string.new_pwd)
            findViewById<InputEditext>(R.id.text_value).hint = getString(R.string.pwd_digit)
            findViewById<InputEditext>(R.id.text_value).setCanInputSpace(false)
        }
        findViewById<View>(R.id.layout_pwd_repeat).apply {
            findViewById<TextView>(R.id.title).text = getString(R.string.confirm_pwd_title)
            findViewById<InputEditext>(R.id.text_value).hint = getString(R.string.confirm_pwd)
            findViewById<InputEditext>(R.id.text_value).setCanInputSpace(false)
        }
        ininListener()
        // Read after the listeners are attached; any value other than 2 selects the
        // change-password path in onClick.
        type = intent.getIntExtra("type", 2)
    }

    override fun initData() {
        super.initData()
        // A missing extra becomes the text "null" through toString rather than staying null, so
        // the lateinit fields are always assigned here.
        email = intent.getStringExtra("email").toString()
        code = intent.getStringExtra("code").toString()
    }

    private fun ininListener() {
        findViewById<View>(R.id.layout_pwd).apply {
            // The 20-character limit matches the upper bound that onClick checks again.
            findViewById<InputEditext>(R.id.text_value).setMaxLength(20)
            findViewById<InputEditext>(R.id.text_value).addTextChangedListener(object :
                TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // length > 7 means eight or more characters. With 8 here and 7 in the repeat
                    // field, confirm stays disabled until the repeat field also reaches 8.
                    pwdLengthRight = s!!.length > 7
                    this@ActivityForgetConfirmPwd.findViewById<TextView>(R.id.btn_confirm).isEnabled =
                        pwdLengthRight && pwdLengthRight2

                    // Only a failed match in onClick marks the layouts as selected. Any edit after
                    // that hides the mismatch tip and clears the highlight on both fields.
                    if (this@ActivityForgetConfirmPwd.findViewById<View>(R.id.layout_pwd).isSelected) {
                        this@ActivityForgetConfirmPwd.findViewById<TextView>(R.id.tv_fail_tips).visibility = View.GONE
                        this@ActivityForgetConfirmPwd.findViewById<View>(R.id.layout_pwd_repeat).isSelected = false
                        this@ActivityForgetConfirmPwd.findViewById<View>(R.id.layout_pwd).isSelected = false
                    }
                }
            })
        }

        findViewById<View>(R.id.layout_pwd_repeat).apply {
            findViewById<InputEditext>(R.id.text_value).setMaxLength(20)
            findViewById<InputEditext>(R.id.text_value).addTextChangedListener(object :
                TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Same rule as the first field, so confirm needs both entries to have eight or
                    // more characters.
                    pwdLengthRight2 = s!!.length > 7
                    this@ActivityForgetConfirmPwd.findViewById<TextView>(R.id.btn_confirm).isEnabled =
                        pwdLengthRight && pwdLengthRight2

                    if (this@ActivityForgetConfirmPwd.findViewById<View>(R.id.layout_pwd).isSelected) {
                        this@ActivityForgetConfirmPwd.findViewById<TextView>(R.id.tv_fail_tips).visibility = View.GONE
                        this@ActivityForgetConfirmPwd.findViewById<View>(R.id.layout_pwd_repeat).isSelected = false
                        this@ActivityForgetConfirmPwd.findViewById<View>(R.id.layout_pwd).isSelected = false
                    }
                }
            })
        }

        findViewById<TextView>(R.id.btn_confirm).setOnClickListener(this)

    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Dispatch compares the clicked view with the button found again by findViewById, which
        // returns the same view instance each time.
        when (v) {
            findViewById<TextView>(R.id.btn_confirm) -> {

                val pwd: String =
                    findViewById<View>(R.id.layout_pwd).findViewById<InputEditext>(R.id.text_value).text.toString()
                val rePwd: String =
                    findViewById<View>(R.id.layout_pwd_repeat).findViewById<InputEditext>(R.id.text_value).text.toString()
                // The match check runs before the length check, so a mismatched pair shows the
                // inline tip and highlights both fields instead of showing a toast.
                if (!UserVerifyUtil.isPasswordConsistent(pwd, rePwd)) {
                    findViewById<TextView>(R.id.tv_fail_tips).text = getString(R.string.pwd_not_match)
                    findViewById<TextView>(R.id.tv_fail_tips).visibility = View.VISIBLE
                    findViewById<View>(R.id.layout_pwd_repeat).isSelected = true
                    findViewById<View>(R.id.layout_pwd).isSelected = true
                    return
                }

                if (pwd.length < 8 || pwd.length > 20) {
                    playToast(getString(R.string.pwd_length_limit))
                    return
                }

                // Both calls send the same email, password and code; only the view-model method
                // differs.
                if (type == 2) {
                    // 忘记密码
                    vm.fogetPassword(email, pwd, code)
                } else {
                    // 修改密码

                    vm.modifyPassword(email, pwd, code)
                }
            }
        }
    }

    override fun observeLiveData() {
        vm.apply {
            // Each result posts refresh events for devices, scenes and user info, saves the email
            // as the stored account and closes the screen with RESULT_OK.
            loginResult.observe(this@ActivityForgetConfirmPwd, { result ->
                EventBus.getDefault().post(Event().also { it.type = Event.TYPE_REFRESH_DEVICE_LIST })
                EventBus.getDefault()
                    .post(Event().also { it.type = Event.TYPE_REFRESH_SCENE_LIST })
                EventBus.getDefault().post(Event().also { it.type = Event.TYPE_REFRESH_USER_INFO })
                setResult(Activity.RESULT_OK)
                SPHelper.setAccount(email)
                finish()
            })

            forgetPasswordResult.observe(this@ActivityForgetConfirmPwd, { result ->

            })

            // Only a true value opens the success screen; request code 11 links its result to the
            // handling in onActivityResult.
            modifyPwValue.observe(this@ActivityForgetConfirmPwd, { result ->
                if (result) {
                    startActivityForResult(
                        Intent(
                            this@ActivityForgetConfirmPwd,
                            ChangePasswordSuccessActivity::class.java
                        ),
                        11
                    )
                }
            })
        }
    }

    override fun removeObserverLiveData() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 11) {
            // The password is read back from the field, which still holds it, so the caller
            // receives what the user typed along with the email from initData.
            val pwd: String =
                findViewById<View>(R.id.layout_pwd).findViewById<InputEditext>(R.id.text_value)
                    .text.toString()
            val intent = Intent()
            intent.apply {
                putExtra("password", pwd)
                putExtra("email", email)
            }
            setResult(Activity.RESULT_OK,intent)
            finish()

        }
    }
}
