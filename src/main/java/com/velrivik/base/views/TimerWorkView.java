/*
 * Draws a horizontal rounded bar split into twelve equal hour slots, with a title above it and
 * labels 12, 1 … 12 below it, then paints highlighted time spans from a WordTimerBean list over
 * the bar. Colours, bar height, corner radius, text size and title come from the WorkBarView
 * attributes read in the constructor. The pixel size saved in onSizeChanged drives every drawing
 * step. setWorkTimeData replaces the span list and requests a redraw. onDraw paints in a fixed
 * order (title, labels, base bar, spans), so the spans cover the bar.
 */
package com.velrivik.base.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.velrivik.base.R;
import com.velrivik.base.bean.WordTimerBean;
import com.velrivik.base.utils.DensityUtil;

import java.util.ArrayList;

public class TimerWorkView extends View {
    private Context context;

    private int titleColor = 0;
    private int timeColor = 0;
    private int areaColor = 0;
    private int barColor = 0;
    private float barHeight = 30;
    private float radius = barHeight / 2;
    private float textSize = 15;
    private String title = "";

    private Paint mPaint;
    private Paint textPaint;
    private Paint timerAreaPaint;

    private ArrayList<WordTimerBean> timerBeans;

    /**
     * Pixel size from onSizeChanged; both stay 0 until the first layout, so nothing is positioned
     * before then.
     */
    int width;
    int height;


    public TimerWorkView(Context context) {
        this(context, null);
    }

    public TimerWorkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // All constructors reach here and read the WorkBarView attributes. The radius default is
        // half of the already resolved bar height.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.WorkBarView);
        if (array != null) {
            barHeight = array.getDimension(R.styleable.WorkBarView_barHeight2, 30);
            radius = array.getDimension(R.styleable.WorkBarView_radius, barHeight / 2);
            String titleAttr = array.getString(R.styleable.WorkBarView_title);
            if (titleAttr != null) title = titleAttr;
            titleColor = array.getColor(R.styleable.WorkBarView_titleColor, Color.BLACK);
            timeColor = array.getColor(R.styleable.WorkBarView_timeColor, Color.BLACK);
            areaColor = array.getColor(R.styleable.WorkBarView_areaColor, Color.BLACK);
            textSize = array.getDimension(R.styleable.WorkBarView_textSize, 15);
            barColor = array.getColor(R.styleable.WorkBarView_barColor, Color.BLACK);
            array.recycle();
        }
        init(context);
    }

    public TimerWorkView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0 );
    }

    private void init(Context context) {
        mPaint = new Paint( );
        mPaint.setAntiAlias(true);
        mPaint.setColor(barColor);
        mPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint( );
        textPaint.setTextSize(textSize) ;
        timerBeans = new ArrayList<>( );
    }

    @Override
    protected void onDraw(Canvas canvas) {
         //画title
        textPaint.setColor(titleColor);

        // The title baseline sits 8dp above the bar's top edge. height / 2 is integer division, so
        // an odd height such as 61 gives 30.
        canvas.drawText(title, 0,
                height / 2 - barHeight / 2 - DensityUtil.dip2px(context, 8), textPaint);

        textPaint.setColor(timeColor);
        //画时间
        darwTimeText(canvas);

        //画底色
        darwBar(canvas);

        // Spans are drawn after the base bar so they paint over it.
        if(!timerBeans.isEmpty() ){
            //画时区
            darwTimer(canvas);
        }
        super.onDraw(canvas);
    }

    private void darwTimer(Canvas canvas) {
        // Each of the 12 slots is width / 12 wide; for a width of 600 that is 50 px. A bean with
        // time 3 and value 30 then covers x 150 to 175, half a slot starting at the slot's left
        // edge.
        float timerWidth = width / 12f;
        RectF rectF ;
        mPaint.setColor(areaColor);
        for(WordTimerBean timerBean : timerBeans ){
            //画时区
            rectF = new RectF();
            rectF.left = timerBean.time* timerWidth;
            rectF.right =  timerBean.time* timerWidth + timerBean.value * timerWidth / 60f;
            rectF.top = height / 2 - barHeight / 2 ;
            rectF.bottom = height / 2 + barHeight / 2 ;

            //左边圆角处理
            if(timerBean.time==0 && timerBean.value < radius * 60f / timerWidth){
                // acos((radius − spanWidth) / radius) gives the half-angle of the chord at x =
                // spanWidth. Example: value 6 gives a span of 5 px, cos = 10/15, about 48.2°, so
                // the arc runs from 131.8° and sweeps about 96.4°.
                float degree = (float) Math.toDegrees(Math.acos((radius - timerBean.value * timerWidth / 60f) / radius));

                rectF.left = 0f;
                rectF.right = radius*2;
                rectF.top = height/2 - barHeight/2 ;
                rectF.bottom = height/2 + barHeight/2 ;
                // With useCenter false and a FILL paint, drawArc fills the segment between the arc
                // and its chord. The bounding box is 2·radius wide and bar height tall.
                canvas.drawArc(rectF, 180 - degree , 2*degree, false, mPaint);
            }else if(timerBean.time==0){
                // 左边圆角，右端补齐直角
                canvas.drawRoundRect(rectF, radius, radius, mPaint);
                // This square rectangle covers the last radius pixels of the span, so only the
                // left end keeps its rounded corners.
                rectF.left = timerBean.time* timerWidth + timerBean.value * timerWidth / 60f - radius;
                rectF.right =  timerBean.time* timerWidth + timerBean.value * timerWidth / 60f;
                rectF.top = height / 2 - barHeight / 2 ;
                rectF.bottom = height / 2 + barHeight / 2 ;
                canvas.drawRect(rectF, mPaint);
            }else if(timerBean.time==11 && timerBean.value > 60f - radius * 60f / timerWidth){
                canvas.drawRoundRect(rectF, radius, radius, mPaint);
                // This square rectangle covers the first radius pixels of the span, so only the
                // right end stays rounded to match the bar.
                rectF.left = timerBean.time* timerWidth;
                rectF.right =  timerBean.time* timerWidth + radius ;
                rectF.top = height / 2 - barHeight / 2 ;
                rectF.bottom = height / 2 + barHeight / 2 ;
                canvas.drawRect(rectF, mPaint);
            }else{
                // 中间的中线处理
                canvas.drawRect(rectF, mPaint);
            }
        }
    }

    /**
     * Stores the caller's list itself and redraws. onDraw calls isEmpty on it, so the list must be
     * non-null.
     */
    public void setWorkTimeData(ArrayList<WordTimerBean>  timerBeans){
        this.timerBeans = timerBeans;
       invalidate();
    }

    /**
     * Draws 13 labels for i = 0…12: label 0 reads "12", the rest read their index. Each baseline
     * sits one text height plus 8dp below the bar.
     */
    private void darwTimeText(Canvas canvas) {

        float startX = width/12f;

        for(int i =0; i< 12+1;i++ ){
            String text = i==0?""+12: i+"";
            if(i==0){
                // Label 0 is left-aligned at x = 0, so it does not run off the left edge.
                canvas.drawText(text, startX * i ,
                        height / 2 + barHeight / 2 + getTextHeight(text, textPaint) + DensityUtil.dip2px(context, 8), textPaint);
            }else if(i==11){
                // Label 11 is centred on its tick and then moved 2dp further left.
                canvas.drawText(text, startX * i - getTextWidth(text, textPaint)/2 - DensityUtil.dip2px(context, 2),
                        height / 2 + barHeight / 2 + getTextHeight(text, textPaint) + DensityUtil.dip2px(context, 8), textPaint);
            }else if(i==12){
                //此时应该已经超出边线
                canvas.drawText(text, width - getTextWidth(text, textPaint) - DensityUtil.dip2px(context, 1),
                        height / 2 + barHeight / 2 + getTextHeight(text, textPaint) + DensityUtil.dip2px(context, 8), textPaint);
            }else {
                canvas.drawText(text, startX * i - getTextWidth(text, textPaint)/2,
                        height / 2 + barHeight / 2 + getTextHeight(text, textPaint) + DensityUtil.dip2px(context, 8), textPaint);
            }

        }

    }

    private void darwBar(Canvas canvas) {
        // The colour is reset on every draw because darwTimer leaves mPaint set to areaColor.
        mPaint.setColor(barColor);
        RectF rectF = new RectF();
        rectF.left = 0;
        rectF.right =  width ;
        rectF.top = height / 2 - barHeight / 2;
        rectF.bottom = height / 2 + barHeight / 2;
        canvas.drawRoundRect(rectF, radius, radius, mPaint);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the size chosen by super with getMysize's result for each dimension.
        setMeasuredDimension(getMysize(widthMeasureSpec), getMysize(heightMeasureSpec));
    }

    private int getMysize(int spec){
        int mode = MeasureSpec.getMode(spec);
        int size = MeasureSpec.getSize(spec);
        switch (mode){
            // UNSPECIFIED gives a fixed 30 px. AT_MOST (wrap_content) and EXACTLY both use the
            // spec size, so wrap_content fills the space on offer.
            case MeasureSpec.UNSPECIFIED:
                size = 30 ;
                break;
            case MeasureSpec.AT_MOST:
                break;
            case MeasureSpec.EXACTLY:
                break;
            default:
                size = 0;
                break;
        }
        return size;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Uses the text's ink bounds, not its advance width. getTextHeight below measures height the
     * same way.
     */
    private int getTextWidth(String text, Paint textPaint) {
        // get bounds 获取文本区域
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int textWidth = bounds.width();
        return textWidth;
    }

    //获取文字高度
    private int getTextHeight(String text, Paint textPaint) {
        // get bounds 获取文本区域
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int textHeight = bounds.height();
        return textHeight;
    }
}
