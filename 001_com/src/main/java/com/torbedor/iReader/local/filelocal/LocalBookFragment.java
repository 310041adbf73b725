/*
 * Presents local book files on two pages of a pager that cannot be swiped. Page 0 lists the book
 * files returned by a background scan, grouped under title rows, and page 1 browses directories
 * starting from the storage roots. A bottom bar imports, deletes or selects all on the current
 * page or on the search results; in the presenter's wifi mode its main button instead uploads the
 * selected index items while a banner shows transfer progress. Imports, deletes and renames done
 * on one page are copied onto the other page's items by matching full paths, and callback results
 * reach the views through runnables posted to the fragment handler. loadLocalBooks needs the views
 * set up by onCreateView and assembleToolbar, since it builds the adapters and listeners on them.
 */
package com.torbedor.iReader.local.filelocal;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Slide.SlideManager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.ui.BookshelfDialogs;
import com.torbedor.iReader.bookshelf.ui.BookShelfActivityLauncher;
import com.torbedor.iReader.local.fileindex.FileIndexAdapter;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.local.fileindex.FileIndexListView;
import com.torbedor.iReader.local.fileindex.FileIndexManager;
import com.torbedor.iReader.local.fileindex.FileIndexMenuAdapter;
import com.torbedor.iReader.local.fileindex.FileIndexPathAdapter;
import com.torbedor.iReader.local.fileindex.FileIndexPopup;
import com.torbedor.iReader.local.fileindex.LocalFileScanner;
import com.torbedor.iReader.office.OfficeReaderHelper;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_HTML;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.WifiSendBookPresenter;
import com.torbedor.iReader.ui.view.OverScrollListView;
import com.torbedor.iReader.ui.view.widget.base.ViewUtil;
import com.torbedor.iReader.ui.view.widget.base.ZYMenuPopWindow;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYKeyListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.widget.BottomNavigationLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.bookfile.ActionCallback;
import app.filechooser.PathPopupWindow;

/**
 * Page 0 state is indexItems, indexAdapter and selectedIndexItem, page 1 state is fileItems,
 * fileAdapter and selectedFile, and search uses searchResults and searchAdapter. tabIndex picks
 * which page the bottom bar, sort menu and context menu act on. The visibility of viewPager tells
 * whether the search results currently stand in place of the pager.
 */
public class LocalBookFragment extends BaseFragment<WifiSendBookPresenter> {

    public static final String IS_FROM_WIFI_SEND_KEY = "IS_FROM_WIFISENDBOOK";
    public static final String WIFI_SERVER_URL_KEY = "WIFI_SERVER_URL";

    ////////// 子View布局 //////////
    private BottomNavigationLayout bottomBar; // 底部控制栏，根据当前模式切换显示

    /**
     * One progress dialog serves directory scans, imports and deletes. Dismissing it clears the
     * import and delete busy flags of both file managers, whether code closes it after a task or
     * the user closes it (see showFileProgressDialog).
     */
    private ProgressDialogHelper progressDialogHelper; // 扫描导入进度条
    /**
     * Built anew on each showTabMenu call; the dialog's dismiss listener sets it and tabDialog
     * back to null.
     */
    private TabMenu tabMenu;
    private ZYDialog tabDialog;

    /**
     * Root view of page 0, inflated in initViews and attached only when initData hands it to the
     * pager adapter.
     */
    private View indexBrowserView;
    private FileIndexListView fileIndexListView;

    /**
     * Adapter for page 0; initData creates it with no items, and the scan result listener fills
     * it.
     */
    private FileIndexAdapter indexAdapter;
    /**
     * Latest scan result, including the title rows that act as group headers; it is the list
     * handed to indexAdapter and the source that search() filters. Set to null at the start of
     * every scan until the new results arrive.
     */
    private ArrayList<FileIndexItem> indexItems;

    /**
     * Index item last tapped or long-pressed; the item menu, the context menu and
     * checkImportResult work on it.
     */
    private FileIndexItem selectedIndexItem;

    /**
     * Adapter for page 1, created with no items in initData and refilled after each directory
     * listing.
     */
    private FileListAdapter fileAdapter;
    /**
     * Current directory listing, or the list of storage roots. Label rows and directories are
     * skipped whenever its entries are matched against book paths.
     */
    private ArrayList<FileItem> fileItems;

    /**
     * File last tapped or long-pressed on page 1; the item menu, the context menu and
     * checkImportResult work on it.
     */
    private FileItem selectedFile;

    private ZYViewPager viewPager; // SD目录浏览和所有图书页面切换ViewPager
    /**
     * Root view of page 1, holding the file list and the path header.
     */
    private View fileBrowserView;
    private FileLocalListView fileListView;

    private TextView titleText;
    //SD 卡
    private LinearLayout headLayout;
    /**
     * Path header. Its text is a grey PATH_LABEL prefix followed by pathState.displayPath, and
     * tapping it opens the popup of ancestor directories.
     */
    private TextView pathText;
    /**
     * Tapping it runs goBack, which steps up one directory.
     */
    private TextView backText;

    /**
     * Current directory of page 1. path is the absolute path and is empty while the storage roots
     * are listed, displayPath is the path relative to rootPath shown in the header, and isRoot is
     * true on the roots list.
     */
    private PathState pathState;
    /**
     * Storage roots from FileUtil.getRootPaths, read in initData and listed by
     * showRootDirectories.
     */
    private String[] rootPaths;

    /**
     * Storage root that displayed paths are made relative to. It is set when a root entry is
     * tapped, reset to empty on returning to the roots list, and saved in onDestroy for the next
     * visit.
     */
    private String rootPath = "";

    /**
     * True between showSearchBar and hideSearchBar; while it is set, back and navigation presses
     * close the search bar first.
     */
    private boolean searchMode;
    /**
     * Search field found in assembleToolbar; every text change reruns search().
     */
    private EditText searchEdit;

    private ImageView clearButton;

    /**
     * Fetched the first time showSoftInput runs, so hideSoftInput does nothing until the search
     * bar has been opened once.
     */
    private InputMethodManager inputMethodManager;

    /**
     * Filtered index items. The same list object is cleared and refilled for each keyword, so the
     * search adapter keeps a single reference.
     */
    private ArrayList<FileIndexItem> searchResults; // 搜索结果

    /**
     * Shows the no-result message with the keyword formatted into it.
     */
    private TextView promptText; // 搜索时提示
    /**
     * Hands the search text to the presenter's launchSearch; initViews makes it visible when not
     * in wifi mode.
     */
    private TextView searchToBookcityButton;

    /**
     * No-result view for search, shown by updateSearchResultView when a keyword matches nothing.
     */
    private View notResultView;

    /**
     * Container of the search bar, animated in by showSearchBar and out by hideSearchBar.
     */
    private View searchLayout;

    /**
     * Shown while a scan runs and hidden when the scan listener delivers results.
     */
    private TextView loadingText; // 加载文字
    /**
     * Result list shown in place of the pager while a keyword is present.
     */
    private OverScrollListView searchListView;
    private FileIndexAdapter searchAdapter;
    /**
     * Last keyword passed to search(), kept for the no-result message.
     */
    private String searchKeyword;

    /**
     * Transfer banner of wifi mode. updateSendProgress slides it in on the first progress update,
     * and search() uses its visibility to decide whether to push the result list down.
     */
    private View wifiSendingView;

    /**
     * Scan paths passed to loadLocalBooks, stored as given.
     */
    private String[] rootArgs;

    /**
     * Set just before a book is opened from the index or search list. checkImportResult runs on
     * resume and uses it to check whether that book was added to the shelf.
     */
    private boolean fromIndexImport = false; // 目录浏览导入标志

    /**
     * Same role as fromIndexImport for books opened from the file list, the PDF update dialog or
     * the office reader.
     */
    private boolean fromFileImport = false; // 文件列表导入标志

    /**
     * Set by loadLocalBooks; until then the search menu item only shows a toast.
     */
    private boolean initialized;

    /**
     * Search button in the toolbar; tapping it filters with the current text and closes the
     * keyboard.
     */
    private View searchView;

    /**
     * 无数据空缺页
     */
    private View emptyView;

    /**
     * For page 1 it mirrors fileAdapter.selectedCount and is refreshed by message 808 and by
     * getSelectedCount. The bottom bar's page-1 import and delete run only while it is non-zero.
     */
    private int selectedCount; // 书架页文件选中数目
    /**
     * getSelectedCount stores the selected total of the index or search list here. The bottom
     * bar's page-0 import and delete run only while it is non-zero, and toggleSelectAllIndex
     * compares against it.
     */
    private int selectableCount; // 目录页选中的文件数目

    //菜单
    private ZYDialog sortDialog;

    /**
     * Looping icon animation of the transfer banner. It is created once while transfers run, then
     * cancelled and cleared when updateSendProgress sees the end.
     */
    private ValueAnimator sendingAnimator;

    /**
     * Built anew on each onMenuOpened call and cleared together with sortDialog on dismiss.
     */
    private SortMenu sortMenu;

    /**
     * File name to scroll to and highlight after a directory listing. It comes from the BookName
     * argument, is empty if that is absent, and is cleared by goBack.
     */
    private String bookName;

    /**
     * 0 selects the scanned index page and 1 the file browser, as getTabTitle shows. It is read
     * from the tab argument and saved in onSaveInstanceState.
     */
    private int tabIndex; // 当前页

    /**
     * Created on the first tap of a label row and set back to null on dismiss, so a dismissed
     * popup is rebuilt the next time.
     */
    private FileIndexPopup folderPopup; // 本地目录导航
    private FileIndexPopup indexPopup; // 全部图书快速导航

    /**
     * Creating the presenter here makes mPresenter available before onCreateView calls initViews,
     * which already asks it for the wifi mode and the sort type.
     */
    public LocalBookFragment() {
        setPresenter(new WifiSendBookPresenter(this));
    }

    /**
     * 初始化控件
     */
    private void initViews(View views) {

        // Both page views are inflated unattached here and join the layout only when initData
        // gives them to the pager adapter. In wifi mode the secondary bottom button is hidden, the
        // primary button becomes the send button and the cover gesture is turned off. Otherwise
        // the search-to-shelf button is shown and both lists are registered for context menus.
        viewPager = views.findViewById(R.id.viewpager);
        bottomBar = views.findViewById(R.id.llBottom);

        indexBrowserView = View.inflate(getActivity(), R.layout.file_browser_one, null);
        fileBrowserView = View.inflate(getActivity(), R.layout.file_browser_two, null);
        fileListView = fileBrowserView.findViewById(R.id.file_browser_list_id);
        fileListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        emptyView = indexBrowserView.findViewById(R.id.llNotResult);
        emptyView.setVisibility(View.INVISIBLE);
        headLayout = fileBrowserView.findViewById(R.id.file_local_head_fast);
        pathText = fileBrowserView.findViewById(R.id.local_path);
        backText = fileBrowserView.findViewById(R.id.local_back);
        fileIndexListView = indexBrowserView.findViewById(R.id.file_browser_list_id);
        if (mPresenter.isFromWifi()) {
            fileIndexListView.setScrollStyle(0);
        } else {
            fileIndexListView.setScrollStyle(2);
        }
        fileIndexListView.setListBackground(new ColorDrawable(Color.parseColor("#F5F5F5")));
        fileIndexListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The index list's first sort mode comes from the presenter's stored sort index for key 1;
        // the scan listener applies it again after each result.
        fileIndexListView.setSortMode(mPresenter.getSortTypeIndex(1));

        loadingText = indexBrowserView.findViewById(R.id.tvLoading);
        promptText = views.findViewById(R.id.tv_prompt);
        searchToBookcityButton = views.findViewById(R.id.bt_search_to_bookcity);
        searchLayout = views.findViewById(R.id.search_layout);

        // With a gradient window theme the search bar stays transparent; otherwise it takes the
        // title bar background.
        if (!ThemeManager.getInstance().getBoolean(R.bool.theme_window_background_gradient)) {
            searchLayout.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
        } else {
            searchLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        // On API levels below 16 the search layout starts invisible.
        if (Build.VERSION.SDK_INT < 16) {
            searchLayout.setVisibility(View.INVISIBLE);
        }
        searchListView = views.findViewById(R.id.lv_search_books);
        searchListView.setScrollStyle(2);
        wifiSendingView = views.findViewById(R.id.wifi_sending);

        // The title bar follows the fragment's immersive setting.
        ZYToolbar headtoobar = views.findViewById(R.id.titlebar_stub);
        headtoobar.setStatusBarEnabled(getIsImmersive());

        notResultView = views.findViewById(R.id.llNotResult);
        notResultView.setVisibility(View.GONE);
        // In wifi mode the screen only picks files to upload, so the delete button is hidden and
        // no context menus are registered.
        if (mPresenter.isFromWifi()) {
            bottomBar.getSecondaryButton().setVisibility(View.GONE);
            bottomBar.getPrimaryButton().setText(R.string.wifi_client_send_book);
            getCoverFragmentManager().setGuestureEnable(false);
        } else {
            searchToBookcityButton.setVisibility(View.VISIBLE);
            registerForContextMenu(fileListView);
            registerForContextMenu(fileIndexListView);
        }
    }

    /**
     * 更新底部控制栏状态
     */
    private void updateBottomBar() {
        // getSelectedCount runs first and also refreshes the cached selectedCount or
        // selectableCount field. The number shown is capped at three digits, so 1200 selected
        // shows 999. Both buttons are enabled only while something is selected. The select-all
        // label turns into cancel when the selected total equals getSelectableCount, for example 5
        // of 5; with nothing selectable it stays select-all.
        int totalSelect = getSelectedCount();
        if (totalSelect == 0) {
            bottomBar.setCountText(String.valueOf(0));
            bottomBar.getPrimaryButton().setEnabled(false);
            bottomBar.getSecondaryButton().setEnabled(false);
        } else {
            if (totalSelect > 999) {
                bottomBar.setCountText(String.valueOf(999));
            } else {
                bottomBar.setCountText(String.valueOf(totalSelect));
            }
            bottomBar.getPrimaryButton().setEnabled(true);
            bottomBar.getSecondaryButton().setEnabled(true);
        }
        int selectableCount = getSelectableCount();

        // 是否是全选
        if (selectableCount > 0) {
            boolean isFull = (totalSelect == selectableCount);
            if (isFull) {
                bottomBar.setSelectAllText(APP.getString(R.string.public_cancel_select_all));
            } else {
                bottomBar.setSelectAllText(APP.getString(R.string.public_select_all));
            }
        } else {
            bottomBar.setSelectAllText(APP.getString(R.string.public_select_all));
        }

    }

    /**
     * @param type 是否已导入
     */
    private void showItemMenu(View view, int x, int y, final boolean isIndex, boolean type) {
        // Pops a menu 120dp wide at the touch point; type picks which entries IMenu offers. Each
        // action wraps the single selected item in a list and reuses the bulk paths with
        // fromDialog true, so the menu and the bottom bar share the same confirm, import and
        // delete code.
        ZYMenuPopWindow menuPopWindow = new ZYMenuPopWindow(null, Util.dipToPixel2(getActivity(), 120), ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopWindow.setMenuItems(IMenu.initLocalBookMenu(type));
        menuPopWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu item id, not the row position, picks the action.
                switch ((int) id) {
                    case 1: // 导入
                        if (isIndex) {
                            if (selectedIndexItem != null) {
                                ArrayList<FileIndexItem> items = new ArrayList<>();
                                items.add(selectedIndexItem);
                                confirmImportIndexItems(items, true);
                            }
                        } else {
                            if (selectedFile != null) {
                                ArrayList<FileItem> files = new ArrayList<>();
                                files.add(selectedFile);
                                confirmImportFiles(files, true);
                            }
                        }
                        break;
                    case 2: // 重命名
                        if (isIndex) {
                            if (selectedIndexItem != null) {
                                renameIndexFile();
                            }
                        } else {
                            if (selectedFile != null) {
                                renameLocalFile();
                            }
                        }
                        break;
                    case 3: // 删除
                        if (isIndex) {
                            if (selectedIndexItem != null) {
                                ArrayList<FileIndexItem> indexItems = new ArrayList<>();
                                indexItems.add(selectedIndexItem);
                                deleteIndexItems(indexItems, true);
                            }
                        } else {
                            if (selectedFile != null) {
                                ArrayList<FileItem> files = new ArrayList<>();
                                files.add(selectedFile);
                                deleteFiles(files, true);
                            }
                        }
                        break;
                    default:
                        break;
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        // Placed at absolute x and y offsets from the top-left corner, using the touch coordinates
        // the list recorded.
        menuPopWindow.show(view, Gravity.TOP | Gravity.LEFT, x, y);
    }

    /**
     * 打开文件，根据类型选择调用合适接口
     */
    private void openBook(FileItem item) {
        openBook(item.mBookType, item.getFullPath());
    }

    /**
     * Index items open the same way as files, by book type and full path.
     */
    private void openBook(FileIndexItem item) {
        openBook(item.mBookType, item.getFullPath());
    }

    /**
     * Chooses the reader by book type. CHM and HTML go to the HTML reader, PDF needs its plugin,
     * office files go to the office helper, and every other type opens in the text reader. Nothing
     * opens when Util.toastSdcard reports a storage problem.
     */
    private void openBook(final int bookType, final String fullPath) {
        if (Util.toastSdcard()) return;

        Class cls;
        // HTML打开方式
        if (FileItem.isCHM(bookType) || FileItem.isHTML(bookType)) {
            cls = Activity_BookBrowser_HTML.class;
        } else if (FileItem.isPDF(bookType)) {
            // Without the PDF plugin the user is offered an install and nothing opens.
            boolean isInstalled = PluginManager.isInstall("pluginwebdiff_pdf");
            if (!isInstalled) {
                FileLocalManager.getInstance().showInstallPdfPluginDialog(getActivity());
                return;
            }
            // When an update confirmation is pending, opening is left to the dialog callback and
            // the method returns at once.
            boolean showNotify = SlideManager.getInstance().needsUpdateConfirm();
            if (showNotify) {
                final ArrayMap<String, String> map = new ArrayMap<>();
                String message = APP.getString(R.string.tip_confirm_update_pdf);
                APP.showDialog(APP.getString(R.string.update_tip), message, R.array.alert_btn_d, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int which, Object obj) {
                        // Button 1 closes the dialog without opening. Button 11 starts the PDF
                        // plugin through Plugin.startPluginPDF, and any other button loads the
                        // plugin's latest version and opens the file directly.
                        if (which == 1) return;
                        if (which == 11) {
                            map.put("tg", "1");
                            Plugin.startPluginPDF(APP.getCurrActivity());
                        } else {
                            map.put("tg", "0");
                            try {
                                PluginManager.loadLastVersionDiffPlugin("pluginwebdiff_pdf");
                                Class pdfClass = IreaderApplication.getInstance().getClassLoader().loadClass("com.torbedor.iReader.PDF2.ui.ActivityPDF2");
                                FileLocalManager.getInstance().openFile(getActivity(), bookType, fullPath, pdfClass);
                                // Marked as a file-list open, so checkImportResult looks at
                                // selectedFile on return.
                                fromFileImport = true;
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, null);
                return;
            }
            // The reader class is loaded by name once the plugin is loaded; any failure is logged
            // and the book is not opened.
            try {
                PluginManager.loadLastVersionDiffPlugin("pluginwebdiff_pdf");
                cls = IreaderApplication.getInstance().getClassLoader().loadClass("com.torbedor.iReader.PDF2.ui.ActivityPDF2");
            } catch (Throwable e) {
                e.printStackTrace();
                return;
            }
        } else if (FileItem.isOffice(bookType)) {
            //必须安装OFFICE插件
            if (!PluginFactory.createPlugin("plugin_office").isInstall(0.0, false)) {
                // Without the office plugin only the plugin dialog is shown. Both branches return,
                // because office files bypass FileLocalManager.openFile.
                BookShelfActivityLauncher.showOfficePluginDialog();
            } else {
                OfficeReaderHelper.openBookWithSource(fullPath, 4);
                fromFileImport = true;
            }
            return;
        } else {
            cls = Activity_BookBrowser_TXT.class;
        }
        // Every branch that did not return ends here with its chosen reader class.
        FileLocalManager.getInstance().openFile(getActivity(), bookType, fullPath, cls);
    }

    /**
     * 打开文件返回后，同步导入状态
     */
    private void checkImportResult() {
        // Only one flag is handled per call, and it is cleared before the lookup, so an open with
        // no selection still uses it up. If the shelf database now holds a book for the opened
        // path, the item is marked imported and deselected, and the adapter's selected count drops
        // by one if the item had been selected. The first matching item in the other page's list
        // is then updated the same way.
        BookItem bookItem = null;
        if (fromIndexImport) {
            fromIndexImport = false;
            if (selectedIndexItem != null) {
                bookItem = DBAdapter.getInstance().queryBook(selectedIndexItem.mFilePath);
            }
            if (bookItem != null) {
                selectedIndexItem.mIsImport = true;
                boolean selected = selectedIndexItem.mSelect;
                selectedIndexItem.mSelect = false;
                if (indexAdapter != null) {
                    indexAdapter.decreaseSelectedCount(selected ? 1 : 0);
                    indexAdapter.notifyDataSetChanged();
                }
                // 同步更新本地浏览器
                if (fileItems != null && fileItems.size() > 0) {
                    for (FileItem item : fileItems) {
                        if (item.isLabel() || item.isDirectory()) continue;
                        String path = item.getFullPath();
                        if (path != null) {
                            if (path.equals(bookItem.mFile)) {
                                item.mImport = true;
                                boolean selected2 = item.mSelected;
                                item.mSelected = false;
                                if (fileAdapter != null) {
                                    fileAdapter.adjustSelectedCount(selected2 ? 1 : 0);
                                    fileAdapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    }
                }
            }
        } else if (fromFileImport) {
            fromFileImport = false;
            if (selectedFile != null) {
                bookItem = DBAdapter.getInstance().queryBook(selectedFile.getFullPath());
            }
            if (bookItem != null) {
                selectedFile.mImport = true;
                boolean selected = selectedFile.mSelected;
                selectedFile.mSelected = false;
                if (fileAdapter != null) {
                    fileAdapter.adjustSelectedCount(selected ? 1 : 0);
                    fileAdapter.notifyDataSetChanged();
                }
                // 同步更新目录列表
                if (indexItems != null && indexItems.size() > 0) {
                    for (FileIndexItem item : indexItems) {
                        if (item.isTitle()) continue;
                        String path = item.mFilePath;
                        if (path != null) {
                            if (path.equals(bookItem.mFile)) {
                                item.mIsImport = true;
                                boolean selected2 = item.mSelect;
                                item.mSelect = false;
                                if (indexAdapter != null) {
                                    indexAdapter.decreaseSelectedCount(selected2 ? 1 : 0);
                                    indexAdapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * An empty or null result list hides the list and shows the no-result view, with the keyword
     * formatted into its prompt; otherwise the list is shown. The click listener only records the
     * tap for tracking.
     */
    private void updateSearchResultView() {
        if (searchResults == null || searchResults.size() <= 0) {
            searchListView.setVisibility(View.GONE);
            notResultView.setVisibility(View.VISIBLE);
            notResultView.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            String text = String.format(APP.getString(R.string.search_no_data), searchKeyword);
            promptText.setText(text);
        } else {
            searchListView.setVisibility(View.VISIBLE);
            notResultView.setVisibility(View.GONE);
        }
    }

    /**
     * 目录页重命名
     */
    private void renameIndexFile() {

        // After the rename dialog finishes, the rename is copied to the file list by matching
        // file.mFilePath, and the index adapter is given the renamed item's new path.
        FileIndexManager.getInstance().showRenameDialog(getActivity(), selectedIndexItem, new FileIndexManager.OnFileUpdatedListener() {
            @Override
            public void onFileUpdated(FileIndexItem file, String newPath) {
                if (file != null) {
                    notifyFileBookChanged(file.mFilePath, newPath);
                }
                if (indexAdapter != null) {
                    indexAdapter.updateItemPath(file, newPath);
                }
            }
        });
    }

    /**
     * 本地文件重命名
     */
    private void renameLocalFile() {

        // After the rename dialog finishes, the file's absolute path is used to find and update
        // the matching index item, and the file adapter stores the new path.
        FileLocalManager.getInstance().resolveFileTitle(getActivity(), selectedFile, new FileLocalManager.FileSetListener() {

            @Override
            public void onFileSet(FileItem file, String newPath) {
                if (file != null) {
                    if (file.mFile != null) {
                        notifyIndexBookChanged(file.mFile.getAbsolutePath(), newPath);
                    }
                }
                if (fileAdapter != null) {
                    fileAdapter.setItemFile(file, newPath);
                }
            }
        });
    }

    /**
     * 根据 keyword 过滤目录列表
     *
     * @param key
     */
    private void search(String key) {
        // Filters indexItems into searchResults. An empty keyword brings the pager back and
        // returns. Any other keyword hides the pager, rebuilds the results and shows them or the
        // no-result view, then refreshes the bottom bar so it counts the search results.
        searchKeyword = key;
        // While the transfer banner shows, the result list and the no-result view are pushed down
        // 39dp so the banner does not cover them.
        if (wifiSendingView.getVisibility() == View.VISIBLE) {
            int marginTop = Util.dipToPixel(getActivity(), 39);
            if (searchListView != null) {
                searchListView.setHeaderOffset(marginTop);
                searchListView.setTranslationY(marginTop);
            }
            if (notResultView != null) {
                notResultView.setPadding(notResultView.getPaddingLeft(), marginTop, notResultView.getPaddingRight(), notResultView.getPaddingBottom());
            }
        }
        // 关键字为空的时候，清空查询状态
        if (TextUtils.isEmpty(key)) {
            viewPager.setVisibility(View.VISIBLE);
            searchListView.setVisibility(View.GONE);
            notResultView.setVisibility(View.GONE);
            updateBottomBar();
            if (tabIndex == 0 && indexAdapter != null) {
                indexAdapter.notifyDataSetChanged();
            }
            return;
        }
        viewPager.setVisibility(View.INVISIBLE);
        searchListView.setVisibility(View.GONE);
        notResultView.setVisibility(View.GONE);

        if (searchResults == null) {
            searchResults = new ArrayList<>();
        } else {
            searchResults.clear();
        }
        // Title rows are skipped. A file name matches case-sensitively, while the mPY field is
        // compared with the keyword in upper case. Key 'ab' therefore matches the name 'ab.txt' or
        // an mPY of 'ABC', but not the name 'AB.txt' unless its mPY contains 'AB'.
        for (FileIndexItem item : indexItems) {
            if (item.isTitle()) continue;
            if (!TextUtils.isEmpty(item.mFileName)) {
                if (item.mFileName.contains(key) || (!TextUtils.isEmpty(item.mPY) && item.mPY.contains(key.toUpperCase()))) {
                    searchResults.add(item);
                }
            }
        }
        // The adapter is created on the first search; later searches only give it the new keyword
        // and the refilled list.
        if (searchAdapter == null) {
            searchAdapter = new FileIndexAdapter(getActivity(), searchResults, getHandler(), 0, mPresenter);
            searchAdapter.setKeyword(key);
            searchListView.setAdapter(searchAdapter);
        } else {
            searchAdapter.setKeyword(key);
            searchAdapter.setItems(searchResults);
        }
        if (!TextUtils.isEmpty(key)) {

            updateSearchResultView();
        } else {
            searchListView.setVisibility(View.VISIBLE);
            notResultView.setVisibility(View.GONE);
        }
        // 搜索结果选择情况
        updateBottomBar();
    }

    /**
     * Clears page 0 and shows the loading text before starting the scan; results come back through
     * the LocalFileScanner listener set in initListeners. selectableCount is zeroed because the
     * old index list is gone.
     */
    private void startIndexScan(String[] path) {
        loadingText.setVisibility(View.VISIBLE);
        fileIndexListView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
        indexItems = null;
        indexAdapter.setItems(null);
        updateBottomBar();

        selectableCount = 0;
        // 更新底部状态
        updateBottomBar();

        FileIndexManager.getInstance().startScan(mPresenter.isFromWifi(), path);
    }

    /**
     * Lists pathState.path on page 1; wifi mode has no file page, so it returns at once. The scan
     * runs through FileLocalManager with the rescan flag, and both callbacks post their UI work to
     * the handler. When the scan finishes, the progress dialog closes, the adapter gets the new
     * items, the stored fileSortType (default 2) is applied, and the list scrolls to the entry
     * named bookName or to the top.
     */
    private void loadDirectory(boolean rescan) {
        if (mPresenter.isFromWifi()) return;
        selectedCount = 0;
        updateBottomBar();
        // The label is wrapped in a grey font tag and rendered with Html.fromHtml together with
        // the display path; the same header is built wherever the path changes.
        String bull = String.format("<font color=#666666>"
                + PathState.PATH_LABEL + "</font>");
        pathText.setText(Html.fromHtml(bull + pathState.displayPath));
        FileLocalManager.getInstance().scanDirectory(pathState.path, getHandler(), new FileScanTask.ScanListener() {

            @Override
            public void onItemFound(FileItem arg0, int arg1) {
            }

            @Override
            public void onScanFinished(final ArrayList<FileItem> items, boolean scanning) {

                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialogHelper.dismissDialog();
                        fileItems = items;
                        fileAdapter.replaceItemsAndRefresh(fileItems);
                        int fileSortType = SPHelper.getInstance().getInt("fileSortType", 2);
                        fileListView.setMode(fileSortType);
                        onPageReady();
                        if (!StringUtil.isEmpty(bookName)) {
                            // Looks for the first entry whose file name equals bookName and places
                            // the list one row above it.
                            int selection = items == null ? 0 : items.size();
                            for (int i = 0; i < selection; i++) {
                                File acu = items.get(i).mFile;
                                if (acu != null && acu.getName().equals(bookName)) {
                                    fileListView.setSelection(i - 1);
                                    break;
                                }
                            }
                        } else {
                            fileListView.setSelection(0);
                        }
                        //更新底部状态
                        updateBottomBar();
                    }
                });
            }

            @Override
            public void onScanStart(final boolean isUserScan) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isUserScan) {
                            String msg = APP.getString(R.string.tip_serch_book);
                            showFileProgressDialog(msg);
                        }
                    }
                });
            }

        }, rescan);
    }

    /**
     * 切换到浏览第一层目录
     */
    private void showRootDirectories() {
        // Shows the storage roots on page 1 as items flagged mIsRoot, so tapping one sets
        // rootPath. The header is updated before the null check, so with no root paths the header
        // changes but the list keeps its old items. Roots are sorted with the comparator for the
        // stored fileSortType, and sort type 2, the name order, also groups them under title
        // labels.
        if (mPresenter.isFromWifi()) return;
        selectedCount = 0;
        String bull = String.format("<font color=#666666>"
                + PathState.PATH_LABEL + "</font>");
        pathText.setText(Html.fromHtml(bull + pathState.displayPath));
        final ArrayList<FileItem> roots = new ArrayList<FileItem>();
        if (rootPaths == null) return;
        for (int i = 0; i < rootPaths.length; ++i) {
            FileItem item = new FileItem(new File(rootPaths[i]));
            item.mIsRoot = true;
            roots.add(item);
        }

        fileItems = roots;
        int sortType = SPHelper.getInstance().getInt("fileSortType", 2);
        Comparator<FileItem>
                delegate = FileComparators.getComparator(sortType, false);
        if (fileItems != null && !fileItems.isEmpty() && delegate != null) {
            Collections.sort(roots, delegate);
            if (sortType == 2) {
                FileLocalManager.getInstance().groupByTitle(fileItems);
            }
        }
        fileAdapter.replaceItemsAndRefresh(fileItems);
        fileListView.setMode(sortType);
        onPageReady();
        updateBottomBar();
    }

    /**
     * 目录页全选或取消全选
     *
     * @return 0：取消全选，1：全选
     */
    private int toggleSelectAllIndex() {
        // While the pager shows, a second press clears the selection when getSelectableCount
        // equals selectableCount, which getSelectedCount set to the selected total. For example, 7
        // selectable and 7 selected deselects all and returns 0. In search mode the same check
        // uses the search adapter. The method returns 1 otherwise, including when search is active
        // but no search adapter exists yet.
        int viewIndex = viewPager.getVisibility();
        if (viewIndex == View.VISIBLE) {
            // 已经全选时，再次点击全选，是取消全选操作
            if (getSelectableCount() == selectableCount) {
                indexAdapter.deselectAll();
                return 0;
            }
            indexAdapter.selectAll();
        } else if (searchAdapter != null) {
            if (getSelectableCount() == getSelectedCount()) {
                searchAdapter.deselectAll();
                return 0;
            }
            searchAdapter.selectAll();
        }
        return 1;
    }

    /**
     * 本地文件页全选或取消全选
     *
     * @return 0：取消全选，1：全选
     */
    private int toggleSelectAllFiles() {
        // The same toggle for page 1, comparing the unimported files with selectedCount. With 4
        // unimported and 4 selected it clears the selection and returns 0; with 4 and 3 it selects
        // every importable file and returns 1.
        int viewIndex = viewPager.getVisibility();
        if (viewIndex == View.VISIBLE) {
            // 已经全选时，再次点击全选，是取消全选操作
            if (fileAdapter.countUnimportedFiles() == selectedCount) {
                fileAdapter.clearSelection();
                return 0;
            }
            fileAdapter.selectAllImportable();
        } else if (searchAdapter != null) {
            if (getSelectableCount() == getSelectedCount()) {
                searchAdapter.deselectAll();
                return 0;
            }
            searchAdapter.selectAll();
        }
        return 1;
    }

    /**
     * 显示文件浏览器上方导航目录结构
     */
    private void showPathPopup() {
        // Builds a dropdown of the current directory and its ancestors, shown below the path
        // header. The walk stops before '/', before an unreadable directory and before rootPath
        // itself. With rootPath /a and path /a/b/c it adds c at level 1 and b at level 0, then
        // stops at /a, so finalPos is -1.
        final PathPopupWindow popup = new PathPopupWindow(ViewUtil.inflateView(getActivity(), R.layout.file_local_path_tree), null,
                getActivity().getApplication(), false);

        File parent = new File(pathState.path);
        boolean valid = parent.exists();
        String aimPath;
        // count and finalPos step downward (1, 0, -1, …) as the walk climbs toward the root, and
        // each item is added with it as its level. finalPos ends as the level of the last ancestor
        // added, and that value is then handed to setSelection.
        int count = 1, finalPos = 0;
        while (valid) {
            aimPath = parent.getAbsolutePath();
            boolean readable = FileUtil.isReadableDir(aimPath);
            if (aimPath.equals("/") || !readable) {
                break;
            }
            if (aimPath.equals(rootPath)) {
                break;
            }

            PathPopupWindow.PathItem item = new PathPopupWindow.PathItem();
            item.title = parent.getName();
            item.level = count;
            item.path = aimPath;
            popup.addItem(item, true);
            parent = parent.getParentFile();
            valid = parent != null && parent.exists();
            finalPos = count - 1;
            count = finalPos;
        }
        popup.setPathSelectListener(new PathPopupWindow.PathSelectListener() {

            @Override
            public void onPathSelected(PathPopupWindow.PathItem item) {
                // A path that no longer exists falls back to the book directory, and choosing the
                // book directory resets rootPath to external storage. An unreadable target or an
                // empty rootPath switches to the roots list. Otherwise the header shows the path
                // relative to rootPath and the directory is listed again with a rescan.
                popup.dismiss();
                File selected = new File(item.path);
                String aimPath;
                if (!selected.exists()) {
                    aimPath = PATH.getBookDir();
                } else {
                    aimPath = item.path;
                }
                pathState.path = aimPath;

                if (aimPath.equals(PATH.getBookDir())) {
                    rootPath = Environment.getExternalStorageDirectory().toString();
                }

                if (!FileUtil.isReadableDir(aimPath)) {
                    pathState.displayPath = File.separator;
                    pathState.path = "";
                    pathState.isRoot = true;
                    rootPath = "";
                    String bull = String.format("<font color=#666666>"
                            + PathState.PATH_LABEL + "</font>");
                    pathText.setText(Html.fromHtml(bull + pathState.displayPath));
                    showRootDirectories();
                } else {
                    if ("".equalsIgnoreCase(rootPath)) {
                        pathState.displayPath = File.separator;
                        pathState.path = "";
                        pathState.isRoot = true;
                        rootPath = "";
                        String bull = String.format("<font color=#666666>"
                                + PathState.PATH_LABEL + "</font>");
                        pathText.setText(Html.fromHtml(bull + pathState.displayPath));
                        showRootDirectories();
                    } else {
                        String temp = FileUtil.getRelativePath(rootPath, aimPath);
                        pathState.displayPath = temp;
                        pathState.path = aimPath;
                        pathState.isRoot = false;
                        String bull = String.format("<font color=#666666>"
                                + PathState.PATH_LABEL + "</font>");
                        pathText.setText(Html.fromHtml(bull + pathState.displayPath));
                        loadDirectory(true);
                    }
                }
            }
        });
        // Items are refreshed and the selection is set before showing, so the popup opens on the
        // level computed by the walk.
        popup.refreshItems();
        popup.setSelection(finalPos);
        popup.showAsDropDown(headLayout);
    }

    /**
     * Shows the initial empty state of page 0, not the search variant of the same layout.
     */
    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.findViewById(R.id.llNotResult_search).setVisibility(View.GONE);
        emptyView.findViewById(R.id.llNotResult_init).setVisibility(View.VISIBLE);
    }

    /**
     * The dismiss listener clears the importing and deleting flags of both FileLocalManager and
     * FileIndexManager, so the flags are reset whenever the dialog goes away.
     */
    private void showFileProgressDialog(String text) {
        progressDialogHelper.showDialog(text, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                FileLocalManager.getInstance().importing = false;
                FileLocalManager.getInstance().deleting = false;
                FileIndexManager.getInstance().mImporting = false;
                FileIndexManager.getInstance().mDeleting = false;
            }
        });
    }

    /**
     * Opens a small menu at the top-left for switching pages. TabMenu gets 0 when the current
     * title is the page-0 title and 1 otherwise. Picking a tab closes the dialog, stores tabIndex,
     * refreshes the bottom bar and the title, and switches the pager without animation. The dialog
     * is created only when none exists, and its dismiss listener clears both fields, so the next
     * call builds it again with a fresh menu.
     */
    @SuppressWarnings("deprecation")
    private void showTabMenu(final TextView label) {

        if (APP.getString(R.string.local_book_bar_menu_right).equals(getTabTitle(tabIndex))) {
            tabMenu = new TabMenu(getActivity(), 0);
        } else {
            tabMenu = new TabMenu(getActivity(), 1);
        }
        tabMenu.setListener(new TabMenu.TabSwitchListener() {
            private void selectTab(int index) {
                tabDialog.dismiss();
                tabIndex = index;
                updateBottomBar();
                LocalBookFragment.this.onPageReady();
                label.setText(getTabTitle(tabIndex));
                viewPager.setCurrentItem(tabIndex, false);
            }

            @Override
            public void onFileTabSelected() {
                selectTab(1);
            }

            @Override
            public void onIndexTabSelected() {
                selectTab(0);
            }
        });

        if (tabDialog == null) {
            tabDialog = ZYDialog.newDialog(getActivity())
                    .setTheme(R.style.search_Dialog)
                    .setWindowFormat(PixelFormat.TRANSLUCENT)
                    .setAnimationId(R.style.Animation_bookshelfAddAnim)
                    .setGravity(Gravity.TOP | Gravity.LEFT)
                    .setTransparent(true)
                    .setDimAmount(0.0f)
                    .setWindowWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setRootView(tabMenu.getRootView())
                    .setOffsetX(Util.dipToPixel2(getActivity(), 3))
                    .setOffsetY(Util.dipToPixel2(getActivity(), 6))
                    .setOnZYKeyCallbackListener(new OnZYKeyListener() {
                        @Override
                        public boolean onKeyCallback(ZYDialog zyDialog, int keyCode, KeyEvent event) {
                            // The menu key closes the dialog on key up, since KeyEvent.ACTION_UP
                            // is 1; other keys fall through.
                            if (tabDialog != null && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                                if (1 == event.getAction()) {
                                    tabDialog.dismiss();
                                    return true;
                                }
                            }
                            return false;
                        }
                    })
                    .create();

            tabDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    tabMenu = null;
                    tabDialog = null;
                }
            });
        }
        tabDialog.show();
    }

    /**
     * 设置搜索框Focus
     */
    private void showSoftInput() {
        // The field must be focusable in touch mode and focused before showSoftInput can attach
        // the keyboard to it. The input manager is stored here for hideSoftInput.
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(searchEdit, 0);
    }

    /**
     * Does nothing when no sort dialog exists.
     */
    private void dismissSortDialog() {
        if (sortDialog != null) {
            sortDialog.dismiss();
        }
    }

    /**
     * 更新目录文件
     *
     * @param path
     * @param name
     */
    private void notifyIndexBookChanged(String path, String name) {
        // Asks FileIndexManager to update the index item whose path matches, then invalidates the
        // index adapter on the handler so every row is rebuilt.
        FileIndexManager.getInstance().updateFileItem(path, indexItems, name, new FileIndexManager.OnFileUpdatedListener() {
            @Override
            public void onFileUpdated(FileIndexItem file, String newPath) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (indexAdapter != null) {
                            indexAdapter.notifyDataSetInvalidated();
                        }
                    }
                });
            }
        });
    }

    /**
     * 更新本地文件列表中对应的文件
     */
    private void notifyFileBookChanged(String path, String newPath) {

        // Asks FileLocalManager to rename the matching entry in fileItems, then refreshes the file
        // adapter on the handler.
        FileLocalManager.getInstance().renameFile(path, fileItems, newPath, new FileLocalManager.FileSetListener() {
            @Override
            public void onFileSet(FileItem file, String name) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (fileAdapter != null) {
                            fileAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    /**
     * 目录页导入确认
     *
     * @param fromDialog true：来自弹出菜单操作
     *                   false：底部栏点击操作
     */
    private void confirmImportIndexItems(final ArrayList<FileIndexItem> filters, final boolean fromDialog) {

        // Shows the add-to-shelf confirmation. On button 11 it records an addBkshelf event with
        // pos 0 and the names joined by commas, such as 'a.txt,b.txt', then imports with the
        // dialog's result as the flag. The whole list is passed on, so from the bottom bar it is
        // every item of the adapter or of the search results.
        BookshelfDialogs.showConfirmDialog(getActivity(), APP.getString(R.string.tanks_tip), APP.getString(R.string.local_book_import_dir_content), new IDefaultFooterListener() {
            @Override
            public void onEvent(int which, Object obj) {
                if (which == 11) {
                    final ArrayMap<String, String> dialogmap = new ArrayMap<String, String>();
                    dialogmap.put("pos", "0");
                    StringBuilder sb = new StringBuilder();
                    if (filters != null && filters.size() > 0) {
                        for (int i = 0; i < filters.size(); i++) {
                            FileIndexItem item = filters.get(i);
                            if (i == 0) {
                                sb.append(item.mFileName);
                            } else {
                                sb.append("," + item.mFileName);
                            }
                        }
                    }
                    dialogmap.put("bid", sb.toString());
                    BEvent.event("addBkshelf", dialogmap);
                    // obj is cast to Boolean and unboxed, so the dialog must deliver a non-null
                    // Boolean with button 11.
                    importIndexItems(filters, fromDialog, (Boolean) obj);
                }
            }
        });

    }

    /**
     * 目录导入
     */
    private void importIndexItems(final ArrayList<FileIndexItem> filters, boolean fromDialog, boolean flag) {
        // onImportDone first marks the matching page-1 files imported and deselected, then posts
        // the UI work. The progress dialog closes, a toast reports the count, all three adapters
        // recount their selections, and an mu0104 event records the count with tg 0. onImportStart
        // posts the progress dialog.
        FileIndexManager.getInstance().importFiles(filters, new FileIndexManager.ImportCallback() {
            @Override
            public void onImportDone(ArrayList<FileIndexItem> items, final int count) {
                // Each imported item is matched by full path against files that are neither labels
                // nor directories; the inner loop stops at the first match.
                if (items != null && fileItems != null) {
                    for (FileIndexItem i : items) {
                        for (FileItem fi : fileItems) {
                            if (fi.isLabel() || fi.isDirectory()) continue;
                            String fp = fi.getFullPath();
                            if (fp != null) {
                                if (fp.equals(i.mFilePath)) {
                                    fi.mImport = true;
                                    fi.mSelected = false;
                                    break;
                                }
                            }
                        }
                    }
                }

                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialogHelper.dismissDialog();
                        // The toast text is HTML with the imported count filled in.
                        APP.showToast(Html.fromHtml(String.format(APP.getString(R.string.file_tip_add2shelf), count)));
                        if (indexAdapter != null) {
                            indexAdapter.updateSelectedCount();
                        }
                        if (fileAdapter != null) {// 更新本地浏览器
                            fileAdapter.countSelectedImportable();
                        }
                        if (searchAdapter != null) {
                            searchAdapter.updateSelectedCount();
                        }

                        ArrayMap<String, String> map = new ArrayMap<String, String>();
                        map.put("set", String.valueOf(count));
                        map.put("tg", String.valueOf(0));
                        BEvent.event("mu0104", map);
                    }
                });
            }

            @Override
            public void onImportStart() {

                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        String msg = APP.getString(R.string.tip_add_book);
                        showFileProgressDialog(msg);
                    }
                });

            }
        }, fromDialog, flag);
    }

    /**
     * @param filelist
     * @param fromDialog true：来自弹出菜单操作
     *                   false：底部栏点击操作
     */
    private void confirmImportFiles(final ArrayList<FileItem> filelist, final boolean fromDialog) {

        // The same confirmation as for index items, but it records pos 1 and imports files from
        // page 1.
        BookshelfDialogs.showConfirmDialog(getActivity(), APP.getString(R.string.tanks_tip), APP.getString(R.string.local_book_import_dir_content), new IDefaultFooterListener() {
            @Override
            public void onEvent(int which, Object obj) {
                if (which == 11) {
                    final ArrayMap<String, String> dialogmap = new ArrayMap<String, String>();
                    dialogmap.put("pos", "1");
                    StringBuilder sb = new StringBuilder();
                    if (filelist != null && filelist.size() > 0) {
                        for (int i = 0; i < filelist.size(); i++) {
                            FileItem item = filelist.get(i);
                            if (i == 0) {
                                sb.append(item.mFileName);
                            } else {
                                sb.append("," + item.mFileName);
                            }
                        }
                    }
                    dialogmap.put("bid", sb.toString());
                    BEvent.event("addBkshelf", dialogmap);
                    importFiles(filelist, fromDialog, (Boolean) obj);
                }
            }
        });
    }

    /**
     * 本地文件导入
     */
    private void importFiles(final ArrayList<FileItem> filelist, boolean fromDialog, boolean flag) {

        // Mirrors importIndexItems for page 1. onImported marks the matching index items imported
        // and deselected, then posts the same dialog, toast and recount steps, recording tg 1.
        FileLocalManager.getInstance().importBooks(filelist, new FileLocalManager.ImportListener() {
            @Override
            public void onItemAdded(FileItem file) {

            }

            @Override
            public void onImported(ArrayList<FileItem> items, final int count) {
                // For each imported file the index list is searched for an equal path; title rows
                // are skipped and the search stops at the first match.
                if (indexItems != null && items != null) {
                    for (FileItem fi : items) {
                        if (fi.isLabel() || fi.isDirectory()) continue;
                        String fp = fi.getFullPath();
                        if (fp != null) {
                            for (FileIndexItem ii : indexItems) {
                                String ip = ii.mFilePath;
                                if (ii.isTitle()) continue;
                                if (ip != null) {
                                    if (fp.equals(ip)) {
                                        ii.mIsImport = true;
                                        ii.mSelect = false;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialogHelper.dismissDialog();
                        APP.showToast(Html.fromHtml(String.format(APP.getString(R.string.file_tip_add2shelf), count)));
                        if (fileAdapter != null) {
                            fileAdapter.countSelectedImportable();
                        }
                        if (indexAdapter != null) {
                            indexAdapter.updateSelectedCount();
                        }
                        if (searchAdapter != null) {
                            searchAdapter.updateSelectedCount();
                        }

                        ArrayMap<String, String> map = new ArrayMap<String, String>();
                        map.put("set", String.valueOf(count));
                        map.put("tg", String.valueOf(1));
                        BEvent.event("mu0104", map);
                    }
                });

            }

            @Override
            public void onImportStart() {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        String msg = APP.getString(R.string.tip_add_book);
                        showFileProgressDialog(msg);
                    }
                });

            }
        }, fromDialog, flag);
    }

    /**
     * FileIndexManager shows its own delete dialog. On completion each removed item leaves the
     * index and search adapters through removeItemWithTitle, and the selected count drops by the
     * deleted count. Page 0 switches to the empty view if nothing is left, the deletion is
     * mirrored to page 1, and a visible search list recounts and checks again for no results.
     */
    private void deleteIndexItems(final ArrayList<FileIndexItem> filters, boolean fromDialog) {

        FileIndexManager.getInstance().showDeleteDialog(getActivity(), filters, new FileIndexManager.DeleteCallback() {
            @Override
            public void onDeleteDone(final ArrayList<FileIndexItem> removedTitle, final int count) {

                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (removedTitle != null && removedTitle.size() > 0) {
                            for (FileIndexItem item : removedTitle) {
                                indexAdapter.removeItemWithTitle(item);
                                if (searchAdapter != null) {
                                    searchAdapter.removeItemWithTitle(item);
                                }
                            }
                        }
                        progressDialogHelper.dismissDialog();
                        APP.showToast(APP.getString(R.string.file_tip_delete));
                        indexAdapter.decreaseSelectedCount(count);
                        indexAdapter.notifyDataSetChanged();
                        if (indexItems == null || indexItems.size() == 0) {
                            showEmptyView();
                            fileIndexListView.setVisibility(View.INVISIBLE);
                        } else {
                            emptyView.setVisibility(View.INVISIBLE);
                            fileIndexListView.setVisibility(View.VISIBLE);
                        }
                        // Mirrors the deleted index entries onto the file list once page 0 has
                        // been updated.
                        syncDeletedIndexToFiles(removedTitle);

                        if (searchAdapter != null && searchListView.getVisibility() == View.VISIBLE) {
                            searchAdapter.updateSelectedCount();
                            updateSearchResultView();
                        }

                    }
                });

            }

            @Override
            public void onDeleteStart() {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        String msg = APP.getString(R.string.tip_bookshelf_removeAll_book);
                        showFileProgressDialog(msg);
                    }
                });

            }
        }, fromDialog);
    }

    /**
     * 本地文件删除后，同步目录列表
     *
     * @param deleteitems
     */
    private void syncDeletedFilesToIndex(final ArrayList<FileItem> deleteitems) {

        // Finds the index items that match the deleted files and applies the same removals and
        // count updates as deleteIndexItems, but without a progress dialog or toast, since
        // deleteFiles already handled both. Nothing is mirrored back from here, so a deletion does
        // not return to page 1.
        FileIndexManager.getInstance().matchImportedItems(indexItems, deleteitems, new FileIndexManager.DeleteCallback() {
            @Override
            public void onDeleteDone(final ArrayList<FileIndexItem> removedTitle, final int count) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (removedTitle != null && removedTitle.size() > 0) {
                            for (FileIndexItem item : removedTitle) {
                                indexAdapter.removeItemWithTitle(item);
                                if (searchAdapter != null) {
                                    searchAdapter.removeItemWithTitle(item);
                                }
                            }
                        }
                        indexAdapter.decreaseSelectedCount(count);
                        indexAdapter.notifyDataSetChanged();

                        if (indexItems == null || indexItems.size() == 0) {
                            showEmptyView();
                            fileIndexListView.setVisibility(View.INVISIBLE);
                        } else {
                            emptyView.setVisibility(View.INVISIBLE);
                            fileIndexListView.setVisibility(View.VISIBLE);
                        }
                        if (searchAdapter != null && searchListView.getVisibility() == View.VISIBLE) {
                            searchAdapter.updateSelectedCount();
                            updateSearchResultView();
                        }
                    }
                });
            }

            @Override
            public void onDeleteStart() {
            }
        });
    }

    /**
     * 删除本地文件，并同步目录列表
     */
    private void deleteFiles(final ArrayList<FileItem> filters, boolean fromDialog) {
        // FileLocalManager confirms and deletes. Once it is done, the deleted entries leave the
        // file adapter, the progress dialog closes, a toast is shown, the adapter's selected count
        // is adjusted by the deleted count, and the index list is synced.
        FileLocalManager.getInstance().confirmDelete(getActivity(), filters, new FileLocalManager.DeleteListener() {
            @Override
            public void onDeleted(final ArrayList<FileItem> deletedItems, final int count) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (deletedItems != null && deletedItems.size() > 0) {
                            for (FileItem item : deletedItems) {
                                fileAdapter.removeItem(item);
                            }
                        }
                        progressDialogHelper.dismissDialog();
                        APP.showToast(APP.getString(R.string.file_tip_delete));
                        fileAdapter.adjustSelectedCount(count);
                        fileAdapter.notifyDataSetChanged();
                        syncDeletedFilesToIndex(deletedItems);
                    }
                });
            }

            @Override
            public void onDeleteStart() {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        String msg = APP.getString(R.string.tip_bookshelf_removeAll_book);
                        showFileProgressDialog(msg);
                    }
                });

            }
        }, fromDialog);
    }

    /**
     * 目录文件删除后，同步本地文件列表
     */
    private void syncDeletedIndexToFiles(final ArrayList<FileIndexItem> filters) {
        // Finds the page-1 entries that match the deleted index items, removes them from the file
        // adapter and adjusts its count, with no dialog or toast.
        FileLocalManager.getInstance().findIndexedFiles(fileItems, filters, new FileLocalManager.DeleteListener() {
            @Override
            public void onDeleted(final ArrayList<FileItem> deletedItems, final int count) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (deletedItems != null && deletedItems.size() > 0) {
                            for (FileItem item : deletedItems) {
                                fileAdapter.removeItem(item);
                            }
                        }
                        fileAdapter.adjustSelectedCount(count);
                        fileAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onDeleteStart() {

            }
        });
    }

    /**
     * Runs on every resume. Without an SD card both adapters are emptied, and when storage is not
     * ready both counts are zeroed. Then the result of any book opened before leaving is applied,
     * and a visible search list recounts its selection.
     */
    private void refreshState() {
        // 检测 SDCard 状态变化
        if (!Util.getSDCardState()) {
            fileAdapter.replaceItems(null);
            fileAdapter.notifyDataSetChanged();
            indexAdapter.setItems(null);
        }
        if (!StorageUtil.isStorageReady()) {
            selectableCount = 0;
            selectedCount = 0;
            updateBottomBar();
        }
        checkImportResult();
        if (searchAdapter != null) {
            if (searchListView.getVisibility() == View.VISIBLE) {
                searchAdapter.updateSelectedCount();
            }
        }
    }

    /**
     * Opens the search bar with animations of about 300ms: the field grows from its right edge,
     * the sort icon slides 60dp to the right, and the bar and the search button fade in. Before
     * the field has been measured, its width is taken as the screen width minus 106dp. The search
     * icon is hidden after 200ms; after 300ms the sort icon and title are hidden and the keyboard
     * is shown.
     */
    private void showSearchBar() {
        final View search = mToolbar.findViewById(R.id.menu_local_search_id);
        searchEdit.setText("");
        searchLayout.setVisibility(View.VISIBLE);
        searchMode = true;

        int width = searchEdit.getWidth() <= 0 ? DeviceInfor.DisplayWidth() - Util.dipToPixel(getContext(), 106) : searchEdit.getWidth();
        ObjectAnimator animator = ObjectAnimator.ofFloat(searchEdit, "scaleX", 0, 1);
        searchEdit.setPivotX(width);
        searchEdit.setPivotY(0);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();

        final View sort = mToolbar.findViewById(R.id.menu_local_sort_id);

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(sort, "translationX", 0, Util.dipToPixel(getContext(), 60));
        animator2.setDuration(330);
        animator2.start();

        ObjectAnimator animator3 = ObjectAnimator.ofFloat(searchLayout, "alpha", 0, 1);
        animator3.setDuration(300);
        animator3.start();

        ObjectAnimator animator4 = ObjectAnimator.ofFloat(searchView, "alpha", 0, 1);
        animator4.setDuration(300);
        animator4.start();

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                search.setVisibility(View.INVISIBLE);
            }
        }, 200);
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                sort.setVisibility(View.INVISIBLE);
                titleText.setVisibility(View.INVISIBLE);
                showSoftInput();
                updateBottomBar();
            }
        }, 300);

    }

    /**
     * Resume hook; all the work is in refreshState.
     */
    private void onResumeRefresh() {
        refreshState();
    }

    /**
     * Returns at once if the bar is not on screen. The field shrinks toward its right edge and the
     * sort icon slides back from 50dp. The pager is restored right away, while the text is cleared
     * after 300ms and only if it is non-empty; clearing it triggers the text watcher, which calls
     * search with an empty key.
     */
    private void hideSearchBar() {
        if (searchLayout == null || !searchLayout.isShown()) return;
        ObjectAnimator animator = ObjectAnimator.ofFloat(searchEdit, "scaleX", 1, 0);
        searchEdit.setPivotX(searchEdit.getWidth());
        searchEdit.setPivotY(0);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();

        final View sort = mToolbar.findViewById(R.id.menu_local_sort_id);

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(sort, "translationX", Util.dipToPixel(getContext(), 50), 0);
        animator2.setDuration(240);
        animator2.start();

        ObjectAnimator animator3 = ObjectAnimator.ofFloat(searchLayout, "alpha", 1, 0);
        animator3.setDuration(300);
        animator3.start();
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(searchEdit.getText())) {
                    searchEdit.setText("");
                }
                searchLayout.setVisibility(View.GONE);
            }
        }, 300);
        sort.setVisibility(View.VISIBLE);
        mToolbar.findViewById(R.id.menu_local_search_id).setVisibility(View.VISIBLE);

        titleText.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        indexAdapter.notifyDataSetChanged();
        notResultView.setVisibility(View.GONE);
        searchListView.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
        searchMode = false;
        hideSoftInput();
        updateBottomBar();
    }

    /**
     * Steps page 1 up one directory, or finishes the fragment at the roots list, at an empty path
     * or at '/'. A missing or unreadable parent, or being at rootPath, returns to the roots list.
     * With rootPath /sdcard, /sdcard/Books moves to /sdcard, while /sdcard itself goes to the
     * roots. If the relative path cannot be computed the fragment finishes.
     */
    private void goBack() {

        if (pathState == null) {
            finish();
            return;
        }

        if (pathState.isRoot) {
            finish();
            return;
        }
        // Leaving a directory drops the highlight of the book named in the arguments.
        bookName = null;
        fileAdapter.setHighlightName(null);
        String current = pathState.path;
        if (TextUtils.isEmpty(current) || current.equals("/")) {
            finish();
            return;
        }
        File parent = new File(current).getParentFile();
        if (parent == null || !parent.exists() || !parent.canRead() || current.equals(rootPath)) {
            pathState.displayPath = File.separator;
            pathState.path = "";
            pathState.isRoot = true;
            rootPath = "";
            showRootDirectories();
        } else {
            String display, path;
            try {
                display = FileUtil.getRelativePath(rootPath, parent.getAbsolutePath());
                path = parent.getAbsolutePath();
            } catch (Exception e) {
                finish();
                return;
            }
            pathState.displayPath = display;
            pathState.path = path;
            pathState.isRoot = false;
            loadDirectory(true);
        }
    }

    /**
     * 当前页面可选中的文件数目
     *
     * @return
     */
    private int getSelectableCount() {
        // While the pager shows, page 0 asks its adapter and page 1 counts the unimported files.
        // In search mode a non-title result counts if it can still be acted on: upload status 0 or
        // 4 in wifi mode, or not yet imported otherwise.
        int viewIndex = viewPager.getVisibility();
        int totalSelectable = 0;
        if (viewIndex == View.VISIBLE) {
            if (tabIndex == 0) {
                if (indexAdapter != null) {
                    totalSelectable = indexAdapter.getSelectableCount();
                }
            } else {
                if (fileAdapter != null) {
                    totalSelectable = fileAdapter.countUnimportedFiles();
                }
            }
        } else { // 搜索模式
            if (searchResults == null) {
                return 0;
            }
            int count = searchResults.size();
            for (int i = 0; i < count; i++) {
                FileIndexItem item = searchResults.get(i);
                if (!item.isTitle()) {
                    if (mPresenter.isFromWifi() && (item.mUploadStatus == 0 || item.mUploadStatus == 4)
                            || !mPresenter.isFromWifi() && !item.isImport()) {
                        totalSelectable++;
                    }
                }
            }
        }
        return totalSelectable;
    }

    /**
     * 当前页面已选中的文件数目
     *
     * @return
     */
    private int getSelectedCount() {
        // Page 1 reads the adapter's count and caches it in selectedCount. Otherwise it counts the
        // non-title items that have a name, are selected and have upload status 0 or 4. It counts
        // over indexItems while the pager shows and over searchResults in search mode, and caches
        // the total in selectableCount. The status check applies outside wifi mode too.
        int viewIndex = viewPager.getVisibility();
        if (viewIndex == View.VISIBLE && tabIndex == 1 && fileAdapter != null) {
            selectedCount = fileAdapter.selectedCount;
            return selectedCount;
        }
        ArrayList<FileIndexItem> checker = viewPager.getVisibility() == View.VISIBLE ? indexItems : searchResults;
        if (checker == null) {
            return 0;
        }
        int total = 0;
        for (FileIndexItem i : checker) {
            if (i.isTitle()) continue;
            if (!TextUtils.isEmpty(i.mFileName) && i.mSelect) {

                if (i.mUploadStatus == 0 || i.mUploadStatus == 4) {
                    total++;
                }
            }
        }
        selectableCount = total;
        return total;
    }

    /**
     * Does nothing until showSoftInput has stored the input manager. Focus is cleared only from a
     * visible field that has it.
     */
    private void hideSoftInput() {
        if (inputMethodManager != null && searchEdit != null) {
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            if (searchEdit.getVisibility() == View.VISIBLE && searchEdit.isFocused()) {
                searchEdit.clearFocus();
            }
        }
    }

    /**
     * Restores the last directory and root from preferences, with the book directory and external
     * storage as defaults; wifi mode starts at the root instead. A readable start directory is
     * shown relative to the root. An unreadable one, or a failure computing the relative path,
     * falls back to the roots list with rootPath empty.
     */
    private void initData(String[] path) {

        rootPaths = FileUtil.getRootPaths();
        pathState = new PathState();

        String absolutePath = SPHelper.getInstance().getString("LastlocalNewPath", PATH.getBookDir());
        rootPath = SPHelper.getInstance().getString("LastlocalRootPath", Environment.getExternalStorageDirectory().toString());
        if (mPresenter.isFromWifi()) {
            absolutePath = rootPath;
        }
        boolean readable = FileUtil.isReadableDir(absolutePath);
        String displayName, realPath;
        if (readable) {
            // An empty stored root falls back to external storage before the relative path is
            // computed.
            if (TextUtils.isEmpty(rootPath)) {
                rootPath = Environment.getExternalStorageDirectory().toString();
            }
            try {
                displayName = FileUtil.getRelativePath(rootPath, absolutePath);
                realPath = absolutePath;
                pathState.displayPath = displayName;
                pathState.isRoot = false;
                pathState.path = realPath;
            } catch (Throwable e) {
                pathState.displayPath = File.separator;
                pathState.isRoot = true;
                pathState.path = "";
                rootPath = "";
            }
        } else {
            pathState.displayPath = File.separator;
            pathState.isRoot = true;
            pathState.path = "";
            rootPath = "";
        }
        String bull = String.format("<font color=#666666>" + PathState.PATH_LABEL + "</font>");
        pathText.setText(Html.fromHtml(bull + pathState.displayPath));

        rootArgs = path;
        // Page order in the pager matches tabIndex, with 0 the index page and 1 the file browser.
        // An offscreen limit of 2 keeps both pages alive.
        ArrayList<View> lp = new ArrayList<View>();
        lp.add(indexBrowserView);//首页目录索引
        lp.add(fileBrowserView);//文件目录浏览
        LocalBookAdapterViewPager viewPage = new LocalBookAdapterViewPager(lp);
        viewPager.setAdapter(viewPage);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCanScroll(false);//不能左右滑动
        viewPager.setCurrentItem(tabIndex);

        // The adapters start empty; the scan listener and the directory listing fill them later.
        fileAdapter = new FileListAdapter(getActivity(), getHandler(), null, bookName);
        fileListView.setAdapter(fileAdapter);
        indexAdapter = new FileIndexAdapter(getActivity(), null, getHandler(), 0, mPresenter);
        fileIndexListView.setAdapter(indexAdapter);
    }

    private void initListeners() {
        // The scan result listener is static on LocalFileScanner and is cleared in onDestroy. Each
        // result is synced to the presenter, stored as indexItems and shown, or else the empty
        // view appears. The bottom bar and the page-ready hook run only while page 0 is current,
        // and the sort mode is applied again because the list was replaced.
        LocalFileScanner.setResultListener(new LocalFileScanner.ScanResultListener() {
            @Override
            public void onScanResult(final ArrayList<FileIndexItem> files) { // 扫描后的文件集合
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mPresenter.syncFileList(files);
                        indexItems = files;
                        indexAdapter.setItems(indexItems);

                        if (indexItems == null || indexItems.size() == 0) {
                            showEmptyView();
                            fileIndexListView.setVisibility(View.INVISIBLE);
                        } else {
                            emptyView.setVisibility(View.INVISIBLE);
                            fileIndexListView.setVisibility(View.VISIBLE);

                            // Wifi mode adds a footer showing the selectable count.
                            if (mPresenter.isFromWifi() && getActivity() != null) {
                                View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.file_browser_list_footer, null);
                                TextView wifiClientSeachNum = footerView.findViewById(R.id.wifi_client_search_num);
                                wifiClientSeachNum.setText(String.format("共%s项", getSelectableCount()));
                                fileIndexListView.addFooterView(footerView);
                            }
                        }

                        loadingText.setVisibility(View.INVISIBLE);
                        if (tabIndex == 0) {
                            updateBottomBar();
                        }

                        fileIndexListView.setSelection(0);
                        int sortType = mPresenter.getSortTypeIndex(1);
                        fileIndexListView.setSortMode(sortType);
                        if (tabIndex == 0) {
                            onPageReady();
                        }
                    }
                });
            }
        });
        backText.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // 关闭输入法
                hideSoftInput();
                goBack();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        pathText.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // 关闭输入法
                hideSoftInput();
                // Errors while building the path popup are logged rather than let out of the click
                // handler.
                try {
                    showPathPopup();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        if (!mPresenter.isFromWifi()) {

            // A tap on a root entry first makes it the rootPath, so the relative path is computed
            // from it. Label rows open the quick-jump popup, readable directories are entered with
            // a fresh listing, and unreadable ones show a toast. Files are opened with
            // fromFileImport set, so their import state is checked on return.
            fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    hideSoftInput();
                    FileListAdapter adapter = (FileListAdapter) fileListView.getAdapter();
                    selectedFile = adapter.getItem(position);
                    if (selectedFile.mIsRoot) {
                        rootPath = selectedFile.mFile.getAbsolutePath();
                    }
                    if (selectedFile.isLabel()) {
                        if (fileListView.tapListener != null) {
                            fileListView.tapListener.onDone();
                        }
                    } else if (selectedFile.isDirectory()) {

                        if (!FileUtil.isReadableDir(selectedFile.getFullPath())) {
                            APP.showToast(APP.getString(R.string.file_no_can_read_dir));

                        } else {

                            String path = selectedFile.getFullPath();
                            String display;
                            display = FileUtil.getRelativePath(rootPath, path);
                            pathState.displayPath = display;
                            pathState.path = selectedFile.getFullPath();
                            pathState.isRoot = false;
                            loadDirectory(true);
                        }
                    } else if (selectedFile.isFile()) {
                        // 记录从文件列表导入
                        fromFileImport = true;
                        openBook(selectedFile);
                    }
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                }
            });
        }

        if (!mPresenter.isFromWifi()) {

            fileListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                    // 关闭输入法
                    hideSoftInput();
                    if (folderPopup == null || !folderPopup.isShowing()) {
                        FileListAdapter adapter = (FileListAdapter) fileListView.getAdapter();
                        selectedFile = adapter.getItem(position);
                        // Directories offer to become the local folder, and files get the item
                        // menu at the touch point. Ignored while the folder popup is open.
                        if (selectedFile != null && !selectedFile.isLabel() && !selectedFile.isLabel()) {
                            if (selectedFile.isDirectory()) {
                                FileLocalManager.getInstance().confirmSetLocalDir(getActivity(), selectedFile.getFullPath());
                            } else {
                                showItemMenu(view, fileListView.getDownX(), fileListView.getRawTouchY(), false, selectedFile.mImport);
                            }
                        }
                    }
                    return true;
                }
            });
        }

        // Handles taps on label rows by opening a popup that jumps to a chosen group. The popup is
        // created when none exists and is set to null on dismiss. Its menu adapter is rebuilt from
        // fileAdapter each time, so it matches the current listing.
        fileListView.setTapListener(new ActionCallback() {
            @Override
            public void onDone() {
                if (folderPopup != null && folderPopup.isShowing()) {
                    return;
                }
                if (folderPopup == null) {
                    folderPopup = new FileIndexPopup(getActivity(), new AdapterView.OnItemClickListener() {
                        @SensorsDataInstrumented
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            FileIndexPathAdapter adapter = folderPopup.getPathAdapter();
                            // The chosen entry's text is turned back into a list position through
                            // the path adapter.
                            int sel = adapter.positionOf((String) adapter.getItem(position));
                            fileListView.setSelection(sel);
                            folderPopup.dismiss();
                            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                        }
                    });
                    folderPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            folderPopup = null;
                        }
                    });
                }
                FileMenuAdapter menuAdapter = new FileMenuAdapter(APP.getAppContext());
                menuAdapter.bindAdapter(fileAdapter);
                folderPopup.setMenuAdapter(menuAdapter);
                folderPopup.show();
            }
        });
        // A null item is ignored. Tapping a title row opens the quick-jump popup only in sort mode
        // 2, the name order. Other rows open the book when not in wifi mode, with fromIndexImport
        // set.
        fileIndexListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 关闭输入法
                hideSoftInput();

                FileIndexAdapter adapter = (FileIndexAdapter) fileIndexListView.getListAdapter();
                if (adapter.getItem(position) == null) {
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }
                selectedIndexItem = adapter.getItem(position);
                if (selectedIndexItem.isTitle()) {
                    if (fileIndexListView.callback != null && fileIndexListView.getSortMode() == 2) {
                        fileIndexListView.callback.onDone();
                        if (mPresenter.isFromWifi()) {
                            ArrayMap<String, String> map = new ArrayMap<String, String>();
                            map.put("page_type", "directory");
                            map.put("page_name", "文件目录");
                            map.put("cli_res_type", "letter");
                            map.put("block_type", "sort");
                            map.put("block_name", "按名称");
                            BEvent.clickEvent(map, true, null);
                        }
                    }
                } else if (!mPresenter.isFromWifi()) {
                    // 记录从目录浏览导入
                    fromIndexImport = true;
                    openBook(selectedIndexItem);
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        // Any scroll state other than idle (0 is SCROLL_STATE_IDLE) closes the keyboard.
        fileIndexListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (scrollState != 0) {
                    hideSoftInput();
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

            }
        });

        fileListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (scrollState != 0) {
                    hideSoftInput();
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

            }
        });
        if (!mPresenter.isFromWifi()) {

            // A long press on an index row is refused while a scan runs or the quick-jump popup is
            // open, and title rows get no menu.
            fileIndexListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // 关闭输入法
                    hideSoftInput();
                    if (LocalFileScanner.sScanning) {
                        APP.showToast(APP.getString(R.string.file_scaning));
                        return true;
                    }
                    if (indexPopup != null && indexPopup.isShowing()) {
                        return true;
                    }
                    FileIndexAdapter adapter = (FileIndexAdapter) fileIndexListView.getAdapter();
                    selectedIndexItem = adapter.getItem(position);
                    if (selectedIndexItem != null && !selectedIndexItem.isTitle()) {
                        showItemMenu(view, fileIndexListView.getDownX(), fileIndexListView.getDownRawY(), true, selectedIndexItem.mIsImport);
                    }
                    return true;
                }
            });
        }

        // The same quick-jump popup for page 0, bound to indexAdapter and refused while a scan
        // runs.
        fileIndexListView.setCallback(new ActionCallback() {
            @Override
            public void onDone() {
                if (LocalFileScanner.sScanning) {
                    APP.showToast(APP.getString(R.string.file_scaning));
                    return;
                }
                if (indexPopup != null && indexPopup.isShowing()) {
                    return;
                }
                if (indexPopup == null) {
                    indexPopup = new FileIndexPopup(getActivity(), new AdapterView.OnItemClickListener() {
                        @SensorsDataInstrumented
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            FileIndexPathAdapter adapter = indexPopup.getPathAdapter();
                            int sel = adapter.positionOf((String) adapter.getItem(position));
                            indexPopup.dismiss();
                            fileIndexListView.setSelection(sel);
                            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                        }
                    });
                    indexPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            indexPopup = null;
                        }
                    });
                }
                FileIndexMenuAdapter menuAdapter = new FileIndexMenuAdapter(
                        IreaderApplication.getInstance());
                menuAdapter.bindAdapter(indexAdapter);
                indexPopup.setMenuAdapter(menuAdapter);
                indexPopup.show();
            }
        });
        // 底部控制栏点击事件
        bottomBar.setOnButtonClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {

                int type = (Integer) v.getTag();
                if (type == 2) { // 确认按钮

                    // Wifi mode uploads the selected uploadable items and turns off the send
                    // button straight away. Otherwise visible search results are imported when
                    // there are any; failing that, the current page's whole adapter list is passed
                    // on when its count is non-zero.
                    if (mPresenter.isFromWifi()) {
                        mPresenter.uploadFiles(indexAdapter.getSelectedUploadable(), true);
                        bottomBar.getPrimaryButton().setEnabled(false);
                        updateBottomBar();
                    } else if (viewPager.getVisibility() != View.VISIBLE && searchListView.getVisibility() == View.VISIBLE
                            && searchResults != null && searchResults.size() > 0) {
                        //搜索
                        confirmImportIndexItems(searchResults, false);
                    } else if (tabIndex == 0 && selectableCount != 0) {
                        confirmImportIndexItems(indexAdapter.getItems(), false);
                    } else if (tabIndex == 1 && selectedCount != 0) { // 书架批量添加
                        confirmImportFiles(fileAdapter.getItems(), false);
                    }

                } else if (type == 1) { // 全选按钮
                    // The toggle result, 0 for cleared or 1 for selected, is reported in the
                    // mu0103 event when not in wifi mode.
                    int mode = LocalBookFragment.this.tabIndex == 0 ? toggleSelectAllIndex() : toggleSelectAllFiles();
                    if (mPresenter.isFromWifi()) {
                        ArrayMap<String, String> map = new ArrayMap<String, String>();
                        map.put("page_type", "directory");
                        map.put("page_name", "文件目录");
                        map.put("cli_res_type", "select_all");
                        map.put("block_type", "sort");
                        map.put("block_name", fileIndexListView.getSortLabel());
                        BEvent.clickEvent(map, true, null);
                    } else {
                        BEvent.event("mu0103", String.valueOf(mode));
                    }
                } else if (type == 3) { // 删除按钮
                    // Delete follows the same order as confirm: search results first, then the
                    // current page.
                    if (viewPager.getVisibility() != View.VISIBLE && searchListView.getVisibility() == View.VISIBLE
                            && searchResults != null && searchResults.size() > 0) {
                        //搜索
                        deleteIndexItems(searchResults, false);
                    } else if (tabIndex == 0 && selectableCount != 0) {
                        deleteIndexItems(indexAdapter.getItems(), false);
                    } else if (tabIndex == 1 && selectedCount != 0) {
                        deleteFiles(fileAdapter.getItems(), false);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }

        });

        // Hands the trimmed search text to the presenter.
        searchToBookcityButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                mPresenter.launchSearch(searchEdit.getText().toString().trim());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // 绑定搜索框输入监听
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() != 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
                search(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // The keyboard's search or enter action only hides the keyboard, since the list is already
        // filtered; other actions are left to the system.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    hideSoftInput();
                    return true;
                }
                return false;
            }
        });

        if (!mPresenter.isFromWifi()) {
            // Search results open like index rows, with fromIndexImport set for the resume check.
            searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    hideSoftInput();
                    FileIndexAdapter adapter = (FileIndexAdapter) searchListView.getAdapter();
                    selectedIndexItem = adapter.getItem(position);
                    // 记录从目录浏览导入
                    fromIndexImport = true;
                    openBook(selectedIndexItem);
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                }
            });
        }
        searchListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != 0) {
                    hideSoftInput();
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
            }
        });
        // Tapping the transfer banner asks the presenter to send its close action.
        wifiSendingView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                mPresenter.sendCloseAction();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Entry point once the views exist. Fields and the pager are set up first, then the listeners,
     * so the scan listener is in place before any scan can report. If a scan is already running,
     * the loading state is shown and the result arrives through that listener; otherwise a new
     * scan starts. Outside wifi mode, page 1 shows the roots or lists the stored directory without
     * a rescan.
     */
    public void loadLocalBooks(String[] path) { // 初始化
        initialized = true;
        // 初始化私有字段
        initData(path);

        // 初始化事件监听
        initListeners();

        // 开始加载数据
        if (LocalFileScanner.sScanning) {
            loadingText.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
            fileIndexListView.setVisibility(View.INVISIBLE);
        } else {
            startIndexScan(path);
        }
        if (!mPresenter.isFromWifi()) {
            if (pathState.isRoot) {
                showRootDirectories();
            } else {
                loadDirectory(false);
            }
        }

    }

    /**
     * Refreshes both index-style adapters after their items have changed.
     */
    public void notifyAdaptersChanged(List<FileIndexItem> items) {
        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
        if (indexAdapter != null) {
            indexAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks before leaving wifi mode; button 11 finishes the fragment.
     */
    public void showExitDialog() {
        APP.showDialog(getResources().getString(R.string.wifi_client_exit), getResources().getString(R.string.wifi_client_exit_content), R.array.alert_btn_d, new IDefaultFooterListener() {
            @Override
            public void onEvent(int which, Object obj) {
                if (which == 11) {
                    finish();
                }
            }
        }, null);
    }

    /**
     * 更新WIFI传书进度条
     *
     * @param current 当前传输序号
     * @param total   总数
     * @param failed  失败数
     */
    public void updateSendProgress(int current, int total, int failed) {
        // On the first update the lists are pushed down 39dp, and the banner slides down by the
        // toolbar's bottom over 400ms, moving the title shadow once the banner's bottom passes the
        // toolbar. A current index above the total means the transfer ended, for example 6 of 5:
        // the finished text, any failure count and the done icon are shown, and the icon animation
        // stops. Otherwise the text reads like (3/5) and the upload icon animation starts if it is
        // not already running.
        if (wifiSendingView.getVisibility() != View.VISIBLE) {
            int marginTop = Util.dipToPixel(getActivity(), 39);
            fileIndexListView.setHeaderOffset(marginTop);
            if (searchListView != null) {
                searchListView.setHeaderOffset(marginTop);
            }
            if (notResultView != null) {
                notResultView.setPadding(notResultView.getPaddingLeft(), marginTop, notResultView.getPaddingRight(), notResultView.getPaddingBottom());
            }
            final View titleShader = findViewById(R.id.title_shader);
            final int shaderTop = titleShader.getTop();
            wifiSendingView.setVisibility(View.VISIBLE);
            ValueAnimator animator = ValueAnimator.ofFloat(0.0f, mToolbar.getBottom());
            animator.setDuration(400);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    float bottom = wifiSendingView.getBottom() + value;
                    wifiSendingView.setTranslationY(value);
                    // The shadow moves only once the banner's lower edge is below the toolbar.
                    if (bottom > mToolbar.getBottom()) {
                        titleShader.setTranslationY(bottom - shaderTop);
                    }
                }
            });
            animator.start();
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });
        }
        TextView sendingText = (TextView) wifiSendingView.findViewById(R.id.wifi_sending_text);
        TextView resultText = (TextView) wifiSendingView.findViewById(R.id.wifi_sending_resoult);
        final ImageView sendingIcon = (ImageView) wifiSendingView.findViewById(R.id.wifi_sending_icon);
        if (current > total) {
            sendingText.setText("传输结束");
            if (failed == 0) {
                resultText.setVisibility(View.GONE);
            } else {
                resultText.setVisibility(View.VISIBLE);
                resultText.setText(String.format("%s项传书失败", failed));
            }
            sendingIcon.setImageResource(R.drawable.wifi_sending_ok);
            sendingIcon.setTranslationY(0.0f);
            if (sendingAnimator != null) {
                sendingAnimator.cancel();
                sendingAnimator = null;
            }
        } else {
            sendingText.setText(String.format("正在传输(%s/%s)", current, total));
            resultText.setVisibility(View.GONE);
            sendingIcon.setImageResource(R.drawable.wifi_sending_up);
            // The icon loops from 0 to -29dp over 800ms. Down to -9dp it simply rises; past that
            // it is drawn from 20dp below and rises back. At -9.5dp it sits at 19.5dp and at -29dp
            // at 0, so each loop ends where the next begins.
            int rise = Util.dipToPixel(getResources(), 9);
            final int resetOffset = Util.dipToPixel(getResources(), 20);
            final int topOffset = -rise;
            if (sendingAnimator == null) {
                sendingAnimator = ValueAnimator.ofFloat(0.0f, topOffset - resetOffset);
                sendingAnimator.setDuration(800);
                sendingAnimator.setInterpolator(new LinearInterpolator());
                sendingAnimator.setRepeatCount(ValueAnimator.INFINITE);
                sendingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (Float) animation.getAnimatedValue();
                        // 图标上移到顶部后从下方重新进入
                        if (value >= topOffset) {
                            sendingIcon.setTranslationY(value);
                        } else {
                            sendingIcon.setTranslationY(resetOffset - (topOffset - value));
                        }
                    }
                });
                sendingAnimator.start();
            }
        }
    }

    /**
     * Button 11 uploads every item in uploadItems. Any other button first drops the skipped items,
     * resetting their selection and setting their status to 0, then uploads what is left, or just
     * refreshes the list if nothing remains. The bottom bar is refreshed either way.
     */
    public void showCancelSendDialog(String message, final ArrayList<FileIndexItem> uploadItems, final ArrayList<FileIndexItem> skipItems) {
        APP.showDialog(getResources().getString(R.string.ask_tital), message, R.array.wifi_btns, new IDefaultFooterListener() {
            @Override
            public void onEvent(int which, Object obj) {
                if (which == 11) {
                    mPresenter.uploadFiles(uploadItems, false);
                } else {
                    for (FileIndexItem item : skipItems) {
                        item.mSelect = false;
                        item.mUploadStatus = 0;
                        uploadItems.remove(item);
                    }
                    if (uploadItems.size() > 0) {
                        mPresenter.uploadFiles(uploadItems, false);
                    } else {
                        indexAdapter.notifyDataSetChanged();
                    }
                }
                updateBottomBar();
            }
        }, null);
    }

    public void showSyncDialog(String message) {
        String title = getResources().getString(R.string.ask_tital);
        // The host activity must be an ActivityBase, and if it has no alert controller no dialog
        // is shown. Button 11 sends the close action.
        AlertDialogController alertDialogController = ((ActivityBase) getActivity()).getAlertDialogController();
        if (alertDialogController != null) {
            alertDialogController.showDialog(getActivity(), message, title, R.array.shelf_sync_tip, false);
            alertDialogController.setListenerResult(new IDefaultFooterListener() {
                @Override
                public void onEvent(int which, Object obj) {
                    if (which == 11) {
                        mPresenter.sendCloseAction();
                    }
                }
            });
        }
    }

    /**
     * Builds the toolbar menu and wires the search views that live in the toolbar layout. Setting
     * the cursor color is wrapped so that a failure only logs. In wifi mode the title is fixed and
     * loses its drawables; otherwise it shows the current page's title and opens the tab menu when
     * tapped.
     */
    @Override
    public void assembleToolbar() {
        mToolbar.inflateMenu(R.menu.menu_local);
        titleText = mToolbar.findViewById(R.id.toolbar_title_id);
        titleText.setVisibility(View.VISIBLE);
        searchEdit = (EditText) findViewById(R.id.search_edit_id);
        try {
            Util.setCursorColor(searchEdit, ThemeManager.getInstance().getColor(R.color.theme_red_font_color));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        clearButton = (ImageView) findViewById(R.id.search_clear_btn);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View arg0) {
                searchEdit.setText("");
                SensorsDataAutoTrackHelper.trackViewOnClick(arg0);
            }
        });
        searchView = findViewById(R.id.search_tv);
        searchView.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (mPresenter.isFromWifi()) {
                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                    map.put("page_type", "directory");
                    map.put("page_name", "文件目录");
                    map.put("cli_res_type", "search");
                    BEvent.clickEvent(map, true, null);
                }
                search(searchEdit.getText().toString());
                hideSoftInput();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        if (mPresenter.isFromWifi()) {
            titleText.setText("文件目录");
            titleText.setCompoundDrawables(null, null, null, null);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(getTabTitle(tabIndex));
            titleText.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    showTabMenu(titleText);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * Keys go to mControl first and reach the default handling only if it does not consume them.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return mControl.dispathKey(event) || super.dispatchKeyEvent(event);
    }

    /**
     * Messages 803, 804 and 8161 are swallowed, and 808 carries the page-1 selected count in arg1.
     * 8160 recounts the selection and closes the keyboard. With arg2 0 it also refreshes the
     * bottom bar, with arg2 1 it is passed on to the base class, and any other arg2 is consumed
     * without a refresh. Unknown messages go to the base class.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean consumed;
        switch (msg.what) {
            case 803:
            case 804:
            case 8161:
                consumed = true;
                break;
            case 808:
                selectedCount = msg.arg1;//用于添加书架计数
                updateBottomBar();
                consumed = true;
                break;
            case 8160:
                getSelectedCount();
                if (msg.arg2 == 0) {
                    updateBottomBar();
                    consumed = true;
                } else {
                    consumed = msg.arg2 != 1;
                }
                hideSoftInput();
                break;
            default:
                consumed = false;
                break;
        }

        if (consumed) {
            return true;
        } else {
            return super.handleMessage(msg);
        }
    }

    /**
     * Search mode closes the search bar first and wifi mode asks before exiting; otherwise false
     * lets the host handle the back press.
     */
    @Override
    public boolean onBackPress() {
        if (searchMode) {
            hideSearchBar();
        } else {
            if (!mPresenter.isFromWifi()) {
                return false;
            } else {
                showExitDialog();
            }
        }
        return true;
    }

    /**
     * Shows the item popup in place of the system context menu, using the item chosen by the last
     * click or long press on the current page. Title and label rows are skipped, and a directory
     * offers to become the local folder.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        switch (tabIndex) {
            case 0:
                if (selectedIndexItem == null) return;
                if (selectedIndexItem.isTitle()) return;
                showItemMenu(view, fileIndexListView.getDownX(), fileIndexListView.getDownRawY(), true, selectedIndexItem.mIsImport);
                break;

            case 1:
                if (selectedFile == null) return;
                if (selectedFile.isLabel()) return;
                if (selectedFile.isDirectory()) {
                    FileLocalManager.getInstance().confirmSetLocalDir(getActivity(), selectedFile.getFullPath());
                } else {
                    showItemMenu(view, fileListView.getDownX(), fileListView.getRawTouchY(), false, selectedFile.mImport);
                }
                break;
        }
    }

    /**
     * Reads the arguments before the views are built. tab picks the first page, a non-empty Path
     * is written to the LastlocalNewPath preference so initData starts there, and BookName, empty
     * if missing, is the file to highlight. The progress helper is created before initViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.file_browser_list_search, null);
        Bundle args = getArguments();

        if (args != null) {
            tabIndex = args.getInt("tab", 0);
            String path = args.getString("Path");
            if (!TextUtils.isEmpty(path)) {
                SPHelper.getInstance().setString("LastlocalNewPath", path);
            }
            bookName = args.getString("BookName");
            if (TextUtils.isEmpty(bookName)) {
                bookName = "";
            }
        }
        progressDialogHelper = new ProgressDialogHelper(getActivity());
        initViews(root);

        return root;
    }

    /**
     * Outside wifi mode the current path and root are saved for the next visit. The static scan
     * listener is cleared so that later results do not reach this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        String path = pathState.path;
        if (!mPresenter.isFromWifi()) {
            SPHelper.getInstance().setString("LastlocalNewPath", path);
            SPHelper.getInstance().setString("LastlocalRootPath", rootPath);
        }

        LocalFileScanner.setResultListener(null);
    }

    /**
     * 排序菜单
     */
    @SuppressLint("RtlHardcoded")
    @Override
    public boolean onMenuOpened() {
        // Acts as a toggle: a sort dialog that is showing is closed. SortMenu is told the current
        // mode minus one. Each choice sets the mode on the current page's list, sorts its adapter
        // and scrolls to the top, with time as mode 1, name as 2 and size as 3. Wifi mode also
        // records which sort was picked.
        if (sortDialog != null && sortDialog.isShowing()) {
            sortDialog.dismiss();
            return true;
        }
        if (tabIndex == 1) {
            sortMenu = new SortMenu(getActivity(), fileListView.getMode() - 1);
        } else {
            sortMenu = new SortMenu(getActivity(), fileIndexListView.getSortMode() - 1);
        }
        sortMenu.setListener(new SortMenu.SortListener() {
            @Override
            public void onSortByTime() {
                if (tabIndex == 1) {
                    fileListView.setMode(1);
                    if (fileAdapter != null) {
                        fileAdapter.sortItems(1);
                        fileListView.setSelection(0);
                    }
                } else if (tabIndex == 0) {
                    fileIndexListView.setSortMode(1);
                    if (indexAdapter != null) {
                        indexAdapter.sort(1);
                        fileIndexListView.setSelection(0);
                    }
                }
                dismissSortDialog();

                if (mPresenter.isFromWifi()) {
                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                    map.put("page_type", "directory");
                    map.put("page_name", "文件目录");
                    map.put("cli_res_type", "sort");
                    map.put("cli_res_name", "按时间");
                    BEvent.clickEvent(map, true, null);
                }
            }

            @Override
            public void onSortBySize() {
                if (tabIndex == 1) {
                    fileListView.setMode(3);
                    if (fileAdapter != null) {
                        fileAdapter.sortItems(3);
                        fileListView.setSelection(0);
                    }
                } else if (tabIndex == 0) {
                    fileIndexListView.setSortMode(3);
                    if (indexAdapter != null) {
                        indexAdapter.sort(3);
                        fileIndexListView.setSelection(0);
                    }
                }
                dismissSortDialog();

                if (mPresenter.isFromWifi()) {
                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                    map.put("page_type", "directory");
                    map.put("page_name", "文件目录");
                    map.put("cli_res_type", "sort");
                    map.put("cli_res_name", "按大小");
                    BEvent.clickEvent(map, true, null);
                }
            }

            @Override
            public void onSortByName() {
                if (tabIndex == 1) {
                    fileListView.setMode(2);
                    if (fileAdapter != null) {
                        fileAdapter.sortItems(2);
                        fileListView.setSelection(0);
                    }
                } else if (tabIndex == 0) {
                    fileIndexListView.setSortMode(2);
                    if (indexAdapter != null) {
                        indexAdapter.sort(2);
                        fileIndexListView.setSelection(0);
                    }
                }
                dismissSortDialog();

                if (mPresenter.isFromWifi()) {
                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                    map.put("page_type", "directory");
                    map.put("page_name", "文件目录");
                    map.put("cli_res_type", "sort");
                    map.put("cli_res_name", "按名称");
                    BEvent.clickEvent(map, true, null);
                }
            }
        });

        // Created when none exists; its dismiss listener clears the dialog and the menu, so the
        // next call rebuilds both.
        if (sortDialog == null) {
            sortDialog = ZYDialog.newDialog(getActivity())
                    .setTheme(R.style.search_Dialog)
                    .setWindowFormat(PixelFormat.TRANSLUCENT)
                    .setAnimationId(R.style.Animation_bookshelfAddAnim)
                    .setGravity(Gravity.TOP | Gravity.RIGHT)
                    .setRootView(sortMenu.getRootView())
                    .setTransparent(true)
                    .setDimAmount(0.0f)
                    .setOffsetX(Util.dipToPixel2(getActivity(), 3))
                    .setOffsetY(Util.dipToPixel2(getActivity(), 6))
                    .setWindowWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setOnZYKeyCallbackListener(new OnZYKeyListener() {
                        @Override
                        public boolean onKeyCallback(ZYDialog zyDialog, int keyCode, KeyEvent event) {
                            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                                if (1 == event.getAction()) {
                                    dismissSortDialog();
                                    return true;
                                }
                            }
                            return false;
                        }
                    })
                    .create();
            sortDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    sortDialog = null;
                    sortMenu = null;
                }
            });
        }
        if (!sortDialog.isShowing()) {
            sortDialog.show();
        }
        return true;
    }

    /**
     * The toolbar's navigation button closes search first and asks before leaving wifi mode;
     * otherwise it finishes the fragment.
     */
    @Override
    public void onNavigationClick(View v) {
        if (searchMode) {
            hideSearchBar();
        } else {
            if (mPresenter.isFromWifi()) {
                showExitDialog();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeRefresh();
    }

    /**
     * Saves the current page under the same key name that onCreateView reads from the arguments.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt("tab", tabIndex);
        }
    }

    @Override
    public void onThemeChanged(boolean reverseBackground) {
        super.onThemeChanged(reverseBackground);
    }

    /**
     * Search opens only after loadLocalBooks has run and while no scan is running, and a quick
     * repeated tap is ignored. Sort opens the sort dialog. Both record the click in wifi mode.
     */
    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_local_search_id) {//搜索
            if (!LocalFileScanner.sScanning && initialized) {
                if (Util.inQuickClick()) return true;
                if (mPresenter.isFromWifi()) {
                    ArrayMap<String, String> map = new ArrayMap<String, String>();
                    map.put("page_type", "directory");
                    map.put("page_name", "文件目录");
                    map.put("cli_res_type", "search");
                    BEvent.clickEvent(map, true, null);
                }
                showSearchBar();
            } else {
                APP.showToast(APP.getString(R.string.file_scaning));
            }
            return true;
        } else if (id == R.id.menu_local_sort_id) {//排序
            if (mPresenter.isFromWifi()) {
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("page_type", "directory");
                map.put("page_name", "文件目录");
                map.put("cli_res_type", "sort");
                map.put("cli_res_name", "排序icon");
                BEvent.clickEvent(map, true, null);
            }
            onMenuOpened();
            return true;
        }
        return super.onToolMenuItemClick(item);
    }

    /**
     * Page 0 uses the right-hand menu label and page 1 the left-hand one; any other index gives an
     * empty title.
     */
    public CharSequence getTabTitle(int index) {
        switch (index) {
            case 1:
                return APP.getString(R.string.local_book_bar_menu_left);
            case 0:
                return APP.getString(R.string.local_book_bar_menu_right);
            default:
                return "";
        }
    }

    private void onPageReady() {
    }

    @Override
    public boolean canRecyle() {
        return false;
    }

    @Override
    protected boolean isUseToolbar() {
        return true;
    }
}
