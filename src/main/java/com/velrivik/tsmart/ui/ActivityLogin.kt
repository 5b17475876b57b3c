/*
 * Handles email-and-password sign-in. initUi labels the two input rows and pre-fills the email
 * from the stored login user. Text watchers enable the login button only while both fields are
 * non-empty, and onClick routes login, password recovery and registration. Login calls vm.doLogin
 * directly unless SPHelper reports a first login for the typed email, in which case the privacy
 * agreement dialog must be accepted first. The result comes back through vm.loginResult in
 * observeLiveData, which either finishes the screen after posting refresh events or marks both
 * fields as failed; sign-up and recovery screens are started for result and close this one when
 * they return RESULT_OK.
 */
package com.velrivik.tsmart.ui

import android.content.Intent
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseActivity
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.event.Event
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.views.InputEditext
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.vm.LoginVM
import org.greenrobot.eventbus.EventBus

@Route(path = "/user/ActivityForLogin")
class ActivityLogin:BaseActivity<LoginVM>() {
    /**
     * Each flag is set by its own field's text watcher, and both must be true for btn_login to be
     * enabled.
     */
    var isInputAccout = false
    var isInputPwd = false
    /**
     * Read from the launching intent's "code" extra in initData, defaulting to 0; after a
     * successful login 0 opens the home screen, while any other value only closes this screen.
     */
    var code = 0
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initUi() {
        super.initUi()
        showBack()
        // The layout_pwd row holds the email input and layout_pwd_repeat holds the password input,
        // as the titles and hints set here show.
        findViewById<View>(R.id.layout_pwd).apply {
            findViewById<TextView>(R.id.title).text = getString(R.string.email)
            findViewById<InputEditext>(R.id.text_value).apply {
                hint = getString(R.string.input_email_hint)
                setCanInputSpace(false)
            }
        }
        findViewById<View>(R.id.layout_pwd_repeat).apply {
            findViewById<TextView>(R.id.title).text = getString(R.string.password)
            findViewById<InputEditext>(R.id.text_value).apply {
                hint = getString(R.string.input_password_hint)
                setCanInputSpace(false)
            }
        }
        // Listeners are attached before the email is pre-filled below, so the setText call fires
        // the email watcher and isInputAccout already reflects the stored address.
        initListener()
        // The email field is filled only when the stored login user has a non-null email.
        val user = TSmartApi.TSmartUser().loginUser()
        if(user.email!=null){
            findViewById<View>(R.id.layout_pwd).findViewById<InputEditext>(R.id.text_value).setText(TSmartApi.TSmartUser().loginUser().email)
        }
    }

    private fun initListener(){
        findViewById<TextView>(R.id.btn_login).apply {
            setOnClickListener(this@ActivityLogin)
        }
        findViewById<TextView>(R.id.forget_password).setOnClickListener(this)

        findViewById<TextView>(R.id.btn_register).setOnClickListener(this)
        findViewById<View>(R.id.layout_pwd).findViewById<InputEditext>(R.id.text_value).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            // Any edit clears the failure state that observeLiveData sets (selected rows and the
            // fail tip), then recomputes the button; for example, typing one character into an
            // empty email while the password is filled makes isInputAccout true and enables
            // btn_login.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(findViewById<View>(R.id.layout_pwd).isSelected){
                    findViewById<View>(R.id.layout_pwd).isSelected = false
                }
                if(findViewById<View>(R.id.layout_pwd_repeat).isSelected){
                    findViewById<View>(R.id.layout_pwd_repeat).isSelected = false
                }
                findViewById<TextView>(R.id.tv_login_fail_tips).visibility = View.GONE
                isInputAccout = s.toString().isNotEmpty()
                findViewById<TextView>(R.id.btn_login).isEnabled = isInputAccout && isInputPwd
            }
        })
        findViewById<View>(R.id.layout_pwd_repeat).findViewById<InputEditext>(R.id.text_value).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            // Mirrors the email watcher for the password field, clearing the same failure state
            // and updating isInputPwd instead.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(findViewById<View>(R.id.layout_pwd_repeat).isSelected){
                    findViewById<View>(R.id.layout_pwd_repeat).isSelected = false
                }
                if(findViewById<View>(R.id.layout_pwd).isSelected){
                    findViewById<View>(R.id.layout_pwd).isSelected = false
                }
                findViewById<TextView>(R.id.tv_login_fail_tips).visibility = View.GONE
                isInputPwd = s.toString().isNotEmpty()
                findViewById<TextView>(R.id.btn_login).isEnabled = isInputAccout && isInputPwd
            }
        })
    }

    override fun initData() {
        super.initData()
        code = intent.getIntExtra("code",0)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when(v){
            findViewById<TextView>(R.id.btn_login)->{
                // A first login for the typed email requires accepting the privacy agreement; the
                // accept button in showDialog1 then makes the same vm.doLogin call with both
                // fields.
                if(SPHelper.getAccountIsFirstLogin(findViewById<View>(R.id.layout_pwd).findViewById<InputEditext>(R.id.text_value).text.toString())){
                    showDialog1()
                } else {
                    var pwd = findViewById<View>(R.id.layout_pwd_repeat).findViewById<InputEditext>(R.id.text_value).text.toString()
                    vm.doLogin(findViewById<View>(R.id.layout_pwd).findViewById<InputEditext>(R.id.text_value).text.toString() ,pwd)
                }

            }
            findViewById<TextView>(R.id.forget_password)->{
                // Request code 11 is matched in onActivityResult; type 2 and the current email
                // text are passed to the recovery screen.
                startActivityForResult(Intent(this@ActivityLogin,ActivityForgetInputAccout::class.java).apply {
                    putExtra("type",2)
                    putExtra("account",findViewById<View>(R.id.layout_pwd).findViewById<InputEditext>(R.id.text_value).text.toString())
                },11)
            }
            findViewById<TextView>(R.id.btn_register)->{
                showDialogRegister()

            }
        }
    }

    /**
     * Agreement dialog for a first login: accept dismisses it and logs in with the current field
     * values, while disagree opens showDialog2 instead of logging in.
     */
    private fun showDialog1(){
        val data = DialogCommonData().apply {
            title = getString(R.string.dialog_privacy_agreement)
            val content = getString(R.string.dialog_privacy_agreement_content)
            spanMsg = getSpan(content)
            rightClick = View.OnClickListener {
                DialogUtil.dismissDialog()
                vm.doLogin(findViewById<View>(R.id.layout_pwd).findViewById<InputEditext>(R.id.text_value).text.toString(),findViewById<View>(R.id.layout_pwd_repeat).findViewById<InputEditext>(R.id.text_value).text.toString())
            }
            leftClick = View.OnClickListener {
                showDialog2()
            }
            rightBtnText = getString(R.string.accept)
            leftBtnText = getString(R.string.disagree)
        }
        DialogUtil.showLoginDiaLog(this,data)
    }

    /**
     * Registration also requires the agreement; accepting starts ActivitySignUp with request code
     * 1, and disagreeing only dismisses the dialog.
     */
    private fun showDialogRegister(){
        val data = DialogCommonData().apply {
            title = getString(R.string.dialog_privacy_agreement)
            val content = getString(R.string.dialog_privacy_agreement_content)
            spanMsg = getSpan(content)
            rightClick = View.OnClickListener {
                DialogUtil.dismissDialog()
                startActivityForResult(Intent(this@ActivityLogin, ActivitySignUp::class.java),1)
            }
            leftClick = View.OnClickListener {
                DialogUtil.dismissDialog()
            }
            rightBtnText = getString(R.string.accept)
            leftBtnText = getString(R.string.disagree)
        }
        DialogUtil.showLoginDiaLog(this,data)
    }


    /**
     * Shows the second agreement text with a single back button that reopens showDialog1, so the
     * user can only return to the accept-or-disagree choice.
     */
    private fun showDialog2(){
        val data = DialogCommonData().apply {
            title = getString(R.string.dialog_privacy_agreement)
            val content = getString(R.string.dialog_privacy_agreement_content2)
            spanMsg = getSpan(content)
            rightClick = View.OnClickListener {
                showDialog1()
            }
            rightBtnText = getString(R.string.back)
        }
        DialogUtil.showLoginDiaLog2(this,data)
    }

    override fun removeObserverLiveData() {
    }

    override fun observeLiveData() {
        // On success, device list, scene list and user info refreshes are posted over EventBus and
        // the typed email is saved as the account before leaving; on failure, both rows are marked
        // selected and the fail tip stays visible until either field is edited.
        vm.loginResult.observe(this, Observer { isLogin ->
            if (isLogin) {
                EventBus.getDefault().post(Event().apply { type = Event.TYPE_REFRESH_DEVICE_LIST })
                EventBus.getDefault().post(Event().apply { type = Event.TYPE_REFRESH_SCENE_LIST })
                EventBus.getDefault().post(Event().apply { type = Event.TYPE_REFRESH_USER_INFO })
                SPHelper.setAccount(findViewById<View>(R.id.layout_pwd).findViewById<InputEditext>(R.id.text_value).text.toString())
                Log.i("KickLog","code == $code")
                // With code 0 the home activity is started before finishing; otherwise the screen
                // just finishes back to whatever opened it.
                if(code==0) {
                    Log.i("KickLog","start to home")
                    RouterRuler.getInstance().startHomeActivity(this)
                } else {
                    Log.i("KickLog","just finish")
                }
                finish()
            } else {
                findViewById<View>(R.id.layout_pwd).isSelected = true
                findViewById<View>(R.id.layout_pwd_repeat).isSelected = true
                findViewById<TextView>(R.id.tv_login_fail_tips).visibility = View.VISIBLE
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is sign-up and 11 is password recovery; a RESULT_OK from either closes
        // the login screen, and any other result leaves it open.
        if(resultCode == RESULT_OK){
            if(requestCode == 1 ){
                finish()
            } else if(requestCode == 11){
                finish()
            }
        }
    }

    // Makes the agreement and policy phrases clickable links to their privacy pages
    private fun getSpan(content:String):SpannableString{
        val spannable = SpannableString(content)

        // Both phrases get the normal text colour, and the clickable spans below turn off
        // underlining so the links look like plain text.
        val c1 = ForegroundColorSpan(resources.getColor(R.color.color_text_normal))
        val c2 = ForegroundColorSpan(resources.getColor(R.color.color_text_normal))
        // "User agreement" opens the privacy page with argument 2, and "Privacy Policy" opens it
        // with argument 1.
        val s1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                RouterRuler.getInstance().startPrivacyActivity(this@ActivityLogin,2)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }

        val s2 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                RouterRuler.getInstance().startPrivacyActivity(this@ActivityLogin,1)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }

        // Each range runs from the phrase's first index to just past its end; for example, if
        // "Privacy Policy" starts at index 30, its span covers 30 to 44. Both phrases are expected
        // in content, since indexOf returns -1 when a phrase is absent.
        val s1st = content.indexOf("User agreement")
        val s1ed = s1st+ "User agreement".length
        val s2st = content.indexOf("Privacy Policy")
        val s2ed = s2st+ "Privacy Policy".length
        spannable.setSpan(
            s1,
            s1st,
            s1ed,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(s2,s2st,s2ed,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(c1,s2st, s2ed,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(c2,s1st, s1ed,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }
}
