/*
 * Shows an hour and minute picker, with an AM/PM picker added in 12-hour mode, and reports the
 * chosen time in 24-hour form. The constructor stores the starting hour, minute and mode before
 * initView runs, because initView reads them to fill the pickers and preselect their items. Save
 * parses the selected labels back into numbers, converts a 12-hour choice to 0 to 23, calls the
 * listener if one is set and dismisses; cancel dismisses without calling it. The Builder returns
 * the dialog unshown.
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
import com.velrivik.base.views.PickerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TimerSelectDialog extends Dialog {
    View view;
    private OnConfirmListener mListener;
    private TextView tvTitle;
    private PickerView hourPKView, minutePKView, AmPmPKView;
    private boolean is24Hour;
    private boolean isPm = false;
    private int selectHour, selectMinute;

    /**
     * Pads numbers to two digits, so 7 becomes "07"; the save handler parses these labels back
     * with Integer.parseInt.
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("00");

    public TimerSelectDialog(@NonNull Context context, int selectHour, int selectMinute, boolean is24Hour) {
        super(context, R.style.dialog_NoTitle);
        this.is24Hour = is24Hour;
        this.selectHour = selectHour;
        this.selectMinute = selectMinute;
        view = LayoutInflater.from(context).inflate(R.layout.dialog_select_timer, null);
        if (getWindow() != null) {
            getWindow().setWindowAnimations(R.style.Dialog_Anim_Scale_center);
        }
        setContentView(view);
        initView();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        view.findViewById(R.id.scene_cancel).setOnClickListener(view -> {
            hourPKView.onDestroy();
            minutePKView.onDestroy();
            dismiss();
        });
        view.findViewById(R.id.scene_save).setOnClickListener(view -> {
            if (mListener != null) {
                if (is24Hour) {
                    int hour = Integer.parseInt(hourPKView.getSelectText());
                    int minute = Integer.parseInt(minutePKView.getSelectText());
                    mListener.onConfirm(hour, minute);
                } else {
                    // The label is compared without regard to case, so only the AM entry counts as
                    // morning.
                    boolean isAm = AmPmPKView.getSelectText().equalsIgnoreCase("AM");
                    int min = Integer.parseInt(minutePKView.getSelectText());
                    int hour = 0;
                    // 12 AM maps to 0 and other AM hours stay as they are; PM adds 12 except at
                    // 12, so 3 PM gives 15 and 12 PM gives 12.
                    if (isAm) {
                        hour = Integer.parseInt(hourPKView.getSelectText());
                        if (hour == 12) hour = 0;
                    } else {
                        hour = Integer.parseInt(hourPKView.getSelectText());
                        if (hour != 12) {
                            hour += 12;
                        }
                    }
                    mListener.onConfirm(hour, min);
                }
            }
            dismiss();
        });
    }

    private void initView() {
        hourPKView = view.findViewById(R.id.pk_hour);
        minutePKView = view.findViewById(R.id.pk_minute);
        AmPmPKView = view.findViewById(R.id.pk_am);
        tvTitle = view.findViewById(R.id.text_title);

        // In 24-hour mode the labels 00 to 23 sit at positions equal to the hour, so selectHour is
        // used directly.
        if (is24Hour) {
            List<String> data = new ArrayList<>();
            for (int i = 0; i <= 23; i++) {
                data.add(mDecimalFormat.format(i));
            }
            hourPKView.setDataList(data);
            hourPKView.setSelected(selectHour);
        } else {
            // Converts a 0 to 23 hour to a position in the 01 to 12 list: 13 gives 0, 12 gives 11,
            // 0 gives 11 and 5 gives 4. The flag here is true only for hours above 12.
            boolean isAM = selectHour > 12;
            List<String> data = new ArrayList<>();
            for (int i = 1; i <= 12; i++) {
                data.add(mDecimalFormat.format(i));
            }
            hourPKView.setDataList(data);
            hourPKView.setSelected(isAM ? selectHour - 13 : (selectHour == 0 ? 11 : selectHour - 1));

            // Hours 12 and above start on PM and earlier ones on AM, so 12 starts at 12 PM and 0
            // at 12 AM.
            isPm = !(selectHour <= 11);
            List<String> data2 = new ArrayList<>();
            data2.add("AM");
            data2.add("PM");
            AmPmPKView.setVisibility(View.VISIBLE);
            AmPmPKView.setCanScrollLoop(false);
            AmPmPKView.setDataList(data2);
            AmPmPKView.setSelected(isPm ? 1 : 0);
        }

        List<String> data = new ArrayList<>();
        for (int i = 0; i <= 59; i++) {
            data.add(mDecimalFormat.format(i));
        }
        minutePKView.setDataList(data);
        // selectMinute is used as a position in the 00 to 59 list, so it equals the minute shown.
        minutePKView.setSelected(selectMinute);
    }

    private void setConfirmListener(OnConfirmListener listener) {
        this.mListener = listener;
    }

    /**
     * Writes into the layout's own title view and is reached through the Builder.
     */
    private void setTitle(String title) {
        tvTitle.setText(title);
    }

    public static class Builder {
        private TimerSelectDialog dialog;

        public Builder(Context context, int selectHour, int selectMinute, boolean is24Hour) {
            dialog = new TimerSelectDialog(context, selectHour, selectMinute, is24Hour);
        }

        public Builder setTitle(String title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setConfirmListener(OnConfirmListener listener) {
            dialog.setConfirmListener(listener);
            return this;
        }

        public TimerSelectDialog builder() {
            return dialog;
        }
    }

    public interface OnConfirmListener {
        void onConfirm(int hour, int minute);
    }
}
