/*
 * Builds and immediately shows a full-width dialog with up to three text buttons, all configured
 * from one DialogThreeOptionData. The constructor inflates the layout, applies the cancel flags
 * and dismiss listener, wires the buttons through setView, and then shows the dialog. Window size
 * and dim are changed only after show(). A button whose text is empty is hidden instead of being
 * given a handler.
 */
package com.velrivik.base.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velrivik.base.R;
import com.velrivik.base.entity.DialogThreeOptionData;
import com.velrivik.base.utils.DialogUtil;

public class ThreeOptionTipDialog extends Dialog {
    private View dialogView;

    public ThreeOptionTipDialog(@NonNull Context context, @NonNull DialogThreeOptionData data) {
        super(context, R.style.dialog_NoTitle);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_three_option_tip, null);
        if (getWindow() != null)
            getWindow().setWindowAnimations(R.style.Dialog_Anim_Scale_center);
        setContentView(dialogView);
        setCancelable(data.cancelable);
        setCanceledOnTouchOutside(data.canceledOnTouchOutside);
        setOnDismissListener(data.dismissListener);
        setView(data, dialogView);
        show();

        // Runs after show(): the window spans the full width, its height follows the content, and
        // the area behind it is dimmed to 0.8.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.8f;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    private void setView(DialogThreeOptionData data, View dialogView) {
        TextView firstBtn = dialogView.findViewById(R.id.option_first);
        TextView secondBtn = dialogView.findViewById(R.id.option_second);
        TextView thirdBtn = dialogView.findViewById(R.id.option_third);
        // This outer if has no braces, so it governs the whole inner if/else; when the view is
        // absent, both the text setup and the hiding are skipped.
        if (firstBtn != null)
            if (!TextUtils.isEmpty(data.firstBtnText)) {
                firstBtn.setText(data.firstBtnText);
                if (data.firstClick != null) {
                    firstBtn.setOnClickListener(data.firstClick);
                } else {
                    //没有自定义点击事件默认为取消按钮,点击关闭对话框
                    firstBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.dismissDialog();
                        }
                    });
                }
            } else {
                firstBtn.setVisibility(View.GONE);
            }
        if (secondBtn != null) {
            if (!TextUtils.isEmpty(data.secondBtnText)) {
                secondBtn.setText(data.secondBtnText);
                // The second button has no fallback handler, so a null secondClick leaves it with
                // no action on click.
                secondBtn.setOnClickListener(data.secondClick);
            } else {
                secondBtn.setVisibility(View.GONE);
            }
        }

        if (thirdBtn != null) {
            if (!TextUtils.isEmpty(data.thirdBtnText)) {
                thirdBtn.setText(data.thirdBtnText);
                // The third button behaves like the second: the text decides whether it is
                // visible, and the handler is passed through unchanged.
                thirdBtn.setOnClickListener(data.thirdClick);
            } else {
                thirdBtn.setVisibility(View.GONE);
            }
        }
    }
}
