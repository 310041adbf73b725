/*
 * Lets the user browse a local directory tree and pick a sort order for the listing. A directory
 * is shown by calling loadDirectory. It cancels the current scan, empties the FileBrowserAdapter
 * and starts a ScanFilesTask. The task's listener sends progress (798) and item (799) messages to
 * the activity handler. handleMessage applies those and the other task messages (path change 807,
 * add 803, remove 804, completion 805/806) to the adapter and the progress dialog. Sorting
 * reorders the adapter's list in place and stores the type under "fileSortType", which later scan
 * and sort tasks receive as their start argument. Dismissing the progress dialog cancels both
 * running tasks.
 */
package com.torbedor.iReader.local.ui;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.view.widget.base.ViewUtil;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYKeyListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.window.IWindowMenu;
import com.torbedor.iReader.ui.window.WindowMenu;

import app.filechooser.PathPopupWindow;
import app.filechooser.SearchPanel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.bookfile.ActionCallback;
import app.bookfile.FileBrowserAdapter;
import app.bookfile.FileItemCallback;
import app.bookfile.PathsCallback;

import app.shelf.task.DeleteFilesTask;
import app.shelf.task.FileTask;
import app.shelf.task.ImportFilesTask;
import app.shelf.task.ScanFilesTask;

public abstract class ActivityLocalBase extends ActivityBase implements ActionCallback, PathsCallback
{
    protected static final String bookShelfTag = "ireader_torbedor_bookShelf";

    /**
     * The sort constants serve three purposes: window menu item ids 1 to 3 map onto them, they are
     * passed to setFastScrollMode, and they are stored in "fileSortType". That preference is read
     * with a default of 2, so an unset preference counts as SORT_BY_SIZE.
     */
    protected static final int SORT_BY_NAME = 1;

    protected static final int SORT_BY_SIZE = 2;

    protected static final int SORT_BY_TIME = 3;

    /**
     * Holds the listed items; null until a subclass creates it, which is why most accessors check
     * it first.
     */
    protected FileBrowserAdapter fileAdapter;

    /**
     * Exists only while the letter grid dialog from onDone is built; its dismiss listener sets it
     * back to null.
     */
    protected AlbumAdapter fastAdapter;

    /**
     * Anchor view under which the path breadcrumb popup drops down.
     */
    protected LinearLayout headFastLayout;

    protected TextView backView;
    protected TextView pathView;
    /**
     * Replaced in onCreate by the "openPath" intent extra, which is null when the extra is absent.
     * Later updated by message 807 and by a breadcrumb selection.
     */
    protected String currentPath = "";
    protected LocalListView fileListView;
    protected FileItem selectedItem;
    protected ScanFilesTask scanTask;
    /**
     * Replaced by startSortTask/startSortTaskAlt and set to null by loadDirectory; the 806 handler
     * reads its processedCount.
     */
    protected FileTask sortTask;
    /**
     * Suffix filter passed to every non-search reload of a directory.
     */
    protected String[] fileSuffixes;
    /**
     * Set false in onCreate; handed to SearchPanel and PathPopupWindow.
     */
    protected boolean imageOnly;
    /**
     * Holds the uptime in milliseconds of the last scan update the listener forwarded, not of a
     * click; the 300 ms throttle compares against it.
     */
    protected long lastClickTime;
    private ProgressDialogHelper progressHelper;

    /**
     * Keyed by directory path; setFileList restores the position stored for currentPath, or 0 when
     * the path has no entry.
     */
    protected Map<String, Integer> scrollPositions;

    /**
     * True after message 809 arrives with arg1 == 1. While set, goBack reloads currentPath instead
     * of moving up, and 807 path updates are ignored.
     */
    protected boolean searching;

    /**
     * Letter index dialog; null whenever it is not showing, so onDone can rebuild it.
     */
    protected ZYDialog sortDialog;
    /**
     * Set to null on dismiss so the next showSearchDialog builds a new dialog.
     */
    private ZYDialog searchDialog;

    /**
     * Posted after each 799 item message so the adapter redraws after the item has been added.
     */
    private Runnable refreshRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            fileAdapter.notifyDataSetChanged();
        }
    };

    /**
     * 扫描过程中的回调，最多每300毫秒更新一次进度并添加项目
     */
    protected FileItemCallback scanListener = new FileItemCallback()
    {

        @Override
        public void onItemChanged(FileItem item, int position)
        {
            // Example: if the last update was at 1000 ms, a call at 1200 ms sends nothing and a
            // call at 1301 ms sends both messages and moves the stamp to 1301.
            long currentTime = SystemClock.uptimeMillis();
            if (currentTime - lastClickTime > 300)
            {

                setDialogParam(1);
                // Message 798 carries the running position as the count shown in the progress
                // text.
                Message msg = getHandler().obtainMessage();
                msg.arg1 = position;
                msg.what = 798;
                getHandler().sendMessage(msg);

                lastClickTime = currentTime;

                if (fileAdapter != null)
                {
                    // Message 799 carries the item itself; handleMessage adds it to the adapter on
                    // the handler's thread.
                    Message doneMsg = getHandler().obtainMessage();
                    doneMsg.what = 799;
                    doneMsg.obj = item;
                    doneMsg.arg1 = position;
                    getHandler().sendMessage(doneMsg);
                }
            }
        }
    };

    /**
     * Passing null leaves getItems() returning whatever the adapter stores for null, so the later
     * readers of the list check it for null.
     */
    protected void clearFileList()
    {
        if (fileAdapter != null)
        {
            fileAdapter.setItems(null);
        }
    }

    protected void dismissProgress()
    {
        progressHelper.dismissDialog();
    }

    /**
     * Called from the progress dialog's dismiss listener, so closing the dialog stops both the
     * scan and the sort.
     */
    private void clearThread()
    {
        LOG.I("LOG", "------------clearThread----------------");

        if (sortTask != null)
        {
            sortTask.cancel();
        }
        if (scanTask != null)
        {
            scanTask.cancel();
        }

    }

    public abstract void initData();

    /**
     * Builds the letter grid with 5 dp spacing between cells. It uses 7 columns in landscape and 4
     * in portrait; any other orientation keeps the column count from the layout.
     */
    private View createFastGrid(AlbumAdapter adapter)
    {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(APP.getAppContext()).inflate(R.layout.file_grid_fast,
                null);
        int margin = Util.dipToPixel(this, 5);
        GridView letterGrid = (GridView) layout.findViewById(R.id.gridview_label);
        letterGrid.setVerticalSpacing(margin);
        letterGrid.setHorizontalSpacing(margin);
        letterGrid.setGravity(Gravity.CENTER);
        letterGrid.setVerticalScrollBarEnabled(false);
        letterGrid.setAdapter(adapter);
        if (APP.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            letterGrid.setNumColumns(7);
        } else if (APP.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            letterGrid.setNumColumns(4);
        }
        // Registers the grid with ZYDialog so that a cell tap reaches the dialog's
        // OnZYItemClickListener set in onDone.
        ZYDialog.setTagOnZYItemClick(letterGrid);
        return layout;
    }

    /**
     * Returns null when the parent is missing, does not exist or cannot be read. Example:
     * "/sdcard/Books" yields "/sdcard".
     */
    protected synchronized String getParentPath()
    {
        File file = new File(currentPath);
        File par = file.getParentFile();
        if (par != null && par.exists() && par.canRead())
        {
            return par.getAbsolutePath();
        } else
        {
            return null;
        }
    }

    /**
     * In search mode this reloads currentPath and clears the flag. Otherwise it moves up one
     * level, but finishes the activity when the parent is null, empty or "/". Example: from
     * "/sdcard" the parent is "/", so the activity finishes instead of listing the root.
     */
    protected void goBack()
    {
        String parPath = getParentPath();
        if (searching)
        {
            loadDirectory(currentPath, fileSuffixes, false);
            searching = false;
            return;
        }
        if (parPath != null && !parPath.equals("") && !parPath.equals("/"))
        {
            loadDirectory(parPath, fileSuffixes, false);
        } else
        {
            finish();
        }
    }

    protected void hideProgress()
    {
        progressHelper.dismissDialog();
    }

    public abstract void scrollToPosition(int position);

    private void showMenu()
    {
        // The same id, 900000000, is used both to dismiss and to show the window menu, so a second
        // press closes the open menu.
        if (!mControl.canShowMenu())
        {
            mControl.dissmiss(900000000);
            return;
        }
        if (!mControl.canOpenMenu())
        {
            return;
        }
        WindowMenu menu = new WindowMenu(getApplicationContext());
        menu.setCol(4);
        menu.setMenus(IMenu.initLoaclMenu());
        menu.setIWindowMenu(new IWindowMenu()
        {

            @Override
            public void onClickItem(MenuItem item, View view)
            {
                if (item == null)
                {
                    return;
                }
                switch (item.mId)
                {
                    // The fast scroll mode is set before sorting so the scroller's labels match
                    // the new order.
                    case 1:
                        fileListView.setFastScrollMode(SORT_BY_NAME);
                        sortFiles(SORT_BY_NAME);
                        break;
                    case 2:
                        fileListView.setFastScrollMode(SORT_BY_SIZE);
                        sortFiles(SORT_BY_SIZE);
                        break;
                    case 3:
                        fileListView.setFastScrollMode(SORT_BY_TIME);
                        sortFiles(SORT_BY_TIME);
                        break;
                }
            }

            @Override
            public void onLongClickItem(MenuItem item, View view)
            {
            }
        });

        mControl.show(900000000, menu);
    }

    /**
     * Replaces the list and clears any selection before restoring the saved scroll position for
     * currentPath.
     */
    protected void setFileList(ArrayList<FileItem> items)
    {
        setDialogParam(1);
        if (fileAdapter != null)
        {
            fileAdapter.setItems(items);
            fileAdapter.clearSelection();
            fileAdapter.notifyDataSetChanged();
        }
        Integer i = scrollPositions.get(currentPath);
        scrollToPosition(i == null ? 0 : i);
    }

    /**
     * A new SearchPanel is built on every call, but only the one created together with a new
     * dialog is attached to it.
     */
    private void showSearchDialog()
    {
        SearchPanel panel = new SearchPanel(getApplicationContext(), imageOnly);
        panel.setListener(this);
        if (searchDialog == null)
        {
            // The panel drops in at the top right, 8 dp from the edge and one title bar height
            // down, over a 50% dim.
            searchDialog = ZYDialog.newDialog(this).setTheme(R.style.search_Dialog).setWindowFormat(PixelFormat.TRANSLUCENT)
                    .setAnimationId(R.style.pop_top_in_animation).setGravity(Gravity.TOP | Gravity.RIGHT)
                    .setTransparent(true).setDimAmount(0.5f).setWindowWidth(LayoutParams.WRAP_CONTENT)
                    .setContent(panel.getRootView()).setOffsetX(Util.dipToPixel2(this, 8))
                    .setOffsetY(getResources().getDimensionPixelSize(R.dimen.general_titlebar_height))
                    .setOnZYKeyCallbackListener(new OnZYKeyListener()
                    {
                        @Override
                        public boolean onKeyCallback(ZYDialog dialog, int whichButton, KeyEvent event)
                        {
                            // The menu key closes the panel on key up; every other key goes on to
                            // default handling.
                            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
                                    && KeyEvent.ACTION_UP == event.getAction())
                            {
                                searchDialog.dismiss();
                                return true;
                            } else
                            {
                                return false;
                            }

                        }
                    }).create();
            searchDialog.setOnDismissListener(new OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    searchDialog = null;
                }
            });
        }
        searchDialog.show();
    }

    /**
     * Expects the content view to be set and currentPath filled in by onCreate. The back text goes
     * up one directory, and tapping the path opens the breadcrumb popup.
     */
    protected void initViews()
    {
        headFastLayout = (LinearLayout) findViewById(R.id.file_local_head_fast);
        pathView = (TextView) findViewById(R.id.local_path);
        pathView.setText(currentPath);
        backView = (TextView) findViewById(R.id.local_back);
        backView.setOnClickListener(new OnClickListener()
        {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v)
            {
                goBack();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        pathView.setOnClickListener(pathClickListener);
    }

    /**
     * Dismissing this dialog by any route cancels both tasks through clearThread.
     */
    protected void showProgress(String message)
    {
        progressHelper.showDialog(message, new OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                clearThread();
            }
        });
    }

    protected void showProgressMessage(CharSequence message)
    {
        progressHelper.showDialog(message.toString(), new OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                clearThread();
            }
        });
    }

    /**
     * Sorts the adapter's list in place. By name and by time drop the letter labels first; by size
     * keeps them. Size returns early, without a redraw or a save, when the stored type is already
     * size. With nothing stored the default is 2, so the first size request does nothing. A type
     * outside 1 to 3 only redraws and stores the value.
     */
    protected synchronized void sortFiles(int type)
    {
        if (fileAdapter == null)
        {
            return;
        }
        switch (type)
        {
            case SORT_BY_NAME:
                fileAdapter.removeLabels();
                ArrayList<FileItem> items = fileAdapter.getItems();
                if (items != null)
                {
                    Collections.sort(items, new FileItem.NameComparator());
                }
                break;
            case SORT_BY_TIME:
                fileAdapter.removeLabels();
                ArrayList<FileItem> items2 = fileAdapter.getItems();
                if (items2 != null)
                {
                    Collections.sort(items2, new FileItem.TimeComparator());
                }
                break;
            case SORT_BY_SIZE:
                if (SPHelper.getInstance().getInt("fileSortType", 2) == SORT_BY_SIZE)
                {
                    return;
                }
                ArrayList<FileItem> items3 = fileAdapter.getItems();
                if (items3 != null)
                {
                    Collections.sort(items3, new FileItem.SizeComparator());
                }
                break;
        }
        fileAdapter.notifyDataSetChanged();
        SPHelper.getInstance().setInt("fileSortType", type);
    }

    /**
     * Pending 802 messages from an earlier task are removed first so they cannot apply to the new
     * one. The task receives the live item list and the stored sort type.
     */
    protected void startSortTask()
    {
        getHandler().removeMessages(802);
        sortTask = null;
        sortTask = new ImportFilesTask(fileAdapter.getItems(), getHandler());
        sortTask.startTask(SPHelper.getInstance().getInt("fileSortType", 2));
    }

    /**
     * Same sequence as startSortTask but runs a DeleteFilesTask over the current items.
     */
    protected void startSortTaskAlt()
    {
        getHandler().removeMessages(802);
        sortTask = null;
        sortTask = new DeleteFilesTask(fileAdapter.getItems(), getHandler());
        sortTask.startTask(SPHelper.getInstance().getInt("fileSortType", 2));
    }

    protected void refreshList()
    {
        setDialogParam(1);
        loadDirectory(currentPath, fileSuffixes, false);
    }

    /**
     * Removes pending 802 and 799 messages so that items queued by the previous scan do not land
     * in the new list. If storage is missing or the directory cannot be read, a toast is shown and
     * the current list stays as it is.
     */
    protected void loadDirectory(String path, String[] filesSuffixes, boolean inSearch)
    {
        getHandler().removeMessages(802);
        getHandler().removeMessages(799);
        if (scanTask != null)
            scanTask.cancel();
        File directory = new File(path);
        if (StorageUtil.hasSdcard() && directory.exists() && directory.canRead())
        {
            clearFileList();

            sortTask = null;
            scanTask = null;
            scanTask = new ScanFilesTask(path, getHandler(), filesSuffixes, inSearch);
            scanTask.setListener(scanListener);
            // The scan receives the stored sort type so that items arrive already in the chosen
            // order.
            scanTask.startTask(SPHelper.getInstance().getInt("fileSortType", 2));
        } else
        {
            APP.showToast(R.string.file_no_can_read_dir);
        }
    }

    @Override
    public void assembleToolbar()
    {
        mToolbar.setTitle(R.string.file_title_manager);
        mToolbar.inflateMenu(R.menu.menu_local_image);
    }

    /**
     * Called back when an action finishes. It opens the letter grid unless the grid is already
     * showing. Tapping a letter looks up the first position for that label, closes the grid and
     * scrolls there.
     */
    @Override
    public void onDone()
    {
        if (sortDialog != null && sortDialog.isShowing())
        {
            return;
        }
        if (sortDialog == null)
        {
            fastAdapter = new AlbumAdapter(APP.getAppContext());
            fastAdapter.setSourceAdapter(fileAdapter);
            View letterView = createFastGrid(fastAdapter);
            sortDialog = ZYDialog.newDialog(this).setBackgroundResource(R.color.transparent).setGravity(Gravity.CENTER)
                    .setContent(letterView).setOnZYItemClickListener(new OnZYItemClickListener()
                    {
                        @Override
                        public void onItemClick(ZYDialog dialog, AdapterView<?> parent, View root, int position, long id)
                        {
                            String label = (String) fastAdapter.getItem(position);
                            int labelPostion = fastAdapter.findLetterPosition(label);
                            sortDialog.dismiss();
                            scrollToPosition(labelPostion);
                        }
                    }).setOnDismissListener(new OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            sortDialog = null;
                            fastAdapter = null;
                        }
                    }).setCanceledOnTouchOutside(true).create();
            sortDialog.show();
        }
    }

    /**
     * The search dialog is closed even when nothing was chosen. The chosen strings become the
     * suffix filter of a search-mode scan rooted at the SD card path.
     */
    @Override
    public void onPathsSelected(String[] paths)
    {
        if (searchDialog != null && searchDialog.isShowing())
            searchDialog.dismiss();
        if (paths == null || paths.length == 0)
        {
            return;
        } else
        {
            loadDirectory(StorageUtil.getSdcardPath(), paths, true);
        }
    }

    public void onFilterChanged(int imageFilter)
    {

    }

    /**
     * Builds a breadcrumb from currentPath upward. Levels count down from 1: the current folder is
     * level 1, its parent 0, and so on. The walk stops before "/" and right after adding the SD
     * card node. A trailing "/" is added to each path, so the SD card match only happens when
     * getSdcardPath returns a path ending in "/". Example: "/sdcard/Books" with "/sdcard/" gives
     * Books at level 1 and sdcard at level 0.
     */
    protected OnClickListener pathClickListener = new OnClickListener()
    {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v)
        {
            String sdcardPath = StorageUtil.getSdcardPath();
            final PathPopupWindow popup = new PathPopupWindow(ViewUtil.inflate(getApplicationContext(),
                    R.layout.file_local_path_tree), null, getApplication(), imageOnly);

            int selectId = 0;
            File file = new File(currentPath);
            int nodeNum = 1;
            boolean fileExist = file.exists();
            while (fileExist)
            {
                String path = file.getAbsolutePath();
                if (!path.endsWith("/"))
                {
                    path = path + "/";
                }
                if (path.equals("/"))
                {
                    break;
                }
                PathPopupWindow.PathItem pathNode = new PathPopupWindow.PathItem();
                pathNode.title = file.getName();
                pathNode.level = nodeNum;
                pathNode.path = path;
                nodeNum--;
                popup.addItem(pathNode, true);

                file = file.getParentFile();
                fileExist = file != null && file.exists();
                selectId = nodeNum;
                if (path.equals(sdcardPath))
                {
                    break;
                }
            }
            popup.setPathSelectListener(new PathPopupWindow.PathSelectListener()
            {
                @Override
                public void onPathSelected(PathPopupWindow.PathItem node)
                {
                    popup.dismiss();
                    String loadPath = null;
                    // A node whose folder has since disappeared falls back to the book directory
                    // instead of loading a missing path.
                    if (new File(node.path).exists())
                    {
                        loadPath = node.path;
                    } else
                    {
                        loadPath = PATH.getBookDir();
                    }
                    currentPath = loadPath;
                    pathView.setText(loadPath);
                    pathView.invalidate();
                    loadDirectory(loadPath, fileSuffixes, false);
                }
            });
            popup.refreshItems();
            popup.setSelection(selectId);
            popup.showAsDropDown(headFastLayout);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // The window menu controller sees keys first so an open menu can consume them.
        if (mControl.dispathKey(event))
        {
            return true;
        }
        return super.dispatchKeyEvent(event);
    };

    @Override
    public void finish()
    {
        // Drops any pending message 3 so it cannot run after the activity is finishing.
        getHandler().removeMessages(3);
        super.finish();
    }

    /**
     * Each handled case sets result so the message is consumed; unknown codes go to the base
     * class. Case 809 with arg1 == 1 returns directly.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        boolean result = false;
        switch (msg.what)
        {
            case 813:
            {
                result = true;
                break;
            }
            case 803:
            {
                String name = (String) msg.obj;
                // The new item always starts unselected so it does not change the selection count.
                FileItem item = new FileItem(new File(name));
                item.mSelected = false;
                if (fileAdapter != null)
                {
                    fileAdapter.addItem(item);
                    fileAdapter.notifyDataSetChanged();
                }
                result = true;
                break;
            }
            case 804:
            {
                String name = (String) msg.obj;
                FileItem item = new FileItem(new File(name));
                if (fileAdapter != null)
                {
                    if (fileAdapter.getItems() != null)
                    {
                        // ArrayList.remove uses equals, so the entry is removed only if FileItem
                        // treats two items for the same file as equal.
                        fileAdapter.getItems().remove(item);
                    }
                    fileAdapter.notifyDataSetChanged();
                }
                result = true;
                break;
            }
            case 798:
            {
                int count = msg.arg1;
                // Image browsing subclasses get their own wording of the scanned count.
                if (this instanceof ActivityLocalImage)
                {
                    showProgressMessage(Html.fromHtml(String.format(APP.getString(R.string.file_search_curr_image),
                            count)));
                } else
                {
                    showProgressMessage(Html.fromHtml(String.format(APP.getString(R.string.file_search_curr), count)));
                }
                result = true;
                break;
            }
            case 809:
            {
                String message = (String) msg.obj;
                if (msg.arg1 == 1)
                {
                    searching = true;
                    showProgressMessage(getResources().getString(R.string.tip_serch_image));
                    return true;
                } else
                {
                    showProgress(message);
                }
                result = true;
                break;
            }
            case 799:
            {
                FileItem item = (FileItem) msg.obj;
                fileAdapter.addItem(item);
                getHandler().post(refreshRunnable);
                result = true;
                break;
            }
            case 807:
            {
                if (!searching)
                {
                    String path = (String) msg.obj;
                    currentPath = path;
                    pathView.setText(path);
                    pathView.invalidate();
                }
                result = true;
                break;
            }
            case 810:
            {
                fileAdapter.notifyDataSetChanged();

                result = true;
                break;
            }
            case 806:
            {
                // Lowers the selection count by the number of items the sort task processed before
                // redrawing.
                fileAdapter.decreaseSelected(sortTask.processedCount);
                fileAdapter.notifyDataSetChanged();

                hideProgress();
                result = true;
                break;
            }
            case 805:
            {
                // arg1 is the number of books added to the shelf, formatted into the toast.
                APP.showToast(Html.fromHtml(String.format(APP.getString(R.string.file_tip_add2shelf), msg.arg1)));

                hideProgress();
                result = true;
                break;
            }
        }
        return result ? true : super.handleMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The map is created before anything can call setFileList, which reads it without a null
        // check.
        scrollPositions = new HashMap<String, Integer>();
        Intent intent = getIntent();
        if (intent != null)
        {
            currentPath = intent.getStringExtra("openPath");
        }
        imageOnly = false;
        // Created last; showProgress and hideProgress depend on it, so they must not be called
        // before onCreate.
        progressHelper = new ProgressDialogHelper(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // A placeholder item makes the options menu openable. onMenuOpened then shows the custom
        // window menu instead.
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // The hardware back key finishes directly, whereas the toolbar navigation and the back
            // text go up one directory.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu)
    {
        showMenu();
        return false;
    }

    @Override
    public void onNavigationClick(View view)
    {
        goBack();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public boolean onToolMenuItemClick(android.view.MenuItem item)
    {
        // Taps that come too quickly in a row are consumed without effect. Only the scan-more item
        // opens the search panel, and every item reports as handled.
        if (Util.inQuickClick())
        {
            return true;
        }
        if (item.getItemId() == R.id.menu_local_image_scan_more_id)
        {
            showSearchDialog();

        }
        return true;
    }

    @Override
    public void openOptionsMenu()
    {
        super.openOptionsMenu();
    }

    public static final int ITEM_TYPE_FILE = 0x01;

    public static final int ITEM_TYPE_DIR = 0x02;

}
