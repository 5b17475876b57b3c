/*
 * Collects the account email for resetting or changing a password, asks the view model to send a
 * verification code to it, and opens the code-entry screen once the request reports 0. initUi
 * reads the "type" extra into mtype and prefills the field, then wires the text watcher and the
 * confirm click. onClick checks the address and calls vm.getCode. observeLiveData turns
 * getCodeResult into either an error tip or a launch of ActivityForgetInputCode with request code
 * 11. A RESULT_OK for that request is passed back up unchanged, and this screen finishes.
 */
package com.velrivik.tsmart.ui

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.UserVerifyUtil
import com.velrivik.base.views.InputEditext
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.vm.LoginVM

@Route(path = "/user/ActivityForgetInputAccout")
class ActivityForgetInputAccout : BaseActivity<LoginVM>() {

    /**
     * Flow type passed to getCode and to the next screen. It is 2 when the intent has no "type"
     * extra, and 1 selects the locked change-password layout.
     */
    var mtype = 2

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_forget_input_accout
    }

    override fun initUi() {
        super.initUi()
        mtype = intent.getIntExtra("type", 2)
        // Without an "account" extra, the logged-in user's email is used, so the field is
        // prefilled in both modes.
        var accout = intent.getStringExtra("account")
        if (accout == null) {
            accout = TSmartApi.TSmartUser().loginUser().email
        }
        // Here the field is disabled and its close control turned off, so the email cannot change
        // and confirm can start enabled.
        if (mtype == 1) { //修改密码
            showTitle(resources.getString(R.string.user_change_password_title))
            findViewById<TextView>(R.id.tips)
                .setText(resources.getString(R.string.send_verification_code_tips))
            //邮箱
            val mailbox = findViewById<View>(R.id.accout_layout)
            mailbox.findViewById<TextView>(R.id.title).text = resources.getString(R.string.email)
            mailbox.findViewById<InputEditext>(R.id.text_value).setText(accout)
            // Puts the cursor after the last character, e.g. at index 17 for a 17-character
            // address.
            mailbox.findViewById<InputEditext>(R.id.text_value).setSelection(accout.length)
            mailbox.findViewById<InputEditext>(R.id.text_value).isEnabled = false
            mailbox.findViewById<InputEditext>(R.id.text_value).setmCloseEnabled(false)
            mailbox.findViewById<InputEditext>(R.id.text_value).setCanInputSpace(false)
            findViewById<TextView>(R.id.btn_confirm).isEnabled = true
        } else {
            showTitle(resources.getString(R.string.forgot_password))
            val mailbox = findViewById<View>(R.id.accout_layout)
            mailbox.findViewById<TextView>(R.id.title).text = resources.getString(R.string.email)
            mailbox.findViewById<InputEditext>(R.id.text_value).setText(accout)
            mailbox.findViewById<InputEditext>(R.id.text_value).setSelection(accout.length)
            mailbox.findViewById<InputEditext>(R.id.text_value).hint = resources.getString(R.string.input_email_hint)
            mailbox.findViewById<InputEditext>(R.id.text_value).setCanInputSpace(false)
            // In the editable mode, confirm starts enabled only when something was prefilled.
            findViewById<TextView>(R.id.btn_confirm).isEnabled = accout.isNotEmpty()
        }
        showBack()
        ininListener()
    }

    private fun ininListener() {
        val mailbox = findViewById<View>(R.id.accout_layout)
        mailbox.findViewById<InputEditext>(R.id.text_value)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(text: Editable?) {
                    // Only a non-null empty Editable disables confirm; any text, or a null
                    // Editable, enables it.
                    findViewById<TextView>(R.id.btn_confirm).isEnabled =
                        !(text != null && text.isEmpty())
                    val mailbox = findViewById<View>(R.id.accout_layout)
                    // The selected state marks the field as in error, set by onClick or the
                    // observer. Any edit clears it and hides the tip.
                    if (mailbox.isSelected) {
                        mailbox.isSelected = false
                        findViewById<TextView>(R.id.accout_no_exist_tips).visibility = View.GONE
                    }
                }

                override fun beforeTextChanged(
                    text: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    text: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }
            })
        // The confirm button is the only view registered here, so onClick does not check which
        // view was clicked.
        findViewById<TextView>(R.id.btn_confirm).setOnClickListener(this)
    }

    /**
     * Empty or non-email input flags the field and shows the incorrect-account tip instead of
     * sending a request.
     */
    override fun onClick(v: View) {
        val mailbox = findViewById<View>(R.id.accout_layout)
        val value = mailbox.findViewById<InputEditext>(R.id.text_value).text.toString()
        if (!TextUtils.isEmpty(value) && UserVerifyUtil.isEmail(value)) {
            vm.getCode(this, value, mtype)
        } else {
            findViewById<View>(R.id.accout_layout).isSelected = true
            findViewById<TextView>(R.id.accout_no_exist_tips).text =
                resources.getString(R.string.account_is_incorrect)
            findViewById<TextView>(R.id.accout_no_exist_tips).visibility = View.VISIBLE
        }
    }

    override fun observeLiveData() {
        vm.getCodeResult.observe(this, Observer {
            // Null or any non-zero result is shown as an account that does not exist; 0 proceeds
            // with whatever the field holds now.
            if (it == null || it != 0) {
                findViewById<View>(R.id.accout_layout).isSelected = true
                findViewById<TextView>(R.id.accout_no_exist_tips).text =
                    resources.getString(R.string.accout_no_exist)
                findViewById<TextView>(R.id.accout_no_exist_tips).visibility = View.VISIBLE
            } else {
                val mailbox = findViewById<View>(R.id.accout_layout)
                val value = mailbox.findViewById<InputEditext>(R.id.text_value).text.toString()
                // Request code 11 is the value matched in onActivityResult.
                startActivityForResult(
                    Intent(this, ActivityForgetInputCode::class.java).putExtra("email", value)
                        .putExtra("type", mtype), 11
                )
            }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, e.g. backing out of the code screen, keeps this screen open so the
        // email can be edited.
        if (Activity.RESULT_OK == resultCode && requestCode == 11) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    /**
     * Left empty; the observers use this activity as lifecycle owner, so LiveData drops them when
     * it is destroyed.
     */
    override fun removeObserverLiveData() {

    }


}
