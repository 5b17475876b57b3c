/*
 * Handles Android version differences when turning a File into a Uri, copying a content Uri into a
 * local file, and attaching a file to an Intent. getUriForFile chooses by SDK level between a new
 * MediaStore image row, a FileProvider content Uri and a plain file Uri. setIntentDataAndType
 * builds on it and adds read and optional write grants.
 */
package com.velrivik.base.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.FileUtils;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Android7.0和11.0的文件处理
 */
public class FileProvider7 {

    public static Uri getUriForFile(Context context, File file) {
        Uri fileUri = null;
        try {
            // On API 30 and above, a new row is inserted into the external images table with the
            // file's path, its name and a JPEG MIME type, and that row's Uri is returned. insert
            // may return null, and exceptions from every branch are caught, so the result can be
            // null.
            if (Build.VERSION.SDK_INT >= 30) { // 11:  11.0.0
                ContentValues mCV = new ContentValues();
                mCV.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                mCV.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
                mCV.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                fileUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mCV);
            } else if (Build.VERSION.SDK_INT >= 24) { // 7:  7.0.0
                fileUri = getUriForFile24(context, file);
            } else {
                fileUri = Uri.fromFile(file);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return fileUri;
    }

    private static Uri getUriForFile24(Context context, File file) {
        // The authority string must match a FileProvider declared for this app and a path it
        // covers; otherwise the call throws, and getUriForFile catches that and returns null.
        return FileProvider.getUriForFile(context, "com.soldaren.smartlight.provider", file);
    }

    /**
     *  directory 就是输出的文件
     */
    public static void getFilePathString(Context context, Uri uri, String directory) {
        FileOutputStream outputStream = null;
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            if (inputStream == null) return;
            File file = new File(directory);
            // createNewFile returns false without error when the file already exists. A
            // FileOutputStream opened later truncates it, but below API 30 an empty source opens
            // no stream and leaves an existing file unchanged.
            file.createNewFile();
            if (Build.VERSION.SDK_INT < 30) { // 11:  11.0.0 Android R
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buff = new byte[10240];
                int number;
                // Below API 30 the whole source is collected in memory through 10240-byte reads
                // before anything is written, so a large input costs its full size in heap.
                while ((number = inputStream.read(buff)) != -1) {
                    byteArrayOutputStream.write(buff, 0, number);
                }
                byteArrayOutputStream.close();
                byte[] fileContent = byteArrayOutputStream.toByteArray();
                if (fileContent.length > 0) {
                    outputStream = new FileOutputStream(file);
                    outputStream.write(fileContent);
                }
            } else {
                outputStream = new FileOutputStream(file);
                // android.os.FileUtils.copy exists only from API 29 on, and this branch runs only
                // on API 30 and above.
                FileUtils.copy(inputStream, outputStream);
            }
            if (outputStream != null) outputStream.close();
            if (inputStream != null) inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static void setIntentDataAndType(Context context, Intent intent, String type, File file, boolean writeAble) {
        if (Build.VERSION.SDK_INT >= 24) {
            // If getUriForFile returns null, the intent gets a null Uri with only the type set.
            // The read grant is added on every API 24+ call, the write grant only when writeAble
            // is true, and on API 30+ each call inserts another MediaStore row.
            Uri contentUri = getUriForFile(context, file);
            int flag = Intent.FLAG_GRANT_READ_URI_PERMISSION;
            intent.setDataAndType(contentUri, type);
            intent.addFlags(flag);
            if (writeAble) intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(file), type);
        }
    }
}
