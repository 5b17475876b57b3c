package com.velrivik.tsmart.device.ui.soket.chart;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.velrivik.tsmart.device.R;

import java.text.DecimalFormat;

/**
 * The socket chart's marker: the selected bar's day, as the chart's x axis labels it, and its run
 * time in hours, e.g. "05/14: 1.5 h", in a bubble centred above the bar.
 */
public class XYMarkerView extends MarkerView {

    private final TextView tvContent;
    private final DecimalFormat format = new DecimalFormat("0.0");

    public XYMarkerView(Context context) {
        super(context, R.layout.layout_soket_marker);
        tvContent = findViewById(R.id.tv_content);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        String day = getChartView().getXAxis().getValueFormatter().getFormattedValue(e.getX());
        tvContent.setText(day + ": " + format.format(e.getY()) + " h");
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
