/*
 * Covers the scale's member list and the member editor, with a ScaleCloud that each test fills
 * with members and stops afterwards. usersScreen() opens ScaleUsersActivity for the first member.
 * enterText() plays the editor's text-input round trip and returns the input screen, so a caller
 * can see whether the text was refused. chooseBirthday() sets only the picker's year and confirms.
 * Results of screens started for a result are handed back with receiveResult, and each test ends
 * by reading the members the cloud holds.
 */
package com.velrivik.tsmart.device.ui.scale

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseApplication
import com.velrivik.base.views.ItemSettingOption
import com.velrivik.base.views.InputEditext
import com.velrivik.tsmart.device.R
import com.velrivik.tsmart.device.ui.scale.setting.TextInputActivity
import com.velrivik.tsmart.device.ui.scale.setting.users.EditScaleUserActivity
import com.velrivik.tsmart.device.ui.scale.setting.users.ScaleUsersActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Calendar

/** The scale's members, listed, added and edited through the member editor, against the cloud stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class ScaleUsersTest {
    private val app = RuntimeEnvironment.getApplication()
    private val cloud = ScaleCloud()

    @After
    fun tearDown() = cloud.stop()

    private fun members() = cloud.members()

    private fun usersScreen(): ScaleUsersActivity {
        // members()[0] is the first member added, passed in as the current user.
        val intent = Intent(app, ScaleUsersActivity::class.java).putExtra("deviceId", cloud.deviceId).putExtra("user", members()[0])
        return Robolectric.buildActivity(ScaleUsersActivity::class.java, intent).setup().get()
    }

    /** The text the editor's text screen gives back for the row clicked. */
    private fun enterText(editor: EditScaleUserActivity, row: Int, text: String): TextInputActivity {
        editor.findViewById<View>(row).performClick()
        val request = shadowOf(editor).nextStartedActivityForResult
        val input = Robolectric.buildActivity(TextInputActivity::class.java, request.intent).setup().get()
        input.findViewById<InputEditext>(R.id.et_text).setText(text)
        input.findViewById<View>(R.id.btn_confirm).performClick()
        // Only an input screen that accepted the text finishes and has a result to pass back. A
        // refused entry leaves the input screen open and the editor unchanged, which callers see
        // through isFinishing.
        if (input.isFinishing) {
            shadowOf(editor).receiveResult(request.intent, shadowOf(input).resultCode, shadowOf(input).resultIntent)
        }
        return input
    }

    private fun chooseBirthday(editor: EditScaleUserActivity, year: Int) {
        editor.findViewById<View>(R.id.layout_birthday).performClick()
        // Only the year is set; month and day stay at the picker's defaults, which the add test
        // shows as 01/01.
        editor.dialogTimePickerData.selectedYear = year
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
    }

    @Test
    fun addAMemberThroughTheEditor() {
        cloud.addMember("Ann")
        val users = usersScreen()
        val list = users.findViewById<RecyclerView>(R.id.rcv_user_list)
        // Waits until the list shows the one member before adding another.
        ScaleCloud.await { list.adapter!!.itemCount.takeIf { it == 1 } }

        users.findViewById<View>(R.id.layout_add_member).performClick()
        val add = shadowOf(users).nextStartedActivityForResult
        val editor = Robolectric.buildActivity(EditScaleUserActivity::class.java, add.intent).setup().get()
        // A new member has no delete button.
        assertEquals(View.GONE, editor.findViewById<View>(R.id.btn_delete).visibility)
        enterText(editor, R.id.layout_nickname, "Bob")
        assertFalse("an address is checked", enterText(editor, R.id.layout_email, "bob").isFinishing)
        enterText(editor, R.id.layout_email, "bob@example.com")
        chooseBirthday(editor, 1988)
        assertEquals("01/01/1988", editor.findViewById<ItemSettingOption>(R.id.layout_birthday).rightText)
        // The height picker's default is confirmed: shown as 5'7", but stored as 170.0 with
        // heightUnit 2.
        editor.findViewById<View>(R.id.layout_height).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals("5'7\"", editor.findViewById<ItemSettingOption>(R.id.layout_height).rightText)
        editor.findViewById<View>(R.id.rb_male).performClick()
        editor.findViewById<View>(R.id.btn_confirm).performClick()
        ScaleCloud.await { editor.isFinishing.takeIf { it } }
        // The editor saves to the cloud itself; the RESULT_OK handed back only tells the members
        // screen, which then finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)

        val bob = members().single { it.nickname == "Bob" }
        assertEquals("bob@example.com", bob.email)
        assertEquals("1988-01-01", bob.birthday)
        assertEquals(170.0, bob.height.toDouble(), 0.01)
        assertEquals(2, bob.heightUnit)
        assertEquals(1, bob.gender)
        shadowOf(users).receiveResult(add.intent, Activity.RESULT_OK, null)
        assertTrue(users.isFinishing)
    }

    @Test
    fun pictureFromTheGalleryIsUploadedAsTheAvatarThenTheMemberIsDeleted() {
        cloud.addMember("Ann")
        cloud.addMember("Bob")
        // The picture dialog needs storage and camera permission; option_second is the gallery, as
        // the ACTION_PICK intent shows.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val bob = members().single { it.nickname == "Bob" }
        val editor = Robolectric.buildActivity(EditScaleUserActivity::class.java,
            Intent(app, EditScaleUserActivity::class.java).putExtra("user", bob)).setup().get()

        editor.findViewById<View>(R.id.btn_add_icon).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.option_second).performClick()
        val pick = shadowOf(editor).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // The gallery result hands over only a content uri; the editor then starts a crop whose
        // EXTRA_OUTPUT names the file it will read.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/7")))
        val crop = shadowOf(editor).nextStartedActivityForResult
        val cropped = File(crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!)
        // The test plays the crop step by writing a 250 by 250 JPEG to that file before returning
        // RESULT_OK.
        cropped.outputStream().use { Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, Intent())
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.iv_icon).visibility)
        // Confirm is pressed only after the upload result is in, so the saved headUrl is the
        // cloud's address for the picture, beginning with cloud.cloud.url.
        ScaleCloud.await { editor.vm.uploadFileResultLiveData.value }
        editor.findViewById<View>(R.id.btn_confirm).performClick()
        ScaleCloud.await { editor.isFinishing.takeIf { it } }
        val picture = members().single { it.nickname == "Bob" }.headUrl
        assertTrue(picture, picture.startsWith(cloud.cloud.url))

        // A fresh editor built with the saved Bob shows a delete button; confirming removes him
        // and leaves only Ann.
        val again = Robolectric.buildActivity(EditScaleUserActivity::class.java,
            Intent(app, EditScaleUserActivity::class.java).putExtra("user", members().single { it.nickname == "Bob" })).setup().get()
        again.findViewById<View>(R.id.btn_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.text_confirm).performClick()
        ScaleCloud.await { again.isFinishing.takeIf { it } }
        assertEquals(listOf("Ann"), members().map { it.nickname })
    }

    @Test
    fun eightMembersAtMostAndNoneYoungerThanTen() {
        (1..8).forEach { cloud.addMember("M$it") }
        // With eight members, the add row starts nothing and shows the eight-members toast
        // instead.
        val users = usersScreen()
        ScaleCloud.await { users.findViewById<RecyclerView>(R.id.rcv_user_list).adapter!!.itemCount.takeIf { it == 8 } }
        users.findViewById<View>(R.id.layout_add_member).performClick()
        assertNull(shadowOf(users).nextStartedActivity)
        assertEquals(app.getString(R.string.eight_members_at_most), ShadowToast.getTextOfLatestToast())

        // An editor given only a device id edits a new member.
        val editor = Robolectric.buildActivity(EditScaleUserActivity::class.java,
            Intent(app, EditScaleUserActivity::class.java).putExtra("deviceId", cloud.deviceId)).setup().get()
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // With a 1 January birthday, year − 10 makes the member 10 on any date; that is accepted,
        // the picker closes and no other dialog shows. Year − 9 brings up the children tips dialog
        // instead.
        chooseBirthday(editor, year - 10)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        chooseBirthday(editor, year - 9)
        assertEquals(app.getString(R.string.children_tips),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text_mon).text.toString())
    }
}
