/*
 * Edits a device's colour choices: a list of single colours and, when the caller sets supportMul,
 * a list of multi-colour entries. Both lists are shown in MyColorView and copied into
 * EditMyColorVM as the starting state. Saving runs in sequence: single colours first, and only
 * after saveColorResult arrives are the multi colours saved, and that result ends the screen. Both
 * paths return the single colours to the caller under "colors" with RESULT_OK. The back button is
 * intercepted when vm.checkChange reports unsaved edits.
 */
package com.velrivik.tsmart.device.ui.setting.myColor

import android.content.Intent
import android.view.View
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseActivity
import com.velrivik.base.entity.DialogCommonData
import com.velrivik.base.net.entity.MultiColor
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.views.myColorView.MyColorView
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.vm.setting.EditMyColorVM

@Route(path = "/device/EditMyColorActivity")
class EditMyColorActivity : BaseActivity<EditMyColorVM>() {
    /**
     * Read once in initData; it decides whether multi colours are shown, saved and compared.
     */
    private var supportMul = false
    private lateinit var singleColorList: ArrayList<String>
    /**
     * Assigned only when supportMul is true, so it must not be read otherwise.
     */
    private lateinit var multiColorList: ArrayList<MultiColor>
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_edit_my_color
    }

    override fun initData() {
        super.initData()
        supportMul = intent.getBooleanExtra("supportMul", false)
        // The caller must supply this extra, because a missing list throws here.
        singleColorList = intent.getStringArrayListExtra("singleColorList")!!
        // The view model keeps the original lists so checkChange can compare them against the
        // edited ones.
        vm.singleColorList.addAll(singleColorList)
        findViewById<MyColorView>(R.id.my_color_view).setSingleColorList(singleColorList)

        if (supportMul) {
            multiColorList = intent.getParcelableArrayListExtra("multiColorList")!!
            findViewById<MyColorView>(R.id.my_color_view).setMulColorList(multiColorList)
            vm.multiColorsList.addAll(multiColorList)
        }
    }

    override fun initUi() {
        super.initUi()
        showBack()
        showTitle(getString(R.string.my_color_title))
        findViewById<MyColorView>(R.id.my_color_view).setSupportMulColor(supportMul)
        findViewById<TextView>(R.id.btn_save).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_save -> {
                // Loading stays up until the final save result arrives in observeLiveData.
                showLoading(true)
                vm.saveSingleColors(findViewById<MyColorView>(R.id.my_color_view).getSingleColorList())
            }
        }
    }

    override fun onBackPressed() {
        // Compares the edited lists from the view against the originals held by the view model.
        if (vm.checkChange(
                supportMul,
                findViewById<MyColorView>(R.id.my_color_view).getSingleColorList(),
                findViewById<MyColorView>(R.id.my_color_view).getMulColorList()
            )
        ) {
            showTipsDialog()
            return
        }
        super.onBackPressed()
    }

    private fun showTipsDialog() {
        val dialogCommonData = DialogCommonData().apply {
            title = getString(R.string.note)
            msg = getString(R.string.edits_have_not_been_saved_tips)
            rightClick = object : View.OnClickListener {
                override fun onClick(v: View?) {
                    DialogUtil.dismissDialog()
                    // Calls the base back handling directly, so the unsaved-changes check does not
                    // run again after the user confirms.
                    super@EditMyColorActivity.onBackPressed()
                }
            }
            rightBtnText = getString(R.string.confirm)
            leftBtnText = getString(R.string.cancel)
        }
        DialogUtil.showCommonTipDialog(this, dialogCommonData)
    }

    override fun observeLiveData() {
        vm.saveColorResult.observe(this) {
            // A null result is ignored. A non-null one either starts the multi-colour save or,
            // without multi support, becomes the "colors" result.
            it?.let {
                if (supportMul) vm.saveMultiColors(findViewById<MyColorView>(R.id.my_color_view).getMulColorList())
                else {
                    dismissLoading()
                    val intent = Intent()
                    intent.putExtra("colors", it)
                    setResult(RESULT_OK, intent)
                    finish()
                }
            }
        }

        // This is the last step when multi colours are supported. Only true finishes the screen,
        // and it returns the single colours now in the view rather than the earlier save result.
        vm.deleteMultiColorResult.observe(this) {
            if (it == true) {
                dismissLoading()
                val intent = Intent()
                intent.putExtra("colors", findViewById<MyColorView>(R.id.my_color_view).getSingleColorList() as ArrayList<String>)
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun removeObserverLiveData() {

    }
}
