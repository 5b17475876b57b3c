/*
 * A single-field text entry screen that another screen opens for a result. getIntent packs the
 * input type, the starting text, the title and the hint. initData reads them back, and initUi uses
 * them to set up the field and the confirm button. The name type allows up to 22 characters,
 * including Chinese. The email type is checked only when confirm is pressed. Any edit clears a
 * shown error. Confirming returns the typed text under the "text" extra with RESULT_OK.
 */
package com.velrivik.tsmart.device.ui.scale.setting

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.View
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.base.utils.UserVerifyUtil
import com.velrivik.tsmart.device.R
import kotlinx.android.synthetic.main.activity_text_input.*

class TextInputActivity : BaseActivity<BaseViewModel>() {

    companion object {
        val INPUT_TYPE_NORMAL = 0

        val INPUT_TYPE_NAME = 1
        val INPUT_TYPE_EMAIL = 2
        /**
         * The extra keys here must match the ones read in initData. Any mismatch silently falls
         * back to the defaults.
         */
        fun getIntent(context: Context, type: Int, text: String, title: String, hint: String): Intent {
            return Intent(context, TextInputActivity::class.java).apply {
                putExtra("type", type)
                putExtra("text", text)
                putExtra("title", title)
                putExtra("hint", hint)
            }
        }

    }

    private var type = INPUT_TYPE_NORMAL
    private var text = ""
    private var hint = ""
    private var title = ""

    // initUi reads title, text, hint and type, so these fields must be set before the UI is
    // configured.
    override fun initData() {
        super.initData()
        type = intent.getIntExtra("type", INPUT_TYPE_NORMAL)
        text = intent.getStringExtra("text").toString()
        title = intent.getStringExtra("title").toString()
        hint = intent.getStringExtra("hint").toString()
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_text_input
    }

    override fun initUi() {
        super.initUi()
        mTitleBar.setLeftDrawable(R.drawable.scale_white_back_icon)
        mTitleBar.setTitleText(title)
        setStatusBarAndTitleColor(R.color.c_bg_history_detail_page)
        // Only the name type changes the field's limits. The normal and email types keep the field
        // as declared in the layout.
        if (type == INPUT_TYPE_NAME) {
            et_text.maxLength = 22
            et_text.canInputChinese = true
            et_text.inputType = InputType.TYPE_CLASS_TEXT
        }
        tv_tips.text = title
        et_text.hint = hint
        // If the caller passes the not_set placeholder string as the current value, the field
        // stays empty so the hint shows instead.
        if (text!=getString(R.string.not_set)) {
            Log.i("TextLog", "$text ssssssssss")
            et_text.setText(text)
            // Puts the cursor after the prefilled text, so typing continues at the end.
            et_text.setSelection(et_text.length())
        }
        // Confirm starts enabled only when the text has visible characters. For example, "   "
        // trims to empty and disables it.
        btn_confirm.isEnabled = et_text.text?.trim()?.isEmpty() != true
        et_text.requestFocus()
        et_text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Applies the same non-blank rule on every edit. It also drops the error highlight
                // and message left by a failed email check.
                btn_confirm.isEnabled = s?.trim()?.isEmpty() != true
                bg.isSelected = false
                tv_error_tips.visibility = View.GONE
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        btn_confirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val text = et_text.text.toString()
                // Only the email type is validated. On failure, the background is marked selected
                // to show the error state, and the screen stays open.
                if (type == INPUT_TYPE_EMAIL && !UserVerifyUtil.isEmail(text)) {
                    bg.isSelected = true
                    tv_error_tips.setText(R.string.e_mail_fotmat_error_tips)
                    tv_error_tips.visibility = View.VISIBLE
                    return
                }
                val intent = Intent()
                // The returned text is untrimmed. The trim above only gates the button.
                intent.putExtra("text", et_text.text.toString())
                setResult(RESULT_OK, intent)
                finish()
            }
        })

    }

    override fun observeLiveData() {
    }

    override fun removeObserverLiveData() {
    }
}
