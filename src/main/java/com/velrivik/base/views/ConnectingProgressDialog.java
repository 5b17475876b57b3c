/*
 * Shows a full-width dialog as soon as it is built and runs a countdown that fills a progress bar
 * while a connection is attempted. The caller ends the wait with connectSuccess or connectFail; if
 * neither comes before the countdown ends, onFinish fails it with a generic message. Each outcome,
 * like the cancel and retry clicks, is reported through the statusListener of the
 * DialogConnectingProgressData passed in. Retry restarts the same timer from the full duration.
 */
package com.velrivik.base.views;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velrivik.base.R;
import com.velrivik.base.entity.DialogConnectingProgressData;
import com.velrivik.base.utils.DialogUtil;

import java.lang.reflect.Field;

public class ConnectingProgressDialog extends Dialog {

    private PolygonProgressBar progressBar;
    private TextView tvProgress;
    private TextView tvStatus;
    private TextView btnRetry;
    private ImageView ivBt;
    private ImageView dot4;
    private ImageView dot5;
    private ImageView ivFinish;
    private ImageView ivPopLine;
    /**计时器*/
    private CountDownTimer timer;

    /**
     * Last failure message set by connectFail, kept so callers can read it after a failed status.
     */
    public String reason = "";

    private View dialogView;

    private DialogConnectingProgressData entity;

    public ConnectingProgressDialog(@NonNull Context mContext, @NonNull DialogConnectingProgressData entity) {
        super(mContext, R.style.dialog_NoTitle);

        dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_connecting_progress, null);

        if (getWindow() != null)
            getWindow().setWindowAnimations(R.style.Dialog_Anim_Scale_center);

        setContentView(dialogView);
        setCancelable(entity.cancelable);
        setCanceledOnTouchOutside(entity.canceledOnTouchOutside);
        setOnDismissListener(entity.dismissListener);
        // Wires the views and starts the countdown before show, so the timer is running when the
        // dialog appears.
        setView(entity, dialogView);
        show();
        // connectSuccess and connectFail read this field, so they depend on construction having
        // finished.
        this.entity = entity;

        // Window attributes are changed after show: 80% dim behind the dialog, full width, height
        // wrapping the content.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.8f;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    private void setView(DialogConnectingProgressData entity, View v) {
        ImageView btnCancel = v.findViewById(R.id.btn_cancel);
        ivBt = v.findViewById(R.id.iv_bt);
        dot4 = v.findViewById(R.id.dot4);
        dot5 = v.findViewById(R.id.dot5);
        ivPopLine = v.findViewById(R.id.iv_pop_line);
        ivFinish = v.findViewById(R.id.iv_finish);
        tvProgress = v.findViewById(R.id.tv_progress);
        tvStatus = v.findViewById(R.id.tv_status);
        btnRetry = v.findViewById(R.id.btn_retry);

        // -1 keeps the layout's own image.
        if(entity.leftImage != -1)
            ivBt.setImageResource(entity.leftImage);

        btnCancel.setOnClickListener(v1 -> {
            DialogUtil.dismissDialog();
            // Stops the countdown so onFinish does not report a failure after the user cancelled.
            timer.cancel();
            if (entity.statusListener != null)
                entity.statusListener.onStatusChange(DialogConnectingProgressData.STATUS_CANCEL);
        });
        btnRetry.setOnClickListener(v1 -> {
            if (entity.statusListener != null)
                entity.statusListener.onStatusChange(DialogConnectingProgressData.STATUS_RETRY);
            // start on an existing CountDownTimer restarts it from the full duration, and the
            // views below are reset to the connecting state.
            timer.start();
            progressBar.setProgress(0);
            ivFinish.setVisibility(View.GONE);
            tvProgress.setVisibility(View.VISIBLE);
            btnRetry.setVisibility(View.GONE);
            dot4.setVisibility(View.VISIBLE);
            dot5.setVisibility(View.VISIBLE);
            ivPopLine.setVisibility(View.GONE);
            tvStatus.setText(R.string.connecting);
        });
        progressBar = v.findViewById(R.id.progress);

        // Total time is countDownTime seconds, ticking once per second.
        timer = new CountDownTimer(entity.countDownTime * 1000, 1000) {

            //按剩余时间计算进度百分比
            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed share of the total: with countDownTime 10 and 7000 ms left, 7000 * 100 /
                // 1000 / 10 = 70, so progress is 30.
                int progress = (int) (100 - millisUntilFinished * 100 / 1000 / entity.countDownTime);
                Log.i("ConnectStatus", "progress == " + progress);
                tvProgress.setText(progress + "%");
                progressBar.setProgress(progress);
            }

            @Override
            public void onFinish() {
                // Resets the bar, then connectFail reports STATUS_FAILED and shows the retry
                // state.
                progressBar.setProgress(0);
                connectFail(getContext().getString(R.string.something_went_wrong));
            }
        };
        timer.start();
    }

    @Override
    public void cancel() {
        // Stops the timer so a later onFinish cannot act on a closed dialog.
        timer.cancel();
        super.cancel();
    }

    public void connectSuccess() {
        // The listener is told first, then the timer stops and the views switch to the finish icon
        // with full progress.
        if (entity.statusListener != null)
            entity.statusListener.onStatusChange(DialogConnectingProgressData.STATUS_CONNECTED);
        timer.cancel();
        progressBar.setProgress(100);
        ivFinish.setVisibility(View.VISIBLE);
        tvProgress.setVisibility(View.GONE);
        btnRetry.setVisibility(View.GONE);
        dot4.setVisibility(View.VISIBLE);
        dot5.setVisibility(View.VISIBLE);
        ivPopLine.setVisibility(View.GONE);
        tvStatus.setText(R.string.connected);
    }

    public void connectFail(String str) {
        // reason is set before the listener runs, so the listener can read it.
        reason = str;
        if (entity.statusListener != null)
            entity.statusListener.onStatusChange(DialogConnectingProgressData.STATUS_FAILED);
        timer.cancel();
        progressBar.setProgress(0);
        ivFinish.setVisibility(View.GONE);
        tvProgress.setVisibility(View.GONE);
        btnRetry.setVisibility(View.VISIBLE);
        dot4.setVisibility(View.GONE);
        dot5.setVisibility(View.GONE);
        ivPopLine.setVisibility(View.VISIBLE);
        tvStatus.setText(str);
    }

    /**
     * Changes the tick interval of the timer by writing CountDownTimer's private
     * mCountdownInterval field through reflection; any failure, such as the field being absent, is
     * logged and the interval stays as it was.
     */
    private void changeCountdownInterval(long intervalTime) {
        try {
            Class<?> clazz = Class.forName("android.os.CountDownTimer");//这里是android.os.CountDownTimer
            Field field = clazz.getDeclaredField("mCountdownInterval");//这个是android.os.CountDownTimer中我们想要反射的属性对应的字符串
            field.setAccessible(true);//忽略private限制
            field.set(timer, intervalTime);
        } catch (Exception e) {
            Log.e("Ye","反射类android.os.CountDownTimer.mCountdownInterval失败："+e);
        }
    }
}
