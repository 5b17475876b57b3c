/*
 * Builds and immediately shows a tip dialog whose title, message and close icon are set from a
 * DialogCommonData object. The constructor inflates the layout, copies the cancel and dismiss
 * settings, fills the views through setView, and shows the window before sizing it.
 */
package com.velrivik.base.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velrivik.base.R;
import com.velrivik.base.entity.DialogCommonData;

public class OperateTipDialog extends Dialog {
    private View dialogView;

    public OperateTipDialog(@NonNull Context context, @NonNull DialogCommonData data) {
        super(context, R.style.dialog_NoTitle);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_operate_tip, null);
        if (getWindow() != null) {
            getWindow().setWindowAnimations(R.style.Dialog_Anim_Scale_center);
        }
        setContentView(dialogView);
        setCancelable(data.cancelable);
        setCanceledOnTouchOutside(data.canceledOnTouchOutside);
        setOnDismissListener(data.dismissListener);
        setView(data, dialogView);
        show();
        // Width matches the screen, height wraps the content and the area behind the dialog is
        // dimmed to 0.8.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    private void setView(DialogCommonData data, View dialogView) {
        TextView text_title = dialogView.findViewById(R.id.text_title);
        TextView text_msg = dialogView.findViewById(R.id.text_mon);
        // Lets link spans inside the message respond to taps, which matters for the htmlMsg text.
        text_msg.setMovementMethod(LinkMovementMethod.getInstance());
        ImageView imageView = dialogView.findViewById(R.id.btn_cancel);
        if (text_title != null) {
            if (!TextUtils.isEmpty(data.title))
                text_title.setText(data.title);
            else
                text_title.setVisibility(View.GONE);

            // A size of zero or less, or a color of -1, leaves the layout's own styling in place;
            // the same checks apply to the message below.
            if (data.titleSize > 0)
                text_title.setTextSize(data.titleSize);

            if (data.titleColor != -1)
                text_title.setTextColor(data.titleColor);
        }
        if (text_msg != null) {
            // A plain msg wins over htmlMsg, gravity is applied only when htmlMsg is shown, and
            // the view is hidden when both are empty.
            if (!TextUtils.isEmpty(data.msg))
                text_msg.setText(data.msg);
            else if (!TextUtils.isEmpty(data.htmlMsg)) {
                text_msg.setText(data.htmlMsg);
                text_msg.setGravity(data.msgGravity);
            } else
                text_msg.setVisibility(View.GONE);
            if (data.msgSize > 0)
                text_msg.setTextSize(data.msgSize);

            if (data.msgColor != -1)
                text_msg.setTextColor(data.msgColor);
        }
        if (imageView != null) {
            // The icon runs the caller's rightClick listener; nothing here dismisses the dialog on
            // that tap.
            imageView.setOnClickListener(data.rightClick);
        }
    }
}
