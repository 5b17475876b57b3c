/*
 * Draws a circular schedule dial: an outer ring that switches image once any time is set, an inner
 * dial image centred on it, and one pointer rotated to each stored time. A tap released outside
 * the central area is turned by getTime into a clockwise angle from the top, times 4, giving
 * 0..1439, and that value is handed to the listener. The view does not store tapped values itself;
 * callers add or remove them with addTimer and removeTimer, which redraw.
 */
package com.velrivik.base.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.velrivik.base.R;

import java.util.HashSet;
import java.util.Set;

public class CustomeTimer extends View{
    /**
     * Stored times in the units getTime produces; being a set, adding a time twice keeps one
     * pointer.
     */
    private Set<Integer> timelist;//时间刻度的集合
    private Bitmap noTimerOuterBG;//无定时器时的外环
    private Bitmap hasTimerBG;// 有定时器时的外环
    private Bitmap timerBg;//内环背景
    private Bitmap imageIndicate;// 有定时器内环的指示器
    private int hasTimerBGWith;//外环的直径
    private int timerBgWith;//内环的直径
    private int imageIndicateWith;// 内环指示器宽度
    /**
     * Used for both x and y and taken from the outer ring's width, so the dial is treated as
     * square.
     */
    private int centrolX;//中心点的坐标
    private Paint mPaint;

    private onClickTimeListener listener;

    public CustomeTimer(Context context) {
        this(context, null);
    }

    public CustomeTimer(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomeTimer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);

        timelist = new HashSet<>();

        noTimerOuterBG = BitmapFactory.decodeResource(getResources(),R.drawable.scene_schedule_off_bg);
        hasTimerBG = BitmapFactory.decodeResource(getResources(),R.drawable.scene_schedule_on_bg);
        timerBg = BitmapFactory.decodeResource(getResources(),R.drawable.scene_schedule_dial);
        imageIndicate = BitmapFactory.decodeResource(getResources(),R.drawable.scene_schedule_pointer);

        hasTimerBGWith = hasTimerBG.getWidth();
        timerBgWith = timerBg.getWidth();
        imageIndicateWith = imageIndicate.getWidth();
        centrolX = hasTimerBGWith /2;
        mPaint = new Paint();

        mPaint.setAntiAlias(true);//抗锯齿
        mPaint.setStrokeCap(Paint.Cap.ROUND);//设置画出的线条类型样式
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For AT_MOST and EXACTLY the parent's size is used, otherwise the ring width; taking the
        // smaller of width and height makes the view square.
        int width = getMySize(hasTimerBGWith, widthMeasureSpec);
        int height = getMySize(hasTimerBGWith, heightMeasureSpec);
        int min = Math.min(width, height);
        setMeasuredDimension(min, min);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制外环
        if (timelist.isEmpty()){
            // Rings are drawn at their natural size from the top-left corner, not scaled to the
            // measured size.
            canvas.drawBitmap(noTimerOuterBG, 0,0,mPaint );
        }else{
            canvas.drawBitmap(hasTimerBG, 0,0,mPaint );
        }

        //绘制内环
        canvas.drawBitmap(timerBg,null,getHasTimerBGRect(),mPaint);
        //绘制指示器
        for (Integer time : timelist) {
            canvas.save();
            // Integer division happens before the float conversion, so times 8 through 11 all draw
            // at 2 degrees.
            float angle = time /4;
            // Rotating the canvas about the centre and drawing the pointer at the top makes it
            // point at that angle clockwise from 12 o'clock; save and restore keep each rotation
            // from adding to the next.
            canvas.rotate(angle,centrolX,centrolX);
            canvas.drawBitmap(imageIndicate,centrolX - imageIndicateWith/2,0, mPaint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release position counts; true is still returned for every event so the up event
        // reaches this view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            int time = getTime(x, y);
            if (time != -1){
                if ( listener!=null ){
                    listener.onTime(time);
                }
            }
        }

        return true;
    }

    private int getTime(int x, int y) {
        int time = -1;
        // numerator is positive above the centre and denominator positive to the right, so angles
        // grow clockwise from the top.
        double centrolLong = Math.sqrt((centrolX - x) * (centrolX - x) + (centrolX - y) * (centrolX - y));
        double denominator = x - centrolX;
        double numerator = centrolX - y;
        double angle = 0;
        // Integer arithmetic: a measured width of 420 gives 420 * 14 / 42 = 140, and touches
        // within 140 pixels of the centre return -1.
        if (centrolLong > getMeasuredWidth() * 14 / 42) { //触点距中心超过一定距离才生效
            if (denominator > 0 && numerator > 0) {
                // Top-right quarter, 0..90 degrees; a touch equally far right and up gives atan(1)
                // = 45 degrees, time 180.
                angle = Math.toDegrees(Math.atan(denominator / numerator));
            } else if (denominator > 0 && numerator < 0) {
                angle = 90 + Math.toDegrees(Math.atan(-numerator / denominator));
            } else if (denominator < 0 && numerator < 0) {
                angle = 180 + Math.toDegrees(Math.atan(denominator / numerator));
            } else if (denominator < 0 && numerator > 0) {
                // Top-left quarter, 270..360 degrees.
                angle = 270 + Math.toDegrees(Math.atan(-numerator / denominator));
            } else if (denominator == 0 && numerator > 0) {
                angle = 0;
            } else if (denominator > 0 && numerator == 0) {
                angle = 90;
            } else if (denominator < 0 && numerator == 0) {
                angle = 270;
            } else if (denominator == 0 && numerator < 0) {
                angle = 180;
            }
            // Four units per degree, so a full turn spans 1440.
            time = (int) (angle * 4);
        }
        return time;
    }

    private RectF getHasTimerBGRect(){
        return new RectF(centrolX-timerBgWith/2,centrolX-timerBgWith/2,
                centrolX+timerBgWith/2,centrolX+timerBgWith/2);
    }

    /**
     * UNSPECIFIED keeps the default size; AT_MOST and EXACTLY take the size from the spec.
     */
    private int getMySize(int defaultSize, int measureSpec) {
        int mySize = defaultSize;

        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        switch (mode) {
            case MeasureSpec.UNSPECIFIED: {
                mySize = defaultSize;
                break;
            }
            case MeasureSpec.AT_MOST: {
                mySize = size;
                break;
            }
            case MeasureSpec.EXACTLY: {
                mySize = size;
                break;
            }
        }
        return mySize;
    }

    public void setTimeSelectListener(onClickTimeListener listener){
        this.listener = listener;
    }

    /**
     * Returns the live set, so changes made through it are not drawn until something calls
     * invalidate.
     */
    public Set<Integer> getTimelist() {
        return timelist;
    }

    public void addTimer(int time){
        timelist.add(time);
        invalidate();
    }

    public void removeTimer(int time){
        // The int is boxed to match the set; removing a time that is not present changes nothing
        // but still redraws.
        timelist.remove(time);
        invalidate();
    }

    public interface onClickTimeListener{
        void onTime(int second);
    }
}
