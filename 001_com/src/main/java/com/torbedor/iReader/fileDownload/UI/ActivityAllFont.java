/*
 * Shows the reader's font manager as two pager tabs: Chinese fonts on tab 0 and English fonts on
 * tab 1, each a ListView of FileDownloadInfor rows. buildFontList merges download-manager records
 * (record type 1 for Chinese, 7 for English) with the FontStore name/path map. It filters and
 * de-duplicates them, moves paid fonts up, and puts a default or "follow Chinese" row first. When
 * a page is first created, a FontDownloadTask starts, and its callback rebuilds that tab's list on
 * the UI thread. Clicking a row either applies the font through the shared ConfigChanger or hands
 * the file to FileDownloadManager. onFileInfoUpdated redraws the matching row's status.
 * pagerAdapter stays null until the first onResume, so every method that reads it runs after that
 * point.
 */
package com.torbedor.iReader.fileDownload.UI;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.FontStore;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.fileDownload.FontDownloadTask;
import com.torbedor.iReader.fileDownload.apk.AutoDownloadManager;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Font.FontNameReader;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.DeviceUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.FontDownloadChecker;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil2;
import com.torbedor.iReader.tools.StorageUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.view.widget.slidingBar.SlidingTabStrip;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plugs into ActivityPluginBase through initContent, assembleToolbar and onFileInfoUpdated, and
 * keeps all per-screen state in the fields below.
 */
public class ActivityAllFont extends ActivityPluginBase {
    /**
     * Scrolling is turned off in initContent, so pages change only through tab clicks on the
     * strip.
     */
    private ZYViewPager viewPager;
    private SlidingTabStrip tabStrip;
    private RelativeLayout rootLayout;
    /**
     * Null until the first onResume; later resumes reuse it, and getFontAdapter returns null for
     * pages it has not built yet.
     */
    private FontPagerAdapter pagerAdapter;
    /**
     * Shared by the click, reset and list-building paths, so every font switch goes through the
     * same ConfigChanger instance.
     */
    private ConfigChanger configChanger;
    /**
     * Held as a field so the close button's listener can hide the banner after it has been
     * inflated.
     */
    private ViewStub autoDownloadStub;
    public static final String FOLLOW_CHINESE_NAME = "跟随中文";
    public static final String DEFAULT_FONT_NAME = "系统默认";
    /**
     * Reset to empty in initContent; isInUse overwrites this and fontFilePath whenever a bound
     * Chinese-tab row matches the current font.
     */
    private String fontIconUrl;
    private String fontFilePath;
    private int padding;
    /**
     * Appended to every row's icon cache path, so both the ImageView tag and the cache key checked
     * in onResponse end with this suffix.
     */
    private static final String ICON_CACHE_SUFFIX = "v2";
    /**
     * Set by tab clicks and page selections; onResume reads it to decide which tab's list to
     * reload.
     */
    private int currentTab;
    /**
     * Holds the most recently started task; the progress dialog's cancel listener reads it only
     * when cancel happens.
     */
    private FontDownloadTask downloadTask;


    /**
     * Builds the layout and toolbar, may show the auto-download banner, restores default fonts
     * when needed, and wires the tab strip to the pager. It does not create the pager adapter;
     * that happens in onResume.
     */
    @Override
    protected void initContent() {
        // Example: on a density of 3.0 this gives 30 pixels.
        padding = Util.dipToPixel(getApplicationContext(), 10);
        setContentView(R.layout.font_manager);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        ZYToolbar zyToolbar = findViewById(R.id.toolbar_layout_id);
        zyToolbar.setTitleBold(true);
        zyToolbar.setCustomBackground(new ColorDrawable(APP.getResources().getColor(R.color.common_top_title_bar_bg_efefef)));


        // The banner is only considered while the auto-download flag is set, and it appears only
        // if at least one record of type 1 or 7 has downloadStatus 1.
        if (AutoDownloadManager.autoDownloading) {
            int seckillFontFontStatus = 0;
            ArrayList<FileDownloadInfor> fileAutoDownloads = FileDownloadManager.getInstance().getFileAutoDownloadPropertys(1);
            int size = fileAutoDownloads == null ? 0 : fileAutoDownloads.size();
            // The loop does not break, but the flag can only move from 0 to 1, so finding one
            // match is enough to decide.
            for (int i = 0; i < size; i++) {
                if (fileAutoDownloads.get(i).mDownload_INFO.downloadStatus == 1) {
                    seckillFontFontStatus = 1;
                }
            }

            ArrayList<FileDownloadInfor> otherAutoDownloads = FileDownloadManager.getInstance().getFileAutoDownloadPropertys(7);
            size = otherAutoDownloads == null ? 0 : otherAutoDownloads.size();
            for (int i = 0; i < size; i++) {
                FileDownloadInfor infor = otherAutoDownloads.get(i);
                if (infor.mDownload_INFO.downloadStatus == 1) {
                    seckillFontFontStatus = 1;
                }
            }


            // Clearing the shared flag means a later visit to this screen skips the banner until
            // some other code sets the flag again.
            if (seckillFontFontStatus != 0) {
                AutoDownloadManager.autoDownloading = false;
                autoDownloadStub = (ViewStub) findViewById(R.id.font_wifi_auto_download_viewstub);
                // Inflating must come before the lookup below, because the close button exists
                // only in the inflated layout.
                autoDownloadStub.inflate();

                ImageView colse = (ImageView) findViewById(R.id.font_wifi_auto_download_colse_botton);
                colse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // After inflation, a ViewStub forwards setVisibility to the view it
                        // inflated, so this hides the banner itself.
                        autoDownloadStub.setVisibility(View.GONE);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }

        // Must exist before ensureDefaultFonts, which calls fontFamilyTo on it right away.
        configChanger = new ConfigChanger();

        ensureDefaultFonts();

        tabStrip = (SlidingTabStrip) findViewById(R.id.sliding_tab);
        viewPager = (ZYViewPager) findViewById(R.id.fm_view_pager);
        viewPager.setCanScroll(false);

        tabStrip.setOnTabClickListener(new SlidingTabStrip.OnTabClickListener() {
            @Override
            public void onTabClick(int index) {
                currentTab = index;
                viewPager.setCurrentItem(index);
            }
        });

        tabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                // Only two pages exist, so any position other than 0 is counted as the English
                // tab.
                if (position == 0) {
                    BEvent.event("font.Chinese");
                } else {
                    BEvent.event("font.English");
                }
            }
        });

        // Starts from empty strings; isInUse fills these in while rows are bound.
        fontFilePath = "";
        fontIconUrl = "";
    }

    /**
     * Applies a family to tab type 0 (Chinese) or 1 (English) and then redraws the affected lists.
     * An empty familyName does nothing. Picking the follow row on the English tab resolves to the
     * current Chinese family. If English currently follows Chinese, a Chinese change is also
     * written to slot 1 first. Example: English follows and the user picks Chinese font X; the
     * calls are fontFamilyTo(name, X, 1) and then fontFamilyTo(name, X, 0), so the two stay equal
     * and currentFontName(1) still reports the follow name.
     */
    private void applyFontChange(String showName, String familyName, int type) {

        if (TextUtils.isEmpty(familyName)) {
            return;
        }
        // Created lazily so the method does not depend on initContent having already run.
        if (configChanger == null) {
            configChanger = new ConfigChanger();
        }
        String familyChinese = familyName;
        if (type == 1 && familyName.equals(FOLLOW_CHINESE_NAME)) {
            familyChinese = currentFontName(0);
        }

        if (type == 0 && FOLLOW_CHINESE_NAME.equals(currentFontName(1))) {
            configChanger.fontFamilyTo(showName, familyChinese, 1);
        }
        BEvent.event("mu050102", familyChinese);

        configChanger.fontFamilyTo(showName, familyChinese, type);
        // getFontAdapter returns null for a page that has not been built yet, so that tab is
        // simply left alone.
        FontListAdapter adapter = pagerAdapter.getFontAdapter(type);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The English list also depends on the Chinese name, through the follow row and the in-use
        // check, so a Chinese change redraws both lists.
        if (type == 0) {
            adapter = pagerAdapter.getFontAdapter(1);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Works out the record's font name from its path through FontStore, or uses mShowName when the
     * path is empty. Only if that name equals the current Chinese family does it rewrite the
     * reading config's show name to the record's mShowName. English fonts are never compared here.
     */
    private void refreshUsingFont(FileDownloadInfor info) {

        String currentFontName = currentFontName(0);
        String oldFontName = TextUtils.isEmpty(info.mDownload_INFO.filePathName) ? info.mShowName : FontStore.getInstance().getFontNameByPath(info.mDownload_INFO.filePathName);

        if (TextUtils.isEmpty(currentFontName) || TextUtils.isEmpty(oldFontName) || !currentFontName.equals(oldFontName)) {
            return;
        }
        ConfigMgr.getInstance().getReadConfig().changeFontFamilyShowNameTo(info.mShowName, ConfigMgr.getInstance().getReadConfig().buildRenderConfig());
    }

    /**
     * Inverts FontStore's map for the given type so that it is keyed by the value. buildFontList
     * then looks records up by file path and reads getKey as the path, so callers treat the result
     * as path to name. A null or empty source gives an empty map. If two names share one path, the
     * later entry overwrites the earlier one.
     */
    private ArrayMap<String, String> buildFontNameMap(int type) {
        ArrayMap<String, String> baseFontMap = FontStore.getInstance().getFontMap(type);
        ArrayMap<String, String> baseFontMapWithName = new ArrayMap<>();
        if (baseFontMap != null && !baseFontMap.isEmpty()) {
            for (Map.Entry<String, String> entry : baseFontMap.entrySet()) {
                baseFontMapWithName.put(entry.getValue(), entry.getKey());
            }
        }
        return baseFontMapWithName;
    }

    /**
     * For type 0, returns the configured Chinese family, or DEFAULT_FONT_NAME when that is empty.
     * For any other type, it returns FOLLOW_CHINESE_NAME when the English family is empty or
     * equals the Chinese result, and the English family otherwise. Example: Chinese X and English
     * X gives the follow name; Chinese X and English Y gives Y.
     */
    private String currentFontName(int type) {
        String currentFont;
        if (type == 0) {
            String oldFontUsing = ConfigMgr.getInstance().getReadConfig().mFontFamily;
            currentFont = TextUtils.isEmpty(oldFontUsing) ? DEFAULT_FONT_NAME : oldFontUsing;
        } else {
            String oldFontUsing = ConfigMgr.getInstance().getReadConfig().mFontEnFamily;
            currentFont = (TextUtils.isEmpty(oldFontUsing) || oldFontUsing.equals(currentFontName(0))) ? FOLLOW_CHINESE_NAME : oldFontUsing;
        }
        return currentFont;
    }

    /**
     * Builds the list without renaming the in-use font; used for ordinary reloads.
     */
    private ArrayList<FileDownloadInfor> loadFontList(int type) {
        return buildFontList(type, false);
    }

    /**
     * The result order is: the default or follow row, then paid fonts, then shown download records
     * in first-seen file-name order, then base fonts that have no record. Example: records A and
     * B, where B needs buying, plus a leftover base font C, give [A, B, C], then [B, A, C], and
     * finally [default, B, A, C]. When shouldUpdateSingleFont is true, each record is also passed
     * to refreshUsingFont.
     */
    private ArrayList<FileDownloadInfor> buildFontList(int type, boolean shouldUpdateSingleFont) {

        // Tab type 0 maps to record type 1; every other tab maps to 7.
        int fontType = type == 0 ? 1 : 7;
        //查看本地字体文件夹是否存在，不存在则创建，并恢复系统默认字体
        if (!FILE.isDirExist(PATH.getFontDir())) {
            // Recreating the folder goes together with resetting both slots, so the config never
            // names a font whose file went away with the folder.
            FILE.createDir(PATH.getFontDir());
            configChanger.fontFamilyTo(DEFAULT_FONT_NAME, DEFAULT_FONT_NAME, 0);
            configChanger.fontFamilyTo(FOLLOW_CHINESE_NAME, FOLLOW_CHINESE_NAME, 1);
        }
        ArrayList<FileDownloadInfor> files = FileDownloadManager.getInstance().getFilePropertys(fontType);
        ArrayMap<String, String> baseFontMapWithName = buildFontNameMap(type);
        ArrayList<FileDownloadInfor> finalList = new ArrayList<>();
        ArrayList<FileDownloadInfor> resultList = new ArrayList<>();
        Map<String, FileDownloadInfor> disPlayList = new LinkedHashMap<>();

        int file_size = files == null ? 0 : files.size();

        if (file_size > 0) {
            for (int i = 0; i < file_size; i++) {
                FileDownloadInfor info = files.get(i);
                //如果基本字体包包含的字体不在阅读器存储路径的下载列表里面，也要加入到字体管理的原创列表里面
                if (baseFontMapWithName != null && !baseFontMapWithName.isEmpty() && baseFontMapWithName.containsKey(info.mDownload_INFO.filePathName)) {
                    info.mDownload_INFO.downloadStatus = 4;
                    baseFontMapWithName.remove(info.mDownload_INFO.filePathName);
                }
                boolean showFont = true;
                if (info.mDownload_INFO != null && info.mDownload_INFO.filePathName != null) {
                    File file = new File(info.mDownload_INFO.filePathName);
                    String filePath = file.getAbsolutePath();
                    if (filePath.startsWith(PATH.getMarketDir())) {//不显示商店路径的字体文件
                        showFont = false;
                    } else if (file.exists() && !file.canRead()) {//reader不能读的文件
                        showFont = false;
                    }
                    // Records hidden by the market-path or unreadable checks are also removed from
                    // FileDownloadManager's tasks, not just left out of this list.
                    if (!showFont) {
                        FileDownloadManager.getInstance().removeTask(info.mDownload_INFO.filePathName);
                    }
                    // On a sandboxed device, only records whose absolute path contains the fixed
                    // package fragment are kept; the rest are removed and hidden.
                    if (DeviceUtil.isSandboxed() && !file.getAbsolutePath().contains("com.dorvadex.ddRead")) {
                        FileDownloadManager.getInstance().removeTask(info.mDownload_INFO.filePathName);
                        showFont = false;
                    }
                }

                if (showFont) {
                    // De-duplicates by mFileName. The first record stays unless the kept entry has
                    // no download info, or the newcomer's path is under
                    // StorageUtil.getStoragePath(). LinkedHashMap keeps the key's original
                    // position when a value is replaced.
                    if (disPlayList.containsKey(info.mFileName)) {
                        FileDownloadInfor item = disPlayList.get(info.mFileName);
                        if (item == null || item.mDownload_INFO == null) {
                            disPlayList.put(info.mFileName, info);
                        } else if (info.mDownload_INFO.filePathName.startsWith(StorageUtil.getStoragePath())) {
                            disPlayList.put(info.mFileName, info);
                        }
                    } else {
                        disPlayList.put(info.mFileName, info);
                    }
                }

                // This sits outside the showFont check, so even hidden records may rename the
                // in-use font.
                if (shouldUpdateSingleFont) {
                    refreshUsingFont(info);
                }
            }
            for (String key : disPlayList.keySet()) {
                resultList.add(disPlayList.get(key));
            }
        }

        if (!resultList.isEmpty()) {
            finalList.addAll(resultList);
        }

        // Each base font left in the map becomes a type-4096 row built from its path and name,
        // with status 4, so clicking it applies the font directly.
        if (baseFontMapWithName != null && !baseFontMapWithName.isEmpty()) {
            for (Map.Entry<String, String> entry : baseFontMapWithName.entrySet()) {
                String fontName = entry.getValue();
                String fontPath = entry.getKey();
                // Skipped because a default row is always inserted at index 0 below.
                if (DEFAULT_FONT_NAME.equals(fontName)) {
                    continue;
                }
                FileDownloadInfor info = new FileDownloadInfor(4096, fontPath, "", "", "", "", 0, fontName, false);
                info.mDownload_INFO.downloadStatus = 4;
                finalList.add(info);
            }
        }

        //处理字体需要付费的情况
        ArrayList<FileDownloadInfor> fee = new ArrayList<FileDownloadInfor>();
        // Removal goes through the iterator because changing finalList inside a for-each would
        // throw ConcurrentModificationException.
        Iterator<FileDownloadInfor> iterator = finalList.iterator();
        while (iterator.hasNext()) {
            FileDownloadInfor infor = iterator.next();
            if (infor != null) {
                if (infor.mNeedBuy) {
                    LOG.E("lyy_font_fee", infor.mFileName);
                    fee.add(infor);
                    iterator.remove();
                }
            }
        }
        // Paid fonts move to the front of the list in the same relative order they had before.
        finalList.addAll(0, fee);

        String fontName = type == 0 ? DEFAULT_FONT_NAME : FOLLOW_CHINESE_NAME;
        // This synthetic row has an empty path, so getFontName falls back to its show name. That
        // is how it matches the default or follow name in isInUse.
        FileDownloadInfor info = new FileDownloadInfor(4096, "", "", "", "", "", 0, fontName, false);
        info.mDownload_INFO.downloadStatus = 4;
        finalList.add(0, info);

        return finalList;
    }

    /**
     * Shows a progress dialog and then starts a FontDownloadTask for the tab, starting it with
     * record type 1 for tab 0 and 7 otherwise. The task's callback reloads that tab and hides the
     * dialog.
     */
    private void startFontDownload(int type) {

        int tabType = type == 0 ? 0 : 1;

        APP.showProgressDialog(getString(R.string.dealing_tip), new APP.DialogCancelListener() {
            @Override
            public void onCancel(Object dialog) {
                // Reads the field when cancel happens, so it cancels whichever task was started
                // most recently.
                FontDownloadTask task = downloadTask;
                if (task != null) {
                    task.cancel();
                }
            }
        }, null);
        // Replaces any earlier task reference; the old task is not cancelled here.
        downloadTask = new FontDownloadTask(new FontDownloadCallback(tabType));
        downloadTask.start(tabType != 0 ? 7 : 1);
    }


    @Override
    public void onFileInfoUpdated(FileDownloadInfor fileInfor) {
        // Returns early for records whose type is neither 1 nor 7; a null record passes this
        // check.
        if (fileInfor != null && ((fileInfor.mType != 1 && fileInfor.mType != 7))) {
            return;
        }

        // Only rows currently attached to each ListView are scanned; rows off screen get fresh
        // data from getView when they scroll back in.
        int size = pagerAdapter.getCount();
        for (int j = 0; j < size; j++) {
            ListView listView = pagerAdapter.getListView(j);
            if (listView == null) {
                continue;
            }

            int childCount = listView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                Object holder = listView.getChildAt(i).getTag();
                if (holder != null && (holder instanceof FontItemHolder)) {
                    FontItemHolder itemHolder = (FontItemHolder) holder;
                    if (itemHolder.fontInfo != null) {
                        // Stops after the first row whose path matches, so if the same file
                        // appears on both tabs, only one row is redrawn here.
                        if (itemHolder.fontInfo.mDownload_INFO.filePathName.equals(fileInfor.mDownload_INFO.filePathName)) {
                            itemHolder.refreshStatus();
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Remembers which tab started the task, so its results rebuild only that tab's list.
     */
    class FontDownloadCallback implements FontDownloadTask.FontDownloadListener {

        private int tabType;

        private FontDownloadCallback(int tabType) {
            this.tabType = tabType;

        }

        @Override
        public void onResult(int msgType, ArrayList<FileDownloadInfor> files) {
            // Message 0 reloads the tab that started the task. Message 5
            // rebuilds the starting tab, renames the in-use font, and sets the KEY_FONT_LIST flag.
            switch (msgType) {
                case 0:
                    // buildFontList runs on whichever thread delivers onResult; only the adapter
                    // update is posted to the UI thread.
                    ArrayList<FileDownloadInfor> fontList = loadFontList(tabType);
                    updateFontPage(fontList, tabType);
                    APP.hideProgressDialog();
                    break;
                case 5:
                    fontList = buildFontList(tabType, true);
                    updateFontPage(fontList, tabType);
                    // Set only after the list with renaming has been rebuilt, not for message 0.
                    SPHelperTemp.getInstance().setBoolean("KEY_FONT_LIST", true);
                    APP.hideProgressDialog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Hands the new list to the page's adapter on the UI thread. If the page has not been built
     * yet, the list is dropped. The adapter keeps this same list object.
     */
    private void updateFontPage(final ArrayList<FileDownloadInfor> fontList, final int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FontListAdapter adapter = pagerAdapter.getFontAdapter(type);
                if (adapter != null) {
                    adapter.setItems(fontList);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Called once from initContent after configChanger exists. Here FontStore's type-2 map is read
     * by name, and its value is checked as a file path.
     */
    private void ensureDefaultFonts() {
        // 字体文件夹不存在，或当前字体的文件已不存在时，恢复系统默认字体
        if (!FILE.isDirExist(PATH.getFontDir())) {
            configChanger.fontFamilyTo(DEFAULT_FONT_NAME, DEFAULT_FONT_NAME, 0);
        } else {
            ArrayMap<String, String> baseFontMap = FontStore.getInstance().getFontMap(2);
            String currentUsedFont = currentFontName(0);
            // Example: the current Chinese family X maps to a path that no longer exists, so the
            // Chinese slot falls back to DEFAULT_FONT_NAME. An empty family reads as
            // DEFAULT_FONT_NAME, which is likewise reset when it is not a key.
            if (baseFontMap == null || !baseFontMap.containsKey(currentUsedFont) || !FILE.isExist(baseFontMap.get(currentUsedFont))) {
                configChanger.fontFamilyTo(DEFAULT_FONT_NAME, DEFAULT_FONT_NAME, 0);
            }
        }
        // The English slot goes back to the follow setting every time the screen is set up,
        // whatever was chosen before.
        configChanger.fontFamilyTo(FOLLOW_CHINESE_NAME, FOLLOW_CHINESE_NAME, 1);
    }

    /**
     * Type 0 resets the Chinese slot to the system default; any other value sets English back to
     * following Chinese.
     */
    private void resetFontFamily(int type) {
        if (type == 0) {
            configChanger.fontFamilyTo(DEFAULT_FONT_NAME, DEFAULT_FONT_NAME, 0);
        } else {
            configChanger.fontFamilyTo(FOLLOW_CHINESE_NAME, FOLLOW_CHINESE_NAME, 1);
        }
    }

    /**
     * One holder per row view, stored as the view's tag. getView sets fontType before binding, and
     * isInUse and the click handler depend on it.
     */
    private class FontItemHolder {
        int fontType;
        private FileDownloadInfor fontInfo;
        private ImageView iconView;
        private TextView nameView;
        private TextView sizeView;
        private UIDownloadRoundCornerTextView statusButton;
        private ImageView usingIcon;
        private View divider;

        /**
         * Runs on every getView, reused rows included, so the views are looked up and the shared
         * listener attached on each bind. The button and the whole row both use the same
         * clickListener.
         */
        private void bindViews(View holderView) {
            iconView = (ImageView) holderView.findViewById(R.id.Id_font_download_item_Icon);
            nameView = (TextView) holderView.findViewById(R.id.Id_font_download_item_Name);
            sizeView = (TextView) holderView.findViewById(R.id.Id_font_download_item_Size);
            statusButton = (UIDownloadRoundCornerTextView) holderView.findViewById(R.id.Id_font_download_status);
            usingIcon = (ImageView) holderView.findViewById(R.id.Id_font_using_iv);
            divider = holderView.findViewById(R.id.Id_font_bottom_divider_line);

            statusButton.setOnClickListener(clickListener);
            holderView.setOnClickListener(clickListener);
        }


        /**
         * Brings the stored status in line with the disk before drawing. Status 4 with no file
         * becomes -1. Status 5 gets progress 100. Any other status becomes 4 with progress 1 when
         * the final file exists, or gets progress from the sizes when only the temp file exists.
         * Rows of other types, such as 4096, keep progress 0.
         */
        private void bindData(FileDownloadInfor info) {
            fontInfo = info;
            if (fontInfo == null) {
                return;
            }
            sizeView.setVisibility(View.VISIBLE);

            double progress = 0;
            if (fontInfo.mType == 1 || fontInfo.mType == 7) {
                boolean ExistFile = FILE.isExist(fontInfo.mDownload_INFO.filePathName);
                switch (fontInfo.mDownload_INFO.downloadStatus) {
                    case 4:
                        if (!ExistFile) {
                            fontInfo.mDownload_INFO.downloadStatus = -1;
                        }
                        break;
                    case 5:
                        progress = 100;
                        break;
                    default:
                        if (ExistFile) {
                            progress = 1;
                            // updateProgress multiplies by 100, so this progress of 1 reaches the
                            // button as 100.
                            fontInfo.mDownload_INFO.downloadStatus = 4;
                        } else if (FILE.isExist(fontInfo.mDownload_INFO.mTmpFilePath)) {
                            progress = DOWNLOAD_INFO.createDownloadProgress(fontInfo.mDownload_INFO.fileTotalSize, fontInfo.mDownload_INFO.downloadSize);
                        }
                        break;
                }
            }

            updateProgress(progress);
        }


        /**
         * Checks run in this order. Type-4096 rows apply their show name directly. Status 5 is
         * ignored. Status 4 applies the font unless it is already in use. Any other status is
         * logged by kind and its path handed to FileDownloadManager.changeStatus. Each return path
         * calls the click tracker first.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (fontInfo != null) {
                    //系统默认字体项，切换后没有其他操作
                    if (fontInfo.mType == 4096) {
                        // The show name is passed as the family too. On the English follow row,
                        // applyFontChange turns it into the current Chinese family.
                        applyFontChange(fontInfo.mShowName, fontInfo.mShowName, fontType);
                        ArrayMap<String, String> arrayMap = new ArrayMap<>();
                        arrayMap.put("val", fontInfo.mShowName);
                        BEvent.event("use_font", arrayMap);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if (fontInfo.mDownload_INFO.downloadStatus == 5) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    final String filePathName = fontInfo.mDownload_INFO.filePathName;

                    if ((fontInfo.mDownload_INFO.downloadStatus == 4)) {
                        // Re-selecting the font that is already in use only logs an event; the
                        // config is left unchanged.
                        if (isInUse(fontInfo, fontType)) {
                            ArrayMap<String, String> arrayMap = new ArrayMap<>();
                            arrayMap.put("val", fontInfo.mShowName);
                            BEvent.event("font_in_use", arrayMap);
                        } else {
                            applyFont(fontInfo.mShowName, filePathName, fontType);
                            ArrayMap<String, String> arrayMap = new ArrayMap<>();
                            arrayMap.put("val", fontInfo.mShowName);
                            BEvent.event("use_font", arrayMap);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    } else if ((fontInfo.mDownload_INFO.downloadStatus == 0 || fontInfo.mDownload_INFO.downloadStatus == 4)) {
                        BEvent.event("down_font", fontInfo.mShowName);
                    } else if ((fontInfo.mDownload_INFO.downloadStatus == 1)) {
                        BEvent.event("suspend_down_font", fontInfo.mShowName);
                    } else {
                        BEvent.event("continue_down_font", fontInfo.mShowName);
                    }
                    // The folder is created before the status change; if it still does not exist
                    // afterwards, a toast is shown and no download is touched.
                    FILE.createDir(PATH.getFontDir());
                    if (FILE.isDirExist(PATH.getFontDir())) {
                        FileDownloadManager.getInstance().changeStatus(filePathName);
                    } else {
                        APP.showToast(getString(R.string.create_folder_fail));
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };


        /**
         * Returns false when either name is empty; otherwise it compares this row's font name with
         * currentFontName for the row's tab. A match on the Chinese tab also stores the row's icon
         * URL and file path in the activity fields. Because this runs during binding, those fields
         * follow the last in-use Chinese row that was drawn.
         */
        private boolean isInUse(FileDownloadInfor mFontInfo, int type) {
            String currentFontName = currentFontName(type);
            String oldFontName = getFontName(mFontInfo);
            if (TextUtils.isEmpty(oldFontName) || TextUtils.isEmpty(currentFontName)) {
                return false;
            }
            boolean isInUse = oldFontName.equals(currentFontName);
            if (isInUse && type == 0) {
                fontIconUrl = mFontInfo.mIConURL;
                fontFilePath = mFontInfo.getFilePath();

            }

            return isInUse;
        }

        /**
         * Rows with an empty path, which are the synthetic default and follow rows, use their show
         * name. All other rows ask FontStore for the name registered for their path.
         */
        private String getFontName(FileDownloadInfor mFontInfo) {
            String realFontName;
            if (TextUtils.isEmpty(mFontInfo.mDownload_INFO.filePathName)) {
                realFontName = mFontInfo.mShowName;
            } else {
                realFontName = FontStore.getInstance().getFontNameByPath(mFontInfo.mDownload_INFO.filePathName);
            }
            return realFontName;
        }

        /**
         * Draws the name, size and status button, then loads the icon when the device is online.
         * The name stays visible and the icon stays hidden until a matching bitmap arrives, or for
         * good when offline. The size is hidden for status 4 rows and for rows with no size text.
         */
        private void updateProgress(double progress) {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(fontInfo.mShowName);
            if (fontInfo.mDownload_INFO.downloadStatus == 4 || TextUtils.isEmpty(fontInfo.mShowSize)) {
                sizeView.setVisibility(View.INVISIBLE);
            } else {
                sizeView.setVisibility(View.VISIBLE);
                sizeView.setText(fontInfo.mShowSize);
            }
            statusButton.setDownloadStatus(fontInfo.mDownload_INFO.downloadStatus, (int) (progress * 100), isInUse(fontInfo, fontType));
            final String iconPath = FileDownloadConfig.getDownloadFullIconPath(fontInfo.getFilePath()) + ICON_CACHE_SUFFIX;
            // The tag records which icon this row expects; a recycled row bound to another font
            // gets a new tag before any late response arrives.
            iconView.setTag(iconPath);
            iconView.setVisibility(View.GONE);
            if (!NetUtil2.isOffline()) {
                VolleyLoader.getInstance().get(fontInfo.mIConURL, iconPath, new ImageListener() {
                    @Override
                    public void onErrorResponse(ErrorVolley error) {
                    }

                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate) {
                        String cacheKey = (String) iconView.getTag();
                        // The bitmap is applied only if it is not recycled, its cache key is this
                        // call's path, and the row's current tag still matches. Otherwise a reused
                        // row could show another font's icon.
                        if (!BitmapUtil.isRecycled(response.mBitmap) && response.mCacheKey.equals(iconPath) && cacheKey.equals(response.mCacheKey)) {
                            iconView.setImageBitmap(response.mBitmap);
                            Bitmap bitmap = response.mBitmap;
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            // Example: with a layout height of 40 px and a 200×50 bitmap, the
                            // width becomes 40 * 200 / 50 = 160.
                            if (width > 0 && height > 0) {
                                ViewGroup.LayoutParams params = iconView.getLayoutParams();
                                if (params != null) {
                                    // 按图标宽高比调整宽度
                                    params.width = params.height * width / height;
                                    iconView.setLayoutParams(params);
                                }
                            }
                            iconView.postInvalidate();
                            iconView.setVisibility(View.VISIBLE);
                            // Once the icon is shown it replaces the name text in the row.
                            nameView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }

        /**
         * Reads the font's own name from the file and stores name, path and tab position in
         * FontStore before applying it. If reading fails, realName stays empty, so the tab falls
         * back to DEFAULT_FONT_NAME.
         */
        private void applyFont(String showName, String filePathName, int position) {
            FontNameReader fontNameReader = new FontNameReader();
            String realName = "";
            try {
                realName = fontNameReader.readFontName(filePathName);
                FontStore.getInstance().saveFont(realName, filePathName, position);
            } catch (Exception e) {
                LOG.e(e);
            }
            String familyName = TextUtils.isEmpty(realName) ? DEFAULT_FONT_NAME : realName;
            applyFontChange(showName, familyName, position);
        }

        /**
         * Redraws only the status button from the current sizes; name, size and icon are left as
         * they are. Status 5 forces progress 100. A row at -1 that already has some progress is
         * moved to status 1.
         */
        private void refreshStatus() {
            double progress = DOWNLOAD_INFO.createDownloadProgress(fontInfo.mDownload_INFO.fileTotalSize, fontInfo.mDownload_INFO.downloadSize);
            if (fontInfo.mDownload_INFO.downloadStatus == 5) {
                progress = 100;
            } else {
                if (fontInfo.mDownload_INFO.downloadStatus == -1) {
                    if (progress > 0) {
                        fontInfo.mDownload_INFO.downloadStatus = 1;
                    }
                }
            }
            statusButton.setDownloadStatus(fontInfo.mDownload_INFO.downloadStatus, (int) (progress * 100), isInUse(fontInfo, fontType));
        }
    }

    /**
     * Builds one ListView per page on demand. Each ListView carries its FontListAdapter as its
     * tag, and getFontAdapter and getListView read it from there. Pages stay in pageViews after
     * they are destroyed.
     */
    class FontPagerAdapter extends PagerAdapter {

        private ArrayList<ListView> pageViews;
        private int pageCount;

        public FontPagerAdapter(int count) {
            pageCount = count;
            pageViews = new ArrayList<ListView>(count);
        }

        public FontListAdapter getFontAdapter(int tabType) {
            // Any tab type other than 0 is treated as page 1.
            int type = tabType == 0 ? 0 : 1;
            if (type < pageViews.size()) {
                return (FontListAdapter) pageViews.get(type).getTag();
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is detached but kept in pageViews, so instantiateItem can re-add the same
            // list without building it again or starting another download.
            if (position < pageViews.size()) {
                container.removeView(pageViews.get(position));
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.font_cn);
                case 1:
                    return getResources().getString(R.string.font_en);
            }
            return "";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // A ListView, its adapter and a download task are created only for positions not yet
            // in pageViews; positions already built are re-added as they are.
            while (position >= pageViews.size()) {
                ListView listView = new ListView(ActivityAllFont.this);
                pageViews.add(listView);
                // A transparent divider and selector leave all row styling to the item layout.
                listView.setDivider(new ColorDrawable(0));
                //去除滚动条设置
                listView.setVerticalScrollBarEnabled(false);
                listView.setHorizontalScrollBarEnabled(false);
                listView.setScrollingCacheEnabled(false);
                listView.setSelector(new ColorDrawable(0));
                listView.setFadingEdgeLength(0);
                listView.setScrollbarFadingEnabled(false);
                FontListAdapter adapter = new FontListAdapter(position == 0 ? 0 : 1);
                listView.setAdapter(adapter);
                // getFontAdapter finds the adapter through this tag.
                listView.setTag(adapter);
                // Each newly built page starts its own list load; the adapter stays empty until
                // the callback calls updateFontPage.
                startFontDownload(position);
            }

            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        public ListView getListView(int position) {
            if (position < pageViews.size()) {
                return pageViews.get(position);
            }
            return null;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ListView itself, so the page key is the view.
            return view == object;
        }
    }


    /**
     * Holds the list it is given without copying it and reports 0 rows until setItems is called.
     * fontType is copied into every holder it binds.
     */
    private class FontListAdapter extends BaseAdapter {
        private ArrayList<FileDownloadInfor> items;
        private int fontType;

        private void setItems(ArrayList<FileDownloadInfor> arrayList) {
            this.items = arrayList;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private FontListAdapter(int type) {
            this.fontType = type;
        }

        /**
         * A new row inflates the item layout and gets a new holder; a reused row takes its holder
         * from the tag. In both cases fontType, the views and the data are bound again.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FontItemHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.font_list_item_layout, null);
                holder = new FontItemHolder();
            } else {
                holder = (FontItemHolder) convertView.getTag();
            }
            holder.fontType = fontType;
            convertView.setTag(holder);
            holder.bindViews(convertView);
            holder.bindData(items.get(position));

            return convertView;
        }
    }

    @Override
    public void assembleToolbar() {
        setToolbarTitle(getString(R.string.title_font_name));
    }

    @Override
    protected String getActScreenName() {
        return APP.getString(R.string.title_font);
    }

    @Override
    protected String getActTitle() {
        return APP.getString(R.string.title_font);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 8469 makes both lists redraw, so the in-use marks and row states are
        // computed again.
        if (requestCode == 8469) {
            FontListAdapter adapter = pagerAdapter.getFontAdapter(0);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            adapter = pagerAdapter.getFontAdapter(1);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityAllFont", "onResume", true);
        super.onResume();
        // The first resume builds the two-page adapter and attaches the tab strip; currentTab
        // starts at 0 to match page 0.
        if (pagerAdapter == null) {
            // Two pages are created here, one for the Chinese list and one for the English list.
            pagerAdapter = new FontPagerAdapter(2);
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(viewPager);
            currentTab = 0;
        } else {
            // Later resumes reload only the current tab, mapping it to record type 1 or 7 for the
            // loading check.
            int fontType = currentTab == 0 ? 1 : 7;
            int tabType = currentTab == 0 ? 0 : 1;

            // If the font folder is gone, both slots are reset before the reload, so no row can
            // show a missing font as in use.
            if (!FILE.isDirExist(PATH.getFontDir())) {
                resetFontFamily(0);
                resetFontFamily(1);
                ArrayList<FileDownloadInfor> fontList = loadFontList(tabType);
                updateFontPage(fontList, tabType);
            } else if (!FontDownloadChecker.isLoading(fontType)) {
                ArrayList<FileDownloadInfor> fontList = loadFontList(tabType);
                updateFontPage(fontList, tabType);
            }
        }
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityAllFont", "onResume", false);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Begin and end trace markers wrap the superclass call, so the recorded span covers only
        // that call.
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityAllFont", "onCreate", true);
        super.onCreate(bundle);
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityAllFont", "onCreate", false);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityAllFont", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityAllFont", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityAllFont", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityAllFont", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.fileDownload.UI.ActivityAllFont", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);
    }
}
