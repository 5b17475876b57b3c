/*
 * Shows three theme choices with one marked as selected, and reports the choice as an index when
 * one is tapped. Each tap updates the marks, calls the optional listener and dismisses, while the
 * close icon dismisses silently. The Builder can move the mark with setSelectIndex before the
 * caller shows the dialog returned by builder().
 */
package com.velrivik.base.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velrivik.base.R;

public class SelectThemeDialog extends Dialog implements View.OnClickListener {

    private View view;
    private TextView tv_light;
    private TextView tv_dark;
    private TextView tv_system;
    private OnSelectListener listener;

    public SelectThemeDialog(@NonNull Context context) {
        super(context, R.style.dialog_NoTitle);
        view = LayoutInflater.from(context).inflate(R.layout.dialog_theme_select, null);
        if (getWindow() != null) {
            getWindow().setWindowAnimations(R.style.Dialog_Anim_Scale_center);
        }
        setContentView(view);
        initView();
        // Back closes the dialog but a tap outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }

    private void initView() {
        ImageView imageView = view.findViewById(R.id.iv_close);
        tv_light = view.findViewById(R.id.them_light);
        tv_dark = view.findViewById(R.id.them_dark);
        tv_system = view.findViewById(R.id.them_system);
        // The light option is marked by default until setSelectIndex changes it.
        tv_light.setSelected(true);
        imageView.setOnClickListener(v -> dismiss());
        tv_light.setOnClickListener(this);
        tv_dark.setOnClickListener(this);
        tv_system.setOnClickListener(this);
    }

    private void setSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Maps the tapped view to 1 for light, 2 for dark and 3 for system; any other view leaves
        // 0.
        int select = 0;
        if (v == tv_light) {
            select = 1;
        }
        if (v == tv_dark) {
            select = 2;
        }
        if (v == tv_system) {
            select = 3;
        }
        setSelectIndex(select);
        // The listener is optional; without one the tap only moves the mark and closes the dialog.
        if (this.listener != null) listener.onSelect(select);
        dismiss();
    }

    private void setSelectIndex(int index) {
        // Exactly one view is marked for indexes 1 to 3; 0 or any other value clears all three.
        tv_light.setSelected(index == 1);
        tv_dark.setSelected(index == 2);
        tv_system.setSelected(index == 3);
    }

    public static class Builder {
        private SelectThemeDialog dialog;

        public Builder(Context mContext) {
            dialog = new SelectThemeDialog(mContext);
        }

        public Builder setSelectIndex(int index) {
            dialog.setSelectIndex(index);
            return this;
        }

        public Builder setSelectListener(OnSelectListener listener) {
            dialog.setSelectListener(listener);
            return this;
        }

        /**
         * Returns the configured dialog without showing it.
         */
        public SelectThemeDialog builder() {
            return dialog;
        }
    }

    public interface OnSelectListener {
        void onSelect(int index);
    }
}
