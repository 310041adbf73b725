package com.torbedor.iReader.bookshelf.coldread;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.Util;
import com.vellelor.iReaderFree.R;

/**
 * The strip the shelf shows on a cold start to go on with the last book read: the book's name and
 * a button that opens it where it was left. It shows (with its container) only when there is such
 * a book, and only once a run.
 */
public class ColdOpenBookPopView extends LinearLayout implements View.OnClickListener {

    private final TextView nameView;
    private final TextView continueView;
    private ActivityBookShelf shelf;
    private ReadHistoryModel lastRead;

    public ColdOpenBookPopView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = Util.dipToPixel2(12);
        setPadding(padding, padding, padding, padding);
        nameView = new TextView(context);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        continueView = new TextView(context);
        continueView.setText(R.string.cold_open_continue_read);
        continueView.setOnClickListener(this);
        addView(continueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Hidden until refreshContinueRead finds a book.
        setVisibility(GONE);
    }

    /** The shelf screen the book is opened from. */
    public void setShelf(ActivityBookShelf shelf) {
        this.shelf = shelf;
    }

    public boolean hasLastReadBook() {
        return ContinueReadHelper.getLastReadHistory() != null;
    }

    /** Reads the last book again and shows the strip for it (with its container); hides it if none. */
    public void refreshContinueRead() {
        lastRead = ContinueReadHelper.getLastReadHistory();
        int visibility = lastRead == null ? GONE : VISIBLE;
        if (lastRead != null) {
            nameView.setText(lastRead.bookName);
            // Set only when there is a book to offer.
            APP.isContinueReadHasShow = true;
        }
        setVisibility(visibility);
        // The parent is shown or hidden with the strip, so an empty container takes no room.
        if (getParent() instanceof View) {
            ((View) getParent()).setVisibility(visibility);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Without a book or a shelf, a click does nothing but the tracking call.
        if (lastRead != null && shelf != null) {
            ContinueReadHelper.openHistoryBook(lastRead, shelf);
            // Once the book is opened, the strip and its container stay hidden until the next
            // refresh.
            setVisibility(GONE);
            if (getParent() instanceof View) {
                ((View) getParent()).setVisibility(GONE);
            }
        }
        // Tracking runs for every click, including the ones that open nothing.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
