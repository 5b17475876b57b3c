/*
 * Edits the user's nickname. The current name arrives in the "name" extra and fills the input. The
 * field is focused and the keyboard opens after a short delay. A confirm tap sends the text to
 * EditUserInfoVm. When modifyValue emits, the trimmed name goes back to the caller as the activity
 * result and is also posted on EventBus as a refresh-name Event before the screen closes.
 */
package com.velrivik.tsmart.ui.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.lifecycle.Observer

import com.velrivik.base.BaseActivity
import com.velrivik.base.event.Event
import com.velrivik.base.views.InputEditext
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.vm.EditUserInfoVm

import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus

class EditNameActivity : BaseActivity<EditUserInfoVm>() {
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_edit_user_name
    }

    override fun initUi() {
        super.initUi()
        showTitle(getString(R.string.user_nick_name))
        showBack()
        // Input is capped at 22 characters.
        findViewById<View>(R.id.name_layout).findViewById<InputEditext>(R.id.text_value).setMaxLength(22)
        ininListener()
        val name = intent.getStringExtra("name")
        findViewById<View>(R.id.name_layout).findViewById<InputEditext>(R.id.text_value).setText( name)
        findViewById<View>(R.id.name_layout).findViewById<InputEditext>(R.id.text_value).isFocusable = true
        findViewById<View>(R.id.name_layout).findViewById<InputEditext>(R.id.text_value).isFocusableInTouchMode = true
        findViewById<View>(R.id.name_layout).findViewById<InputEditext>(R.id.text_value).requestFocus()
        // The keyboard request waits 100 ms, to run after the requested focus takes effect. The
        // task then cancels its own Timer, which ends the timer's background thread after this
        // single run.
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                val inputManager =
                    findViewById<View>(R.id.name_layout).findViewById<InputEditext>(R.id.text_value)
                        .context.getSystemService(
                        Context.INPUT_METHOD_SERVICE
                    ) as InputMethodManager
                inputManager.showSoftInput(findViewById<View>(R.id.name_layout).findViewById(R.id.text_value), 0)
                timer.cancel()
            }
        }, 100)
    }

    private fun ininListener() {
        findViewById<View>(R.id.name_layout).findViewById<InputEditext>(R.id.text_value).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    // The confirm button is disabled only when the text is empty. A name of two
                    // spaces has length 2, so it keeps the button enabled.
                    findViewById<TextView>(R.id.btn_confirm).isEnabled = s == null || s.length != 0
                }
            })
        findViewById<TextView>(R.id.btn_confirm).setOnClickListener(this)
    }

    override fun observeLiveData() {
        // The emitted value is ignored: any emission counts as success. The name is reread from
        // the field and trimmed, so " Ann " is returned and posted as "Ann".
        vm.modifyValue.observe(this, Observer { result ->
            val name = findViewById<View>(R.id.name_layout).findViewById<InputEditext>(R.id.text_value).text.toString().trim()
            val intent = Intent()
            intent.putExtra("name", name)
            setResult(Activity.RESULT_OK, intent)
            var event : Event = Event()
            event.type = Event.TYPE_REFRESH_NAME
            event.content = name
            EventBus.getDefault().post(event)
            finish()
        })
    }

    override fun removeObserverLiveData() {

    }

    override fun onClick(v: View) {
        super.onClick(v)
        // The untrimmed field text is sent to the view model; trimming happens only when the
        // result is returned to the caller.
        vm.modifyName(findViewById<View>(R.id.name_layout).findViewById<InputEditext>(R.id.text_value).text.toString())
    }
}
