/*
 * Shows one labeled measurement: a RelativeLayout that inflates layout_single_scale_data as its
 * only child and drives the name TextView, value TextView and PolygonView inside it. The
 * constructor reads the optional data_name, data_value and state_color attributes, then init finds
 * the child views and applies whichever were given through the same public setters callers use
 * later. Each setter keeps its value in a field for the getters and updates the view at once.
 */
package com.velrivik.tsmart.device.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.velrivik.base.views.polygonView.PolygonView;
import com.velrivik.tsmart.device.R;

public class ScaleDataView extends RelativeLayout {
    private TextView tvDataName, tvDataValue;
    private PolygonView level;
    private String dataNameStr, dataValueStr;
    /**
     * -1 means no color; getResourceId returns it when state_color is absent.
     */
    @ColorRes private int stateColor = -1;

    public ScaleDataView(Context context) {
        this(context, null);
    }

    public ScaleDataView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleDataView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (attrs != null){
            // Read before inflation so init can apply the values once the child views exist.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScaleDataView);
            dataNameStr = typedArray.getString(R.styleable.ScaleDataView_data_name);
            dataValueStr = typedArray.getString(R.styleable.ScaleDataView_data_value);
            stateColor = typedArray.getResourceId(R.styleable.ScaleDataView_state_color, -1);
            typedArray.recycle();
        }
        // With attachToRoot false the layout root gets params from this parent but is not
        // attached; the explicit addView below adds it exactly once.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_single_scale_data, this, false);
        init(view);
        addView(view);
    }

    private void init(View view) {
        // The setters dereference these fields, so none may run before init.
        tvDataName = view.findViewById(R.id.tv_data_name);
        tvDataValue  = view.findViewById(R.id.tv_data_value);
        level  = view.findViewById(R.id.level);

        if (dataNameStr != null){
            setDataName(dataNameStr);
        }
        if (dataValueStr != null){
            setDataValue(dataValueStr);
        }
        // With no AttributeSet the field keeps its -1 default, so no color is applied.
        if (stateColor != -1){
            setStateColor(stateColor);
        }
    }

    public String getDataNameStr() {
        return dataNameStr;
    }

    public void setDataName(String dataNameStr) {
        this.dataNameStr = dataNameStr;
        tvDataName.setText(dataNameStr);
    }

    /**
     * Resolves the string resource and delegates, so the field holds the text rather than the id.
     */
    public void setDataName(@StringRes int dataNameStr) {
        setDataName(getContext().getString(dataNameStr));
    }

    public String getDataValueStr() {
        return dataValueStr;
    }

    public void setDataValue(String dataValueStr) {
        this.dataValueStr = dataValueStr;
        tvDataValue.setText(dataValueStr);
    }

    public void setDataValue(@StringRes int dataValueStr) {
        setDataValue(getContext().getString(dataValueStr));
    }

    public int getStateColor() {
        return stateColor;
    }

    /**
     * Takes a color resource id, not a color value; applying one also shows the polygon, which
     * setStateColorVisibility can hide again.
     */
    public void setStateColor(@ColorRes int stateColor) {
        this.stateColor = stateColor;
        level.setPolygonColor(this.stateColor);
        setStateColorVisibility(VISIBLE);
    }

    public void setStateColorVisibility(int visibility){
        level.setVisibility(visibility);
    }
}
