package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A title-bar button showing a text, made with TextMenuBuilder.
 */
public class TextMenu extends Menu<TextView> {

    private CharSequence mText;
    private ColorStateList mTextColor;
    /**
     * 14dp unless the builder sets another size.
     */
    private float mTextSizeDp = 14;
    private OnMenuItemListener mListener;

    /**
     * Before the view exists, the text is only stored and is used when the view is built. After
     * that, the built view is updated too.
     */
    public void setText(CharSequence text) {
        mText = text;
        if (mView != null) {
            mView.setText(text);
        }
    }

    @Override
    public TextView getMenuView() {
        if (mView == null && mContextRef != null) {
            Context context = mContextRef.get();
            if (context != null) {
                mView = new TextView(context);
                mView.setGravity(Gravity.CENTER);
                mView.setText(mText);
                mView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSizeDp);
                // A null colour keeps the TextView's default text colour.
                if (mTextColor != null) {
                    mView.setTextColor(mTextColor);
                }
                // mListener is read at each click, so a menu built without a listener ignores
                // taps.
                mView.setOnClickListener(v -> {
                    if (mListener != null) {
                        mListener.onMenuItemClick(v);
                    }
                });
            }
        }
        return mView;
    }

    /** Builds a TextMenu. */
    public static class TextMenuBuilder {
        /**
         * The builder fills one instance, and build() returns that same instance on every call.
         * Colour and size set after the view is built do not reach it.
         */
        private final TextMenu mMenu = new TextMenu();

        public TextMenuBuilder text(CharSequence text) {
            mMenu.mText = text;
            return this;
        }

        public TextMenuBuilder textColor(ColorStateList color) {
            mMenu.mTextColor = color;
            return this;
        }

        public TextMenuBuilder textSize(float sizeDp) {
            mMenu.mTextSizeDp = sizeDp;
            return this;
        }

        public TextMenuBuilder menuItemClick(OnMenuItemListener listener) {
            mMenu.mListener = listener;
            return this;
        }

        public TextMenu build() {
            return mMenu;
        }
    }
}
