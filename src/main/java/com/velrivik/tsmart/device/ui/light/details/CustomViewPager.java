/*
 * A ViewPager whose height follows one chosen page and whose swiping can be turned off. Pages are
 * registered by position with setViewForPosition. onMeasure measures the registered page at
 * currentIndex with no height limit, then forces the pager to exactly that height. resetHeight
 * selects the page and pushes the last measured height into the layout params. Swipes stay off
 * until setScroll(true).
 */
package com.velrivik.tsmart.device.ui.light.details;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class CustomViewPager extends ViewPager {
    //是否可以滑动
    private boolean isScroll;
    /**
     * Keyed by page position; a second view for the same position replaces the first.
     */
    private HashMap<Integer, View> mChildrenViews = new LinkedHashMap<>();
    private int height;
    /**
     * 当前的位置
     */
    private int currentIndex ;

    public CustomViewPager(@NonNull Context context) {
        super(context);
        isScroll = false;
    }

    public CustomViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View childAt;
        // Compares the count of registered pages with a position key. If the page at currentIndex
        // is missing, the height from the previous measure is kept, which is 0 at first.
        if (mChildrenViews.size() > currentIndex) {
            childAt = mChildrenViews.get(currentIndex);
            if (childAt != null) {
                childAt.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = childAt.getMeasuredHeight();
            }
        }

        // This local shadows the field, which is why the stored height is read as this.height.
        int height;
        if (mChildrenViews.size() != 0) {
            height = MeasureSpec.makeMeasureSpec(this.height, MeasureSpec.EXACTLY);
        } else {
            height = heightMeasureSpec;
        }

        super.onMeasure(widthMeasureSpec, height);
    }

    public void resetHeight(int current) {
        Log.i("ViewPageLog", "height == " + height);
        this.currentIndex = current;
        // The height applied is whatever onMeasure last stored, which can belong to the previously
        // selected page until the next measure pass.
        if (mChildrenViews.size() > current) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            } else {
                layoutParams.height = height;
            }
            setLayoutParams(layoutParams);
        }
    }

    public void setViewForPosition(View view, int position) {
        mChildrenViews.put(position, view);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isScroll) {
            return super.onInterceptTouchEvent(event);
        } else {
            // Returning false lets child views receive touches while swiping is off. onTouchEvent
            // then consumes whatever reaches the pager, so it never starts a drag.
            return false;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isScroll) {
            return super.onTouchEvent(event);
        } else {
            return true;
        }
    }

    /**
     * 设置是否可以左右滑动切换 true 可以滑动切换  false 禁止左右滑动切换
     *
     * @param scroll
     */
    public void setScroll(boolean scroll) {
        isScroll = scroll;
    }
}
