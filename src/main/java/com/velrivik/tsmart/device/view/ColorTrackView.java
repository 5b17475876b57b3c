/*
 * Shows a colour track with a selection mark and a brightness percentage, and toggles a checked
 * state when clicked. It tracks three values: colorWithoutBrightness as the base RGB, brightness
 * as a percentage, and currentColor as a "#"-prefixed hex string of the base colour adjusted by
 * brightness, or a null marker when no colour is set. setColorWithoutBrightness and setBrightness
 * rebuild currentColor from the base colour and the brightness. setColorWithBrightness works the
 * other way, splitting a full colour into its base and its brightness. Black or 0 clears the
 * colour and paints the track with week_stroke.
 */
package com.velrivik.tsmart.device.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.velrivik.base.color.ColorUtil;
import com.velrivik.base.utils.ColorUtils;
import com.velrivik.tsmart.device.R;

public class ColorTrackView extends RelativeLayout {
    private ImageView ivTrack;

    @DrawableRes
    private int trackImg;

    @DrawableRes
    private int trackBg;

    /**
     * The view starts as "Null" and is cleared to "NULL"; comparisons use equalsIgnoreCase, so
     * both mean that no colour is set.
     */
    private String currentColor = "Null";
    private int brightness = 100;
    private ImageView ivSelected;
    private TextView tvBrightness;

    private int colorWithoutBrightness = 0;//不带亮度的颜色

    public ColorTrackView(Context context) {
        this(context, null);
    }

    public ColorTrackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorTrackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ColorTrackView);
            // -1 marks that no track image was given, and init checks for it; the attributes must
            // therefore be read before init runs.
            trackImg = ta.getResourceId(R.styleable.ColorTrackView_track_img, -1);
            ta.recycle();
        }
        // The layout is inflated without attaching, then init binds its children before addView
        // adds it as the only child.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_color_track_view, this, false);
        init(view);
        addView(view);
    }

    private void init(View view) {
        ivTrack = view.findViewById(R.id.iv_track);
        ivSelected = view.findViewById(R.id.iv_selected);
        tvBrightness = view.findViewById(R.id.tv_brightness);
        if (trackImg != -1) {
            ivTrack.setImageResource(trackImg);
        }
        // A click anywhere on the view flips the state, updates both selected looks and notifies
        // the listener; setChecked does the same without notifying.
        this.setOnClickListener(v -> {
            isChecked = !isChecked;
            ivSelected.setSelected(isChecked);
            tvBrightness.setSelected(isChecked);
            if (onCheckChangeListener != null) {
                onCheckChangeListener.onCheckChange(isChecked);
            }
        });
    }

    public void setTrackImg(int trackImg) {
        ivTrack.setImageResource(trackImg);
    }

    public void setBrightness(int brightness) {
        Log.i("TrackLog", "setBrightness brightness == " + brightness);
        // When no colour is set, only the brightness and its text change; a later
        // setColorWithoutBrightness applies the stored brightness.
        if (!currentColor.equalsIgnoreCase("null")) {
            // The percentage becomes a factor, so a brightness of 50 passes 0.5f.
            int afterColor = ColorUtil.rgbAndLightToHsv(colorWithoutBrightness, brightness / 100f);
            currentColor = "#" + ColorUtils.INSTANCE.intColorToHexRGB(afterColor);
            Log.i("TrackLog", "brightness == " + brightness + " currentColor == " + currentColor);
        }
        this.brightness = brightness;
        updateBrightnessText(brightness);
    }
    private boolean isChecked = false;

    public void setColorWithoutBrightness(int color) {
        // Color.parseColor("#000000") is opaque black, which is not equal to 0 (transparent); both
        // values are treated as no colour.
        if (color == Color.parseColor("#000000") || color == 0) {
            updateTrackColor(ContextCompat.getColor(getContext(), R.color.week_stroke));
            currentColor = "NULL";
            colorWithoutBrightness = 0;
        } else {
            this.colorWithoutBrightness = color;
            int afterColor = ColorUtil.rgbAndLightToHsv(color, brightness / 100f);
            currentColor = "#" + ColorUtils.INSTANCE.intColorToHexRGB(afterColor);
            // The track shows the base colour, while currentColor carries the brightness-adjusted
            // version.
            updateTrackColor(color);
            Log.i("TrackLog", "setColorWithoutBrightness brightness == " + brightness + " currentColor == " + currentColor);
        }

    }

    //设置带亮度值的颜色
    public void setColorWithBrightness(int color) {
        Log.i("TrackLog", "color == " + color);
        Log.i("TrackLog", "Color.parseColor(\"#000000\") == " + Color.parseColor("#000000"));
        if (color == Color.parseColor("#000000") || color == 0) {
            updateTrackColor(ContextCompat.getColor(getContext(), R.color.week_stroke));
            // Clearing keeps the previous brightness and only refreshes its text.
            updateBrightnessText(brightness);
            currentColor = "NULL";
            colorWithoutBrightness = 0;
        } else {
            currentColor = "#" + ColorUtils.INSTANCE.intColorToHexRGB(color);
            // A full colour is split by ColorUtils into a base colour and a brightness, which then
            // replace both stored values.
            colorWithoutBrightness = ColorUtils.INSTANCE.getRgbColor(color);
            updateTrackColor(colorWithoutBrightness);
            brightness = ColorUtils.INSTANCE.getRgbBrightness(color);
            updateBrightnessText(brightness);
            Log.i("TrackLog", "setColorWithBrightness brightness == " + brightness + " currentColor == " + currentColor);
        }
    }

    private void updateTrackColor(int color) {
        ivTrack.setBackgroundColor(color);
    }

    private void updateBrightnessText(int brightness) {
        tvBrightness.setText(brightness + "%");
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Updates the visuals only, so programmatic changes do not reach onCheckChangeListener.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
        ivSelected.setSelected(isChecked);
        tvBrightness.setSelected(isChecked);
    }
    public interface OnCheckedChangeListener {
        void onCheckChange(Boolean checked);
    }

    private ColorTrackView.OnCheckedChangeListener onCheckChangeListener;

    public void setOnCheckedChangeListener(ColorTrackView.OnCheckedChangeListener listener) {
        onCheckChangeListener = listener;
    }

    public String getCurrentColor() {
        return currentColor;
    }

    public String getWithoutBrightnessColor() {
        // A base colour of 0 means cleared, and this returns "Null" in the same form as the
        // initial currentColor.
        if (colorWithoutBrightness == 0) {
            return "Null";
        } else {
            return "#" + ColorUtils.INSTANCE.intColorToHexRGB(colorWithoutBrightness);
        }
    }
}
