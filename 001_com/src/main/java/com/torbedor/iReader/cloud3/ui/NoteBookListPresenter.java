/*
 * Loads one book's cloud notes for BookNoteListFragment and handles note deletion. onCreate()
 * takes the book from a serialized NoteBook argument or from its BookUuid alone, and
 * onViewCreated() starts loading. A cancellable progress dialog appears, and 800 ms later
 * CloudSync restores the book by uuid into callback, which posts the BookNoteData to the fragment
 * through its handler. deleteIdea() confirms each delete before sending it, and setResult()
 * returns the book, uuid and deletion count with result code 5.
 */
package com.torbedor.iReader.cloud3.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cloud3.vo.BookNoteData;
import com.torbedor.iReader.cloud3.vo.CloudNoteBookCallback;
import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import app.cloud.CloudSync;
import app.cloud.CloudTask;

import java.io.Serializable;
import java.util.ArrayList;

public class NoteBookListPresenter extends FragmentPresenter<BookNoteListFragment> {

    static final String KEY_MAX_COUNT = "maxCount";
    static final String KEY_SUPPORT_ENTRANCE = "supportEntrance";

    public BookNoteData bookInfo;
    public NoteBook noteBook = null;
    public String bookUuid = "";
    public String bookName;

    private CloudTask request;

    /**
     * deleted and deleteCount record successful deletions for setResult().
     */
    private boolean deleted = false;

    private int deleteCount = 0;

    public NoteBookListPresenter(BookNoteListFragment v) {
        super(v);
    }

    private CloudNoteBookCallback callback = new CloudNoteBookCallback() {
        @Override
        public void onError(int code) {
            // The toast and progress dialog are handled even when the view is gone; only the
            // fragment update needs an attached view.
            APP.showToast(R.string.tip_net_error);
            APP.hideProgressDialog();
            if (!isViewAttached()) return;
            getView().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    getView().showNetError();
                }
            });
        }

        @Override
        public void onFinish(ArrayList result) {
            APP.hideProgressDialog();
            if (!isViewAttached()) return;
            getView().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Only the first element of the result is read, as BookNoteData.
                    bookInfo = (BookNoteData) result.get(0);
                    // A NoteBook is built only when the screen was opened with a uuid alone; one
                    // passed in the arguments is kept.
                    if (noteBook == null) {
                        buildNoteBook();
                    }
                    getView().setNoteList(bookInfo);
                }
            });
        }

    };

    private void buildNoteBook() {
        noteBook = new NoteBook();
        noteBook.mUnique = bookUuid;
        noteBook.mBookName = bookInfo.name;
        noteBook.mBookType = bookInfo.type;
        noteBook.mLastUpdateTime = bookInfo.updateTime;
        noteBook.mMarknums = (bookInfo.marks == null ? 0 : bookInfo.marks.size());
        // The note count is the highlight count minus one, or 0 when there are none: 5 highlights
        // give 4.
        noteBook.mNotenums = (bookInfo.highLights != null && bookInfo.highLights.size() > 0) ? (bookInfo.highLights.size() - 1) : 0;
        noteBook.mReadpercent = bookInfo.readPercent;
        noteBook.mReadpostion = bookInfo.readPosition;
    }

    public void startLoading() {
        // Without a view or its handler nothing is shown or scheduled, since the load is posted on
        // that handler.
        if (getView() == null || getView().getHandler() == null) {
            return;
        }

        APP.showProgressDialog(APP.getString(R.string.cloud_load_my_notebook), new APP.DialogCancelListener() {
            @Override
            public void onCancel(Object cancel) {

                // Cancelling removes the delayed load if it hasn't started yet and cancels a
                // request already in flight.
                if (!isViewAttached()) return;
                getView().getHandler().removeCallbacks(loadRunnable);
                if (request != null) {
                    request.cancelChannel();
                    request = null;
                }
            }
        }, null);

        // The restore request starts 800 ms after the progress dialog appears.
        getView().getHandler().postDelayed(loadRunnable, 800);
    }

    private Runnable loadRunnable = new Runnable() {

        @Override
        public void run() {
            request = CloudSync.getInstance().startRestoreById(bookUuid, callback);
        }
    };

    public void deleteIdea(final LocalIdeaBean idea) {
        String unique = idea.getUnique();
        final ArrayList<String> ids = new ArrayList<>();
        ids.add(unique);

        APP.showDialog(APP.getString(R.string.notes_delete), APP.getString(R.string.cloud_my_notebook_delete), new IDefaultFooterListener() {
            @Override
            public void onEvent(int which, Object tag) {
                // Only footer event 11 sends the delete; any other event sends no request.
                if (which == 11) {
                    // Type 2 is sent for a BookHighLight and 3 for any other idea. noteBook must
                    // already be set, either from the arguments or from a finished load.
                    int type = idea instanceof BookHighLight ? 2 : 3;
                    CloudSync.getInstance().startDelete(type, noteBook.mUnique, ids, new CloudNoteBookCallback() {
                        @Override
                        public void onError(int code) {
                            APP.showToast(R.string.tip_net_error);
                            APP.hideProgressDialog();
                        }

                        @Override
                        public void onFinish(ArrayList result) {
                            if (!isViewAttached()) {
                                return;
                            }

                            APP.showToast(R.string.delete_bookNote_SUCC);
                            // Counted only after the delete succeeds and while the view is still
                            // attached.
                            deleted = true;
                            deleteCount++;
                            getView().removeNoteWithAnimation(idea);
                            APP.hideProgressDialog();
                        }
                    });
                }
            }
        }, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getView().getArguments();
        if (arguments != null) {
            // A serialized NoteBook takes precedence and also supplies the book name. Otherwise
            // only BookUuid is read, and bookName stays null.
            Serializable serVal = arguments.getSerializable("NoteBook");
            if (serVal != null) {
                noteBook = (NoteBook) serVal;
                bookUuid = noteBook.mUnique;
                bookName = noteBook.mBookName;
            } else {
                bookUuid = arguments.getString("BookUuid");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startLoading();
    }

    public void setResult() {
        if (!isViewAttached()) return;

        Intent i = new Intent();
        // The NoteBook extra is added only when one exists; the uuid, deletion flag and count are
        // always sent.
        if (noteBook != null) {
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("NoteBook", noteBook);
            i.putExtras(mBundle);
        }
        i.putExtra("BookUuid", bookUuid);
        i.putExtra("ActionDel", deleted);
        LOG.D("YY", deleteCount + "");
        i.putExtra("DelCount", deleteCount);
        getView().setResult(5, i);
    }
}
