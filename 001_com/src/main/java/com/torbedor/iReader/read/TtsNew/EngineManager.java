/*
 * Drives a native EngineBaseCore for text-to-speech so it can open a book and hand out speakable
 * positions. The constructor binds the engine to the main-thread mHandler and registers this class
 * as its token loader. openBook opens the file and creates the download helpers, and getTTSContent
 * then asks the engine for content. When content is missing, the engine posts numbered messages to
 * mHandler, which start chapter, token, timestamp or shared-resource downloads. Every outcome
 * lands in onRequestSuccess or onRequestFail, which either finish the open sequence or replay the
 * pending request in mGetTTSCallbackData.
 */
package com.torbedor.iReader.read.TtsNew;

import com.torbedor.iReader.read.TtsNew.listener.GetTTSContentCallback;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.JNIHandler;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.EngineBaseCore;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.LoadDirction;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.drm.DRMHelper;
import com.torbedor.iReader.core.drm.DrmPathUtil;
import com.torbedor.iReader.core.drm.TimeStampCallback;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.SerializedEpubBook;
import com.torbedor.iReader.read.TtsNew.download.CatalogDownload;
import com.torbedor.iReader.read.TtsNew.download.EngineDownload;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.voice.media.VoicePlayer;

import app.ixbebex.DrmTokenTask;
import app.ixbebex.ReadOrderTaskManager;
import app.ixbebex.SerializedEpubDownloadTask;
import app.openbook.OpenBookSilentUploader;

import java.util.List;

import app.task2.TaskObservable;
import app.task2.TaskObserver;

/**
 * Implementing JNITokenLoader lets the engine pull token bytes through loadToken while it opens or
 * reads a book.
 */
public class EngineManager implements JNITokenLoader {
    private final String TAG = "TTS_Engine";
    public EngineBaseCore mBaseCore = null;
    private MsgLiveData<Object> mMsgLiveOpenBook = null;
    private EngineDownload mEngineDownload;
    private CatalogDownload mCatalogDownload;
    private TTSData mTTSData;
    /**
     * Becomes true only at the end of onJNIEventTTSBookOpenSuccess, and only for a book whose
     * isEncrypted() is true. While it is false, onRequestSuccess re-runs the open completion
     * instead of replaying a content request.
     */
    private boolean mCallOnJNIEventBookOpenSuccess;
    private BaseBook mBook;
    private String mDrmErrorInfo;
    /**
     * Runs on the main looper, so every engine message and every download follow-up is handled on
     * the main thread. The message codes match the error codes that getTTSContent and
     * onJNIEventTTSBookOpenSuccess check.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 410:
                    openBook(null);
                    break;
                case 90004:
                    // The flag is cleared first, so a later success re-enters the open completion.
                    // Passing true makes that completion reload the chapter list before anything
                    // else.
                    mCallOnJNIEventBookOpenSuccess = false;
                    onJNIEventTTSBookOpenSuccess(true);
                    break;
                case 90056:
                    // Only for serialized epub books is the engine's chapter index shifted by one.
                    // Every other book type passes -9527 as the chapter instead.
                    onJNIEventDRMTokenInner(msg.arg1, (isSerializedEpub() ? msg.arg2 + 1 : -9527), false);
                    break;
                case 90058:
                    onJNIEventDRMTokenInner(msg.arg1, (isSerializedEpub() ? msg.arg2 + 1 : -9527), true);
                    break;
                case 90057:
                    onJNIEventDownDRMTimeStamp();
                    break;
                case 90009:
                case 90010:
                case 90050:
                    // For an unknown book, or any type other than 10 and 9, the chapter is arg2 +
                    // 1. For example, arg2 = 3 requests chapter 4, while types 10 and 9 pass 3
                    // unchanged.
                    if (mBook == null || mBook.getBookProperty() == null || (mBook.getBookProperty().getBookType() != 10 && mBook.getBookProperty().getBookType() != 9))
                        onJNIEventDownChap(msg.arg1, msg.arg2 + 1);
                    else
                        onJNIEventDownChap(msg.arg1, msg.arg2);
                    break;
                case 90067:
                    onJNIEventDownPublicRes();
                    break;
                case 111:
                case 112:
                case 600:
                case 90071:
                case 90072:
                    // Download progress and result messages are forwarded as they are, but only
                    // once openBook has created the helper.
                    if (mEngineDownload != null) {
                        mEngineDownload.handleMessage(msg);
                    }
                    break;
                case 90063:
                    if (mEngineDownload != null) {
                        // Inside the player fragment, types 10 and 5 are reported as needing a fee
                        // instead of downloading the whole book.
                        if (TTSEntryUtils.isTTSPlayerFragment() && mBook != null && mBook.getBookProperty() != null
                                && (mBook.getBookProperty().getBookType() == 10
                                || mBook.getBookProperty().getBookType() == 5)) {
                            onRequestFail(90009, -1, APP.getString(R.string.tts_need_fee), null);
                            return;
                        }
                        if (mBook != null && mBook.getBookItem() != null)
                            mEngineDownload.downloadBook(mBook.getBookItem().mBookID, mBook.getBookItem().mName);
                    }
                    break;
            }
        }
    };
    /**
     * Holds at most one pending content request, which is replayed after a download succeeds. Each
     * getTTSContent call resets it, and onRequestSuccess or onRequestFail clears it once it is
     * resolved.
     */
    private RequestCallbackData<JNIPositionContent[], GetTTSContentCallback> mGetTTSCallbackData = null;

    /**
     * Requires mTTSData.mOpenBean and mTTSData.mBook to be non-null. The engine core created here
     * is also attached to the book, so both share one native instance.
     */
    public EngineManager(TTSData ttsData) {
        mTTSData = ttsData;
        mBaseCore = new EngineBaseCore(new JNIHandler() {
            @Override
            public Handler getHandler() {
                return mHandler;
            }
        });
        // Without this registration the engine could not obtain token bytes through loadToken.
        mBaseCore.setTokenLoader(this);
        mFilePath = mTTSData.mOpenBean.getFilePath();
        // mProperty is read once from the file and drives getDRMTokenFilePath, isSerializedEpub
        // and cacheMoreChapter. setFilePath later does not refresh it.
        mProperty = LayoutCore.getFileBookProperty(mFilePath);
        mCurReadPosition = mTTSData.getCurtPos();
        mTTSData.mBook.setEngineCore(mBaseCore);
        mBook = mTTSData.mBook;
    }

    /**
     * DRM token文件路径，不存在时返回null
     */
    private String getDRMTokenFilePath() {
        // A token path is returned only for book type 5, and only when the file already exists. In
        // every other case openBook passes null to the engine.
        if (mProperty == null)
            return null;
        if (mProperty.getBookType() != 5)
            return null;
        String drmTokenFilePath = DrmPathUtil.getTokenFilePath(mProperty.getBookId());
        if (FILE.isExist(drmTokenFilePath))
            return drmTokenFilePath;
        return null;
    }

    /**
     * 是否是串行版epub书
     */
    private boolean isSerializedEpub() {
        // Only book type 24 counts as a serialized epub. The result decides the chapter arithmetic
        // for token messages and the failure path in onJNIEventDRMTokenInner.
        if (mProperty == null)
            return false;
        if (mProperty.getBookType() != 24)
            return false;
        return true;
    }

    /**
     * Pairs a caller's callback with a way to replay its request. The default reGetContent returns
     * true, which tells onRequestSuccess that the request is finished.
     */
    public abstract static class RequestCallbackData<T, C> {
        C callback = null;

        RequestCallbackData(C callback) {
            this.callback = callback;
        }

        public C getCallback() {
            return callback;
        }

        /**
         * 请求回调
         */
        public boolean reGetContent(int msg) {
            // Returning false would keep the request pending for the next success.
            return true;
        }
    }

    public EngineBaseCore baseCore() {
        return mBaseCore;
    }

    public Handler getEngineHandler() {
        return mHandler;
    }

    public void setFilePath(String filepath) {
        mFilePath = filepath;
    }

    protected String mFilePath;
    protected Book_Property mProperty;
    protected String mCurReadPosition;

    /**
     * Captures the arguments of a failed getTTSContent call so the same request can be repeated
     * after the missing data arrives. It returns null when there is no callback.
     */
    public RequestCallbackData<JNIPositionContent[], GetTTSContentCallback> createTTSData(final String pos, final LoadDirction dir, final int playMode, final GetTTSContentCallback callback) {
        if (callback == null)
            return null;
        return new RequestCallbackData<JNIPositionContent[], GetTTSContentCallback>(callback) {

            /**
             * 重新从引擎请求内容
             */
            @Override
            public boolean reGetContent(int msg) {
                ZLError error = new ZLError();
                // The same position, direction, length limit and play mode as the original call
                // are reused. The flag is passed as true, matching the original call, which had a
                // non-null callback.
                JNIPositionContent[] positions = mBaseCore.getTTSContent(pos, dir.ordinal(), 10000, playMode, true, error);
                if (positions != null) {
                    callback.onChapDownloadFinish(positions);
                    return true;
                }
                // If the retry fails with the same code as the message that reported success,
                // repeating it would not help, so the failure is reported and the request is
                // dropped. For example, after message 90009 succeeds, an engine code that still
                // maps to 90009 ends the request. A different code returns false and keeps the
                // request pending.
                if (EngineBaseCore.mapCodeInJava(error.code) == msg) {
                    callback.onFail(0, "获取章节内容失败！", null);
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * 从引擎获取TTS内容，需要下载章节、token或资源时返回null，数据就绪后通过回调返回
     *
     * @param position    具体的一章
     * @param dir         获取内容的方位
     * @param cPlay       播放模式
     * @param runCallback 获取失败时的回调，为null时只返回引擎结果
     * @return 章节内容
     */
    public JNIPositionContent[] getTTSContent(String position, LoadDirction dir, int cPlay, GetTTSContentCallback runCallback) {
        // Any older pending request is discarded, so only the latest call can be replayed.
        mGetTTSCallbackData = null; // 请求TTS单章回调对象
        if (position == null)
            return null;
        ZLError error = new ZLError(); // 引擎错误信息对象
        JNIPositionContent[] texts = mBaseCore.getTTSContent(position, dir.ordinal(), 10000, cPlay, runCallback != null, error); // 引擎读取TTS单章内容
        // The result is returned as it is when it is non-empty, or when there is no callback, even
        // if it is null or empty.
        if (texts != null && texts.length != 0 || runCallback == null) {
            return texts;
        }
        // For the listed codes, the request is saved and the caller is told it is loading. The
        // engine posts the matching message to mHandler, which starts the download that later
        // calls onRequestSuccess. Codes -1 and 510 fail at once, and any other code returns null
        // without a callback.
        switch (EngineBaseCore.mapCodeInJava(error.code)) { // 根据引擎返回错误码处理错误信息
            case -1:
                runCallback.onFail(0, "", null);
                break;
            case 90009:
            case 90056:
            case 90057:
            case 90058:
            case 90063:
            case 90067:
                mGetTTSCallbackData = createTTSData(position, dir, cPlay, runCallback); // 创建TTS章回调对象
                runCallback.onLoading(); // 回调数据正在加载中
                break;
            case 510:
                runCallback.onFail(510, APP.getString(R.string.tts_already_is_last_chapter), null);
                break;
            default:
                return null;
        }
        return null;
    }

    /**
     * 获取第catalog章的position
     */
    public String createPositionByCatalog(int catalog) {
        // Indices run from 0 to getCatalogCount() - 1. For example, with 20 entries, index 20 or
        // -1 returns null.
        if (catalog >= mBaseCore.getCatalogCount() || catalog < 0)
            return null;
        String pos = mBaseCore.createPositionByCatalog(catalog, false);
        // A missing position in a trial epub (isZYEpubTrail) posts 90063, which starts the
        // whole-book download through mHandler. This step needs mBook and its property to be
        // non-null.
        if (pos == null && mBook.getBookProperty().isZYEpubTrail())
            mHandler.sendEmptyMessage(90063);
        return pos;
    }

    public String getPrevCatalogPosition() {
        // Returns null at the first catalog entry, and also when createPositionByCatalog yields no
        // position.
        int curCatalog = getCurtCatalogIndex();
        String prevPosition = null;
        if (curCatalog - 1 >= 0)
            prevPosition = createPositionByCatalog(getCurtCatalogIndex() - 1);
        return prevPosition;
    }

    public String getNextCatalogPosition() {
        int curCatalog = getCurtCatalogIndex();
        String nextPosition = null;
        // Returns null at the last entry. For example, with 20 entries and current index 19 there
        // is no next position.
        if (curCatalog + 1 < mBaseCore.getCatalogCount())
            nextPosition = createPositionByCatalog(getCurtCatalogIndex() + 1);
        return nextPosition;
    }

    /**
     * 缓存下一章
     */
    public void cacheMoreChapter(int curCatalog) {
        // Does nothing before openBook has created mEngineDownload. The chapter fetched is always
        // curCatalog + 1.
        if (mEngineDownload != null)
            mEngineDownload.downloadChapterByCache(mProperty.getBookId(), curCatalog + 1);
    }

    /**
     * 直接从tts的持有获取
     */
    public int getCurtCatalogIndex() {
        // The index held by TTSData wins when it is 0 or higher. A negative or missing value falls
        // back to the engine's own current catalog index.
        if (mTTSData != null && mTTSData.getCurtCatalogIndex() >= 0)
            return mTTSData.getCurtCatalogIndex();
        return mBaseCore.getCatalogIndexCur();
    }

    /**
     * 下载好以后，填充内容
     *
     * @param filePath 文件地址
     * @param chapter  为5时按epub追加
     * @param err      返回结果
     */
    public boolean appendChap(String filePath, int chapter, ZLError err) {
        // A chapter value of 5 routes to appendEpub, which ignores err. Any other value appends a
        // single chapter and fills err.
        if (chapter == 5)
            return mBaseCore.appendEpub(filePath);
        else
            return mBaseCore.appendChap(filePath, err);
    }

    /**
     * Until the open completes, any success finishes the open sequence. After that, the pending
     * request is replayed and cleared only when reGetContent reports it done.
     */
    void onRequestSuccess(int msg) {
        if (!mCallOnJNIEventBookOpenSuccess) {
            onJNIEventTTSBookOpenSuccess(false);
        } else if (mGetTTSCallbackData != null && mGetTTSCallbackData.reGetContent(msg)) {
            mGetTTSCallbackData = null;
        }
    }

    void onRequestFail(int msg, int errCode, String desc, Object data) {
        // When neither an open nor a content request is waiting, the failure stops playback and
        // shows desc, or a generic message when desc is empty.
        if (mMsgLiveOpenBook == null && mGetTTSCallbackData == null) {
            if (TTSEntryUtils.getInstance() != null && TTSEntryUtils.getInstance().mTtsManager != null)
                TTSEntryUtils.getInstance().mTtsManager.stop(BID.TTSStopBy.notRecord, true, 2);
            if (desc != null && desc.length() > 0)
                APP.showToast(desc);
            else
                PluginRely.showToast(R.string.str_tts_play_failed);
        }

        // The open LiveData and the pending callback are each notified once and then cleared, so
        // later failures cannot report twice.
        if (mMsgLiveOpenBook != null) {
            mMsgLiveOpenBook.postValue(3, desc);
            mMsgLiveOpenBook = null;
        }

        if (mGetTTSCallbackData != null && mGetTTSCallbackData.getCallback() != null) {
            mGetTTSCallbackData.getCallback().onFail(errCode, desc, data);
            mGetTTSCallbackData = null;
        }
    }

    @Override
    public byte[] loadToken(int offset, int len) {
        StringBuilder tempSb = new StringBuilder();
        byte[] result = DrmTokenTask.getDrmToken(offset, len, tempSb);
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mDrmErrorInfo = tempSb.toString();
            }
        });
        return result;
    }

    /**
     * 书打开
     */
    public void openBook(MsgLiveData<Object> liveData) {
        // A non-zero engine result counts as failure and posts 3. On success the two download
        // helpers are created only once, and the mCatalogDownload null check keeps a reopen from
        // replacing them.
        if (mBaseCore.openBook(mFilePath, getDRMTokenFilePath()) != 0) {
            if (liveData != null)
                liveData.postValue(3);
        } else {
            if (mCatalogDownload == null) {
                mEngineDownload = EngineDownload.create(mTTSData.mBook);
                mCatalogDownload = CatalogDownload.create(mTTSData.mBook);
            }
        }
        // The LiveData is stored whatever the outcome, so the later open completion or a failure
        // can report to it and then clear it.
        mMsgLiveOpenBook = liveData;
    }

    int mDrmOkChapId = -1; // serialized drm chapter, token ok id
    boolean mDrmEpubOk = false; // epub drm token ok
    private final void onJNIEventDRMTokenInner(final int bookId, final int chapter, final boolean expire) {
        // With no network, the token request is reported as failed under message 90009.
        if (Device.getNetType() == -1) {
            onRequestFail(90009, -1, APP.getString(R.string.online_net_error_tip), null);
            return;
        }

        // The request is skipped when the token is already marked as ready: per chapter for
        // serialized epubs, or once for the whole book otherwise.
        if (isSerializedEpub()) {
            if (mDrmOkChapId == chapter)
                return;
        } else {
            if (mDrmEpubOk)
                return;
        }
        OpenBookSilentUploader.getInstance().appendLog("chapFee,onJNIEventDRMTokenInner,bookId=" + bookId + ",chapter=" + chapter);
        DrmTokenTask task = new DrmTokenTask(bookId, chapter, expire);
        ReadOrderTaskManager.getInstance().startFrontTaskWithCallback(task, new TaskObserver() {
            @Override
            public void update(TaskObservable observable, boolean success, Object data) {
                if (success) {
                    // Success is reported under the code that triggered the request, either 90058
                    // or 90056. reGetContent compares against that code.
                    if (expire) {
                        onRequestSuccess(90058);
                    } else {
                        onRequestSuccess(90056);
                    }
                } else {
                    // For serialized epubs, a token failure deletes the cached chapter file and
                    // downloads the chapter again. Other books report a 90056 failure.
                    if (isSerializedEpub()) {
                        String path = PATH.getSerializedEpubChapPathName(bookId, chapter);
                        if (FILE.isExist(path))
                            FILE.delete(path);
                        onJNIEventDownChap(bookId, chapter);
                    } else {
                        onRequestFail(90056, -1, "获取token失败", null);
                    }
                }
            }
        });
    }

    /**
     * 下载章节
     *
     * @param bookid
     * @param chapter
     */
    private final void onJNIEventDownChap(final int bookid, final int chapter) {
        // Inside the player fragment, type 5 books are reported as needing a fee before any
        // network check.
        if (TTSEntryUtils.isTTSPlayerFragment() && mBook != null && mBook.getBookProperty() != null && mBook.getBookProperty().getBookType() == 5) {
            onRequestFail(90009, -1, APP.getString(R.string.tts_need_fee), null);
            return;
        }
        if (Device.getNetType() == -1) {
            onRequestFail(90009, -1, APP.getString(R.string.online_net_error_tip), null);
            return;
        }
        // Before openBook has succeeded no helper exists, so the call returns without reporting
        // anything.
        if (mEngineDownload == null) {
            return;
        }
        // Outside the player fragment, types 10 and 9 are not downloaded here. Playback pauses,
        // the start position is saved and the player is notified with state 4.
        if (!TTSEntryUtils.isTTSPlayerFragment() && mBook != null && mBook.getBookProperty() != null
                && (mBook.getBookProperty().getBookType() == 10 || mBook.getBookProperty().getBookType() == 9)) {
            TTSEntryUtils.pauseTTS();
            TTSEntryUtils.saveTTSStartPos();
            VoicePlayer.getInstance().notifyPlayState(4, false);
            return;
        }
        // The third argument is true when the player fragment is not showing. Finishing or failing
        // is routed to onRequestSuccess or onRequestFail under 90009.
        mEngineDownload.downloadChapter(bookid, chapter, !TTSEntryUtils.isTTSPlayerFragment(), new EngineDownload.DownloadListener() {
            @Override
            public void onDownloadFinish(int bookId, int chapter) {
                onRequestSuccess(90009);
            }

            @Override
            public void onDownloadFail(int code, String err, Object data) {
                onRequestFail(90009, code, err, data);
            }

            @Override
            public void onShowOrderPage() {
                // This mirrors the non-fragment branch above. Inside the fragment, the pending
                // caller is told the chapter needs a fee.
                if (!TTSEntryUtils.isTTSPlayerFragment()) {
                    TTSEntryUtils.pauseTTS();
                    TTSEntryUtils.saveTTSStartPos();
                    VoicePlayer.getInstance().notifyPlayState(4, false);
                    return;
                }
                if (mGetTTSCallbackData != null)
                    mGetTTSCallbackData.getCallback().onChapNeedFee(bookid, chapter);
            }
        });
    }

    private final void onJNIEventDownDRMTimeStamp() {
        // With no network, the server is not asked, and the local phone time is applied straight
        // away.
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            onJNIEventDownDRMTimeStampInner(null, "NET_TYPE_INVALID=true");
            return;
        }
        DRMHelper drmHelper = new DRMHelper();
        drmHelper.setCallback(new TimeStampCallback() {
            @Override
            public void onComplete(final String timeStamp) {
                // Both callbacks hand their result to the main thread, the same thread mHandler
                // uses.
                IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onJNIEventDownDRMTimeStampInner(timeStamp, "onComplete");
                    }
                });
            }

            @Override
            public void onError(final String data) {
                IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty error payload triggers no call, so no success or failure is
                        // reported for this message.
                        if (!TextUtils.isEmpty(data)) {
                            // Long error payloads are cut to 500 characters before being passed
                            // on.
                            onJNIEventDownDRMTimeStampInner(null, "onError=" + (data.length() > 500 ? data.substring(0, 500) : data));
                        }
                    }
                });
            }
        });
        drmHelper.getTimeStamp();

    }

    /**
     * 设置DRM时间戳，失败时使用本地时间
     */
    private boolean onJNIEventDownDRMTimeStampInner(String data, String from) {
        // A server timestamp is tried first. If it is empty or rejected (non-zero result), the
        // current phone time in seconds is used. For example, a null timestamp leaves res at -1,
        // so setPhoneCurtTime decides the result.
        int res = -1;
        if (!StringUtil.isEmpty(data)) {
            res = core.setMemTime(data);
        }
        if (res != 0) { // 时间戳错误，采用本地时间
            res = core.setPhoneCurtTime(System.currentTimeMillis() / 1000);
        }
        if (res == 0) {
            onRequestSuccess(90057);
        } else {
            onRequestFail(90057, 0, "", null);
        }
        return res == 0;
    }

    void onJNIEventDownPublicRes() {
        // The resource is downloaded to the path for version 0. It is then renamed to the path for
        // the version read from the file itself. For example, version 3 moves it to the version-3
        // path.
        int bookid = mBook.getBookProperty().getBookId();
        final String url = URL.URL_EPUB_PUB_RES_DOWNLOAD + "&bookId=" + bookid;
        final String resFilePath = PATH.getSerializedEpubResPathName(bookid, 0);
        try {
            final SerializedEpubDownloadTask task = new SerializedEpubDownloadTask(bookid, url, resFilePath);
            ReadOrderTaskManager.getInstance().startFrontTaskWithCallback(task, new TaskObserver() {
                @Override
                public void update(TaskObservable observable, boolean success, Object data) {
                    // The progress dialog is hidden whatever the outcome.
                    APP.hideProgressDialog();
                    if (success) {
                        // 书未打开成功且公共资源文件不存在时，继续打开流程
                        if (!mCallOnJNIEventBookOpenSuccess && !FILE.isExist(resFilePath) && SerializedEpubHelper.hasResourceFiles(bookid)) {
                            onJNIEventTTSBookOpenSuccess(false);
                            return;
                        }

                        int version = core.getSerialEpubPubResVersion(resFilePath);
                        String newFilePath = PATH.getSerializedEpubResPathName(bookid, version);
                        // A failed rename still counts as success when the target file already
                        // exists.
                        success = FILE.rename(resFilePath, newFilePath);
                        if (!success)
                            success = FILE.isExist(newFilePath);
                        if (success)
                            onRequestSuccess(90067);
                    }
                    if (!success)
                        onRequestFail(90067, 0, "", null);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 引擎打开成功后处理
     */
    private final void onJNIEventTTSBookOpenSuccess(boolean ensureLoadCatalog) {
        // Only message 90004 passes true. The chapter list is loaded first and this method is
        // re-entered with false on success. When loading does not start, 2 is posted and the
        // method stops.
        if (ensureLoadCatalog && mCatalogDownload != null) {
            boolean loaded = mCatalogDownload.loadChapListToEngine(new CatalogDownload.DownloadListener() {
                @Override
                public void onSuccess(List<ChapterItem> catalogs) {
                    onJNIEventTTSBookOpenSuccess(false);
                }

                @Override
                public void onFail(int code, String err) {
                    if (mMsgLiveOpenBook != null) {
                        mMsgLiveOpenBook.postValue(3, err);
                        mMsgLiveOpenBook = null;
                    }
                }

                @Override
                public void onUpdata(List<ChapterItem> catalogs) {
                }
            });
            if (!loaded) {
                if (mMsgLiveOpenBook != null)
                    mMsgLiveOpenBook.postValue(2);
                return;
            }
        }

        // ★★★★★★★★★★★★串行版的EPUB★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★★
        if (mBook instanceof SerializedEpubBook) {
            // A serialized epub's completion flag is copied into the engine and the book item
            // before the null check below; instanceof is false for a null mBook.
            mBaseCore.setCatalogStatus((((SerializedEpubBook)mBook).isCompleted()));
            if (mBook.getBookItem() != null) {
                mBook.getBookItem().mBookOverStatus = ((SerializedEpubBook)mBook).isCompleted() ? 1 : 0;
            }
        }

        if (mBook == null) {
            if (mMsgLiveOpenBook != null) {
                mMsgLiveOpenBook.postValue(3);
                mMsgLiveOpenBook = null;
            }
            return;
        }

        // An item marked with over status 1 also sets the engine's catalog status, so serialized
        // epubs can be marked twice.
        if (mBook.getBookItem() != null && mBook.getBookItem().mBookOverStatus == 1) {
            mBaseCore.setCatalogStatus(true);
        }

        mBaseCore.setCatalogUpdated();
        // This step needs a non-null book item, and the read position is forced to the one
        // captured in the constructor.
        mBook.getBookItem().mChapterCount = mBook.getChapterCount(); //核对章节数
        mBook.setReadPosition(mCurReadPosition); // 强制跳转传进来的position

        // For a book whose isEncrypted() is false, the method always returns here and the flag
        // stays false. If the open error is one of the download codes, the LiveData keeps waiting
        // for that download's success. Any other code posts 3.
        if (!mBook.isEncrypted()) {
            int revertType = EngineBaseCore.mapCodeInJava(mBaseCore.getOpenError().code);
            switch (revertType) {
                case 90009:
                case 90056:
                case 90057:
                case 90058:
                case 90063:
                case 90067:
                    break;
                default:
                    if (mMsgLiveOpenBook != null) {
                        mMsgLiveOpenBook.postValue(3);
                        mMsgLiveOpenBook = null;
                    }
                    break;
            }
            return;
        }

        // From here on, successes replay content requests instead of repeating the open, and the
        // waiting LiveData receives 1.
        mCallOnJNIEventBookOpenSuccess = true;
        if (mMsgLiveOpenBook != null) {
            mMsgLiveOpenBook.postValue(1);
            mMsgLiveOpenBook = null;
        }
    }

    /**
     * 引擎关闭
     */
    public void release() {
        // Closes the engine and drops the references to the book and TTSData. After this, mHandler
        // messages that reach mBook see null.
        if (baseCore() != null)
            baseCore().close();
        mBook = null;
        if (mTTSData != null) {
            mTTSData.mEntryCallback = null;
            mTTSData = null;
        }
    }
}
