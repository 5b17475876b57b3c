/*
 * A horizontal slider: a pill-shaped bar filled with a three-stop gradient and a circular thumb
 * the user drags along it. The thumb colour comes from ColorUtil.getWarmColor, using the thumb's
 * fraction along the bar. On finger-up, the position is reported to OnChangeListener as a rounded
 * percentage. The bar is inset by thumbRadius at each end so the thumb circle stays inside the
 * view. onSizeChanged recomputes this geometry and reapplies the last value given to setPosition.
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
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.velrivik.base.R;
import com.velrivik.base.color.ColorUtil;
import com.velrivik.base.utils.DensityUtil;

public class WarmBarView extends View {
    private static final String TAG = "WarmBarView";
    private int currentColor; //当前颜色;
    private float barHeight; //主条高度;
    private float thumbRadius;//滑块半径;

    private Paint barPaint;  //主条画笔;
    private Paint thumbPaint;//滑块画笔
    private Paint thumbStrokePaint;//滑块边框画笔
    private int strokeWith;//滑块边框画笔宽度
    private float width; //控件宽;
    private float height; //控件高;
    private float barWidth;//主条宽(width - thumbRadius *2);
    private float barStartX; //主条开始绘制X坐标;
    private float barStartY; //主条开始绘制Y坐标;
    private float currentThumbOffset;//当前滑块圆心X方向偏移;
    /**
     * Static, so one array is shared by every instance, and each instance's init reassigns it.
     */
    private static int[] colors;
    private OnChangeListener onColorChangeListener;
    private static final int STATUS_INIT = 0;
    private static final int STATUS_SEEK = 1;
    private static int STATUS = STATUS_INIT;
    /**
     * Last value passed to setPosition; dragging does not change it, so a size change puts the
     * thumb back here.
     */
    private int position=0;
    public WarmBarView(Context context) {
        this(context , null);
    }

    public WarmBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WarmBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        // Attributes are read after init, so barHeight and thumbRadius (defaults 30 and 80 px) are
        // set before any layout. The thumb starts at the bar's left end.
        initCustomAttrs(context, attrs);
    }

    private void init(Context context) {
        colors = new int[]{
                Color.parseColor("#FFF2B4"),
                Color.parseColor("#F3F9F2"),
                Color.parseColor("#E5F4FF")};
        currentColor = colors[0];
        STATUS = STATUS_INIT;

        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setStrokeCap(Paint.Cap.ROUND);

        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        thumbPaint.setStrokeCap(Paint.Cap.ROUND);
        thumbStrokePaint = new Paint();
        thumbStrokePaint.setStyle(Paint.Style.STROKE);
        thumbStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokeWith = DensityUtil.dip2px(context, 1);
        thumbStrokePaint.setStrokeWidth(strokeWith);
        thumbStrokePaint.setColor(context.getResources().getColor(R.color.divider_line));
    }

    private void initCustomAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.ColorBarView);
        if (typedArray != null) {
            barHeight = typedArray.getDimension(R.styleable.ColorBarView_barHeight, 30);
            thumbRadius = typedArray.getDimension(R.styleable.ColorBarView_thumbRadius, 80);
            currentThumbOffset = thumbRadius;
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = measureWidth(widthMeasureSpec);
        int heightSize = measureHeight(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
    }

    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            //此时size(引用其他的控件)的值是固定值;例:引用这个控件的其他的控件的margin值之类的;
            size = Math.max(Math.max((int) thumbRadius * 2, (int) barHeight), size);
        } else if (mode == MeasureSpec.AT_MOST) {
            //此时size是warp_content方式;
            size = Math.max((int) thumbRadius * 2, (int) barHeight + getPaddingTop() + getPaddingBottom());
        }
        return size;
    }

    private int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
        } else if (mode == MeasureSpec.AT_MOST) {
            // wrap_content width is a fixed 200 px; UNSPECIFIED gives 0.
            size = 200;
        } else if (mode == MeasureSpec.UNSPECIFIED) {
            size = 0;
        }
        return size;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        // Example: width 600 and radius 40 give a 520 px bar from x 40 to 560, so the thumb circle
        // fits at both ends.
        barWidth = width - thumbRadius * 2 ;
        barStartX = thumbRadius;
        barStartY = (height / 2f) - (barHeight/2);
        // Reapplied because barWidth has just changed and the stored percentage now maps to a
        // different x.
        setPosition(position);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(getParent()!=null){
            // Stops parent containers from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        Log.i(TAG, "onTouchEvent" + event.getAction());
        boolean isUp = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.i(TAG, "onTouchEvent: ACTION_DOWN");
                // x is truncated to an int and then clamped. With radius 40 and barWidth 520, x =
                // 10 becomes 41 and x = 700 becomes 560.
                currentThumbOffset = (int) event.getX();

                if (currentThumbOffset <= thumbRadius) {
                    currentThumbOffset = thumbRadius + 1;
                }
                if (currentThumbOffset >= thumbRadius + barWidth) {
                    currentThumbOffset = thumbRadius + barWidth;
                }
                STATUS = STATUS_SEEK;
                break;
            case MotionEvent.ACTION_MOVE:
                Log.i(TAG, "onTouchEvent: ACTION_MOVE");
                currentThumbOffset = (int) event.getX();

                if (currentThumbOffset <= thumbRadius) {
                    currentThumbOffset = thumbRadius + 1;
                }
                if (currentThumbOffset >= thumbRadius + barWidth) {
                    currentThumbOffset = thumbRadius + barWidth;
                }
                Log.i(TAG, "currentThumbOffset: " + currentThumbOffset);
                break;

            case MotionEvent.ACTION_UP:
                Log.i(TAG, "onTouchEvent: ACTION_UP");
                Log.i(TAG, "currentThumbOffset == " + currentThumbOffset);

                currentThumbOffset = (int) event.getX();

                if (currentThumbOffset <= thumbRadius) {
                    currentThumbOffset = thumbRadius + 1;
                }
                if (currentThumbOffset >= thumbRadius + barWidth) {
                    currentThumbOffset = thumbRadius + barWidth;
                }
                isUp = true;

                break;
        }
        // The colour is recomputed for every event, including actions not handled above, whose
        // offset stays unchanged.
        changColor();
        if (isUp && onColorChangeListener != null) {
            // Reported only on ACTION_UP; moves update only the colour. Example: offset 300 with
            // radius 40 and barWidth 520 gives round(260 · 100 / 520) = 50.
            int percent = Math.round(((currentThumbOffset-thumbRadius) * 100f) / (barWidth));
            Log.i(TAG, "currentThumbOffset == " + currentThumbOffset + " radio == " + percent );
            onColorChangeListener.onChange(percent);
        }
        invalidate();
        // Consuming every event keeps MOVE and UP coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBar(canvas);
        drawThumb(canvas);
        super.onDraw(canvas);
    }

    private void changColor() {
        // Fraction of the bar covered by the thumb centre, from just above 0 to 1.
        float radio = (currentThumbOffset-thumbRadius) / (barWidth);
        currentColor = ColorUtil.getWarmColor(radio);
    }

    public void setPosition(int position) {
        // Stored before the early return, so onSizeChanged can reapply it even when the move below
        // is skipped.
        this.position = position;
        // No clamping here: 0 puts the thumb at the bar's left end, 100 at its right end, and 50
        // with barWidth 520 and radius 40 at 300.
        float cal = barWidth* position / 100f + thumbRadius;

        // Moves smaller than one percent of the bar (5.2 px for a 520 px bar) are ignored, so
        // neither the colour nor the offset changes.
        if(Math.abs(currentThumbOffset - cal) < (barWidth/100f)) {
            return ;
        }
        currentThumbOffset = cal;
        this.currentColor = ColorUtil.getWarmColor(position/100f);
        Log.i(TAG, "setPosition==currentThumbOffset===" + currentThumbOffset);
        invalidate();
    }

    private int getCurrentColor(){
        return currentColor;
    }

    private void drawBar(Canvas canvas) {
        // The gradient runs horizontally along the bar's centre line. The three colours are evenly
        // spaced, and CLAMP repeats the end colours beyond the bar.
        Shader shader = new LinearGradient(barStartX, barStartY + barHeight / 2, barStartX + barWidth,
                barStartY + barHeight / 2, colors, null, Shader.TileMode.CLAMP);
        barPaint.setShader(shader);
        RectF rectF = new RectF(barStartX, barStartY, barStartX + barWidth, barStartY + barHeight);
        // A corner radius of half the bar height gives fully rounded ends.
        canvas.drawRoundRect(rectF, barHeight / 2, barHeight / 2, barPaint);
    }

    private void drawThumb(Canvas canvas) {
        thumbPaint.setColor(currentColor);
        // The thumb centre y is the vertical centre of the view, so it lines up with the centred
        // bar.
        canvas.drawCircle(currentThumbOffset, height / 2f, thumbRadius, thumbPaint);
        // The border circle is shrunk by half the stroke width so the 1dp ring lies inside the
        // filled circle's edge.
        canvas.drawCircle(currentThumbOffset, height / 2f, thumbRadius-strokeWith/2, thumbStrokePaint);
    }
    public interface OnChangeListener {
        void onChange(int position);
    }

    /**
     * The listener is called only when the finger lifts, with the rounded percentage.
     */
    public void setOnChangerListener(OnChangeListener onColorChangeListener) {
        this.onColorChangeListener = onColorChangeListener;
    }
}
