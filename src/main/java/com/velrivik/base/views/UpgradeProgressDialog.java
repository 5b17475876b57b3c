/*
 * Shows a full-width upgrade dialog that back presses and outside touches do not close, with a
 * percentage label and a PolygonProgressBar. The caller sends progress through setProgress. On
 * failure it calls setFail, which resets the bar and shows the retry and cancel buttons. Retry
 * puts the view back to 0% and the upgrade tip, then notifies the RetryListener so the caller can
 * start again. Cancel dismisses the dialog.
 */
package com.velrivik.base.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velrivik.base.R;

public class UpgradeProgressDialog extends Dialog {
    private View dialogView;
    private TextView tvProgress;
    private TextView tvStatus;
    private TextView btnRetry;
    private PolygonProgressBar progressBar;
    private RetryListener listener;
    private ImageView btnCancel;

    public UpgradeProgressDialog(@NonNull Context context) {
        super(context, R.style.dialog_NoTitle);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_upgrade_progress, null);
        if (getWindow() != null)
            getWindow().setWindowAnimations(R.style.Dialog_Anim_Scale_center);
        // The views are looked up on the inflated view directly, so this can run before
        // setContentView.
        setView(dialogView);
        setContentView(dialogView);
        // Back presses and outside touches do not close the dialog; btnCancel's handler calls
        // dismiss().
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        show();

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.8f;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    private void setView(View dialogView) {
        tvProgress = dialogView.findViewById(R.id.tv_progress);
        tvStatus = dialogView.findViewById(R.id.tv_status);
        btnRetry = dialogView.findViewById(R.id.btn_retry);
        btnCancel = dialogView.findViewById(R.id.btn_cancel);

        // Reads progressBar when clicked, not when the lambda is created, so the later assignment
        // below is already in place.
        btnRetry.setOnClickListener((view) -> {
            progressBar.setProgress(0f);
            tvProgress.setVisibility(View.VISIBLE);
            tvProgress.setText("0%");
            btnRetry.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
            tvStatus.setText(R.string.upgrade_tips);
            // The listener is optional; without one, retry only resets the view.
            if (listener != null)
                listener.onRetryListener();
        });
        btnCancel.setOnClickListener((view) -> {
            dismiss();
        });
        progressBar = dialogView.findViewById(R.id.progress);
    }

    public void setProgress(int progress) {
        // Shows the number with a percent sign, e.g. 42 becomes "42%", and passes the same value
        // to the bar.
        tvProgress.setText(progress + "%");
        progressBar.setProgress(progress);
    }

    public void setFail() {
        // Hides the percentage and shows both buttons, so the user can only retry or close.
        progressBar.setProgress(0f);
        tvProgress.setVisibility(View.GONE);
        btnCancel.setVisibility(View.VISIBLE);
        btnRetry.setVisibility(View.VISIBLE);
        tvStatus.setText(R.string.upgrade_fail);
    }

    public void setListener(RetryListener listener) {
        this.listener = listener;
    }

    /**
     * Called from the retry button after the dialog has been reset to 0%.
     */
    public interface RetryListener {
        void onRetryListener();
    }
}
