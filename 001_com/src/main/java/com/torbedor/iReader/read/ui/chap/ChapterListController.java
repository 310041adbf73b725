/*
 * Builds and runs the reader's slide-out catalog window. It has two layouts: a chapter list with a
 * notes tab, or a bookmarks tab with a top-level chapter list. It also supplies the long-press
 * menus that delete, clear or edit bookmarks and notes. Callers set the theme, order, VIP flag,
 * listeners and idea manager through the setters, then call showChapterList or showBookmarkList;
 * these create the WindowUIChapList on the first call and reuse it afterwards. Row taps go to the
 * ChapterNotesListener, and deletions update the database, queue cloud-sync key lists and post app
 * messages. The bottom bar leads to note export and chapter pack download, whose progress comes
 * back through listeners into the window.
 */
package com.torbedor.iReader.read.ui.chap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.SerialEpubChapterItem;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.ebk3.EBK3ChapDownloadKey;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubHelper;
import com.torbedor.iReader.core.serializedEpub.bean.IxbeBexFeeInfo;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.idea.IdeaExtra;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.bean.IdeaItem;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Book.Ebk3Book;
import com.torbedor.iReader.read.Book.SerializedEpubBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.util.ChapterStatsReporter;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.NetUtil2;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.TemplateUtils;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.window.IWindowControl;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;
import com.torbedor.iReader.ui.window.WindowUIChapList;

import app.ads.EditorSubmitManager;
import app.ads.ReadPageAdManager;
import app.ixbebex.IxbeBexDownloadTask;
import app.ixbebex.FeeDispatcher;
import app.ixbebex.ReadOrderTaskManager;
import app.chm.ChmChapterItem;
import app.cloud.CloudBookHelper;
import app.cloud.CloudSync;
import app.idea.PercentIdeaDao;
import app.privilege.TtsFreeDurationManager;
import app.task2.TaskObservable;
import app.task2.TaskObserver;
import app.youdao.YoudaoNoteExporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;



/**
 * Keeps the hosting Activity and the built window between calls, so one instance serves repeated
 * openings of the catalog for that Activity.
 */
public final class ChapterListController {

    /**
     * Theme key read by the ChapterUiUtil colour lookups and the notes adapter; it is only set in
     * setThemeColor, so that must run before a list is shown.
     */
    private String colorTheme;

    /**
     * Created lazily by the first showChapterList or showBookmarkList call and reused afterwards;
     * updateEmptyView calls it, so it must exist before any list is set up.
     */
    private WindowUIChapList chapWindow;
    private ListenerWindowStatus windowStatusListener;
    /**
     * Attached to the window only in the chapter-list layout; bottom index 2 opens note export,
     * index 1 starts chapter download, and other indexes do nothing.
     */
    private ChapterBottomListener bottomClickListener = new ChapterBottomListener() {

        @Override
        public void onBottomClick(int index) {
            switch (index) {
                case 2:
                    exportNotes();
                    break;
                case 1:
                    downloadChapters();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Recolours the visible chapter rows while a cache download advances, reading each row's
     * holder from its view tag instead of rebinding the whole list.
     */
    private WindowUIChapList.InvalidateChapCacheProgress cacheProgressListener = new WindowUIChapList.InvalidateChapCacheProgress() {

        @Override
        public void onProgress(int progress) {
            // Only the rows currently attached to the ListView are touched; rows scrolled off
            // screen get their colour when the adapter binds them again.
            ListView listview = (ListView) chapPager.findViewById(R.id.list_id);
            int count = listview.getChildCount();

            // 根据第0个来判断 ListView 是 内置小说 还是 串行本
            int type = -1;

            // The list kind is fixed once, from the first row whose holder has an item; rows
            // without an item are skipped and do not decide it.
            for (int i = 0; i < count; i++) {
                View child = listview.getChildAt(i);
                ChapterPopAdapter.ChapterItemHolder holder = (ChapterPopAdapter.ChapterItemHolder) child.getTag();
                ChapterItem item = holder.mItem;
                if (item != null) {
                    // Serial-epub rows make type 1 and any other item type makes type 0; every
                    // later row is then handled by that same rule.
                    if (type == -1) type = (item instanceof SerialEpubChapterItem) ? 1 : 0;
                    if (type == 1) {
                        // Progress is compared against the item id plus one, so a progress of 5
                        // recolours only the row whose id is 4; for non-serial lists every visible
                        // row is recoloured.
                        if (item.getId() + 1 == progress) {
                            holder.applyTextColor();
                        }
                    } else {
                        holder.applyTextColor();
                    }
                }
            }
        }
    };

    private TreeChapterAdapter sectionAdapter;
    private ChapterBaseAdapter chapAdapter;
    private NoteCallback noteListAdapter;
    private BookmarkAdapter bookmarkAdapter;

    private ChapterNotesListener itemListener;

    /**
     * Root views of the tabs; chapPager is used by both layouts, notePager only by the chapter
     * layout and bookmarkPager only by the bookmark layout.
     */
    private ViewGroup chapPager, notePager, bookmarkPager;

    /**
     * Set through setBookVip2; it is handed to the window only when the window is created, and
     * downloadChapters reads it on each tap.
     */
    private boolean bookVip;

    private Activity activity;

    /**
     * The long-press menu currently shown, kept so deleteItem, confirmClear and editIdea can
     * dismiss it before acting.
     */
    private ZYDialog dialog;

    private ViewGroup chapHeader;
    private TextView countView, sortView;
    /**
     * True when the chapter list shows in reverse; every place that loads new data into the
     * adapter reverses it again when this flag is set, so the order survives refreshes.
     */
    private boolean reversed;

    /**
     * Passed to the window constructor to choose whether its top and bottom areas appear; the
     * one-argument constructor leaves both false.
     */
    private boolean showTop;
    private boolean showBottom;

    private BaseBook book;

    private RenderConfig renderConfig;

    private IdeaManager ideaManager;

    private ListDialogHelper listDialogHelper;

    /**
     * HTML fragment for a single note in the cloud export; buildYoudaoNote fills its
     * $$chaptername$$, $$time$$, $$source$$ and $$note$$ placeholders once per note.
     */
    private String noteHtmlTemplate = "<div style=\"font-size:10pt;padding:0 1em;\"><div style=\"border-bottom:1px dotted #ebebeb; padding:0.6em 0\"><div style=\"color:#999; font-size:9pt; margin-left:-11px; margin-bottom:5px; position:relative\">" +
            "<em style=\"color:#e8554d; font-style:normal; margin-right:3px; font-size:9pt\">●</em>$$chaptername$$<span class=\"time\" style=\"position:absolute; right:0; top:2px;font-size:9pt\">$$time$$</span></div>" +
            "<div><div style=\"display:table-cell; padding:5px 0; vertical-align:top\"><span style=\"width:3em; color:#999;\">原文：</span>$$source$$</div></div>" +
            "<div><div style=\"display:table-cell; padding:5px 0; vertical-align:top\"><span style=\"width:3em; color:#999;\">想法：</span>$$note$$</div></div></div></div>";

    /**
     * Leaves showTop and showBottom false, so windows built by this instance omit both areas.
     */
    public ChapterListController(Activity context) {
        activity = context;
    }

    public ChapterListController(Activity context, boolean top, boolean bottom) {
        activity = context;
        showTop = top;
        showBottom = bottom;
    }

    /**
     * Sends an analytics event, then offers the export targets in a list dialog; the dialog is
     * built on APP.getCurrActivity(), not on the stored activity.
     */
    private void exportNotes() {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        HashMap<String, String> bookData = new HashMap<String, String>();
        bookData.put("bid", String.valueOf(book.getBookItem().mBookID));
        bookData.put("name", book.getBookItem().mName);
        BEvent.event("bkmu090101", bookData);

        // Stops with a toast only when the notes adapter exists and reports an empty list; a
        // missing adapter or null data falls through to the dialog.
        if (noteListAdapter != null && noteListAdapter.getNotesData() != null && noteListAdapter.getNotesData().size() <= 0) {
            APP.showToast(R.string.export_note_null);
            return;
        }
        // The map keys come back as the item id in the click listener, so they pick the switch
        // case: 5 exports to a file and 6 shares as text.
        Map<Integer, String> keyMap = new ArrayMap<>();
        keyMap.put(5, APP.getString(R.string.cloud_my_notebook_daochu_local));
        keyMap.put(6, APP.getString(R.string.cloud_my_notebook_daochu_other));
        listDialogHelper = new ListDialogHelper(activity, keyMap);
        OnZYItemClickListener listener = new OnZYItemClickListener() {

            @Override
            public void onItemClick(ZYDialog dialog, AdapterView<?> parent, View view, int position, long id) {
                listDialogHelper.updateView(position);
                switch ((int) id) {
                    case 7://同步到有道云笔记
                        shareToCloud(book.getBookItem().mName + "-" + APP.getString(R.string.read_bz), buildYoudaoNote());
                        break;
                    case 6://共享到
                        shareText(book.getBookItem().mName + "-" + APP.getString(R.string.read_bz), buildNotesText());
                        break;
                    case 5://导出到本地
                        exportNoteToFile(buildNotesText());
                        break;
                }
            }

        };

        // The built dialog is not kept in the dialog field, so deleteItem and confirmClear will
        // not dismiss it.
        listDialogHelper.buildDialogSys(APP.getCurrActivity(), listener).show();
    }

    /**
     * Removes one bookmark or one note, keeping the database, cloud queue and on-screen list in
     * step; position is only used for notes.
     */
    private void deleteItem(Object obj, int position) {
        if (dialog != null) {
            dialog.dismiss();
        }

        if (obj instanceof BookMark) {
            BookMark bookMark = (BookMark) obj;
            // The cloud delete key is built from the bookmark's position before the row leaves the
            // database and the adapter.
            syncDeleteBookmark(bookMark);
            DBAdapter.getInstance().deleteBookMark(bookMark.mID);
            bookmarkAdapter.remove(obj);
            bookmarkAdapter.notifyDataSetChanged();
            updateEmptyView(bookmarkAdapter, bookmarkPager);
            APP.sendEmptyMessage(309);
        } else if (obj instanceof LocalIdeaBean) {
            LocalIdeaBean ideaBook = (LocalIdeaBean) obj;
            // Queues the idea's unique key for cloud deletion before the notes list drops the
            // item.
            syncDeleteIdea(ideaBook);
            book.addIdea(ideaBook);
            if (noteListAdapter != null) {
                noteListAdapter.removeNote(obj, position);
            }
        }
        APP.sendEmptyMessage(300);
    }

    /**
     * Asks for confirmation, then clears every bookmark or every note of the book; obj only
     * chooses which kind and supplies the book id.
     */
    private void confirmClear(String title, final Object obj, String msg) {
        if (dialog != null) {
            dialog.dismiss();
        }

        APP.showDialog_custom(title, msg,
                R.array.alert_btn_d, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int tag, Object param) {
                        // Only the footer event with tag 11 runs the clear; any other tag closes
                        // the dialog without changing data.
                        if (tag == 11) {
                            if (obj instanceof BookMark) {
                                BookMark bookMarkItem = (BookMark) obj;
                                // Collects the cloud keys of all bookmarks while they are still in
                                // the database; the deletion on the next lines would leave nothing
                                // to list.
                                syncBookmarksToCloud();
                                DBAdapter.getInstance().deleteBookMarkByBookId(
                                        bookMarkItem.mBookID);
                                bookmarkAdapter.clear();
                                bookmarkAdapter.notifyDataSetChanged();
                                updateEmptyView(bookmarkAdapter, bookmarkPager);
                                HashMap<String, String> bookData = new HashMap<String, String>();
                                bookData.put("set", "3");
                                BEvent.event("uc0102", bookData);
                                APP.sendEmptyMessage(309);
                            } else if (obj instanceof LocalIdeaBean) {
                                long bookId = 0;
                                bookId = ((LocalIdeaBean) obj).bookId;
                                if (ideaManager != null) {
                                    // Hands the book's current ideas to the manager before the
                                    // database rows are removed below.
                                    ideaManager.replaceLocalIdeas(book.getIdeas());
                                }
                                // As with bookmarks, the highlight and percent-idea keys are
                                // gathered for cloud sync before both tables are cleared by book
                                // id.
                                syncHighlightsToCloud();
                                PercentIdeaDao.getInstance().deleteByBookId(bookId);
                                DBAdapter.getInstance().deleteHighLightByBookId(bookId);
                                book.close();
                                if (noteListAdapter != null) {
                                    noteListAdapter.clearNotes();
                                }
                            }
                            APP.sendEmptyMessage(300);
                        }
                    }
                }, false, null);
    }

    /**
     * Yields "" when no book or book item is set; the sort tracking call turns that empty result
     * into "0".
     */
    private String getBookIdString() {
        if (this.book == null || this.book.getBookItem() == null) {
            return "";
        }
        return String.valueOf(this.book.getBookItem().mBookID);
    }

    /**
     * Renders the notes as plain text, one block per note: date, a source line, an idea line and a
     * blank line, each ending in CRLF.
     */
    private String buildNotesText() {
        StringBuilder content = new StringBuilder();
        try {
            List<IdeaItem> items = noteListAdapter.getNotesData();
            // Walks the list from the end, so the text lists notes in the reverse of the adapter's
            // order; any exception stops the loop and returns what was built so far.
            for (int i = noteListAdapter.getNotesData().size() - 1; i >= 0; i--) {
                LocalIdeaBean item = (LocalIdeaBean) items.get(i);
                // A note is written only if it has a start position or is a percent note; other
                // notes are left out.
                if (!StringUtil.isEmpty(item.positionS) || item.isPercent()) {
                    content.append((String) DateFormat.format("yyyy-MM-dd", item.style));
                    content.append("\r\n");
                    content.append("原文：");
                    content.append(item.summary);
                    content.append("\r\n");
                    content.append("想法：");
                    content.append(StringUtil.isEmpty(item.remark) ? "" : ZyEditorHelper.fromHtmlOnlyHandleEmot(item.remark));
                    content.append("\r\n");
                    content.append("\r\n");
                }
            }
        } catch (Exception e) {
        }
        return content.toString();
    }

    /**
     * Builds HTML for the cloud note service: each note fills noteHtmlTemplate, then the joined
     * notes fill the raw-resource page template with book name and author. Returns null when the
     * activity is finishing or reading the page fails.
     */
    private String buildYoudaoNote() {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // Placeholder names are pulled from the template once and reused for every note instead of
        // being scanned per note.
        Set<String> notePlaceholds = TemplateUtils.extractPlaceholders(noteHtmlTemplate, "$$");
        List<IdeaItem> items = noteListAdapter.getNotesData();
        int noteSize = noteListAdapter.getNotesData().size();
        StringBuilder noteBuilder = new StringBuilder();
        HashMap<String, String> datas = new HashMap<>();
        // Goes from the last note to the first, like the text export; here only notes with a start
        // position are written, and each item is cast to BookHighLight.
        for (int i = noteSize - 1; i >= 0; i--) {
            datas.clear();
            BookHighLight item = (BookHighLight) items.get(i);

            if (!StringUtil.isEmpty(item.positionS)) {
                datas.put("chaptername", book.getChapterName(item.positionS));
                datas.put("time", (String) DateFormat.format("yyyy-MM-dd", item.style));
                datas.put("source", item.summary);
                datas.put("note", item.remark);
                noteBuilder.append(TemplateUtils.fillTemplate(noteHtmlTemplate, datas, notePlaceholds));
            }
        }
        String content = noteBuilder.toString();
        // The page template comes from res/raw; its content, bookname and author placeholders
        // receive the joined notes and the book data.
        InputStream input = activity.getResources().openRawResource(R.raw.youdaonote_templete);
        if (input != null) {
            try {
                String template = Util.readString(input);
                if (!TextUtils.isEmpty(template)) {
                    datas.clear();
                    datas.put("bookname", Util.getClearBookName(book.getBookItem().mName));
                    datas.put("author", book.getBookItem().mAuthor);
                    datas.put("content", content);
                }
                // Here fillTemplate gets no placeholder set, unlike the per-note calls, so it
                // works on the template and the map alone.
                String result = TemplateUtils.fillTemplate(template, datas);
                return result;
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Returns the list row to select for the current chapter, or 0 when either argument is null or
     * no row matches.
     */
    private int findChapterPosition(ChapterItem currentChapter, ArrayList<ChapterItem> list) {
        if (currentChapter == null || list == null) return 0;
        int size = list.size();
        int folder = 0;
        for (int i = 0; i < size; i++) {
            // For CHM items the match is by entry path, and the result is the last folder row seen
            // at or before the match. With rows [folder 0, page 1, folder 2, page 3] and current
            // page 3, it returns 2.
            if (currentChapter instanceof ChmChapterItem) {
                ChmChapterItem current = (ChmChapterItem) currentChapter;
                ChmChapterItem chapterListItem = (ChmChapterItem) list.get(i);
                // folder starts at 0, so a match found before any folder row selects the first
                // row.
                if (chapterListItem.isFolder()) {
                    folder = i;
                }
                if (chapterListItem.getEntryPath() != null && chapterListItem.getEntryPath().equals(current.getEntryPath())) {
                    return folder;
                }
            } else if (list.get(i).getId() == currentChapter.getId()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Creates the chapter adapter, applies the current sort order and wires taps, long presses,
     * scrolling and the sort toggle; setupHeader must run first because sortView is set there.
     */
    private void setupChapterList(BaseBook book, final ChapterItem currentChapter, ArrayList list, ViewGroup rootView) {

        // For book type 10 the adapter receives a fresh list holding the same items, so reordering
        // through the adapter cannot reach the list the caller passed.
        if (book.getBookItem().mType == 10) {
            // 使用目录列表的副本
            ArrayList<ChapterItem> tempList = new ArrayList<>();
            if (list != null) {
                tempList.addAll(list);
            }
            list = tempList;
        }

        // Type 3 books get the tree adapter; every other type gets ChapterPopAdapter with theme
        // colours.
        final boolean chm = book.getBookItem().mType == 3;
        if (chm) {
            chapAdapter = new TreeChapterAdapter(list, currentChapter);
        } else {
            // The font colour stays 0 for types 4 and 12; other types take it from the render
            // config, which must be set before this call.
            int fontColor = 0;
            if (book.getBookItem().mType != 3
                    && book.getBookItem().mType != 4
                    && book.getBookItem().mType != 12) {
                fontColor = renderConfig.getFontColor();
            }
            chapAdapter = new ChapterPopAdapter(list, currentChapter, fontColor, this.book);

            int normalTextColor = ChapterUiUtil.getNormalTextColor(colorTheme);
            int currentTextColor = ChapterUiUtil.getCurrentTextColor(colorTheme);
            int disableTextColor = ChapterUiUtil.getDisableTextColor(colorTheme);
            ((ChapterPopAdapter) chapAdapter).setColors(normalTextColor, currentTextColor, disableTextColor, 0);
        }

        // The layout must contain a ListView with id list_id; both pager layouts inflated in this
        // class are looked up that way.
        final ListView listView = (ListView) rootView.findViewById(R.id.list_id);
        listView.setAdapter(chapAdapter);
        // A stored reversed order is applied to the freshly set data before the first draw.
        if (reversed) {
            Collections.reverse(chapAdapter.getData());
        }
        chapAdapter.notifyDataSetChanged();
        // The pager root carries its adapter as its tag for code that only holds the view.
        rootView.setTag(chapAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In the tree adapter a folder row keeps the window open so it can be expanded,
                // and any other row closes it; in the flat list every tap closes it. The listener
                // is told in both cases.
                if (chapAdapter instanceof TreeChapterAdapter) {
                    ChmChapterItem c = (ChmChapterItem) chapAdapter.getItem(position);
                    if (!c.isFolder()) {
                        chapWindow.close();
                    }
                } else {
                    chapWindow.close();
                }

                if (itemListener != null) {
                    itemListener.onItemClick(chapAdapter.getItem(position), chapAdapter, position);
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                if (itemListener != null) {
                    itemListener.onItemLongClick(chapAdapter.getItem(position), chapAdapter, position);
                }
                // Returning true consumes the long press, so it does not also fire a normal item
                // click.
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Records the gesture state in the shared field that refreshIdeas checks before
                // redrawing notes.
                ChapterListController.this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        // Selection is posted so it runs after the ListView has taken the adapter, and it searches
        // the adapter's data as currently ordered, so a reversed list still lands on the current
        // chapter.
        listView.post(new Runnable() {

            @Override
            public void run() {
                listView.setSelection(findChapterPosition(currentChapter, (ArrayList<ChapterItem>) chapAdapter.getData()));
            }
        });

        updateEmptyView(chapAdapter, rootView);

        // Each tap reverses the adapter data in place, flips the flag and redraws the button.
        sortView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Taps within 200 ms of the last one are ignored, apart from the analytics hook.
                if (Util.inQuickClick(200L)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                ChapterStatsReporter.reportOrderClick(getBookIdString(), "order");
                // The tracked label names the order being switched to, since it is read before the
                // flag flips.
                SensorsDataHelper.trackChapterListAction(TextUtils.isEmpty(getBookIdString()) ? "0" : getBookIdString(), "book", "目录操作", reversed ? "正序" : "倒序");
                Collections.reverse(chapAdapter.getData());
                chapAdapter.notifyDataSetChanged();
                reversed = !reversed;
                updateSortButton();

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Keeps non-null items with mLevel 0, in their order; the argument must not be null, since the
     * for-each loop would throw.
     */
    private ArrayList<ChapterItem> getTopLevel(ArrayList<ChapterItem> tmp) {
        ArrayList<ChapterItem> newList = new ArrayList<ChapterItem>();
        for (ChapterItem item : tmp) {
            if (item != null && item.mLevel == 0) {
                newList.add(item);
            }
        }
        return newList;
    }

    /**
     * Caches the header views and fills the status and count text; sortView set here is needed by
     * setupChapterList and updateSortButton.
     */
    private void setupHeader(ViewGroup rootView, int count, boolean isEnd) {
        chapHeader = (ViewGroup) rootView.findViewById(R.id.Id_chapter_header_layout);
        countView = (TextView) chapHeader.findViewById(R.id.Id_chapter_header_counts);
        sortView = (TextView) chapHeader.findViewById(R.id.Id_chapter_header_sort);
        countView.setTextColor(ChapterUiUtil.getCurrentTextColor(colorTheme));
        sortView.setTextColor(ChapterUiUtil.getNormalTextColor(colorTheme));
        StringBuffer buffer = new StringBuffer();
        // The status prefix comes from isEnd: "已完结 | " for finished books and "连载中 | " for serial
        // ones.
        buffer.append(isEnd ? "已完结 | " : "连载中 | ");
        // The chapter count is added only when positive; an empty list shows the status prefix
        // alone.
        if (count > 0) {
            buffer.append(String.format(APP.getString(R.string.read_chapters_total), count));
        }
        countView.setText(buffer);
        updateSortButton();
    }

    /**
     * Switches a pager between its list and its empty-state view according to the adapter's count,
     * then asks the window to refresh.
     */
    private void updateEmptyView(ChapterBaseAdapter adapter, final ViewGroup viewParent) {
        TextView content = (TextView) viewParent.findViewById(R.id.list_null_show_content_id);
        ImageView imageview = (ImageView) viewParent.findViewById(R.id.list_null_show_img_id);
        // With zero rows the list and header are hidden and the empty view is shown; the text and
        // image are set for bookmark and ChapterPopAdapter lists only, so a tree adapter keeps the
        // layout's defaults.
        if (adapter.getCount() == 0) {
            content.setTextColor(ReadMenuAdapter.getChapterEmptyTextColor());

            View listView = viewParent.findViewById(R.id.list_id);
            if (listView != null) {
                listView.setVisibility(View.GONE);
            }
            View header = viewParent.findViewById(R.id.Id_chapter_header_layout);
            if (header != null) {
                header.setVisibility(View.GONE);
            }
            View emptyView = viewParent.findViewById(R.id.list_scrooll);
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
            // The icon is picked by adapter class; the dimming call that follows runs for every
            // adapter type when the list is empty.
            if (adapter instanceof BookmarkAdapter) {
                imageview.setImageResource(R.drawable.bookmarks_empty_icon);
                content.setText(R.string.tip_book_no_mark);
            } else if (adapter instanceof ChapterPopAdapter) {
                imageview.setImageResource(R.drawable.book_directory_empty_icon);
                content.setText(R.string.tip_book_no_chap);
            }
            ReadPageAdManager.setDimmed(imageview, PluginRely.getEnableNight());
        } else {
            View listView = viewParent.findViewById(R.id.list_id);
            if (listView != null) {
                listView.setVisibility(View.VISIBLE);
            }
            View header = viewParent.findViewById(R.id.Id_chapter_header_layout);
            if (header != null) {
                header.setVisibility(View.VISIBLE);
            }
            View emptyView = viewParent.findViewById(R.id.list_scrooll);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
        // Runs for both branches; chapWindow must already exist, which the show methods ensure by
        // creating it before any setup call.
        chapWindow.notifyDataSetChanged();
    }

    /**
     * Builds the bookmark tab and restores its last scroll position from the static index and
     * offset kept on WindowUIChapList.
     */
    private void setupBookmarkList(BaseBook book, ArrayList bookMarks, ViewGroup rootView) {
        // Types 3, 4 and 12 use the secondary text colour from resources; others use the render
        // config, which showBookmarkList does not set, so it keeps whatever was last given.
        int fontColor = 0;
        if (book.getBookItem().mType != 3
                && book.getBookItem().mType != 4
                && book.getBookItem().mType != 12) {
            fontColor = renderConfig.getFontColor();
        } else {
            fontColor = APP.getResources().getColor(R.color.color_common_text_secondary);
        }
        bookmarkAdapter = new BookmarkAdapter(bookMarks, fontColor);
        final ListView listView = (ListView) rootView.findViewById(R.id.list_id);
        listView.setAdapter(bookmarkAdapter);
        bookmarkAdapter.notifyDataSetChanged();
        rootView.setTag(bookmarkAdapter);

        // Cleared until the posted restore runs, so scroll events fired while the list is first
        // laid out cannot overwrite the saved position.
        listPositionRestored = false;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chapWindow.close();
                chapWindow.setHasReportButtonExpose(false);
                if (itemListener != null) {
                    itemListener.onItemClick(bookmarkAdapter.getItem(position), bookmarkAdapter, position);
                }

                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                if (itemListener != null) {
                    itemListener.onItemLongClick(bookmarkAdapter.getItem(position), bookmarkAdapter, position);
                }
                return true;
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Saves the first visible row and its top offset only after the restore and only
                // when rows exist, for the next time the bookmark tab opens.
                if (view != null && view.getChildCount() != 0 && listPositionRestored) {
                    WindowUIChapList.gMarkLastIndex = firstVisibleItem;
                    WindowUIChapList.gMarkLastOffset = view.getChildAt(0).getTop();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView arg0, int scrollState) {
                ChapterListController.this.scrollState = scrollState;
            }
        });

        // Posted to the main handler so the restore runs after the list has laid out its rows; the
        // flag is set only after it.
        IreaderApplication.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                listView.setSelectionFromTop(WindowUIChapList.gMarkLastIndex, WindowUIChapList.gMarkLastOffset);
                listPositionRestored = true;
            }
        });

        updateEmptyView(bookmarkAdapter, rootView);
    }

    /**
     * Checks run in order: network, a running task, then whether any chapter needs downloading;
     * each failing check shows its own toast.
     */
    private void downloadChapters() {
        if (NetUtil2.isNetworkError()) {
            APP.showToast(R.string.tip_net_error);
        } else {
            // When a download task already exists, the toast is shown and no new download starts.
            if (Util.hasTask(book)) {
                APP.showToast(R.string.chap_download_ing);
            } else if (Util.hasNeedDownChap(book)) {
                // A VIP book or a VIP or privileged user may pack-download; anyone else sees the
                // VIP guide, which requires the activity to be an Activity_BookBrowser_TXT.
                boolean hasVip = bookVip || TtsFreeDurationManager.getInstance().isVipOrPrivileged(false);
                if (!hasVip) {
                    ((Activity_BookBrowser_TXT) activity).showVipGuide();
                } else {
                    startPackDownload();
                }
                // The click is reported whether or not the download started, with the computed VIP
                // flag.
                ChapterStatsReporter.reportDownloadClick(String.valueOf(this.book.getBookItem().mBookID), hasVip);
            } else {
                APP.showToast(R.string.chap_download_buy_fail);
            }
        }
    }

    /**
     * Starts the pack download from the first chapter whose catalog entry is missing, after
     * checking that no download for this book is already running.
     */
    private void startPackDownload() {
        BookItem bookItem = book.getBookItem();
        int bookId = bookItem.mBookID;
        boolean isDownloading;
        // Type 24 books can be downloading under either of two task keys, so both are checked;
        // other books are checked by file through the EBK3 key downloader.
        if (bookItem.mType == 24) {
            isDownloading = ReadOrderTaskManager.getInstance().hasTask(SerializedEpubHelper.ixbeBexTaskKey1("" + bookId));
            if (!isDownloading) {
                isDownloading = ReadOrderTaskManager.getInstance().hasTask(SerializedEpubHelper.ixbeBexTaskKey2("" + bookId));
            }
        } else {
            isDownloading = EBK3ChapDownloadKey.getInstance().isKeyDownloading(bookItem.mFile);
        }
        if (isDownloading) {
            APP.showToast(R.string.chap_download_ing);
            return;
        }
        // Only Ebk3Book and SerializedEpubBook are handled; for any other book this method does
        // nothing.
        if (book instanceof Ebk3Book || book instanceof SerializedEpubBook) {
            int chapId;
            int artId = bookId;
            // 从当前章节起找到第一个缺失目录的章节，找不到时停在章节总数
            for (chapId = book.getCurChapIndex(); chapId < book.getChapterCount(); chapId++) {
                boolean isCatalogMissing;
                if (bookItem.mType == 24) {
                    isCatalogMissing = ((SerializedEpubBook) book).isCatalogMissing(chapId);
                } else {
                    isCatalogMissing = ((Ebk3Book) book).isCatalogMissing(chapId);
                }
                if (isCatalogMissing) {
                    break;
                }
            }
            // The loop stops at the first missing chapter or at the chapter count, and the result
            // is then raised by one. From current index 3 with index 5 missing, chapId becomes 6;
            // with 10 chapters and none missing, it becomes 11.
            chapId++;

            // Type 24 refreshes the list, then dispatches a fee request whose progress and failure
            // come back through the two listeners below.
            if (bookItem.mType == 24) {
                chapAdapter.notifyDataSetChanged();
                IxbeBexFeeInfo feeInfo = new IxbeBexFeeInfo();
                feeInfo.bookId = artId;
                feeInfo.bookName = bookItem.mName;
                feeInfo.startIndex = chapId;
                // The request URL is the key-download base plus the book id, with the app's common
                // parameters added by appendURLParam.
                String url = URL.URL_EBK3_KEY_DOWNLOAD + artId;
                url = URL.appendURLParam(url);
                FeeDispatcher.getInstance().dispatchIxbeBexByUrl(1, url, feeInfo, getPackFeeListener(), getDownloadProgressListener());
            } else {
                // Other books download from chapId up to the book's chapter count through the EBK3
                // key downloader.
                EBK3ChapDownloadKey.getInstance().downloadKey(artId, chapId, bookItem.mFile, book.getChapterCount());
            }
        }
    }

    private IxbeBexDownloadTask.ProgressListener downloadProgressListener;

    /**
     * Created once and reused, so every dispatch reports into the same listener; updates are
     * dropped while no window exists.
     */
    public IxbeBexDownloadTask.ProgressListener getDownloadProgressListener() {
        if (downloadProgressListener == null) {
            downloadProgressListener = new IxbeBexDownloadTask.ProgressListener() {
                @Override
                public void onEventProgress(IxbeBexDownloadTask.ChapProgress chapProgress, boolean isExpendPubChap) {
                    if (chapWindow != null) {
                        // The window receives end, start and currentChapId minus one, so a
                        // progress event at chapter 8 marks chapter 7 as done.
                        chapWindow.updateChapDownloadProgress(isExpendPubChap, chapProgress.endChapId, chapProgress.startChapId, chapProgress.currentChapId - 1);
                    }
                }
            };
        }
        return downloadProgressListener;
    }

    private TaskObserver packFeeListener;

    public TaskObserver getPackFeeListener() {
        if (packFeeListener == null) {
            packFeeListener = new TaskObserver() {
                @Override
                public void update(TaskObservable observable2, boolean isSuccess, Object arg) {
                    if (!isSuccess) {
                        APP.hideProgressDialog();
                        APP.showToast(APP.getString(R.string.pack_accept_fail));
                    }
                }
            };
        }
        return packFeeListener;
    }

    /**
     * Gates the bookmark scroll listener so it saves positions only after the posted restore has
     * run.
     */
    private boolean listPositionRestored = false;

    /**
     * Last scroll state reported by the chapter or bookmark list, whichever moved last; it starts
     * idle.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * Lets the caller read the user's chosen order, for example to pass back through setReversed
     * next time.
     */
    public boolean isReversed() {
        return reversed;
    }

    public ChapterNotesListener getItemListener() {
        return itemListener;
    }

    public BaseBook getBook() {
        return book;
    }

    public RenderConfig getRenderConfig() {
        return renderConfig;
    }

    public WindowUIChapList getChapWindow() {
        return chapWindow;
    }

    /**
     * Queues the cloud keys of all bookmarks of this book under category 1, the same category used
     * for single bookmark deletions; type 3 and 4 books and books with no cloud key are skipped.
     */
    private void syncBookmarksToCloud() {
        if (book.getBookItem().mType == 3 || book.getBookItem().mType == 4) {
            return;
        }
        String bookKey = CloudBookHelper.getBookKey(book.getBookItem());
        if (StringUtil.isEmpty(bookKey))
            return;

        ArrayList<String> keys = new ArrayList<String>();
        // Bookmarks are looked up by the item's database id (mID), while each key combines the
        // cloud book key with the bookmark position.
        ArrayList<BookMark> bookMarks = DBAdapter.getInstance().queryBookMarksA(book.getBookItem().mID);
        int count = bookMarks == null ? 0 : bookMarks.size();
        for (int i = 0; i < count; i++) {
            keys.add(CloudBookHelper.buildKey(bookKey, bookMarks.get(i).mPositon));
        }
        CloudSync.getInstance().cacheListIfAutoCloud(bookKey, 1, keys);
    }

    /**
     * Same as the bookmark sync, but under category 2 with the unique keys of both highlights and
     * percent ideas.
     */
    private void syncHighlightsToCloud() {
        if (book.getBookItem().mType == 3 || book.getBookItem().mType == 4) {
            return;
        }
        String bookKey = CloudBookHelper.getBookKey(book.getBookItem());
        if (StringUtil.isEmpty(bookKey)) return;

        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<BookHighLight> highLights = DBAdapter.getInstance().queryHighLightsList(book.getBookItem().mID);
        int count = highLights == null ? 0 : highLights.size();
        for (int i = 0; i < count; i++) {
            keys.add(highLights.get(i).getUnique());
        }
        // The percent ideas are appended after the highlights into one key list, so both are
        // handed over in a single call.
        ArrayList<PercentIdeaBean> list = PercentIdeaDao.getInstance().listByBookId(book.getBookItem().mID);
        count = list == null ? 0 : list.size();
        for (int i = 0; i < count; i++) {
            keys.add(list.get(i).unique);
        }
        CloudSync.getInstance().cacheListIfAutoCloud(bookKey, 2, keys);
    }

    /**
     * Queues one bookmark's cloud key for deletion, built the same way as in syncBookmarksToCloud
     * so the keys match.
     */
    private void syncDeleteBookmark(BookMark bookMark) {
        if (book.getBookItem().mType == 3 || book.getBookItem().mType == 4) {
            return;
        }
        String bookKey = CloudBookHelper.getBookKey(book.getBookItem());
        if (StringUtil.isEmpty(bookKey))
            return;
        String unique = CloudBookHelper.buildKey(bookKey, (bookMark).mPositon);
        ArrayList<String> list = new ArrayList<String>();
        list.add(unique);
        CloudSync.getInstance().cacheIfAutoCloud(1, bookKey, list);
    }

    /**
     * Queues one idea's unique key under category 2, matching what syncHighlightsToCloud lists.
     */
    private void syncDeleteIdea(LocalIdeaBean ideaBook) {
        if (book.getBookItem().mType == 3 || book.getBookItem().mType == 4) {
            return;
        }
        String bookKey = CloudBookHelper.getBookKey(book.getBookItem());
        if (StringUtil.isEmpty(bookKey))
            return;
        String unique = ideaBook.unique;
        ArrayList<String> list = new ArrayList<String>();
        list.add(unique);
        CloudSync.getInstance().cacheIfAutoCloud(2, bookKey, list);
    }

    /**
     * Writes the text export to the notes folder and shows a dialog with its path; any failure is
     * printed and the stream is closed in finally, even when it was never opened.
     */
    private void exportNoteToFile(String content) {
        FileOutputStream out = null;
        try {

            // Nothing is written when the notes list is empty or the built text is empty.
            if (noteListAdapter.getNotesData().size() == 0 || StringUtil.isEmpty(content)) {
                return;
            }
            String path = PATH.getNoteBook();
            if (!FILE.isDirExist(path)) {
                FILE.createDir(path);
            }
            String title = FILE.getNameNoPostfix(book.getBookItem().mFile)
                    + "-"
                    + APP.getString(R.string.read_bz);
            // The file name is the book file's name without extension, a dash and the note label,
            // with .txt added; an existing file of that name is overwritten.
            path += title + ".txt";
            File file = new File(path);
            file.createNewFile();
            out = new FileOutputStream(file);
            // Always encoded as UTF-8, whatever the platform default is.
            out.write(content.getBytes("UTF-8"));
            // The message shows a fixed relative path built from the title, not the absolute path
            // written to.
            String report = "ddRead/NoteBook/" + title;
            String msg = APP.getString(R.string.cloud_my_notebook_Export_SUC);
            msg = String.format(msg, report);
            String dlg_text = APP.getString(R.string.cloud_my_notebook_edit_daochu);
            APP.showDialog_OK(dlg_text, msg, null, null);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FILE.close(out);
        }
    }

    /**
     * Sends plain text through the system chooser; empty content does nothing, and any Throwable
     * from launching, including a missing current activity, is printed and ignored.
     */
    private void shareText(String subject, String content) {
        if (StringUtil.isEmpty(content)) {
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        if (subject != null) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        try {
            APP.getCurrActivity().startActivity(Intent.createChooser(shareIntent, APP.getString(R.string.choose_title)));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Exports to the cloud note service through YoudaoNoteExporter; it needs a current activity, a
     * network, and a non-empty subject and content, otherwise it shows a toast or does nothing.
     */
    private void shareToCloud(String subject, String content) {
        Activity context = APP.getCurrActivity();
        if (context == null)
            return;
        // A network type of -1 leads to the network error toast.
        if (Device.getNetworkType(context) == -1) {
            APP.showToast(R.string.tip_net_error);
            return;
        }
        if (TextUtils.isEmpty(subject) || TextUtils.isEmpty(content)) {
            APP.showToast(R.string.export_fail);
            return;
        }
        YoudaoNoteExporter exporter = new YoudaoNoteExporter(context);
        exporter.export(subject, content);
    }

    /**
     * Opens the idea editor for a note; on save it updates the book and list, then saves or syncs
     * through the idea manager depending on the old and new privacy and remark.
     */
    private void editIdea(final Activity activity, Object obj) {
        if (dialog != null) {
            dialog.dismiss();
        }
        final LocalIdeaBean idea = (LocalIdeaBean) obj;
        if (idea == null) {
            return;
        }
        String source = idea.summary;
        // With the read config's mLanguage flag set, the source text goes through
        // core.convertStrFanJian before display.
        if (ConfigMgr.getInstance().getReadConfig().mLanguage && !TextUtils.isEmpty(source)) {
            source = core.convertStrFanJian(source, 1);
        }

        // isSvr is true when the note was public before editing, and emptyOld records whether it
        // had no remark; both are captured before the dialog can change the bean.
        boolean isSvr = !idea.isPrivate();
        boolean emptyOld = TextUtils.isEmpty(idea.getRemark());

        // The fourth argument is the current private state, and the fifth marks books with a
        // positive book id; the percent flag is passed too.
        Bundle args = IdeaDialog.createArguments(source, "", idea.getRemark(), !isSvr,
                book != null && book.getBookItem() != null && book.getBookItem().mBookID > 0, idea.isPercent());
        if (book != null && book.getBookItem() != null) {
            IdeaDialog.putBookInfo(args, String.valueOf(book.getBookItem().mBookID), book.getBookItem().mName);
        }
        IdeaDialog dialog = new IdeaDialog(activity, new IdeaDialog.IdeaEditCallback() {
            @Override
            public void onSave(String remark, String source, boolean isPrivate) {
                // Only notes with a positive chapter id get noteType: 1 when saved private, 2 when
                // public, set on the percent bean or on the highlight's idea.
                if (idea.getChapterId() > 0) {
                    int type =
                            isPrivate ? 1 : 2;
                    if (idea instanceof PercentIdeaBean) {
                        ((PercentIdeaBean) idea).noteType = (type);
                    } else if (idea instanceof BookHighLight) {
                        if (((BookHighLight) idea).mIdea != null) {
                            ((BookHighLight) idea).mIdea.noteType = (type);
                        }
                    }
                }

                // The book and list are updated first, so the local change holds even if the
                // manager steps below are skipped.
                book.updateIdea(idea, remark);
                noteListAdapter.update();

                boolean isEmpty = TextUtils.isEmpty(remark);
                // Without an idea manager the method returns here, also skipping the editor reset
                // and message 300 at the end.
                if (ideaManager == null) return;
                if (idea instanceof BookHighLight) {
                    ideaManager.updateHighLight((BookHighLight) idea);
                }
                // Private before and after: nothing is saved here. Public to private:
                // saveIdea(true), a sync only if both old and new remarks are non-empty, and
                // percent state 2. Saved public: isLocal is true when the note was private or its
                // remark went from empty to text, and saveIdea gets !isLocal; private to public
                // also sets percent state 1.
                if (isSvr || !isPrivate) {
                    if (isPrivate) {
                        ideaManager.saveIdea(idea, true, null);
                        if (!emptyOld && !isEmpty) {
                            ideaManager.syncIdea(idea, false);
                        }
                        if(idea instanceof PercentIdeaBean) {
                            ideaManager.updatePercentIdea((PercentIdeaBean) idea, 2);
                        }
                    } else {
                        // For example, public with "a" edited to public with "b": emptyOld false
                        // and isSvr true, so isLocal is false and saveIdea receives true.
                        boolean isLocal = emptyOld && !isEmpty;
                        isLocal |= !isSvr;
                        ideaManager.saveIdea(idea, !isLocal, new IdeaExtra());
                        if(idea instanceof PercentIdeaBean && !isSvr) {
                            ideaManager.updatePercentIdea((PercentIdeaBean) idea, 1);
                        }
                    }
                }
                // Runs only after a save handled with a manager present, then broadcasts message
                // 300 as the delete paths do.
                EditorSubmitManager.getInstance().reset();
                APP.sendEmptyMessage(300);
            }

        }, args);
        dialog.show();
    }

    /**
     * Chooses the icon and label from reversed and tints the icon with the theme's normal text
     * colour.
     */
    private void updateSortButton() {
        Drawable sortDrawable = null;
        if (!reversed) {
            sortDrawable = APP.getResources().getDrawable(R.drawable.icon_chapter_sort_normal);
        } else {
            sortDrawable =  APP.getResources().getDrawable(R.drawable.icon_chapter_sort_reverse);
        }
        sortDrawable.setColorFilter(ChapterUiUtil.getNormalTextColor(colorTheme), PorterDuff.Mode.SRC_ATOP);
        // setCompoundDrawables draws with the drawable's current bounds, so they are set to its
        // minimum size first.
        sortDrawable.setBounds(0, 0, sortDrawable.getMinimumWidth(), sortDrawable.getMinimumHeight());
        sortView.setCompoundDrawables(sortDrawable, null, null, null);
        sortView.setText(APP.getString(reversed ? R.string.cartoon_chapter_sort_r : R.string.cartoon_chapter_sort));
    }

    /**
     * Asks the notes adapter to persist its switch state; safe to call before any list was shown.
     */
    public void release() {
        if (noteListAdapter != null) {
            noteListAdapter.saveSwitchState();
        }
    }

    /**
     * Shows the chapter and notes tabs. The first call builds the window and shows it; later calls
     * reload the chapters into the existing list. The window is shown again only when it is not
     * already showing.
     */
    @SuppressLint("InflateParams")
    public void showChapterList(IWindowControl sysCore, BaseBook book, LayoutCore core, RenderConfig renderConfig, int w, int h, int navHeight, boolean complete) {
        if (activity == null || activity.isFinishing())
            return;
        this.book = book;
        this.renderConfig = renderConfig;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Chapters are loaded on every call, so the reuse branch always gets a fresh list.
        ArrayList<ChapterItem> list = book.loadChapters(true);
        ChapterItem catalogItemCur = (ChapterItem) core.getCatalogItemCur();
        ChapterItem currentChapter = catalogItemCur;
        // 没有当前章节时默认取第一章
        if (currentChapter == null && list != null && list.size() > 0) {
            currentChapter = list.get(0);
        }
        // book and renderConfig are updated on every call, but the window keeps the book it was
        // built with.
        if (chapWindow == null) {
            int type = book.getBookItem().mType;

            chapWindow = new WindowUIChapList(activity, book, w, h, showTop, showBottom);
            chapWindow.setBookVip(bookVip);
            int bgResId;
            if (ChapterUiUtil.isDarkTheme(colorTheme)) {
                bgResId = R.drawable.cache_vip_dark;
            } else {
                bgResId = R.drawable.cache_vip;
            }
            chapWindow.setCacheDrawable(bgResId);
            noteListAdapter = new NoteCallback(activity, book, this, colorTheme);

            // Page order here decides tab order: chapters first, notes second, matching the header
            // labels below.
            List<View> pages = new ArrayList<View>();
            // chapter list
            chapPager = (ViewGroup) inflater.inflate(R.layout.pop_read_chap_list_pager_ext, null);
            notePager = noteListAdapter.getRootView();

            pages.add(chapPager);
            pages.add(notePager);

            // The header must be set up before the list, since setupChapterList attaches its sort
            // handler to sortView.
            setupHeader(chapPager, list == null ? 0 : list.size(), complete);
            setupChapterList(book, currentChapter, list, chapPager);

            // The window receives its pages only after the chapter list is filled.
            chapWindow.setPagers(pages);

            chapWindow.initColorInfo(colorTheme);
            int[] headers = new int[]{R.string.read_chap, R.string.read_idea};
            chapWindow.intTab(headers);
            chapWindow.setBookName(book.getBookItem().mName);
            chapWindow.noPaddingTop = true;
            chapWindow.noPaddingBottom = true;
            // The bottom margin keeps navHeight pixels free under the window; the same params are
            // rebuilt for the later show call.
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            param.bottomMargin = navHeight;
            sysCore.show(900000008, chapWindow, param);
            // The bottom-bar and cache-progress listeners are attached only here, so they are set
            // once when the window is built.
            chapWindow.setOnBottomClickListener(bottomClickListener, cacheProgressListener);
        } else {
            // Reuse path: only a ChapterPopAdapter gets new data; for a tree adapter the list
            // stays as built and only the empty view is refreshed.
            ListView listView = (ListView) chapPager.findViewById(R.id.list_id);
            ChapterBaseAdapter adapter = (ChapterBaseAdapter) listView.getAdapter();
            if (adapter instanceof ChapterPopAdapter) {
                // setData replaces the rows with the list in book order, so the stored reversal
                // must be applied again on the next line.
                chapAdapter.setData(list);
                if (reversed) {
                    Collections.reverse(chapAdapter.getData());
                }

                ChapterPopAdapter chapAdapterCopy = (ChapterPopAdapter) adapter;
                chapAdapterCopy.setCurrentChapter(currentChapter);
                int normalTextColor = ChapterUiUtil.getNormalTextColor(colorTheme);
                int currentTextColor = ChapterUiUtil.getCurrentTextColor(colorTheme);
                int disableTextColor = ChapterUiUtil.getDisableTextColor(colorTheme);
                chapAdapterCopy.setColors(normalTextColor, currentTextColor, disableTextColor, 0);
                // The position is found in the possibly reversed data, so the current chapter is
                // selected in the order shown.
                listView.setSelection(findChapterPosition(currentChapter, (ArrayList<ChapterItem>) chapAdapter.getData()));
                chapAdapter.notifyDataSetChanged();
            }
            updateEmptyView(chapAdapter, chapPager);
        }
        // Reattached on every call, so a status listener set after the first show still takes
        // effect.
        chapWindow.setListenerWindowStatus(windowStatusListener);
        // Returns when the window is already on screen, so a repeated call refreshes data without
        // showing it twice.
        if (sysCore.isShowing(900000008) == true)
            return;
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        param.bottomMargin = navHeight;
        sysCore.show(900000008, chapWindow, param);
    }

    /**
     * Builds the bookmark layout once: a bookmarks tab and a chapter tab holding top-level
     * chapters only. Later calls update the book field, reattach the status listener and show the
     * window again if it is hidden, leaving the list contents as first built.
     */
    @SuppressLint("InflateParams")
    public void showBookmarkList(IWindowControl sysCore, BaseBook book,
                                 ChmChapterItem currentChapter, int w, int h) {
        if (activity == null || activity.isFinishing())
            return;
        this.book = book;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The lists are filled only when the window is first created; bookmarks added later appear
        // only after a new controller or window.
        if (chapWindow == null) {
            chapWindow = new WindowUIChapList(activity, book, w, h, showTop, showBottom);

            int layoutRes = R.layout.pop_read_chap_list_pager;
            chapPager = (ViewGroup) inflater.inflate(layoutRes, null);
            bookmarkPager = (ViewGroup) inflater.inflate(layoutRes, null);

            List<View> pages = new ArrayList<View>();
            pages.add(bookmarkPager);// 默认显示书签
            pages.add(chapPager);

            ArrayList<ChapterItem> list = book.loadChapters(true);
            // Only level-0 chapters are listed, and the header always shows the finished status
            // for this layout.
            list = getTopLevel(list);
            setupHeader(chapPager, list == null ? 0 : list.size(), true);
            setupChapterList(book, currentChapter, list, chapPager);
            setupBookmarkList(book, book.getBookMarks(), bookmarkPager);

            chapWindow.setPagers(pages);

            // Background and title colours are passed through Util.getNightColor before use.
            int bgColor = Util.getNightColor(APP.getResources().getColor(R.color.menu_color_list_bg));
            int titleColor = Util.getNightColor(APP.getResources()
                    .getColor(R.color.color_common_text_secondary));
            String blankColor = "";
            chapWindow.initShowInfor(bgColor, titleColor, blankColor);

            int[] headers = new int[]{R.string.read_mark, R.string.read_chap};
            chapWindow.intTab(headers);
            chapWindow.setBookName(book.getBookItem().mName);
        }
        // The padding flags are set on every call in this layout, unlike showChapterList, which
        // sets them only at creation.
        chapWindow.setListenerWindowStatus(windowStatusListener);
        chapWindow.noPaddingTop = true;
        chapWindow.noPaddingBottom = true;
        // A window already on screen is not shown a second time.
        if (sysCore.isShowing(900000008) == true)
            return;
        sysCore.show(900000008, chapWindow);
    }

    /**
     * Dismisses any dialog the last list helper built when the configuration changes, for example
     * on rotation.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (listDialogHelper != null) {
            listDialogHelper.tryDimissAlertDialog();
        }
    }

    /**
     * Redraws notes only when there are some and the last scrolled list is idle, so a refresh does
     * not interrupt a fling; it requires the notes adapter, which showChapterList creates.
     */
    public void refreshIdeas() {
        if (noteListAdapter.getNotesData() != null && noteListAdapter.getNotesData().size() > 0 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            noteListAdapter.update();
        }
    }

    /**
     * Long-press menu for a bookmark; the item id chosen selects deleting this bookmark or
     * clearing all bookmarks after confirmation.
     */
    public void showBookmarkMenu(Activity activity, final Object obj) {
        Map<Integer, String> keyMap = new ArrayMap<>();
        keyMap.put(1, APP.getString(R.string.mark_delete));
        keyMap.put(2, APP.getString(R.string.mark_clear));
        listDialogHelper = new ListDialogHelper(activity, keyMap);
        OnZYItemClickListener listener = new OnZYItemClickListener() {
            @Override
            public void onItemClick(ZYDialog dialog, AdapterView<?> parent, View view, int position, long id) {
                listDialogHelper.updateView(position);
                switch ((int) id) {
                    case 1://删除书签
                        // Bookmark deletion ignores position, so 0 is passed.
                        deleteItem(obj, 0);
                        break;
                    case 2://清除书签
                        confirmClear(APP.getString(R.string.mark_clear), obj,
                                APP.getString(R.string.tanks_tip_all_delete_mark));
                        break;
                }
            }
        };

        // Stored in the dialog field so deleteItem and confirmClear can dismiss it before they
        // act.
        dialog = listDialogHelper.buildDialogSys(activity, listener);
        dialog.show();
    }

    /**
     * Long-press menu for a note, offering delete and clear; each choice also logs an analytics
     * event with a set value.
     */
    public void showNoteMenu(final Activity activity, final Object obj, int position) {
        final LocalIdeaBean item = (LocalIdeaBean) obj;
        if (item == null) {
            return;
        }
        boolean isEditEnabled = false;
        // Editing is allowed for private notes and for notes with no remark; public notes with
        // text cannot be edited.
        isEditEnabled = item.isPrivate() || TextUtils.isEmpty(item.remark);
        // LinkedHashMap keeps the entries in insertion order, so delete is listed before clear.
        Map<Integer, String> keyMap = new LinkedHashMap<>();
        keyMap.put(1, APP.getString(R.string.notes_delete));
        keyMap.put(2, APP.getString(R.string.notes_clear));
        listDialogHelper = new ListDialogHelper(activity, keyMap);
        final boolean editEnabled = isEditEnabled;
        OnZYItemClickListener listener = new OnZYItemClickListener() {
            @Override
            public void onItemClick(ZYDialog dialog, AdapterView<?> parent, View view, int index, long id) {
                listDialogHelper.updateView(index);
                switch ((int) id) {
                    // The edit branch and its analytics run only when editing is allowed;
                    // otherwise the choice does nothing.
                    case 3:
                        if (editEnabled) {
                            editIdea(activity, obj);
                            HashMap<String, String> bookData = new HashMap<String, String>();
                            bookData.put("set", "1");
                            BEvent.event("uc0102", bookData);
                        }
                        break;
                    case 1:
                        deleteItem(obj, index);
                        HashMap<String, String> bookData = new HashMap<String, String>();
                        bookData.put("set", "2");
                        BEvent.event("uc0102", bookData);
                        break;
                    case 2://清空笔记，同步服务器
                        confirmClear(APP.getString(R.string.notes_clear), obj, APP.getString(R.string.tanks_tip_all_delete_note));
                        break;
                }
            }
        };

        dialog = listDialogHelper.buildDialogSys(activity, listener);
        dialog.show();
    }

    /**
     * Not pushed into an existing window; only windows created afterwards and later download taps
     * see the new value.
     */
    public void setBookVip2(boolean bookVip) {
        this.bookVip = bookVip;
    }

    /**
     * Defaults to true.
     */
    private boolean ideaEnabled = true;

    /** Whether the notes tab offers ideas (the reader turns it off for books without ideas). */
    public void setIdeaEnabled(boolean ideaEnabled) {
        this.ideaEnabled = ideaEnabled;
    }

    public boolean isIdeaEnabled() {
        return ideaEnabled;
    }

    /**
     * Takes effect the next time chapter data is loaded into the adapter; an already displayed
     * list is not reordered by this call.
     */
    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    /**
     * Without a manager, confirmClear skips the local idea replacement and saving an edited idea
     * stops after the local update.
     */
    public void setIdeaManager(IdeaManager ideaManager) {
        this.ideaManager = ideaManager;
    }

    /**
     * Receives chapter and bookmark row taps and long presses; when it is null, taps only close
     * the window and long presses do nothing.
     */
    public void setItemListener(ChapterNotesListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Read each time a list is shown, so setting it before a show is enough.
     */
    public void setWindowStatusListener(ListenerWindowStatus windowStatusListener) {
        this.windowStatusListener = windowStatusListener;
    }

    /**
     * Night mode wins over every other setting, then the translucent field name, then the colour
     * as lowercase hex without leading zeros; -1 becomes "ffffffff" and 0xFF123456 becomes
     * "ff123456".
     */
    public void setThemeColor(int themeColor, boolean isLastTranslucent, String translucentFiled) {
        if (PluginRely.getEnableNight()) {
            colorTheme = "night";
        } else if (isLastTranslucent) {
            colorTheme = translucentFiled;
        } else {
            colorTheme = Integer.toHexString(themeColor);
        }
    }
}
