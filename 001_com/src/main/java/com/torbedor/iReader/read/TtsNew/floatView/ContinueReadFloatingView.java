/*
 * Shows a draggable floating card that lets the user go back to the last book, either to read it
 * or to resume audio. It has two forms. The first is a wide strip filled from the latest read
 * history. Ten seconds after its first draw, it animates into a compact cover-only form. The
 * compact form has a voice variant (small cover, play button, close) and a read variant (larger
 * cover, continue label, close). Book data lives in mFloatBookInfo and is refreshed through
 * updateInfo. Clicks either resume playback or open the book from history, the local book record
 * or the online opener, and each visible state and click is reported as an analytics event.
 */
package com.torbedor.iReader.read.TtsNew.floatView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.BookOpener;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.coldread.ContinueReadHelper;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.utils.UtilTools;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.MultiShapeView;

import app.readhistory.ReadHistoryDbAdapter;
import app.openbook.BookFileChecker;
import app.bookfile.FileUtils;
import app.voice.AudioPlayEntryUtils;

import org.json.JSONObject;

import com.torbedor.iReader.task.view.FloatingLayout;
/**
 * desc   :   承载视图
 */
public class ContinueReadFloatingView extends FloatingLayout implements View.OnClickListener {

    /**
     * Cover size of the compact voice layout, converted from 42x56 dp to pixels once when the
     * class loads.
     */
    private static final int VOICE_COVER_WIDTH = Util.dipToPixel2(42);
    private static final int VOICE_COVER_HEIGHT = Util.dipToPixel2(56);

    /**
     * Cover size of the compact read layout (63x84 dp). It is also the target size that the read
     * shrink animation grows the cover to.
     */
    private static final int READ_COVER_WIDTH = Util.dipToPixel2(63);
    private static final int READ_COVER_HEIGHT = Util.dipToPixel2(84);

    /**
     * Keeps the running style-switch animation so onRelease can cancel it.
     */
    private ValueAnimator mAnimator;
    private LinearLayout mContentLayout; // 整体内容封面
    private FrameLayout mCoverLayout; // 封面
    private MultiShapeView mCoverView; // 封面
    private TextView mContinueReadTv; //继续阅读
    private ImageView mContinueReadCloseIv;// 新样式关闭按钮
    private View mCoverLayerView;// 新样式封皮遮罩层
    private LinearLayout mBookInfoLayout; // 书信息控件
    private TextView mTitleTv; // 书名
    private TextView mDescTv; // 书阅读信息描述
    private FrameLayout mActionLayout;// 播放控件
    private TextView mContinueReadBtnTv; // 继续控件按钮文字
    private ProgressPlayView mPlayActionView; //  听书按钮
    private ImageView mPlayCloseTv; //关闭按钮
    private View mNightLayer;
    /**
     * Current book data. Null means no book, and the getters below then fall back to 0, an empty
     * path or -1.
     */
    private FloatBookInfo mFloatBookInfo; // 整体的数据管理类
    /**
     * Non-null only while the wide strip is shown. onClick uses it to choose between the strip
     * handlers and the compact handlers. It is cleared by switchToShowStyle, by onCloseFloatView
     * and when updateLongStyleData fails.
     */
    private ReadHistoryModel longStyleHistoryModel; // 长条样式的数据
    /**
     * Time of the last click in milliseconds. The starting value of -1 makes the first elapsed
     * time huge, so the first click is never treated as quick.
     */
    private long mLastQuickClickTime = -1;
    /**
     * Page name last received from updateInfo or updateEventParam.
     */
    private String curPageEvent;// 更新参数

    public ContinueReadFloatingView(Context context) {
        this(context, null);
    }

    public ContinueReadFloatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout and routes every clickable child to this view's onClick, then picks the
     * starting form. setLayoutParams must run before updateCoverLayoutParams, because that method
     * reads and changes getLayoutParams() of this view.
     */
    public ContinueReadFloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCustomerView = inflate(context, R.layout.continue_read_new_layout, this);
        mContentLayout = (LinearLayout) mCustomerView.findViewById(R.id.Id_content_layout);
        setLayoutParams(getDefaultLayoutParams());
        mCoverLayout = (FrameLayout) findViewById(R.id.Id_continue_cover_layout);
        mCoverView = (MultiShapeView) findViewById(R.id.Id_continue_cover_iv);
        mContinueReadTv = (TextView) findViewById(R.id.Id_continue_read_tv);
        mContinueReadCloseIv = (ImageView) findViewById(R.id.Id_continue_top_close);
        mCoverLayerView = findViewById(R.id.Id_continue_cover_layer);
        mBookInfoLayout = (LinearLayout) findViewById(R.id.Id_continue_bookinfo_layout);
        mTitleTv = (TextView) findViewById(R.id.Id_continue_book_name);
        mDescTv = (TextView) findViewById(R.id.Id_continue_book_desc);
        mActionLayout = (FrameLayout) findViewById(R.id.Id_continue_action_layout);
        mContinueReadBtnTv = (TextView) findViewById(R.id.Id_continue_read_btn);
        mPlayActionView = (ProgressPlayView) findViewById(R.id.Id_continue_play_action);
        mPlayCloseTv = (ImageView) findViewById(R.id.Id_continue_right_close);
        mNightLayer = findViewById(R.id.iv_layer_night);
        mCoverLayout.setOnClickListener(this);
        mBookInfoLayout.setOnClickListener(this);
        mActionLayout.setOnClickListener(this);
        mContinueReadCloseIv.setOnClickListener(this);
        mContinueReadTv.setOnClickListener(this);
        mPlayCloseTv.setOnClickListener(this);
        mPlayActionView.setOnClickListener(this);
        // When isShortStyleEnabled is false, the card starts directly in the compact form,
        // draggable and hidden. When it is true, the wide strip is built from history. With no
        // history it falls back to the same compact setup.
        if (!ContinueReadHelper.isShortStyleEnabled()) { // 新样式
            updateSupportDragStatus(true);
            updateCoverLayoutParams();
            setVisibility(View.INVISIBLE);
        } else { // 长样式
            updateSupportDragStatus(false);
            ReadHistoryModel historyModel = ContinueReadHelper.getLastReadHistory(); // 是否有历史数据
            if (historyModel == null) {
                updateSupportDragStatus(true);
                updateCoverLayoutParams();
                setVisibility(View.INVISIBLE);
            } else {
                // Any failure inside updateLongStyleData clears the data, but the strip is still
                // shown or hidden below and the delayed switch is still scheduled.
                updateLongStyleData(historyModel);
                // The strip only becomes visible right away if the helper reports that its layout
                // is ready. Otherwise it waits hidden.
                setVisibility(ContinueReadHelper.isLayoutReady?VISIBLE:INVISIBLE);
                // 首次绘制前，延迟切换为短样式
                mContentLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() { // 10秒后切换样式
                        IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // switchToShowStyle checks isShortStyleEnabled again, so nothing
                                // changes if that flag is off when the delay ends.
                                switchToShowStyle();
                            }
                        }, 10000);
                        mContentLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });
            }
        }
        // Runs for every form. With no book data, updatePlayStatus returns early because the state
        // is -1, and updateCover shows the default cover.
        updatePlayStatus();// 设置当前的播放状态
        updateCover();// 更新封面
        onNightChange();
    }

    // 新样式的布局参数
    @Override
    protected FrameLayout.LayoutParams getDefaultLayoutParams() {
        // The width is full screen when isShortStyleEnabled is true, for the wide strip, and wrap
        // content otherwise. The card is anchored to the bottom-left with 12 dp side margins. The
        // bottom margin is read from FloatingLayout.MARGIN_BOTTOM_EDGE each time this is called.
        int width = ContinueReadHelper.isShortStyleEnabled() ? FrameLayout.LayoutParams.MATCH_PARENT : FrameLayout.LayoutParams.WRAP_CONTENT;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        if(PluginRely.isDebuggable()){
            LOG.D("ContinueRead" , "初始化时，底部边界是：" + FloatingLayout.MARGIN_BOTTOM_EDGE);
        }
        layoutParams.setMargins(Util.dipToPixel2(12), layoutParams.topMargin, Util.dipToPixel2(12) , FloatingLayout.MARGIN_BOTTOM_EDGE);
        return layoutParams;
    }

    // 更新布局参数
    @Override
    public void updateLayoutParams() {
        // The base class update runs first, then the compact sizes are applied again.
        // updateCoverLayoutParams hides the book info block, so calling this while the strip shows
        // moves the card into the compact form.
        super.updateLayoutParams();
        updateCoverLayoutParams();
    }

    // 当前数据是否是有声样式
    private boolean isSoundData() {
        // Chooses between the voice and read compact variants. With no data, the read variant is
        // chosen.
        return mFloatBookInfo != null && mFloatBookInfo.isVoiceStyle();
    }

    private int getBookId() {
        return mFloatBookInfo != null ? mFloatBookInfo.bookId : 0;
    }

    private String getBookFilePath() {
        return mFloatBookInfo != null ? mFloatBookInfo.filePath : "";
    }

    // 当前播放状态  5、1、2 是loading， 3是播放
    private int getCurPlayState() {
        if(mFloatBookInfo != null && mFloatBookInfo.bookId > 0){
            return mFloatBookInfo.playStatus;
        }else{
            return -1;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A click less than 200 ms after the previous one is dropped. It is still passed to the
        // click tracker, so tracking sees every tap.
        if (inQuickClick(200)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v == mContinueReadCloseIv) { // 关闭按钮
            if (mFloatBookInfo != null) {
                // The event has to be sent before onCloseFloatView. That method nulls
                // mFloatBookInfo, after which hasValidBook fails and the event would be skipped.
                exposeOrClickEventOnShortStyle("click_Ball", "关闭");
            }
            onCloseFloatView();
            ContinueReadHelper.setWelfareStatusFlag(true); // 设置福利区为可展示状态
            FloatWindowHelper.getInstance().clearCurFloatBookInfo();
        } else if (v == mPlayCloseTv) {
            if (longStyleHistoryModel != null) { // 长样式
                clickEventOnLongStyle("关闭");
            } else {
                if (mFloatBookInfo != null && !mFloatBookInfo.isVoiceStyle()) {
                    exposeOrClickEventOnShortStyle("click_Ball", "关闭");
                }
                AudioPlayEntryUtils.stopPlayback(true, getBookId());
            }
            onCloseFloatView();
            ContinueReadHelper.setWelfareStatusFlag(true); // 设置福利区为可展示状态
            FloatWindowHelper.getInstance().clearCurFloatBookInfo();
        } else if (v == mContinueReadTv) { // 新样式，继续阅读按钮
            exposeOrClickEventOnShortStyle("click_Ball", "继续阅读");
            onClickReadBookOnShortStyle();
        } else if (v == mCoverLayout || v == mBookInfoLayout || v == mActionLayout) { //封面，书信息，列表控件， 只需要响应点击事件
            if (longStyleHistoryModel != null) { // 如果是长样式
                onLongStyleContinueRead(longStyleHistoryModel);
            } else { // 新样式
                onClickShortStyleToEnterPage();
            }
        } else if (v == mPlayActionView) { // 播放按钮
            onClickSoundPlayActionView();
        }
        // Reports every click that was handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    // 点击播放按钮直接调起播放器，数据异常时打开书籍本身
    private void onClickSoundPlayActionView() {
        if (mFloatBookInfo.bookType == 26) {
            AudioPlayEntryUtils.continuePlayback(true, getBookId(), mFloatBookInfo.bookType, mFloatBookInfo.bookName, null);
        } else if (TTSEntryUtils.isInTTS()) {
                AudioPlayEntryUtils.continuePlayback(true, getBookId(), mFloatBookInfo.bookType, mFloatBookInfo.bookName, null);
        } else { // 统一查询
            ReadHistoryModel historyModel = ReadHistoryDbAdapter.getInstance().getLastReadByBook(String.valueOf(getBookId()));
            if (historyModel != null) {
                BookItem item = DBAdapter.getInstance().queryBookID(historyModel.getBookIdInt(), historyModel.type);
                // A bean is only built when the book record exists and the history file is still
                // on disk. Otherwise the code falls back to opening the reader.
                if (item != null && FILE.isExist(historyModel.bookPath)) {
                    String coverPath = PATH.getBookCoverPath(historyModel.bookPath);
                    // Uses the local cover file when it exists. Otherwise it uses the remote cover
                    // URL built from type and id.
                    coverPath = TextUtils.isEmpty(coverPath) || !FileUtils.isExistingFile(coverPath) ?
                            BookshelfSyncManager.buildCoverUrl(historyModel.type, Integer.parseInt(historyModel.bookId)) : coverPath;
                    TTSSaveBean bean = UtilTools.createTTSBean(Integer.parseInt(historyModel.bookId), historyModel.bookPath,
                            historyModel.readposition, historyModel.chapIndex, historyModel.chapterName, false, coverPath);
                    AudioPlayEntryUtils.continuePlayback(true, getBookId(), mFloatBookInfo.bookType, mFloatBookInfo.bookName, bean);
                } else { // 按照id 和 filePath
                    exposeOrClickEventOnShortStyle("click_Ball", "播放", "播放异常，打开阅读器");
                    // Second lookup, by file path and id. A match opens at its saved chapter and
                    // position. With no match, the book is opened online without a bundle.
                    BookItem item1 = DBAdapter.getInstance().queryBook(getBookFilePath(), String.valueOf(getBookId()));
                    if (item1 != null) {
                        openBook(item1.mFile, item1.mCurChapIndex, item1.mReadPosition, item1.mBookID);
                    } else {
                        BookOpener.openOnlineBook(getBookId(), null);
                    }

                }
            } else {
                exposeOrClickEventOnShortStyle("click_Ball", "播放", "播放异常，打开阅读器");
                BookItem item = DBAdapter.getInstance().queryBook(getBookFilePath(), String.valueOf(getBookId()));
                if (item != null) {
                    openBook(item.mFile, item.mCurChapIndex, item.mReadPosition, item.mBookID);
                } else {
                    BookOpener.openOnlineBook(getBookId(), null);
                }
            }
        }
    }

    // 新样式下，点击继续阅读，直接进入书籍
    private void onClickReadBookOnShortStyle() {
        // Ignores the click when no valid id is held. After that, the last history position is
        // tried first, then the local book record, then an online open with no position.
        int bookId = getBookId();
        if (bookId <= 0) { // 异常情况
            if (PluginRely.isDebuggable()) {
                LOG.D("ContinueRead" , "异常情况：点击打开书，bookid 是 0 ！！！");
            }
            return;
        }
        ReadHistoryModel historyModel = ReadHistoryDbAdapter.getInstance().getLastReadByBook(String.valueOf(getBookId()));
        if (historyModel != null) {
            openBookByHistoryModel(historyModel);
        } else {
            BookItem item = DBAdapter.getInstance().queryBook(getBookFilePath(), String.valueOf(getBookId()));
            if (item != null) {
                openBook(item.mFile, item.mCurChapIndex, item.mReadPosition, item.mBookID);
            } else {
                BookOpener.openOnlineBook(bookId, null);
            }
        }
    }

    /**
     * The local path is passed only when the checker accepts it as a book file. For any other
     * path, a net type of -1 shows a toast and opens nothing. Chapter index and read position are
     * always sent, and both cases open through openOnlineBook with the bundle.
     */
    private void openBook(String filePath, int chapIndex, String readPosition, int bookId) {
        Bundle bundle = new Bundle();
        if (BookFileChecker.isBookFile(filePath)) {
            bundle.putString(Activity_BookBrowser_TXT.KEY_BOOK_PATH, filePath);
        } else if (Device.getNetType() == -1) {
            APP.showToast(APP.getString(R.string.online_net_error_tip));
            return; //点开书的时候检测网络环境，无网不允许打开，
        }
        bundle.putInt(Activity_BookBrowser_TXT.KEY_CHAP_INDEX, chapIndex);
        bundle.putString(Activity_BookBrowser_TXT.KEY_READ_POSITION, readPosition);
        BookOpener.openOnlineBook(bookId, bundle);
    }

    private void openBookByHistoryModel(ReadHistoryModel model) {
        // Maps the history fields onto openBook. Chapter and position come from the history entry,
        // not from the book record.
        openBook(model.bookPath, model.chapIndex, model.readposition, model.getBookIdInt());
    }

    // 新样式下，点击直接进入播放器
    private void onClickShortStyleToEnterPage() {
        if(PluginRely.isDebuggable()){
            LOG.D("ContinueRead" , "短组件样式：直接播放或者进入阅读页,当前显示的是有声吗：" + isSoundData());
        }
        if (isSoundData()) { // 是有声数据
            if (mFloatBookInfo.bookType == 26) {
                AudioPlayEntryUtils.startPlayback(true, getBookId(), mFloatBookInfo.bookType, null, 0L);
            } else  if (TTSEntryUtils.isInTTS()) {
                AudioPlayEntryUtils.startPlayback(true, getBookId(), mFloatBookInfo.bookType, null, 0L);
            } else { // 统一查询
                ReadHistoryModel historyModel = ReadHistoryDbAdapter.getInstance().getLastReadByBook(String.valueOf(getBookId()));
                if (historyModel != null) {
                    BookItem item = DBAdapter.getInstance().queryBookID(historyModel.getBookIdInt(), historyModel.type);
                    if (item != null && FILE.isExist(historyModel.bookPath)) {
                        String coverPath = PATH.getBookCoverPath(historyModel.bookPath);
                        coverPath = TextUtils.isEmpty(coverPath) || !FileUtils.isExistingFile(coverPath) ?
                                BookshelfSyncManager.buildCoverUrl(historyModel.type, Integer.parseInt(historyModel.bookId)) : coverPath;
                        TTSSaveBean bean = UtilTools.createTTSBean(Integer.parseInt(historyModel.bookId), historyModel.bookPath,
                                historyModel.readposition, historyModel.chapIndex, historyModel.chapterName, false, coverPath);
                        AudioPlayEntryUtils.startPlayback(true, getBookId(), mFloatBookInfo.bookType, bean, item.mReadTime);
                    }else{ // 按照id 和 filePath
                        // 播放异常，直接打开书籍本身  ，报错打点
                        exposeOrClickEventOnShortStyle("click_Ball", "点击内容", "播放异常，打开阅读器");
                        BookItem item1 = DBAdapter.getInstance().queryBook(getBookFilePath(), String.valueOf(getBookId()));
                        if (item1 != null) {
                            openBook(item1.mFile, item1.mCurChapIndex, item1.mReadPosition, item1.mBookID);
                        } else {
                            BookOpener.openOnlineBook(getBookId(), null);
                        }
                    }

                } else {
                    // 播放异常，直接打开书籍本身  ，报错打点
                    exposeOrClickEventOnShortStyle("click_Ball", "点击内容", "播放异常，打开阅读器");
                    BookItem item = DBAdapter.getInstance().queryBook(getBookFilePath(), String.valueOf(getBookId()));
                    if (item != null) {
                        openBook(item.mFile, item.mCurChapIndex, item.mReadPosition, item.mBookID);
                    } else {
                        BookOpener.openOnlineBook(getBookId(), null);
                    }
                }
            }
        } else { // 非有声数据
             // The click event is sent before opening, while the data is still valid.
             exposeOrClickEventOnShortStyle("click_Ball", "点击内容");
            onClickReadBookOnShortStyle();
        }
    }

    // 整体关闭浮窗
    private void onCloseFloatView() {
        setVisibility(View.INVISIBLE);
        longStyleHistoryModel = null;
        mFloatBookInfo = null;
    }

    // 长样式下，进入播放页或者阅读页
    private void onLongStyleContinueRead(ReadHistoryModel model) {
        // Only acts when a current activity exists and is not finishing. Otherwise it only logs in
        // debug builds.
        Activity currActivity = APP.getCurrActivity();
        if (currActivity != null && !currActivity.isFinishing()) {
            if (PluginRely.isDebuggable()) {
                LOG.D("ContinueRead" , "长组件样式：进入播放页或者阅读页");
            }
            // The card is hidden before the book opens. The click event comes after opening and
            // still works, because the data is not cleared. The current button text is used as the
            // button name.
            setVisibility(View.INVISIBLE);
            ContinueReadHelper.openHistoryBook(model, currActivity);
            clickEventOnLongStyle(mContinueReadBtnTv.getText().toString());
            return;
        }
        if (PluginRely.isDebuggable()) {
            LOG.D("ContinueRead" , "长组件样式：进入播放页或者阅读页--当前activity异常，无法打开");
        }
    }

    // 更新长样式的数据显示
    private void updateLongStyleData(ReadHistoryModel historyModel) {
        // Fills the strip from one history entry and sets floatType. Type 26 gives 2. Type 24
        // gives 1 when the last read was TTS and either the AB flag is on or the record and file
        // exist. Any other type 24 entry gives 3. Other types keep the previous floatType and the
        // 继续阅读 label.
        try {
            if (historyModel.type == 26) {
                // For type 26, chapter 0 is shown as chapter 1. Because of this, only an empty
                // read position can show 未开始阅读 for that type.
                historyModel.chapIndex = historyModel.chapIndex == 0 ? 1 : historyModel.chapIndex;
            }
            initFloatBookInf();
            // A non-numeric id such as "abc" throws here. The catch below then nulls both fields,
            // leaving the card with no book.
            mFloatBookInfo.bookId = Integer.parseInt(historyModel.bookId);
            mFloatBookInfo.bookType = historyModel.type;
            mFloatBookInfo.bookName = historyModel.bookName;
            mFloatBookInfo.filePath = historyModel.bookPath;
            mTitleTv.setText(mFloatBookInfo.bookName);
            BookItem item = DBAdapter.getInstance().queryBookID(historyModel.getBookIdInt(), historyModel.type);
            boolean isTTS1 = ABTestUtil.isKeyXTest1();
            String continueStr = "继续阅读";
            if (historyModel.type == 26) { // 听书
                mDescTv.setText("上次听到第" + historyModel.chapIndex + "章");
                continueStr = "继续听书";
                mFloatBookInfo.floatType = 2;
            } else if ( historyModel.type == 24 
                    && "true".equals(historyModel.isLastReadStatusTTS)
                    && (isTTS1 || (item != null && FILE.isExist(historyModel.bookPath)))) { // TTS
                mDescTv.setText("上次听到第" + historyModel.chapIndex + "章");
                continueStr = "继续听书";
                mFloatBookInfo.floatType = 1;
            } else if(historyModel.type == 24){
                mDescTv.setText("上次阅读到第" + historyModel.chapIndex + "章");
                mFloatBookInfo.floatType = 3;
            }
            // Overrides the chapter text set above. For example, type 24 with chapIndex 0, or with
            // an empty read position, shows 未开始阅读.
            if (TextUtils.isEmpty(historyModel.readposition) || historyModel.chapIndex <= 0) {
                mDescTv.setText("未开始阅读");
            }
            mContinueReadBtnTv.setText(continueStr);
            // Set before the exposure call, because exposeEventOnLongStyle does nothing while this
            // field is null.
            longStyleHistoryModel = historyModel;
            exposeEventOnLongStyle();
        } catch (Exception e) {
            mFloatBookInfo = null;
            longStyleHistoryModel = null;
        }
    }
    
    /**
     * Creates the data holder only once. Later calls keep the same instance, so fields such as
     * hasExposed and playStatus carry over.
     */
    private void initFloatBookInf() {
        if (mFloatBookInfo == null) {
            mFloatBookInfo = new FloatBookInfo();
        }
    }

    @Override
    public void switchToShowStyle() { // 封面部分子view进行收缩移除，缩放成最终的短样式
        if (ContinueReadHelper.isShortStyleEnabled()) {
            ContinueReadHelper.resetState();   // 重置状态
            updateSupportDragStatus(true);
            longStyleHistoryModel = null;
            ViewGroup.LayoutParams layoutParams = mBookInfoLayout.getLayoutParams();
            layoutParams.width = mBookInfoLayout.getWidth();
            mBookInfoLayout.setLayoutParams(layoutParams);
            ViewGroup.LayoutParams layoutParamsRoot = getLayoutParams();
            layoutParamsRoot.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(layoutParamsRoot);
            if (getVisibility() != View.VISIBLE || getParent() == null) {
                updateCoverLayoutParams();
                return;
            }
            if (isSoundData()) {
                // Voice shrink: over 500 ms, the book info block and the continue button shrink to
                // zero width and fade out while the play button appears. For example, with
                // bookInfoW 300 at value 0.5, the width is 150 px and alpha is 0.5. The end
                // listener then applies the final voice layout.
                mAnimator = ValueAnimator.ofFloat(0f, 1f);
                mAnimator.setInterpolator(new LinearInterpolator());
                mAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) { // 动画结束，更新满屏宽度后的宽度
                        updateCoverLayoutParams();
                    }
                });
                // Widths are captured once before the animation starts. Each frame scales these
                // fixed values instead of the shrinking current ones.
                final int bookInfoW = mBookInfoLayout.getMeasuredWidth();
                final int btnW = mContinueReadBtnTv.getMeasuredWidth();
                mPlayActionView.setVisibility(VISIBLE);
                mAnimator.setDuration(500);
                mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        if (mBookInfoLayout != null) {
                            ViewGroup.LayoutParams layoutParams = mBookInfoLayout.getLayoutParams();
                            layoutParams.width = (int) ((1 - value) * bookInfoW);
                            mBookInfoLayout.setLayoutParams(layoutParams);
                            mBookInfoLayout.setAlpha(1 - value);
                        }

                        if (mContinueReadBtnTv != null) {
                            ViewGroup.LayoutParams layoutParams = mContinueReadBtnTv.getLayoutParams();
                            layoutParams.width = (int) ((1 - value) * btnW);
                            mContinueReadBtnTv.setLayoutParams(layoutParams);
                            mContinueReadBtnTv.setAlpha(1 - value);
                        }
                    }
                });
            } else {
                // Read shrink runs from 0 to 1.1 over 1100 ms, so each 0.1 of value is 100 ms.
                // From 0 to 0.5 the content narrows to the original cover width. From 0.5 to 1 the
                // cover grows to the read size. From 1 to 1.1 the final sizes are pinned and the
                // overlay views are shown.
                mAnimator = ValueAnimator.ofFloat(0f, 1.1f);
                mAnimator.setInterpolator(new LinearInterpolator());
                mAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) { // 动画结束，更新满屏宽度后的宽度
                        updateCoverLayoutParams();
                    }
                });
                mAnimator.setDuration(1100);
                final int rootW = getMeasuredWidth();
                final int originCoverW = mCoverLayout.getMeasuredWidth(); // 原有的封面的宽度
                final int originCoverH = mCoverLayout.getMeasuredHeight(); // 原有的封面的高度
                final int newWLength = READ_COVER_WIDTH - originCoverW; // 封面新宽度与原有宽度的差值
                final int newHLength = READ_COVER_HEIGHT - originCoverH; // 封面新高度与原有高度的差值
                // The three overlay views are made transparent before they become visible, so they
                // cannot appear at full opacity before the last phase.
                mContinueReadTv.setAlpha(0f);
                mContinueReadCloseIv.setAlpha(0f);
                mCoverLayerView.setAlpha(0f);
                mContinueReadTv.setVisibility(VISIBLE);
                mContinueReadCloseIv.setVisibility(VISIBLE);
                mCoverLayerView.setVisibility(VISIBLE);
                mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        if (value <= 0.5) { // 左边动画
                            // Maps 0–0.5 to 0–1. With rootW 1000, originCoverW 50 and value 0.25,
                            // percent is 0.5 and the width is 1000*0.5 + 50*0.5 = 525.
                            float percent = Math.min(1, value * 2);
                            if (mContentLayout != null && mContentLayout.getLayoutParams() != null) {
                                // The cast assumes the content's parent in the inflated layout is
                                // a ConstraintLayout.
                                ConstraintLayout.LayoutParams contentLayoutParams = (ConstraintLayout.LayoutParams) mContentLayout.getLayoutParams();
                                contentLayoutParams.width = (int) (rootW * (1 - percent) + originCoverW * percent);
                                mContentLayout.setLayoutParams(contentLayoutParams);
                                mBookInfoLayout.setAlpha(1 - percent);
                                mActionLayout.setAlpha(1 - percent);
                                mPlayCloseTv.setAlpha(1 - percent);
                            }
                        } else if (value <= 1) { //右边动画
                            // Maps 0.5–1 to 0–1. At value 0.75, percent is 0.5, and the cover is
                            // halfway between its original size and READ_COVER_WIDTH by
                            // READ_COVER_HEIGHT.
                            float percent = Math.min(1, value * 2 - 1);
                            if (mContentLayout != null) {
                                ViewGroup.LayoutParams rootParams = getLayoutParams();
                                rootParams.width = READ_COVER_WIDTH;
                                rootParams.height = READ_COVER_HEIGHT;
                                setLayoutParams(rootParams);
                                mBookInfoLayout.setVisibility(GONE);
                                mActionLayout.setVisibility(GONE);
                                mPlayCloseTv.setVisibility(GONE);
                            }
                            if (mCoverLayout != null) {
                                ViewGroup.LayoutParams layoutParams = mCoverLayout.getLayoutParams();
                                layoutParams.width = (int) (originCoverW + newWLength * percent);
                                layoutParams.height = (int) (originCoverH + newHLength * percent);
                                mCoverLayout.setLayoutParams(layoutParams);
                            }
                            if (mContentLayout != null && mContentLayout.getLayoutParams() != null) {
                                ConstraintLayout.LayoutParams contentLayoutParams = (ConstraintLayout.LayoutParams) mContentLayout.getLayoutParams();
                                contentLayoutParams.width = (int) (originCoverW + newWLength * percent);
                                contentLayoutParams.height = (int) (originCoverH + newHLength * percent);
                                mContentLayout.setLayoutParams(contentLayoutParams);
                            }
                        } else {
                            if (mCoverLayout != null) {
                                ViewGroup.LayoutParams layoutParams = mCoverLayout.getLayoutParams();
                                layoutParams.width = READ_COVER_WIDTH;
                                layoutParams.height = READ_COVER_HEIGHT;
                                mCoverLayout.setLayoutParams(layoutParams);
                            }
                            if (mContentLayout != null && mContentLayout.getLayoutParams() != null) {
                                ConstraintLayout.LayoutParams contentLayoutParams = (ConstraintLayout.LayoutParams) mContentLayout.getLayoutParams();
                                contentLayoutParams.width = READ_COVER_WIDTH;
                                contentLayoutParams.height = READ_COVER_HEIGHT;
                                mContentLayout.setLayoutParams(contentLayoutParams);
                            }
                            // percent is never below 0.1, so the alpha is at least 1. For example,
                            // value 1.05 gives max(0.1, 0.05) = 0.1 and alpha 1.0.
                            float percent = Math.max(0.1f, value - 1);
                            mContinueReadTv.setAlpha(percent * 10);
                            mContinueReadCloseIv.setAlpha(percent * 10);
                            mCoverLayerView.setAlpha(percent * 10);
                        }
                    }
                });
            }
            mAnimator.start();
        }
    }

    @Override
    public boolean hasValidBook() {
        // A positive id counts as valid. An unset, zero or cleared id does not.
        return getBookId() > 0;
    }

    // 更新整体外侧布局显示及贴边的问题
    public void autoMoveToEdge() {
        // Posted so the size and edge snap run after the current layout pass, when the new
        // parameters have taken effect.
        post(new Runnable() {
            @Override
            public void run() {
                updateSize();
                moveToEdge();
            }
        });
    }
    // 通过对当前的浮窗内部控件的判断显示作用
    private void updateCoverLayoutParams() {
        // Puts the card into the final compact form for the current data and always hides the book
        // info block. Voice: content and card 126 dp wide at cover height, with a 42x56 dp cover,
        // play button and right close. Read: card, content and cover all 63x84 dp, with the label,
        // top close and cover layer. Alpha values are reset to 1 because the shrink animations may
        // leave views faded.
        if (mCoverView == null) {
            return;
        }
        mBookInfoLayout.setVisibility(GONE);
        ViewGroup.LayoutParams poverLayoutParams = mCoverLayout
                .getLayoutParams();
        if (isSoundData()) {
            ConstraintLayout.LayoutParams linearLayoutParams = (ConstraintLayout.LayoutParams) mContentLayout.getLayoutParams();
            linearLayoutParams.width = Util.dipToPixel2(126);
            linearLayoutParams.height = VOICE_COVER_HEIGHT;
            mContentLayout.setLayoutParams(linearLayoutParams);
            poverLayoutParams.width = VOICE_COVER_WIDTH;
            poverLayoutParams.height = VOICE_COVER_HEIGHT;
            ViewGroup.LayoutParams rootParams = getLayoutParams();
            rootParams.width = Util.dipToPixel2(126);
            rootParams.height = VOICE_COVER_HEIGHT;
            setLayoutParams(rootParams);
            mActionLayout.setVisibility(VISIBLE);
            mActionLayout.setAlpha(1);
            mPlayActionView.setVisibility(VISIBLE);
            mContinueReadBtnTv.setVisibility(GONE);
            mPlayCloseTv.setVisibility(VISIBLE);
            mPlayCloseTv.setAlpha(1);
            mContinueReadTv.setVisibility(GONE);
            mContinueReadCloseIv.setVisibility(GONE);
            mCoverLayerView.setVisibility(GONE);
        } else {
            ConstraintLayout.LayoutParams linearLayoutParams = (ConstraintLayout.LayoutParams) mContentLayout.getLayoutParams();
            linearLayoutParams.width = READ_COVER_WIDTH;
            linearLayoutParams.height = READ_COVER_HEIGHT;
            mContentLayout.setLayoutParams(linearLayoutParams);

            poverLayoutParams.width = READ_COVER_WIDTH;
            poverLayoutParams.height = READ_COVER_HEIGHT;
            ViewGroup.LayoutParams rootParams = getLayoutParams();
            rootParams.width = READ_COVER_WIDTH;
            rootParams.height = READ_COVER_HEIGHT;
            setLayoutParams(rootParams);
            mActionLayout.setVisibility(GONE);
            mPlayActionView.setVisibility(GONE);
            mContinueReadBtnTv.setVisibility(GONE);
            mPlayCloseTv.setVisibility(GONE);
            mContinueReadTv.setVisibility(VISIBLE);
            mContinueReadCloseIv.setVisibility(VISIBLE);
            mCoverLayerView.setVisibility(VISIBLE);
            mContinueReadTv.setAlpha(1);
            mContinueReadCloseIv.setAlpha(1);
            mCoverLayerView.setAlpha(1);
        }
        // The cover parameters are applied once at the end for both variants, and then the card
        // snaps to an edge.
        mCoverLayout.setLayoutParams(poverLayoutParams);
        autoMoveToEdge();
    }

    // 更新封面数据
    private void updateCover() {
        // The tag is cleared before the default cover is set, both here and in the failure paths
        // below. A valid book loads its cover from the URL built from type and id, decoded as
        // RGB_565, and an invalid bitmap or a load error falls back to the default.
        if (mFloatBookInfo == null || mFloatBookInfo.bookId <= 0) { // 无数据预置
            mCoverView.setTag("");
            mCoverView.setCoverDefault();
            return;
        }
        PluginRely.loadImage(BookshelfSyncManager.buildCoverUrl(mFloatBookInfo.bookType, mFloatBookInfo.bookId), new ZyImageLoaderListener() {
            @Override
            public void onResponse(Bitmap bitmap, String localPath, boolean immediately) {
                if (!BitmapUtil.isInvalidBitmap(bitmap)) {
                    mCoverView.setImageBitmap(bitmap);
                } else {
                    mCoverView.setTag("");
                    mCoverView.setCoverDefault();
                }
            }

            @Override
            public void onError(Exception e, String url, Drawable errorDrawable) {
                mCoverView.setTag("");
                mCoverView.setCoverDefault();
            }
        }, 0, 0, Bitmap.Config.RGB_565);

    }

    // 更新日夜间样式
    @Override
    public void onNightChange() {
        // Shows the night overlay and the night background together, so both follow the same theme
        // flag.
        boolean nightTheme = PluginRely.getEnableNight();
        mNightLayer.setVisibility(nightTheme ? VISIBLE : INVISIBLE);
        mContentLayout.setBackgroundResource(nightTheme ? R.drawable.float_continueread_round_bg_night :
                R.drawable.float_continueread_round_bg);
    }

    @Override
    public void onProgressChange(float progress) {
        // Forwards playback progress to the play button.
        if(mPlayActionView != null){
            mPlayActionView.setProgress(progress);
        }
    }

    @Override
    public void onRelease() {
        if (mPlayActionView != null) {
            mPlayActionView.release();
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    @Override
    public void onShow() {
        // Records the exposure once per book. hasExposed is reset in updateInfo when the book
        // changes, and the card must be visible at that moment.
        if(getVisibility() == VISIBLE && mFloatBookInfo != null && !mFloatBookInfo.hasExposed){
            mFloatBookInfo.hasExposed = true;
            exposeOrClickEventOnShortStyle("get_Ball", null); // 曝光
        }
    }

    // 长样式布局的进行曝光
    private void exposeEventOnLongStyle() { // 长样式曝光
        // Uses the current button text (继续阅读 or 继续听书) as the position and the history entry's id
        // as the item.
        if (longStyleHistoryModel != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("page" , "书城");
                jsonObject.put("position" , mContinueReadBtnTv.getText());
                jsonObject.put("content" , "阅读进度信息展示");
                jsonObject.put("item_id" , longStyleHistoryModel.getBookIdInt());
                jsonObject.put("item_type" , "book");
                SensorsDataHelper.trackWithPageCheck("get_Item", jsonObject);
            } catch (Exception e) {
                LOG.e(e);
            }
        }
    }

    // 长样式布局的进行点击 ， 按钮 参数  「关闭」 or 「继续阅读」 or 「继续听书」
    private void clickEventOnLongStyle(String eventButton) { // 长样式点击
        // Same fields as the strip exposure plus the button name. It does nothing once the strip
        // data has been cleared.
        if (longStyleHistoryModel != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("page" , "书城");
                jsonObject.put("position" , mContinueReadBtnTv.getText().toString());
                jsonObject.put("item_type" , "book");
                jsonObject.put("content" , "阅读进度信息展示");
                jsonObject.put("button" , eventButton);
                jsonObject.put("item_id" , longStyleHistoryModel.getBookIdInt());
                SensorsDataHelper.trackWithPageCheck("click_Item", jsonObject);
            } catch (Exception e) {
                LOG.e(e);
            }
        }
    }

    // 短组件样式的进行曝光，点击  按钮 参数  「关闭」 or 「继续阅读」 or 「播放」  ; 点击内容事件单独处理
    private void exposeOrClickEventOnShortStyle(String eventName, String eventButton){
        // Same as the three-argument form with no error message.
        exposeOrClickEventOnShortStyle(eventName , eventButton , null);
    }

    // 短组件样式的进行曝光，点击  按钮 参数  「关闭」 or 「继续阅读」 or 「播放」  ; 点击内容事件单独处理
    private void exposeOrClickEventOnShortStyle(String eventName, String eventButton, String errMsg){
        // Events are dropped when no valid id is held. The button and err_msg fields are only
        // added when non-empty, so exposure calls that pass null leave out the button.
        if(!hasValidBook()){
            if (PluginRely.isDebuggable()) {
                LOG.D("ContinueRead" , "悬浮类型继续阅读布点，数据信息异常，bookid为0 ");
            }
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block" , "悬浮球");
            jsonObject.put("position" , getEventPosition());
            jsonObject.put("content" , getEventContent());
            if(!TextUtils.isEmpty(eventButton)) {
                jsonObject.put("button", eventButton);
            }
            jsonObject.put("item_id" , getBookId());
            if(!TextUtils.isEmpty(errMsg)) {
                jsonObject.put("err_msg", errMsg); // 点击内容，进入书籍播放异常，需要打出此信息
            }
            SensorsDataHelper.trackWithPageCheck(eventName, jsonObject);
        } catch (Exception e) {
            LOG.e(e);
        }
    }


    /**
     * Gives 听书业务 for voice data and 阅读业务 otherwise, or an empty string when there is no data.
     */
    private String getEventContent(){
        if(mFloatBookInfo != null){
            if(mFloatBookInfo.isVoiceStyle()){
                return "听书业务";
            }else{
                return "阅读业务";
            }
        }
        return "";
    }

    /**
     * Maps floatType 1, 2 and 3 to their labels. Any other value, or no data, gives an empty
     * string.
     */
    private String getEventPosition(){
        if(mFloatBookInfo != null){
            if(mFloatBookInfo.floatType == 1){
                return "TTS听书AI朗读";
            }else if(mFloatBookInfo.floatType == 2){
                return "真人听书";
            }else if(mFloatBookInfo.floatType == 3){
                return "阅读业务";
            }
        }
        return "";
    }


    // 更新播放状态图标显示问题
    private void updatePlayStatus() {
        // State 3 stops the loading animation and binds false. Any other non-negative state
        // outside 1, 2, 3 and 5 stops loading and binds true.
        if(mPlayActionView == null || mCoverView == null || getCurPlayState() < 0){
            return;
        }
        int curPlayState = getCurPlayState();
        if (curPlayState == 3) {
            mPlayActionView.resolveLoadingAnim();
            mPlayActionView.bindPlayState(false);
        } else if (curPlayState == 5 || curPlayState == 1
                || curPlayState == 2) {
            mPlayActionView.startLoadingAnim();
        }  else {
            mPlayActionView.resolveLoadingAnim();
            mPlayActionView.bindPlayState(true);

        }
    }


    // 更新可用状态，主要为，实时数据，进行数据更新
    @Override
    public void updateInfo(FloatBookInfo bookInfo) {
        // Null input is ignored. A new id copies identity fields, resets exposure, reloads the
        // cover and tries an exposure. Play status and float type are compared separately, so a
        // change from 1 to 3 on the same book only updates the play button. A float type change
        // reapplies the compact layout.
        if (bookInfo == null) {
            return;
        }
        initFloatBookInf();
        if (mFloatBookInfo.bookId != bookInfo.bookId) { // 如果数据信息不同了
            mFloatBookInfo.bookId = bookInfo.bookId;
            mFloatBookInfo.bookName = bookInfo.bookName;
            mFloatBookInfo.hasExposed = false; // 重置曝光状态
            mFloatBookInfo.bookType = bookInfo.bookType;
            mFloatBookInfo.filePath = bookInfo.filePath;
            updateCover(); // 更新封面
            onShow();  // 切换书籍后，主动进行一次曝光
        }
        if (mFloatBookInfo.playStatus != bookInfo.playStatus) {
            mFloatBookInfo.playStatus = bookInfo.playStatus;
            updatePlayStatus();
        }
        if (mFloatBookInfo.floatType != bookInfo.floatType) { // 更新当前的样式问题
            mFloatBookInfo.floatType = bookInfo.floatType;
            updateCoverLayoutParams();
        }
        this.curPageEvent = bookInfo.page;
    }

    // 更新参数信息
    @Override
    public void updateEventParam(String page){
        curPageEvent = page;
    }

    // 防止快速重复点击
    public boolean inQuickClick(long interval) {
        // Quick means the elapsed time is strictly between 0 and the interval. The time is updated
        // on every call, including dropped clicks, so clicks at 1000, 1150 and 1300 ms with
        // interval 200 drop the second and the third.
        boolean isQuick = System.currentTimeMillis() - mLastQuickClickTime > 0 && System.currentTimeMillis()
                - mLastQuickClickTime < interval;
        mLastQuickClickTime = System.currentTimeMillis();
        return isQuick;
    }

}
