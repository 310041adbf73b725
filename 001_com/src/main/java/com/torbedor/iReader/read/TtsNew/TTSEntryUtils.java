/*
 * Runs one text-to-speech listening session through a static singleton that is read with the
 * synchronized getInstance. init builds TTSData from a saved bean, opens the book, and passes the
 * EngineManager core into a new TTSManager; setInstance then publishes the object. Most static
 * helpers read the singleton and forward to its TTSManager, and they return false, null or -1 when
 * there is no session. The save helpers rebuild a TTSSaveBean from the live position and store it
 * through UtilTools. When the engine can jump to that position, they also write it into the book's
 * database row and, during playback, into read history. The release paths save progress first,
 * then release the manager and the engine, then clear the singleton.
 */
package com.torbedor.iReader.read.TtsNew;

import app.privilege.TtsFreeDurationManager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.UICore;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.LoadDirction;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.listener.ITTSStatusListener;
import com.torbedor.iReader.read.TtsNew.listener.TTSEntryCallback;
import com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.threadpool.TaskExecutor;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import app.ixbebex.FeeDispatcher;

import java.util.HashMap;

import app.bookfile.FileUtils;

import app.voice.AudioPlayEntryUtils;

import app.task2.TaskObserver;
import app.task2.TaskObservable;

import app.readhistory.ReadHistoryDbAdapter;

/**
 * 语音播放单例
 */
public class TTSEntryUtils {
    private static final String TAG = "TTS_TTSEntryUtils";

    /**
     * The shared session object, read through getInstance. In the shown code it is replaced by
     * setInstance and set to null by releaseInstance and releaseTTSInstance.
     */
    static TTSEntryUtils instance = null;

    public static boolean mOpenFromDownload = false;
    public static String mOpenBookPath;
    public static int mOpenBookId = -1;
    public static String mOpenBookPosition;

    /**
     * Holds the book path first and the book id as a decimal string second.
     * isListenAndReadSameBook runs Integer.parseInt on the second value, so a non-numeric id there
     * throws NumberFormatException.
     */
    public static Pair<String, String> readAndListenInfo;//听读 bookPath-bookId

    public EngineManager mEngineManager = null;
    public TTSData mTTSData = null;
    public TTSManager mTtsManager = null;

    /**
     * Holds the last position passed to saveCurtInstanceBean(String), so the same position is not
     * saved twice in a row. releaseInstance resets it to null, so the first save of the next
     * session always goes through.
     */
    private static String latestSaveCurtInstance;
    
    public static boolean isNeedPauseWhenCurrentChapPlayOver=false;

    /**
     * Returns true only when both the singleton and its manager exist. releaseTTSInstance checks
     * this before calling release on the manager.
     */
    private static synchronized boolean isTTSManagerValid() {
        if (getInstance() == null || getInstance().mTtsManager == null) {
            return false;
        }

        return true;
    }

    /**
     * Reports false when there is no session or no manager; otherwise it returns the manager's own
     * readiness.
     */
    public static boolean isTTSReady() {
        if (TTSEntryUtils.getInstance() == null || TTSEntryUtils.getInstance().mTtsManager == null) {
            return false;
        } else {
            return getInstance().mTtsManager.isTTSReady();
        }
    }

    /** 是否处于TTS朗读状态 */
    public static boolean isPlaying() {
        if (getInstance() == null)
            return false;

        // The manager is read into a local once, so the null check and the isPlaying call see the
        // same reference.
        TTSManager p = getInstance().mTtsManager;
        if (p == null)
            return false;

        return p.isPlaying();
    }

    /** 是否处于TTS播放、暂停或停止状态 */
    public static boolean isInTTS() {
        return TTSEntryUtils.getInstance() != null && getInstance().mTtsManager.isTTSPlay_Pause_StopStatus();
    }

    public static boolean isTTSPlaying() {
        return TTSEntryUtils.getInstance() != null && getInstance().mTtsManager.isTTSStatus(TTSStatus.Play);
    }

    public static boolean isTTSPlayerFragment() {
        return APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityBase
                && ((ActivityBase) APP.getCurrActivity()).getCoverFragmentManager().getTopFragment() instanceof TTSPlayerFragment;
    }

    public static boolean isTTSPause() {
        return TTSEntryUtils.getInstance() != null && getInstance().mTtsManager.isTTSStatus(TTSStatus.Pause);
    }

    /** 是否听读模式 */
    public static boolean isCurrentBookInReadAndListenMode(String filePath, int bookId) {
        if (readAndListenInfo == null)
            return false;

        // Needs three things at once: the path matches textually, the id matches as a string, and
        // the live session is on this book. For example, info ("/a.epub","42") with arguments
        // ("/a.epub", 42) is true only while isCurrentBookIsInTTS also holds.
        return filePath.equals(readAndListenInfo.first) && String.valueOf(bookId).equals(readAndListenInfo.second) && isCurrentBookIsInTTS(filePath, bookId);
    }

    public static void setReadAndListenModeInfo(Pair<String, String> info) {
        readAndListenInfo = info;
    }

    public static boolean isListenAndReadSameBook(String filePath, int bookId) {
        if (readAndListenInfo == null)
            return false;
        // Unlike the mode check above, this uses the path-or-id rule of isSameBook, so either
        // field matching is enough.
        return isSameBook(readAndListenInfo.first, Integer.parseInt(readAndListenInfo.second), filePath, bookId);
    }

    public static boolean isCurrentBookIsInTTS(String filePath, int bookId) {
        // Compares against the book item of the live session. Callers only get true when the
        // manager reports any TTS status through its no-argument isTTSStatus.
        return TTSEntryUtils.getInstance() != null && getInstance().mTtsManager.isTTSStatus()
                && isSameBook(filePath, bookId, getInstance().mTTSData.mBook.getBookItem().mFile, getInstance().mTTSData.mBook.getBookItem().mBookID);
    }

    // 播放，暂停和停止
    public static boolean isCurrentBookIsInTTSPlay_Pause_Stop(String filePath, int bookId) {
        return TTSEntryUtils.getInstance() != null && getInstance().mTtsManager.isTTSPlay_Pause_StopStatus()
                && isSameBook(filePath, bookId, getInstance().mTTSData.mBook.getBookItem().mFile, getInstance().mTTSData.mBook.getBookItem().mBookID);
    }

    public static boolean isCurrentBookTTSPlaying(String filePath, int bookId) {
        return TTSEntryUtils.getInstance() != null && getInstance().mTtsManager.isTTSStatus(TTSStatus.Play)
                && isSameBook(filePath, bookId, getInstance().mTTSData.mBook.getBookItem().mFile, getInstance().mTTSData.mBook.getBookItem().mBookID);
    }

    public static boolean isCurrentTTSPause(String filePath, int bookId) {
        return TTSEntryUtils.getInstance() != null && getInstance().mTtsManager.isTTSStatus(TTSStatus.Pause)
                && isSameBook(filePath, bookId, getInstance().mTTSData.mBook.getBookItem().mFile, getInstance().mTTSData.mBook.getBookItem().mBookID);
    }

    /**
     * Two books match when the path is non-empty and equal, or when the id is positive and equal.
     * Ids of 0 are excluded because some books carry 0. Examples: ("/x",0,"/x",7) matches by path;
     * (null,5,"/y",5) matches by id; ("",0,"",0) does not match.
     */
    private static boolean isSameBook(String filePath, int bookId, String filePath2, int bookId2) {
        boolean a = !TextUtils.isEmpty(filePath) && filePath.equals(filePath2); // file比较号比较准
        boolean b = bookId > 0 && bookId == bookId2;//nullbooid有的为0
        return a || b;
    }

    public static boolean isCurrentBook(String filePath, int bookId) {
        // Compares against the persisted bean, not the live session. The answer therefore reflects
        // the last saved book even when no instance exists.
        TTSSaveBean bean = UtilTools.getTTSBeanFromSp();

        if (bean == null) {
            return false;
        }

        return isSameBook(filePath, bookId, bean.getFilePath(), bean.getBookID());
    }

    /**
     * A one-shot flag. The five-argument entryTTSPlayScreen reads it when no fix bundle is given
     * and then resets it to true.
     */
    public static boolean isFirstPlay = true;

    /**
     * A one-shot flag, consumed and reset to false in the same place as isFirstPlay.
     */
    public static boolean isStartUnLockTimeDialog = false;

    public static void pauseTTS() {
        if (TTSEntryUtils.getInstance() != null && getInstance().mTtsManager != null) {
            getInstance().mTtsManager.pause();
        }
    }

    /**
     * Works on an existing session object. If TTSData already exists, only the bean, callback,
     * start position and fix flags are refreshed, and the opened book, engine and manager are
     * kept. Otherwise the whole pipeline is built: data, book, engine, manager, voice. It returns
     * false only when BaseBook.createBook yields null.
     */
    public boolean init(TTSSaveBean bean, Bundle fix) {
        if (mTTSData != null) {
            mTTSData.setOpenBean(bean);
            mTTSData.mEntryCallback = getEntryCallback(bean.getFilePath());
            mTTSData.setStartPos(bean.getCurPositon());

            if (fix != null) {
                mTTSData.isFirstOpen = fix.getBoolean(CONSTANT.TTS_OPEN_IS_FIRST, false);
                mTTSData.lastOpenTimeStamp = fix.getLong(CONSTANT.TTS_OPEN_TIME_STAMP, 0);
            }
        } else {
            mTTSData = new TTSData();
            mTTSData.mEntryCallback = getEntryCallback(bean.getFilePath());

            mTTSData.setOpenBean(bean);
            mTTSData.setStartPos(bean.getCurPositon());

            if (fix != null) {
                mTTSData.isFirstOpen = fix.getBoolean(CONSTANT.TTS_OPEN_IS_FIRST, false);
                mTTSData.lastOpenTimeStamp = fix.getLong(CONSTANT.TTS_OPEN_TIME_STAMP, 0);
            }

            mTTSData.mBook = BaseBook.createBook(bean.getFilePath());
            if (mTTSData.mBook == null)
                return false;
            // A book item with id 0 takes the bean's id. Without this, the id branch of isSameBook
            // could never match the live book.
            if (mTTSData.mBook.getBookItem() != null && mTTSData.mBook.getBookItem().mBookID == 0) {
                mTTSData.mBook.getBookItem().mBookID = bean.getBookID();
            }
            if (mTTSData.mBook.isNewBook()) {
                BaseBook.deleteBook2(mTTSData.mBook.getBookItem());
            }

            // The engine has to exist before the manager, because the manager is built on the
            // engine's core.
            mEngineManager = new EngineManager(mTTSData);

            mTtsManager = new TTSManager(APP.getAppContext(), mEngineManager.baseCore(), mTTSData.mBook.getBookItem(), this);
            mTtsManager.initVoice();
        }

        return true;
    }

    public static void resumeTTS() {

        if (TTSEntryUtils.getInstance() != null && getInstance().mTtsManager != null) {
            // Turns on the real-time duration event before resuming, so tracking covers the
            // resumed playback.
            getInstance().mTtsManager.setTTSReadDurationRealTimeEvent(true);
            getInstance().mTtsManager.resume();
        }
    }

    // 取消，则可能是更换语音。1点击确定。2结束
    public static void continuePlayTTS(boolean cancel) {
        if (TTSEntryUtils.getInstance() != null && getInstance().mTtsManager != null && getInstance().mTtsManager.hasTTSVipPrivilege()) {
            if (getInstance().mTtsManager.isTTSReady()) {
                getInstance().mTtsManager.play();
            } else {
                getInstance().mTtsManager.startTTSPlayer(null);
            }

        } else {
            exitOrStopTTS();

            if (cancel) {
                TtsFreeDurationManager.getInstance().loadUnlockTactics();
            }
        }
    }

    public static void clearEntryCallback(String filePath) {
        // The map entry is always dropped. The live session's callback is cleared only when its
        // open bean has the same non-null path.
        mCallbackMap.remove(filePath);

        if (TTSEntryUtils.getInstance() != null && getInstance().mTTSData != null) {
            if (filePath != null && getInstance().mTTSData.getOpenBean().getFilePath().equals(filePath)) {
                getInstance().mTTSData.mEntryCallback = null;
            }
        }
    }

    public static void setEntryCallback(int bookId, String filePath, TTSEntryCallback callback) {
        // Registered even when there is no session, so a later init can pick the callback up
        // through getEntryCallback. The live hookup matches via isCurrentBook, which means against
        // the persisted bean.
        mCallbackMap.put(filePath, callback);

        if (TTSEntryUtils.getInstance() != null && getInstance().mTTSData != null) {
            if (isCurrentBook(filePath, bookId)) {
                getInstance().mTTSData.mEntryCallback = callback;
            }
        }
    }

    /**
     * One callback per file path; a later put for the same path replaces the earlier one. This is
     * a plain HashMap with no synchronization.
     */
    static HashMap<String, TTSEntryCallback> mCallbackMap = new HashMap<>();

    public static TTSEntryCallback getEntryCallback(String filePath) {
        // Returns null both for an unknown path and for a path stored with a null callback.
        if (mCallbackMap.containsKey(filePath)) {
            return mCallbackMap.get(filePath);
        }

        return null;
    }

    public static void stopTTS(BID.TTSStopBy stopBy) {
        if (TTSEntryUtils.getInstance() != null && getInstance().mTtsManager != null) {
            getInstance().mTtsManager.stop(stopBy, true, 2);
        }

    }

    public static void exitOrStopTTS() {
        // With no player fragment open, the whole session is released and the stored bean cleared.
        // While the player is shown, playback is only stopped, so the screen keeps its instance.
        if (TTSPlayerFragment.sPlayerFragment == null) {
            exitInstance();
        } else {
            stopTTS(BID.TTSStopBy.notRecord);
        }
    }

    /** 播放广告音频 */
    public static void playAdTip() {
        if (TTSEntryUtils.getInstance() != null && getInstance().mTtsManager != null) {
            getInstance().mTtsManager.playListenReadAdTip();
        }
    }

    public static void playTTS() {
        if (TTSEntryUtils.getInstance() != null && getInstance().mTtsManager != null) {
            getInstance().mTtsManager.playTTS();
        }
    }

    public static void entryTTSPlayScreen() {
        // The default entry: no bean, close the caller, animate in, no fix bundle.
        entryTTSPlayScreen(null, true, true, null);
    }

    public static void entryTTSPlayScreen(TTSSaveBean bean, boolean finishSelf, boolean inAnim, boolean isDownload, Bundle fixBundle) {
        Bundle bundle = new Bundle();

        if (bean != null) {
            bundle.putSerializable(TTSPlayerPresenter.TTS_OPEN_BEAN_DATA, bean);
        }

        boolean isFirstPlay;
        boolean isStartUnLockTimeDialog;

        // There are three cases. A fix bundle carrying DATA_FIRST_PLAY (0 or 1) supplies both
        // flags and is then dropped, so TTS_VOICE_FIX_KEY gets null. A null fix bundle consumes
        // the static one-shot flags and resets them. Any other bundle uses the defaults true and
        // false and is forwarded. For example, DATA_FIRST_PLAY=0 gives isFirstPlay false.
        if (fixBundle != null && fixBundle.getInt(CONSTANT.DATA_FIRST_PLAY, -1) != -1) {
            isFirstPlay = fixBundle.getInt(CONSTANT.DATA_FIRST_PLAY, -1) == 1;
            isStartUnLockTimeDialog = fixBundle.getBoolean(CONSTANT.DATA_IS_SHOW_UN_LOCK_DIALOG, false);
            fixBundle = null;
        } else if (fixBundle == null) {
            isFirstPlay = TTSEntryUtils.isFirstPlay;
            isStartUnLockTimeDialog = TTSEntryUtils.isStartUnLockTimeDialog;
            TTSEntryUtils.isFirstPlay = true;
            TTSEntryUtils.isStartUnLockTimeDialog = false;
        } else {
            isFirstPlay = true;
            isStartUnLockTimeDialog = false;
        }
        bundle.putBundle(CONSTANT.TTS_VOICE_FIX_KEY, fixBundle);
        bundle.putBoolean(CONSTANT.DATA_FIRST_PLAY, isFirstPlay);
        bundle.putBoolean(CONSTANT.DATA_IS_SHOW_UN_LOCK_DIALOG, isStartUnLockTimeDialog);

        APP.sendEmptyMessage(210002);
        if (APP.getCurrActivity() != null) {
            bundle.putString(TTSPlayerPresenter.TTS_OPEN_SCREEN, APP.getCurrActivity().getClass().getSimpleName()); // 播放器打开的入口页界面
        }

        if (APP.getCurrActivity() instanceof Activity_BookBrowser_TXT
                && ((Activity_BookBrowser_TXT) APP.getCurrActivity()).getBrowserFragment() != null) {
            bundle.putString(TTSPlayerPresenter.TTS_OPEN_BOOKPATH, ((Activity_BookBrowser_TXT) APP.getCurrActivity()).getBrowserFragment().getBookFilePath()); //播放器打开的时候阅读状态是哪本书
        }

        // Animation ids fall to 0 when inAnim is false. The finish animation is then disabled
        // explicitly as well.
        bundle.putInt("inAnim", inAnim ? R.anim.push_bottom_in : 0);
        bundle.putInt("outAnim", inAnim ? R.anim.push_bottom_out : 0);
        if (!inAnim) {
            bundle.putBoolean("isShowFinishAnim", false);
        }
        if (isDownload) {
            bundle.putBoolean(TTSPlayerPresenter.TTS_FROM_DOWNLOAD, true);
        }
        PageRouter.startPageInternal(inAnim, APP.getCurrActivity(), "page://main/TTSPlayerFragment", bundle, 12293, finishSelf);
    }

    /**
     * This overload leaves the static one-shot flags untouched. It always asks for bottom
     * animations, and inAnim only goes to the router.
     */
    public static void entryTTSPlayScreen(TTSSaveBean bean, boolean finishSelf, boolean inAnim, Bundle fixBundle) {
        Bundle bundle = new Bundle();

        if (bean != null) {
            bundle.putSerializable(TTSPlayerPresenter.TTS_OPEN_BEAN_DATA, bean);
        }

        bundle.putBundle(CONSTANT.TTS_VOICE_FIX_KEY, fixBundle);

        APP.sendEmptyMessage(210002);
        if (APP.getCurrActivity() != null) {
            bundle.putString(TTSPlayerPresenter.TTS_OPEN_SCREEN, APP.getCurrActivity().getClass().getSimpleName()); // 播放器打开的入口页界面
        }

        if (APP.getCurrActivity() instanceof Activity_BookBrowser_TXT
                && ((Activity_BookBrowser_TXT) APP.getCurrActivity()).getBrowserFragment() != null) {
            bundle.putString(TTSPlayerPresenter.TTS_OPEN_BOOKPATH, ((Activity_BookBrowser_TXT) APP.getCurrActivity()).getBrowserFragment().getBookFilePath()); //播放器打开的时候阅读状态是哪本书
        }

        bundle.putBoolean("inBottomAnim", true);
        bundle.putBoolean("outBottomAnim", true);
        PageRouter.startPageInternal(inAnim, APP.getCurrActivity(), "page://main/TTSPlayerFragment", bundle, 12293, finishSelf);
    }

    public static void gotoTTSPage(ReadHistoryModel historyModel, String bookID, int bookIDInt) {
        APP.hideProgressDialog();
        // When the same book is already playing, the screen is reopened without a new bean, so
        // playback is not restarted.
        if (isCurrentBookTTSPlaying(historyModel.bookPath, bookIDInt)) {
            entryTTSPlayScreen();
            return;
        }

        String coverPath = PATH.getCoverPathName(bookID);
        // Prefers a local cover file and falls back to a URL built from the history type and id.
        // historyModel.bookId must parse as an int.
        if (TextUtils.isEmpty(coverPath) || !FileUtils.isExistingFile(coverPath)) {
            coverPath = BookshelfSyncManager.buildCoverUrl(historyModel.type, Integer.parseInt(historyModel.bookId));
        }
        TTSSaveBean bean = UtilTools.createTTSBean(Integer.parseInt(historyModel.bookId), historyModel.bookPath, historyModel.readposition, historyModel.chapIndex, historyModel.chapterName, false, coverPath);
        // The bean is persisted before routing, so the player and isCurrentBook see the new book.
        UtilTools.saveTTSBeanToSp(bean);
        TTSEntryUtils.entryTTSPlayScreen(bean, false, true, null);
    }

    public void sendMessageToTTS(int what, String payload) {
        // For this code the payload is "mode|localId|onlineId". For example, "offline|L1|O2" sets
        // mode 0 and looks up "L1" among the local voice ids. Any first part other than "offline"
        // counts as online. Payloads that do not split into exactly three parts change nothing.
        // The message is posted in every case.
        if (what == 8800000) {

            String[] payloads = payload.split("\\|");
            if (payloads.length == 3) {
                //这里先要赋值，要不判断不对
                boolean onlineOnlie = payloads[0].equals("offline") ? false : true;

                mTtsManager.mPlugInVoiceMode = onlineOnlie ? 1 : 0;
                mTtsManager.mPlugInVoiceIdL = payloads[1];
                mTtsManager.mPlugInVoiceIdO = payloads[2];

                String[] voiceIds = onlineOnlie ? mTtsManager.getOnlineVoiceIds() : mTtsManager.getLocalVoiceIds();
                String[] voiceNames = onlineOnlie ? mTtsManager.getOnlineVoiceNames() : mTtsManager.getLocalVoiceNames();
                String voiceId = onlineOnlie ? payloads[2] : payloads[1];

                int index = 0;
                // A linear search that reuses the index in voiceNames, so the two arrays are read
                // as parallel. If no id matches, the current voice name is left as it was.
                while (index < voiceIds.length) {
                    if (voiceIds[index].equals(voiceId)) {
                        mTtsManager.mPlugInVoiceNameCurt = voiceNames[index];
                        break;
                    }

                    index += 1;
                }

            }
        }

        APP.sendEmptyMessage(what);
    }

    public static synchronized void setInstance(TTSEntryUtils i) {
        // Replacing a different instance releases the old one first, which also saves its
        // progress. Passing the same object skips the release.
        if (instance != null && i != instance) {
            releaseInstance();
        }

        // This must run before the new instance is published and saved. It compares against the
        // stored bean, which still belongs to the previous book until saveCurtInstanceBean
        // overwrites it.
        tryDeleteBookResource(i);

        LOG.D("TTS_check", "setInstance: instance hashCode: " + (i != null ? i.hashCode() : "初始化异常，instance is null"));

        instance = i;

        saveCurtInstanceBean();
    }

    public static void saveCurtInstanceBean() {
        if (getInstance() == null)
            return;

        TTSSaveBean bean = getTTSCurtBean();
        saveInnerBean(bean);
    }

    /** 同一位置不重复保存 */
    public static void saveCurtInstanceBean(String position) {
        if (getInstance() == null)
            return;

        if (TextUtils.equals(latestSaveCurtInstance, position))
            return;

        latestSaveCurtInstance = position;
        TTSSaveBean bean = getTTSCurtBean();
        bean.setCurPositon(position);
        saveInnerBean(bean);
    }

    /**
     * Saves through saveTTSInnerBean, which broadcasts the bean. Unlike saveInnerBean, it writes
     * neither read history nor chapter fields to the book row.
     */
    public static void saveTTSCurtInstanceBean() {
        if (getInstance() == null)
            return;

        TTSSaveBean bean = getTTSCurtBean();
        saveTTSInnerBean(bean);
    }

    public static String getCurtTTSPosition() {
        if (getInstance() == null || getInstance().mTTSData == null)
            return null;
        return getInstance().mTTSData.getCurtPos();
    }

    /**
     * Combines fields of the opened bean with the live position and chapter from the engine core.
     * The chapter index is stored one higher than the core's catalog index.
     */
    public static TTSSaveBean getTTSCurtBean() {
        if (getInstance() == null)
            return null;

        TTSSaveBean bean = new TTSSaveBean();
        bean.setBookID(getInstance().mTTSData.mOpenBean.getBookID());
        bean.setFilePath(getInstance().mTTSData.mOpenBean.getFilePath());
        bean.setBookCoverPath(getInstance().mTTSData.mOpenBean.getBookCoverPath());
        bean.setCurPositon(getInstance().mTTSData.getCurtPos());
        bean.setCurChapterName(getInstance().mEngineManager.baseCore().getChapterNameCur());
        bean.setCurChapterIndex(getInstance().mEngineManager.baseCore().getCatalogIndexCur() + 1);
        bean.setForbid(getInstance().mTTSData.mOpenBean.isForbid());

        return bean;
    }

    /**
     * A paused session is stopped before the stored bean is overwritten.
     */
    public static void saveBean(TTSSaveBean bean) {
        if (bean == null)
            return;

        if (getInstance() == null) {
            UtilTools.saveTTSBeanToSp(bean);
        } else {
            if (isTTSPause()) {
                stopTTS(BID.TTSStopBy.notRecord);
            }

            UtilTools.saveTTSBeanToSp(bean);
        }
    }

    /**
     * Writes in three steps: always the stored bean; read history only while playing and only if a
     * record exists; the book row only when the engine can go to the saved position. Rows with mID
     * -1 are not updated, and they are moved to first order only when the shelf sorts by time.
     */
    private static void saveInnerBean(TTSSaveBean bean) {
        if (bean == null)
            return;

        UtilTools.saveTTSBeanToSp(bean);

        if (isTTSPlaying()) {
            ReadHistoryModel model = ReadHistoryDbAdapter.getInstance().getLastReadByBook(String.valueOf(bean.getBookID()));
            if (model != null) {
                model.chapIndex = bean.getCurChapterIndex();
                model.chapterName = bean.getCurChapterName();
                model.readposition = bean.getCurPositon();
                model.isLastReadStatusTTS = "true";
                model.updateTime = System.currentTimeMillis();

                ReadHistoryDbAdapter.getInstance().updateModel(model);
            }
        }

        BookItem book = DBAdapter.getInstance().queryBook(bean.getFilePath());
        if (book == null)
            return;

        boolean isOpen = getInstance().mEngineManager.baseCore().onGotoPosition(bean.getCurPositon());
        if (isOpen) {
            book.mReadPosition = bean.getCurPositon();
            book.mCurChapIndex = bean.getCurChapterIndex();
            book.mCurChapName = bean.getCurChapterName();
            // The row is marked as last read by TTS only when listen-and-read mode is on for this
            // same book.
            book.mIsLastReadStatusTTS = isListenAndReadSameBook(bean.getFilePath(), bean.getBookID()) ? "true" : "false";
            book.mReadPercent = getInstance().mEngineManager.baseCore().getPercentByPosition(bean.getCurPositon());
            book.mReadTime = System.currentTimeMillis();
            if (book.mID != -1) {
                DBAdapter.getInstance().updateBook(book);
                if (BookSHUtil.isTimeSort()) {
                    DBAdapter.getInstance().pushBookToFirstOrder(book.mID);
                }
            }
        }
    }

    /**
     * Like saveInnerBean, but it also notifies local broadcast receivers with the bean. It leaves
     * read history and the chapter fields untouched.
     */
    private static void saveTTSInnerBean(TTSSaveBean bean) {
        if (bean == null)
            return;

        UtilTools.saveTTSBeanToSp(bean);
        sendUpdateTTSSaveBeanBroadcast(bean);

        BookItem book = DBAdapter.getInstance().queryBook(bean.getFilePath());
        if (book == null)
            return;

        boolean isOpen = getInstance().mEngineManager.baseCore().onGotoPosition(bean.getCurPositon());
        if (isOpen) {
            book.mReadPosition = bean.getCurPositon();
            book.mReadPercent = getInstance().mEngineManager.baseCore().getPercentByPosition(bean.getCurPositon());
            book.mReadTime = System.currentTimeMillis();
            if (book.mID != -1) {
                DBAdapter.getInstance().updateBook(book);
                if (BookSHUtil.isTimeSort()) {
                    DBAdapter.getInstance().pushBookToFirstOrder(book.mID);
                }
            }
        }
    }

    /**
     * 发送更新TTSSaveBean的广播
     */
    private static void sendUpdateTTSSaveBeanBroadcast(TTSSaveBean bean) {
        // Receivers must use this exact action and extra key to get the serialized bean.
        Intent intent = new Intent();
        intent.setAction("voice_play_update_tts_save_bean");
        intent.putExtra("param_series_tts_save_bean", bean);
        PluginRely.sendLocalBroadcast(intent);
    }

    // 在朗读position处标记整段
    public static void markCurtTTSPlay(UICore mUICore) {
        if (TTSEntryUtils.getInstance() == null || mUICore == null)
            return;

        TTSSaveBean bean = UtilTools.getTTSBeanFromSp();
        if (bean == null)
            return;

        core mBaseCore = TTSEntryUtils.getInstance().mEngineManager.mBaseCore;

        // One error holder is shared by both lookups.
        ZLError error = new ZLError();

        JNIPositionContent[] contents = mBaseCore.getTTSContent(bean.getCurPositon(), LoadDirction.next_here.ordinal(), 1, 1, false, error);
        if (contents == null || contents.length == 0)// 向后取不到时向前取
            contents = mBaseCore.getTTSContent(bean.getCurPositon(), LoadDirction.pre.ordinal(), 1, 1, false, error);

        if (contents != null && contents.length != 0) {
            JNIPositionContent content = contents[0];
            if (mUICore.isPositionInCurPage(bean.getCurPositon())) {
                mUICore.addTTSMark(content.posStart, content.posEnd, true);
            } else if (mUICore.isPositionInCurPage(content.posEnd)) {
                mUICore.addTTSMark(content.posStart, content.posEnd, false);
            } else {
                mUICore.addTTSMark(content.posStart, content.posEnd, true);
            }
        }
    }

    public static void addStatusListener(ITTSStatusListener l) {
        if (TTSEntryUtils.getInstance() != null && getInstance().mTtsManager != null) {
            getInstance().mTtsManager.addStatusListener(l);
        }
    }

    public static void removeStatusListener(ITTSStatusListener l) {
        if (TTSEntryUtils.getInstance() != null && getInstance().mTtsManager != null) {
            getInstance().mTtsManager.removeStatusListener(l);
        }
    }

    public static synchronized void exitInstance() {
        // The stored bean is cleared in both branches. With a session, releaseInstance saves
        // progress to the book row first, and only then is the bean cleared.
        if (getInstance() == null) {
            UtilTools.clearTTSBean();
            return;
        }

        releaseInstance();
        UtilTools.clearTTSBean();
    }

    public static void tryDeleteBookResource(TTSEntryUtils curInstance) {
        // Only acts when the stored bean names a different file and the new instance's file has no
        // database row. It then deletes the files of curInstance's book on a background task. The
        // new instance must already have TTSData.
        if (curInstance == null) {
            return;
        }

        TTSSaveBean oldBean = UtilTools.getTTSBeanFromSp();

        if (oldBean == null) {
            return;
        }

        if (oldBean.getFilePath().equals(curInstance.mTTSData.getOpenBean().getFilePath())) {
            return;
        }

        if (DBAdapter.getInstance().queryBook(curInstance.mTTSData.getOpenBean().getFilePath()) == null) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    BaseBook.deleteBookFiles(curInstance.mTTSData.mBook.getBookItem());
                }
            });
        }
    }

    /**
     * Unlike releaseInstance, this resets chapter progress to -1 and releases the manager before
     * saving. The save goes through the broadcasting path. It does nothing when the manager is
     * missing, and it leaves the position dedupe marker alone.
     */
    public static synchronized void releaseTTSInstance() {
        if (getInstance() == null)
            return;

        if (!isTTSManagerValid())
            return;

        getInstance().setProgressChapter(-1);
        getInstance().mTtsManager.release();
        saveTTSCurtInstanceBean();
        getInstance().mEngineManager.release();
        TTSEntryUtils.instance = null;
    }
    
    public static synchronized void releaseInstance() {
        if(getInstance()==null)return;

        // Progress is saved before the engine is released, while the core can still resolve
        // positions and chapters.
        saveCurtInstanceBean();
        getInstance().mTtsManager.release();
        getInstance().mEngineManager.release();

        LOG.D("TTS_check", "releaseInstance,instance hashcode: " + (TTSEntryUtils.instance != null ? TTSEntryUtils.instance.hashCode() : "instance is null"));
        TTSEntryUtils.instance = null;
        latestSaveCurtInstance = null;
    }

    /**
     * A full teardown that also clears the stored bean and reports the Uninit status to the audio
     * entry.
     */
    public static synchronized void releaseWhenSpecialStatusIsOccured() {
        if (getInstance() == null)
            return;

        releaseInstance();
        UtilTools.clearTTSBean();
        AudioPlayEntryUtils.onTtsStatusChanged(TTSStatus.Uninit, 0, null, 0);
    }

    public static synchronized TTSEntryUtils getInstance() {
        return instance;
    }

    /**
     * At each missing level (instance, data, open bean) it falls back to the stored bean's id. It
     * returns null only when no stored bean exists either.
     */
    public static String getBookId() {

        if (getInstance() == null) {

            if (UtilTools.getTTSBeanFromSp() != null) {
                return String.valueOf(UtilTools.getTTSBeanFromSp().getBookID());
            }
            LOG.D("TTS_check", "getInstance() == null");
            return null;
        }

        if (getInstance().mTTSData == null) {
            if (UtilTools.getTTSBeanFromSp() != null) {
                return String.valueOf(UtilTools.getTTSBeanFromSp().getBookID());
            }
            LOG.D("TTS_check", "getInstance().mTTSData == null");
            return null;
        }

        if (getInstance().mTTSData.mOpenBean == null) {
            if (UtilTools.getTTSBeanFromSp() != null) {
                return String.valueOf(UtilTools.getTTSBeanFromSp().getBookID());
            }
            LOG.D("TTS_check", "getInstance().mTTSData.mOpenBean == null");
            return null;
        }

        return String.valueOf(getInstance().mTTSData.mOpenBean.getBookID());
    }

    public static String getChapterId() {
        // Returns the string "-1" with no session; otherwise it gives the manager's current
        // chapter item id, or -1 when there is no manager.
        return getInstance() == null ? "-1" : String.valueOf(getInstance().getCatalogId());
    }

    public static int getOnlyTTSBookId() {
        if (getInstance() == null)
            return -1;

        // Returns -1 both with no session and with no manager.
        return getInstance().mTtsManager != null ? getInstance().mTtsManager.getCurBookId() : -1;
    }

    public static void goToPosition(String pos) {
        // Checks the instance but not its manager.
        if (getInstance() != null)
            getInstance().mTtsManager.goToPosition(pos);
    }

    public static void goToPositionFromSentenceStart(String pos) {
        if (getInstance() != null)
            getInstance().mTtsManager.goToPositionFromSentenceStart(pos);
    }

    /**
     * An empty mark end falls back to the live TTS position. It returns null with no session or no
     * data.
     */
    public static String getMarkEndPosition() {

        if (getInstance() != null && getInstance().mTTSData!=null) {
            if(!TextUtils.isEmpty(getInstance().mTTSData.mMarkEndPosition))
                return getInstance().mTTSData.mMarkEndPosition;

            return getCurtTTSPosition();

        }

        return null;
    }

    /**
     * Mirrors getMarkEndPosition, falling back to the live position for an empty start mark.
     */
    public static String getMarkStartPosition() {
        if (getInstance() != null && getInstance().mTTSData!=null) {
            if(!TextUtils.isEmpty(getInstance().mTTSData.mMarkStartPosition))
                return getInstance().mTTSData.mMarkStartPosition;

            return getCurtTTSPosition();
        }

        return null;
    }

    public static void saveTTSStartPos() {
        if (TTSEntryUtils.getInstance() != null && getInstance().mTtsManager != null) {
            getInstance().mTtsManager.saveStartPos();
        }
    }

    /**
     * The furthest progress reached in the current chapter; -1 means none. releaseTTSInstance
     * resets it.
     */
    public int mProgressChapter = -1;
    /**
     * Set after a chapter is downloaded again, so the reader knows which book and chapter to
     * refresh. clearRefreshData sets both back to -1.
     */
    public int mNeedRefreshBookId = -1;
    public int mNeedRefreshChapId;

    public void clearRefreshData() {
        mNeedRefreshBookId = -1;
        mNeedRefreshChapId = -1;
    }

    /**
     * For example, after chapter 5 of book 42 is fetched again, isNeedRefresh(42) is true until
     * clearRefreshData runs.
     */
    public boolean isNeedRefresh(int bookId) {
        if (bookId == mNeedRefreshBookId && mNeedRefreshChapId != -1) {
            return true;
        }
        return false;
    }

    /**
     * Goes through the singleton rather than this object, so it answers for the live session.
     */
    public int getChapterVersionId(int index) {
        if (TTSEntryUtils.getInstance() == null || getInstance().mTtsManager == null)
            return -1;

        return getInstance().mTtsManager.getChapterVersionId(index);
    }

    /**
     * Reads this object's own manager, unlike the singleton-based getters nearby.
     */
    public ReadDurationTracker getTTSDuration() {
        return mTtsManager != null ? mTtsManager.getTTSDuration() : null;
    }

    public String getNextChapterPosition(int page) {
        if (TTSEntryUtils.getInstance() == null || getInstance().mTtsManager == null)
            return null;

        return getInstance().mTtsManager.getNextChapterPosition(page);
    }

    public String getValidNextChapterPosition(int page) {
        if (TTSEntryUtils.getInstance() == null || getInstance().mTtsManager == null)
            return null;

        return getInstance().mTtsManager.getValidNextChapterPosition(page);
    }

    /** 当前章最大到的进度 */
    public int getCurrentChapterProgress() {
        return mProgressChapter;
    }

    public void setProgressChapter(int p) {
        mProgressChapter = p;
    }

    public int getTTSContentHash(String pos) {
        return mTtsManager != null ? mTtsManager.getTTSContentHash(pos) : -1;
    }
    
    public int getCatalogId() {
    	return mTtsManager != null ? mTtsManager.getCurChapterItemId() : -1;
    }

    /** 请求的hash code 无法匹配上, 删除这个 chapter 的文件后重新下载 */
    public void delAndReDownloadChapterWhenCheckHashFail(int bookId, final int chapterIndex) {
        if (mTTSData != null && mTTSData.mBook != null && mTTSData.mBook.getBookItem() != null && mTTSData.mBook.getBookItem().mBookID == bookId) {
            
            final int finalChapterIndex = mTTSData.mBook.toCatalogIndex(chapterIndex) + 1; // toCatalogIndex 从0开始的, +1 变成从1开始的
            String v = PATH.getSerializedEpubChapPathName(mTTSData.mBook.getBookItem().mBookID, finalChapterIndex);
            if ( !FILE.isExist(v)) {
                return;
            }
            if (PluginRely.isDebuggable()) {
                StringBuilder sb = new StringBuilder();
                sb.append("遇到 hash 问题，删除章节，然后重新下载章节开始");
                sb.append(":").append(chapterIndex);
                sb.toString();
            }
            FILE.deleteFileSafe(v);

            // On success, the manager reloads the chapter and the refresh markers are set. If a
            // book browser fragment is on top, it redraws at once.
            FeeDispatcher.getInstance().requestChapFee(mTTSData.mBook.getBookItem().mBookID, finalChapterIndex, true, null, null, new TaskObserver() {
                @Override
                public void update(TaskObservable o, boolean isSuccess, Object arg) {
                    if (isSuccess) {

                        if (PluginRely.isDebuggable()) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("重新缓存章节成功").append(":").append(chapterIndex).append("；；").append(finalChapterIndex).append(";;").append(arg).append(";;").append(Looper.myLooper() == Looper.getMainLooper());
                            sb.toString();
                        }

                        if (mTtsManager != null)
                            mTtsManager.reloadChapterByCatalogIndex(finalChapterIndex);

                        mNeedRefreshBookId = mTTSData.mBook.getBookItem().mBookID;
                        mNeedRefreshChapId = finalChapterIndex;
                        if (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityBase && ((ActivityBase) APP.getCurrActivity()).getCoverFragmentManager() != null &&
                                ((ActivityBase) APP.getCurrActivity()).getCoverFragmentManager().getTopFragment() instanceof BookBrowserFragment) {
                            ((BookBrowserFragment) ((ActivityBase) APP.getCurrActivity()).getCoverFragmentManager()
                                    .getTopFragment()).refreshReadView();
                        }

                    }

                }
            });
        }

    }
}
