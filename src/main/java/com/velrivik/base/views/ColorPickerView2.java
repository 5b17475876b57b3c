/*
 * Draws a colour-disc image at its natural size and lets the user drag a round thumb over it to
 * pick a colour. Each down or move touch is first clamped onto the disc by proofLeft. Then getRGB
 * reads the bitmap pixel under the thumb, stores it in colorStr as an #RRGGBB string and passes
 * alpha, red, green and blue to the listener. Finally invalidate makes onDraw paint the thumb
 * filled with that colour. The bitmap is recycled on detach and decoded again on attach, so it is
 * valid again whenever the view is attached.
 */
package com.velrivik.base.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.velrivik.base.R;

public class ColorPickerView2 extends View {

    private Context mContext;

    private Paint mBitmapPaint;

    /**控件宽高*/
    private int mWidth;
    private int mHeight;

    /**左侧色盘选择图标半径*/
    private int mLeftBitmapRadius;

    /**左侧中心坐标*/
    private int initX = 0;
    private int initY = 0;

    /**色盘半径*/
    private int r;

    /**色盘画笔*/
    private Paint mRightPaint;

    /**色盘选择指针*/
    private PointF mLeftSelectPoint;
    /**
     * Disc image; its pixel coordinates match view coordinates because onMeasure sizes the view to
     * it and onDraw stretches it over exactly that size.
     */
    private Bitmap bitmapTemp;
    /**
     * Fill of the thumb, recoloured from colorStr on each draw; thumbOutPaint strokes a grey ring
     * around it.
     */
    private Paint thumbPaint;
    private Paint thumbOutPaint;

    public ColorPickerView2(Context context) {
        this(context, null);
    }

    public ColorPickerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private OnColorBackListener onColorBackListener;

    public String colorStr = "";

    public void setOnColorBackListener(OnColorBackListener onColorBackListener) {
        this.onColorBackListener = onColorBackListener;
    }

    /**
     * Decodes the disc and takes the geometry from it: the centre is half the bitmap width and
     * height, and the 20-pixel thumb radius also shrinks the clamp radius in proofLeft. The select
     * point starts at the origin, which onDraw treats as no selection yet.
     */
    private void init(){
        bitmapTemp = BitmapFactory.decodeResource(getResources(), R.drawable.color_001);

        mRightPaint = new Paint();
        mRightPaint.setStyle(Paint.Style.FILL);
        mRightPaint.setStrokeWidth(1.0f);
        mBitmapPaint = new Paint();

        thumbPaint = new Paint();
        thumbPaint.setStyle(Paint.Style.FILL);

        thumbOutPaint = new Paint();
        thumbOutPaint.setStyle(Paint.Style.STROKE);
        thumbOutPaint.setStrokeWidth(2.0f);
        thumbOutPaint.setColor(Color.parseColor("#999999"));

        mLeftBitmapRadius = 20;
        initX = bitmapTemp.getWidth() / 2;
        initY = bitmapTemp.getHeight() / 2;
        r = bitmapTemp.getHeight() / 2;
        mLeftSelectPoint = new PointF(0, 0);
    }

    /**绘制*/
    @Override
    protected void onDraw(Canvas canvas) {
        /**绘制左侧色盘*/
        canvas.drawBitmap(bitmapTemp, null, new Rect(0, 0, mWidth, mHeight), mBitmapPaint);

        /**绘制左侧选择指针*/
        if(mLeftSelectPoint.x != 0 || mLeftSelectPoint.y != 0) {
            // After a touch, getRGB has already filled colorStr on the same event that moved the
            // point off the origin, so the string parsed here is the colour under the thumb.
            thumbPaint.setColor(Color.parseColor(colorStr));
            canvas.drawCircle(mLeftSelectPoint.x, mLeftSelectPoint.y, mLeftBitmapRadius, thumbPaint);
            // The grey outline is drawn after the fill so it stays visible on any picked colour.
            canvas.drawCircle(mLeftSelectPoint.x, mLeftSelectPoint.y, mLeftBitmapRadius, thumbOutPaint);
        }

    }

    /**控件宽高取色盘图片的宽高*/
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes the bitmap's size whatever the parent's measure specs are, which keeps
        // touch coordinates equal to bitmap pixel coordinates for getPixel.
        mWidth = bitmapTemp.getWidth();
        mHeight = bitmapTemp.getHeight();
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                proofLeft(x, y);
                getRGB();
                invalidate();
                break;
            // On release the point is not clamped again; the colour is re-read at the last clamped
            // position and the listener is notified once more.
            case MotionEvent.ACTION_UP:
                getRGB();
                invalidate();
                break;
        }
        // Returning true for every action keeps the move and up events flowing to this view after
        // the down.
        return true;
    }

    /**
     * 把一个Integer变成字符串,并保证字符串长度是2位[不足2位补0]
     * @param value The Integer value
     * @return 返回16进制字符串[大写]
     */
    private String toBrowserHexValue(int value) {
        // Masking with 0xFF keeps only the low byte, then zero-padding gives two digits; for
        // example 10 gives a, padded to 0A, and 255 gives FF.
        StringBuilder result = new StringBuilder(Integer.toHexString(value & 0xFF));
        while (result.length() < 2) {
            result.insert(0, "0");
        }
        return result.toString().toUpperCase();
    }

    private void getRGB() {
        // proofLeft has clamped the point to within r of the bitmap centre, so the cast
        // coordinates land on the disc image.
        int color = bitmapTemp.getPixel((int) mLeftSelectPoint.x, (int) mLeftSelectPoint.y);
        /*分别获取颜色的R,G,B透明度值*/
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int a = Color.alpha(color);
        String argb = toBrowserHexValue(r);
        String argb2 = toBrowserHexValue(g);
        String argb3 = toBrowserHexValue(b);
        // Alpha is left out of colorStr and is only passed to the listener.
        colorStr = "#" + argb + argb2 + argb3;
        if(onColorBackListener != null) {
            onColorBackListener.onColorBack(a, r, g, b);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (bitmapTemp == null || bitmapTemp.isRecycled()) {
            bitmapTemp = BitmapFactory.decodeResource(getResources(), R.drawable.color_001);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (bitmapTemp != null && !bitmapTemp.isRecycled()) {
            // bitmapTemp is decoded again in onAttachedToWindow if the view is reattached.
            bitmapTemp.recycle();
        }
        super.onDetachedFromWindow();
    }

    private void proofLeft(float x, float y) {
        // This local r shadows the field and is half the width minus half the thumb radius; a
        // 400-pixel image gives 200 - 10 = 190.
        int r = bitmapTemp.getWidth() / 2 - mLeftBitmapRadius / 2;
        // Rim points north, south, west and east of the centre serve as references for the angle
        // computed below.
        PointF top = new PointF(initX, initY - r);//正北
        PointF bottom = new PointF(initX, initY + r);//正南
        PointF left = new PointF(initX - r, initY);//正西
        PointF right = new PointF(initX + r, initY);//正东
        int a;//触点到圆心的距离
        int b;
        int c;//色盘有效半径
        double angle = 0;//触点相对圆心的角度
        // Distance is truncated to int; touches closer than r are accepted as they are.
        int distance = twoSpotGetLine(initX, initY, x, y);
        if (distance < r) {
            mLeftSelectPoint.x = x;
            mLeftSelectPoint.y = y;
        } else {
            int newX = 0;
            int newY = 0;
            if (x > initX) {//在右半部分
                if (y > initY) {//东南
                    a = distance;
                    c = r;
                    b = twoSpotGetLine(bottom.x, bottom.y, x, y);
                    // With a the distance to the touch, c = r and b the distance from the south
                    // rim point, the law of cosines gives the angle at the centre between the
                    // touch and due south. Subtracting it from 90 turns it into an angle from east
                    // where, with y growing downward, 90 is south.
                    angle = 90 - Math.acos((Math.pow(a, 2) + Math.pow(c, 2) - Math.pow(b, 2)) / (2 * a * c)) * (180 / Math.PI);
                    Log.e("getLeftColor", "角度东南ES a: " + a + ",b: " + b + ",c: " + c + ",angle:" + angle);
                    // When the angle is a multiple of 90 the point is placed straight on that rim
                    // point instead of going through cos and sin.
                    if (angle % 90 == 0) {
                        newX = initX;
                        newY = initY + r;
                    }
                } else if (y < initY){//东北
                    a = distance;
                    c = r;
                    b = twoSpotGetLine(right.x, right.y, x, y);
                    // Same law-of-cosines step measured from the east rim point; subtracting from
                    // 360 maps the north-east quarter to 270..360 degrees.
                    angle = 360 - Math.acos((Math.pow(a, 2) + Math.pow(c, 2) - Math.pow(b, 2)) / (2 * a * c)) * (180 / Math.PI);
                    Log.e("getLeftColor", "角度北东EN a: " + a + ",b: " + b + ",c: " + c + ",angle:" + angle);
                    if (angle % 90 == 0) {
                        newX = initX + r;
                        newY = initY;
                    }
                } else {//正东
                    newX = initX + r;
                    newY = initY;
                }
            } else {//在左半部分
                // If the touch is exactly level with the centre, the point snaps to the rim on
                // that side.
                if (y > initY) {//西南
                    a = distance;
                    c = r;
                    b = twoSpotGetLine(left.x, left.y, x, y);
                    // Measured from the west rim point; 180 minus the angle maps the south-west
                    // quarter to 90..180 degrees.
                    angle = 180 - Math.acos((Math.pow(a, 2) + Math.pow(c, 2) - Math.pow(b, 2)) / (2 * a * c)) * (180 / Math.PI);
                    Log.e("getLeftColor", "角度西北WN a: " + a + ",b: " + b + ",c: " + c + ",angle:" + angle);
                    if (angle % 90 == 0) {
                        newX = initX - r;
                        newY = initY;
                    }
                } else if (y < initY) {//西北
                    a = distance;
                    c = r;
                    b = twoSpotGetLine(top.x, top.y, x, y);
                    // Measured from the north rim point; 270 minus the angle maps the north-west
                    // quarter to 180..270 degrees.
                    angle = 270 - Math.acos((Math.pow(a, 2) + Math.pow(c, 2) - Math.pow(b, 2)) / (2 * a * c)) * (180 / Math.PI);
                    Log.e("getLeftColor", "角度南西SW a: " + a + ",b: " + b + ",c: " + c + ",angle:" + angle);
                    if (angle % 90 == 0) {
                        newX = initX;
                        newY = initY - r;
                    }
                } else {//正西
                    newX = initX - r;
                    newY = initY;
                }
            }
            // Projects onto the circle of radius r at that angle; with r = 190 and 45 degrees both
            // offsets are about 134.3, truncated so the point lands at centre plus (134, 134).
            if (angle % 90 != 0) {
                newX = (int) (initX + r * Math.cos(angle * Math.PI / 180));
                newY = (int) (initY + r * Math.sin(angle * Math.PI / 180));
            }
            Log.e("getLeftColor", "新坐标 x: " + newX + ",y: " + newY);
            mLeftSelectPoint.x = newX;
            mLeftSelectPoint.y = newY;
        }
    }

    /**
     * 两点之间求距离
     */
    private int twoSpotGetLine(float initX, float initY, float x, float y) {
        // Euclidean distance truncated to int; points (0,0) and (3,4) give 5.
        return (int) Math.abs(Math.sqrt((Math.pow((initX - x), 2) + Math.pow((initY - y), 2))));
    }

    /**
     * Receives the picked pixel's alpha, red, green and blue, each 0..255, after every down, move
     * and up touch.
     */
    public interface OnColorBackListener {
        void onColorBack(int alpha, int R, int G, int B);
    }

    public String getColorStr() {
        return colorStr;
    }

    public void setColorStr(String colorStr) {
        this.colorStr = colorStr;
    }
}
