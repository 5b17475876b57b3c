package com.velrivik.base.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class TextViewUtils {

    /**
     * Sets the four compound drawables of a TextView by resource id; 0 or less leaves that side
     * empty. A view that is not a TextView, or null, is left alone.
     */
    public static void setTextViewDrawable(Context context, View view, int left, int top, int right, int bottom) {
        if (!(view instanceof TextView)) {
            return;
        }
        ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(
                drawable(context, left), drawable(context, top), drawable(context, right), drawable(context, bottom));
    }

    private static Drawable drawable(Context context, int res) {
        return res > 0 ? ContextCompat.getDrawable(context, res) : null;
    }
}
