/*
 * Shows either the privacy policy or the user agreement in a WebView, chosen by the type intent
 * extra. initData sets the title, shows a loading indicator and asks the view model for the
 * document, and observeLiveData loads the returned URL. When the page finishes loading, injected
 * scripts recolor it. A delayed handler message then dismisses the loading indicator and sets the
 * WebView's alpha to 1.
 */
package com.velrivik.tsmart.ui.agreement

import android.os.Handler
import android.os.Message
import android.util.Log
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.ColorUtils
import com.velrivik.tsmart.cloud.entity.ProtocolDetailEntity
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.vm.PrivacyAndAgreementViewModel

@Route(path = "/main/PrivacyActivity")
class PrivacyActivity : BaseActivity<PrivacyAndAgreementViewModel>() {

    /**
     * Runs on the main thread 500 ms after a page finishes loading, once both recoloring scripts
     * have been sent.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            dismissLoading()
            findViewById<WebView>(R.id.web_view).alpha = 1f
        }
    }

    override fun getCenterLayoutId() = R.layout.home_activity_user_help
    override fun removeObserverLiveData() {
    }

    override fun initData() {
        super.initData()
        // Type 1, which is also the default when the extra is missing, means privacy policy; any
        // other value means user agreement, and the same choice goes to getProtocolList as a
        // boolean.
        val intExtra = intent.getIntExtra("type", 1)

        if (intExtra == 1) {
            showTitle(getString(R.string.privacy_policy))
        } else {
            showTitle(getString(R.string.user_agreement))
        }
        showLoading()
        vm.getProtocolList(intExtra == 1)
    }

    override fun initUi() {
        super.initUi()
        showBack()
        setWebView()

    }

    private fun setWebView() {
        val webSettings = findViewById<WebView>(R.id.web_view).settings
        webSettings.run {
            // JavaScript must be enabled for the evaluateJavascript calls in onPageFinished to
            // take effect.
            domStorageEnabled = true
            javaScriptEnabled = true
                // The app cache is limited to 8 MB (1024*1024*8 bytes) and stored in the app's
                // cache directory.
                setAppCacheMaxSize(1024*1024*8)
            val appCacheDir = applicationContext.cacheDir;
            setAppCachePath(appCacheDir.absolutePath);
            allowFileAccess=true
            setAppCacheEnabled(true);
        }

        findViewById<WebView>(R.id.web_view).webChromeClient = WebChromeClient()
        findViewById<WebView>(R.id.web_view).webViewClient = WebViewClient()
        findViewById<WebView>(R.id.web_view).webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)

                // Both theme colors are converted to hex and prefixed with '#' inside the scripts.
                // The first script sets the body's text fill color, and the second sets the
                // background of the first element with class page; each script's result is only
                // logged.
                var textColor=ColorUtils.intColorToHexRGB(ContextCompat.getColor(this@PrivacyActivity,R.color.black))
                var backColor=ColorUtils.intColorToHexRGB(ContextCompat.getColor(this@PrivacyActivity,R.color.colorApp))
                view.evaluateJavascript(
                    "document.getElementsByTagName('body')[0].style.webkitTextFillColor='#$textColor'",
                    ValueCallback { value ->
                        Log.i(
                            "HtmlLog",
                            value.toString()
                        )
                    })

                view.evaluateJavascript(
                    "document.getElementsByClassName('page')[0].style.background='#$backColor'",
                    ValueCallback { value ->
                        Log.i(
                            "HtmlLog",
                            value.toString()
                        )
                    })

                // Message 1 triggers the handler; onDestroy removes it so it cannot fire after the
                // activity is gone.
                handler.sendEmptyMessageDelayed(1, 500)

            }
        }
    }

    override fun observeLiveData() {
        vm.protocolDetailLivedata.observe(this, object : Observer<ProtocolDetailEntity> {
            override fun onChanged(entity: ProtocolDetailEntity) {
                // Each new protocol entity loads its url into the WebView, which leads to
                // onPageFinished running again.
                findViewById<WebView>(R.id.web_view).loadUrl(entity.url)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeMessages(1)
    }
}
