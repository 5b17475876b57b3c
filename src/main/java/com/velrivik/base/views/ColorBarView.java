/*
 * Picks a hue by dragging a thumb along a rainbow bar. Touches set fraction, which getCurrentColor
 * maps to a fully saturated, fully bright colour, and onDraw paints the gradient bar with a thumb
 * filled in that colour. The listener hears only the colour at the moment the finger lifts, and
 * setCurrentColor moves the thumb without telling it.
 */
package com.velrivik.base.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velrivik.base.R;

/**
 * Horizontal hue slider, the colour counterpart of WarmBarView: the thumb position along the bar
 * is the hue (0..360 degrees at full saturation and brightness), reported when the finger lifts.
 */
public class ColorBarView extends View {
    /**
     * Seven stops with red at both ends, so the left end (hue 0) and the right end (hue 360) show
     * the same red the thumb gets there.
     */
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barHeight;
    private final float thumbRadius;
    /** Thumb position along the bar, 0..1. */
    private float fraction;
    private OnColorChangeListener onColorChangeListener;

    public ColorBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ColorBarView);
        barHeight = ta.getDimension(R.styleable.ColorBarView_barHeight, 30);
        thumbRadius = ta.getDimension(R.styleable.ColorBarView_thumbRadius, 40);
        ta.recycle();
        thumbStrokePaint.setStyle(Paint.Style.STROKE);
        thumbStrokePaint.setStrokeWidth(2);
        thumbStrokePaint.setColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for the larger of the thumb diameter and the bar height; the width is
        // whatever the parent offers.
        int height = resolveSize((int) Math.max(thumbRadius * 2, barHeight), heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    private float barWidth() {
        // The bar is inset by one thumb radius on each side so the thumb stays inside the view at
        // both ends.
        return getWidth() - thumbRadius * 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getParent() != null) {
            // Keeps a scrolling parent from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (barWidth() > 0) {
            // With width 500 and thumbRadius 40 the bar is 420 wide, so a touch at x 250 gives 210
            // / 420 = 0.5, hue 180, cyan. Touches past either end clamp to 0 or 1, and nothing
            // moves until the view is wider than the thumb.
            fraction = Math.max(0, Math.min(1, (event.getX() - thumbRadius) / barWidth()));
        }
        if (event.getAction() == MotionEvent.ACTION_UP && onColorChangeListener != null) {
            onColorChangeListener.onColorChange(getCurrentColor());
        }
        invalidate();
        return true;
    }

    /** The colour under the thumb. */
    public int getCurrentColor() {
        return Color.HSVToColor(new float[]{fraction * 360f, 1f, 1f});
    }

    /** Moves the thumb to the hue of this colour. */
    public void setCurrentColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the hue is kept; the saturation and brightness of the given colour are dropped.
        fraction = hsv[0] / 360f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        // Rebuilt on each draw so the gradient follows the current width.
        barPaint.setShader(new LinearGradient(thumbRadius, 0, thumbRadius + barWidth(), 0, HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(thumbRadius, centerY - barHeight / 2, thumbRadius + barWidth(), centerY + barHeight / 2),
                barHeight / 2, barHeight / 2, barPaint);
        float thumbX = thumbRadius + fraction * barWidth();
        thumbPaint.setColor(getCurrentColor());
        canvas.drawCircle(thumbX, centerY, thumbRadius, thumbPaint);
        // One pixel smaller so the 2-pixel white ring sits on the thumb's edge.
        canvas.drawCircle(thumbX, centerY, thumbRadius - 1, thumbStrokePaint);
    }

    public void setOnColorChangerListener(OnColorChangeListener listener) {
        this.onColorChangeListener = listener;
    }

    public interface OnColorChangeListener {
        void onColorChange(int color);
    }
}
