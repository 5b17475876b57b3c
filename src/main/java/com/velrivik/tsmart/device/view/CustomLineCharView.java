/*
 * Extends the MPAndroidChart LineChart so that touches landing on a shown CustomMarkView go to
 * that marker instead of the chart. When no such marker is showing, or the touch is outside it,
 * the chart handles the event as usual.
 */
package com.velrivik.tsmart.device.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.LineChart;

public class CustomLineCharView extends LineChart {


    public CustomLineCharView(Context context) {
        this(context, null);
    }


    public CustomLineCharView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public CustomLineCharView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isTouchInMarker = false;
        if (isShowingMarker() && getMarker() instanceof CustomMarkView) {
            CustomMarkView markerView = (CustomMarkView) getMarker();
            if (markerView != null) {
                // The hit area is the marker's last drawn position plus its size, with coordinates
                // truncated to int.
                Rect markerRect = new Rect((int) markerView.drawingPosX, (int) markerView.drawingPosY,
                        (int) markerView.drawingPosX + markerView.getWidth(), (int) markerView.drawingPosY + markerView.getHeight());
                if (markerRect.contains((int) event.getX(), (int) event.getY())) {
                    isTouchInMarker = true;
                    markerView.dispatchTouchEvent(event);
                }
            }
        }
        // Touches taken by the marker never reach the chart, so they cannot change its highlight
        // or gestures.
        if (isTouchInMarker) return true;
        else return super.onTouchEvent(event);
    }


    public boolean isShowingMarker() {
        // The marker counts as showing only when one is set, marker drawing is enabled and a value
        // is highlighted.
        return null != mMarker && isDrawMarkersEnabled() && valuesToHighlight();
    }


}
