package com.donkingliang.groupedadapter.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;

/**
 * Stand-in for GroupedRecyclerViewAdapter's GroupedLinearItemDecoration (served only by JitPack): in a vertical list,
 * a divider below each header, footer and child, each kind with its own height in pixels and drawable (none when the
 * height is 0 or the drawable is null).
 */
public class GroupedLinearItemDecoration extends RecyclerView.ItemDecoration {

    private final GroupedRecyclerViewAdapter adapter;
    private final int headerDividerSize;
    private final Drawable headerDivider;
    private final int footerDividerSize;
    private final Drawable footerDivider;
    private final int childDividerSize;
    private final Drawable childDivider;

    public GroupedLinearItemDecoration(GroupedRecyclerViewAdapter adapter, int headerDividerSize, Drawable headerDivider,
                                       int footerDividerSize, Drawable footerDivider,
                                       int childDividerSize, Drawable childDivider) {
        this.adapter = adapter;
        this.headerDividerSize = headerDividerSize;
        this.headerDivider = headerDivider;
        this.footerDividerSize = footerDividerSize;
        this.footerDivider = footerDivider;
        this.childDividerSize = childDividerSize;
        this.childDivider = childDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, 0, 0, position == RecyclerView.NO_POSITION ? 0 : dividerSize(adapter.getItemViewType(position)));
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            int type = adapter.getItemViewType(position);
            Drawable divider = type == GroupedRecyclerViewAdapter.TYPE_HEADER ? headerDivider
                    : type == GroupedRecyclerViewAdapter.TYPE_FOOTER ? footerDivider : childDivider;
            int size = dividerSize(type);
            if (divider != null && size > 0) {
                int top = child.getBottom() + (int) child.getTranslationY();
                divider.setBounds(child.getLeft(), top, child.getRight(), top + size);
                divider.draw(canvas);
            }
        }
    }

    private int dividerSize(int type) {
        return type == GroupedRecyclerViewAdapter.TYPE_HEADER ? headerDividerSize
                : type == GroupedRecyclerViewAdapter.TYPE_FOOTER ? footerDividerSize : childDividerSize;
    }
}
