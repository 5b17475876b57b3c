/*
 * Runs a two-step account deletion screen. The first confirm tap opens a confirmation dialog, and
 * confirming it asks DeleteAccountVm to delete the account. When deletValue reports true, the
 * activity sets deleteFlage and switches the screen to a success state. After that, the same
 * confirm button closes the activity.
 */
package com.velrivik.tsmart.ui.mine

import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import com.velrivik.base.BaseActivity
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.utils.DensityUtil
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.vm.DeleteAccountVm

class DeleteAccountActivity : BaseActivity<DeleteAccountVm>() {
    /**
     * Becomes true only after the view model reports a successful deletion, and it is never reset.
     * It decides whether the confirm button asks to delete or finishes the screen.
     */
    var deleteFlage : Boolean = false
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_delect_account
    }

    override fun initUi() {
        super.initUi()
        showTitle(getString(R.string.user_account))
        showBack()
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v == findViewById<TextView>(R.id.tv_confirm)){
            // After success the button reads "done", so a tap simply leaves the screen.
            if (deleteFlage){
                finish()
            }else {
                val data = DialogCommonData()
                data.title = getString(R.string.delete_account_dialog_title)
                data.msg = getString(R.string.delete_account_dialog_message)
                // The dialog is dismissed before the request is sent, so a false or missing result
                // leaves the original screen in place.
                data.rightClick = View.OnClickListener {
                    DialogUtil.dismissDialog()
                    vm.deletAccount()
                }
                data.rightBtnText = getString(R.string.confirm)
                data.leftBtnText = getString(R.string.cancel)
                // The dialog height is given as 300 dp and converted to pixels for this display.
                data.dailogHeight = DensityUtil.dip2px(this, 300F)
                DialogUtil.showCommonTipDialog(this, data)
            }
        }
    }

    override fun observeLiveData() {
        // Only a true result changes anything: a false result leaves deleteFlage false, so the
        // next tap shows the dialog again.
        vm.deletValue.observe(this, Observer { result ->
            if (result){
                deleteFlage = true
                TextViewUtils.setTextViewDrawable(this,findViewById(R.id.top_info), 0,R.drawable.deleteaccount_success_icon,0,0)
                findViewById<TextView>(R.id.top_info).text = getString(R.string.account_deleted_tips)
                findViewById<TextView>(R.id.text_tips).text = getString(R.string.account_deleted_tips2)
                findViewById<TextView>(R.id.text_tips).gravity = Gravity.CENTER
                findViewById<TextView>(R.id.tv_confirm).text = getString(R.string.done)
            }
        })
    }

    override fun removeObserverLiveData() {
    }
}
