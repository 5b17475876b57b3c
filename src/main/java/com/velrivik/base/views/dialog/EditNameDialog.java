/*
 * Collects a single line of text, such as a name, and hands it trimmed to a listener on save.
 * Builder creates the dialog at once and forwards each setting to a private setter, so build
 * returns that same configured instance, which still has to be shown. The save button is enabled
 * only while the field holds text. The default input limit is 22 characters, and a length tip
 * appears when InputEditext reports the max-length error and hides again once the text is shorter
 * than 22. Replacing the error listener or the limit through the Builder changes this coupling,
 * because the hide threshold stays fixed at 22.
 */
package com.velrivik.base.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velrivik.base.R;
import com.velrivik.base.views.InputEditext;

public class EditNameDialog extends Dialog {

    View view;
    private TextView title;
    private TextView tips;
    private TextView length_tip;
    private InputEditext inputValue;
    private TextView saveBtn;
    private TextView cancelBtn;
    /**
     * Null until setListener is called; save still dismisses without it.
     */
    private onConfirmListener listener;

    public EditNameDialog(@NonNull Context context) {
        super(context, R.style.dialog_NoTitle);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_name, null);
        if (this.getWindow() != null)
            this.getWindow().setWindowAnimations(R.style.Dialog_Anim_Scale_center);
        this.setContentView(view);
        initView();
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams attr = this.getWindow().getAttributes();
        attr.dimAmount = 0.8f;
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(attr);
    }

    private void initView() {
        title = view.findViewById(R.id.text_title);
        tips = view.findViewById(R.id.text_tips);
        length_tip = view.findViewById(R.id.length_tips);
        inputValue = view.findViewById(R.id.input_value);
        saveBtn = view.findViewById(R.id.scene_save);
        cancelBtn = view.findViewById(R.id.scene_cancel);

        // Cancel closes the dialog without calling the listener.
        cancelBtn.setOnClickListener(view -> dismiss());

        saveBtn.setOnClickListener(view -> {
            if (listener != null)
                listener.onConfirm(inputValue.getText().toString().trim());
            dismiss();
        });

        inputValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs only when the text changes, so before any edit the button keeps its
                // enabled state from the layout; setInputValue("Kitchen") triggers it, enabling
                // save and hiding the tip because 7 < 22.
                saveBtn.setEnabled(!s.toString().isEmpty());
                // At exactly 22 characters the tip is left as it is; any shorter text hides it.
                if(s.toString().length()<22)
                    length_tip.setVisibility(View.GONE);
            }
        });

        inputValue.setMaxLength(22);
        // This default listener is the only code that makes length_tip visible.
        inputValue.setErrorInputListener(new InputEditext.ErrorInputListener() {
            @Override
            public void onErrorInput(int type) {
                // error type 2 shows the length tip
                if(type == InputEditext.ERROR_MAX_LENGTH)
                length_tip.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Replaces the default error listener, so after this the length tip is no longer shown by this
     * dialog.
     */
    private void setInputListener(InputEditext.ErrorInputListener errorInputListener){
        inputValue.setErrorInputListener(errorInputListener);
    }

    /**
     * Changes only the input limit; the tip-hiding threshold in afterTextChanged stays at 22.
     */
    private void setInputMaxLength(int length){
        inputValue.setMaxLength(length);
    }

    private void setTitle(String str) {
        title.setText(str);
    }

    private void setTips(String str) {
        tips.setText(str);
    }

    private void setConfirmtext(String str) {
        saveBtn.setText(str);
    }

    /**
     * Setting text fires the TextWatcher, so the save button state and the tip update at once.
     */
    private void setInputValue(String str) {
        inputValue.setText(str);
    }

    private void setListener(onConfirmListener listener) {
        this.listener = listener;
    }


    /**
     * Receives the trimmed input when save is tapped.
     */
    public interface onConfirmListener {
        void onConfirm(String msg);
    }

    public static class Builder {
        private EditNameDialog dialog;

        public Builder(Context context) {
            dialog = new EditNameDialog(context);
        }

        public Builder setTitle(String title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setTips(String tips) {
            dialog.setTips(tips);
            return this;
        }

        public Builder setConfirmText(String mesg) {
            dialog.setConfirmtext(mesg);
            return this;
        }

        public Builder setListener(onConfirmListener listener) {
            dialog.setListener(listener);
            return this;
        }

        public Builder setInputValue(String value) {
            dialog.setInputValue(value);
            return this;
        }

        /**
         * Any listener passed here takes the place of the one that shows the length tip.
         */
        public Builder setErrorListener(InputEditext.ErrorInputListener errorListener){
            dialog.setInputListener(errorListener);
            return this;
        }

        public Builder setMaxLength(int length){
            dialog.setInputMaxLength(length);
            return this;
        }

        /**
         * Returns the instance built in the constructor; the caller still has to call show.
         */
        public EditNameDialog build() {
            return dialog;
        }
    }
}
