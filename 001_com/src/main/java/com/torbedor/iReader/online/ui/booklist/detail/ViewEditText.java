package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The edit box of a book's introduction while a book list is edited; every change of the text is
 * handed to the OnIntroduceChangeListener (null stops it).
 */
public class ViewEditText extends EditText {

    private BookListDetailAdapter.OnIntroduceChangeListener introduceChangeListener;

    public ViewEditText(Context context) {
        super(context);
        // Every constructor adds the watcher, so every inflation path reports changes.
        init();
    }

    public ViewEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every change, including text set from code, as long as a listener is
                // set. The view is passed so one listener can serve several boxes.
                if (introduceChangeListener != null) {
                    introduceChangeListener.onTextChanged(ViewEditText.this, s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Only this package sets the listener. Passing null stops the reports.
     */
    void setOnIntroduceChangeListener(BookListDetailAdapter.OnIntroduceChangeListener listener) {
        introduceChangeListener = listener;
    }
}
