/*
 * Shows a dialog with a grid of styles and a grid of the chosen style's effects, editing
 * entity.comboDto in place as the user taps. Choosing a style writes its id, name and number into
 * comboDto, swaps the effect grid's list and preselects that style's first effect; choosing an
 * effect writes its fields. Confirm hands the same comboDto to optionSelectedListener and
 * dismisses through DialogUtil. The constructor shows the dialog itself, then widens the window
 * and sets its dim.
 */
package com.velrivik.base.views.optionSelected;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.R;
import com.velrivik.base.entity.DialogComboEffectData;
import com.velrivik.base.net.entity.DiyStyleEntity;
import com.velrivik.base.utils.DialogUtil;

import java.util.ArrayList;

public class OptionComboEffectDialog extends Dialog {

    private View dialogView;
    private Context mContext;

    public OptionComboEffectDialog(@NonNull Context context, @NonNull DialogComboEffectData entity) {
        super(context, R.style.dialog_NoTitle);

        mContext = context;

        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_combo_effect, null);
        setContentView(dialogView);
        // Cancel behavior and the dismiss listener all come from the caller's entity.
        setCancelable(entity.cancelable);
        setCanceledOnTouchOutside(entity.canceledOnTouchOutside);
        setOnDismissListener(entity.dismissListener);
        setView(entity, dialogView);
        // The dialog appears on construction; window attributes are changed after show so they
        // apply to the shown window.
        show();

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    private void setView(DialogComboEffectData entity, View view) {
        RecyclerView rcvStyleMain = view.findViewById(R.id.rv_style_main);
        RecyclerView rcvStyleSub = view.findViewById(R.id.rv_style_sub);

        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps have already changed comboDto, so cancelling does not restore its earlier
                // values.
                DialogUtil.dismissDialog();
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The object passed is the comboDto that the style and effect taps have been
                // editing.
                entity.optionSelectedListener.onConfirm(entity.comboDto);
                DialogUtil.dismissDialog();
            }
        });

        // Both grids mark their selection by id, not by position.
        OptionStyleAdapter styleMainAdapter = new OptionStyleAdapter(getContext(), entity.styles, entity.comboDto.getStyleId());
        styleMainAdapter.setSelectedIndex(entity.comboDto.getStyleId());

        rcvStyleMain.setAdapter(styleMainAdapter);
        rcvStyleMain.setLayoutManager(new GridLayoutManager(getContext(), 3));

        // The first effect list belongs to the style whose id matches comboDto; if none matches,
        // the effect grid starts empty.
        DiyStyleEntity styleEntity = getStyle(entity.styles, entity.comboDto.getStyleId());
        ArrayList<DiyStyleEntity.EffectListBean> list = new ArrayList<>();
        if (styleEntity != null)
            list.addAll(styleEntity.getEffectList());

        OptionEffectAdapter styleSubAdapter = new OptionEffectAdapter(getContext(), list, entity.comboDto.getEffectsTypeId());
        styleSubAdapter.setSelectedIndex(entity.comboDto.getEffectsTypeId());

        rcvStyleSub.setAdapter(styleSubAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Names longer than 12 characters take two of the three columns; a 13-character
                // name spans 2 cells, a 12-character one 1.
                if (styleSubAdapter.getItem(position).getEffectsTypeName().length() > 12) {
                    return 2;
                } else {
                    return 1;
                }

            }
        });
        rcvStyleSub.setLayoutManager(layoutManager);

        styleMainAdapter.setItemClickListener(item -> {
            entity.comboDto.setStyleId(item.getStyleId());
            entity.comboDto.setStyleName(item.getStyleName());
            entity.comboDto.setStyleNumber(item.getStyleNumber());
            styleSubAdapter.updateList(item.getEffectList());

            // With an empty effect list, comboDto keeps the previous effect's id, name and number.
            if (item.getEffectList().size() != 0) {
                entity.comboDto.setEffectsTypeId(item.getEffectList().get(0).getEffectsTypeId());
                entity.comboDto.setEffectsTypeName(item.getEffectList().get(0).getEffectsTypeName());
                entity.comboDto.setEffectNumber(item.getEffectList().get(0).getEffectNumber());
                styleSubAdapter.setSelectedIndex(item.getEffectList().get(0).getEffectsTypeId());
            }


        });

        styleSubAdapter.setItemClickListener(item -> {
            entity.comboDto.setEffectsTypeId(item.getEffectsTypeId());
            entity.comboDto.setEffectsTypeName(item.getEffectsTypeName());
            entity.comboDto.setEffectNumber(item.getEffectNumber());
        });


    }

    /**
     * Linear search by equals on style id, returning the first match or null; each style's id must
     * be non-null for the equals call.
     */
    private DiyStyleEntity getStyle(ArrayList<DiyStyleEntity> list, String id) {
        DiyStyleEntity temp = null;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getStyleId().equals(id))
                return list.get(i);
        }
        return temp;
    }
}
