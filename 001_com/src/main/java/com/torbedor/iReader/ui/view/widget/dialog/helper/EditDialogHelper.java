package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.app.Activity;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

/**
 * Builds the one-line input that the name dialogs (new folder, new book list, rename) show as
 * their content: single line, at most maxLength characters, with an optional hint.
 */
public class EditDialogHelper {

    public static EditText getView(Activity activity, int maxLength) {
        // The same input with no hint.
        return getView(activity, null, maxLength);
    }

    public static EditText getView(Activity activity, String hint, int maxLength) {
        EditText editText = new EditText(activity);
        editText.setSingleLine(true);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        // The LengthFilter caps typed and pasted text at maxLength characters. setFilters replaces
        // the input's filter list.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        if (hint != null) {
            editText.setHint(hint);
        }
        // 10 dp on every side, converted to pixels for the screen density.
        int pad = Util.dipToPixel(activity, 10);
        editText.setPadding(pad, pad, pad, pad);
        return editText;
    }

    /** The input inside a padded frame; the input has the id search_edit_id. */
    public static ViewGroup getViewNew(Activity activity, String hint, int maxLength) {
        FrameLayout frame = new FrameLayout(activity);
        int pad = Util.dipToPixel(activity, 20);
        // 20 dp at the sides and half that at top and bottom; integer halving turns 45 px into 22.
        frame.setPadding(pad, pad / 2, pad, pad / 2);
        EditText editText = getView(activity, hint, maxLength);
        // The id lets callers find the input in the frame with findViewById.
        editText.setId(R.id.search_edit_id);
        frame.addView(editText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return frame;
    }
}
