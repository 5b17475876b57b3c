/*
 * Shows the items as rows around a middle line, with scroll as the one state that touch, drawing
 * and selection share. Drags change scroll, onDraw lays rows out from it and
 * getCurrentItemPosition rounds it to a row; on lift the wheel snaps to that row and the listener
 * hears it only when it differs from selectedItemPosition. In cyclic mode steps wrap round the
 * data, otherwise scroll stays between the first and last item.
 */
package com.velrivik.base.views.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velrivik.base.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of texts: five rows show, the middle one is the current item. Dragging turns
 * it; on release it settles on the nearest item and reports it when it changed.
 */
public class WheelPicker extends View {
    private static final int VISIBLE_ROWS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float rowHeight;
    private final float textSize;
    /**
     * Never null: setData swaps a null list for an empty one.
     */
    private List<?> data = new ArrayList<>();
    private boolean cyclic;
    /** How far the wheel has turned, in pixels: item n is in the middle at n * rowHeight. */
    private float scroll;
    private float lastY;
    private int selectedItemPosition;
    private OnItemSelectedListener onItemSelectedListener;

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowHeight = DensityUtil.dip2fpx(context, 40);
        textSize = DensityUtil.dip2fpx(context, 18);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public List<?> getData() {
        return data;
    }

    /** New items; the current position is kept when it still exists, else the last item is taken. */
    public void setData(List<?> data) {
        this.data = data == null ? new ArrayList<>() : data;
        // Also moves the wheel to the kept position; an empty list gives 0.
        setSelectedItemPosition(Math.min(selectedItemPosition, Math.max(this.data.size() - 1, 0)));
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    /** Turns the wheel to this item at once, without reporting it. */
    public void setSelectedItemPosition(int position) {
        // On empty data the inner min gives -1, which the outer max raises to 0.
        selectedItemPosition = Math.max(0, Math.min(position, data.size() - 1));
        scroll = selectedItemPosition * rowHeight;
        invalidate();
    }

    /** The item now in the middle. */
    public int getCurrentItemPosition() {
        return indexAt(Math.round(scroll / rowHeight));
    }

    private int indexAt(int step) {
        int size = data.size();
        if (size == 0) {
            return 0;
        }
        // Wraps negative steps too: with 5 items, step -1 gives 4 and step 7 gives 2. Without
        // cycling, steps clamp to the first or last item.
        return cyclic ? ((step % size) + size) % size : Math.max(0, Math.min(step, size - 1));
    }

    public OnItemSelectedListener getOnItemSelectedListener() {
        return onItemSelectedListener;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Defaults to three rows wide and five rows tall.
        setMeasuredDimension(resolveSize((int) (rowHeight * 3), widthMeasureSpec),
                resolveSize((int) (rowHeight * VISIBLE_ROWS), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            // With no items, touches are not taken, so they go on to the parent.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up increases scroll and brings later items to the middle.
                scroll += lastY - event.getY();
                lastY = event.getY();
                if (!cyclic) {
                    scroll = Math.max(0, Math.min(scroll, (data.size() - 1) * rowHeight));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int position = getCurrentItemPosition();
                // In cyclic mode this also pulls an unbounded scroll back into the first size
                // rows, with no visible jump since the rows wrap.
                scroll = position * rowHeight;
                invalidate();
                if (position != selectedItemPosition) {
                    selectedItemPosition = position;
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(this, data.get(position), position);
                    }
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data.isEmpty()) {
            return;
        }
        float middle = getHeight() / 2f;
        // Starts one row above the top visible row and draws eight, so rows half in view at either
        // edge are drawn: scroll 2.5 rows gives steps -1 to 6.
        int first = (int) Math.floor(scroll / rowHeight) - VISIBLE_ROWS / 2 - 1;
        for (int step = first; step <= first + VISIBLE_ROWS + 2; step++) {
            if (!cyclic && (step < 0 || step >= data.size())) {
                continue;
            }
            float y = middle + step * rowHeight - scroll;
            // 0 on the middle line and 1 at two and a half rows away or more; as it grows, text
            // shrinks from 1.2 to 0.8 of textSize and fades to about 30% opacity.
            float distance = Math.min(1f, Math.abs(y - middle) / (rowHeight * VISIBLE_ROWS / 2f));
            paint.setTextSize(textSize * (1.2f - 0.4f * distance));
            paint.setColor(distance < 0.2f ? Color.BLACK : Color.GRAY);
            // Comes after setColor, which would otherwise reset the alpha.
            paint.setAlpha((int) (255 * (1 - 0.7f * distance)));
            canvas.drawText(String.valueOf(data.get(indexAt(step))), getWidth() / 2f,
                    y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }
}
