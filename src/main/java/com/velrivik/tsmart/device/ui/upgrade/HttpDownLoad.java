/*
 * Downloads a file over HTTP with OkHttp and writes it to the app-private file "soft", reporting
 * progress through DownloadProgress. download enqueues an asynchronous call. onResponse then
 * streams the body in 2048-byte chunks and reports a percentage after each chunk when the body
 * length is known, or 100 once at the end when it is not. Network and I/O failures are reported as
 * -1. The callbacks run on OkHttp's worker threads, not on the caller's thread.
 */
package com.velrivik.tsmart.device.ui.upgrade;

import android.content.Context;

import com.velrivik.base.utils.LogUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpDownLoad {

    public interface DownloadProgress {

        void progress(int progress);
    }

    public static void download(String path, Context context, DownloadProgress downloadProgress) {

        LogUtil.i("url==$" + path);
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(path)
                .addHeader("Connection", "close")
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // -1 is the failure signal, so listeners must tell it apart from real percentages
                // of 0 to 100.
                downloadProgress.progress(-1);
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    long total = response.body().contentLength();
                    // MODE_PRIVATE replaces any earlier "soft" file, so an aborted download leaves
                    // a partial file behind.
                    fos = context.openFileOutput("soft", Context.MODE_PRIVATE);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        if (total > 0) {
                            // For example, 1024 bytes read out of 4096 gives 0.25 * 100 = 25.
                            int ps = (int) (sum * 1.0f / total * 100);
                            downloadProgress.progress(ps);
                        }
                    }
                    fos.flush();
                    // An unknown length (-1) produced no per-chunk reports, so completion is
                    // reported once after the flush.
                    if (total <= 0) {
                        downloadProgress.progress(100);
                    }
                } catch (Exception e) {
                    downloadProgress.progress(-1);
                    e.printStackTrace();
                } finally {
                    // Each stream is closed in its own try, so a failing close on one still lets
                    // the other close.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {

                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {

                    }
                }

            }
        });
    }


}
