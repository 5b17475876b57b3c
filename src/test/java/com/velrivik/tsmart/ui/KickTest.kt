package com.velrivik.tsmart.ui

import android.Manifest
import android.widget.TextView
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.DialogUtil
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.ui.mine.EditUserInfoAcitivity
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.utils.MD5
import com.velrivik.tsmart.vm.MineFragmentVM
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app is signed out by the cloud (signed in elsewhere, or the session over) and goes to the login. */
@RunWith(RobolectricTestRunner::class)
class KickTest {
    private val flow = AccountFlow()

    @After
    fun tearDown() = flow.stop()

    /** A screen of the logged-in user, its permissions granted before. */
    private fun profile(): EditUserInfoAcitivity {
        flow.account("gil@example.com", "password1")
        flow.logIn("gil@example.com", "password1")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return flow.open(EditUserInfoAcitivity::class.java)
    }

    /** A call to the cloud from another phone. */
    private fun elsewhere(path: String, body: String, token: String? = null) {
        val request = Request.Builder().url(flow.cloud.url + "/user-api" + path)
            .post(body.toRequestBody("application/json".toMediaType()))
        token?.let { request.header("Authorization", it) }
        OkHttpClient().newCall(request.build()).execute().close()
    }

    /** The app's next call to the cloud, as the Mine screen makes it, meets the kick. */
    private fun kicked() {
        MineFragmentVM().getPoint()
        flow.await { if (TSmartApi.TSmartUser().hasLogin()) null else true }
    }

    @Test
    fun signedInElsewhereTheDialogLeadsToTheLogin() {
        val profile = profile()
        elsewhere("/user/login", """{"account":"gil@example.com","password":"${MD5.encryptMD5("password1")}"}""")
        kicked()

        val dialog = DialogUtil.getDialog()
        assertTrue(dialog.isShowing)
        assertEquals("Logged in elsewhere", dialog.findViewById<TextView>(R.id.text_title).text.toString())
        assertTrue(flow.events.containsAll(listOf(5, 6, 8)))
        assertNull(shadowOf(profile).peekNextStartedActivity())
        flow.tapDialog(R.id.text_confirm)
        assertTrue(profile.isFinishing) // every screen closes but a Home
        val login = flow.next(profile)
        assertTrue(login is ActivityLogin)
        assertFalse(login.intent.hasExtra("code"))
    }

    @Test
    fun anEndedSessionGoesStraightToTheLoginAndKicksWithin2sAreDropped() {
        val profile = profile()
        Constant.FAMILYID = flow.cloud.account("gil@example.com")!!.get("familyId").asString
        elsewhere("/user/logout", "{}", TSmartApi.TSmartUser().token) // 200303 from now on
        kicked()
        flow.logIn("gil@example.com", "password1")
        elsewhere("/user/logout", "{}", TSmartApi.TSmartUser().token)
        kicked() // within 2 s of the last: dropped

        assertEquals("", Constant.FAMILYID)
        assertEquals(1, flow.events.count { it == 5 })
        assertNull(DialogUtil.getDialog()?.takeIf { it.isShowing })
        val login = flow.next(profile)
        assertTrue(login is ActivityLogin)
        assertNull(shadowOf(login).peekNextStartedActivity())

        Thread.sleep(2000) // MyApp times kicks by the wall clock
        flow.logIn("gil@example.com", "password1")
        elsewhere("/user/logout", "{}", TSmartApi.TSmartUser().token)
        kicked()
        assertEquals(2, flow.events.count { it == 5 })
        assertTrue(flow.next(login) is ActivityLogin)
    }
}
