/*
 * Lets the user toggle seven weekday labels and reports the chosen days as one bit mask. Tapping a
 * day flips its selected state, confirm packs the selected days into an int for the listener and
 * then dismisses, and cancel dismisses without calling it. The Builder creates the dialog, can
 * preselect days from an existing mask through setSelectValue, and attaches the listener. It does
 * not show the dialog, so the caller must call show() on what build() returns.
 */
package com.velrivik.base.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velrivik.base.R;

public class SelectRepeatDialog extends Dialog implements View.OnClickListener {

    View view;

    /**
     * Each label's selected state is the only record of which days are chosen; onClick and
     * setSelectValue both read and write it.
     */
    TextView text_mon, text_tue, text_wed, text_thu, text_fri, text_sat, text_sun;
    private onConfirmListener mListener;

    public SelectRepeatDialog(@NonNull Context context) {
        super(context, R.style.dialog_NoTitle);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_select_repeat, null);
        if (getWindow() != null) {
            getWindow().setWindowAnimations(R.style.Dialog_Anim_Scale_center);
        }
        setContentView(view);
        initView();
        // Neither the back key nor a tap outside closes it, so the user leaves through confirm or
        // cancel.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    private void initView() {
        text_mon = view.findViewById(R.id.text_mon);
        text_tue = view.findViewById(R.id.text_tue);
        text_wed = view.findViewById(R.id.text_wed);
        text_thu = view.findViewById(R.id.text_thu);
        text_fri = view.findViewById(R.id.text_fri);
        text_sat = view.findViewById(R.id.text_sat);
        text_sun = view.findViewById(R.id.text_sun);

        text_mon.setOnClickListener(this);
        text_tue.setOnClickListener(this);
        text_wed.setOnClickListener(this);
        text_thu.setOnClickListener(this);
        text_fri.setOnClickListener(this);
        text_sat.setOnClickListener(this);
        text_sun.setOnClickListener(this);
        view.findViewById(R.id.text_confirm).setOnClickListener(this);
        view.findViewById(R.id.text_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // All nine clickable views share this handler and are told apart by resource id.
        int id = view.getId();
        if (id == R.id.text_mon) {
            text_mon.setSelected(!text_mon.isSelected());
        } else if (id == R.id.text_tue) {
            text_tue.setSelected(!text_tue.isSelected());
        } else if (id == R.id.text_wed) {
            text_wed.setSelected(!text_wed.isSelected());
        } else if (id == R.id.text_thu) {
            text_thu.setSelected(!text_thu.isSelected());
        } else if (id == R.id.text_fri) {
            text_fri.setSelected(!text_fri.isSelected());
        } else if (id == R.id.text_sat) {
            text_sat.setSelected(!text_sat.isSelected());
        } else if (id == R.id.text_sun) {
            text_sun.setSelected(!text_sun.isSelected());
        } else if (id == R.id.text_confirm) {
            if (mListener != null) {
                // Sunday takes bit 1 and Monday through Saturday take bits 2 to 64 in order; for
                // example Monday, Wednesday and Sunday give 2 + 8 + 1 = 11, and no days give 0.
                int result = 0;
                if (text_mon.isSelected()) {
                    result |= 2;
                }
                if (text_tue.isSelected()) {
                    result |= 4;
                }
                if (text_wed.isSelected()) {
                    result |= 8;
                }
                if (text_thu.isSelected()) {
                    result |= 16;
                }
                if (text_fri.isSelected()) {
                    result |= 32;
                }
                if (text_sat.isSelected()) {
                    result |= 64;
                }
                if (text_sun.isSelected()) {
                    result |= 1;
                }
                mListener.onConfirm(result);
            }
            // Confirm dismisses even without a listener, in which case the selection is dropped.
            dismiss();
        } else if (id == R.id.text_cancel) {
            dismiss();
        }
    }

    private void setmListener(onConfirmListener mListener) {
        this.mListener = mListener;
    }

    private void setSelectValue(int value){
        // Reads the same layout that confirm writes, so a value from onConfirm restores its days,
        // and 0x7F selects all seven. Bits only turn labels on, none is cleared, and bits above
        // 0x40 are ignored.
        if ((value & 0x1) == 0x1) {
            text_sun.setSelected(true);
        }
        if ((value & 0x2) == 0x2) {
            text_mon.setSelected(true);
        }
        if ((value & 0x4) == 0x4) {
            text_tue.setSelected(true);
        }
        if ((value & 0x8) == 0x8) {
            text_wed.setSelected(true);
        }
        if ((value & 0x10) == 0x10) {
            text_thu.setSelected(true);
        }
        if ((value & 0x20) == 0x20) {
            text_fri.setSelected(true);
        }
        if ((value & 0x40) == 0x40) {
            text_sat.setSelected(true);
        }
    }

    public static class Builder {
        SelectRepeatDialog dialog;

        public Builder(Context context) {
            dialog = new SelectRepeatDialog(context);
        }

        public Builder setValue(int value){
            dialog.setSelectValue(value);
            return this;
        }

        public Builder setListener(onConfirmListener listener) {
            dialog.setmListener(listener);
            return this;
        }

        /**
         * Returns the instance made in the constructor, so repeated calls give the same dialog.
         */
        public SelectRepeatDialog build() {
            return dialog;
        }
    }

    public interface onConfirmListener {
        void onConfirm(int value);
    }
}
