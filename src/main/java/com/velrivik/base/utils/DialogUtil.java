/*
 * Creates, shows and tracks dialogs through one static reference, so at most one dialog is tracked
 * by this class at a time. Most show methods first call dismissDialog to close the tracked dialog.
 * They then build either a plain Dialog around a given view or a specialised dialog from a data
 * object, store it, and attach a dismiss listener made by clearOnDismiss. That wrapper clears the
 * stored reference when the tracked dialog closes and then forwards to the caller's own listener,
 * while getDialog, isShowing and dismissDialog read or close the stored dialog on demand.
 */
package com.velrivik.base.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.velrivik.base.R;
import com.velrivik.base.entity.DialogComboEffectData;
import com.velrivik.base.entity.DialogCommonData;
import com.velrivik.base.entity.DialogConnectingProgressData;
import com.velrivik.base.entity.DialogDatePickerData;
import com.velrivik.base.entity.DialogMyColorData;
import com.velrivik.base.entity.DialogOptionSelectedData;
import com.velrivik.base.entity.DialogThreeOptionData;
import com.velrivik.base.entity.DialogTimerPickerData;
import com.velrivik.base.entity.DialogWheelPickerData;
import com.velrivik.base.views.ConnectingProgressDialog;
import com.velrivik.base.views.ThreeOptionTipDialog;
import com.velrivik.base.views.WheelPickerDialog;
import com.velrivik.base.views.dialog.CommonTipDialog;
import com.velrivik.base.views.dialog.CommonTipDialog2;
import com.velrivik.base.views.dialog.CommonTipDialog3;
import com.velrivik.base.views.dialog.CommonTipDialog4;
import com.velrivik.base.views.dialog.DatePickerDialog;
import com.velrivik.base.views.dialog.MyColorDialog;
import com.velrivik.base.views.dialog.OperateTipDialog;
import com.velrivik.base.views.dialog.TimePickerDialog;
import com.velrivik.base.views.optionSelected.OptionComboEffectDialog;
import com.velrivik.base.views.optionSelected.OptionSelectedDialog;

public class DialogUtil {

    /**
     * The last dialog stored by a show method, or null once it has been dismissed through this
     * class. Because it is static, it is shared by every caller and keeps that dialog, and so its
     * context, reachable until cleared.
     */
    private static Dialog dialog;

    public static Dialog showLoading(Context context, String text) {
        return showLoading(context, text, false);
    }

    public static Dialog showLoading(Context context, String text, boolean cancelable) {
        return showLoading(context, text, cancelable, null);
    }

    /**
     * Inflates the loading layout and hides the message row when text is null or empty; otherwise
     * it shows the text. The view then goes through the animated showDialog overload with the
     * centred scale animation, after the tracked dialog has been dismissed.
     */
    public static Dialog showLoading(Context context, String text, boolean cancelable, DialogInterface.OnDismissListener dismissListener) {
        dismissDialog();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        TextView msg = view.findViewById(R.id.text_msg);
        if (TextUtils.isEmpty(text)) {
            msg.setVisibility(View.GONE);
        } else {
            msg.setVisibility(View.VISIBLE);
            msg.setText(text);
        }
        return showDialog(context, view, R.style.Dialog_Anim_Scale_center, cancelable, dismissListener);
    }

    public static Dialog showDialog(Context context, View view, int animation, boolean cancelable) {
        return showDialog(context, view, animation, cancelable, null);
    }

    /**
     * This overload does not call dismissDialog itself, so the stored reference is simply replaced
     * by the new dialog; showLoading dismisses the tracked dialog before calling it.
     */
    public static Dialog showDialog(Context context, View view, int animation, boolean cancelable, DialogInterface.OnDismissListener dismissListener) {
        dialog = new Dialog(context, R.style.Translucent_NoTitle2);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setOnDismissListener(clearOnDismiss(dismissListener));
        dialog.show();
        // The window attributes are changed after show() and pushed back with setAttributes. This
        // gives a content-sized, centred, fully opaque window over a background dimmed to 0.6.
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.alpha = 1.0f;
            attributes.dimAmount = 0.6f;
            attributes.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(attributes);
            dialog.getWindow().setWindowAnimations(animation);
        }
        return dialog;
    }

    public static Dialog showDialog(Context context, View view, boolean cancelable) {
        return showDialog(context, view, cancelable, null);
    }

    /**
     * Uses a different dialog style and sets the centred scale animation before the content is
     * added. It sizes the window to its content but leaves gravity, alpha and dim unchanged.
     */
    public static Dialog showDialog(Context context, View view, boolean cancelable, DialogInterface.OnDismissListener dismissListener) {
        dismissDialog();
        dialog = new Dialog(context, R.style.dialog_NoTitle);
        dialog.getWindow().setWindowAnimations(R.style.Dialog_Anim_Scale_center);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setOnDismissListener(clearOnDismiss(dismissListener));
        dialog.show();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(attributes);
        return dialog;
    }

    /**
     * When data is null, nothing is dismissed or created and the currently stored dialog, possibly
     * null, is returned unchanged. This method and the similar ones below never call show(): they
     * only construct the dialog, store it and wrap the data object's own dismiss listener.
     */
    public static Dialog showCommonTipDialog(Context context, DialogCommonData data) {
        if (data != null) {
            dismissDialog();
            dialog = new CommonTipDialog(context, data);
            dialog.setOnDismissListener(clearOnDismiss(data.dismissListener));
        }
        return dialog;
    }



    public static Dialog showLoginDiaLog2(Context context, DialogCommonData data) {
        if (data != null) {
            dismissDialog();
            dialog = new CommonTipDialog2(context, data);
            dialog.setOnDismissListener(clearOnDismiss(data.dismissListener));
        }
        return dialog;
    }

    public static Dialog showTickDialog(Context context, DialogCommonData data) {
        if (data != null) {
            Log.i("DialogLog","showTickDialog");
            dismissDialog();
            dialog = new CommonTipDialog4(context, data);
            dialog.setOnDismissListener(clearOnDismiss(data.dismissListener));
        }
        return dialog;
    }

    public static Dialog showOperateDialog(Context context, DialogCommonData data) {
        if (data != null) {
                dismissDialog();
            dialog = new OperateTipDialog(context, data);
            dialog.setOnDismissListener(clearOnDismiss(data.dismissListener));
        }
        return dialog;
    }


    public static Dialog showLoginDiaLog(Context context, DialogCommonData data) {
        if (data != null) {
            dismissDialog();
            dialog = new CommonTipDialog3(context, data);
            dialog.setOnDismissListener(clearOnDismiss(data.dismissListener));
        }
        return dialog;
    }

    public static Dialog showTimePickerDialog(Context context, DialogTimerPickerData data) {
        if (data != null) {
            dismissDialog();
            dialog = new TimePickerDialog(context, data);
            dialog.setOnDismissListener(clearOnDismiss(data.dismissListener));
        }
        return dialog;
    }

    public static Dialog showDatePickerDialog(Context context, DialogDatePickerData data) {
        if (data != null) {
            dismissDialog();
            dialog = new DatePickerDialog(context, data);
            dialog.setOnDismissListener(clearOnDismiss(data.getDismissListener()));
        }
        return dialog;
    }

    public static Dialog showWheelPickerDialog(Context context, DialogWheelPickerData data) {
        if (data != null) {
            dismissDialog();
            dialog = new WheelPickerDialog(context, data);
            dialog.setOnDismissListener(clearOnDismiss(data.dismissListener));
        }
        return dialog;
    }

    public static Dialog showOptionSelectedDialog(Context context, DialogOptionSelectedData data) {
        if (data != null) {
            dismissDialog();
            dialog = new OptionSelectedDialog(context, data);
            dialog.setOnDismissListener(clearOnDismiss(data.dismissListener));
        }
        return dialog;
    }

    public static Dialog showComboEffectDialog(Context context, DialogComboEffectData data) {
        if (data != null) {
            dismissDialog();
            dialog = new OptionComboEffectDialog(context, data);
            dialog.setOnDismissListener(clearOnDismiss(data.dismissListener));
        }
        return dialog;
    }

    public static Dialog showThreeOptionDialog(Context context, DialogThreeOptionData data) {
        if (data != null) {
            dismissDialog();
            dialog = new ThreeOptionTipDialog(context, data);
            dialog.setOnDismissListener(clearOnDismiss(data.dismissListener));
        }
        return dialog;
    }

    public static Dialog showConnectingProgressDialog(Context context, DialogConnectingProgressData data) {
        if (data != null) {
            dismissDialog();
            dialog = new ConnectingProgressDialog(context, data);
            dialog.setOnDismissListener(clearOnDismiss(data.dismissListener));
        }
        return dialog;
    }

    /**
     * Unlike the methods above, the new dialog is returned but neither stored nor given a dismiss
     * wrapper, so getDialog, isShowing and dismissDialog cannot see it. With non-null data the
     * tracked dialog is still dismissed first, and null data returns null.
     */
    public static Dialog showMyColorDialog(Context context, DialogMyColorData data) {
        if (data != null) {
            dismissDialog();
            return new MyColorDialog(context, data);
        }

        return null;
    }

    public static Dialog showBottomDialog(Context context, View view, boolean cancelable) {
        return showBottomDialog(context, view, cancelable, null);
    }

    /**
     * Builds a full-width, content-height dialog anchored to the bottom of the screen with the
     * bottom animation style. Like the animated showDialog overload, it replaces the reference
     * without dismissing the tracked dialog first.
     */
    public static Dialog showBottomDialog(Context context, View view, boolean cancelable, DialogInterface.OnDismissListener dismissListener) {
        dialog = new Dialog(context, R.style.dialog_NoTitle);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setOnDismissListener(clearOnDismiss(dismissListener));
        dialog.show();
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(attributes);
        dialog.getWindow().setWindowAnimations(R.style.Dialog_Anim_Bottom);
        return dialog;
    }

    /**
     * Wraps the caller's listener so the shared reference is cleared only if the dialog being
     * dismissed is still the stored one. For example, if dialog A is dismissed, dialog B is
     * stored, and A's dismiss callback arrives afterwards, the identity check leaves B in place.
     * The caller's listener, when non-null, runs after that check.
     */
    private static DialogInterface.OnDismissListener clearOnDismiss(final DialogInterface.OnDismissListener listener) {
        return new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dialog == d) {
                    dialog = null;
                }
                if (listener != null) {
                    listener.onDismiss(d);
                }
            }
        };
    }

    public static Dialog getDialog() {
        return dialog;
    }

    /**
     * The reference is cleared here while the dialog is showing, and by the dismiss listener when
     * the dialog is dismissed elsewhere.
     */
    public static void dismissDialog() {
        Log.i("DialogLog","isShowing() == "+isShowing());
        // A dialog that is stored but not currently showing is neither dismissed nor cleared here,
        // so getDialog keeps returning it.
        if (isShowing()){
            Log.i("DialogLog",dialog.getClass().getName());
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Returns false when nothing is stored; otherwise it returns the stored dialog's own isShowing
     * result.
     */
    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
