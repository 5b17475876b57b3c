/*
 * Shows a web page in a WebView, taking the URL, title and a fixDark flag from intent extras. A
 * loading indicator stays up until a page finishes loading; then a Handler message hides it and
 * sets the view's alpha to 1. When fixDark is true, which is the default, the WebViewClient is
 * swapped for one that first injects JavaScript to recolor the page with app colors, and only then
 * sends the reveal message after a 500 ms delay. onDestroy removes any pending message so the
 * handler does not touch views after teardown.
 */
package com.velrivik.tsmart.ui.mine

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.util.Log
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseViewModel
import com.velrivik.base.utils.ColorUtils
import com.velrivik.tsmart.home.R

class WebActivity : BaseActivity<BaseViewModel>() {

    private var fixDark = true

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so
     * handleMessage runs on that thread and can touch views.
     */
    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            dismissLoading()
            findViewById<WebView>(R.id.web_view).run {
                alpha = 1F
            }
        }

    }

    override fun getCenterLayoutId(): Int = R.layout.activity_web

    override fun initUi() {
        super.initUi()
        showBack()

        // With no "url" extra, nothing loads and the loading indicator is never shown.
        val url = intent.getStringExtra("url")
        val title: String = intent.getStringExtra("title") ?: ""

        fixDark = intent.getBooleanExtra("fixDark", true)

        showTitle(title)

        setWebView()

        url?.run {
            showLoading()
            findViewById<WebView>(R.id.web_view).loadUrl(this)
        }

    }

    private fun setWebView() {
        findViewById<WebView>(R.id.web_view).run {
            settings.run {
                domStorageEnabled = true //适应html5的Dom endStorage
                javaScriptEnabled = true //Enable JavaScript
                // The app cache is limited to 8 * 1024 * 1024 bytes (8 MiB) and stored in the
                // app's cache directory.
                setAppCacheMaxSize(8 * 1024 * 1024)
                val appCachePath = applicationContext.cacheDir
                setAppCachePath(appCachePath.absolutePath)
                allowFileAccess = true
                setAppCacheEnabled(true)
            }
            setWebChromeClient(WebChromeClient())

            // Both clients reveal the page by sending message 1 to handler.
            setWebViewClient(object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    this@WebActivity.handler.sendEmptyMessage(1)
                }
            })
        }


        // With fixDark off, the WebViewClient set above stays in place and reveals the page.
        if (!fixDark) {
            return
        }

        findViewById<WebView>(R.id.web_view).run {
            // Replaces that client with one that restyles each page after it loads.
            setWebViewClient(object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    // Both colors are hex RGB strings with no '#'; the scripts below add the '#'.
                    val tColor = ColorUtils.intColorToHexRGB(ContextCompat.getColor(this@WebActivity, R.color.black))
                    val bColor = ColorUtils.intColorToHexRGB(ContextCompat.getColor(this@WebActivity, R.color.colorApp))
                    view.evaluateJavascript("document.getElementsByTagName('body')[0].style.webkitTextFillColor='#" + tColor + "'") {
                        Log.i("HtmlLog", it.toString())
                    }
                    view.evaluateJavascript("document.getElementsByTagName('body')[0].style.background='#" + bColor + "'") {
                        Log.i("HtmlLog", it.toString())
                    }

                    // If the page has no element with this class, only this script fails, because
                    // each style change is a separate evaluateJavascript call.
                    view.evaluateJavascript("document.getElementsByClassName('h5Page')[0].style.background='#" + bColor + "'") {
                        Log.i("HtmlLog", it.toString())
                    }

                    view.evaluateJavascript("document.getElementsByClassName('tBody')[0].style.background='#" + bColor + "'") {
                        Log.i("HtmlLog", it.toString())
                    }

                    view.evaluateJavascript("document.getElementsByClassName('page')[0].style.background='#" + bColor + "'") {
                        Log.i("HtmlLog", it.toString())
                    }
                    // The reveal is delayed 500 ms after the style scripts are queued, while the
                    // first client reveals the page as soon as it loads.
                    this@WebActivity.handler.sendEmptyMessageDelayed(1, 500)
                }

            })
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the delayed reveal message so handleMessage cannot run after the activity is
        // destroyed.
        handler.removeMessages(1)
    }

    override fun observeLiveData() {

    }

    override fun removeObserverLiveData() {

    }
}
