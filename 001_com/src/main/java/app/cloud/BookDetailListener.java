/*
 * Handles the server's reply to a cloud book detail request and decides whether to open, download
 * or shelve the book. The reply's bookInfo is parsed by CloudBookHelper.parseCloudBook. Serialized
 * books are rewritten to a .zyepub record and handed to ShelfAddTask. Other books are opened if
 * their file exists, or queued with FeeDownloadManager. The shared CloudBook is changed in place,
 * and each BookActionListener callback is posted through the handler rather than called directly
 * from onHttpEvent.
 */
package app.cloud;

import android.os.Handler;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudBookInfo;
import com.torbedor.iReader.core.serializedEpub.bean.IxbeBexFeeInfo;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.iReader.core.ebk3.FeeDownloadManager;
import app.cloud.db.CloudBookDatabase;

import java.util.HashMap;

import org.json.JSONObject;

class BookDetailListener implements OnHttpEventListener {
    /**
     * Record being opened; its id, path, serial flags and shelf flag are overwritten here, so the
     * caller's object sees the changes.
     */
    final CloudBook book;
    /**
     * Thread on which the listener callbacks and ShelfAddTask run.
     */
    final Handler handler;
    final CloudBookHelper.BookActionListener listener;
    /**
     * Cover view passed unchanged to onOpenBook.
     */
    final MultiShapeView view;

    BookDetailListener(CloudBook b, Handler uiHandler, CloudBookHelper.BookActionListener listener, MultiShapeView cover) {
        this.book = b;
        this.handler = uiHandler;
        this.listener = listener;
        this.view = cover;
    }

    /**
     * Only event types 0 and 5 are acted on. Type 0 closes the progress dialog opened by
     * openCloudBook and shows a network error toast. Type 5 carries the response body as a String.
     * Any other type leaves the dialog as it is.
     */
    public void onHttpEvent(AbsHttpChannel httpChannel, int eventType, Object data) {
        switch (eventType) {
            case 0:
                APP.hideProgressDialog();
                APP.showToast(R.string.download_net_error_tips);
                break;
            case 5:
                APP.hideProgressDialog();
                if (null != data) {
                    try {
                        String json = (String) data;
                        JSONObject jso = new JSONObject(json);
                        // bookInfo is itself a JSON string inside the res object, so it is read as
                        // text and parsed a second time; a missing res object throws and ends in
                        // the error toast below.
                        JSONObject resBook = jso.optJSONObject(CloudBookHelper.resKey);
                        String detailJson = resBook.getString("bookInfo");
                        JSONObject jbo = new JSONObject(detailJson);
                        CloudBookInfo bookHandler = CloudBookHelper.parseCloudBook(jbo);
                        // A null result means a required field was missing or the time could not
                        // be parsed; then nothing further happens and no toast is shown.
                        if (bookHandler != null) {
                            if (bookHandler.isSerialEpub) {
                                int bookId = Integer.parseInt(bookHandler.bookId);
                                // The local record is converted when the server reports a
                                // different id or the file is still a plain .epub. For example,
                                // local id 100 with server id 200 becomes a record with id 200 and
                                // a .zyepub path.
                                if (bookId != book.mBookId || book.getFilePath().endsWith(".epub")) {
                                    // Captured before mBookId is overwritten, so both the database
                                    // replace and the posted callback refer to the previous id.
                                    final int oldBookId = book.mBookId;
                                    book.mBookId = bookId;
                                    book.mEpubSerial = 1;
                                    book.mResType = 1;
                                    book.setFilePath((PATH.getSerializedEpubBookDir(book.mBookId) + bookHandler.name + ".zyepub"));
                                    CloudBookDatabase.getInstance().replaceBook(oldBookId, book);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onBookIdChanged(oldBookId, book);
                                        }
                                    });
                                }

                                // Fee info for the serialized package; its name matches the
                                // .zyepub file name set above.
                                IxbeBexFeeInfo packFeeInfo = new IxbeBexFeeInfo();
                                packFeeInfo.bookName = bookHandler.name + ".zyepub";
                                packFeeInfo.bookId = bookId;
                                packFeeInfo.startIndex = bookHandler.startIndex;
                                packFeeInfo.downloadURL = bookHandler.downloadUrl;

                                // Shelving and the fee request run later on the handler thread.
                                // The return skips the open and download steps below, which apply
                                // only to non-serialized books.
                                handler.post(new ShelfAddTask(this, bookHandler, packFeeInfo));
                                return;
                            }

                            // Reverse case: a record stored as serialized but now reported as a
                            // normal book gets an .epub path in the book directory with the same
                            // base name.
                            if (book.isEpubSerial() && book.getFilePath().endsWith(".zyepub")) {
                                final String epubPath = PATH.getBookDir() + FILE.getNameNoPostfix(book.getFilePath()) + ".epub";
                                book.setFilePath(epubPath);
                                handler.post(new Runnable(){
                                    @Override
                                    public void run() {
                                        listener.onPathChanged(book.mBookId, epubPath);
                                    }
                                });
                            }

                            // An existing file is opened at once; otherwise a download is resumed
                            // or started and the book is marked as shelved.
                            if (FILE.isExist(book.getFilePath())) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onOpenBook(book, view);
                                    }
                                });
                            } else {
                                // A download the manager already holds for this path is resumed
                                // rather than queued a second time.
                                if (FeeDownloadManager.getInstance().contains(book.getFilePath())) {
                                    FeeDownloadManager.getInstance().start(book.getFilePath());
                                } else {
                                    HashMap<String, Object> downProperties = new HashMap<>();
                                    downProperties.put("getDRMAuth", bookHandler.drmAuth);
                                    downProperties.put("bookVersion", bookHandler.version);
                                    // Catalog resource fields are added only when the parsed
                                    // catalog and its resource info are both present.
                                    if (bookHandler.catalog != null && bookHandler.catalog.catalogResInfo != null) {
                                        downProperties.put("resourceName", bookHandler.catalog.catalogResInfo.resourceName);
                                        downProperties.put("resourceId", bookHandler.catalog.catalogResInfo.resourceId);
                                        downProperties.put("resourceType", bookHandler.catalog.type);
                                        downProperties.put("resourceVersion", bookHandler.catalog.catalogResInfo.resourceVersion);
                                    }
                                    // Requests chapter index 0 from the download URL given in the
                                    // detail response.
                                    FeeDownloadManager.getInstance().downloadChapter(book.mBookId, book.getFilePath(), 0, URL.appendURLParam(bookHandler.downloadUrl), true, downProperties);
                                }
                                book.mIsInBookShelf = true;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onAddedToShelf(book.getFilePath(), false);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        // Any parsing or cast failure, including a non-numeric serialized book id,
                        // ends here with the same toast as a network error.
                        APP.showToast(R.string.download_net_error_tips);
                        e.printStackTrace();
                    }
                }
                break;

            default:
                break;
        }
        return;
    }
}
