/*
 * Drives the profile screen of a signed-in account through AccountFlow under Robolectric, then
 * checks both what the screens show and what the cloud holds afterwards. Each test first calls
 * profile(), which creates an account, logs it in, grants camera and storage permissions and opens
 * the edit-info screen, and the flow is stopped after every test. No real gallery or crop app
 * runs, so the photo path answers the screen's for-result requests by hand, using JPEG files
 * written by picture(). The deletion test follows the confirm button and dialog until the account
 * is gone from the cloud and the local login and family id are cleared.
 */
package com.velrivik.tsmart.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.widget.EditText
import com.velrivik.base.constant.Constant
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.ui.mine.DeleteAccountActivity
import com.velrivik.tsmart.ui.mine.EditNameActivity
import com.velrivik.tsmart.ui.mine.EditUserInfoAcitivity
import com.velrivik.tsmart.user.R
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
import java.io.File
import java.io.FileOutputStream

/** The profile (name and photo) and deleting the account. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val flow = AccountFlow()

    @After
    fun tearDown() = flow.stop()

    /**
     * The account has to exist and be logged in before the screen opens, because the screen shows
     * its name and email as soon as it starts.
     */
    private fun profile(): Activity {
        flow.account("fay@example.com", "password1")
        flow.logIn("fay@example.com", "password1")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return flow.open(EditUserInfoAcitivity::class.java)
    }

    /** A picture as the gallery or the crop app writes it. */
    private fun picture(file: File): Uri {
        // The crop's output path can sit in a directory that does not exist yet, so the parent
        // directories are created first. A 40x40 JPEG at quality 90 is enough to make a readable
        // picture.
        file.parentFile!!.mkdirs()
        FileOutputStream(file).use {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        return Uri.fromFile(file)
    }

    @Test
    fun theNameAndThePhotoAreChanged() {
        val profile = profile()
        assertEquals("fay", flow.text(profile, R.id.text_name))
        assertEquals("fay@example.com", flow.text(profile, R.id.text_account))

        flow.click(profile, R.id.name_item)
        val name = flow.next(profile)
        assertTrue(name is EditNameActivity)
        assertEquals("fay", name.findViewById<android.view.View>(R.id.name_layout).findViewById<EditText>(R.id.text_value).text.toString())
        flow.type(name, R.id.name_layout, "Fay Lee")
        flow.click(name, R.id.btn_confirm)
        // The confirm saves the name, and the name screen is popped only once it is finishing.
        // After that, the profile must show the new name and the cloud's nickname must match it.
        flow.await { if (name.isFinishing) true else null }
        flow.back(name)
        assertEquals("Fay Lee", flow.text(profile, R.id.text_name))
        assertEquals("Fay Lee", flow.cloud.account("fay@example.com")!!.get("nickname").asString)
        assertTrue(flow.events.contains(1))

        flow.click(profile, R.id.photo_item)
        flow.tapDialog(R.id.option_second) // from the gallery
        // Robolectric records intents started for a result instead of running them. The gallery
        // pick is therefore answered here, with a file URI as the result's data.
        val gallery = flow.await { shadowOf(profile).nextStartedActivityForResult }
        assertEquals(Intent.ACTION_PICK, gallery.intent.action)
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK,
            Intent().setData(picture(File(profile.cacheDir, "gallery.jpg"))))
        val crop = flow.await { shadowOf(profile).nextStartedActivityForResult }
        assertEquals("com.android.camera.action.CROP", crop.intent.action)
        // The crop request carries its output URI in EXTRA_OUTPUT. The picture is written to that
        // path before the result is delivered, because the crop result itself is an empty Intent.
        picture(File(crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!))
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, Intent())
        // The avatar field stays empty until the upload lands, so ifEmpty turns it into null and
        // await keeps polling. The stored URL must then start with the cloud's own address.
        val avatar = flow.await { flow.cloud.account("fay@example.com")!!.get("avatar").asString.ifEmpty { null } }
        flow.await { if (flow.events.contains(4)) true else null }
        assertTrue(avatar.startsWith(flow.cloud.url))
        // Points arrive after the avatar does, so they are also waited for rather than asserted
        // straight away.
        flow.await { if (flow.cloud.account("fay@example.com")!!.get("points").asInt > 0) true else null }
    }

    @Test
    fun theAccountIsDeleted() {
        val profile = profile()
        flow.click(profile, R.id.delete_account_item)
        val delete = flow.next(profile)
        assertTrue(delete is DeleteAccountActivity)
        flow.click(delete, R.id.tv_confirm)
        flow.tapDialog(R.id.text_confirm)
        // The confirm button's text changing to Done marks the end of the deletion.
        flow.await { if (flow.text(delete, R.id.tv_confirm) == "Done") true else null }

        assertEquals("Account deleted", flow.text(delete, R.id.top_info))
        assertNull(flow.cloud.account("fay@example.com"))
        assertFalse(TSmartApi.TSmartUser().hasLogin())
        // An empty FAMILYID shows that the family id was reset along with the login.
        assertEquals("", Constant.FAMILYID)
        assertTrue(flow.events.containsAll(listOf(8, 5, 6)))
        // Deletion closes the profile screen behind it. A second tap on the same button, now
        // reading Done, closes the delete screen itself.
        assertTrue(profile.isFinishing)
        flow.click(delete, R.id.tv_confirm)
        assertTrue(delete.isFinishing)
    }
}
