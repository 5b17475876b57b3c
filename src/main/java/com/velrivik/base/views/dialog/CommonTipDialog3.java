/*
 * Builds and immediately shows a two-button tip dialog whose message can hold clickable spans. The
 * constructor applies DialogCommonData's cancel and dismiss settings, fills the views in setView,
 * shows the dialog and then sets a full-width, wrap-content window. The message comes from spanMsg
 * first and then htmlMsg; a plain msg is not read here, so data that has only msg leaves the
 * message view hidden. The left button falls back to a shared dismiss when no leftClick is given,
 * while the right button uses rightClick as it is.
 */
package com.velrivik.base.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velrivik.base.R;
import com.velrivik.base.entity.DialogCommonData;
import com.velrivik.base.utils.DialogUtil;

public class CommonTipDialog3 extends Dialog {

    private View dialogView;

    public CommonTipDialog3(@NonNull Context context, @NonNull DialogCommonData dialogData) {
        super(context, R.style.dialog_NoTitle);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_common_tip3, null);
        if (this.getWindow() != null)
            this.getWindow().setWindowAnimations(R.style.Dialog_Anim_Scale_center);
        this.setContentView(dialogView);
        this.setCancelable(dialogData.cancelable);
        this.setCanceledOnTouchOutside(dialogData.canceledOnTouchOutside);
        this.setOnDismissListener(dialogData.dismissListener);
        setView(dialogData, dialogView);
        // Showing happens inside the constructor, so the caller gets a dialog already on screen.
        this.show();
        WindowManager.LayoutParams attr = this.getWindow().getAttributes();
        attr.dimAmount = 0.8f;
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        // dailogHeight is not read; the height always follows the content.
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(attr);
    }

    /**
     * Every view except text_mon is null-checked; text_mon is required because the movement method
     * is set on it before any check.
     */
    private void setView(DialogCommonData dialogData, View dialogView) {
        TextView title = dialogView.findViewById(R.id.text_title);
        TextView textMsg = dialogView.findViewById(R.id.text_mon);
        // Needed so taps on ClickableSpans in spanMsg or htmlMsg reach their handlers.
        textMsg.setMovementMethod(LinkMovementMethod.getInstance());
        TextView cancel = dialogView.findViewById(R.id.text_cancel);
        TextView confirm = dialogView.findViewById(R.id.text_confirm);

        if (title != null) {
            if (!TextUtils.isEmpty(dialogData.title)) {
                title.setText(dialogData.title);
            } else {
                title.setVisibility(View.GONE);
            }
            if (dialogData.titleSize > 0)
                title.setTextSize(dialogData.titleSize);
            if (dialogData.titleColor != -1) {
                title.setTextColor(dialogData.titleColor);
            }
        }

        if (textMsg != null) {
            // spanMsg is shown with the layout's own gravity; only htmlMsg gets msgGravity
            // applied.
            if (!TextUtils.isEmpty(dialogData.spanMsg)) {
                textMsg.setText(dialogData.spanMsg);
            } else if (!TextUtils.isEmpty(dialogData.htmlMsg)) {
                textMsg.setText(dialogData.htmlMsg);
                textMsg.setGravity(dialogData.msgGravity);
            } else {
                textMsg.setVisibility(View.GONE);
            }

            // A msgSize of 0 or below keeps the layout's size; positive values are in sp.
            if (dialogData.msgSize > 0) {
                textMsg.setTextSize(dialogData.msgSize);
            }
            if (dialogData.msgColor != -1) {
                textMsg.setTextColor(dialogData.msgColor);
            }
        }
        if (cancel != null) {
            if (!TextUtils.isEmpty(dialogData.leftBtnText)) {
                cancel.setText(dialogData.leftBtnText);
                // A given leftClick replaces the default, so it has to close the dialog itself if
                // that is wanted.
                if (dialogData.leftClick != null) {
                    cancel.setOnClickListener(dialogData.leftClick);
                } else {
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The default close goes through DialogUtil rather than calling
                            // dismiss on this instance.
                            DialogUtil.dismissDialog();
                        }
                    });
                }
            } else {
                cancel.setVisibility(View.GONE);
            }
            // 0 means no resource, so the layout's background stays; the same rule holds for the
            // text color resource below.
            if (dialogData.leftIconRes != 0) {
                cancel.setBackgroundResource(dialogData.leftIconRes);
            }
            if (dialogData.leftTextColorRes != 0) {
                cancel.setTextColor(getContext().getResources().getColor(dialogData.leftTextColorRes));
            }
        }

        if (confirm != null) {
            if (!TextUtils.isEmpty(dialogData.rightBtnText)) {
                confirm.setText(dialogData.rightBtnText);
                // With no rightClick the confirm view gets a null listener and its click does
                // nothing to the dialog.
                confirm.setOnClickListener(dialogData.rightClick);
            } else {
                confirm.setVisibility(View.GONE);
            }
            if (dialogData.rightIconRes != 0) {
                confirm.setBackgroundResource(dialogData.rightIconRes);
            }
            if (dialogData.rightTextColorRes != 0) {
                confirm.setTextColor(getContext().getResources().getColor(dialogData.rightTextColorRes));
            }
        }

    }
}
