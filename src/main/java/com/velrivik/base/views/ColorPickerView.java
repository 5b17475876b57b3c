/*
 * Shows a color-ring image inside a margin equal to the thumb radius and lets the user drag a
 * round thumb over it. Touch down and move events go through proofLeft, which keeps the thumb
 * inside a circle centered on the image. Lifting the finger makes getRGB sample the image pixel
 * under the thumb into selectColor and pass it to the listener, and onDraw fills the thumb with
 * that color. The decoded bitmap is shared by measuring, drawing and sampling; it is recycled on
 * detach and decoded again on reattach.
 */
package com.velrivik.base.views;

import android.content.Context;
import android.content.res.TypedArray;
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
import com.velrivik.base.utils.LogUtil;

public class ColorPickerView extends View {

    /**
     * Thumb center in view coordinates, so it includes the margin; subtracting mLeftBitmapRadius
     * gives the bitmap pixel.
     */
    private PointF mLeftSelectPoint;
    /**
     * Used both as the drawn thumb radius and as the empty margin on each side of the bitmap, so
     * the thumb can reach the ring edge without being clipped.
     */
    private int mLeftBitmapRadius;
    private Paint mBitmapPaint;
    private Bitmap bitmapTemp;

    /**
     * Bitmap center in view coordinates, the pivot for clamping the thumb.
     */
    private int initX = 0;
    private int initY = 0;

    /**
     * Written only on ACTION_UP, so it stays 0 (transparent fill) until the first lift.
     */
    public int selectColor;
    private int bitmapWith = 0;
    private int bitmapHeight = 0;
    private Paint thumbPaint;

    private Paint thumbOutPaint;
    private float thumbRadius;
    private int storkWith = 0;
    /**
     * Kept so onAttachedToWindow can decode the image again after it was recycled.
     */
    private int colorBackId;
    private OnColorBackListener onColorBackListener;

    public void setOnColorBackListener(OnColorBackListener onColorBackListener) {
        this.onColorBackListener = onColorBackListener;
    }

    /**
     * Radius of the circular color ring (half the bitmap height)
     */
    private int centerRadius;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.colorPickView);
        if (typedArray != null) {
            // The fallback of 20 is in pixels, because getDimension returns its default
            // unconverted.
            mLeftBitmapRadius = (int) typedArray.getDimension(R.styleable.colorPickView_cycleRadius, 20);
            //The stroke width of the thumb outline
            storkWith = (int) typedArray.getDimension(R.styleable.colorPickView_storkWith, 0);
            int ColorBackId = typedArray.getResourceId(R.styleable.colorPickView_colorBackgroundRes, 0);
            colorBackId = ColorBackId;
            bitmapTemp = BitmapFactory.decodeResource(getResources(), ColorBackId);
            typedArray.recycle();
        }
        // init reads the bitmap size, so it must run after decoding, and the colorBackgroundRes
        // attribute must name a decodable image.
        init();
    }


    private void init() {
        mBitmapPaint = new Paint();
        thumbPaint = new Paint();
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbOutPaint = new Paint();
        thumbOutPaint.setStyle(Paint.Style.STROKE);
        thumbOutPaint.setStrokeWidth(storkWith);
        thumbOutPaint.setColor(Color.parseColor("#999999"));
        // For a 200x200 image with a 20 px radius, the center is (120, 120) and the thumb starts
        // there.
        initX = bitmapTemp.getWidth() / 2 + mLeftBitmapRadius;
        initY = bitmapTemp.getHeight() / 2 + mLeftBitmapRadius;
        bitmapWith = bitmapTemp.getWidth();
        bitmapHeight = bitmapTemp.getHeight();
        centerRadius = bitmapTemp.getHeight() / 2;
        mLeftSelectPoint = new PointF(initX, initY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmapTemp, null, new Rect(mLeftBitmapRadius, mLeftBitmapRadius,
                mLeftBitmapRadius + bitmapWith, mLeftBitmapRadius + bitmapHeight), mBitmapPaint);
        if (mLeftSelectPoint.x != 0 || mLeftSelectPoint.y != 0) {
            thumbPaint.setColor(selectColor);
            canvas.drawCircle(mLeftSelectPoint.x, mLeftSelectPoint.y, mLeftBitmapRadius,
                    thumbPaint);
            canvas.drawCircle(mLeftSelectPoint.x, mLeftSelectPoint.y, mLeftBitmapRadius,
                    thumbOutPaint);
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and always asks for the image size plus the margin on both
        // sides.
        setMeasuredDimension(bitmapTemp.getWidth() + mLeftBitmapRadius * 2, bitmapTemp.getHeight() + mLeftBitmapRadius * 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Down and move are handled the same way, so a tap moves the thumb and a drag follows the
        // finger; the color is read only on up.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                proofLeft(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                getRGB();
                if (onColorBackListener != null) {
                    onColorBackListener.onColorBack(selectColor);
                }
                invalidate();
                break;
        }
        // Returning true for every action keeps move and up events coming after the down.
        return true;
    }

    public interface OnColorBackListener {
        void onColorBack(int selectColor);
    }

    /**
     * Hex form of a color channel, padded with a leading zero below 16
     */
    private String toBrowserHexValue(int number) {
        // For example 10 becomes "0a" and 200 becomes "c8", so every channel gives exactly two
        // digits.
        if (number < 16) {
            return "0" + Integer.toHexString(number);
        }
        return Integer.toHexString(number);
    }

    private void getRGB() {
        int pixel;
        // A clamped thumb can land exactly on the far edge, one past the last pixel, so that
        // coordinate is stepped back by one; a zero offset on the near edge is read at pixel 1
        // instead.
        if (mLeftSelectPoint.x - mLeftBitmapRadius == bitmapTemp.getWidth()) {
            pixel = bitmapTemp.getPixel((int) mLeftSelectPoint.x - mLeftBitmapRadius - 1, (int) mLeftSelectPoint.y - mLeftBitmapRadius);
        } else if (mLeftSelectPoint.y - mLeftBitmapRadius == bitmapTemp.getHeight()) {
            pixel = bitmapTemp.getPixel((int) mLeftSelectPoint.x - mLeftBitmapRadius, (int) mLeftSelectPoint.y - mLeftBitmapRadius - 1);
        } else if (mLeftSelectPoint.x - mLeftBitmapRadius == 0) {
            pixel = bitmapTemp.getPixel(1, (int) mLeftSelectPoint.y - mLeftBitmapRadius);
        } else if (mLeftSelectPoint.y - mLeftBitmapRadius == 0) {
            pixel = bitmapTemp.getPixel((int) mLeftSelectPoint.x - mLeftBitmapRadius, 1);
        } else {
            pixel = bitmapTemp.getPixel((int) mLeftSelectPoint.x - mLeftBitmapRadius, (int) mLeftSelectPoint.y - mLeftBitmapRadius);
        }
        int r = Color.red(pixel);
        int g = Color.green(pixel);
        int b = Color.blue(pixel);
        int a = Color.alpha(pixel);
        LogUtil.i("pixel==" + pixel);
        LogUtil.i("a==" + a);
        Log.e("colorPicker", "r==" + r + "g==" + g + "b==" + b);

        Log.e("colorPicker", "#" + toBrowserHexValue(r) + toBrowserHexValue(g) + toBrowserHexValue(b));
        // A six-digit string parses as a fully opaque color, so the sampled pixel's alpha is
        // dropped.
        selectColor = Color.parseColor("#" + toBrowserHexValue(r) + toBrowserHexValue(g) + toBrowserHexValue(b));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (bitmapTemp != null && bitmapTemp.isRecycled()) {
            bitmapTemp = BitmapFactory.decodeResource(getResources(), colorBackId);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (bitmapTemp != null && !bitmapTemp.isRecycled()) {
            // Frees the pixels on detach; onAttachedToWindow decodes them again if the view is
            // reused.
            bitmapTemp.recycle();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Moves the thumb to the touch if it lies within half the image width of the center; otherwise
     * it puts the thumb on the ring at the same angle.
     */
    private void proofLeft(float x, float y) {
        double len = 0;
        int radius = bitmapTemp.getWidth() / 2;
        PointF pntTop = new PointF(initX, initY - radius);
        PointF pntBottom = new PointF(initX, initY + radius);
        PointF pntLeft = new PointF(initX - radius, initY);
        PointF pntRight = new PointF(initX + radius, initY);

        int lineSize = twoSpotGetLine(initX, initY, x, y);
        // lineSize is truncated, so a touch at 99.9 px from a 100 px radius counts as inside.
        if (lineSize<radius ){
            mLeftSelectPoint.x = x;
            mLeftSelectPoint.y = y;
        }else {
            int newX = 0;
            int newY = 0;
            if (x > initX) { // 点亮的点x坐标大于圆x坐标
                if (y > initY) { // 点亮的点y坐标大于圆y坐标
                    // - 第四象限
                    int pntLenTemp = twoSpotGetLine(pntBottom.x, pntBottom.y, x, y);
                    // Law of cosines in the triangle of center, touch and the reference point on
                    // the ring: cos = (d² + r² − p²) / (2·d·r); clamping to [−1, 1] keeps rounding
                    // from making acos return NaN.
                    len = ((Math.pow(lineSize, 2) + Math.pow(radius, 2) - Math.pow(pntLenTemp, 2)) / (double) (2 * lineSize * radius));
                    // Angles grow clockwise because screen y points down: 0° is right, 90° bottom,
                    // 180° left, 270° top; here the offset from the bottom is subtracted from 90.
                    len = 90 - ((Math.acos(Math.max(-1, Math.min(1, len))) / Math.PI) * 180);
                    if (len % 90==0){
                        newX = initX;
                        // When the angle is a multiple of 90 the thumb goes on that axis one pixel
                        // inside the ring instead of using sin and cos.
                        newY = initY + radius - 1;
                    }
                } else if (y <= initY) { // 点亮的点y坐标小于等于圆y坐标
                    // - 第一象限
                    int pntLenTemp = twoSpotGetLine(pntRight.x, pntRight.y, x, y);
                    len = ((Math.pow(lineSize, 2) + Math.pow(radius, 2) - Math.pow(pntLenTemp, 2)) / (double) (2 * lineSize * radius));
                    len = 360 - ((Math.acos(Math.max(-1, Math.min(1, len))) / Math.PI) * 180);
                    if (len % 90==0){
                        newX = initX + radius - 1;
                        newY = initY;
                    }
                }
            } else { // 点亮的点x坐标小于等于圆x坐标
                if (y >= initY) { // 点亮的点y坐标大于等于圆y坐标
                    // - 第三象限
                    int pntLenTemp = twoSpotGetLine(pntLeft.x, pntLeft.y, x, y);
                    len = ((Math.pow(lineSize, 2) + Math.pow(radius, 2) - Math.pow(pntLenTemp, 2)) / (double) (2 * lineSize * radius));
                    len = 180 - ((Math.acos(Math.max(-1, Math.min(1, len))) / Math.PI) * 180);
                    if (len % 90==0){
                        newX = initX - radius + 1;
                        newY = initY;
                    }
                } else if (y < initY) { // 点亮的点y坐标小于圆y坐标
                    // - 第二象限
                    int pntLenTemp = twoSpotGetLine(pntTop.x, pntTop.y, x, y);
                    len = ((Math.pow(lineSize, 2) + Math.pow(radius, 2) - Math.pow(pntLenTemp, 2)) / (double) (2 * lineSize * radius));
                    len = 270 - ((Math.acos(Math.max(-1, Math.min(1, len))) / Math.PI) * 180);
                    if (len % 90==0){
                        newX = initX;
                        newY = initY - radius + 1;
                    }
                }
            }
            // Example: a 200x200 image with center (120, 120) and a touch at (220, 220) give d =
            // 141, p = 100, an angle of about 44.8°, and a thumb at (190, 190) after truncation.
            if (len%90!=0){
                newX = (int) (initX + (bitmapTemp.getWidth()/2 * Math.cos(len * Math.PI / 180)));
                newY = (int) (initY + (bitmapTemp.getHeight()/2 * Math.sin(len * Math.PI / 180)));
            }
            Log.i("getLeftColor", "新坐标 x: "+newX+",y: "+newY+",len: "+twoSpotGetLine(initX,initY,newX,newY));
            mLeftSelectPoint.x = newX;
            mLeftSelectPoint.y = newY;
        }

    }

    /**
     * 利用勾股定律根据两点坐标计算两点间距离
     *
     * @param x1 点一的 x 坐标
     * @param y1 点一的 y 坐标
     * @param x2 点二的 x 坐标
     * @param y2 点二的 y 坐标
     * @return 两点间距离（取整）
     */
    private int twoSpotGetLine(float x1, float y1, float x2, float y2) {
        // The distance is truncated to an int, so every radius comparison in proofLeft works on
        // whole pixels.
        return ((int) Math.abs(Math.sqrt(Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2))));
    }
}
