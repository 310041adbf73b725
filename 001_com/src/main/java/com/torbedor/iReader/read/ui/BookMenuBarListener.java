/*
 * Turns each click on the reader's top menu bar into an action on the reading fragment held by the
 * ShowMenuTask. Every branch reads or changes that fragment's book, layout core, highlighter,
 * window control or handler. Ids 1 to 4 are tested in an if chain, id 6 in the final else, and
 * every other id goes down through nested switches. Several actions dismiss the menu window first,
 * and some then act later through a task posted on the fragment's handler with this listener
 * passed in. The bookmark add (id 3) and remove (id 16) paths both keep the highlighter's cached
 * mark list in step with the book and then redraw the page.
 */
package com.torbedor.iReader.read.ui;

import android.os.Bundle;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.TtsNew.TTSManager;
import com.torbedor.iReader.read.util.ChapterStatsReporter;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.thirdplatform.push.PushProtocolUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.WindowControl;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Handles the reader's top menu bar by mapping each button id to an action on the reading fragment
 * reached through the ShowMenuTask. Ids not matched below (5, 7, 13, 19, 20, 25 to 39, above 41)
 * fall through to the innermost default and do nothing.
 */
class BookMenuBarListener implements ListenerMenuBar {
    /**
     * Gives access to the reading fragment. The deferred tasks built here (BookRecordOrFinishTask,
     * WriteReviewTask) and MenuItemTrackListener are handed this listener rather than the
     * fragment.
     */
    final ShowMenuTask task;

    BookMenuBarListener(ShowMenuTask showMenuTask) {
        this.task = showMenuTask;
    }

    /**
     * winType names the window to dismiss in the branches that close the menu. state is never
     * read, and maginDown is only passed on to the More menu for id 4.
     */
    @Override // com.torbedor.iReader.ui.window.ListenerMenuBar
    public void onMenuBar(int winType, int id, int state, int maginDown) {
        // Id 1 logs the event and closes the menu and the navigation bar. It then hands the rest
        // to BookRecordOrFinishTask, which runs 150 ms later on the fragment's handler, after this
        // handler and the dismiss call have returned.
        if (id == 1) {
            BEvent.event("bkmu01");
            this.task.fragment.trackReturnButton("阅读页菜单", "返回");
            this.task.fragment.mControl.dissmiss(winType);
            SystemBarUtil.closeNavigationBar(this.task.fragment.getActivity());
            this.task.fragment.getHandler().postDelayed(new BookRecordOrFinishTask(this), 150L);
        } else if (id == 2) {
            BEvent.event("bkmu02");
            this.task.fragment.showMenuPanel();
        } else if (id == 3) {
            // Bookmarking is refused with a toast while the current page is an HTML fee page. This
            // check comes before any event or feature task is logged.
            if (this.task.fragment.layoutCore.isHtmlFeePageCur()) {
                APP.showToast(R.string.book_pre_read_book_mark);
                return;
            }
            BEvent.event("bkmu03");
            TaskMgr.getInstance().addFeatureTask(7);
            // Null position with 0,0 coordinates refers to the current page. An existing mark
            // there counts as a failure and shows the same toast as a failed add.
            // ReadBookDbImpl.removePositionMark only tells whether the current page holds a mark.
            if (this.task.fragment.book.removePositionMark(null, 0.0f, 0.0f)) {
                APP.showToast(this.task.fragment.getResources().getString(R.string.toast_read_add_mark_fail));
            } else if (this.task.fragment.book.addPositionMark(null, 0.0f, 0.0f)) {
                // highLighter may be null here. When present, it is given the book's fresh list so
                // that its cache holds the new mark.
                if (this.task.fragment.highLighter != null) {
                    this.task.fragment.highLighter.setBookMarks(this.task.fragment.book.getBookMarks());
                }
                // The page is redrawn unless the effect mode is 3 and the layout shows a single
                // page. With two pages shown, the redraw happens whatever the mode.
                if (this.task.fragment.layoutCore.getcurrentEffectMode() != 3 || this.task.fragment.layoutCore.isTwoPage()) {
                    this.task.fragment.layoutCore.onRefreshPage(false);
                }
            } else {
                APP.showToast(this.task.fragment.getResources().getString(R.string.toast_read_add_mark_fail));
            }
            SystemBarUtil.closeNavigationBar(this.task.fragment.getActivity());
        } else if (id == 4) {
            this.task.fragment.trackItemClick("负一屏", "更多");
            ChapterStatsReporter.reportEvent("19-202-300-401-502-e", this.task.fragment.getBookIdString(), "reading_interact");
            int maxHeight = Util.dipToPixel(APP.getAppContext(), 136);
            MoreMenu moreMenu = new MoreMenu(this.task.fragment.book);
            FragmentActivity activity = this.task.fragment.getActivity();
            WindowControl windowControl = this.task.fragment.mControl;
            BaseBook baseBook = this.task.fragment.book;
            // The fourth argument is true only for a non-null, non-local book whose item has
            // mBookOverStatus 0 and a non-zero mBookID. The null check comes first, so a null book
            // yields false without calling isLocalBook. The bookmark flag comes from whether the
            // highlighter finds a mark on the current page.
            moreMenu.show(activity, windowControl, this, baseBook != null && !baseBook.isLocalBook() && this.task.fragment.book.getBookItem().mBookOverStatus == 0 && this.task.fragment.book.getBookItem().mBookID != 0, this.task.fragment.hasUpdateNotify, true, APP.closeCircleConfig, maginDown, maxHeight, this.task.fragment.highLighter.currPageIsHasBookMark(), true);
            // Item clicks inside the More menu go to MenuItemTrackListener, which is built with
            // this listener.
            moreMenu.setOnMenuItemClickListener(new MenuItemTrackListener(this));
            SensorsDataHelper.trackReaderOperation(this.task.fragment.getBookIdString(), "book", "顶部菜单操作", "...菜单");
        } else if (id != 6) {
            switch (id) {
                case 8:
                    // The per-book counter is reset only when the book, its item and a positive
                    // mBookID all exist. For book id 123 the key written is
                    // circle_recent_count123, with value 0. The community opens either way.
                    if (this.task.fragment.book != null && this.task.fragment.book.getBookItem() != null && this.task.fragment.book.getBookItem().mBookID > 0) {
                        SPHelper.getInstance().setInt("circle_recent_count" + this.task.fragment.book.getBookItem().mBookID, 0);
                    }
                    this.task.fragment.openBookCommunity();
                    return;
                case 9:
                    SensorsDataHelper.trackPageButton("click_Item", APP.getString(R.string.bookbrowser_read_title), "阅读页", "听书", null);
                    // Both outcomes close the menu. A true result dismisses the window, and a
                    // false one closes the menu bar without animation.
                    if (this.task.fragment.prepareListen(false)) {
                        this.task.fragment.mControl.dissmiss(winType);
                    } else {
                        this.task.fragment.readMenuBar.closeWithoutAnimation();
                    }
                    // Setting this flag hides the red point that RedPointListener shows on view 9.
                    // The flag stays set for later menus.
                    SPHelperTemp.getInstance().setBoolean("sp_tts_click_ting_curversion", true);
                    // The TTS click is reported only when stats reporting is on. Any Throwable
                    // from the report is swallowed so that a reporting failure cannot break the
                    // click, and every path then returns.
                    if (this.task.fragment.isStatsReportOn()) {
                        try {
                            ChapterStatsReporter.reportClickWithValue(this.task.fragment.getBookIdString(), "tts", TTSManager.getTtsType());
                            return;
                        } catch (Throwable ignored) {
                            return;
                        }
                    } else {
                        return;
                    }
                case 10:
                    BEvent.event("check_issues");
                    this.task.fragment.showErrorReportDialog();
                    return;
                case 11:
                    SystemBarUtil.closeNavigationBar(this.task.fragment.getActivity());
                    return;
                case 12:
                    // The reward event records the menu position as the ordinal of
                    // bookview_top_menu. It records the chapter as the zero-based current index
                    // plus one, so index 0 is sent as cid 1. The reward page URL appends the book
                    // id and fixed pk and type parameters to URL_BOOK_REWARD.
                    ArrayMap<String, String> arrayMap = new ArrayMap<>();
                    arrayMap.put("pos", String.valueOf(BID.MenuPosition.bookview_top_menu.ordinal()));
                    arrayMap.put("bid", String.valueOf(this.task.fragment.book.getBookItem().mBookID));
                    arrayMap.put("cid", String.valueOf(this.task.fragment.layoutCore.getChapIndexCur() + 1));
                    arrayMap.put("type", "book");
                    BEvent.event("bkReward", arrayMap);
                    EntranceHelper.startURL(this.task.fragment.getActivity(), URL.URL_BOOK_REWARD + this.task.fragment.book.getBookItem().mBookID + "&pk=client_reReward&type=book", false, false);
                    return;
                default:
                    switch (id) {
                        case 14:
                            // Turning ideas off needs only a page reload. Turning them on (id 15)
                            // first loads the ideas for the current chapter, again using index
                            // plus one, and reloads after that.
                            SPHelper.getInstance().setIdeaSwitch(false);
                            this.task.fragment.reloadCurrentPage();
                            SensorsDataHelper.trackReaderOperation(this.task.fragment.getBookIdString(), "book", "顶部...菜单操作", "隐藏想法");
                            ChapterStatsReporter.reportClick(this.task.fragment.getBookIdString(), "hide_idea");
                            return;
                        case 15:
                            SPHelper.getInstance().setIdeaSwitch(true);
                            this.task.fragment.ideaManager.loadIdeas(this.task.fragment.layoutCore.getChapIndexCur() + 1, this.task.fragment.chapterMark);
                            this.task.fragment.reloadCurrentPage();
                            SensorsDataHelper.trackReaderOperation(this.task.fragment.getBookIdString(), "book", "顶部...菜单操作", "显示想法");
                            ChapterStatsReporter.reportClick(this.task.fragment.getBookIdString(), "show_idea");
                            return;
                        case 16:
                            BEvent.event("bkmu03");
                            TaskMgr.getInstance().addFeatureTask(7);
                            // Marks on the current page are gathered into a separate list first.
                            // The cached list is changed with removeAll only after the book call
                            // below, so it is not modified while this iterator walks it.
                            ArrayList<BookMark> tmpList = new ArrayList<>();
                            Iterator<BookMark> it = this.task.fragment.highLighter.getBookMarks().iterator();
                            while (it.hasNext()) {
                                BookMark bookMark = it.next();
                                if (this.task.fragment.layoutCore.isPositionInCurPage(bookMark.mPositon)) {
                                    tmpList.add(bookMark);
                                }
                            }
                            // With no mark on the current page, nothing is deleted or redrawn, and
                            // only the navigation bar is closed.
                            if (tmpList.size() > 0) {
                                // When the database delete succeeds, the matching marks are
                                // removed from the cached list. When it fails, the list is
                                // reloaded from the book so the cache matches what is stored.
                                // The reader's books (ReadBookDbImpl) delete the given marks in addBookMarks.
                                if (this.task.fragment.book.addBookMarks(tmpList)) {
                                    this.task.fragment.highLighter.getBookMarks().removeAll(tmpList);
                                    this.task.fragment.saveBookMarks(tmpList);
                                } else {
                                    this.task.fragment.highLighter.setBookMarks(this.task.fragment.book.getBookMarks());
                                }
                                // Same redraw rule as for id 3.
                                if (this.task.fragment.layoutCore.getcurrentEffectMode() != 3 || this.task.fragment.layoutCore.isTwoPage()) {
                                    this.task.fragment.layoutCore.onRefreshPage(false);
                                }
                            }
                            SystemBarUtil.closeNavigationBar(this.task.fragment.getActivity());
                            return;
                        case 17:
                            SensorsDataHelper.trackReaderOperation(this.task.fragment.getBookIdString(), "book", "顶部...菜单操作", "书籍详情");
                            Bundle bundle = new Bundle();
                            bundle.putString("bookid", this.task.fragment.getBookIdString());
                            bundle.putString("previous_page", "阅读页菜单");
                            bundle.putBoolean("argument_is_from_read_page", true);
                            bundle.putBoolean("argument_is_add_shelf_from_page", this.task.fragment.isAddShelfFromPage());
                            PageRouter.startPage(APP.getCurrActivity(), "plugin://pluginwebdiff_djbookdetail/BookDetailFragment", bundle, -1, true);
                            return;
                        case 18:
                            this.task.fragment.mControl.dissmiss(winType);
                            // When isAddShelfFromPage is true, the book is only flagged and fixed
                            // as added, with a success toast. The shelf and subscribe calls and
                            // all the tracking below are skipped.
                            if (this.task.fragment.isAddShelfFromPage()) {
                                this.task.fragment.hasAddedToShelf = true;
                                ChapterRecBookManager.getInstance().fixAddShelf(this.task.fragment.getBookId2(), true);
                                APP.showToast(APP.getString(R.string.toast_add_bookshelf_success));
                                return;
                            }
                            PluginRely.addToBookShelf(this.task.fragment.getBookId2());
                            // A subscription is added only for a special book type that is not
                            // finished.
                            if (!this.task.fragment.isBookFinished() && this.task.fragment.isSpecialBookType()) {
                                PluginRely.subscribeBook(this.task.fragment.getBookId2());
                            }
                            this.task.fragment.hasAddedToShelf = true;
                            this.task.fragment.trackItemClick("负一屏", "加入书架");
                            ChapterRecBookManager.getInstance().fixAddShelf(this.task.fragment.getBookId2(), true);
                            SensorsDataHelper.trackReaderOperation(this.task.fragment.getBookIdString(), "book", "顶部菜单操作", "加入书架");
                            SensorsDataHelper.trackJoinBookshelf(this.task.fragment.getBookIdString(), true, "阅读页菜单");
                            ChapterStatsReporter.reportClick(this.task.fragment.getBookIdString(), "add_bookcase");
                            return;
                        default:
                            switch (id) {
                                case 21:
                                    // Without a login, the user is sent to log in and nothing
                                    // toggles. With push disabled, a permission dialog replaces
                                    // the toggle only while hasUpdateNotify is false, so an active
                                    // notification can still be turned off.
                                    if (!PluginRely.isLoginSuccess()) {
                                        PluginRely.login(this.task.fragment.getActivity());
                                        return;
                                    } else if (!PushProtocolUtil.isPushEnabled() && !this.task.fragment.hasUpdateNotify) {
                                        this.task.fragment.showPushPermissionDialog();
                                        return;
                                    } else {
                                        this.task.fragment.toggleUpdateNotify();
                                        return;
                                    }
                                case 22:
                                    this.task.fragment.openReadSettings();
                                    return;
                                case 23:
                                    this.task.fragment.mControl.dissmiss(winType);
                                    this.task.fragment.mPresenter.shareBook();
                                    return;
                                case 24:
                                    this.task.fragment.mControl.dissmiss(winType);
                                    this.task.fragment.trackItemClick("负一屏", "下载");
                                    SensorsDataHelper.trackReaderOperation(this.task.fragment.getBookIdString(), "book", "顶部菜单操作", "下载");
                                    this.task.fragment.startChapterDownload();
                                    return;
                                default:
                                    switch (id) {
                                        case 40:
                                            this.task.fragment.mControl.dissmiss(winType);
                                            // As with id 1, the menu is dismissed at once and
                                            // WriteReviewTask runs 200 ms later on the fragment's
                                            // handler.
                                            this.task.fragment.getHandler().postDelayed(new WriteReviewTask(this), 200L);
                                            return;
                                        case 41:
                                            SensorsDataHelper.trackPageButton("click_Item", APP.getString(R.string.bookbrowser_read_title), "阅读页", "听书", null);
                                            // This uses the same listen preparation as id 9, but
                                            // it also starts TTS, and it neither sets the
                                            // red-point flag nor reports a TTS click.
                                            if (this.task.fragment.prepareListen(false)) {
                                                this.task.fragment.mControl.dissmiss(winType);
                                            } else {
                                                this.task.fragment.readMenuBar.closeWithoutAnimation();
                                            }
                                            SensorsDataHelper.trackReadContent();
                                            this.task.fragment.startTts();
                                            return;
                                        default:
                                            return;
                                    }
                            }
                    }
            }
        } else {
            // For id 6, the menu is dismissed before the search window opens.
            this.task.fragment.mControl.dissmiss(winType);
            this.task.fragment.showSearchWindow();
        }
    }
}
