package com.velrivik.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Files of the app: the downloaded firmware, saved pictures.
 */
public class FileUtil {

    /** The file that the firmware download writes and the BLE upgrade reads (openFileInput("soft")). */
    private static final String FIRMWARE_FILE = "soft";

    /** Lower-case hex MD5 of the downloaded firmware file, or "" when it can't be read. */
    public static String getFileMD5(Context context) {
        try (InputStream in = new FileInputStream(new File(context.getFilesDir(), FIRMWARE_FILE))) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }

    /** A uri that a camera app may write to; see FileProvider7. */
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider7.getUriForFile(context, file);
    }

    /** Saves the bitmap as cacheDir/[fileName].jpg and posts whether that worked. */
    public static void save(Context context, String fileName, Bitmap bitmap, MutableLiveData<Boolean> result) {
        File file = new File(context.getCacheDir(), fileName + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            result.postValue(bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out));
        } catch (IOException e) {
            result.postValue(false);
        }
    }

    /** Decodes a picture file scaled down by a power of two to about reqWidth x reqHeight. */
    public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }
}
