package com.velrivik.tsmart.device.ui.soket.expandable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical section whose first child is its header: a tap on the header shows or hides the
 * other children (hidden at first) and tells the listener whether the section is now open.
 */
public class ExpandableLayout extends LinearLayout {

    public interface OnExpandListener {
        void onExpand(boolean open);
    }

    private OnExpandListener listener;
    private boolean open;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setListener(OnExpandListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showContent();
        getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                open = !open;
                showContent();
                if (listener != null) {
                    listener.onExpand(open);
                }
            }
        });
    }

    private void showContent() {
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(open ? VISIBLE : GONE);
        }
    }
}
