package com.torbedor.iReader.online.ui.booklist.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.ui.booklist.ActivityBookListAddBook;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.OnHttpsEventListener;

import org.json.JSONObject;

/**
 * The input bar under a book list, its comments and a comment's replies: the entry that adds a
 * reader's book to the list (the book is picked on the add-book screen, request 1, which answers
 * with RESULT_FIRST_USER), the text field, and the send button. Sending posts, in this order of
 * precedence: the picked book with the text as its recommendation, a reply to the reply target,
 * or a comment on the list.
 */
public class ViewReplenishContainer extends LinearLayout {

    /** The request the add-book screen is opened with. */
    public static final int REQUEST_PICK_BOOK = 1;

    private TextView addEntryView;
    private EditText inputView;
    private TextView sendView;

    private Fragment fragment;
    private String bookListId;
    private String bookListName;
    private String replyTargetId;
    private String pickedBookId;
    private String pickedBookName;
    private boolean sending;
    /**
     * Starts true, so a result arriving before any onPause or onResume still hides the keyboard.
     */
    private boolean resumed = true;

    public ViewReplenishContainer(Context context) {
        super(context);
        init(context);
    }

    public ViewReplenishContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewReplenishContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Util.dipToPixel2(context, 8);
        setPadding(padding, padding, padding, padding);

        addEntryView = new TextView(context);
        addEntryView.setText(R.string.booklist_detail_replenish);
        addEntryView.setPadding(padding, 0, padding, 0);
        addEntryView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickBook();
            }
        });
        addView(addEntryView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        inputView = new EditText(context);
        inputView.setHint(R.string.booklist_detail_input_comment);
        inputView.setMaxLines(3);
        // Zero width with weight 1 lets the field fill the space between the entry and the send
        // button.
        addView(inputView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        sendView = new TextView(context);
        sendView.setText(R.string.booklist_detail_send);
        sendView.setPadding(padding, 0, padding, 0);
        sendView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        addView(sendView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The screen is a fragment: the add-book screen answers to it. */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setBookList(String bookListId, String bookListName) {
        this.bookListId = bookListId;
        this.bookListName = bookListName;
    }

    public void setAddEntryVisibility(int visibility) {
        addEntryView.setVisibility(visibility);
    }

    public void setReplyTargetId(String replyTargetId) {
        this.replyTargetId = replyTargetId;
    }

    public void setInputText(String text) {
        inputView.setText(text);
        // The cursor goes to the end so typing continues after prefilled text. Null text just
        // clears the field.
        if (text != null) {
            inputView.setSelection(text.length());
        }
    }

    public void setInputHint(String hint) {
        inputView.setHint(hint);
    }

    /** Shows or hides the bar; with focus the text field takes the keyboard. */
    public void showInput(boolean show, boolean focus) {
        setVisibility(show ? VISIBLE : GONE);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Every other case, including showing without focus, hides the keyboard.
        if (show && focus) {
            inputView.requestFocus();
            if (imm != null) {
                imm.showSoftInput(inputView, 0);
            }
        } else if (imm != null) {
            imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }
    }

    private void pickBook() {
        Intent intent = new Intent(getContext(), ActivityBookListAddBook.class);
        intent.putExtra(ActivityBookListAddBook.EXTRA_FROM_SOURCE, ActivityBookListAddBook.SOURCE_PICK);
        intent.putExtra(ActivityBookListAddBook.EXTRA_BOOK_LIST_NAME, bookListName);
        try {
            // A null or non-numeric list id throws, and the screen is opened without the id extra.
            intent.putExtra(ActivityBookListAddBook.EXTRA_BOOK_LIST_ID, Integer.parseInt(bookListId));
        } catch (Exception e) {
            // a list id that is not a number is not passed on
        }
        // Opened from the fragment when one is set, so the fragment gets the result. Otherwise the
        // hosting activity opens it. With neither, nothing opens.
        if (fragment != null) {
            fragment.startActivityForResult(intent, REQUEST_PICK_BOOK);
        } else if (getContext() instanceof Activity) {
            ((Activity) getContext()).startActivityForResult(intent, REQUEST_PICK_BOOK);
        }
    }

    /** The add-book screen answered with the picked book. */
    public void onAddBookResult(Intent data) {
        // A null result keeps any earlier pick.
        if (data == null) {
            return;
        }
        pickedBookId = data.getStringExtra(ActivityBookListAddBook.EXTRA_BOOK_ID);
        pickedBookName = data.getStringExtra(ActivityBookListAddBook.EXTRA_BOOK_NAME);
        // Without a name the entry keeps its label, though the book id is still taken.
        if (!TextUtils.isEmpty(pickedBookName)) {
            addEntryView.setText("《" + pickedBookName + "》");
        }
        showInput(true, true);
    }

    /** The add-book flow ended; when it went through, the picked book and the text are spent. */
    public void onReplenishFinished(boolean success) {
        if (success) {
            clear();
        }
    }

    /**
     * Only entering multi-window drops the keyboard. Leaving it changes nothing.
     */
    public void onMultiWindowChanged(boolean inMultiWindow) {
        if (inMultiWindow) {
            showInput(getVisibility() == VISIBLE, false);
        }
    }

    public void onPause() {
        resumed = false;
        // Visibility stays as it is; only the keyboard is hidden.
        showInput(getVisibility() == VISIBLE, false);
    }

    public void onResume() {
        resumed = true;
    }

    private void clear() {
        pickedBookId = null;
        pickedBookName = null;
        addEntryView.setText(R.string.booklist_detail_replenish);
        inputView.setText("");
    }

    private void send() {
        // A send already in flight blocks another until its result arrives, and without a list id
        // there is nothing to post to.
        if (sending || TextUtils.isEmpty(bookListId)) {
            return;
        }
        String text = inputView.getText().toString().trim();
        // Text is trimmed, so blank input counts as empty. Empty text is still sent when a book is
        // picked, as that book's recommendation.
        if (TextUtils.isEmpty(text) && TextUtils.isEmpty(pickedBookId)) {
            return;
        }
        sending = true;
        OnHttpsEventListener listener = new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int msgType, Object msgObj) {
                // Only types 0 and 5 end a send: 5 with a response whose code is 0 is a success,
                // and any other 0 or 5 is a failure. Every other type is ignored and leaves
                // sending set.
                final boolean ok = msgType == 5 && isSuccess(msgObj);
                if (msgType != 0 && msgType != 5) {
                    return;
                }
                // The result is applied through post, on the view's thread, where send() reads
                // sending and the views are touched.
                post(new Runnable() {
                    @Override
                    public void run() {
                        sending = false;
                        if (ok) {
                            APP.showToast(R.string.booklist_detail_send_success);
                            clear();
                            // While paused the keyboard is left alone, since onPause already hid
                            // it.
                            if (resumed) {
                                showInput(getVisibility() == VISIBLE, false);
                            }
                        } else {
                            APP.showToast(R.string.booklist_detail_send_fail);
                        }
                    }
                });
            }
        };
        BookListRequest request = new BookListRequest();
        // The picked book wins over the reply target, and the reply target wins over a plain
        // comment on the list.
        if (!TextUtils.isEmpty(pickedBookId)) {
            request.addReplenishBook(bookListId, pickedBookId, text, listener);
        } else if (!TextUtils.isEmpty(replyTargetId)) {
            request.addReply(bookListId, replyTargetId, text, listener);
        } else {
            request.addComment(bookListId, text, listener);
        }
    }

    /**
     * A missing code reads as -1, and anything that does not parse as JSON is a failure. For
     * example, {"code":0} is true and {"code":3} is false.
     */
    private static boolean isSuccess(Object data) {
        try {
            return new JSONObject(String.valueOf(data)).optInt("code", -1) == 0;
        } catch (Exception e) {
            return false;
        }
    }
}
