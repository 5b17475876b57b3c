/*
 * Builds and immediately shows a time picker made of hour, minute and AM/PM wheels, all configured
 * from a DialogTimerPickerData object. setView fills the title, chooses 24-hour or 12-hour hour
 * labels, derives the preselected positions from timeMin when it is given, and wires the buttons.
 * Confirm hands the wheel positions to the data's confirmListener as hour, minute and an AM flag.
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
import com.velrivik.base.entity.DialogTimerPickerData;
import com.velrivik.base.utils.DialogUtil;
import com.velrivik.base.utils.TimeUtils;
import com.velrivik.base.views.wheel.WheelPicker;

import java.util.ArrayList;
import java.util.List;

public class TimePickerDialog extends Dialog {
    private View dialogView;

    public TimePickerDialog(@NonNull Context context, @NonNull DialogTimerPickerData data) {
        super(context, R.style.dialog_NoTitle);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_time_picker, null);
        if (getWindow() != null) {
            getWindow().setWindowAnimations(R.style.Dialog_Anim_Scale_center);
        }
        setContentView(dialogView);
        setCancelable(data.cancelable);
        setCanceledOnTouchOutside(data.canceledOnTouchOutside);
        setOnDismissListener(data.dismissListener);
        setView(data, dialogView);
        show();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    private void setView(DialogTimerPickerData data, View dialogView) {
        TextView text_title = dialogView.findViewById(R.id.tv_title);
        WheelPicker wpHour = dialogView.findViewById(R.id.wp_hour);
        WheelPicker wpMin = dialogView.findViewById(R.id.wp_min);
        WheelPicker wpAmOrPm = dialogView.findViewById(R.id.wp_am_or_pm);
        TextView confirm = dialogView.findViewById(R.id.btn_confirm);
        TextView cancel = dialogView.findViewById(R.id.btn_cancel);
        if (text_title != null) {
            if (!TextUtils.isEmpty(data.title))
                text_title.setText(data.title);
            else
                text_title.setVisibility(View.GONE);

            // A size of zero or less, or a color of -1, keeps the layout's styling.
            if (data.titleSize > 0)
                text_title.setTextSize(data.titleSize);

            if (data.titleColor != -1)
                text_title.setTextColor(data.titleColor);
        }

        // The AM/PM wheel is only hidden in 24-hour mode; it is still filled and still read on
        // confirm.
        if (data.is24Hour) {
            wpAmOrPm.setVisibility(View.GONE);
        } else {
            wpAmOrPm.setVisibility(View.VISIBLE);
        }

        // timeMin counts minutes since midnight. When it is -1, the caller's selectedHour,
        // selectedMin and isAM are used as given. In 24-hour mode 510 gives hour index 8.
        if (data.timeMin!= -1){
            // The results are written back into data, overwriting any selectedHour, selectedMin or
            // isAM the caller set.
            if (data.is24Hour){
                data.selectedHour = data.timeMin/60;
            }else {
                data.isAM = TimeUtils.minutesToAmOrPm(data.timeMin);
                // The 12-hour list starts at 01, so one is taken off the TimeUtils hour to get a
                // wheel position.
                data.selectedHour = TimeUtils.minutesToHalfHour(data.timeMin) - 1;
            }
            // The minute is the remainder after whole hours, so 510 gives 30.
            data.selectedMin = data.timeMin % 60;
        }

        List<String> hourList = new ArrayList<>();
        // Labels are zero-padded to two digits, 00 to 23 in 24-hour mode and 01 to 12 otherwise,
        // so a wheel position equals the hour in 24-hour mode and is one less in 12-hour mode.
        if (data.is24Hour) {
            for (int i = 0; i < 24; i++) {
                if (i<10) {
                    hourList.add("0"+i);
                } else {
                    hourList.add(""+i);
                }
            }
        } else {
            for (int i = 1; i <= 12; i++) {
                if (i<10) {
                    hourList.add("0"+i);
                } else {
                    hourList.add(""+i);
                }
            }
        }
        wpHour.setData(hourList);
        // selectedHour and selectedMin are used as list positions, not clock values.
        wpHour.setSelectedItemPosition(data.selectedHour);

        List<String> minList = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            if (i<10) {
                minList.add("0"+i);
            } else {
                minList.add(""+i);
            }
        }
        wpMin.setData(minList);
        wpMin.setSelectedItemPosition(data.selectedMin);

        List<String> amOrPmList = new ArrayList<>();
        amOrPmList.add("AM");
        amOrPmList.add("PM");
        wpAmOrPm.setData(amOrPmList);
        // Position 0 is AM and 1 is PM, matching how confirm decodes the flag.
        wpAmOrPm.setSelectedItemPosition(data.isAM?0:1);

        cancel.setOnClickListener(v -> {
            // Cancel goes through DialogUtil.dismissDialog rather than this dialog's own dismiss.
            DialogUtil.dismissDialog();
        });
        confirm.setOnClickListener(v -> {
            if (data.confirmListener!=null){
                // Converts positions back to clock values, so in 12-hour mode position 4 becomes
                // hour 5. Confirm does not dismiss the dialog itself, and nothing is reported when
                // confirmListener is null.
                int hour =  (data.is24Hour? wpHour.getCurrentItemPosition():wpHour.getCurrentItemPosition()+1);
                int min = wpMin.getCurrentItemPosition();
                boolean isAM=wpAmOrPm.getCurrentItemPosition()==0;
                data.confirmListener.onConfirm(hour,min,isAM);
            }
        });
    }
}
