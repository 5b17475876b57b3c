/*
 * Builds and immediately shows a single-button tip dialog whose message can hold clickable spans.
 * The constructor applies DialogCommonData's cancel and dismiss settings, fills the views, shows
 * the dialog and then fixes the window at full width and wrap-content height. The message source
 * is chosen in order spanMsg, then msg, then htmlMsg, and the view is hidden when all three are
 * empty.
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

public class CommonTipDialog2 extends Dialog {

    private View dialogView;

    public CommonTipDialog2(@NonNull Context context, @NonNull DialogCommonData dialogData) {
        super(context, R.style.dialog_NoTitle);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_common_tip2, null);
        if (this.getWindow() != null)
            this.getWindow().setWindowAnimations(R.style.Dialog_Anim_Scale_center);
        this.setContentView(dialogView);
        this.setCancelable(dialogData.cancelable);
        this.setCanceledOnTouchOutside(dialogData.canceledOnTouchOutside);
        this.setOnDismissListener(dialogData.dismissListener);
        setView(dialogData, dialogView);
        // Construction shows the dialog, so creating one is enough to display it.
        this.show();
        WindowManager.LayoutParams attr = this.getWindow().getAttributes();
        attr.dimAmount = 0.8f;
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Unlike CommonTipDialog, this one ignores dailogHeight and always wraps its content.
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(attr);
    }

    /**
     * Fills the title, message and confirm views from the data; an empty title, message or button
     * text hides its view.
     */
    private void setView(DialogCommonData dialogData, View dialogView) {
        TextView title = dialogView.findViewById(R.id.text_title);
        TextView textMsg = dialogView.findViewById(R.id.text_mon);
        // LinkMovementMethod lets ClickableSpans in the message react to taps; this line needs
        // text_mon to be in the layout, since it runs before the null check below.
        textMsg.setMovementMethod(LinkMovementMethod.getInstance());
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
            // spanMsg is set without msgGravity, so the layout's gravity applies to it, while msg
            // and htmlMsg use msgGravity.
            if (!TextUtils.isEmpty(dialogData.spanMsg)) {
                textMsg.setText(dialogData.spanMsg);
            } else if (!TextUtils.isEmpty(dialogData.msg)) {
                textMsg.setText(dialogData.msg);
                textMsg.setGravity(dialogData.msgGravity);
            } else if (!TextUtils.isEmpty(dialogData.htmlMsg)) {
                textMsg.setText(dialogData.htmlMsg);
                textMsg.setGravity(dialogData.msgGravity);
            } else {
                textMsg.setVisibility(View.GONE);
            }
            if (dialogData.msgSize > 0) {
                textMsg.setTextSize(dialogData.msgSize);
            }
            // -1 keeps the layout's text color; any other int is used directly as the color value.
            if (dialogData.msgColor != -1) {
                textMsg.setTextColor(dialogData.msgColor);
            }
        }

        if (confirm != null) {
            if (!TextUtils.isEmpty(dialogData.rightBtnText)) {
                confirm.setText(dialogData.rightBtnText);
                // This is the only button; unless rightClick dismisses, the dialog closes only by
                // cancel or outside touch where the data allows them.
                confirm.setOnClickListener(dialogData.rightClick);
            } else {
                confirm.setVisibility(View.GONE);
            }
            if (dialogData.rightIconRes != 0) {
                confirm.setBackgroundResource(dialogData.rightIconRes);
            }
            if (dialogData.rightTextColorRes != 0) {
                // rightTextColorRes is a resource id, so it is resolved through getColor before
                // being used.
                confirm.setTextColor(getContext().getResources().getColor(dialogData.rightTextColorRes));
            }
        }

    }
}
