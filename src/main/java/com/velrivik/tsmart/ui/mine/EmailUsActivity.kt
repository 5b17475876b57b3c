/*
 * Lets the user write a support email and keeps an unsent draft in preferences through SPHelper.
 * initUi restores a non-empty saved draft, or otherwise fills a template with the app version,
 * device model, OS release and account email. Send calls vm.sendEmail; on success the activity
 * returns type 1, finishes and clears the draft. Cancel and back both open a dialog that either
 * saves the draft (type 2) or deletes it (type 3), so the caller learns the outcome from the
 * "type" extra.
 */
package com.velrivik.tsmart.ui.mine

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.widget.EditText

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.SPHelper
import com.velrivik.tsmart.dialog.PhotoDialog
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.vm.SendEmailVm

class EmailUsActivity : BaseActivity<SendEmailVm>() {

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_email_us
    }

    override fun initUi() {
        super.initUi()
        showTitle(getString(R.string.support))
        // The right title-bar action sends the current text of et_content.
        showRight1View(R.string.send, ContextCompat.getColor(this, R.color.color_tips_00AAE3),
            View.OnClickListener {
                vm.sendEmail(findViewById<EditText>(R.id.et_content).text.toString())
            })
        mTitleBar.setLeftText(R.string.cancel)
        mTitleBar.setLeftTextColor(ContextCompat.getColor(this, R.color.color_tips_00AAE3))
        mTitleBar.tv_left?.setOnClickListener(View.OnClickListener {
            showOperationDialog()
        })

        // A saved draft takes priority over the template, and an empty string counts as no draft.
        if(SPHelper.getString(SP_KEY_SEND_EMAIL_CONTENT,"").length>0){
            findViewById<EditText>(R.id.et_content).setText(SPHelper.getString(
                SP_KEY_SEND_EMAIL_CONTENT,""
            ))
        }else{
            findViewById<EditText>(R.id.et_content).setText(
                String.format(
                    getString(R.string.email_content),
                    getPackageInfo()?.versionName,Build.MODEL,Build.VERSION.RELEASE,
                    TSmartApi.TSmartUser().loginUser().email
                ))
        }
    }

    /**
     * Back does not finish directly; it always goes through the save/delete dialog.
     */
    override fun onBackPressed() {
        showOperationDialog()
    }

    override fun observeLiveData() {
        // A false result is ignored, so the screen stays open with the text unchanged.
        vm.sendEmailValue.observe(this, Observer<Boolean> {
            if (it) {
                val intent = Intent()
                intent.putExtra("type",1)
                setResult(RESULT_OK, intent)
                finish()

                // The draft is cleared even though finish() was called first, because finish does
                // not end this method.
                SPHelper.put(SP_KEY_SEND_EMAIL_CONTENT,"")
            }
        })
    }

    override fun removeObserverLiveData() {
    }

    fun showOperationDialog(){

        PhotoDialog.Builder(this)
            .setTopText("Save draft")
            .setBottomText("Delete draft")
            .setSelectListener(object : PhotoDialog.OnSelectListener{
                override fun onConfirm(position: Int) {
                    // Position 0 is the top "Save draft" choice; every other position deletes the
                    // draft.
                    if(position==0){
                        SPHelper.put(SP_KEY_SEND_EMAIL_CONTENT,findViewById<EditText>(R.id.et_content).text.toString())

                        var intent = Intent()
                        intent.putExtra("type",2)
                        setResult(RESULT_OK, intent)
                        finish()
                    }else{
                        SPHelper.put(SP_KEY_SEND_EMAIL_CONTENT,"")

                        var intent = Intent()
                        intent.putExtra("type",3)
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                }
            })
            .build()
            .show()

    }

    /**
     * Reads this app's own package info, which supplies versionName for the template; it returns
     * null if the lookup throws.
     */
    private fun getPackageInfo(): PackageInfo? {
        var pi: PackageInfo? = null
        try {
            val pm = getPackageManager()
            pi = pm.getPackageInfo(
                getPackageName(),
                PackageManager.GET_CONFIGURATIONS
            )

            return pi
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return pi
    }

    companion object {
        // preference key holding the saved email draft
        private const val SP_KEY_SEND_EMAIL_CONTENT = "com.velrivik.tsmart.app.SP_KEY_SEND_EMAIL_CONTENT"
    }

}
