/*
 * Draws a rounded hexagon track and overlays the first progress percent of its outline. Each
 * onDraw rebuilds the outline for the current size through PolygonDrawingUtil, measures it with
 * PathMeasure and copies the stretch from the path's start up to that share of its length into
 * done.
 */
package com.velrivik.base.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

import com.velrivik.base.utils.DensityUtil;
import com.velrivik.base.views.polygonView.PolygonDrawingUtil;

/**
 * A hexagon outline that fills clockwise from its top corner with the progress, 0..100.
 */
public class PolygonProgressBar extends View {
    private final PolygonDrawingUtil drawingUtil = new PolygonDrawingUtil();
    private final Path outline = new Path();
    private final Path done = new Path();
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;

    public PolygonProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = DensityUtil.dip2fpx(context, 4);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#2E7DFF"));
    }

    public void setProgress(float progress) {
        // Clamped, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One stroke width in from the shorter half-side, so the stroke, half of which lies
        // outside the path, stays inside the view.
        float radius = Math.min(getWidth(), getHeight()) / 2f - trackPaint.getStrokeWidth();
        // Rotation -90 puts the first corner straight above the centre; corners are rounded by a
        // sixth of the radius.
        drawingUtil.constructPolygonPath(outline, 6, getWidth() / 2f, getHeight() / 2f, radius, radius / 6, -90);
        canvas.drawPath(outline, trackPaint);
        PathMeasure measure = new PathMeasure(outline, true);
        done.reset();
        // At 50 this copies half the perimeter; at 0, nothing.
        measure.getSegment(0, measure.getLength() * progress / 100f, done, true);
        canvas.drawPath(done, progressPaint);
    }
}
