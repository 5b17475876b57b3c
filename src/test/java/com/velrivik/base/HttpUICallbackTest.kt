/*
 * Calls HttpUICallback directly with an empty task and no network, checking how each failure code
 * sets the loading state, the toast and the result value.
 */
package com.velrivik.base

import androidx.lifecycle.MutableLiveData
import com.velrivik.lib.httplib.http.IHttpBaseTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** How a screen's request callback ends the loading state and tells the user about each failure code. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class HttpUICallbackTest {
    /**
     * An empty IHttpBaseTask; it is passed only as the task argument of each callback call.
     */
    private val task = object : IHttpBaseTask {}

    @Test
    fun failuresEndLoadingAndTellTheUser() {
        val result = MutableLiveData<String>()
        val loading = MutableLiveData<Boolean>()
        val callback = HttpUICallback(result, loading)
        // Building the callback already sets loading to true, before any answer arrives.
        assertEquals(true, loading.value)

        callback.onFailure(task, 264, "java.net.SocketTimeoutException: timeout")
        assertEquals(false, loading.value)
        assertEquals("java.net.SocketTimeoutException: timeout", ShadowToast.getTextOfLatestToast())
        val toasts = ShadowToast.shownToastCount()
        callback.onFailure(task, 264, "canceled") // other 264s are silent
        assertEquals(toasts, ShadowToast.shownToastCount())
        // A 500 with an empty message shows the request_timeout string instead of the message.
        callback.onFailure(task, 500, "")
        assertEquals(BaseApplication.baseApp.getString(R.string.request_timeout), ShadowToast.getTextOfLatestToast())

        // The result is filled first, so the null after 200109 shows the callback clears the
        // earlier value.
        result.value = "earlier"
        callback.onFailure(task, 200109, "") // no data: the screen gets null, no toast
        assertNull(result.value)
        callback.onSuccess(task, "answer")
        assertEquals("answer", result.value)
    }
}
