/*
 * Imitates the XTabLayout library as a horizontally scrolling row of text tabs, where one selected
 * tab is drawn in dark text over a bar. Selecting a tab redraws the old and new tab, scrolls the
 * new one toward the centre and then notifies a copy of the listener list. Measuring splits the
 * width evenly among displayNum tabs, or among all tabs when displayNum is zero.
 * setupWithViewPager rebuilds the tabs from the adapter's page titles. It then adds a page
 * listener and a tab listener so that the pager's current page and the selected tab follow each
 * other.
 */
package com.androidkun.xtablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for XTabLayout (com.androidkun:XTabLayout, served by no registry here): a scrollable strip of text tabs.
 * The selected tab shows in dark text over an indicator bar. setxTabDisplayNum(n) makes each tab a 1/n of the strip's
 * width (by default all tabs share it); setupWithViewPager links the tabs to a ViewPager's pages both ways.
 */
public class XTabLayout extends HorizontalScrollView {

    private static final int SELECTED_COLOR = Color.rgb(0x22, 0x22, 0x22);
    private static final int NORMAL_COLOR = Color.rgb(0x99, 0x99, 0x99);

    private final LinearLayout strip;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private Tab selectedTab;
    private int displayNum;
    private ViewPager viewPager;
    private TabLayoutOnPageChangeListener pageChangeListener;
    private OnTabSelectedListener pagerTabListener;

    public XTabLayout(Context context) {
        this(context, null);
    }

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /** One tab: its text and its place in the strip. */
    public class Tab {
        private final TabView view = new TabView(getContext(), this);
        private int position = -1;

        public Tab setText(CharSequence text) {
            view.setText(text);
            return this;
        }

        public int getPosition() {
            return position;
        }

        public void select() {
            selectTab(this);
        }

        public boolean isSelected() {
            return selectedTab == this;
        }
    }

    public Tab newTab() {
        return new Tab();
    }

    /** Adds the tab at the end; the first tab added is selected. */
    public void addTab(Tab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        strip.addView(tab.view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        if (selectedTab == null) {
            selectTab(tab);
        }
    }

    public void removeAllTabs() {
        tabs.clear();
        strip.removeAllViews();
        selectedTab = null;
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public int getSelectedTabPosition() {
        return selectedTab != null ? selectedTab.position : -1;
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.remove(listener);
    }

    /** How many tabs fill the strip's width; 0 (the default) fits all of them. */
    public void setxTabDisplayNum(int displayNum) {
        this.displayNum = displayNum;
        requestLayout();
    }

    /** Makes one tab per page, titled by the adapter, and keeps the selected tab and the current page in step. */
    public void setupWithViewPager(ViewPager pager) {
        if (viewPager != null && pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        if (pagerTabListener != null) {
            removeOnTabSelectedListener(pagerTabListener);
        }
        viewPager = pager;
        removeAllTabs();
        PagerAdapter adapter = pager.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                addTab(newTab().setText(adapter.getPageTitle(i)));
            }
            selectTab(getTabAt(pager.getCurrentItem()));
        }
        pageChangeListener = new TabLayoutOnPageChangeListener(this);
        pager.addOnPageChangeListener(pageChangeListener);
        pagerTabListener = new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        };
        addOnTabSelectedListener(pagerTabListener);
    }

    void selectTab(Tab tab) {
        if (tab == null) {
            return;
        }
        Tab previous = selectedTab;
        List<OnTabSelectedListener> current = new ArrayList<>(listeners);
        if (previous == tab) {
            for (OnTabSelectedListener listener : current) {
                listener.onTabReselected(tab);
            }
            return;
        }
        selectedTab = tab;
        if (previous != null) {
            previous.view.refresh();
            for (OnTabSelectedListener listener : current) {
                listener.onTabUnselected(previous);
            }
        }
        tab.view.refresh();
        smoothScrollTo(tab.view.getLeft() - (getWidth() - tab.view.getWidth()) / 2, 0);
        for (OnTabSelectedListener listener : current) {
            listener.onTabSelected(tab);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int shown = displayNum > 0 ? displayNum : Math.max(1, tabs.size());
        for (Tab tab : tabs) {
            tab.view.getLayoutParams().width = width > 0 ? width / shown : LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Selects the tab of each page the pager settles on. */
    public static class TabLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private final XTabLayout tabLayout;

        public TabLayoutOnPageChangeListener(XTabLayout tabLayout) {
            this.tabLayout = tabLayout;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Tab tab = tabLayout.getTabAt(position);
            if (tab != null && !tab.isSelected()) {
                tabLayout.selectTab(tab);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /** A tab's view: its text, and the indicator bar along its bottom while selected. */
    private static class TabView extends TextView {
        private final Tab tab;
        private final Paint indicator = new Paint();

        TabView(Context context, final Tab tab) {
            super(context);
            this.tab = tab;
            setGravity(Gravity.CENTER);
            setSingleLine();
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int padding = dp(12);
            setPadding(padding, 0, padding, 0);
            indicator.setColor(SELECTED_COLOR);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tab.select();
                }
            });
            refresh();
        }

        void refresh() {
            setTextColor(tab.isSelected() ? SELECTED_COLOR : NORMAL_COLOR);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (tab.isSelected()) {
                int inset = getWidth() / 4;
                canvas.drawRect(inset, getHeight() - dp(2), getWidth() - inset, getHeight(), indicator);
            }
        }

        private int dp(int value) {
            return (int) (value * getResources().getDisplayMetrics().density);
        }
    }
}
