/*
 * Handles a tap from a home-screen book widget, whose book details arrive as query parameters on
 * the intent's data URI. It first reports a click event, then picks a route. If the app is already
 * running and the intent does not allow a screen ad, the book opens directly in the TTS playback
 * screen, the club player page or the reader. Otherwise the same URI is forwarded to
 * WelcomeActivity. The activity shows no UI of its own, because onCreate always finishes it after
 * handling.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.AppForegroundTracker;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.ui.BookShelfActivityLauncher;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.widge.widget.WidgetUtil;

import org.json.JSONObject;


import app.bookfile.FileUtils;

public class ReadAppWidgetDispatchActivity extends ActivityBase {

    private FrameLayout container;

    /**
     * Reads the book id from the reader's static sInstance, or returns -1 when no reader instance
     * exists; launchReader compares against this to avoid reopening the book already on screen.
     */
    private static int getCurrentBookId() {
        int curBookId = -1;
        if (Activity_BookBrowser_TXT.sInstance != null) {
            curBookId = Activity_BookBrowser_TXT.sInstance.getBookId();
        }
        return curBookId;
    }

    /**
     * Only a URI with a non-empty path whose last segment is "widgetreadbook" is handled. Anything
     * else returns silently, and onCreate still finishes the activity.
     */
    private void handleWidgetIntent() {
        // 获取启动该Activity的Intent对象
        Uri readBookUri = getIntent().getData();
        if (null == readBookUri) {
            return;
        }
        String readBookUriPath = readBookUri.getPath();
        if (TextUtils.isEmpty(readBookUriPath)) {
            return;
        }

        if (TextUtils.equals(readBookUri.getLastPathSegment(), "widgetreadbook")) {
            openBookFromWidget(this, readBookUri);
        }
    }

    /****
     * 桌面推书组件开书
     * @param readBookUri
     */
    private void openBookFromWidget(Activity mContext, Uri readBookUri) {
        try {
            String bookid = readBookUri.getQueryParameter("bookid");
            readBookUri.getQueryParameter("bookname");
            readBookUri.getQueryParameter("chapid");
            readBookUri.getQueryParameter("from");
            String type = readBookUri.getQueryParameter("type");
            String isOpenForTTS = readBookUri.getQueryParameter("isTTS");
            String launchType = readBookUri.getQueryParameter("launchType");
            String chapterIndex = readBookUri.getQueryParameter("chapterIndex");
            String readPosition = readBookUri.getQueryParameter("readPosition");
            String filePath = readBookUri.getQueryParameter("bookPath");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", "系统桌面");
            jsonObject.put("content", "点击推书组件");
            jsonObject.put("button", launchType);
            jsonObject.put("book_id", bookid);
            jsonObject.put("item_id", bookid);
            // The event is sent before the branch below, so it is reported whether the book opens
            // directly or the intent is forwarded to the welcome screen.
            SensorsDataHelper.trackWithPageCheck("click_Item", jsonObject);
            if (AppForegroundTracker.isAppStarted && !WidgetUtil.isCanShowScreenAd(getIntent())) {
                int chapterIndexIntValue = 0;
                try {
                    // A missing or non-numeric chapterIndex leaves the value at 0, because
                    // parseInt(null) also throws NumberFormatException, which is caught here.
                    chapterIndexIntValue = Integer.parseInt(chapterIndex);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // Unlike chapterIndex, bookid and type have no local fallback. A null or
                // non-numeric value throws here, and the outer catch ends the method without
                // opening anything.
                final int finalBookId = Integer.valueOf(bookid);
                final int finalType = Integer.parseInt(type);
                final String finalFilePath = filePath;

                // A non-positive id such as bookid=0 never reaches a reader. It only opens the
                // bookstore tab, and only while the shelf-guide flag is off.
                if (finalBookId <= 0) {
                    if (!GlobalFieldRely.isShowShelfGuide) {
                        //点击书架组件、并且不是初次安装，则打开书城
                        BookShelfActivityLauncher.jumpToTab(mContext, "bookstore");
                    }
                    return;
                }

                if ("true".equals(isOpenForTTS)) {//点击从TTS组件进入
                    BookItem item = DBAdapter.getInstance().queryBookID(finalBookId, 24);
                    // The direct TTS path needs a shelf record whose file exists on disk.
                    // Otherwise the book opens in the reader with needOpenTTSOnOpenBookSuccess
                    // set, so TTS can start once the book has opened.
                    if (item != null && FILE.isExist(item.mFile)) {
                        String bookCoverPath = PATH.getBookCoverPath(item.mFile);
                        // Uses the local cover file when its path is non-empty and the file
                        // exists; otherwise uses a cover URL built from the book type and id.
                        if (TextUtils.isEmpty(bookCoverPath)) {
                            bookCoverPath = BookshelfSyncManager.buildCoverUrl(item.mType, finalBookId);
                        } else {
                            if (!FILE.isExist(bookCoverPath)) {
                                bookCoverPath = BookshelfSyncManager.buildCoverUrl(item.mType, finalBookId);
                            }
                        }
                        // The resume point comes from the stored record (read position, chapter
                        // index and name), not from the URI's chapterIndex or readPosition.
                        TTSSaveBean ttsSaveBean = UtilTools.createTTSBean(item.mBookID, item.mFile, item.mReadPosition, item.mCurChapIndex, item.mCurChapName, false, bookCoverPath);

                        Bundle ttsMapParams = new Bundle();
                        ttsMapParams.putBoolean(CONSTANT.TTS_OPEN_IS_FIRST, false);
                        ttsMapParams.putBoolean(CONSTANT.TTS_NEED_SYNCHRO_SERVER_READPOS, true);
                        ttsMapParams.putLong(CONSTANT.TTS_OPEN_TIME_STAMP, item.mReadTime);
                        TTSEntryUtils.entryTTSPlayScreen(ttsSaveBean, true, true, ttsMapParams);
                        return;
                    } else {
                        WidgetUtil.needOpenTTSOnOpenBookSuccess = true;
                        launchReader(readPosition, filePath, chapterIndexIntValue, finalBookId);
                    }
                } else if (26 == finalType) {//点击从书架听书组件进入
                    Intent it = new Intent(mContext, ClubPlayerActivity.class);
                    it.putExtra("reqType", finalType);
                    it.putExtra("albumId", finalBookId);
                    it.putExtra("isPlay", true);
                    it.putExtra("plugin_version", 0);
                    it.putExtra("FilePath", finalFilePath);
                    it.putExtra("newActivity", true);

                    // The Intent is never started; it only gathers the extras that are passed as a
                    // Bundle to the plugin page.
                    String mArg0 = PageRouter.getPluginPath("pluginwebdiff_djbookstore") + "/ClubPlayerFragment";
                    PageRouter.startPage(mContext, mArg0, it.getExtras());
                    return;
                } else {
                    launchReader(readPosition, filePath, chapterIndexIntValue, finalBookId);
                }

            } else {
                Intent tmpIntent = getIntent();
                final Intent it = new Intent();
                it.setAction(Intent.ACTION_VIEW);
                // Copies the original data URI into a new task so WelcomeActivity can dispatch it
                // again; the extra marks that a screen ad may be shown first.
                it.putExtra("SCHEME_CAN_SHOW_SCREEN_AD", true);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.setData(tmpIntent.getData());
                it.setClass(this, WelcomeActivity.class);
                startActivity(it);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开阅读页
     * @param readPosition
     * @param filePath
     * @param finalchapIndex
     * @param finalBookId
     */
    private static void launchReader(String readPosition, String filePath, int finalchapIndex, int finalBookId){
        // Tapping the book already open in the reader does nothing.
        if (getCurrentBookId() == finalBookId){//点击当前读书名，直接返回
            return;
        }

        Bundle mapParams = new Bundle();
        // The file path is passed only when that file exists; chapter index and read position are
        // always passed, and readPosition may be null.
        if (FileUtils.isExistingFile(filePath)){
            mapParams.putString(Activity_BookBrowser_TXT.KEY_FILE_PATH, filePath);
        }
        mapParams.putInt(Activity_BookBrowser_TXT.KEY_CHAP_INDEX, finalchapIndex);
        mapParams.putString(Activity_BookBrowser_TXT.KEY_READ_POSITION, readPosition);
        BookOpener.openOnlineBook(finalBookId, mapParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            handleWidgetIntent();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Finishing in finally closes this pass-through activity whether handling opened
            // something, returned early, or threw.
            finish();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
