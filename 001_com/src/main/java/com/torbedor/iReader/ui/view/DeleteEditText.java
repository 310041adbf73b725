package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An input line with a clear button at its end: the button shows while the field has focus and
 * text, and a tap on it empties the field.
 */
public class DeleteEditText extends AppCompatEditText implements View.OnFocusChangeListener {

    private Drawable mClearDrawable;
    private boolean mDeleteEnabled = true;
    private View.OnFocusChangeListener mOuterFocusListener;

    public DeleteEditText(Context context) {
        super(context);
        init();
    }

    public DeleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DeleteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The clear icon is 1.2 times the text size. For example, a 40px text gives a 48px square.
        mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        int size = (int) (getTextSize() * 1.2f);
        mClearDrawable.setBounds(0, 0, size, size);
        // The super call registers this class. The override below only stores an outer listener,
        // so the clear button keeps tracking focus and the outer listener is still called from
        // onFocusChange.
        super.setOnFocusChangeListener(this);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        updateClearButton();
    }

    private void updateClearButton() {
        // The button shows only when enabled, focused and non-empty. Losing focus or emptying the
        // field hides it.
        boolean show = mDeleteEnabled && hasFocus() && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // Only the end slot is changed. Any start, top or bottom drawables stay as they were.
        setCompoundDrawables(drawables[0], drawables[1], show ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts on release, and only while the button shows, which is judged by the end drawable
        // slot not being null.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The tap area is the icon's width measured in from the right padding. A tap anywhere
            // to the right of that clears the field.
            int clearStart = getWidth() - getPaddingRight() - mClearDrawable.getBounds().width();
            if (event.getX() >= clearStart) {
                setText("");
                // The tap is consumed, so it does not also move the cursor.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateClearButton();
        if (mOuterFocusListener != null) {
            mOuterFocusListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        // This replaces the stored outer listener. Null stops forwarding, but the clear button
        // still updates.
        mOuterFocusListener = listener;
    }

    /** Whether the clear button shows at all. */
    public void setDeleteEnabled(boolean enabled) {
        mDeleteEnabled = enabled;
        updateClearButton();
    }

    /** For a password field: true shows the text plainly, false masks it. Other fields keep their text shown. */
    public void setShowPasswordEnabled(boolean enabled) {
        // Only the variation bits are compared, so text, web and number password types all count.
        int variation = getInputType() & InputType.TYPE_MASK_VARIATION;
        boolean password = variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
                || variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        if (password) {
            setTransformationMethod(enabled ? HideReturnsTransformationMethod.getInstance()
                    : PasswordTransformationMethod.getInstance());
            // Changing the transformation resets the cursor, so it is moved back to the end.
            setSelection(length());
        }
    }

    public DeleteEditText getEditText() {
        return this;
    }

    public Editable getInputText() {
        return getText();
    }

    public void setInputText(CharSequence text) {
        setText(text);
        // Null empties the field and leaves the cursor alone.
        if (text != null) {
            setSelection(length());
        }
    }

    public void setHintText(CharSequence hint) {
        setHint(hint);
    }

    public void setInputHint(CharSequence hint) {
        setHint(hint);
    }

    public void setInputTypeValue(int type) {
        setInputType(type);
    }

    public void setMaxLength(int maxLength) {
        // This replaces every input filter set before with this single length limit.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void addInputWatcher(TextWatcher watcher) {
        addTextChangedListener(watcher);
    }

    public void addTextWatcher(TextWatcher watcher) {
        addTextChangedListener(watcher);
    }
}
