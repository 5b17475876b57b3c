/*
 * Draws a horizontal bar split into equal colored segments, one per color, each with its
 * description beneath and a gray divider carrying a threshold plus unit at each inner boundary.
 * Above the bar it places a stem, a translucent rounded hexagon and the current value text, offset
 * within the chosen segment by linear interpolation between that segment's bounds. Everything is
 * recomputed in onDraw: it fills mLevelWidth, which drawPolygon then reads. Callers set colors,
 * both lists, range and segment index, then call setCurrentValue, which redraws; several of the
 * other setters do not.
 */
package com.velrivik.tsmart.device.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.velrivik.base.utils.DensityUtil;
import com.velrivik.tsmart.device.R;

import java.util.List;

public class IndicatorDetailView extends View {
    /**
     * Per instance, so setIndicatorColors changes the colors of this view only.
     */
    private int[] INDICATOR_COLORS = new int[]{Color.BLUE, Color.GREEN, Color.RED};
    /**
     * Also per instance: the setters replace the lists of this view only.
     */
    private List<String> mIndicatorValue, mIndicatorDescribe;
    /**
     * Side count of the marker polygon; with 6, mCenterAngle is 2π/6, so the half-angle used in
     * drawPolygon is 30 degrees.
     */
    private int mNum = 6;
    private final double mPiDouble = Math.PI * 2;// 2π
    private float mCenterAngle;
    private double value;
    private float mLevelWidth;
    /**
     * mCurrentLevelIndex indexes INDICATOR_COLORS and picks the segment that hosts the marker, so
     * it must lie in 0 to colors length minus 1; mPaddingLeft insets the bar on both sides and
     * mPaddingTop is the y of the hexagon's top vertex.
     */
    private int mCurrentLevelIndex, mPaddingLeft, mPaddingTop;
    private int mHeight, mWidth, mLevelNum;
    private Rect mTextBoundLevel, mTextBoundValue, mTextBoundCurrentValue;
    private Paint mPaintSectionBg, mPaintLevelText, mPaintCurrentTextLarge, mPaintSectionValue, mPaintValueText,
            mPaintCurrentTextSmall;
    private Context mContext;
    private float mStartX, mStartY, mEndX, mEndY;  // 开始、结束坐标
    private String mTextLevel, mTextValue;// 等级标记文案，分割线文案
    private float mCurrentValueX, mPathX, mPathY;
    private int mCurrentValueY;
    private Path mPolygonPath;
    private Paint mPaintPolygon;
    private float mRadius;
    private CornerPathEffect mCorEffect;
    /**
     * While both stay "0" the marker sits in the middle of its segment; any other value makes
     * drawPolygon parse them as floats.
     */
    private String maxValue = "0", minValue = "0";
    /**
     * The exact string "--" suppresses the marker, hexagon and text entirely.
     */
    private String mCurrentValue = "";
    private String unit = "";

    public IndicatorDetailView(Context context) {
        this(context, null);
    }

    public IndicatorDetailView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorDetailView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    /**
     * The array length sets the segment count, so the description list must have at least that
     * many entries and the threshold list one fewer.
     */
    public void setIndicatorColors(int[] mIndicatorColors) {
        INDICATOR_COLORS = mIndicatorColors;
        invalidate();
    }

    /**
     * No redraw here; onDraw reads one entry per color.
     */
    public void setIndicatorDescribe(List<String> mIndicatorDescribe) {
        this.mIndicatorDescribe = mIndicatorDescribe;
    }

    /**
     * Entry i is the boundary between segments i and i+1; no redraw here.
     */
    public void setIndicatorValue(List<String> mIndicatorValue) {
        this.mIndicatorValue = mIndicatorValue;
    }

    // 初始化画笔
    private void initView() {
        mCenterAngle = (float) (mPiDouble / mNum);
        // Both terms are fixed, so this is 40dp times 0.95, i.e. 38dp in pixels; it is the
        // hexagon's circumradius, so the hexagon is twice this tall.
        mRadius = Math.min(dp2px(80), dp2px(90)) / 2.0f * 0.95f;

        mPaintPolygon = new Paint();
        mPaintPolygon.setAntiAlias(true);
        mPolygonPath = new Path();
        // Rounds every hexagon corner with a 15px radius.
        mCorEffect = new CornerPathEffect(15);
        mPaintPolygon.setPathEffect(mCorEffect);

        mPaddingLeft = dp2px(24);
        mPaddingTop = dp2px(5);

        // 设置文字的绘制参数
        mTextBoundLevel = new Rect();
        mPaintLevelText = new Paint();
        mPaintLevelText.setAntiAlias(true);
        mPaintLevelText.setTextSize(dp2px(9));

        mPaintSectionBg = new Paint();
        mPaintSectionBg.setAntiAlias(true);
        mPaintSectionBg.setStrokeWidth(dp2px(2));

        mPaintSectionValue = new Paint();
        mPaintSectionValue.setAntiAlias(true);
        mPaintSectionValue.setColor(ContextCompat.getColor(mContext, R.color.c_index_detail_line_gray));
        mPaintSectionValue.setStrokeWidth(dp2px(1));

        mTextBoundValue = new Rect();
        mPaintValueText = new Paint();
        mPaintValueText.setAntiAlias(true);
        mPaintValueText.setColor(ContextCompat.getColor(mContext, R.color.c_index_detail_text_gray));
        mPaintValueText.setTextSize(dp2px(12));

        mTextBoundCurrentValue = new Rect();
        mPaintCurrentTextLarge = new Paint();
        mPaintCurrentTextLarge.setAntiAlias(true);
        mPaintCurrentTextLarge.setTextSize(dp2px(17));
        mPaintCurrentTextLarge.setStrokeWidth(dp2px(1));

        mPaintCurrentTextSmall = new Paint();
        mPaintCurrentTextSmall.setAntiAlias(true);
        mPaintCurrentTextSmall.setTextSize(dp2px(15));
        mPaintCurrentTextSmall.setStrokeWidth(dp2px(1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // 宽度
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            // An UNSPECIFIED width measures as 0, so the bar needs a parent that passes EXACTLY or
            // AT_MOST.
            mWidth = widthSize;
        } else {
            mWidth = 0;
        }

        // 高度
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            // wrap_content or an unconstrained height falls back to a fixed 15dp; only an EXACTLY
            // spec uses the given size.
            mHeight = dp2px(15);
        } else {
            mHeight = heightSize;
        }

        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 1、绘制分割线
        mLevelNum = INDICATOR_COLORS.length;
        // Float division keeps the remainder, so the segments fill the available width.
        mLevelWidth = (mWidth - mPaddingLeft * 2) / (float) mLevelNum;
        // Each pass draws one colored segment and its label, then the divider at its right edge
        // for all but the last; both lists must be set before the first draw. Example: 3 colors,
        // width 400px and mPaddingLeft 48px give segments of 101.33px starting at 48, 149.33 and
        // 250.67.
        for (int index = 0; index < INDICATOR_COLORS.length; index++) {
            mPaintSectionBg.setColor(INDICATOR_COLORS[index]);
            mStartX = mPaddingLeft + index * mLevelWidth;
            mStartY = (mHeight / 2);
            mEndX = mPaddingLeft + (index + 1) * mLevelWidth;
            mEndY = (mHeight / 2);
            canvas.drawLine(mStartX, mStartY, mEndX, mEndY, mPaintSectionBg);

            // 绘制等级文案
            mTextLevel = mIndicatorDescribe.get(index);
            // Measuring first lets the label be centered on the segment midpoint and dropped below
            // the bar.
            mPaintLevelText.getTextBounds(mTextLevel, 0, mTextLevel.length(), mTextBoundLevel);
            mPaintLevelText.setColor(INDICATOR_COLORS[index]);
            canvas.drawText(mTextLevel, (mStartX + mEndX) / 2 - mTextBoundLevel.width() / 2,
                    mEndY + mTextBoundLevel.height() / 2 + dp2px(27) / 2, mPaintLevelText);

            // 2、绘制底部线条
            // 分割值比颜色数量少一个，最后一段的末端不画分割值
            mStartX = mEndX;
            // The divider reuses the segment's right edge as x and runs 27dp down from 5dp below
            // the bar.
            mStartY = (mHeight / 2) + dp2px(5);
            mEndX = mStartX;
            mEndY = mStartY + dp2px(27);
            // index >= 0 always holds; the upper bound skips the last segment, whose right edge is
            // the bar's end.
            if (index >= 0 && index < INDICATOR_COLORS.length - 1) {
                mTextValue = mIndicatorValue.get(index);
                // 画分割值文案
                if (!TextUtils.isEmpty(mTextValue)) {
                    canvas.drawLine(mStartX, mStartY, mEndX, mEndY, mPaintSectionValue);
                    canvas.drawCircle(mEndX, mEndY, dp2px(3), mPaintSectionValue);
                    // If setUnit was never called, the unit is empty.
                    String value = mTextValue + unit;
                    mPaintValueText.getTextBounds(value, 0, value.length(), mTextBoundValue);
                    // Centered on the divider, with its baseline one text height plus 8dp below
                    // the dot.
                    canvas.drawText(value, mStartX - mTextBoundValue.width() / 2, mEndY + mTextBoundValue.height() + dp2px(8), mPaintValueText);
                }
            }
        }

        //3、绘制变化
        if (!"--".equals(mCurrentValue))
            drawPolygon(canvas);

    }

    private int dp2px(int dp) {
        return DensityUtil.dip2px(mContext, dp);
    }

    // 绘制底部指示变化的多边形及数值
    private void drawPolygon(Canvas canvas) {
        // The path is reused across frames, so it is cleared before the hexagon is rebuilt.
        mPolygonPath.reset();

        // 未设置区间范围或无分割值时，指示在区间中间
        float currentValue = (mLevelWidth / 2);
        // 根据value值，动态绘制
        if (!"0".equals(minValue) || !"0".equals(maxValue)) {
            // Interpolation needs at least one threshold, otherwise the half-segment default
            // stays; every value below goes through Float.valueOf, so mCurrentValue, the
            // thresholds used and min/max must be numeric strings.
            if (mIndicatorValue.size() != 0) {
                // The first segment spans minValue to the first threshold, clamped so values
                // outside it pin to an edge. Example: min 10, threshold 18.5, current 14.25 and
                // width 100px give 100 × 4.25 / 8.5 = 50px.
                if (mCurrentLevelIndex == 0) {
                    currentValue = mLevelWidth *
                            (Float.valueOf(mCurrentValue) - Float.valueOf(minValue)) / (Float.valueOf(mIndicatorValue.get(0)) - Float.valueOf(minValue));
                    // 超出区间上限
                    if (currentValue > mLevelWidth) {
                        currentValue = mLevelWidth;
                    } else {
                        // 低于区间下限
                        if (currentValue < 0) {
                            currentValue = 0;
                        }
                    }
                } else if (mCurrentLevelIndex != INDICATOR_COLORS.length - 1) {
                    // Inner segments interpolate between the thresholds on either side and are not
                    // clamped.
                    currentValue = mLevelWidth *
                            (Float.valueOf(mCurrentValue) - Float.valueOf(mIndicatorValue.get(mCurrentLevelIndex - 1))) /
                            (Float.valueOf(mIndicatorValue.get(mCurrentLevelIndex)) - Float.valueOf(mIndicatorValue.get(mCurrentLevelIndex - 1)));
                } else {
                    // The last segment spans the last threshold to maxValue. Example: threshold
                    // 24, max 40, current 30 and width 100px give 100 × 6 / 16 = 37.5px.
                    currentValue = mLevelWidth *
                            (Float.valueOf(mCurrentValue) - Float.valueOf(mIndicatorValue.get(mIndicatorValue.size() - 1))) /
                            (Float.valueOf(maxValue) - Float.valueOf(mIndicatorValue.get(mIndicatorValue.size() - 1)));
                    // 超出区间上限
                    if (currentValue > mLevelWidth) {
                        currentValue = mLevelWidth;
                    } else {
                        // 低于区间下限
                        if (currentValue < 0) {
                            currentValue = 0;
                        }
                    }
                }
            }
        }
        // Converts the in-segment offset to an absolute x: with padding 48px and index 2 in that
        // example, x = 48 + 200 + 37.5 = 285.5.
        mCurrentValueX = mPaddingLeft + mCurrentLevelIndex * mLevelWidth + currentValue;
        // The stem rises 27dp from 3dp above the bar's center line and ends in a dot.
        mCurrentValueY = (mHeight / 2) - dp2px(3);
        mPaintCurrentTextSmall.setColor(INDICATOR_COLORS[mCurrentLevelIndex]);
        mPaintCurrentTextLarge.setColor(INDICATOR_COLORS[mCurrentLevelIndex]);
        canvas.drawLine(mCurrentValueX, mCurrentValueY, mCurrentValueX, mCurrentValueY - dp2px(27), mPaintCurrentTextLarge);
        canvas.drawCircle(mCurrentValueX, mCurrentValueY - dp2px(27), dp2px(3), mPaintCurrentTextLarge);

        // Traces a pointy-top regular hexagon of circumradius R from its top vertex: cos 30° ≈
        // 0.866 and sin 30° = 0.5 put the side vertices at x ± 0.866R, y + 0.5R and y + 1.5R, and
        // the bottom vertex at y + 2R.
        mPathX = mCurrentValueX;
        mPathY = mPaddingTop;
        mPolygonPath.moveTo(mPathX, mPathY);
        mPathX = mPathX - mRadius * (float) Math.cos(mCenterAngle / 2);
        mPathY = mPathY + mRadius * (float) Math.sin(mCenterAngle / 2);
        mPolygonPath.lineTo(mPathX, mPathY);
        mPathY = mPathY + mRadius;
        mPolygonPath.lineTo(mPathX, mPathY);
        mPathX = mCurrentValueX;
        mPathY = mPaddingTop + mRadius * 2;
        mPolygonPath.lineTo(mPathX, mPathY);
        mPathX = mPathX + mRadius * (float) Math.cos(mCenterAngle / 2);
        mPathY = mPathY - mRadius * (float) Math.sin(mCenterAngle / 2);
        mPolygonPath.lineTo(mPathX, mPathY);
        mPathY = mPathY - mRadius;
        mPolygonPath.lineTo(mPathX, mPathY);
        mPolygonPath.close();

        // At 0.3 the alpha byte is (int) 76.5 = 76, so the fill is the segment color at about 30%
        // opacity.
        mPaintPolygon.setColor(getColorWithAlpha(0.3f, INDICATOR_COLORS[mCurrentLevelIndex]));

        canvas.drawPath(mPolygonPath, mPaintPolygon);

        // Measured with the 17dp paint first; text wider than the hexagon's flat width 2R·cos 30°
        // (about 1.73R) switches to the 15dp paint. The baseline at 5dp + R plus half the text
        // height centers it on the hexagon, whose top vertex is at mPaddingTop, also 5dp.
        mPaintCurrentTextLarge.getTextBounds(mCurrentValue, 0, mCurrentValue.length(), mTextBoundCurrentValue);

        if (mTextBoundCurrentValue.width() > mRadius * (float) Math.cos(mCenterAngle / 2) * 2) {
            mPaintCurrentTextSmall.getTextBounds(mCurrentValue, 0, mCurrentValue.length(), mTextBoundCurrentValue);
            canvas.drawText(mCurrentValue, mCurrentValueX - mTextBoundCurrentValue.width() / 2, dp2px(5) + mRadius + (mTextBoundCurrentValue.height() / 2), mPaintCurrentTextSmall);
        } else {
            canvas.drawText(mCurrentValue, mCurrentValueX - mTextBoundCurrentValue.width() / 2, dp2px(5) + mRadius + (mTextBoundCurrentValue.height() / 2), mPaintCurrentTextLarge);
        }

    }

    public static int getColorWithAlpha(float alpha, int baseColor) {
        // Replaces the base color's own alpha with alpha × 255, truncated and clamped to 0..255;
        // the shifted byte and the 24 RGB bits don't overlap, so the sum equals a bitwise OR.
        int a = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
        int rgb = 0x00ffffff & baseColor;
        return a + rgb;
    }

    // 设置当前区间
    public void setCurrentIndicatorIndex(int currentIndicatorIndex) {
        // Neither checked nor redrawn; the next draw uses it as an index into the colors and, for
        // inner segments, into the threshold list at index and index minus 1.
        mCurrentLevelIndex = currentIndicatorIndex;
    }

    // 获取当前区间
    private int getCurrentIndex() {
        return mCurrentLevelIndex;
    }

    // 设置BMI值，限制在18~35之间
    public void setBmi(double bmi) {
        value = bmi;
        if (value < 18.0) {
            value = 18.0;
        } else if (value > 35.0) {
            value = 35.0;
        }

        invalidate();
    }

    // 设置当前值
    public void setCurrentValue(String currentValue) {
        // Redraws, so set the lists, range and index before this call to show them in one frame.
        mCurrentValue = currentValue;
        invalidate();
    }

    // 设置单位
    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    /**
     * The min and max setters don't redraw; both stay strings and are parsed only when drawPolygon
     * interpolates.
     */
    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }
}
