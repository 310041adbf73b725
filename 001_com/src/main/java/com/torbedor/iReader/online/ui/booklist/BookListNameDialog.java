package com.torbedor.iReader.online.ui.booklist;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

/**
 * The panel for typing a book list's name (shown in a bottom dialog): an optional title, the
 * input with the given name already in it, a prompt line for the server's complaints, and the
 * confirm button that hands the trimmed name to the NameInputCallback.
 */
class BookListNameDialog {

    interface NameInputCallback {
        void onNameInput(String value);
    }

    private final LinearLayout rootView;
    private final EditText inputView;
    private final TextView promptView;
    private NameInputCallback callback;

    /**
     * The title row is left out when title is empty, and an empty hint falls back to the general
     * input hint.
     */
    BookListNameDialog(Context context, String title, String hint, String defaultName) {
        int padding = Util.dipToPixel2(context, 16);
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(Color.WHITE);
        rootView.setPadding(padding, padding, padding, padding);

        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(16);
            rootView.addView(titleView);
        }

        inputView = new EditText(context);
        inputView.setSingleLine(true);
        // The keyboard shows a done key, and the editor listener below sends it to the same submit
        // as the confirm button.
        inputView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputView.setHint(TextUtils.isEmpty(hint) ? context.getString(R.string.book_list__general__input_hint) : hint);
        if (defaultName != null) {
            inputView.setText(defaultName);
            // The cursor goes after the given name, so typing extends it.
            inputView.setSelection(defaultName.length());
        }
        rootView.addView(inputView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        promptView = new TextView(context);
        promptView.setTextColor(Color.RED);
        promptView.setTextSize(12);
        promptView.setVisibility(View.GONE);
        rootView.addView(promptView);

        TextView confirmView = new TextView(context);
        confirmView.setText(R.string.btn_ok);
        confirmView.setGravity(Gravity.CENTER);
        confirmView.setMinHeight(Util.dipToPixel2(context, 44));
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        rootView.addView(confirmView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The name is trimmed before the check, so input of spaces only counts as empty.
     */
    private void submit() {
        String name = inputView.getText().toString().trim();
        // An empty name, or no callback set yet, does nothing: the prompt keeps whatever it
        // showed.
        if (TextUtils.isEmpty(name) || callback == null) {
            return;
        }
        // The old complaint is hidden before the callback runs, so the callback can show a new one
        // through getPromptView.
        promptView.setVisibility(View.GONE);
        callback.onNameInput(name);
    }

    void setNameInputCallback(NameInputCallback callback) {
        this.callback = callback;
    }

    View getView() {
        return rootView;
    }

    EditText getInputView() {
        return inputView;
    }

    /**
     * The prompt starts GONE; whoever writes a message into it must also make it visible.
     */
    TextView getPromptView() {
        return promptView;
    }
}
