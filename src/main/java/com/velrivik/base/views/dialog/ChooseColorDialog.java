/*
 * Shows a full-screen, non-cancelable color picker that reports one chosen color to a listener and
 * then closes. A color can come from nine preset swatches, whose colors are read from the clicked
 * view, or from the SelectColorView, whose color-change callback is forwarded the same way.
 * Builder creates the dialog in its own constructor and each setter writes straight into that
 * instance, so build returns the configured dialog, which the caller still has to show. Tapping
 * the view with id layout closes the dialog without reporting a color.
 */
package com.velrivik.base.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.velrivik.base.R;
import com.velrivik.base.views.polygonView.PolygonView;
import com.velrivik.base.views.selectColorView.SelectColorView;

public class ChooseColorDialog extends Dialog implements View.OnClickListener {

    private View view;
    private OnColorSelectListener mlistener;
    private SelectColorView selectColorView;
    private boolean isShow = true;

    public ChooseColorDialog(@NonNull Context context) {
        super(context, R.style.dialog_NoTitle);
        // Inflated with a null parent, so the window attributes set below decide the dialog's
        // size.
        view = LayoutInflater.from(context).inflate(R.layout.scene_choose_color, null);
        if (getWindow() != null)
            getWindow().setWindowAnimations(R.style.Dialog_Anim_Scale_center);
        setContentView(view);
        // With back and outside-touch cancelling off, the dialog closes only when a color is
        // picked or the layout view is tapped.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        // A transparent window background leaves only the inflated layout drawn over the 0.8 dim.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams attr = dialogWindow.getAttributes();
        attr.dimAmount = 0.8f;
        // MATCH_PARENT in both directions makes the dialog cover the whole screen.
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(attr);
        selectColorView = view.findViewById(R.id.select_color_view);
        initListener();
        // Only onColorChange is acted on: it forwards the color and closes the dialog, while the
        // warm-value callbacks do nothing here.
        selectColorView.setOnColorSelectedListener(new SelectColorView.OnColorSelectedListener() {
            @Override
            public void onColorChange(int color) {
                if (mlistener != null) {
                    mlistener.onSelect(color);
                }
                // The dialog closes even when no listener has been set, so the chosen color is
                // then simply dropped.
                dismiss();
            }

            @Override
            public void onWarmChange(int warmValue) {

            }

            @Override
            public void onWarmSwitch(boolean open) {

            }
        });
    }

    /**
     * Routes each of the nine swatch clicks to this dialog's onClick.
     */
    private void initListener() {
        view.findViewById(R.id.color1).setOnClickListener(this);
        view.findViewById(R.id.color2).setOnClickListener(this);
        view.findViewById(R.id.color3).setOnClickListener(this);
        view.findViewById(R.id.color4).setOnClickListener(this);
        view.findViewById(R.id.color5).setOnClickListener(this);
        view.findViewById(R.id.color6).setOnClickListener(this);
        view.findViewById(R.id.color7).setOnClickListener(this);
        view.findViewById(R.id.color8).setOnClickListener(this);
        view.findViewById(R.id.color9).setOnClickListener(this);
        // Clicks on the swatches and picker go to their own listeners, so this dismiss runs for
        // taps on the layout view itself.
        view.findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void setDisplay(boolean show) {
        this.isShow = show;
    }


    private void setMlistener(OnColorSelectListener listener) {
        this.mlistener = listener;
    }


    /**
     * Works before show, because the picker view already exists once the constructor has run.
     */
    public void setCurrentColor(int color) {
        selectColorView.setSelectedColor(color);
    }

    @Override
    public void onClick(View view) {
        // Each of color1 to color9 must be a PolygonView, or this cast throws a
        // ClassCastException.
        PolygonView polygonView = (PolygonView) view;
        if (mlistener != null)
            mlistener.onSelect(polygonView.getPolyGonColor());
        dismiss();
    }


    public static class Builder {
        private ChooseColorDialog dialog;

        public Builder(Context context) {
            dialog = new ChooseColorDialog(context);
        }

        public Builder setCurrentColor(int color){
            dialog.setCurrentColor(color);
            return this;
        }

        public Builder setDisplay(boolean display) {
            dialog.setDisplay(display);
            return this;
        }

        public Builder setListener(OnColorSelectListener listener) {
            dialog.setMlistener(listener);
            return this;
        }

        /**
         * Returns the instance created in the Builder constructor; it is not shown yet.
         */
        public ChooseColorDialog build() {
            return dialog;
        }
    }

    /**
     * Receives the chosen color as an int, whether it came from a swatch or from the picker.
     */
    public interface OnColorSelectListener {
        void onSelect(int color);
    }
}
