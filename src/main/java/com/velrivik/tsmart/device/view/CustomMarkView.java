/*
 * Marker for an MPAndroidChart LineChart that shows the highlighted entry's formatted y value and
 * a date label, and paints its own dot, arrow and rounded bubble behind the inflated layout.
 * refreshContent fills the two text views, then draw(Canvas, float, float) places the bubble above
 * or below the point and shifts it sideways near the chart's left or right edge. Touches are
 * timed: an up within 500 ms of the down clicks the layout root, which forwards to the caller's
 * listener with the date view as argument.
 */
package com.velrivik.tsmart.device.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.velrivik.base.utils.BaseUtil;
import com.velrivik.tsmart.device.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CustomMarkView extends MarkerView {

    /**
     * Upper bound in milliseconds between ACTION_DOWN and ACTION_UP for onTouchEvent to treat the
     * gesture as a click.
     */
    private static final int MAX_CLICK_DURATION = 500;
    // 箭头高度
    private final int ARROW_HEIGHT = dp2px(5);
    // 箭头宽度
    private final int ARROW_WIDTH = dp2px(16);
    /**
     * Nudge applied to the arrow tip in the edge-shifted cases, both vertically and horizontally.
     */
    private final float ARROW_OFFSET = dp2px(2);
    /**
     * Corner radius of the bubble; arrow bases sit BG_CORNER inside the rectangle edge so the
     * triangle overlaps the rectangle.
     */
    private final float BG_CORNER = dp2px(2);
    /**
     * Diameter of the outer dot ring; two thirds of it, computed with int division first, is part
     * of the vertical gap between point and bubble.
     */
    private int mDotHeight = dp2px(12);
    protected float drawingPosX;
    protected float drawingPosY;
    private int mViewHeight;
    private int mViewWidth;
    private Chart mChart;
    /**
     * Save count from canvas.save(), restored at the end of draw so its translations do not carry
     * over to the chart's later drawing.
     */
    private int saveId;
    private long startClickTime;
    private DecimalFormat df = new DecimalFormat("0.0");
    private Paint mDotPaintFill;
    private Paint mDotPaint;
    private Paint mPaintBg;
    private Path mPathArrow;
    private RectF mRectFArrow;
    private View.OnClickListener onClickListener;
    private final LineChart mLineChart;
    private TextView mTvDetail;
    private TextView mTvDate;
    private ConstraintLayout mMarkView;
    private ValueFormatter valueFormatter;

    private ArrayList<String> mXAxisList;

    /**
     * xData holds one date string per x index in yyyy-MM-dd form; refreshContent indexes it by the
     * entry's x.
     */
    public CustomMarkView(Context context, LineChart lineChart, ArrayList<String> xData, View.OnClickListener onClickListener) {
        super(context, R.layout.layout_markview);
        mLineChart = lineChart;
        mXAxisList = xData;
        this.onClickListener = onClickListener;
        mTvDetail = findViewById(R.id.tv_detail);
        mTvDate = findViewById(R.id.tv_date);
        mMarkView = findViewById(R.id.mark_view);
        //这里的点击范围在markView里
        mMarkView.setClickable(true);
        mMarkView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller's listener receives mTvDate as the clicked view, not the layout root
                // that was tapped.
                CustomMarkView.this.onClickListener.onClick(mTvDate);
            }
        });
        initPaint();
    }

    /**
     * Two blue paints, a 1 dp ring stroke and the bubble fill, plus a white fill for the dot
     * centre.
     */
    private void initPaint() {
        mDotPaint = new Paint();
        mDotPaint.setStyle(Paint.Style.STROKE);
        mDotPaint.setStrokeWidth(dp2px(1));
        mDotPaint.setAntiAlias(true);
        mDotPaint.setColor(ContextCompat.getColor(getContext(), R.color.c_bg_history_trend_blue));

        mDotPaintFill = new Paint();
        mDotPaintFill.setStyle(Paint.Style.FILL);
        mDotPaintFill.setAntiAlias(true);
        mDotPaintFill.setColor(ContextCompat.getColor(getContext(), R.color.white));

        mPaintBg = new Paint();
        mPaintBg.setStyle(Paint.Style.FILL);
        mPaintBg.setAntiAlias(true);
        mPaintBg.setColor(ContextCompat.getColor(getContext(), R.color.c_bg_history_trend_blue));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        // 获取图表绘制对象
        Chart chart = getChartView();
        // Only line charts get their text updated; other charts fall straight through to the base
        // refresh.
        if (chart instanceof LineChart) {
            // 获取该图表数据
            LineData lineData = ((LineChart) chart).getLineData();
            List<ILineDataSet> sets = lineData.getDataSets();
            // 有数据集循环
            for (int i = 0; i < sets.size(); i++) {
                // 设置box中y轴数值
                LineDataSet set = (LineDataSet) sets.get(i);
                // Text is set only when i is 0, using the entry's own y with the first data set's
                // formatter, whichever set was highlighted.
                float entryCount = e.getY();
                if (i == 0) {
                    mTvDetail.setText(mLineChart.getLineData().getDataSetByIndex(0).getValueFormatter().getFormattedValue(entryCount));
                }
            }
            // A null or empty list leaves the previous date text; x is truncated to an index, so x
            // 3.0 reads element 3, and an index at or past the list size throws.
            if (mXAxisList != null && mXAxisList.size() > 0) {
                mTvDate.setText(BaseUtil.formatDateStr(mXAxisList.get((int) e.getX()), "yyyy-MM-dd", "MMM d, yyyy", Locale.getDefault(), Locale.ENGLISH));
            }
        }
        // The base refresh measures and lays out the view, so getWidth and getHeight in draw
        // reflect the new text.
        super.refreshContent(e, highlight);
    }

    /**
     * Centres the view on the point and lifts it by its full height; draw uses this only for
     * drawingPosX and drawingPosY, placing the bubble itself.
     */
    @Override
    public MPPointF getOffset() {
        // 这里根据自己需求进行修改，偏移量的计算。否则显示的图片位置就偏移了  -:左上
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }

    /**
     * 自定义气泡样式
     *
     * @param canvas
     * @param posX   气泡x轴位置
     * @param posY   气泡y轴位置
     */
    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        // Without an attached chart there is no width for the edge tests, so the default
        // MarkerView drawing is used.
        mChart = getChartView();
        if (mChart == null) {
            super.draw(canvas, posX, posY);
            return;
        }

        // 获取view宽高
        mViewWidth = getWidth();
        mViewHeight = getHeight();
        // 暂时保存canvas
        saveId = canvas.save();
        // 绘制偏移
        canvas.translate(posX, posY);


        // 绘制点
        canvas.drawCircle(0, 0, mDotHeight / 2f, mDotPaintFill);
        canvas.drawCircle(0, 0, mDotHeight / 2f, mDotPaint);
        // White disc first, then a blue ring of radius mDotHeight/2 and a smaller ring of fixed 6
        // px radius.
        canvas.drawCircle(0, 0, 6f, mDotPaint);

        // The bubble goes below the point when bubble height plus arrow plus two thirds of the dot
        // height would not fit above it. Each triangle ends with moveTo instead of closing; the
        // FILL paint closes it anyway.
        mPathArrow = new Path();
        // 当posY的位置小于气泡本身的h+（marker本身的高度），说明气泡在上方，否则气泡的位置在下方。
        if (posY < mViewHeight + ARROW_HEIGHT + mDotHeight / 3 * 2f) {
            // Example: view height 90 px, arrow 15 px, dot 36 px give a gap of 90 + 15 + 24 = 129,
            // so a point at posY 100 gets its bubble underneath.
            drawingPosX = posX + getOffset().x;
            drawingPosY = posY + getOffset().y + getHeight() + ARROW_HEIGHT + mDotHeight / 2f;

            // Moves the origin below the point so the rectangle spans y from -mViewHeight to 0 and
            // the arrow tip lands ARROW_HEIGHT above it, near the dot.
            canvas.translate(0, (mViewHeight + ARROW_HEIGHT + mDotHeight / 3 * 2f));

            // 左、中、右三种情况
            if (posX > mChart.getWidth() - mViewWidth / 2f) {
                // 说明在最右侧，偏移
                canvas.translate(-(mViewWidth / 2 - (mChart.getWidth() - posX)), 0);
                // 箭头位置
                mPathArrow.moveTo(mViewWidth / 2 - (mChart.getWidth() - posX) - ARROW_OFFSET, -(mViewHeight + ARROW_HEIGHT + ARROW_OFFSET));
                // Right edge case: the canvas was shifted left by the overflow, e.g. chart 1000,
                // view 300, posX 950 gives -(150 - 50) = -100, so the tip at +100 minus the offset
                // lands back at the dot.
                mPathArrow.lineTo(ARROW_WIDTH / 2f, -(mViewHeight - BG_CORNER));
                mPathArrow.lineTo(-ARROW_WIDTH / 2f, -(mViewHeight - BG_CORNER));
                mPathArrow.moveTo(mViewWidth / 2 - (mChart.getWidth() - posX) - ARROW_OFFSET, -(mViewHeight + ARROW_HEIGHT + ARROW_OFFSET));
            } else if (posX > mViewWidth / 2f) {
                // 居中
                mPathArrow.moveTo(0, -(mViewHeight + ARROW_HEIGHT));
                // Centred case: the tip sits straight above the bubble centre at the dot's x.
                mPathArrow.lineTo(ARROW_WIDTH / 2f, -(mViewHeight - BG_CORNER));
                mPathArrow.lineTo(-ARROW_WIDTH / 2f, -(mViewHeight - BG_CORNER));
                mPathArrow.lineTo(0, -(mViewHeight + ARROW_HEIGHT));
            } else {
                // 说明在最左侧
                //向右偏移
                canvas.translate(mViewWidth / 2f - posX, 0);
                // 箭头位置
                mPathArrow.moveTo(-(mViewWidth / 2f - posX) - ARROW_OFFSET, -(mViewHeight + ARROW_HEIGHT + ARROW_OFFSET));
                // Left edge case: the canvas moved right by mViewWidth/2 - posX, so a tip at the
                // negative of that amount points back at the dot.
                mPathArrow.lineTo(ARROW_WIDTH / 2f, -(mViewHeight - BG_CORNER));
                mPathArrow.lineTo(-ARROW_WIDTH / 2f, -(mViewHeight - BG_CORNER));
                mPathArrow.moveTo(-(mViewWidth / 2f - posX) - ARROW_OFFSET, -(mViewHeight + ARROW_HEIGHT + ARROW_OFFSET));
            }

            // Rectangle centred on the shifted origin and ending at it, with the arrow above its
            // top edge.
            mRectFArrow = new RectF(-mViewWidth / 2, -mViewHeight, mViewWidth / 2, 0);
            //绘制箭头
            canvas.drawPath(mPathArrow, mPaintBg);
            //绘制矩形
            canvas.drawRoundRect(mRectFArrow, BG_CORNER, BG_CORNER, mPaintBg);

            // Moves the origin to the rectangle's top-left so the layout, drawn from (0,0), lands
            // on the bubble.
            canvas.translate(-mViewWidth / 2f, -mViewHeight);
        } else {
            drawingPosX = posX + getOffset().x;
            // Above case: the origin rises by the same gap, so the rectangle spans 0 to
            // mViewHeight and the arrow points down at the dot.
            drawingPosY = posY + getOffset().y - ARROW_HEIGHT - mDotHeight / 2f;

            // 将中心移动
            canvas.translate(0, -mViewHeight - ARROW_HEIGHT - mDotHeight / 3 * 2f);

            // 左、中、右三种情况
            if (posX < mViewWidth / 2f) {
                // 说明在最左侧，向右偏移
                canvas.translate(mViewWidth / 2f - posX, 0);

                // 箭头位置
                mPathArrow.moveTo(-(mViewWidth / 2f - posX) + ARROW_OFFSET, mViewHeight + ARROW_HEIGHT + ARROW_OFFSET);
                // Left edge case, mirrored downward: the tip offsets the rightward shift so it
                // stays under the dot.
                mPathArrow.lineTo(ARROW_WIDTH / 2f, mViewHeight - BG_CORNER);
                mPathArrow.lineTo(-ARROW_WIDTH / 2f, mViewHeight - BG_CORNER);
                mPathArrow.moveTo(-(mViewWidth / 2f - posX) + ARROW_OFFSET, mViewHeight + ARROW_HEIGHT + ARROW_OFFSET);
            } else if (posX > mChart.getWidth() - mViewWidth / 2f) {
                // 说明在最右侧，向左偏移
                canvas.translate(-(mViewWidth / 2 - (mChart.getWidth() - posX)), 0);
                // 箭头
                mPathArrow.moveTo(mViewWidth / 2 - (mChart.getWidth() - posX) + ARROW_OFFSET, mViewHeight + ARROW_HEIGHT + ARROW_OFFSET);
                // Right edge case, mirrored downward: the tip undoes the leftward shift.
                mPathArrow.lineTo(ARROW_WIDTH / 2f, mViewHeight - BG_CORNER);
                mPathArrow.lineTo(-ARROW_WIDTH / 2f, mViewHeight - BG_CORNER);
                mPathArrow.moveTo(mViewWidth / 2 - (mChart.getWidth() - posX) + ARROW_OFFSET, mViewHeight + ARROW_HEIGHT + ARROW_OFFSET);
            } else {
                // 绘制箭头
                mPathArrow.moveTo(0, mViewHeight + ARROW_HEIGHT);
                mPathArrow.lineTo(ARROW_WIDTH / 2f, mViewHeight - BG_CORNER);
                mPathArrow.lineTo(-ARROW_WIDTH / 2f, mViewHeight - BG_CORNER);
                mPathArrow.moveTo(0, mViewHeight + ARROW_HEIGHT);
            }

            // Rectangle top sits at the origin here, so only a horizontal shift is needed before
            // drawing the layout.
            mRectFArrow = new RectF(-(mViewWidth / 2), 0, mViewWidth / 2, mViewHeight);

            //绘制箭头
            canvas.drawPath(mPathArrow, mPaintBg);
            //绘制矩形
            canvas.drawRoundRect(mRectFArrow, BG_CORNER, BG_CORNER, mPaintBg);

            canvas.translate(-mViewWidth / 2f, 0);
        }
        //绘制布局文本内容
        draw(canvas);
        // Undoes every translate made since save, including the edge shifts.
        canvas.restoreToCount(saveId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stamps the wall-clock time of the press; other actions leave it untouched.
                startClickTime = Calendar.getInstance().getTimeInMillis();
                break;
            case MotionEvent.ACTION_UP:
                long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                // A release within 500 ms clicks the layout; the event still goes to the base
                // handler afterwards.
                if (clickDuration < MAX_CLICK_DURATION) {
                    mMarkView.performClick();
                }
                break;

        }


        return super.onTouchEvent(event);
    }

    /**
     * dp转px
     *
     * @param dp
     * @return
     */
    private int dp2px(int dp) {

        // Example: 5 dp on a density 3.0 screen gives 15 px; the cast truncates fractions. Field
        // initialisers call this after the View constructor has run, so resources are available.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private static Bitmap getBitmap(Context context, int vectorDrawableId) {
        Bitmap bitmap = null;
        // Above Lollipop the drawable is rasterised at its intrinsic size into an ARGB_8888
        // bitmap, which also covers vector drawables; API 21 itself takes the BitmapFactory decode
        // branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Drawable vectorDrawable = context.getDrawable(vectorDrawableId);
            bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                    vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            vectorDrawable.draw(canvas);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), vectorDrawableId);
        }
        return bitmap;
    }

}
