/*
 * Shows a single-choice list dialog built from DialogOptionSelectedData, with an optional title
 * and a close button. Tapping a row dismisses the dialog through DialogUtil and then reports the
 * row's position to the optional listener. As with the combo dialog, the constructor shows the
 * dialog and then sets full width and a 0.8 dim.
 */
package com.velrivik.base.views.optionSelected;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.R;
import com.velrivik.base.entity.DialogOptionSelectedData;
import com.velrivik.base.utils.DialogUtil;

public class OptionSelectedDialog extends Dialog {

    private View dialogView;

    public OptionSelectedDialog(@NonNull Context context, @NonNull DialogOptionSelectedData entity) {
        super(context, R.style.dialog_NoTitle);

        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_multi_selected, null);
        setContentView(dialogView);
        setCancelable(entity.cancelable);
        setCanceledOnTouchOutside(entity.canceledOnTouchOutside);
        setOnDismissListener(entity.dismissListener);
        setView(entity, dialogView);
        show();

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    private void setView(DialogOptionSelectedData entity, View view) {
        TextView tvTitle = view.findViewById(R.id.tv_title);
        ImageView imgCancel = view.findViewById(R.id.btn_cancel);
        RecyclerView rcvOption = view.findViewById(R.id.rcv_option);

        // The title is optional: a null or empty title hides the view instead of showing blank
        // space.
        if (tvTitle != null) {
            if (!TextUtils.isEmpty(entity.title)) {
                tvTitle.setText(entity.title);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
        }

        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.dismissDialog();
            }
        });

        // selectedIndex tells OptionAdapter which row to mark at the start.
        OptionAdapter optionAdapter = new OptionAdapter(getContext(), entity.options, entity.selectedIndex);
        rcvOption.setAdapter(optionAdapter);
        rcvOption.setLayoutManager(new LinearLayoutManager(getContext()));

        // The dialog is dismissed before the listener runs, and the reported value is the tapped
        // row's adapter position.
        optionAdapter.setOnRvItemClickListener((view1, position) -> {
            DialogUtil.dismissDialog();
            if (entity.optionSelectedListener != null)
                entity.optionSelectedListener.onOptionSelected(position);
        });


    }
}
