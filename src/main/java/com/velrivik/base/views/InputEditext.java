/*
 * Edits text under a character filter and puts an action icon at its end. Every insertion passes
 * through filter, which drops whitespace or CJK-block characters when they are not allowed, trims
 * what would go past maxLength, and tells the ErrorInputListener about each refusal. After each
 * text change updateEndDrawable picks the end icon, and onTouchEvent treats a lift over it as a
 * tap that clears the text or toggles the password between hidden and shown.
 */
package com.velrivik.base.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.velrivik.base.R;

/**
 * Text field of the forms: filters spaces and Chinese characters unless allowed, limits the
 * length, reports what it refused, and shows a clear button (and, for passwords, a show/hide
 * button) at its end.
 */
public class InputEditext extends AppCompatEditText {
    /** ErrorInputListener codes: a refused character (space or Chinese), and text over maxLength. */
    public static final int ERROR_CHARACTER = 1;
    public static final int ERROR_MAX_LENGTH = 2;

    private boolean canInputSpace = true;
    private boolean canInputChinese = false;
    /**
     * A new limit applies to later input only; text already there is not cut.
     */
    private int maxLength = Integer.MAX_VALUE;
    private ErrorInputListener errorInputListener;

    private boolean mCloseEnabled;
    private boolean passwordEnabled;
    private boolean passwordShown;
    private Drawable closeDrawable;
    private Drawable passwordOpenDrawable;
    private Drawable passwordCloseDrawable;

    public InputEditext(Context context) {
        this(context, null);
    }

    public InputEditext(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public InputEditext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.inputAttrs);
        mCloseEnabled = ta.getBoolean(R.styleable.inputAttrs_closeTogEnabled, true);
        passwordEnabled = ta.getBoolean(R.styleable.inputAttrs_passwordTogEnabled, false);
        closeDrawable = drawable(ta, R.styleable.inputAttrs_closeTogDrawable, R.drawable.input_close_icon);
        passwordOpenDrawable = drawable(ta, R.styleable.inputAttrs_passwordTogDrawableOpen, R.drawable.signin_password_on);
        passwordCloseDrawable = drawable(ta, R.styleable.inputAttrs_passwordTogDrawableClose, R.drawable.signin_password_off);
        ta.recycle();
        // Replaces any filters set before, including one from android:maxLength in XML, so the
        // length limit comes only from maxLength.
        setFilters(new InputFilter[]{filter});
        if (passwordEnabled) {
            setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Keeps the clear icon in step with the text: shown once there is text, hidden when it
        // empties.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateEndDrawable();
            }
        });
        updateEndDrawable();
    }

    private Drawable drawable(TypedArray ta, int index, int defaultRes) {
        Drawable d = ta.getDrawable(index);
        // The styled attribute wins; the library drawable is used only when the attribute is
        // absent.
        return d != null ? d : ContextCompat.getDrawable(getContext(), defaultRes);
    }

    private final InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                // Character.isWhitespace also matches tabs and line breaks, so these go too when
                // spaces are barred. ERROR_CHARACTER is reported once for each refused character.
                if ((!canInputSpace && Character.isWhitespace(c)) || (!canInputChinese && isChinese(c))) {
                    reportError(ERROR_CHARACTER);
                } else {
                    kept.append(c);
                }
            }
            // The room left once the replaced range is freed: maxLength 10, text of 8 and 2
            // characters replaced give 10 - 6 = 4, so a 5-character paste keeps its first 4. Room
            // falls below 0 when the text is already longer than a newly lowered limit, and then
            // nothing is inserted.
            int room = maxLength - (dest.length() - (dend - dstart));
            if (kept.length() > room) {
                reportError(ERROR_MAX_LENGTH);
                kept.setLength(Math.max(room, 0));
            }
            // Null tells the framework to insert the source unchanged, spans included; the builder
            // is returned only when something was dropped.
            return kept.length() == end - start ? null : kept;
        }
    };

    private static boolean isChinese(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        // Besides ideographs this also refuses CJK punctuation and every half- and full-width
        // form, full-width Latin letters included.
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    private void reportError(int type) {
        if (errorInputListener != null) {
            errorInputListener.onErrorInput(type);
        }
    }

    /** The end drawable: the password toggle for a password field, else clear while there is text. */
    private void updateEndDrawable() {
        Drawable end = null;
        if (passwordEnabled) {
            // A password field always shows its toggle, even while empty, and never the clear
            // icon.
            end = passwordShown ? passwordOpenDrawable : passwordCloseDrawable;
        } else if (mCloseEnabled && length() > 0) {
            end = closeDrawable;
        }
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, end, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawablesRelative()[2];
        if (end != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - end.getIntrinsicWidth()) {
            if (passwordEnabled) {
                passwordShown = !passwordShown;
                setTransformationMethod(passwordShown ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                // Keeps the cursor at the end of the text after the switch.
                setSelection(length());
                updateEndDrawable();
            } else {
                // The text watcher then hides the clear icon.
                setText("");
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setCanInputSpace(boolean canInputSpace) {
        this.canInputSpace = canInputSpace;
    }

    public boolean getCanInputChinese() {
        return canInputChinese;
    }

    public void setCanInputChinese(boolean canInputChinese) {
        this.canInputChinese = canInputChinese;
    }

    /** Lets every character in (a Wi-Fi password). */
    public void caninputAll() {
        canInputSpace = true;
        canInputChinese = true;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setErrorInputListener(ErrorInputListener errorInputListener) {
        this.errorInputListener = errorInputListener;
    }

    public void setmCloseEnabled(boolean closeEnabled) {
        this.mCloseEnabled = closeEnabled;
        // Refreshes the icon at once rather than on the next text change.
        updateEndDrawable();
    }

    public interface ErrorInputListener {
        void onErrorInput(int type);
    }
}
