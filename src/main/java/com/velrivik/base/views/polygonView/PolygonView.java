/*
 * Draws a rounded six-sided polygon centered in the view, filled with a solid color or with a
 * bitmap scaled to the view, and optionally outlined. init reads the PolygonView attributes,
 * including direction and an image resource, and sets up separate fill and stroke paints.
 * onMeasure derives a wrap_content size from radius and stroke width. setUpShader rebuilds the
 * bitmap fill from onMeasure, onSizeChanged and the image setters, because its scale depends on
 * the measured size. onDraw asks PolygonDrawingUtil to fill the polygon and then to rebuild the
 * shared strokePath, which is stroked only when the stroke width is nonzero.
 */
package com.velrivik.base.views.polygonView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.velrivik.base.R;

public class PolygonView extends View {
    // 定义绘图工具
    private PolygonDrawingUtil polygonDrawingUtil;
    // 多边形的路径
    private Path strokePath;
    // 多边形填充画笔
    private Paint polygonFillPaint;
    // 多边形边框画笔
    private Paint polygonStrokePaint;

    // 属性默认值
    // 我们可以给多边形的边角添加圆角
    private float strokeWidth = 0;
    /**
     * This is never changed here, so every PolygonView draws six sides. onMeasure's sizes do not
     * read it.
     */
    private int numberOfSides = 6;
    private float cornerRadius = 120;
    private float polygonRotation = 0;
    private float radius = 0;

    @ColorRes
    private int backgroundColorRes = -1;
    @ColorRes
    private int strokeWidthColorRes = -1;
    /**
     * When set, the image resource takes precedence over bitmap. onMeasure decodes it again on
     * every pass, and onSizeChanged rebuilds the shader from it.
     */
    @DrawableRes
    private int imageRes = -1;

    /**
     * This holds the bitmap passed to setImage so onMeasure can rescale its shader later. It is
     * used only while imageRes is -1.
     */
    private Bitmap bitmap = null;

    private int backgroundColor = -1;
    private int strokeWidthColor = -1;

    private final int DIRECTION_HORIZONTAL = 0;
    private final int DIRECTION_VERTICAL = 1;
    private int direction = DIRECTION_HORIZONTAL;

    public PolygonView(Context context) {
        super(context);
        init(context, null);

    }

    public PolygonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta =
                    context.obtainStyledAttributes(attrs, R.styleable.PolygonView);
            strokeWidth = ta.getDimension(R.styleable.PolygonView_strokeWidth, 0);
            cornerRadius = ta.getDimension(R.styleable.PolygonView_corner, 0);
            radius = ta.getDimension(R.styleable.PolygonView_radius, 100f);

            backgroundColorRes = ta.getResourceId(R.styleable.PolygonView_polygonColor, -1);
            strokeWidthColorRes = ta.getResourceId(R.styleable.PolygonView_strokeColor, -1);
            imageRes = ta.getResourceId(R.styleable.PolygonView_imageRes, -1);

            if (backgroundColorRes == -1) {
                backgroundColor = ta.getColor(R.styleable.PolygonView_polygonColor, -1);
            } else {
                backgroundColor = ContextCompat.getColor(context, backgroundColorRes);
            }

            if (strokeWidthColorRes == -1) {
                strokeWidthColor = ta.getColor(R.styleable.PolygonView_strokeColor, Color.parseColor("#999999"));
            } else {
                strokeWidthColor = ContextCompat.getColor(context, strokeWidthColorRes);
            }
            // When the attribute is absent this is -1, which matches neither constant, so the view
            // takes the else branches: rotation 30 and a wrap size of r√3 wide by 2r tall. A
            // code-created view skips this block and stays horizontal.
            direction = ta.getInt(R.styleable.PolygonView_direction, -1);
            // 回收TypedArray
            ta.recycle();
        }

        // 根据朝向设置旋转角度
        if (direction == DIRECTION_HORIZONTAL) {
            polygonRotation = 0;
        } else {
            polygonRotation = 30;
        }

        // 初始化变量
        polygonDrawingUtil = new PolygonDrawingUtil();

        polygonDrawingUtil = new PolygonDrawingUtil();

        polygonFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        polygonStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        strokePath = new Path();
        // 画笔属性设置
        polygonFillPaint.setStyle(Paint.Style.FILL);
        polygonStrokePaint.setStyle(Paint.Style.STROKE);
        polygonStrokePaint.setStrokeWidth(strokeWidth);
        if (backgroundColor != -1) {
            polygonFillPaint.setColor(backgroundColor);
        } else {
            polygonFillPaint.setColor(Color.parseColor("#ffffff"));
        }

        if(attrs == null && strokeWidthColor == -1){
            strokeWidthColor = Color.parseColor("#999999");
        }
        if (strokeWidthColor != -1) {
            polygonStrokePaint.setColor(strokeWidthColor);
        }

        // The view has not been measured yet, so setUpShader computes a scale of 0. onMeasure and
        // onSizeChanged replace this shader once a size exists.
        if (imageRes != -1) {

            setUpShader(BitmapFactory.decodeResource(getResources(), imageRes));
        }
    }


    // 按 View 尺寸缩放图片作为填充
    private void setUpShader(Bitmap bitmap) {
        // CLAMP on both axes stretches the bitmap's edge pixels beyond its scaled bounds instead
        // of tiling the image.
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        int min = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Log.i("PolygonView", "getWidth() == " + getMeasuredWidth());
        Log.i("PolygonView", "getHeight() == " + getMeasuredHeight());
        // The bitmap's shorter side is scaled to the view's shorter side, anchored at the
        // top-left. For example, a 400x300 bitmap in a 200x173 view gives 173/300 ≈ 0.577, so the
        // bitmap covers about 231x173.
        float scale = 1.0f * Math.min(getMeasuredWidth(), getMeasuredHeight()) / min;

        Log.i("PolygonView", "scale == " + scale);

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        bitmapShader.setLocalMatrix(matrix);
        // Once a shader is installed the fill paint's color no longer shows, so setPolygonColor
        // has no visible effect while an image is set.
        polygonFillPaint.setShader(bitmapShader);
    }

    /**
     * Only the paint width changes. invalidate does not trigger a new measure, so the wrap_content
     * size that includes strokeWidth keeps its old value.
     */
    public void setStroke(int width) {
        this.strokeWidth = width;
        polygonStrokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setStrokeColor(int color) {
        this.strokeWidthColor = color;
        polygonStrokePaint.setColor(strokeWidthColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // 以 View 的中心作为多边形的中心
        float x = getWidth() / 2;
        float y = getHeight() / 2;
        // 画多边形
        polygonDrawingUtil.drawPolygon(canvas, numberOfSides, x, y, radius
                , cornerRadius, polygonRotation, polygonFillPaint);
        // 创建多边形的路径
        polygonDrawingUtil.constructPolygonPath(strokePath, numberOfSides, x, y,
                radius, cornerRadius, polygonRotation);
        // 边框不为0才画边框
        if (strokeWidth != 0) {
            // A stroke width of 0 would draw as a hairline, so the outline is skipped instead.
            canvas.drawPath(strokePath, polygonStrokePaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // This runs after measurement with the new size, so the rebuilt shader's scale matches w
        // and h.
        if (imageRes != -1) {

            setUpShader(BitmapFactory.decodeResource(getResources(), imageRes));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int maxDimension;
        int minimumDimension;

        // For example, radius 100 and stroke 0 give 200 by (int)173.2 = 173 horizontally. The
        // other direction swaps them to 173 by 200.
        if (direction == DIRECTION_HORIZONTAL) {
            maxDimension = (int) ((radius * 2) + strokeWidth);
            minimumDimension = (int) ((radius * Math.sqrt(3)) + strokeWidth);
        } else {
            maxDimension = (int) ((radius * Math.sqrt(3)) + strokeWidth);
            minimumDimension = (int) ((radius * 2) + strokeWidth);
        }

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // wrap_content 时使用多边形自身的尺寸
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(maxDimension, minimumDimension);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(maxDimension, heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, minimumDimension);
        }

        Bitmap bitmap = this.bitmap;
        Log.i("PolygonView", "onMeasure " + getWidth() + " " + getHeight());
        // A decoded image resource takes precedence over a bitmap given to setImage, and it is
        // rescaled to the size just measured.
        if (imageRes != -1) {
            bitmap = BitmapFactory.decodeResource(getResources(), imageRes);
        }
        if (bitmap != null) {
            setUpShader(bitmap);
        }
    }

    public void setPolygonColor(int color) {
        this.backgroundColor = color;
        polygonFillPaint.setColor(backgroundColor);
        invalidate();
    }

    /**
     * The image is decoded and applied at once using the current measured size, and the id is
     * stored. Before layout the scale is 0 until onMeasure or onSizeChanged rebuilds the shader.
     */
    public void setImageRes(@DrawableRes int imageRes) {
        this.imageRes = imageRes;
        setUpShader(BitmapFactory.decodeResource(getResources(), imageRes));
        invalidate();
    }

    /**
     * The shader is built right away from the current measured size. If imageRes is also set, the
     * next onMeasure replaces it with the resource's shader.
     */
    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        setUpShader(bitmap);
        invalidate();
    }
    /**
     * This returns the stored color, which is -1 when none was supplied even though the fill paint
     * then uses the fallback. It does not reflect an image shader.
     */
    public int getPolyGonColor(){
        return backgroundColor;
    }
}
