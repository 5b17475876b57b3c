/*
 * Makes a WebView subclass whose superclass gets createConfigurationContext(Configuration()) of
 * the given context instead of the context itself.
 */
package com.velrivik.base.views

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.webkit.WebView

class LollipopFixedWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : WebView(context.createConfigurationContext(Configuration()), attrs, defStyleAttr, defStyleRes) {
}
