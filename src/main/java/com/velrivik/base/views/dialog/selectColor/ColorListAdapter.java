/*
 * Shows a flat list that mixes ColorItem group headers with color strings as swatches, choosing
 * each row's layout from the element's runtime class. Swatch rows turn their string into a color,
 * paint a PolygonView with it, and check the row's CheckBox when that color equals currentColor. A
 * swatch tap reports the color to the listener, then stores it as currentColor and rebinds every
 * row so the check mark moves. The check mark's drawable is picked from the swatch's luminance so
 * it stays visible.
 */
package com.velrivik.base.views.dialog.selectColor;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.R;
import com.velrivik.base.views.polygonView.PolygonView;

import java.util.ArrayList;
import java.util.List;

/**
 * 得到一个包含分类信息的颜色集合,需要进行分类型的颜色加载
 *
 */
class ColorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType; DialogPageAdapter's span lookup also switches
     * on them.
     */
    public final static int TITLE = 0;
    public final static int CONTENT = 1;
    private OnItemColorSelectListener listener;
    /**
     * ARGB int compared with each parsed swatch; it stays 0 until setCurrentColor is called.
     */
    private int currentColor;

    private List<Object> items = new ArrayList<>();
    private Context context;

    /**
     * The list is kept as given, not copied; each entry must be a ColorItem header or a String
     * that Color.parseColor accepts.
     */
    public ColorListAdapter(Context context, List<Object> list) {
        items = list;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case TITLE:
                holder = new TitleHolder(inflater.inflate(R.layout.dialog_color_list_title, parent, false));
                break;
            case CONTENT:
                holder = new ColorHolder(inflater.inflate(R.layout.dialog_color_list_content, parent, false));
                ((ColorHolder) holder).colorView.setOnClickListener(v -> {
                    // A tap does nothing without a listener; with one, the listener hears the
                    // color first, then setCurrentColor redraws the checks.
                    if (listener != null) {
                        listener.onSelect(((PolygonView) v).getPolyGonColor());
                        setCurrentColor(((PolygonView) v).getPolyGonColor());
                    }
                });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TITLE:
                ((TitleHolder) holder).title.setText(((ColorItem) items.get(position)).getName());
                break;
            case CONTENT:
                // Color.parseColor throws IllegalArgumentException on bad input; "#FF0000" gives
                // 0xFFFF0000 with full alpha, so currentColor must carry the same alpha to match.
                int color = Color.parseColor((String) items.get(position));
                ((ColorHolder) holder).colorView.setPolygonColor(color);
                initCheckBoxHookColor(((ColorHolder) holder).checkBox, color);
                ((ColorHolder) holder).checkBox.setChecked(color == currentColor);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the element's class: any ColorItem is a header and any String
        // is a swatch.
        int type = -1;
        if (items.get(position) instanceof ColorItem) {
            type = TITLE;
        } else if (items.get(position) instanceof String) {
            type = CONTENT;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(OnItemColorSelectListener listener) {
        this.listener = listener;
    }

    public void setCurrentColor(int currentColor) {
        this.currentColor = currentColor;
        // Every row is rebound so the old swatch loses its check as well as the new one gaining
        // it.
        notifyDataSetChanged();
    }

    public interface OnItemColorSelectListener {
        void onSelect(int color);
    }


    private class ColorHolder extends RecyclerView.ViewHolder {
        PolygonView colorView;
        CheckBox checkBox;

        public ColorHolder(@NonNull View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.color);
            checkBox = itemView.findViewById(R.id.cb_color);
        }
    }

    private class TitleHolder extends RecyclerView.ViewHolder {
        TextView title;

        public TitleHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }

    /**
     * 选择颜色的时候的勾需要根据选中的背景颜色而改变颜色*
     */
    private void initCheckBoxHookColor(CheckBox cb, int color) {
        // Luminance runs from 0 to 1; white (1.0) gets the black check and pure red (about 0.21)
        // gets the white one.
        if (ColorUtils.calculateLuminance(color) >= 0.5) {
            //这个颜色被认为是白色的，使用黑色的钩
            cb.setBackgroundResource(R.drawable.selector_for_color_choose_black);
        } else {
            //白色钩
            cb.setBackgroundResource(R.drawable.selector_for_color_choose_white);
        }
    }

}
