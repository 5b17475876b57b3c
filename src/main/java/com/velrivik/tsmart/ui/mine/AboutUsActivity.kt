/*
 * Shows the About Us screen: a title, the installed app version, and rows for rating the app, the
 * user agreement and the privacy policy. initUi sets a label on each row's shared iv_left view and
 * registers the activity as the click listener for that row. onClick then tells rows apart by
 * comparing the clicked view with the row views. The rate row opens the Google Play listing
 * through rateNow, and the two agreement rows open PrivacyActivity with a different "type" extra.
 */
package com.velrivik.tsmart.ui.mine

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.TextView

import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.ui.agreement.PrivacyActivity

class AboutUsActivity : BaseActivity<BaseViewModel>() {
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_about_us
    }

    override fun initUi() {
        super.initUi()
        showBack()
        showTitle(getString(R.string.about_us))
        // All four rows reuse one included layout, so the label view is looked up inside each row
        // rather than from the activity.
        val rateLayout = findViewById<View>(R.id.rate_layout)
        rateLayout.findViewById<TextView>(R.id.iv_left).text = getString(R.string.vont_home_rate)
        rateLayout.setOnClickListener(this)
        val agreementLayout = findViewById<View>(R.id.agreement_layout)
        agreementLayout.findViewById<TextView>(R.id.iv_left).text = getString(R.string.user_agreement)
        agreementLayout.setOnClickListener(this)
        val privacyLayout = findViewById<View>(R.id.privacy_layout)
        privacyLayout.findViewById<TextView>(R.id.iv_left).text = getString(R.string.privacy_policy)
        privacyLayout.setOnClickListener(this)
        val verinfoLayout = findViewById<View>(R.id.app_version_layout)
        verinfoLayout.findViewById<TextView>(R.id.iv_left).text = getString(R.string.app_version)
        // If the package lookup fails, versionName is null and the right-hand text is left empty.
        verinfoLayout.findViewById<TextView>(R.id.tv_right).text = packageInfo?.versionName
        TextViewUtils.setTextViewDrawable(this, verinfoLayout.findViewById(R.id.tv_right), 0, 0, 0, 0)
        verinfoLayout.setOnClickListener(this)
    }

    /**
     * The version row is also registered as a listener but has no branch here, so tapping it only
     * runs the base handler.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        if (v == findViewById<View>(R.id.rate_layout)) {
            rateNow()
        } else if (v == findViewById<View>(R.id.agreement_layout)) {
            val intent = Intent(this, PrivacyActivity::class.java)
            // PrivacyActivity reads "type" to pick its content: 2 for the user agreement here, 1
            // for the privacy policy below.
            intent.putExtra("type", 2)
            startActivity(intent)
        } else if (v == findViewById<View>(R.id.privacy_layout)) {
            val intent = Intent(this, PrivacyActivity::class.java)
            intent.putExtra("type", 1)
            startActivity(intent)
        }
    }

    override fun observeLiveData() {

    }

    override fun removeObserverLiveData() {
    }

    /**
     * Queried again on every read rather than cached. Any exception is printed and turned into
     * null, so callers must treat a null package info as possible.
     */
    private val packageInfo: PackageInfo?
        get() {
            var packageInfo: PackageInfo? = null
            try {
                packageInfo = packageManager.getPackageInfo(this.packageName, PackageManager.GET_CONFIGURATIONS)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return packageInfo
        }

    fun rateNow() {
        try {
            var intent: Intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("market://details?id=" + packageName)
            intent.setPackage("com.android.vending")
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            } else {
                intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
            }
        } catch (e: ActivityNotFoundException) {
            Log.e("janedoe", "GoogleMarket Intent not found")
        }
    }
}
