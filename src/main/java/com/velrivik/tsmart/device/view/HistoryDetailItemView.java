/*
 * Compound row view that inflates a layout with an icon, a title, a value and a coloured polygon
 * indicator, optionally prefilled from XML attributes. The constructor reads the attributes into
 * fields, inflates the child layout, and init binds the child views and pushes each attribute that
 * was set through the public setters before the child is added. Name, value and colour setters
 * keep field and view in step, so their getters return the last value set.
 */
package com.velrivik.tsmart.device.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import com.velrivik.base.views.polygonView.PolygonView;
import com.velrivik.tsmart.device.R;

public class HistoryDetailItemView extends RelativeLayout {

    /**
     * -1 marks an unset image or colour attribute; init skips it.
     */
    @DrawableRes
    private int itemImage = -1;
    private String itemName;
    private String itemValue;
    @ColorRes
    private int stateColor = -1;

    private ImageView ivItemImage;
    private TextView tvItemName;
    private TextView tvItemValue;
    private PolygonView indicator;

    public HistoryDetailItemView(Context context) {
        this(context, null);
    }

    public HistoryDetailItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HistoryDetailItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Without attrs, as in code-only construction, the fields keep their defaults and init
        // applies nothing.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HistoryDetailItemView);
            itemImage = ta.getResourceId(R.styleable.HistoryDetailItemView_item_image, -1);
            itemName = ta.getString(R.styleable.HistoryDetailItemView_item_name);
            itemValue = ta.getString(R.styleable.HistoryDetailItemView_item_value);
            // Stored as a colour resource id and handed to setPolygonColor as is.
            stateColor = ta.getResourceId(R.styleable.HistoryDetailItemView_item_color, -1);
            // Recycling must follow the last read, as the TypedArray is returned for reuse.
            ta.recycle();
        }
        // attachToRoot false resolves layout params against this RelativeLayout while the child is
        // added explicitly after init binds it.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_history_detail, this, false);
        init(view);
        addView(view);
    }

    private void init(View view) {
        ivItemImage = view.findViewById(R.id.iv_item_history_detail);
        tvItemName = view.findViewById(R.id.tv_item_title);
        tvItemValue = view.findViewById(R.id.tv_item_value);
        indicator = view.findViewById(R.id.polygon_view);

        if (itemImage != -1) {
            setItemImage(itemImage);
        }
        if (itemName != null) {
            setItemName(itemName);
        }
        if (itemValue != null) {
            setItemValue(itemValue);
        }
        if (stateColor != -1) {
            setStateColor(stateColor);
        }
    }

    public void setItemImage(int resId) {
        ivItemImage.setImageResource(resId);
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String str) {
        itemName = str;
        tvItemName.setText(str);
    }

    /**
     * Resolves the string resource, then delegates so the field and text are set together.
     */
    public void setItemName(int strId) {
        String itemName = getContext().getString(strId);
        setItemName(itemName);
    }

    public String getItemValue() {
        return itemValue;
    }

    public void setItemValue(String str) {
        itemValue = str;
        tvItemValue.setText(str);
    }

    public void setItemValue(int strId) {
        String itemValue = getContext().getString(strId);
        setItemValue(itemValue);
    }

    public int getStateColor() {
        return stateColor;
    }

    /**
     * Setting a colour also makes the indicator visible; setStateColorVisibility can hide it
     * again.
     */
    public void setStateColor(int stateColor) {
        this.stateColor = stateColor;
        indicator.setPolygonColor(stateColor);
        setStateColorVisibility(VISIBLE);
    }

    public void setStateColorVisibility(int visibility) {
        indicator.setVisibility(visibility);
    }
}
