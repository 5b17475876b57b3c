/*
 * Draws one rounded polygon stretched across the view's width, filled with a solid color or a
 * horizontal gradient and optionally outlined. Construction reads sizes and colors from the
 * PolygonView styleable into fields and sets up two anti-aliased paints, one for fill and one for
 * stroke. onMeasure turns radius and stroke width into a wrap_content size. onDraw passes the view
 * center, width, radius, corner and rotation to PolygonDrawingUtil, which fills the shape and then
 * rebuilds the shared strokePath for the outline. Each setter updates a field and its paint, then
 * calls invalidate so the next onDraw picks up the change.
 */
package com.velrivik.base.views.polygonView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.velrivik.base.R;
import com.velrivik.base.utils.ColorUtils;

import java.util.List;

public class LongPolygonView extends View {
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
    private int numberOfSides = 6;
    /**
     * These defaults hold only for a view created from code. With attributes, init replaces the
     * corner with 0 and the radius with 100 unless the XML sets them, so a code-created view keeps
     * radius 0.
     */
    private float cornerRadius = 120;
    private float polygonRotation = 0;
    private float radius = 0;
    @ColorRes
    private int backgroundColorRes = -1;
    @ColorRes
    private int strokeWidthColorRes = -1;
    private Bitmap bitmap = null;
    private int backgroundColor = -1;
    private int strokeWidthColor = -1;
    /**
     * When non-null, onDraw builds a LinearGradient shader from these colors. A shader on the fill
     * paint is drawn instead of the paint's plain color.
     */
    private int[] linearGradientColor;

    private final int DIRECTION_HORIZONTAL = 0;
    private final int DIRECTION_VERTICAL = 1;
    /**
     * Nothing in this class assigns direction, so it stays horizontal: rotation 0 and a wrap width
     * of 2r plus stroke.
     */
    private int direction = DIRECTION_HORIZONTAL;

    public LongPolygonView(Context context) {
        super(context);
        init(context, null);
    }

    public LongPolygonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    /**
     * Attributes are read first so the paints below can be configured from them. The setters
     * dereference these paints, so init must have run before any of them is called.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta =
                    context.obtainStyledAttributes(attrs, R.styleable.PolygonView);
            strokeWidth = ta.getDimension(R.styleable.PolygonView_strokeWidth, 0);
            cornerRadius = ta.getDimension(R.styleable.PolygonView_corner, 0);
            radius = ta.getDimension(R.styleable.PolygonView_radius, 100f);

            backgroundColorRes = ta.getResourceId(R.styleable.PolygonView_polygonColor, -1);
            strokeWidthColorRes = ta.getResourceId(R.styleable.PolygonView_strokeColor, -1);

            // getResourceId returns -1 when the attribute holds a literal color rather than a
            // reference, so the literal is read with getColor. A reference is resolved through
            // ContextCompat against the context.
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

        polygonFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        polygonStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        strokePath = new Path();
        // 画笔属性设置
        polygonFillPaint.setStyle(Paint.Style.FILL);
        polygonStrokePaint.setStyle(Paint.Style.STROKE);
        polygonStrokePaint.setStrokeWidth(strokeWidth);
        // -1 means no fill color was supplied, and the fill falls back to the literal default. A
        // supplied color whose int value is -1 is treated the same way.
        if (backgroundColor != -1) {
            polygonFillPaint.setColor(backgroundColor);
        } else {
            polygonFillPaint.setColor(Color.parseColor("#ffffff"));
        }

        // A code-created view never reads attributes, so strokeWidthColor is still -1 here and
        // gets the same fallback the XML path uses.
        if(attrs == null && strokeWidthColor == -1){
            strokeWidthColor = Color.parseColor("#999999");
        }
        if (strokeWidthColor != -1) {
            polygonStrokePaint.setColor(strokeWidthColor);
        }
    }

    /**
     * Only the paint width changes. onMeasure's wrap_content size also adds strokeWidth, but
     * invalidate does not request a new layout, so that size stays as it was.
     */
    public void setStroke(int width) {
        this.strokeWidth = width;
        polygonStrokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 以 View 的中心作为多边形的中心
        float x = getWidth() / 2;
        float y = getHeight() / 2;
        // The gradient is rebuilt on every draw so it spans the current width. The one built in
        // setLinearGradientColor used getMeasuredWidth, which is 0 before the first measure.
        if (linearGradientColor != null) {
            LinearGradient mLinearGradient = new LinearGradient(0, 0, getWidth(), 0,
                    linearGradientColor, null, Shader.TileMode.CLAMP);
            polygonFillPaint.setShader(mLinearGradient);
        }

        // 画多边形
        polygonDrawingUtil.drawLongPolygon(canvas, x, y, getWidth(), radius
                , cornerRadius, polygonRotation, polygonFillPaint);
        // 创建多边形的路径
        polygonDrawingUtil.constructLongPolygonPath(strokePath, x, y, getWidth(), radius,
                cornerRadius, polygonRotation);
        // 边框不为0才画边框
        if (strokeWidth != 0) {
            // On Android a stroke width of 0 draws a one-pixel hairline, so the outline is skipped
            // entirely in that case.
            canvas.drawPath(strokePath, polygonStrokePaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int maxDimension;
        int minimumDimension;

        // Horizontal wraps to 2r plus stroke wide and r√3 plus stroke tall. For example, radius
        // 100 and stroke 4 give 204 by (int)177.2 = 177. Any other direction swaps the two.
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
        // getWidth and getHeight report the previous layout's size, not the values just measured.
        Log.i("PolygonView", "onMeasure " + getWidth() + " " + getHeight());
    }

    /**
     * The color goes to the fill paint, but while a gradient shader is set the shader is what gets
     * drawn.
     */
    public void setPolygonColor(int color) {
        this.backgroundColor = color;
        polygonFillPaint.setColor(backgroundColor);
        invalidate();
    }

    /**
     * The array is kept for onDraw and also installed at once. With null positions the stops are
     * spaced evenly, and LinearGradient throws IllegalArgumentException for fewer than two colors.
     */
    public void setLinearGradientColor(int[] colors) {
        this.linearGradientColor = colors;
        LinearGradient mLinearGradient = new LinearGradient(0, 0, getMeasuredWidth(), 0, colors, null, Shader.TileMode.CLAMP);
        polygonFillPaint.setShader(mLinearGradient);
        invalidate();
    }

    /**
     * Each string becomes one stop. The text "null", in any case, maps to the week_stroke color
     * resource. Every other entry goes through Color.parseColor, which throws
     * IllegalArgumentException for a format it does not recognize.
     */
    public void setLinearGradientColor(List<String> colors) {
        int[] colorsA = new int[colors.size()];
        for (int i = 0; i < colors.size(); i++) {
            if (colors.get(i).equalsIgnoreCase("null")) {
                colorsA[i] = ContextCompat.getColor(getContext(), R.color.week_stroke);
            } else {
                colorsA[i] = colorBrightnessToAlpha(colors.get(i));
            }
        }
        setLinearGradientColor(colorsA);
    }

    // 将颜色的亮度转换为透明度
    private int colorBrightnessToAlpha(String color) {
        int colorInt = Color.parseColor(color);
        int brightness = ColorUtils.INSTANCE.getRgbBrightness(colorInt);
        int rgbColor = ColorUtils.INSTANCE.getRgbColor(colorInt);
        // The RGB comes from getRgbColor, and brightness becomes alpha in integer math: a
        // brightness of 40 gives 40*255/100 = 102.
        int alpha = (brightness * 255 / 100);
        return Color.argb(alpha, Color.red(rgbColor), Color.green(rgbColor), Color.blue(rgbColor));
    }
    /**
     * Unlike init's -1 check, every value, -1 included, is applied straight to the stroke paint.
     */
    public void setStrokeColor(int strokeWidthColor_) {
        Log.i("compareColor","setStrokeColor "+strokeWidthColor_);
        this.strokeWidthColor = strokeWidthColor_;
        polygonStrokePaint.setColor(strokeWidthColor);
        invalidate();
    }

}
