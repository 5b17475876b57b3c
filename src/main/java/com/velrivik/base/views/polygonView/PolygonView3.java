/*
 * Draws one rounded polygon badge whose look depends on a selected flag. Unselected, it is one
 * opaque polygon; selected, it is a half-transparent outer polygon with a smaller one painted on
 * top. init fixes size, orientation and the initial color from layout attributes. setShowType is
 * the runtime entry point: it stores the selected state and a color set, then invalidates so
 * onDraw repaints from those fields. onMeasure sizes the view from radius and stroke width in both
 * states.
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
import com.velrivik.base.utils.LogUtil;

public class PolygonView3 extends View {
    private float strokeWidth = 0;
    private int numberOfSides = 6;
    private float cornerRadius = 120f;
    private float polygonRotation = 0;
    private float radius = 0;
    private float radiusPlus = 30f;

    @ColorRes
    private int backgroundColorRes = -1;
    @ColorRes
    private int strokeWidthColorRes = -1;
    private int strokeWidthColor = -1;

    private PolygonDrawingUtil polygonDrawingUtil;
    private Paint polygonFillPaint;

    private final int DIRECTION_HORIZONTAL = 0;
    private final int DIRECTION_VERTICAL = 1;
    private int direction = 0;  //默认水平方向

    private boolean isSelect = false;  //默认未选中  选中就透明50
    private boolean isMultiColors = false;  //默认单色  true代表渐变
    private int[] arrColor = new int[1];  //颜色集合
    private int backgroundColor = -1;  //使用颜色集合的第一个

    public PolygonView3(Context context) {
        super(context);
        init(context, null);
    }

    public PolygonView3(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    /**
     * With the one-argument constructor attrs is null and the field defaults stay, including
     * direction 0 and radius 0.
     */
    private void init(final Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PolygonView);
            strokeWidth = typedArray.getDimension(R.styleable.PolygonView_strokeWidth, 0);
            cornerRadius = typedArray.getDimension(R.styleable.PolygonView_corner, 0);
            radius = typedArray.getDimension(R.styleable.PolygonView_radius, 100);
            radiusPlus = typedArray.getDimension(R.styleable.PolygonView_radiusPlus, 0);

            strokeWidthColorRes = typedArray.getResourceId(R.styleable.PolygonView_strokeColor, -1);
            if (strokeWidthColorRes == -1) {
                strokeWidthColor = typedArray.getColor(R.styleable.PolygonView_strokeColor, -1);
            } else {
                strokeWidthColor = ContextCompat.getColor(context, strokeWidthColorRes);
            }
            // backgroundColorRes is not read from attrs in this class, so it stays -1 and the
            // polygon color is always taken through getColor.
            if (backgroundColorRes == -1) {
                backgroundColor = typedArray.getColor(R.styleable.PolygonView_polygonColor, -1);
            } else {
                backgroundColor = ContextCompat.getColor(context, backgroundColorRes);
            }
            // The default here is -1, so without a direction attribute the rotation becomes 30 and
            // onMeasure uses the swapped sizes.
            direction = typedArray.getInt(R.styleable.PolygonView_direction, -1);
            typedArray.recycle();
        }


        polygonRotation = direction == DIRECTION_HORIZONTAL ? 0 : 30f;
        polygonDrawingUtil = new PolygonDrawingUtil();
        polygonDrawingUtil = new PolygonDrawingUtil();
        polygonFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        polygonFillPaint.setStyle(Paint.Style.FILL);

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
        // Integer division happens before widening, so a width of 201 gives a center x of 100.
        float x = getWidth() / 2;
        float y = getHeight() / 2;
        //   选中或未选中
        if (isSelect) {
            if (isMultiColors) {
                // Both gradients run vertically through the center. shader2 is inset 2*radiusPlus
                // from top and bottom and paints the outer layer; shader1 is inset 3*radiusPlus
                // and paints the inner one. With height 200 and radiusPlus 20, they span y 40 to
                // 160 and y 60 to 140.
                Shader shader1 = new LinearGradient(x, 3 * radiusPlus, x, 2 * y - 3 * radiusPlus, arrColor, null, Shader.TileMode.CLAMP);
                Shader shader2 = new LinearGradient(x, 2 * radiusPlus, x, 2 * y - 2 * radiusPlus, arrColor, null, Shader.TileMode.CLAMP);
                // 128 of 255 is about 50% opacity for the outer layer.
                polygonFillPaint.setAlpha(128);
                polygonFillPaint.setShader(shader2);
                polygonDrawingUtil.drawPolygon(canvas, numberOfSides, x, y, radius, cornerRadius, polygonRotation, polygonFillPaint);
                polygonFillPaint.setAlpha(255);
                polygonFillPaint.setShader(shader1);
            } else {
                // The shader must be cleared, because a gradient left from an earlier multi-color
                // draw would otherwise paint over the solid color.
                polygonFillPaint.setShader(null);
                polygonFillPaint.setColor(backgroundColor);
                polygonFillPaint.setAlpha(128);
                polygonDrawingUtil.drawPolygon(canvas, numberOfSides, x, y, radius, cornerRadius, polygonRotation, polygonFillPaint);
            }
            // The inner polygon, at radius - radiusPlus, is drawn over the outer one. In the
            // multi-color case it is opaque. In the solid case alpha stays 128, so where it
            // overlaps the outer layer the two halves combine to about 75% coverage.
            polygonDrawingUtil.drawPolygon(canvas, numberOfSides, x, y, radius - radiusPlus, cornerRadius, polygonRotation, polygonFillPaint);
        } else {
            if (isMultiColors) {
                // The unselected state uses the narrowest gradient, inset 3*radiusPlus, across the
                // full-radius polygon, so the area beyond each end clamps to the first or last
                // color.
                Shader shader = new LinearGradient(x, 3 * radiusPlus, x, 2 * y - 3 * radiusPlus, arrColor, null, Shader.TileMode.CLAMP);
                polygonFillPaint.setAlpha(255);
                polygonFillPaint.setShader(shader);
            } else {
                polygonFillPaint.setShader(null);
                polygonFillPaint.setColor(backgroundColor);
                // setColor resets alpha, so alpha is set after it.
                polygonFillPaint.setAlpha(255);
            }
            polygonDrawingUtil.drawPolygon(canvas, numberOfSides, x, y, radius, cornerRadius, polygonRotation, polygonFillPaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wPadding ;
        int hPadding ;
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

        // Only AT_MOST dimensions get the computed size: horizontal with radius 100 and stroke 0
        // gives 200 wide by 173 high. When neither dimension is AT_MOST, the size set by
        // super.onMeasure stands.
        if (wmode == MeasureSpec.AT_MOST && hmode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(wPadding, hPadding);
        } else if (wmode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(wPadding, hsize);
        } else if (hmode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(wsize, hPadding);
        }

    }


    /**
     * 设置选中  是否是渐变  渐变时 使用颜色集合  未渐变时  使用颜色集合的第一个
     *
     * @param isChange 选中或未选中
     * @param colors   颜色集合
     *                 资源文件的颜色已经转换成color了
     **/
    public void setShowType(boolean isChange, int[] colors) {
        isSelect = isChange;
        isMultiColors = colors.length > 1;
        // Callers must pass at least one color, since an empty array makes colors[0] throw
        // ArrayIndexOutOfBoundsException.
        if (!isMultiColors) {
            backgroundColor = colors[0];
        }
        // Copied so later edits to the caller's array do not change the drawing; in solid mode the
        // copy is kept, but onDraw uses backgroundColor.
        arrColor = new int[colors.length];
        System.arraycopy(colors, 0, arrColor, 0, colors.length);

        // Logs each stored color in hex, only when selected; this does not affect drawing.
        if (isSelect){
            for (int color:arrColor){
                LogUtil.i("convert===="+Integer.toHexString(color));
            }
        }
        invalidate();
    }

}
