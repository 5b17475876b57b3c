/*
 * Supplies a three-page pager for a color dialog: two pages built around a ColorPickerView and a
 * third listing a grouped palette read from the colorWheel.json asset. Every page reports picked
 * colors, page-change requests and taps on its background to one OnOperateListener; the adapter
 * never moves the pager itself. currentColor must be set before the palette page is built, because
 * it is passed to that page's ColorListAdapter only at creation.
 */
package com.velrivik.base.views.dialog.selectColor;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrivik.base.R;
import com.velrivik.base.utils.GetJsonDataUtil;
import com.velrivik.base.views.ColorPickerView;

import java.util.ArrayList;
import java.util.List;

class DialogPageAdapter extends PagerAdapter {
    private Context mContext;
    private OnOperateListener listener;
    /**
     * Read only when the palette page is instantiated.
     */
    private int currentColor;

    public DialogPageAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // Fixed at three, matching the three branches of instantiateItem.
        return 3;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Each page view serves as its own key object, since instantiateItem returns the view
        // itself.
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = null;
        if (position == 0) {
            view = View.inflate(mContext, R.layout.layout_color_page1, null);
            ((ColorPickerView) view.findViewById(R.id.cp_color)).setOnColorBackListener(color -> {
                if (listener != null) {
                    listener.onSelectColor(color);
                }
            });
            // Tapping the page root, outside any child that handles clicks, asks the listener to
            // close.
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClose();
                }
            });
            // Only the target index is reported; moving the pager is left to the listener.
            view.findViewById(R.id.go_next).setOnClickListener(v -> {
                if (listener != null) {
                    listener.onShowPage(1);
                }
            });
        } else if (position == 1) {
            view = View.inflate(mContext, R.layout.layout_color_page2, null);
            ((ColorPickerView) view.findViewById(R.id.cp_color)).setOnColorBackListener(color -> {
                if (listener != null) {
                    listener.onSelectColor(color);
                }
            });
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClose();
                }
            });
            // Page 1 can move forward to the palette page or back to page 0.
            view.findViewById(R.id.go_next).setOnClickListener(v -> {
                if (listener != null) {
                    listener.onShowPage(2);
                }
            });
            view.findViewById(R.id.go_back).setOnClickListener(v -> {
                if (listener != null) {
                    listener.onShowPage(0);
                }
            });
        } else {
            // The asset is read and parsed again each time this page is instantiated.
            GetJsonDataUtil getJsonDataUtil = new GetJsonDataUtil();
            String assetsJson = getJsonDataUtil.getJson(mContext, "colorWheel.json");
            List<ColorItem> colorItems = new Gson().fromJson(assetsJson, new TypeToken<List<ColorItem>>() {
            }.getType());

            // Each group is flattened into its header followed by its colors; a group with three
            // colors adds four entries, and ColorListAdapter positions follow this order.
            List<Object> stringList = new ArrayList<>();
            for (int i = 0; i < colorItems.size(); i++) {
                ColorItem item = colorItems.get(i);
                stringList.add(item);
                for (String s : item.getColors()) {
                    stringList.add(s);
                }
            }
            ColorListAdapter colorListAdapter = new ColorListAdapter(mContext, stringList);
            // Later calls to this class's setCurrentColor do not reach a palette page that already
            // exists.
            colorListAdapter.setCurrentColor(currentColor);

            // Five columns: headers span all five so each starts its own row, while swatches take
            // one cell, five per row.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 5);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = colorListAdapter.getItemViewType(position);
                    switch (type) {
                        case ColorListAdapter.TITLE:
                            return 5;
                        case ColorListAdapter.CONTENT:
                            return 1;
                    }
                    return -1;
                }
            });
            view = View.inflate(mContext, R.layout.layout_color_page3, null);
            ((RecyclerView) view.findViewById(R.id.color_list)).setLayoutManager(gridLayoutManager);
            ((RecyclerView) view.findViewById(R.id.color_list)).addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Every item, headers included, gets the dp8 gap below it.
                    outRect.bottom = mContext.getResources().getDimensionPixelOffset(R.dimen.dp8);
                }
            });
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClose();
                }
            });
            ((RecyclerView) view.findViewById(R.id.color_list)).setAdapter(colorListAdapter);
            // Palette picks go out through the same onSelectColor as the picker pages.
            colorListAdapter.setListener(color -> {
                if (listener != null) {
                    listener.onSelectColor(color);
                }
            });
            // The palette page can only step back to page 1.
            view.findViewById(R.id.go_back).setOnClickListener(v -> {
                if (listener != null) {
                    listener.onShowPage(1);
                }
            });

        }
        container.addView(view);
        return view;

    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the view that instantiateItem added and returned.
        container.removeView((View) object);
    }


    public void setListener(OnOperateListener listener) {
        this.listener = listener;
    }

    public void setCurrentColor(int currentColor) {
        this.currentColor = currentColor;
    }

    public interface OnOperateListener {
        void onSelectColor(int color);

        void onShowPage(int position);

        void onClose();
    }
}
