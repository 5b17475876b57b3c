/*
 * Builds and immediately shows a general tip dialog with an optional title, message, left button
 * and right button, all taken from a DialogCommonData. The constructor inflates the layout,
 * applies the cancel and dismiss settings, fills the views in setView, shows the dialog and only
 * then sizes the window: full width, with the height taken from the data. An empty text hides its
 * view, while sentinel values (0 for resource ids, -1 for colors and height, sizes of 0 or below)
 * keep what the layout defines. Creating the object is enough to display it.
 */
package com.velrivik.base.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velrivik.base.R;
import com.velrivik.base.entity.DialogCommonData;
import com.velrivik.base.utils.DialogUtil;

public class CommonTipDialog extends Dialog {

    private View dialogView;

    public CommonTipDialog(@NonNull Context context, @NonNull DialogCommonData dialogData) {
        super(context, R.style.dialog_NoTitle);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_common_tip, null);
        if (this.getWindow() != null)
            this.getWindow().setWindowAnimations(R.style.Dialog_Anim_Scale_center);
        this.setContentView(dialogView);
        this.setCancelable(dialogData.cancelable);
        this.setCanceledOnTouchOutside(dialogData.canceledOnTouchOutside);
        this.setOnDismissListener(dialogData.dismissListener);
        setView(dialogData, dialogView);
        // Showing is part of construction, so callers must not call show again, and the sizing
        // below is applied to a window already on screen.
        this.show();
        WindowManager.LayoutParams attr = this.getWindow().getAttributes();
        attr.dimAmount = 0.8f;
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        // A dailogHeight of -1 means wrap content; any other value is used as a pixel height, so
        // 600 gives a 600 px tall window.
        if (dialogData.dailogHeight != -1) {
            attr.height = dialogData.dailogHeight;
        } else {
            attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        this.getWindow().setAttributes(attr);
    }

    /**
     * Writes into the window's attribute object on every focus change: full width, with the height
     * set to the inflated view's current height on gaining focus and to WRAP_CONTENT on losing it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        WindowManager.LayoutParams attr = this.getWindow().getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        if (!hasFocus) {
            attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            attr.height = dialogView.getHeight();
        }
    }

    /**
     * Each view lookup is null-checked, so a layout without one of these ids just skips that part.
     */
    private void setView(DialogCommonData dialogData, View dialogView) {
        TextView title = dialogView.findViewById(R.id.text_title);
        TextView textMsg = dialogView.findViewById(R.id.text_mon);
        TextView cancel = dialogView.findViewById(R.id.text_cancel);
        TextView confirm = dialogView.findViewById(R.id.text_confirm);

        if (title != null) {
            // TextUtils.isEmpty treats both null and "" as empty, so either one hides the title.
            if (!TextUtils.isEmpty(dialogData.title)) {
                title.setText(dialogData.title);
            } else {
                title.setVisibility(View.GONE);
            }
            // setTextSize with one argument takes sp units, so a titleSize of 18 gives 18sp text.
            if (dialogData.titleSize > 0)
                title.setTextSize(dialogData.titleSize);
            // -1 means keep the layout's color; because -1 is the same int as opaque white
            // (0xFFFFFFFF), that color cannot be passed through this field.
            if (dialogData.titleColor != -1) {
                title.setTextColor(dialogData.titleColor);
            }
        }

        if (textMsg != null) {
            // A plain msg takes priority over htmlMsg, and msgGravity is applied only when one of
            // them is shown.
            if (!TextUtils.isEmpty(dialogData.msg)) {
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
            if (dialogData.msgColor != -1) {
                textMsg.setTextColor(dialogData.msgColor);
            }
        }
        if (cancel != null) {
            if (!TextUtils.isEmpty(dialogData.leftBtnText)) {
                cancel.setText(dialogData.leftBtnText);
                if (dialogData.leftClick != null) {
                    cancel.setOnClickListener(dialogData.leftClick);
                } else {
                    // Without a leftClick the left button still closes the dialog, through
                    // DialogUtil.dismissDialog instead of this instance's dismiss.
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.dismissDialog();
                        }
                    });
                }
            } else {
                cancel.setVisibility(View.GONE);
            }
            if (dialogData.leftIconRes != 0) {
                cancel.setBackgroundResource(dialogData.leftIconRes);
            }
            if (dialogData.leftTextColorRes != 0) {
                // leftTextColorRes is a color resource id that is resolved here, unlike titleColor
                // and msgColor, which are color values.
                cancel.setTextColor(getContext().getResources().getColor(dialogData.leftTextColorRes));
            }
        }

        if (confirm != null) {
            if (!TextUtils.isEmpty(dialogData.rightBtnText)) {
                confirm.setText(dialogData.rightBtnText);
                // There is no default here: the right button closes the dialog only if rightClick
                // does so itself.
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
