/*
 * Offers three scene types as tappable rows and reports the tapped one as an int code before
 * dismissing. The Builder constructs the dialog and attaches the listener, and build() returns it
 * unshown.
 */
package com.velrivik.base.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.velrivik.base.R;

public class SelectSceneDialog extends Dialog {

    View view;
    private onConfirmListener listener;

    public SelectSceneDialog(@NonNull Context context) {
        super(context, R.style.dialog_NoTitle);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_scene_selected, null);
        if (getWindow() != null) {
            getWindow().setWindowAnimations(R.style.Dialog_Anim_Scale_center);
        }
        setContentView(view);
        initView();
        // Back and outside taps are disabled, so the close icon or a row is how the user leaves.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    private void initView() {
        ImageView imageView = view.findViewById(R.id.btn_cancel);
        View scheduleItem = view.findViewById(R.id.schedule_item);
        View swItem = view.findViewById(R.id.sw_item);
        View rgbItem = view.findViewById(R.id.rgb_item);
        // The close icon dismisses without notifying the listener.
        imageView.setOnClickListener(v -> dismiss());
        // Codes follow the rows: schedule gives 0, rgb gives 1 and sw gives 2. The listener is
        // called without a null check, so one must be set through the Builder before the dialog is
        // shown.
        scheduleItem.setOnClickListener(v -> {
            listener.onConfirm(0);
            dismiss();
        });
        swItem.setOnClickListener(v -> {
            listener.onConfirm(2);
            dismiss();
        });
        rgbItem.setOnClickListener(v -> {
            listener.onConfirm(1);
            dismiss();
        });
    }

    private void setListener(onConfirmListener listener) {
        this.listener = listener;
    }

    public static class Builder {
        private SelectSceneDialog dialog;

        public Builder(Context context) {
            dialog = new SelectSceneDialog(context);
        }
        public SelectSceneDialog.Builder setListener(SelectSceneDialog.onConfirmListener listener) {
            dialog.setListener(listener);
            return this;
        }
        /**
         * Returns the dialog made in the Builder's constructor; it is not shown yet.
         */
        public SelectSceneDialog build() {
            return dialog;
        }
    }

    public interface onConfirmListener {
        void onConfirm(int type);
    }
}
