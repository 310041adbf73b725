/*
 * Presents the reading-history list and turns list gestures into reading, shelf, search and delete
 * actions. The history for one selected tag is requested from ReadHistoryFetcher, and results come
 * back through onLoaded and onDeleted. selectedTag is the shared state that decides which results
 * are shown; it is also saved and restored with the instance state. Account, play-state and TTS
 * listeners are registered in onActivityCreated and onResume and removed in onDestroy; their
 * callbacks mark the list for reload or refresh the adapter. Clicks are reported to analytics
 * through the static trackItemClick and through trackContentClick.
 */
package readhistory;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.coldread.ContinueReadHelper;
import com.torbedor.iReader.bookshelf.coldread.ColdReadIxdaTraMgr;
import com.torbedor.iReader.bookshelf.item.BookshelfItem;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.listener.ITTSStatusListener;
import com.torbedor.iReader.read.history.model.ReadHistoryFetcher;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.history.ui.ReadHistoryAdapter;
import com.torbedor.iReader.read.history.ui.ReadHistoryFragment;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import app.readhistory.ReadHistoryDbAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class ReadHistoryPresenter extends FragmentPresenter<ReadHistoryFragment>
        implements View.OnClickListener,
        ReadHistoryAdapter.SelectionListener, ReadHistoryAdapter.ItemActionListener,
        ReadHistoryFetcher.FetchListener, PluginRely.OnPlayStateChangedListener,
        IAccountChangeCallback, ITTSStatusListener {


    public static final String KEY_TAG_SELECTED = "key_tag_selected";
    /**
     * Built in the constructor with this presenter as its FetchListener, so load and delete
     * results return through onLoaded and onDeleted.
     */
    private ReadHistoryFetcher historyController;
    /**
     * Tab whose history is shown. It is reset in onViewCreated, restored from KEY_TAG_SELECTED and
     * compared in onLoaded to discard lists for other tags.
     */
    private String selectedTag = "阅读";
    /**
     * Read from the "previous_page" argument and defaulted when empty. It is passed to analytics
     * as the source page of join-shelf and item clicks.
     */
    public String previousPage;
    /**
     * Stays false until onViewCreated reads the argument, whose default there is true.
     */
    private boolean showTitleBarStyle;
    public static final String BOOKSHELF_LABEL = "书架";
    /**
     * Set by onAfterAccountChange and consumed by the next onResume, which reloads the list once.
     */
    private boolean accountChanged;

    /**
     * Returns BOOKSHELF_LABEL unless onViewCreated found an "argument_pageType" argument.
     */
    public String getPageType() {
        return pageType;
    }

    /**
     * 页面类型
     */
    private String pageType = BOOKSHELF_LABEL;

    public ReadHistoryPresenter(ReadHistoryFragment view) {
        super(view);
        historyController = new ReadHistoryFetcher(this);
    }

    public boolean isShowTitleBarStyle() {
        return showTitleBarStyle;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //设置列表标签
        setSelectedTag(selectedTag);
        // Both registrations are undone in onDestroy.
        MineRely.addGlobalAccountChangeCallback(this);
        PluginRely.addPlayStateCallback(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;
        switch (msg.what) {
            // Both codes carry a book id in arg1. If the book is in the book DB and has a history
            // record, the record's read position is copied into the book row; otherwise only the
            // button is refreshed.
            case 920006:
            case 920007:
                // 书架状态变化：刷新按钮并同步阅读进度
                if (isViewAttached()) {
                    getView().refreshShelfButton(String.valueOf(msg.arg1));
                }
                int bookId = msg.arg1;
                BookItem bookItem = DBAdapter.getInstance().queryBookID(bookId);
                if (bookItem != null) {
                    ReadHistoryDbAdapter historyDbAdapter = ReadHistoryDbAdapter.getInstance();
                    ReadHistoryModel historyModel = historyDbAdapter.getLastReadByBook(String.valueOf(bookId));
                    if (historyModel != null) {
                        bookItem.mReadPosition = historyModel.readposition;
                        DBAdapter.getInstance().updateBook(bookItem);
                    }
                }
                break;
            // Opens edit mode with an empty source label, the same as the manager icon in onClick.
            case 920043:
                if (isViewAttached()) {
                    getView().enterEditMode("");
                }
                break;
            case 920044:
                if (isViewAttached()) {
                    getView().launchSearch();
                }
                break;
            // Codes not listed here go to the superclass, and its result is returned.
            default:
                handled = false;
                break;
        }
        if (!handled) {
            handled = super.handleMessage(msg);
        }
        return handled;
    }

    @Override
    public void cancel(int what, int type) {
        if (isViewAttached()) {
            getView().refreshAdapter();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resetting first and then letting saved state override means a restored fragment keeps
        // its tab while a new one starts on "阅读".
        selectedTag = "阅读";
        Bundle arguments = getView().getArguments();
        if (arguments != null) {
            previousPage = arguments.getString("previous_page");
            // 是否展示标题栏，默认展示
            showTitleBarStyle = arguments.getBoolean("showTitleBarStyle", true);
            pageType = arguments.getString("argument_pageType", BOOKSHELF_LABEL);
        }

        if (savedInstanceState != null) {
            selectedTag = savedInstanceState.getString(KEY_TAG_SELECTED, "阅读");
        }
        // Covers both a missing argument and an empty string, so analytics never gets a null
        // source page.
        if (TextUtils.isEmpty(previousPage)) {
            previousPage = "阅读记录_我的";
        }
    }

    @Override
    public boolean onItemLongClick(ReadHistoryModel item, int pos) {
        getView().enterEditMode("长按", pos);
        return true;
    }

    @Override
    public void onItemClick(ReadHistoryModel item, String tab) {
        // Taps open the book only outside edit mode. Action type 2 makes onAddToShelf log it as a
        // plain book click.
        if (!getView().isEditing()) {
            onAddToShelf(item, 2, mView.getCurrentTag(), tab);
        }
    }


    @Override
    public boolean onDownloadClick(ReadHistoryModel item, String tab) {
        if (item == null) {
            return false;
        }
        ArrayMap<String, String> event = new ArrayMap<>();
        event.put("page_type", "reading_log");
        event.put("page_name", "阅读记录页");
        event.put("page_key", "");
        event.put("cli_res_type", "add_bookcase");
        event.put("cli_res_name", "加入书架");
        event.put("block_type", "bk");
        event.put("block_id", item.bookId);
        event.put("block_name", item.bookName);
        BEvent.clickEvent(event, true, null);
        SensorsDataHelper.trackJoinBookshelf(item.bookId, true, previousPage);
        if (item.isIxdaTra()) {
            trackContentClick(item.bookName, item.bookId, "追剧", item.getShowLocation());
        } else {
            trackItemClick(item.getItemId(), item.position, "加入书架", "button", previousPage, getView().getCurrentTag());
        }
        if (item.isIxdaTra()) {
            // bookId must parse as an int here and in the file branches; parseInt throws
            // otherwise. The update time is the moment of adding.
            ColdReadIxdaTraMgr.INSTANCE.insertDrama(new BookshelfItem.Builder()
                    .setBookId(Integer.parseInt(item.bookId))
                    .setBookName(item.bookName)
                    .setTotalChapterCount(item.mTotalChapterCount)
                    .setChapterIndex(item.chapIndex)
                    .setUpdateTime(System.currentTimeMillis())
                    .setType(31)
                    .build());
            APP.showToast("追剧成功");
            return false;
        } else if (item.isTingOrAlbum()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("type", String.valueOf(item.type));
            map.put("albumId", item.bookId);
            map.put("albumName", item.bookName);
            PluginRely.add2Bookshelf(map);
            return false;
        }
        // Audio and album items have already returned, so only books reach this branch.
        if (FILE.isExist(item.bookPath)) {
            BookItem bookItem = new BookItem();
            bookItem.mBookID = Integer.parseInt(item.bookId);
            bookItem.mName = item.bookName;
            bookItem.mFile = item.bookPath;
            bookItem.mType = item.type;
            bookItem.mReadPosition = item.readposition;
            // Type 28 keeps its type and gets a fixed total size; every other book's type is
            // derived from its file extension.
            if (item.type == 28) {
                bookItem.mDownTotalSize = 4369;
            } else if (!item.isTingOrAlbum()) {
                bookItem.mType = FileItem.getBookType(FILE.getExt(item.bookPath));
            }

            DBAdapter.getInstance().insertBook(bookItem);
            if (isViewAttached()) {
                getView().refreshShelfButton(item.bookId);
            }
            return false;
        } else {
            // Without a local file the book is added by id only. The caller decides what to do
            // with the true result.
            PluginRely.addToBookShelf(Integer.parseInt(item.bookId));
            return !FILE.isExist(item.bookPath);
        }
    }


    @Override
    public void onAddToShelf(ReadHistoryModel item, int actionType, String clickArea, String tab) {
        if (item == null || item.isDowning) {
            return;
        }
        if (item.isIxdaTra()) {
            trackContentClick(item.bookName, item.bookId, tab, item.getShowLocation());
        } else {
            if (actionType == 1) {
                trackItemClick(item.getItemId(), item.position, "立即阅读", "button", previousPage, getView().getCurrentTag());
            } else {
                trackItemClick(item.getItemId(), item.position, "", "book", previousPage, getView().getCurrentTag());
            }
        }
        SensorsDataHelper.trackItemClick(item.getItemId(), item.getShowLocation(), item.getItemType());
        // Only non-audio opens record "阅读记录" as their source and clear any billboard from an
        // earlier open.
        if (!item.isTingOrAlbum()) {
            APP.mCurOpenReadFrom = "阅读记录";
            APP.mCurOpenReadBillboard = null;
        }
        ContinueReadHelper.openReadHistory(item, "听书".equals(clickArea));
    }

    @Override
    public void onPlayerStateChanged(Bundle event, int state) {
        // Only these three state codes redraw the list; other state changes are ignored.
        if (state == 0 ||
                state == 3 ||
                state == 4) {
            if (isViewAttached()) getView().refreshAdapter();
        }
    }

    @Override
    public void onBufferingProgressChanged(Bundle event, int progress) {
    }

    @Override
    public void onMediaParepared(Bundle event, int duration) {
    }

    @Override
    public void onMediaError(int errorStatus, int type, Exception e) {
        if (isViewAttached()) getView().refreshAdapter();
    }

    @Override
    public void onPlayPositionChanged(Bundle event, int progress) {
    }

    @Override
    public void loadPlayTasker(int viewType, int count) {

    }

    @Override
    public void loadPlayTaskerFinish(Bundle info) {

    }

    @Override
    public void loadFeeTasker(Bundle task) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onViewCreated.
        outState.putString(KEY_TAG_SELECTED, selectedTag);
    }

    public void setSelectedTag(String tag) {
        // A null tag falls back to the default tab, so selectedTag is never null. This keeps the
        // equals check in onLoaded safe.
        if (tag == null) {
            tag = "阅读";
        }
        selectedTag = tag;
        // Every reload goes through here, including after deletes and account changes.
        historyController.loadHistory(tag);
    }

    @Override
    public void onLoaded(String tag, List<ReadHistoryModel> chapListItems) {
        // A list that arrives for a tag the user has already left is dropped, and so is any list
        // when the view is detached.
        if (isViewAttached() && selectedTag.equals(tag)) {
            getView().setHistoryList(chapListItems, tag);
        }
    }

    public String getSelectedTag() {
        return selectedTag;
    }

    @Override
    public void onDeleted(Set<ReadHistoryModel> models) {
        if (isViewAttached()) {
            PluginRely.hideProgressDialog(getView().getActivity());
            getView().exitEditMode();
            setSelectedTag(selectedTag);
        }
    }

    public void openSearch(String keyword) {
        // The keyword travels under "keyWord", and the plugin is launched with code 3.
        Bundle bundle = new Bundle();
        bundle.putString("keyWord", keyword);
        PluginFactory.launchSearchPlugin(getView().getActivity(), bundle, 3);
    }

    public void deleteModels(Set<ReadHistoryModel> models) {
        historyController.delete(models);
    }

    @Override
    public void onSelectionChanged(ReadHistoryModel item, boolean selected) {
        // Only the count is recomputed from the view's own selection; item and selected are not
        // used.
        getView().updateSelectedCountFromSelection();
    }

    public void setAccountChanged(boolean accountChanged) {
        this.accountChanged = accountChanged;
    }

    @Override
    public boolean onBeforeAccountChange(String oldAccount, String newAccount) {
        return false;
    }

    @Override
    public boolean onAfterAccountChange(String oldAccount, String newAccount) {
        // Marks a change only when the new account is non-empty and differs from the old one,
        // ignoring case. For example, "" to "b" counts, "a" to "A" does not, and "b" to "" does
        // not. Both callbacks return false.
        if (!TextUtils.isEmpty(newAccount) && (TextUtils.isEmpty(oldAccount) || !oldAccount.equalsIgnoreCase(newAccount))) {
            setAccountChanged(true);
        }
        return false;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Rapid repeat clicks are dropped, but they are still passed to the auto-tracker, just as
        // every handled click is after dispatch.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            getView().exitEditMode();
        } else if (id == R.id.btn_select) {
            getView().toggleSelectAll();
        } else if (id == R.id.delete_view) {
            getView().showDeleteDialog();
        } else if (id == R.id.Id_manager_iv) {
            getView().enterEditMode("");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so one account change causes exactly one reload.
        if (accountChanged) {
            setAccountChanged(false);
            setSelectedTag(selectedTag);
        }
        try {
            // Failures of this page-enter event are swallowed so they cannot break resume.
            MineRely.sensorsTrack("enter_Page", new JSONObject());
        } catch (Exception e) {
        }
        // Re-added on every resume and removed only in onDestroy.
        TTSEntryUtils.addStatusListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MineRely.removeGlobalAccountChangeCallback(this);
        PluginRely.removePlayStateCallback(this);
        TTSEntryUtils.removeStatusListener(this);
    }

    @Override
    public void onStateChange(TTSStatus prevStatus, int curStatus) {
        // Redraws on every status change whatever the previous and current statuses are.
        getView().refreshAdapter();
    }

    /**
     * Static so that other classes can log history item clicks. btn becomes "button", from becomes
     * "item_type" and page becomes "content". Exceptions are only printed.
     */
    public static void trackItemClick(String itemID, String position, String btn, String from, String page, String currentTag) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("page", "阅读记录");
            jo.put("block", "item");
            jo.put("position", position);
            jo.put("item_id", itemID);
            jo.put("item_type", from);
            jo.put("button", btn);
            jo.put("content", page);
            jo.put("tab", currentTag);
            SensorsDataHelper.trackWithPageCheck("click_Item", jo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for isIxdaTra items in place of trackItemClick. Any exception is dropped silently.
     */
    public void trackContentClick(String name, String id, String btn, String position) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("duanju_id", id);
            jo.put("duanju_name", name);
            jo.put("button", btn);
            jo.put("position", position);
            SensorsDataHelper.trackWithPageCheck("click_jilu_content", jo);
        } catch (Exception e) {
        }
    }
}
