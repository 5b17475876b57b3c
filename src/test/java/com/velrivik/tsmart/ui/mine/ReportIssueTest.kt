/*
 * Drives the issue report as a device's screen opens it: RouterRuler starts ReportIssueActivity
 * for a result from a plain activity, passing the model or null, and flow.next hands back the
 * report. The product, device, title and description rows each hold their value in a text_value
 * view. The device and product-type pickers return through flow.back, and photos come from an
 * ACTION_PICK result served by the shadow content resolver. The first test binds a device through
 * the app's own HTTP calls and checks the ticket stored in the account at flow.cloud. The others
 * cover the checks before sending and the strip's three tiles.
 */
package com.velrivik.tsmart.ui.mine

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import android.widget.EditText
import com.google.gson.JsonObject
import com.velrivik.base.constant.Constant
import com.velrivik.base.net.HttpManage
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.RouterRuler
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.TBDevice
import com.velrivik.tsmart.home.R
import com.velrivik.tsmart.interfaces.HttpFormatCallback
import com.velrivik.tsmart.interfaces.HttpPageDataCallback
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.ui.mine.report.ReportIssueActivity
import com.velrivik.tsmart.ui.selectDevice.SelectDeviceActivity
import com.velrivik.tsmart.ui.selectType.SelectDeviceTypeActivity
import com.velrivik.tsmart.utils.MD5
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

/** Reporting an issue, opened by route from a device's screen, with its pickers, checks and photos. */
@RunWith(RobolectricTestRunner::class)
class ReportIssueTest {
    private val mine = MineFlow("gus@example.com")
    private val flow = mine.flow

    @After
    fun tearDown() = flow.stop()

    /** The report as a device screen opens it (RouterRuler, for a result), with the device's model. */
    private fun report(model: String?): Activity {
        // Camera and storage permissions are granted before the report opens, so no permission
        // request interrupts the photo steps.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val panel = Robolectric.buildActivity(Activity::class.java).setup().get()
        RouterRuler.getInstance().startReportIssueActivity(panel, 0, model)
        return flow.next(panel)
    }

    private fun row(report: Activity, row: Int) = report.findViewById<View>(row)

    private fun value(report: Activity, row: Int) =
        row(report, row).findViewById<android.widget.TextView>(R.id.text_value).text.toString()

    private fun type(report: Activity, row: Int, text: String) =
        row(report, row).findViewById<EditText>(R.id.text_value).setText(text)

    private fun photos(report: Activity) = mine.rows(report, R.id.photo_list)

    /** Picks a picture from the gallery (its provider: a row with the name, and the bytes) with the strip's last tile. */
    private fun pickPhoto(report: Activity) {
        // While fewer than three photos are shown, the strip's last tile is the add tile; tapping
        // its image opens a dialog, and its second option starts the gallery pick checked below.
        mine.tapRow(report, R.id.photo_list, photos(report) - 1, R.id.image)
        flow.tapDialog(R.id.option_second)
        val gallery = flow.await { shadowOf(report).nextStartedActivityForResult }
        assertEquals(Intent.ACTION_PICK, gallery.intent.action)
        val picture = ByteArrayOutputStream()
        // A real 60×40 JPEG is encoded so the report has image bytes to read and upload.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture)
        // Each pick gets its own URI and file name from the pictures counter, so the three photos
        // never share one content entry.
        val uri = Uri.parse("content://gallery/images/" + (++pictures))
        // The cursor row supplies the display name and the input stream supplies the bytes; both
        // must be registered before the result is delivered, since the report reads them on
        // receiving it.
        shadowOf(report.contentResolver).setCursor(uri, RoboCursor().apply {
            setColumnNames(listOf(OpenableColumns.DISPLAY_NAME))
            setResults(arrayOf(arrayOf<Any>("IMG_$pictures.jpg")))
        })
        shadowOf(report.contentResolver).registerInputStream(uri, ByteArrayInputStream(picture.toByteArray()))
        shadowOf(report).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /**
     * Counts the pictures picked in one test; JUnit makes a new instance per test, so it starts at
     * 0 each time.
     */
    private var pictures = 0

    /** A device bound to the account and in the app's device list, as after adding it. */
    private fun boundDevice(): TBDevice {
        var families: List<FamilyEntity>? = null
        TSmartApi.TSmartFamily().getFamilyList(object : HttpFormatCallback<List<FamilyEntity>>() {
            override fun onSuccess(task: IHttpBaseTask?, data: List<FamilyEntity>?) {
                families = data
            }

            override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) = throw AssertionError(message)
        })
        // The device is bound in the account's first family.
        val familyId = flow.await { families }[0].id
        flow.cloud.addDevice(Constant.ProductIDs[5], "A4C138000005")
        var bound: Boolean? = null
        // The bind call takes an MD5 of the lower-cased product id followed by the lower-case MAC,
        // matching the device registered just above as "A4C138000005".
        HttpManage.familyDeviceBind(familyId, MD5.encryptMD5(Constant.ProductIDs[5].lowercase() + "a4c138000005"),
            0, 22.5, 113.9, object : HttpFormatCallback<JsonObject?>() {
                override fun onSuccess(task: IHttpBaseTask?, data: JsonObject?) {
                    bound = true
                }

                override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) = throw AssertionError(message)
            })
        flow.await { bound }
        var devices: List<TBDevice>? = null
        TSmartApi.TSmartDevice().getFamilyDeviceList(familyId, null, null, object : HttpPageDataCallback<TBDevice>() {
            override fun onSuccess(task: IHttpBaseTask?, totalPage: Int, list: List<TBDevice>) {
                devices = list
            }

            override fun onFailure(task: IHttpBaseTask?, code: Int, message: String?) = throw AssertionError(message)
        })
        // single() requires the family to hold exactly the one device just bound.
        return flow.await { devices }.single()
    }

    @Test
    fun anIssueIsSentWithThePickedDeviceAndThreePhotos() {
        val device = boundDevice()
        val report = report("WB01")
        assertEquals("WB01", value(report, R.id.product_layout))

        mine.tap(report, R.id.device_layout)
        val picker = flow.next(report)
        assertTrue(picker is SelectDeviceActivity)
        // Row 0 is the section's title, so position 1 is the bound device.
        mine.tapRow(picker, R.id.rcv_device_type, 1, 0) // under its section's title
        flow.back(picker)
        // Picking a device fills both its row and the product row, with that device's name and
        // model.
        assertEquals(device.deviceName, value(report, R.id.device_layout))
        assertEquals(device.model, value(report, R.id.product_layout))

        type(report, R.id.title_layout, "Socket stays off")
        type(report, R.id.description_layout, "It clicks but no power")
        repeat(3) { pickPhoto(report) }
        // With three photos the strip holds three tiles and no add tile.
        assertEquals(3, photos(report)) // no tile to add a fourth
        mine.tapRow(report, R.id.photo_list, 0, R.id.image)
        assertFalse(DialogUtil.isShowing()) // a photo opens no picker: a picture picked there would push out the third

        mine.tap(report, R.id.btn_confirm)
        flow.await { if (report.isFinishing) true else null }
        assertEquals(Activity.RESULT_OK, shadowOf(report).resultCode)
        val ticket = flow.cloud.account("gus@example.com")!!.getAsJsonArray("tickets")[0].asJsonObject
        assertEquals("Socket stays off", ticket.get("title").asString)
        assertEquals(device.model, ticket.get("model").asString)
        assertEquals(device.deviceId, ticket.get("deviceId").asString)
        assertEquals("gus@example.com", ticket.get("userName").asString)
        // The ticket carries the chosen device's model and id, the signed-in email as userName,
        // and all three photos as files.
        assertEquals(3, ticket.getAsJsonArray("files").size())
    }

    @Test
    fun theModelTitleAndDescriptionAreNeededBeforeSending() {
        // Opened with no model, so the product row starts empty and is the first check to fail.
        val report = report(null)
        mine.tap(report, R.id.btn_confirm)
        assertTrue(flow.shown(report, R.id.tv_product_fail_tips))
        // The empty product row is marked selected as well as showing its tip.
        assertTrue(row(report, R.id.product_layout).isSelected)

        mine.tap(report, R.id.product_layout)
        val types = flow.next(report)
        assertTrue(types is SelectDeviceTypeActivity)
        flow.await { if (mine.rows(types, R.id.rcv_device_type) > 1) true else null }
        mine.tapRow(types, R.id.rcv_device_type, 1, 0) // the first product type
        flow.back(types)
        // Choosing a type clears the product tip; each further send then shows the next missing
        // field's tip, title and then description, once the earlier one is filled.
        assertFalse(flow.shown(report, R.id.tv_product_fail_tips))
        assertEquals("WB01", value(report, R.id.product_layout))

        mine.tap(report, R.id.btn_confirm)
        assertTrue(flow.shown(report, R.id.tv_title_fail_tips))
        type(report, R.id.title_layout, "No light")
        assertFalse(flow.shown(report, R.id.tv_title_fail_tips))
        mine.tap(report, R.id.btn_confirm)
        assertTrue(flow.shown(report, R.id.tv_description_fail_tips))
        assertFalse(report.isFinishing)
        // Nothing is sent while a field is missing: the account still has no ticket and the report
        // stays open.
        assertEquals(0, flow.cloud.account("gus@example.com")!!.getAsJsonArray("tickets").size())
    }

    @Test
    fun aDeletedPhotoFreesTheTileForAnother() {
        val report = report("WB01")
        repeat(3) { pickPhoto(report) }
        assertEquals(3, photos(report))
        // Deleting the second photo leaves two photos and brings the add tile back, so the count
        // stays three; one more pick fills the strip again.
        mine.tapRow(report, R.id.photo_list, 1, R.id.del_image)
        assertEquals(3, photos(report)) // two photos and the tile
        pickPhoto(report)
        assertEquals(3, photos(report))
    }
}
