/*
 * Builds a settings row from its layout resource and styled attributes: the title and right-hand
 * text are set once from XML, and show_switch decides whether the switch or the text is visible,
 * never both. Afterwards only the right side changes, through the text and checked accessors, and
 * the check listener is handed straight to the switch.
 */
package com.velrivik.base.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.velrivik.base.R;

/**
 * A settings row: a title at the start, and at the end either a value text with an arrow or a
 * switch (attribute show_switch).
 */
public class ItemSettingOption extends LinearLayout {
    private final TextView tvRight;
    private final Switch swRight;

    public ItemSettingOption(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attached to this layout, so the inflated row views become its children and findViewById
        // finds them.
        LayoutInflater.from(context).inflate(R.layout.layout_item_setting_option, this, true);
        TextView tvTitle = findViewById(R.id.tv_option_title);
        tvRight = findViewById(R.id.tv_option_value);
        swRight = findViewById(R.id.sw_option);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ItemSettingOption);
        // A missing attribute gives null, which TextView shows as empty text.
        tvTitle.setText(ta.getString(R.styleable.ItemSettingOption_title));
        tvRight.setText(ta.getString(R.styleable.ItemSettingOption_right_text));
        boolean showSwitch = ta.getBoolean(R.styleable.ItemSettingOption_show_switch, false);
        ta.recycle();
        swRight.setVisibility(showSwitch ? View.VISIBLE : View.GONE);
        tvRight.setVisibility(showSwitch ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns the text even while the switch is shown instead.
     */
    public String getRightText() {
        return tvRight.getText().toString();
    }

    public void setRightText(String text) {
        tvRight.setText(text);
    }

    public boolean isRightChecked() {
        return swRight.isChecked();
    }

    public void setRightChecked(boolean checked) {
        swRight.setChecked(checked);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        swRight.setOnCheckedChangeListener(listener);
    }
}
