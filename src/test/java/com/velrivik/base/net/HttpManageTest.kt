/*
 * Runs HttpManage.queryDiyStyleList against CloudServer, a local server that answers each path
 * from its answers map and records each request in requests. The first call checks that the JSON
 * reaches the screen's LiveData as DiyStyleEntity objects and that loading goes true, then false.
 * The second call removes the active network and checks that no request reaches the server and the
 * no_internet toast is shown.
 */
package com.velrivik.base.net

import android.net.ConnectivityManager
import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseApplication
import com.velrivik.base.HttpUICallback
import com.velrivik.base.R
import com.velrivik.base.net.entity.DiyStyleEntity
import com.velrivik.tsmart.cloud.CloudServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The app back end (HttpManage.BaseURL) through the screens' HttpUICallback. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class HttpManageTest {
    /**
     * A new server per test, stopped in tearDown.
     */
    private val cloud = CloudServer(RuntimeEnvironment.getApplication())

    @After
    fun tearDown() = cloud.stop()

    @Test
    fun backEndAnswersReachTheScreensLiveData() {
        // The answer has status 0 and a data list; the callback posts that list into styles.
        cloud.answers["/api-back/user/style/diy/list"] = 200 to """{"status":0,"data":[{"styleId":"s1","styleName":"Flow",
            "styleNumber":"2","effectList":[{"effectsTypeId":"e1","effectsTypeName":"Wave","effectNumber":"5"}]}]}"""
        val styles = MutableLiveData<List<DiyStyleEntity>>()
        val loading = MutableLiveData<Boolean>()
        HttpManage.queryDiyStyleList(object : HttpUICallback<List<DiyStyleEntity>>(styles, loading) {})
        assertEquals(true, loading.value)

        // await polls until styles has a value; single() also fails unless exactly one style was
        // parsed.
        val style = cloud.await { styles.value }.single()
        assertEquals("Flow", style.styleName)
        assertEquals("5", style.effectList.single().effectNumber)
        assertEquals(false, loading.value)
        assertEquals("/api-back/user/style/diy/list", cloud.requests.single().first)

        // without a network nothing is sent, and the screen says so
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        HttpManage.queryDiyStyleList(object : HttpUICallback<List<DiyStyleEntity>>(styles, loading) {})
        // loading.value?.not() is true only once loading is false; takeIf keeps only that true, so
        // await returns as soon as loading has ended.
        cloud.await { loading.value?.not()?.takeIf { it } }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())
        // Still only the first request: the second call never reached the server.
        assertEquals(1, cloud.requests.size)
    }
}
