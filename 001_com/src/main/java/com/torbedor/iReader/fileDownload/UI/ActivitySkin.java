/*
 * Shows a grid of reader themes. onCreate fills the grid from locally stored themes, then asks the
 * network for the theme list and redraws the grid when the list arrives. Both paths go through
 * buildThemeList, which rebuilds the shared themeList with a built-in default theme at index 0 and
 * fills in empty categories. When the saved skin name matches no entry, it also resets the theme
 * mode. Local entries are first filtered by getFilteredThemes against minThemeVersion. Tapping a
 * grid item opens a ThemeDetailFragment and logs a click event; entering multi-window mode closes
 * that fragment, and file-info updates are forwarded to it while it is open.
 */
package com.torbedor.iReader.fileDownload.UI;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.fileDownload.FontDownloadTask;
import com.torbedor.iReader.fileDownload.ThemeListRecyclerAdapter;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.listener.ThemeChangeListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.ThemeDetailFragment;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivitySkin extends ActivityPluginBase {

    public static final String SKIN_POS_KEY = "skin_pos";
    /**
     * Cleared and refilled on each buildThemeList call. The adapter receives a separate list
     * holding the same objects, not this field.
     */
    private ArrayList<FileDownloadInfor> themeList = new ArrayList();
    /**
     * Used twice in the built-in theme's constructor arguments, and written back as the reader
     * skin when a theme reset succeeds.
     */
    private final String defaultTitle = APP.getString(R.string.theme_default_title);
    /**
     * Fixed preview images, used only for the item at grid position 0 when its preview data is
     * empty; position 0 is where buildThemeList puts the default theme.
     */
    private final String previewUrlFirst = "http://img.books.example/group6/M00/4A/40/"
            + "CmQUOFmc9RyEY_S2AAAAACnPXQw752295297.jpg?v=_MDIQKNc&t=CmQUOFmc9Rw.";
    private final String previewUrlSecond = "http://img.books.example/group6/M00/11/F2/"
            + "CmRaIVmc9VGERaaIAAAAAPIPU0s019048260.jpg?v=MzWqlIte&t=CmRaIVmc9VE.";
    private final String previewUrlThird = "http://img.books.example/group6/M00/BE/58/"
            + "CmQUNlonXZ2EOM3rAAAAADY60y8964647828.jpg?v=WeMyM-6d&t=CmQUNlonXZ0.";
    /**
     * Parsed as a BigDecimal, so scientific notation is accepted. Themes whose mApplyVersion is below
     * this value are dropped from the local list.
     */
    private final String minThemeVersion = "1.6000003E7";
    private ThemeDetailFragment detailFragment;
    private RecyclerView recyclerView;
    private ThemeListRecyclerAdapter themeAdapter;

    /**
     * Reads stored file properties of type 2. It returns null only when the manager has none;
     * buildThemeList accepts that null. If every entry is filtered out, an empty list is returned
     * instead. Example: the minimum parses to 16000003, so mApplyVersion "16000003" is kept and
     * "15000000" is dropped.
     */
    private ArrayList<FileDownloadInfor> getFilteredThemes() {
        ArrayList<FileDownloadInfor> resultlist = null;
        resultlist =
                FileDownloadManager.getInstance()
                        .getFilePropertys(2);
        if ((resultlist == null) || (resultlist.size() == 0)) {
            resultlist = null;
            return resultlist;
        } else {
            final ArrayList<FileDownloadInfor> filterList = new ArrayList<>();
            BigDecimal minVerCheckVer = new BigDecimal(minThemeVersion);
            int i = 0;
            for (int count = resultlist.size();
                 i < count;
                 ++i) {
                // Null entries and entries with no mApplyVersion are skipped rather than compared.
                if ((resultlist.get(i) != null)
                        && (resultlist.get(i).mApplyVersion != null)) {
                    // new BigDecimal throws NumberFormatException on a non-numeric mApplyVersion, and
                    // nothing here catches it.
                    final BigDecimal version = new BigDecimal(resultlist.get(i).mApplyVersion);
                    if (version.compareTo(minVerCheckVer) >= 0) {
                        filterList.add(resultlist.get(i));
                    }
                }
            }

            resultlist = filterList;
            return resultlist;
        }
    }

    /**
     * Shows a progress dialog whose cancel action stops the current downloadTask. The dialog is
     * hidden only for listener outcomes 0 and 5.
     */
    private void startThemeDownload() {
        APP.showProgressDialog(this.getString(R.string.dealing_tip),
                new APP.DialogCancelListener() {

                    @Override
                    public void onCancel(Object obj) {
                        if (downloadTask != null) {
                            downloadTask.cancel();
                        }
                    }
                },
                null);
        downloadTask = new FontDownloadTask(downloadListener);
        // Uses type 2, the same type getFilteredThemes reads locally; results come back through
        // downloadListener.
        downloadTask.requestList(URL.URL_THEME, 2);
    }

    /**
     * Blocked in multi-window mode, where onCustomMultiWindowChanged also closes the detail
     * fragment. The url list may be null (see parsePreviewImages), and filePath is put only when
     * mDownload_INFO exists.
     */
    private ThemeListRecyclerAdapter.ItemClickListener itemClickListener =
            new ThemeListRecyclerAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view,
                                        int position,
                                        final FileDownloadInfor infor) {
                    if (APP.isInMultiWindowMode) {
                        APP.showToast(R.string.tip_mulitwindow_mode_limit_m);
                        return;
                    }
                    Bundle bundle = new Bundle();
                    ArrayList<String> list = parsePreviewImages(infor.mPreviewImg, position);
                    bundle.putString("title", infor.mShowName);
                    bundle.putStringArrayList("url", list);
                    if (infor.mDownload_INFO != null) {
                        bundle.putString("filePath", infor.mDownload_INFO.filePathName);
                    }
                    detailFragment = ThemeDetailFragment.newInstance(bundle);
                    getCoverFragmentManager().startFragment(detailFragment);
                    // Click analytics: fixed page identifiers plus the tapped theme's show name.
                    ArrayMap<String, String> argMap = new ArrayMap();
                    argMap.put("page_type", "theme_setting");
                    argMap.put("page_name", "主题设置");
                    argMap.put("cli_res_type", "theme");
                    argMap.put("cli_res_name", infor.mShowName);
                    BEvent.clickEvent(argMap, true, null);
                }
            };

    @Override
    public void onCustomMultiWindowChanged(boolean isInMultiWindow) {
        super.onCustomMultiWindowChanged(isInMultiWindow);
        // detailFragment is cleared after closing so that later onFileInfoUpdated calls stop
        // forwarding to a closed fragment.
        if ((isInMultiWindow) && (null != detailFragment)) {
            APP.showToast(R.string.tip_mulitwindow_mode_limit_m);
            getCoverFragmentManager().finishFragmentWithAnimation(detailFragment);
            detailFragment = null;
        }
    }

    /**
     * Passed to ThemeManager when buildThemeList finds the saved skin missing. Only onSuccess
     * acts, setting the saved reader skin to defaultTitle.
     */
    private ThemeChangeListener themeChangeListener = new ThemeChangeListener() {

        @Override
        public void onSuccess() {
            ConfigMgr.getInstance()
                    .getGeneralConfig()
                    .changeReaderSkinTo(defaultTitle);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFailed() {
        }
    };

    /**
     * Notifies the RecyclerView, so it must run on the UI thread; updateThemeList arranges that.
     */
    private void refreshAdapter(ArrayList<FileDownloadInfor> list) {
        themeAdapter.setItems(list);
        themeAdapter.notifyDataSetChanged();
    }

    private FontDownloadTask.FontDownloadListener
            downloadListener =
            new FontDownloadTask.FontDownloadListener() {

                @Override
                public void onResult(int what, ArrayList<FileDownloadInfor> results) {
                    // Only codes 0 and 5 are handled; any other code does nothing and leaves the
                    // progress dialog up. For 5, buildThemeList runs on the thread that delivers
                    // the result, and the downloaded list replaces the local entries rather than
                    // being merged with them.
                    switch (what) {
                        // network error
                        case 0:
                            APP.showToast(R.string.tip_net_error);
                            APP.hideProgressDialog();
                            break;

                        // list loaded
                        case 5:
                            APP.showToast(R.string.theme_list_over);
                            updateThemeList(false, (buildThemeList(results)));
                            APP.hideProgressDialog();
                            break;
                    }
                }
            };

    /**
     * Returns the three fixed URLs for empty data at position 0, null for empty data anywhere
     * else, and otherwise one string per JSON array element. Example: ["a","b"] gives [a, b].
     * Malformed JSON yields an empty list, because the JSONArray constructor fails before any
     * element is added.
     */
    private ArrayList<String> parsePreviewImages(String previewImg, int position) {
        ArrayList<String> urls = null;
        if ((TextUtils.isEmpty(previewImg)) && (position == 0)) {
            urls = new ArrayList<String>();
            urls.add(previewUrlFirst);
            urls.add(previewUrlSecond);
            urls.add(previewUrlThird);
        } else if (!TextUtils.isEmpty(previewImg)) {
            urls = new ArrayList<String>();
            try {
                int i = 0;
                final JSONArray jsonArray = new JSONArray(previewImg);
                for (int itemLen = jsonArray.length();
                     i < itemLen;
                     ++i) {
                    urls.add(jsonArray.optString(i));
                }
            } catch (JSONException e) {
                LOG.e("previewImg json exception");
            }
        }
        return urls;
    }

    /**
     * isGetData true means the caller is already on the UI thread (onCreate), so the adapter is
     * refreshed directly. False posts the refresh with runOnUiThread.
     */
    private void updateThemeList(boolean isGetData,
                                 final ArrayList<FileDownloadInfor> list) {
        if (isGetData) {
            refreshAdapter(list);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshAdapter(list);
                }
            });
        }
    }

    /**
     * Example: two downloaded themes give a list of three with the default first. An entry with
     * empty mCategory gets the other-category label, which changes that shared object in place.
     */
    private ArrayList<FileDownloadInfor> buildThemeList(
            ArrayList<FileDownloadInfor> downId) {
        themeList.clear();
        FileDownloadInfor
                themeBase =
                new FileDownloadInfor(2,
                        null,
                        2304,
                        null,
                        null,
                        defaultTitle,
                        "",
                        "1.0",
                        null,
                        null,
                        0.0,
                        defaultTitle,
                        false,
                        null,
                        APP.getString(R.string.theme_default_category), null);
        themeList.add(0, themeBase);
        if ((downId != null) && (downId.size() > 0)) {
            themeList.addAll(downId);
        }
        int i = 0;
        int total = themeList.size();
        boolean isExist = false;
        ArrayList<FileDownloadInfor> otherList = new ArrayList<>();
        for (; i < total; i++) {
            FileDownloadInfor file = themeList.get(i);
            if (TextUtils.isEmpty(file.mCategory)) {
                file.mCategory = APP.getString(R.string.theme_other_category);
            }
            otherList.add(file);
            // Any entry whose show name equals the saved mReaderSkin marks the skin as present.
            // Otherwise theme mode 0 is applied on the UI thread with themeChangeListener.
            if (!TextUtils.isEmpty(file.mShowName)
                    && file.mShowName.equals(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin)) {
                isExist = true;
            }
        }

        if (!isExist) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ThemeManager.getInstance().setThemeMode(0, null, themeChangeListener);
                }
            });
        }
        return otherList;
    }

    /**
     * Uses three columns on tablets and two otherwise. The adapter must exist before onCreate
     * calls updateThemeList, because refreshAdapter uses it.
     */
    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_list);
        themeAdapter = new ThemeListRecyclerAdapter(this);
        GridLayoutManager layoutManager = new GridLayoutManager(this,
                DeviceInfor.isTabletDevice() ? 3 : 2, GridLayoutManager.VERTICAL, false);
        themeAdapter.setItemClickListener(itemClickListener);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(themeAdapter);
        themeAdapter.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Forwards only while a detail fragment is open. The base handleMessage calls this for message
     * 99999.
     */
    @Override
    public void onFileInfoUpdated(FileDownloadInfor data) {
        if (detailFragment != null) {
            detailFragment.updateFileInfo(data);
        }
    }

    /**
     * Replaces the base version, so the toolbar gets this title but no onThemeChanged call.
     */
    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(APP.getString(R.string.theme_title));
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 910036 shows a network toast and 910035 redraws the grid. Anything else goes to the base
        // class, which handles 99999.
        boolean isTrue = false;
        switch (msg.what) {
            case 910036:
                APP.showToast(R.string.download_net_error_tips);
                isTrue = true;
                break;
            case 910035:
                themeAdapter.notifyDataSetChanged();
                isTrue = true;
                break;

            default:
                break;
        }
        return isTrue ? true : super.handleMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivitySkin", "onCreate", true);
        // super.onCreate runs the base initContent with the plugin list layout; the setContentView
        // call below then replaces that layout before initView looks up the recycler.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_theme_list);
        initView();
        // The local list is shown first, then the network request starts and later replaces it.
        updateThemeList(true, buildThemeList(getFilteredThemes()));
        startThemeDownload();
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivitySkin", "onCreate", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivitySkin", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivitySkin", "onStart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivitySkin", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivitySkin", "onResume", false);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivitySkin", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivitySkin", "onRestart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivitySkin", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
