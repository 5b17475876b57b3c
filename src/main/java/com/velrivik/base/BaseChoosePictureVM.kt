/*
 * Base ViewModel for picking, cropping and saving pictures. crop first turns the source Uri into a
 * path string: the last path segment for Google Photos, a MediaStore copy of the decoded bitmap
 * for the Photos content provider, or the Uri text otherwise. It then starts the system crop
 * activity with request code 705, which writes a square 250x250 JPEG to mUriTempFile. The caller's
 * result handling must read that same Uri. saveFile passes a non-null bitmap to FileUtil together
 * with saveFileResult, and starAppSetting opens this app's settings page.
 */
package com.velrivik.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import androidx.lifecycle.MutableLiveData
import com.velrivik.base.utils.FileUtil
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

abstract class BaseChoosePictureVM : BaseViewModel() {
    /**
     * Stays null until crop sets it to the crop output file; read it once result 705 arrives.
     */
    var mUriTempFile: Uri? = null
    var saveFileResult = MutableLiveData<Boolean>()

    /**
     * 裁剪图片
     */
    fun crop(activity: Activity, uri: Uri?) {
        var path: String? = null
        // The authority checks compare exact strings. If copying a Photos content-provider image
        // fails, the elvis return leaves crop without starting the activity or setting
        // mUriTempFile.
        if (isGooglePhotosUri(uri)) {
            // Google图片
            path = uri?.lastPathSegment
        } else if (isGooglePlayPhotosUri(uri)) {
            // Google Play图片
            path = getImageUrlWithAuthority(activity, uri) ?: return
        } else {
            path = uri.toString()
        }

        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(Uri.parse(path), "image/*")
        //uri读写权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // 设置裁剪
        intent.putExtra("crop", "true")
        // aspectX aspectY是宽高的比例，这里设置是正方形
        intent.putExtra("aspectX", 1)
        // A 1:1 aspect ratio with 250 pixels on each side gives a square output.
        intent.putExtra("aspectY", 1)
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 250)
        intent.putExtra("outputY", 250)
        intent.putExtra("outputFormat", "JPEG")
        intent.putExtra("noFaceDetection", true)

        // 裁剪结果输出的临时文件
        val sdcardPath = Environment.getExternalStorageDirectory()
        // The output name is fixed as small.jpg at the external storage root, so each crop
        // overwrites the previous result.
        mUriTempFile = Uri.parse("file:///" + sdcardPath.path + "/small.jpg")
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUriTempFile)
        // This puts the same key a second time; the enum's toString is its name, "JPEG".
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())

        // Code 705 must match what the activity checks in onActivityResult.
        activity.startActivityForResult(intent, 705)
    }

    open fun isGooglePhotosUri(uri: Uri?): Boolean {
        return "com.google.android.apps.photos.content" == uri?.authority
    }

    open fun isGooglePlayPhotosUri(uri: Uri?): Boolean {
        return "com.google.android.apps.photos.contentprovider" == uri?.authority
    }

    open fun getImageUrlWithAuthority(context: Context, uri: Uri?): String? {
        // Backticks are needed because `is` is a Kotlin keyword.
        var `is`: InputStream? = null
        // A null uri or authority returns null without opening anything.
        if (uri?.authority != null) {
            try {
                `is` = context.contentResolver.openInputStream(uri)
                val bmp = BitmapFactory.decodeStream(`is`)
                return writeToTempImageAndGetPathUri(context, bmp).toString()
            } catch (e: FileNotFoundException) {
                // Only FileNotFoundException is caught; after it is printed, the method falls
                // through to return null.
                e.printStackTrace()
            } finally {
                // The finally block closes the stream after success or failure, and close errors
                // are only printed.
                if (`is` != null) {
                    try {
                        `is`.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }
            }
        }
        return null
    }

    open fun writeToTempImageAndGetPathUri(inContext: Context, inImage: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        // insertImage stores the bitmap with the title "Title" and no description, and returns the
        // new image's Uri as a string.
        val path = MediaStore.Images.Media.insertImage(
            inContext.contentResolver,
            inImage,
            "Title",
            null
        )
        return Uri.parse(path)
    }

    /**
     * 保存图片到指定文件夹
     */
    fun saveFile(context: Context, fileName: String, mBitmap: Bitmap?) {
        // A null bitmap does nothing and posts nothing to saveFileResult.
        mBitmap?.let { FileUtil.save(context, fileName, it, saveFileResult) }
    }

    fun starAppSetting(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package: scheme with this app's own package name opens its details page.
        intent.data = Uri.parse("package:" + activity.packageName)
        activity.startActivity(intent)
    }
}
