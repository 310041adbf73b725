/*
 * Drives a download detail screen that lists the chapters of one book and lets the user open, play
 * or delete them. onCreate reads the title, id and request type from the fragment arguments,
 * filling blanks from the query of a "url" argument. It then creates a cartoon or voice detail
 * model, and onActivityCreated asks that model for the first chapter list. The model reports back
 * through the shared listener, which pushes lists, errors and delete results into the fragment.
 * The model must exist before any load or delete call, and onDestroy recycles it.
 */
package com.torbedor.iReader.batch.presenter;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.torbedor.iReader.batch.model.CartoonDetailModel;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.batch.model.DownloadDetailModel;
import com.torbedor.iReader.batch.model.VoiceDetailModel;
import com.torbedor.iReader.batch.ui.DownloadDetailFragment;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.List;

import tracking.BookActionTracker;

public class DownloadDetailPresenter extends FragmentPresenter<DownloadDetailFragment> {
    public static final String TAG = DownloadDetailPresenter.class.getSimpleName();
    /**
     * Request type taken from the arguments or the URL. The value 28 selects the cartoon model,
     * and the type is also passed to every chapter-list load and to the player bundle.
     */
    private int type;
    private DownloadDetailModel model;
    private String title;
    private String bookId;
    /**
     * When true, playAudio does nothing; only setSuppressed changes it.
     */
    private boolean suppressed;

    /**
     * Receives the model's results. Each callback returns at once if the fragment is no longer
     * attached, so results that arrive after the view is gone are dropped.
     */
    private DownloadDetailModel.IDownloadDetailListener<CartoonPaint> listener = new DownloadDetailModel.IDownloadDetailListener<CartoonPaint>() {
        @Override
        public void onLoadChapterList(List<CartoonPaint> list, int groupCount, String title) {
            if (!isViewAttached()) {
                return;
            }
            // The list must be non-null. A non-empty list goes to the view with its group count
            // and title, and an empty one shows the empty view.
            if (!list.isEmpty()) {
                getView().updateData(list, groupCount, title);
            } else {
                getView().showEmptyView();
            }
        }

        @Override
        public void onLoadChapterListFailed(Exception e) {
            if (!isViewAttached()) {
                return;
            }
            getView().onException(e);
        }

        @Override
        public void deleteSuccessful() {
            if (!isViewAttached()) {
                return;
            }
            // Reloads the list so deleted chapters disappear, then hides the progress dialog that
            // deleteChapter or deleteChapters showed.
            model.loadChapterListById(bookId, type);
            getView().toggleProgressDialog(false);
        }

        @Override
        public void deleteFailed() {
            if (!isViewAttached()) {
                return;
            }
            getView().toggleProgressDialog(false);
        }

        @Override
        public void refreshView() {
            if (!isViewAttached()) {
                return;
            }
            // The reload is posted to the activity's UI thread. Attachment is checked again inside
            // the runnable because the fragment can detach before it runs.
            getView().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isViewAttached()) {
                        return;
                    }
                    model.loadChapterListById(bookId, type);
                }
            });
        }
    };

    public DownloadDetailPresenter(DownloadDetailFragment view) {
        super(view);
    }

    public void previewChapter(DownloadData chapter) {
        if (chapter == null) {
            return;
        }
        getView().showDeleteDialog(chapter);
    }

    public void deleteChapter(DownloadData chapter) {
        if (!isViewAttached()) {
            return;
        }
        if (chapter == null) {
            return;
        }
        // This dialog stays up until the model calls deleteSuccessful or deleteFailed.
        getView().toggleProgressDialog(true);
        model.deleteChapter(chapter);
    }

    public void deleteChapters(List<DownloadData> list) {
        if (!isViewAttached()) {
            return;
        }
        // The list must be non-null; an empty list returns without showing the dialog.
        if (list.isEmpty()) {
            return;
        }
        getView().toggleProgressDialog(true);
        model.deleteChapterList(list);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        switch (msg.what) {
            // Message 910003 carries a CartoonDownloadResult in obj. It is handed to the download
            // manager, and then the chapter list is reloaded; codes not handled here fall through
            // to the superclass.
            case 910003:
                CartoonDownloadResult result1 = (CartoonDownloadResult) msg.obj;
                CartoonDownloadManager.getInstance().onDownloadSuccess(result1);
                model.loadChapterListById(bookId, type);
                result = true;
                break;
        }

        if (!result) {
            return super.handleMessage(msg);
        }
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is the first load, and it relies on onCreate having already created the model.
        model.loadChapterListById(bookId, type);
    }

    public void playAudio(int seasonIndex, int chapterIndex, int position) {
        if (!isViewAttached()) {
            return;
        }
        if (!suppressed) {
            // Opens the cartoon at the given season, chapter and position with the flag set to
            // true.
            CartoonUtil.openCartoonWithFlags(seasonIndex, chapterIndex, position, true);
        }
    }

    public void openPlayer(int chapterIndex, String id) {
        // The tracking call runs before the empty-id check, so the event is recorded even when no
        // page opens.
        BookActionTracker.trackDetail(type, bookId, title);
        if (StringUtil.isEmpty(bookId)) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("reqType", type);
        // bookId must be a decimal integer. For example, "123" becomes 123, while a non-numeric id
        // makes parseInt throw NumberFormatException.
        bundle.putInt("albumId", Integer.parseInt(bookId));
        bundle.putInt("audioId", chapterIndex);
        bundle.putBoolean("isPlay", false);
        bundle.putString("downloadIdList", id);

        // The target page is the plugin URL built for that plugin name with "/ClubPlayerFragment"
        // appended.
        String pluginRootName = PageRouter.buildPluginUrl("pluginwebdiff_djbookstore") + "/ClubPlayerFragment";
        PageRouter.startPage(getView().getActivity(), pluginRootName, bundle);
    }

    public void reloadChapters() {
        model.loadChapterListById(bookId, type);
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    public void updateChapterIndex(int position) {
        getView().updateChapterIndex(position);
    }

    public void setProgressVisible(boolean visible) {
        getView().toggleProgressDialog(visible);
    }

    public String getBookId() {
        return bookId;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Explicit arguments win, and the URL query only fills gaps. The title comes from "name"
        // when empty, the id from "id" when empty, and the type from "reqType" only when the
        // arguments gave 0, which getInt also returns when the key is absent. For example, no
        // arguments except url "...?id=5&name=X&reqType=28" give bookId "5", title "X" and type
        // 28.
        if (getView() != null && getView().getArguments() != null) {
            title = getView().getArguments().getString("title");
            bookId = getView().getArguments().getString("id");
            type = getView().getArguments().getInt("reqType");

            String url = getView().getArguments().getString("url");
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if (TextUtils.isEmpty(title)) {
                    title = uri.getQueryParameter("name");
                }

                if (StringUtil.isEmpty(bookId)) {
                    bookId = uri.getQueryParameter("id");
                }

                if (type == 0) {
                    String reqType = uri.getQueryParameter("reqType");
                    if (!TextUtils.isEmpty(reqType)) {
                        type = Integer.parseInt(reqType);
                    }
                }
            }
        }

        // Type 28 creates the cartoon model and records a cartoon-book event; any other type,
        // including 0, uses the voice model.
        if (28 == type) {
            model = new CartoonDetailModel(listener);
            BookActionTracker.trackCartoonBook(bookId);
        } else {
            model = new VoiceDetailModel(listener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the model after the superclass has torn down.
        model.recycle();
    }
}
