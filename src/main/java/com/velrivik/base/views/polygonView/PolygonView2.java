/*
 * Draws a badge as a stack of concentric polygons through PolygonDrawingUtil. init reads size,
 * orientation and colors from layout attributes once, and onMeasure sizes the view from radius and
 * stroke width. onDraw then paints four shrinking polygons with rising alpha. setPolygonColor and
 * setShowType switch between a solid fill and a vertical gradient by changing type and arrColor,
 * then invalidate. onDraw reads only fields, so the setters can be called in any order.
 */
package com.velrivik.base.views.polygonView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.velrivik.base.R;

public class PolygonView2 extends View {
    private float strokeWidth = 0;
    private int numberOfSides = 6;
    private float cornerRadius = 120f;
    private float polygonRotation = 0;
    private float radius = 0;
    /**
     * Step by which each successive polygon shrinks: with radius 100 and radiusPlus 20, onDraw
     * draws radii 100, 80, 60 and 40.
     */
    private float radiusPlus = 30f;

    @ColorRes
    private int backgroundColorRes = -1;
    @ColorRes
    private int strokeWidthColorRes = -1;
    /**
     * -1 here means unset, but as an ARGB int it is also opaque white.
     */
    private int backgroundColor = -1;
    private int strokeWidthColor = -1;

    private PolygonDrawingUtil polygonDrawingUtil;
    private Paint polygonFillPaint;

    private final int DIRECTION_HORIZONTAL = 0;
    private final int DIRECTION_VERTICAL = 1;
    private int direction = 0;  //默认水平方向
    /**
     * 0 selects the solid fill and 1 the gradient over arrColor; init can set it from colorType,
     * and the setters set it from the color count.
     */
    private int type = 0;  //默认单色  0代表单色 1代表渐变
    /**
     * A private copy of the caller's colors, so later edits to their array do not change the
     * drawing.
     */
    private int[] arrColor = new int[1];

    public PolygonView2(Context context) {
        super(context);
        init(context, null);
    }

    public PolygonView2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    /**
     * With the one-argument constructor attrs is null and the field defaults stay, including
     * direction 0 (horizontal) and radius 0.
     */
    private void init(final Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PolygonView);
            strokeWidth = typedArray.getDimension(R.styleable.PolygonView_strokeWidth, 0);
            cornerRadius = typedArray.getDimension(R.styleable.PolygonView_corner, 0);
            radius = typedArray.getDimension(R.styleable.PolygonView_radius, 100);
            radiusPlus = typedArray.getDimension(R.styleable.PolygonView_radiusPlus, 0);

            // getResourceId returns -1 when the attribute is a literal color rather than a
            // reference, so the branch below reads it with getColor instead of resolving a
            // resource.
            backgroundColorRes = typedArray.getResourceId(R.styleable.PolygonView_polygonColor, -1);
            strokeWidthColorRes = typedArray.getResourceId(R.styleable.PolygonView_strokeColor, -1);
            if (backgroundColorRes == -1) {
                backgroundColor = typedArray.getColor(R.styleable.PolygonView_polygonColor, -1);
            } else {
                backgroundColor = ContextCompat.getColor(context, backgroundColorRes);
            }
            if (strokeWidthColorRes == -1) {
                strokeWidthColor = typedArray.getColor(R.styleable.PolygonView_strokeColor, -1);
            } else {
                strokeWidthColor = ContextCompat.getColor(context, strokeWidthColorRes);
            }
            // The default here is -1, so a view inflated without a direction attribute is not
            // treated as horizontal: it gets rotation 30 and the swapped sizes in onMeasure.
            direction = typedArray.getInt(R.styleable.PolygonView_direction, -1);
            type = typedArray.getInt(R.styleable.PolygonView_colorType, 0);
            typedArray.recycle();
        }


        polygonRotation = direction == DIRECTION_HORIZONTAL ? 0 : 30f;
        polygonDrawingUtil = new PolygonDrawingUtil();
        polygonDrawingUtil = new PolygonDrawingUtil();
        polygonFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        polygonFillPaint.setStyle(Paint.Style.FILL);

        // Because -1 is the unset marker, a stroke color set explicitly to opaque white (also -1)
        // is replaced by the gray too.
        if (strokeWidthColor == -1) {
            strokeWidthColor = Color.parseColor("#999999");
        }
    }

    public void setStroke(int color) {
        strokeWidth = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division happens before widening, so a width of 201 gives x = 100.
        float x = getWidth() / 2;
        float y = getHeight() / 2;
        if (type == 0) {  //单色显示
            polygonFillPaint.setShader(null);
            polygonFillPaint.setColor(backgroundColor);
            // setColor also replaces the paint's alpha, so alpha must be set after it; 25, 51 and
            // 102 out of 255 are about 10%, 20% and 40% opacity.
            polygonFillPaint.setAlpha(25);
            polygonDrawingUtil.drawPolygon(canvas, numberOfSides, x, y, radius, cornerRadius, polygonRotation, polygonFillPaint);
            polygonFillPaint.setAlpha(51);
            polygonDrawingUtil.drawPolygon(canvas, numberOfSides, x, y, radius - radiusPlus, cornerRadius, polygonRotation, polygonFillPaint);
            polygonFillPaint.setAlpha(102);
            polygonDrawingUtil.drawPolygon(canvas, numberOfSides, x, y, radius - 2 * radiusPlus, cornerRadius, polygonRotation, polygonFillPaint);
            // Restores full opacity for the innermost polygon, which is drawn after the branch.
            polygonFillPaint.setAlpha(255);
        }
        else {  //渐变显示
            // Each gradient runs vertically through the center and is inset from top and bottom by
            // the same multiple of radiusPlus as its polygon's radius is reduced. With height 200
            // and radiusPlus 20, shader1 spans y 20 to 180. Positions are null, so the colors are
            // spaced evenly. LinearGradient needs at least two colors, and setShowType sets type 1
            // only when it has two or more.
            Shader shader0 = new LinearGradient(x, 0, x, 2 * y, arrColor, null, Shader.TileMode.CLAMP);
            Shader shader1 = new LinearGradient(x, radiusPlus, x, 2 * y - radiusPlus, arrColor, null, Shader.TileMode.CLAMP);
            Shader shader2 = new LinearGradient(x, 2 * radiusPlus, x, 2 * y - 2 * radiusPlus, arrColor, null, Shader.TileMode.CLAMP);
            Shader shader3 = new LinearGradient(x, 3 * radiusPlus, x, 2 * y - 3 * radiusPlus, arrColor, null, Shader.TileMode.CLAMP);
            polygonFillPaint.setShader(shader0);
            // With a shader set, the paint alpha still scales the shaded result, which is what
            // fades each layer.
            polygonFillPaint.setAlpha(25);
            polygonDrawingUtil.drawPolygon(canvas, numberOfSides, x, y, radius, cornerRadius, polygonRotation, polygonFillPaint);
            polygonFillPaint.setShader(shader1);
            polygonFillPaint.setAlpha(51);
            polygonDrawingUtil.drawPolygon(canvas, numberOfSides, x, y, radius - radiusPlus, cornerRadius, polygonRotation, polygonFillPaint);
            polygonFillPaint.setShader(shader2);
            polygonFillPaint.setAlpha(102);
            polygonDrawingUtil.drawPolygon(canvas, numberOfSides, x, y, radius - 2 * radiusPlus, cornerRadius, polygonRotation, polygonFillPaint);
            polygonFillPaint.setShader(shader3);
            polygonFillPaint.setAlpha(255);
        }

        // Shared last step: the innermost polygon at radius - 3*radiusPlus, drawn at alpha 255
        // with either the solid color or shader3.
        polygonDrawingUtil.drawPolygon(canvas, numberOfSides, x, y, radius - 3 * radiusPlus, cornerRadius, polygonRotation, polygonFillPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wPadding ;
        int hPadding ;
        // Horizontal gives width 2*radius and height sqrt(3)*radius, the two extents of a regular
        // hexagon with that circumradius; other directions swap them. Radius 100 with stroke 0
        // gives 200 by 173 after truncation.
        if (direction == DIRECTION_HORIZONTAL) {
            hPadding = (int) ((Math.sqrt(3) * radius) + strokeWidth);
            wPadding = (int) (radius * 2 + strokeWidth);

        } else {
            wPadding = (int) ((Math.sqrt(3) * radius) + strokeWidth);
            hPadding = (int) (radius * 2 + strokeWidth);
        }
        int wmode = MeasureSpec.getMode(widthMeasureSpec);
        int wsize = MeasureSpec.getSize(widthMeasureSpec);
        int hmode = MeasureSpec.getMode(heightMeasureSpec);
        int hsize = MeasureSpec.getSize(heightMeasureSpec);

        // Only AT_MOST (wrap_content) dimensions get the computed size, and the other dimension
        // takes its spec size; when neither is AT_MOST, the size set by super.onMeasure stands.
        if (wmode == MeasureSpec.AT_MOST && hmode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(wPadding, hPadding);
        } else if (wmode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(wPadding, hsize);
        } else if (hmode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(wsize, hPadding);
        }

    }

    /**
     * 设置单个颜色 资源文件的颜色已经转换成color了
     *
     * @param color
     */
    public void setPolygonColor(int color) {
        backgroundColor = color;
        // Forces solid mode even if a gradient was showing; arrColor is left untouched.
        type = 0;
        invalidate();
    }

    /**
     * 设置View颜色  多个颜色时显示渐变色 用户可以设置任意个数的渐变色
     ** @param colors 颜色集合  只有一个颜色时为单色
     */
    public void setShowType(int[] colors) {
        // An empty array changes nothing and does not redraw.
        if (colors.length == 0) {
            return;
        }
        if (colors.length > 1) {
            type = 1;   //渐变色
        } else if (colors.length == 1) {
            type = 0;   //单色
            // A single color goes to the solid path, yet it is still copied into arrColor below.
            backgroundColor = colors[0];
        }
        arrColor = new int[colors.length];
        System.arraycopy(colors,0,arrColor,0,colors.length);
        invalidate();
    }

    /**
     * 单色时  能够直接拿到颜色  渐变色不支持
     **/
    public int getPolyGonColor() {
        // In gradient mode this returns the last solid color set, from attributes or a setter, or
        // -1 if none was.
        return backgroundColor;
    }

}
