/*
 * A screen with one input field that accepts a code split into three digit groups and submits it
 * through ReplaceVm. Each edit turns the confirm button on or off and clears any error state shown
 * earlier. On confirm, onClick checks the format and either calls vm.commit or marks the field as
 * in error. When commitValue emits, observeLiveData shows a toast and closes the screen.
 */
package com.velrivik.tsmart.ui.mine

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.base.views.InputEditext
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.vm.ReplaceVm

class ReplaceActivity : BaseActivity<ReplaceVm>() {
    override fun getCenterLayoutId(): Int = R.layout.activity_replace

    override fun initUi() {
        super.initUi()
        val title = getString(R.string.swift_replacement)

        showTitle(title)

        showBack()

        findViewById<View>(R.id.accout_layout).run {
            findViewById<InputEditext>(R.id.text_value).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int, count: Int, after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // The button is disabled only while the field is empty.
                    this@ReplaceActivity.findViewById<TextView>(R.id.btn_confirm).isEnabled = s == null || s.isNotEmpty()
                    // isSelected on accout_layout records the error state set by onClick, so the
                    // first edit after a failed check clears the highlight and hides the tip.
                    if (this@ReplaceActivity.findViewById<View>(R.id.accout_layout).isSelected) {
                        this@ReplaceActivity.findViewById<View>(R.id.accout_layout).isSelected = false
                        this@ReplaceActivity.findViewById<TextView>(R.id.order_error_tips).visibility = View.GONE
                    }
                }

            })
        }

        findViewById<TextView>(R.id.btn_confirm).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        val value = findViewById<View>(R.id.accout_layout)
            .findViewById<InputEditext>(R.id.text_value).text.toString()


        // Expected format: three digit groups separated by '-' at positions 3 and 11
        if (value.length == 19 && value[3].toString() == "-" && value[11].toString() == "-") {
            // For example, "123-4567890-1234567" has length 3+1+7+1+7 = 19 and splits into three
            // parts.
            val values = value.split("-")
            // size == 3 rejects any extra '-', and the digit check runs on the text with every
            // dash removed.
            if (values.size == 3 && TextUtils.isDigitsOnly(value.replace("-", ""))) {
                vm.commit(value)
                return
            }
        }

        // Any failed check ends here; the next edit resets this state.
        findViewById<View>(R.id.accout_layout).isSelected = true
        findViewById<TextView>(R.id.order_error_tips).visibility = View.VISIBLE
    }

    override fun observeLiveData() {
        vm.commitValue.observe(this, object : Observer<Boolean> {
            override fun onChanged(value: Boolean?) {
                // Runs for each value commitValue emits, then leaves the screen.
                playToast(R.string.applied_successfully)
                finish()
            }
        })
    }

    override fun removeObserverLiveData() {

    }
}
