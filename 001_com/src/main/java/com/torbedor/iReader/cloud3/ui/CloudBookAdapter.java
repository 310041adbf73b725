/*
 * Binds purchased-book rows in the cloud list and handles adding books to the bookshelf and
 * deleting them from the cloud. For each row, bindItem looks up the shelf state in the database,
 * possibly adopting the shelf copy's file path. updateActionButton turns download state and shelf
 * state into the button's text and colours, and the cover is loaded from a local file, the cache
 * or the network. deleteSelected builds comma-joined id and index lists from the selected rows and
 * runs a BookDeleteTask. Its callback, deleteListener, hides the dialog and, on success, posts
 * onItemsDeleted to the main handler. addToBookshelf runs a BookShelfInsertThread over the whole
 * list behind a cancellable dialog.
 */
package com.torbedor.iReader.cloud3.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.cartoon.CartoonUtil;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.ebk3.FeeDownloadManager;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.CloudPresenter;

import app.cloud.BookDeleteTask;
import app.cloud.BookShelfInsertThread;
import app.cloud.CloudBookDao;

import java.lang.ref.WeakReference;

public class CloudBookAdapter extends CloudListAdapter<CloudBook> {
    private BookDeleteTask deleteTask;
    private WeakReference<CloudFragment> fragmentRef;
    private BookShelfInsertThread downloadTask;
    /**
     * Result 0 shows a network-error toast and result 5 counts as success. Any other code only
     * hides the progress dialog.
     */
    private BookDeleteTask.DeleteCallback deleteListener = new BookDeleteTask.DeleteCallback() {


        @Override
        public void onResult(int result, String no, final String message) {
            APP.hideProgressDialog();

            if (result == 0) {
                APP.showToast(R.string.tip_net_error);
            } else if (result == 5) {
                APP.showToast(R.string.cloud_ralrario_delete_success);
                CloudBookDao.getInstance().existsBook(no);
                // onItemsDeleted is posted to the application's main handler, so the list update
                // runs on the main thread.
                IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onItemsDeleted(message);
                    }
                });
            }
        }
    };

    public CloudBookAdapter(Context context, CloudFragment fragment) {
        super(context);
        fragmentRef = new WeakReference<>(fragment);
    }


    @Override
    protected void addToBookshelf(CloudFragment.OnDownloadStatusListener listener) {
        APP.showProgressDialog(APP.getString(R.string.cloud_ralrario_add_bookshelf),
                new APP.DialogCancelListener() {
                    @Override
                    public void onCancel(Object obj) {
                        if (downloadTask != null) {
                            downloadTask.cancel();
                        }
                    }
                }, null);
        // The whole dataList goes to the insert thread. downloadTask is replaced on each call, and
        // the cancel listener reads it only when the dialog is cancelled.
        downloadTask = new BookShelfInsertThread(listener, dataList);
        downloadTask.start();
    }

    @Override
    protected void deleteSelected() {
        // A net type of -1 means no network: the method shows a toast and returns before scanning
        // or touching any dialog.
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.tip_net_error);
            return;
        }
        boolean canNotDeleteExist = false;
        StringBuilder ids = new StringBuilder();
        StringBuilder indexs = new StringBuilder();
        if (dataList != null && dataList.size() > 0) {
            int count = dataList.size();
            for (int index = 0; index < count; index++) {
                CloudBook c = dataList.get(index);
                // A selected book that has download info or a pending serialized-epub task is
                // skipped and only raises the tip flag. For example, if rows 0, 2 and 5 are
                // selected and row 2 is downloading, ids holds the ids of rows 0 and 5, and indexs
                // becomes "0,5".
                if (c.mSelect) {
                    DOWNLOAD_INFO downloadInfo = FeeDownloadManager.getInstance().getDownloadInfo(c.getFilePath());
                    if (downloadInfo != null || SerializedEpubHelper.hasIxbeBexTask(c.mBookId)) {

                        canNotDeleteExist = true;
                    } else {
                        ids.append(String.valueOf(c.mBookId));
                        ids.append(",");
                        indexs.append(String.valueOf(index));
                        indexs.append(",");
                    }
                }
            }
            // The trailing comma added after each entry is removed, but only when at least one id
            // was appended, so an empty builder is never trimmed.
            if (ids.length() > 0) {
                ids = ids.deleteCharAt(ids.length() - 1);
                indexs = indexs.deleteCharAt(indexs.length() - 1);
            }
        }
        // The delete task runs only if at least one book qualified. The tip toast below still
        // appears when some selected books were skipped, even if others are being deleted.
        if (ids.length() > 0) {
            APP.showProgressDialog(APP.getString(R.string.cloud_ralrario_delete),
                    new APP.DialogCancelListener() {
                        @Override
                        public void onCancel(Object obj) {
                            if (deleteTask != null) {
                                deleteTask.cancel();
                            }
                        }
                    }, null);
            deleteTask = new BookDeleteTask(ids.toString(), indexs.toString());
            deleteTask.execute(deleteListener);
        }
        if (canNotDeleteExist) {
            APP.showToast(R.string.cloud_ralrario_delete_tips);
        }
    }


    /**
     * Counts rows whose in-memory shelf flag is false; returns 0 for a null list and for an empty
     * one.
     */
    public int countNotInBookshelf() {
        if (dataList == null) {
            return 0;
        }
        int notInBookshelf = 0;
        int size = dataList.size();
        for (int i = 0; i < size; i++) {
            CloudBook b = dataList.get(i);
            if (!b.mIsInBookShelf) {
                notInBookshelf++;
            }
        }
        return notInBookshelf;
    }

    /**
     * Linear scan that returns the first row whose file path equals the argument, or null when
     * none matches.
     */
    public CloudBook findByFilePath(String filePath) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            CloudBook item = getItem(i);
            if (item.getFilePath().equals(filePath)) {
                return item;
            }
        }

        return null;
    }

    @Override
    public void updateActionButton(TextView view, CloudBook item) {

        // Only status 0 is worked out again. An existing file under the book directory becomes 4;
        // an existing file elsewhere stays 0; a missing file takes the download manager's status,
        // if it has any entry.
        if (item.mDownStatus == 0) {
            String filePath = item.getFilePath();

            if (FILE.isExist(filePath)) {
                if (filePath.startsWith(PATH.getBookDir())) {
                    item.mDownStatus = 4;
                } else {
                    item.mDownStatus = 0;
                }
            } else {
                DOWNLOAD_INFO info = FeeDownloadManager.getInstance().getDownloadInfo(filePath);
                if (info != null) {
                    item.mDownStatus = info.downloadStatus;
                }
            }
        }

        String text = APP.getString(R.string.add_to_bookshelf);
        int textColor = context.getResources().getColor(R.color.common_selected_red_color);
        int backgroundRet = R.drawable.shape_item_action_bg_red;

        // For resource types that CartoonUtil.isType2 accepts, download status is ignored and only
        // the shelf flag picks between open and add.
        if (CartoonUtil.isType2(item.mResType)) {
            if (item.mIsInBookShelf) {
                text = APP.getString(R.string.plugin_open);
                textColor = context.getResources().getColor(R.color.font_color_open_action);
                backgroundRet = R.drawable.shape_item_action_bg_blue;
            } else {
                text = APP.getString(R.string.add_to_bookshelf);
                textColor = context.getResources().getColor(R.color.common_selected_red_color);
                backgroundRet = R.drawable.shape_item_action_bg_red;
            }
        } else {
            switch (item.mDownStatus) {
                // Statuses 1 and 3 show the downloading label on a transparent background, whether
                // or not the book is shelved.
                case 1:
                case 3:
                    text = context.getString(R.string.cloud_down_ing);
                    textColor = context.getResources().getColor(R.color.common_selected_red_color);
                    backgroundRet = R.color.transparent;
                    break;
                // Status 4 means the file is in the book directory, so a shelved book can be
                // opened at once.
                case 4:
                    if (item.mIsInBookShelf) {
                        text = APP.getString(R.string.plugin_open);
                        textColor = context.getResources().getColor(R.color.font_color_open_action);
                        backgroundRet = R.drawable.shape_item_action_bg_blue;
                    } else {
                        text = context.getString(R.string.add_to_bookshelf);
                        textColor = context.getResources().getColor(R.color.common_selected_red_color);
                        backgroundRet = R.drawable.shape_item_action_bg_red;
                    }
                    break;
                // Any other status on a shelved book shows the download label, because there is no
                // local file to open yet.
                default:
                    if (item.mIsInBookShelf) {
                        text = APP.getString(R.string.plugin_down);
                        textColor = context.getResources().getColor(R.color.font_color_open_action);
                        backgroundRet = R.drawable.shape_item_action_bg_blue;
                    } else {
                        text = context.getString(R.string.add_to_bookshelf);
                        textColor = context.getResources().getColor(R.color.common_selected_red_color);
                        backgroundRet = R.drawable.shape_item_action_bg_red;
                    }
                    break;
            }
        }
        view.setBackgroundResource(backgroundRet);
        view.setText(text);
        view.setTextColor(textColor);
    }

    @Override
    protected void bindItem(CloudListAdapter<CloudBook>.ViewHolder holder, final CloudBook book) {

        if (!book.mIsInBookShelf) {
            // This lookup takes only the book id; the shelf flag is cached once found, as in the
            // album adapter.
            BookItem bookItem = DBAdapter.getInstance().queryBookID(book.mBookId);

            if (bookItem != null) {
                book.mIsInBookShelf = true;
                // The shelf copy's path is adopted only if it contains a dot and lies under the
                // book directory, so files stored elsewhere do not replace the cloud path.
                if (bookItem.mFile != null && bookItem.mFile.contains(".")
                        && bookItem.mFile.startsWith(PATH.getBookDir())) {
                    book.setFilePath(bookItem.mFile);
                }
            } else {
                book.mIsInBookShelf = false;
            }
        }

        // Cartoon-type books get an icon drawn to the right of the title. The else branch clears
        // it, so a recycled row does not keep the icon from an earlier book.
        if (CartoonUtil.isType2(book.mResType)) {
            Drawable drawable = APP.getResources().getDrawable(
                    R.drawable.ic_cartoon);
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable,
                    null);
        } else {
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                    null);
        }

        String author = book.mAuthor;
        holder.setAuthor(author, CloudPresenter.keyword);

        String tempBookName = PATH.getBookNameNoQuotation(book.getBookName());
        holder.setName(tempBookName, CloudPresenter.keyword);

        date.setTime(book.mUpdateTime);
        String updateTimeString = dateFormat.format(date);
        if (mEditMode) {
            holder.timeView.setText(updateTimeString);


            if (book.mIsInBookShelf) {
                holder.inShelfView.setVisibility(View.VISIBLE);
            } else {
                holder.inShelfView.setVisibility(View.INVISIBLE);
            }

            holder.selectView.setSelected(book.mSelect);
            holder.selectView.setVisibility(View.VISIBLE);

            holder.actionView.setVisibility(View.GONE);


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    toggleSelect(book);
                    holder.selectView.setSelected(book.mSelect);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {

            String buyTime = String.format(
                    context.getResources()
                            .getString(R.string.cloud_buyBookTime),
                    updateTimeString);
            updateTimeString = displayMetrics.widthPixels >= 720 ? buyTime
                    : updateTimeString;
            holder.timeView.setText(updateTimeString);

            /** 显示添加操作 **/
            holder.actionView.setVisibility(View.VISIBLE);
            // updateActionButton may write mDownStatus back into the book, so it must run before
            // the click listener reads that state.
            updateActionButton(holder.actionView, book);

            holder.inShelfView.setVisibility(View.INVISIBLE);

            holder.selectView.setVisibility(View.INVISIBLE);
            holder.selectView.setSelected(false);


            holder.actionView.setTag(book);
            // The shared action listener from the base class finds the book through the tag set
            // just above.
            holder.actionView.setOnClickListener(actionClickListener);


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v);
                    }

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        // With no local file, the cover URL itself serves as the cache key; otherwise the key is
        // the local cover path derived from the file path.
        if (!FILE.isExist(book.getFilePath())) {

            holder.coverPath = BookshelfSyncManager.buildCoverUrl(9,book.mBookId);
        } else {
            holder.coverPath = PATH.getBookCoverPath(book.getFilePath());
        }
        book.setItemId(book.getBookId());
        book.setResId("书籍");
        book.setResStyle("cloud_new");
        holder.coverView.setmEventExposeFixY(Util.dipToPixel2(10));
        holder.coverView.setEventListItemWidth(PluginRely.getDisplayWidth());
        holder.coverView.setExposeEvent(book);
        Bitmap cover = VolleyLoader.getInstance().getCachedBitmap(holder.coverPath);
        if (BitmapUtil.isRecycled(cover)) {
            String coverId = String.valueOf(book.mBookId);
            if (!StringUtil.isEmpty(coverId)) {
                // The network URL is built separately from the cover id and the common URL params.
                // It can differ from coverPath, which is why responses are matched on the cache
                // key and not on the URL.
                String coverURL = URL.URL_COVER_DOWNLOAD + coverId;
                coverURL = URL.appendURLParam(coverURL);

                VolleyLoader.getInstance().get(coverURL, holder.coverPath, new ImageListener() {
                    @Override
                    public void onErrorResponse(ErrorVolley error) {
                        if (error != null && error.mCacheKey.equals(holder.coverPath)) {
                            Bitmap bitmap = VolleyLoader.getInstance().get(context, R.drawable.cover_default);
                            holder.coverView.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate) {
                        if (!BitmapUtil.isRecycled(response.mBitmap)) {
                            if (response.mCacheKey.equals(holder.coverPath)) {
                                holder.coverView.setImageBitmap(response.mBitmap);
                            }
                        } else if (BitmapUtil.isRecycled(response.mBitmap)) {
                            Bitmap bitmap = VolleyLoader.getInstance().get(context, R.drawable.cover_default);
                            holder.coverView.setImageBitmap(bitmap);
                        }

                    }
                });
            }
        } else {
            holder.coverView.setImageBitmap(cover);
        }
    }
}
