package com.torbedor.iReader.read.ui;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import androidx.collection.ArrayMap;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.idea.IdeaExtra;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.ReadCoreClass;
import com.torbedor.iReader.read.HighLine.TaggingLayout;
import com.torbedor.iReader.read.HighLine.TaggingViewExtended;
import com.torbedor.iReader.read.TtsNew.TTSEntryUtils;
import com.torbedor.iReader.read.TtsNew.ui.view.TTSReturnToTTSView;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.task.read.ReadTaskProgressManager;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowSite;
import com.torbedor.report.ReportManager;
import com.torbedor.report.report.ReportField;
import java.util.ArrayList;

import app.cloud.CloudBookHelper;
import app.cloud.CloudSync;
import app.idea.ParagraphIdeaDao;
import app.openbook.BookFileChecker;
import app.openbook.OpenBookSilentUploader;

// 书籍浏览器 Fragment
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements
        GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookBrowserCallback {

    private ReadDurationTracker readTimer;
    private String bookTag;
    private String chapterTag;
    String bookId;
    private BaseGoldView goldView;
    private ReadTaskProgressManager readTaskProgressManager;
    public String bookPath;
    private IAdView bottomAdView;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    IdeaManager ideaManager;
    BookUrlLoader bookLoader;
    public BookView bookView;
    private NightShadowBookBrowserFrameLayout nightShadowLayout;
    private String sourceText;
    private String extraParams;
    private String openPosition;
    private WindowBase currentWindow;
    Activity_BookBrowser_TXT activity;
    private boolean hasInitialized;
    private Rect selectionRect;
    public BaseBook book;
    private int savedIndex = -1;
    // 打开书籍失败时的错误码与错误信息
    private ReadCoreClass openErrorInfo = new ReadCoreClass();
    
    // 获取阅读进度百分比
    private float getReadProgressPercent() {
        if (layoutCore != null && layoutCore.isDividePageFinished()) {
            int curChap = getCurrentChapterIndex();
            int  totalChap = layoutCore.getCatalogCount();

            // Chapter 0 and empty catalogs yield -1, meaning unknown. For example, chapter 5 of 20
            // gives 25.0.
            if (curChap > 0 && totalChap > 0) {
                return (curChap * 100f) / totalChap;
            }
        }
        return -1;
    }
    
    // 临时存储当前文本选中高亮/划线信息
    private BookHighLight highLight;
    
    /**
     * 移除/清空当前临时的高亮选择
     */
    private void removeHighLight() {
        if (highLight != null) {
            book.addIdea(highLight);
            
            // 缓存高亮数据以便云端同步
            if (highLight != null) {
                String bookKey = CloudBookHelper.getBookKey(book.getBookItem());
                if (!StringUtil.isEmpty(bookKey)) {
                    String unique = highLight.getUnique();
                    ArrayList<String> list = new ArrayList<>();
                    list.add(unique);
                    CloudSync.getInstance().cacheIfAutoCloud(2, bookKey, list);
                }
                highLight = null;
            }
        } else {
            // 如果没有高亮对象
            book.reloadBook();
        }
        // 清理底层绘图的高亮痕迹
        clearHighLight();
    }



    private final void showScrollLongPressTip() {
        int count = SPHelperTemp.getInstance().getInt("SCROLL_LONG", 0);
        count++;
        // The tip appears at most three times. After that the counter is no longer written, so it
        // stays at 3.
        if (count <= 3) {
            APP.showToast(R.string.tip_no_longpress_on_scroll);
            SPHelperTemp.getInstance().setInt("SCROLL_LONG", count);
        }
    }
    
    // 标记当前书籍是否处于系列连载通知状态（即是否开启更新提醒）
    boolean serialNotifyEnabled;
    
    /**
     * 更新连载更新提醒的开关状态
     * 通过读取偏好设置，判断当前书籍是否已开启追更提醒
     */
    private void updateSerialNotifyState() {
        // 从 SharedPreferences 读取所有已设置提醒的书籍ID列表
        String notifyList = SPHelperTemp.getInstance().getString("serialNotify", "");
        if (StringUtil.isNullOrEmpty(notifyList)) {
            serialNotifyEnabled = false;
            return;
        }
        
        // 解析 ID 列表
        String[] ids = notifyList.split(",");
        if (ids.length == 0) {
            serialNotifyEnabled = false;
            return;
        }
        
        String user = Account.getInstance().getUserName();
        // With no user name or book id, the flag is left at its previous value, not reset.
        if (StringUtil.isNullOrEmpty(user) || StringUtil.isNullOrEmpty(bookId))
            return;
            
        // 生成当前用户+书籍的唯一ID，与列表中的ID进行比对
        int id = (bookId + user).hashCode();
        for (String sid : ids) {
            if (sid.equals(String.valueOf(id))) {
                serialNotifyEnabled = true;
                return;
            }
        }
        serialNotifyEnabled = false;
    }



    // 在指定点显示位置
    private final void showTaggingAt(int x, int y, int h, Rect rect) {
        openIdeaTopic(true, x, h, y);
    }
    
    // 显示 Tagging 视图 (气泡)
    private final void showTaggingView(String str, final Rect rect) {
        int margin = getResources().getDimensionPixelSize(R.dimen.padding_margin_15);
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_margin_10);
        // The bubble may be at most the display width minus four margins. For example, 1080 px
        // with a 45 px margin gives 900 px.
        final int maxWidth = DeviceInfor.DisplayWidth(getActivity()) - (margin << 2);
        final TaggingViewExtended tagging = new TaggingViewExtended(getActivity(), str, maxWidth, margin, padding);

        tagging.setUrlClickListener(url -> {
            mControl.dissmiss(900000002);
            bookLoader.execute(getActivity(), book, url);
        });
        
        // Runs once the invisible tagging view has been measured. It must leave the content view
        // it was measured in before being wrapped in the ScrollView, because a view can have only
        // one parent.
        tagging.setContentSizeListener((width, height) -> {
            ((ViewGroup) tagging.getParent()).removeView(tagging);
            tagging.setVisibility(View.VISIBLE);

            int tagW = width > maxWidth ? maxWidth : width;

            int bookW = bookView.getMeasuredWidth();
            int bookH = bookView.getMeasuredHeight();

            TaggingLayout tagLayout = new TaggingLayout(getActivity());

            // W, H
            int _w = tagW + (margin << 1);
            // The window size adds the layout padding on each side plus the triangle. For example,
            // a 300 px wide text with a 45 px margin gives a window 390 px wide.
            int _h = height + tagLayout.getTriangleHeight() + (padding << 1);

            // x, y
            int _x = rect.left + (rect.right - rect.left) / 2 - _w / 2;
            // The first choice is above the selection with a 5 px gap. The code below moves it if
            // it would start above the top edge.
            int _y = rect.top - _h - 5;

            int _tx = tagLayout.getTriangleWidth();
            int _pointTo = 0;
            float pivotY = 1.0f;





            // Keeps the bubble inside the book view horizontally, leaving one margin from the
            // edge.
            if (_x < 0) {
                _x = margin;
            } else if (_x + _w > bookW) {
                _x = bookW - _w - margin;
            }

            // The triangle offset is measured from the bubble's left edge, so the arrow's centre
            // lines up with the selection's centre even after the bubble is clamped.
            _pointTo = rect.left + (rect.right - rect.left) / 2 - (_x + _tx / 2);

            tagLayout.setTriangle(_pointTo, true);

            // 上方空间不够时 放到下面
            if (_y < 0) {
                int _space = rect.top - 5;
                int _space2 = bookH - rect.bottom - 5;

                if (_space < _space2) {
                    tagLayout.setTriangle(_pointTo, false);

                    _h = _space2 <= _h ? _space2 : _h;
                    _y = rect.bottom;

                    // The pivot says which edge the window grows from: the bottom edge when above
                    // the selection, the top edge when below.
                    pivotY = 0.0f;
                } else {
                    _h = _space <= _h ? _space : _h;
                    _y = rect.top - _h;
                }
            }

            ScrollView scrollView = new ScrollView(getActivity());
            scrollView.setLayoutParams(new WindowManager.LayoutParams(tagW, WindowManager.LayoutParams.WRAP_CONTENT));
            scrollView.addView(tagging);
            scrollView.setVerticalScrollBarEnabled(false);
            tagLayout.addView(scrollView);

            tagLayout.setBackgroundColor(Color.TRANSPARENT);
            tagLayout.setPadding(margin, padding, margin, padding);

            WindowSite mWindowSite = new WindowSite(getActivity().getApplicationContext(), _x, _y, _w, _h);
            // The horizontal pivot is the selection's centre as a fraction of the window width.
            mWindowSite.setWindowPivotY(pivotY, (rect.left + (rect.right - rect.left) / 2 - _x) * 1.0f / _w);
            mWindowSite.setBodyView(tagLayout);

            mControl.show(900000002, mWindowSite);
        });
        // The view is attached only to be measured. It stays invisible until the size listener
        // places it in its own window.
        if(getActivity().getWindow() != null){
            getActivity().addContentView(tagging,
                    new LinearLayout.LayoutParams(maxWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        tagging.setVisibility(View.INVISIBLE);
        tagging.reload();
    }


    // 保存评论内容
    final void saveRemark(String remark, String start, String end, int chapter, String summary, final double _paraId,
            final int _paraOff, String text, boolean _hasIdea) {
        // An empty remark saves nothing and leaves the selection and bubble as they are.
        if (TextUtils.isEmpty(remark)) {
            return;
        }
        BEvent.event("ps_note01");
        BookHighLight high = new BookHighLight();
        high.bookId = book.getBookItem().mID;
        high.positionS = start;
        high.positionE = end;
        high.summary = text;
        high.remark = remark;
        high.color = MineRely.getHighLightColor();

        // The unique key is built from the book key and both positions, so the positions must be
        // set before this call.
        high.unique = MineRely.getHighLight_Uni(CloudBookHelper.getBookKey(book.getBookItem()), high.positionS,
                high.positionE);

        high.id = DBAdapter.getInstance().insertHighLight(high);

        final ParagraphIdeaBean c = new ParagraphIdeaBean();
        high.mIdea = c;
        c.chapterId = chapter;
        c.paragraphId = _paraId;
        c.paragraphOffset = _paraOff;
        c.notesId = high.id;
        c.chapterName = summary;
        // Type 1 marks a note saved with an idea, and type 2 marks one saved without.
        c.noteType = _hasIdea ? 1 : 2;
        final long _nodeId = high.id;

        // 需要同步云端
        if (ideaManager != null && _nodeId != -1) {
            ideaManager.addHighLight(high);

            // Private notes are kept out of the idea sync, but they are still uploaded.
            if (!high.isPrivate()) {
                ideaManager.syncIdea(high, true);
            }

            final int _remarkId = (int) high.id;

            ideaManager.uploadHighLight(high, new IdeaExtra() {
                @Override
                public void onSuccess() {
                    super.onSuccess();
                    showIdeaPostResult(true, _remarkId, c.chapterId);
                }

            });
        }

        if (high.id > 0) {
            ParagraphIdeaDao.getInstance().insert(high.mIdea);
        }
        clearHighLight();
        // Closes the tagging bubble, which uses the same window id it was shown with.
        mControl.dissmiss(900000002);
        setPageFlipEnabled(_hasIdea);
    }

    private void gotoChapter(int pos, String bid) {
        mPresenter.postOrderAction(bid, new BookBrowserPresenter.ResultCallback() {
            @Override
            public void onResult(int result) {
                // A result of 0 means the order succeeded. Cached fee orders are dropped so the
                // refresh sees the new purchase.
                if (result == 0) {
                    //清除订单缓存
                    if (BookBrowserPresenter.FEE_ORDER_CACHE != null) {
                        BookBrowserPresenter.FEE_ORDER_CACHE.clear();
                    }
                    if (mPresenter.isViewAttached()) {
                        // The refresh starts one chapter before pos, never below 0. For example,
                        // pos 3 refreshes from 2 and pos 0 from 0.
                        mPresenter.refreshFeeChapter(getBookIdString(), Math.max(pos - 1, 0));
                    }
                }
            }
        });
    }



    // 创建或复用阅读金币视图
    private View createGoldView() {

        // The view is created once and reused. Listeners and background are set only here, while
        // the book id, timer and refresh are applied on every call.
        if (goldView == null) {
            if (shouldShowGoldMap()) {
                goldView = new GoldMapDrawable(this.activity);
                // Showing the gold map counts toward today's display count.
                AdUtil.setTodayCount("sp_key_show_gold_map");
            }else {
                goldView = new GoldDrawable(this.activity);
            }
            goldView.setActionListeners(pageIndex -> onPageTurnClick(pageIndex), v -> onBookClickSendMessage(v));
            goldView.applyBackground(getThemeColorTag(configChanger.getRenderConfig().getBgColor(), configChanger.getRenderConfig().isUseBgImgPath2(), configChanger.getRenderConfig().getBgImgPath()));
        }

        goldView.setBookId(getBookIdString());
        View contentView = goldView.getView();

        if (contentView != null) {
            ViewParent parent = contentView.getParent();
            // The reused view may still sit in an earlier container, and it must be detached
            // before the caller adds it again.
            if (parent != null) {
                ((ViewGroup) parent).removeView(contentView);
            }
        }
        goldView.setReadTimer(readTimer);
        goldView.refresh();
        goldView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Every exit path reports the click to the tracking helper, including early
                // returns.
                if (readTaskProgressManager == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                goldView.trackGoldClick(getBookId2(), getBookName());
                readTaskProgressManager.jumpGoldH5(getActivity(), true);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        return contentView;
    }

    private void showIdeaDialog() {
        String start;
        String end;
        String summary;
        String title;
        final int chapter;
        double _paraId = -1;
        int _paraOff = -1;

        // 编辑笔记
        if (highLight != null) {
            start = highLight.positionS;
            end = highLight.positionE;
            summary = highLight.summary;
            chapter = highLight.getChapterId();
            title = highLight.getChapterName();
            _paraId = highLight.getParagraphId();
            _paraOff = highLight.getParagraphOffset();
        } else { // 在长按处，新建笔记
            start = layoutCore.getHighlightPosition(true);
            end = layoutCore.getHighlightPosition(false);
            summary = layoutCore.getHighlightContentContainLineBreak(-1, 0);
            // The layout core's chapter index is stored plus one, matching the number shown in the
            // fallback title.
            chapter = layoutCore.getHighlightParagraphChapterIndex() + 1;
            title = TextUtils.isEmpty(layoutCore.getChapterNameCur())
                    ? String.format(APP.getString(R.string.idea_from_chapter), layoutCore.getChapIndexCur() + 1)
                    : layoutCore.getChapterNameCur();
            _paraId = layoutCore.getHighlightParagraphID();
            _paraOff = layoutCore.getHighlightParagraphSrcOff();
        }

        if (ConfigMgr.getInstance().getReadConfig().mLanguage && !TextUtils.isEmpty(summary))
            summary = core.convertStrFanJian(summary, 1);

        setIdeaEditing(true);
        boolean onlyForSelfDefault = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;
        String hintText = APP.getString(R.string.idea_dialog_edit_hint);
        // This is true only for books with a positive book id.
        boolean anonymous = book != null && book.getBookItem() != null && book.getBookItem().mBookID > 0;
        Bundle bundle = IdeaDialog.createArguments(summary, hintText, "", onlyForSelfDefault, anonymous,
                false);
        saveBookToBundle(bundle);
        // The dialog opens only after the user is logged in.
        AccountHelper.loginThen(getActivity(),
                new ShowDialogTask(this, start, end, chapter, title, _paraId, _paraOff, bundle));
    }

    
    boolean isBookOpened = false;
    
    private boolean isOpenCancelled = false;

    // 检查是否在书籍开头
    private boolean isAtBookStart() {
        // The position is the book start only when chapter and page are both at or below zero and
        // no earlier page exists.
        return layoutCore != null && layoutCore.getChapIndexCur() <= 0 && layoutCore.getPageIndexCur() <= 0
                && !layoutCore.hasPrevPage();
    }

    private void loadReadPageAd() {
        // The end-of-book ad is requested even when there is no bottom ad view.
        loadReadEndAd();
        Bundle defaultAdBundle = getDefaultAdBundle();
        if (bottomAdView != null) {
            AdUtil.isLoadReadPageAd(bottomAdView, defaultAdBundle);
            bottomAdView.loadAd();
        }
    }

    // 显示打开错误
    private void showOpenError(String str) {
        // With no recorded error code, nothing is shown or reported.
        if (this.openErrorInfo == null || this.openErrorInfo.errorCode == 0) {
            return;
        }
        int err = this.openErrorInfo.errorCode;
        String msg = this.openErrorInfo.errorMessage;
        
        if (PluginRely.isDebuggable()) {
            LOG.D("common_reyun_test",
                    "阅读页openFail-->failCode:" + err + "\n" + Log.getStackTraceString(new Throwable()));
        }
        
        switch (err) {
            case 1:
            case 9:
                // When the network state is -1, a network message is used instead of the generic
                // open failure.
                msg = getString(
                        Device.getNetworkState() == -1
                                ? R.string.refresh_tip_error
                                : R.string.tip_openbook_fail);
                
                // 打开失败上报
                if (!isOpenCancelled && BookFileChecker.isBookFile(bookPath)) {
                    // info = book_id \ bookPath
                    ArrayMap<String, String> extra = new ArrayMap<>();
                    extra.put("book_id", getBookIdString());
                    extra.put("bookPath", bookPath);

                    ZLError error = null;
                    // 连载书取最后一次错误，否则取打开错误
                    if (isSerializedBook()) {
                        error = layoutCore.getLastError();
                        extra.put("serialized_epub_mark", String.valueOf(1));
                        extra.put("chapter_id", String.valueOf(core.getPositionChapIndex(layoutCore.getPosition()) + 1));
                    } else {
                        error = layoutCore.getOpenError();
                    }

                    if (error != null && error.code > 0) {
                        // Error 408 queues the book for download again instead of being reported.
                        if (error.code == 408) {
                            APP.setReDownloadBookItem(book.getBookItem());
                        } else {
                            extra.put("scene_reason_code", String.valueOf(error.code));
                            String errMsg = error.toString();
                            if (isSerializedBook()) {
                                String openErr = layoutCore.getOpenError() == null ? "" : layoutCore.getOpenError().toString();
                                errMsg = "getLastError=" + errMsg + " ; getOpenError=" + openErr;
                            }
                            extra.put("error_msg", (str == null ? "" : str) + errMsg);
                            // Scene reason "6" comes from code 1 and "7" from code 9.
                            extra.put("scene_reason", err == 1 ? "6" : "7");
                            extra.put("isOpenBook", !isBookOpened ? "1" : "0");

                            // Failures after the book opened go through the silent uploader, while
                            // failures during opening are reported directly.
                            if (isBookOpened) {
                                OpenBookSilentUploader.getInstance().postUpload(extra);
                            } else {
                                ReportManager.report(ReportField.OPEN_BOOK, extra);
                            }
                        }
                    }
                }
                break;
            case 2:
            case 3:
                msg = getString(R.string.tip_openbook_fail);
                break;
            case 4:
                msg = getString(R.string.tip_openbook_fail_nosupport);
                break;
            case 6:
                msg = getString(R.string.tip_openbook_fail_drm_net_invalid);
                break;
            case 7:
                msg = getString(R.string.tip_openbook_fail_drm_no_timestamp);
                break;
            case 8:
                msg = getString(R.string.tip_openbook_fail_drm_invalid);
                break;
            case 10:
                msg = getString(R.string.tip_net_error);
                break;
            case 20704:
                // The core's own message is kept when present. Code 20706 likewise keeps the
                // message from the error info.
                if (TextUtils.isEmpty(msg)) {
                    msg = getString(R.string.tip_openbook_fail_drm_expired);
                }
                break;
            case 20706:
                break;
            case 20707:
                msg = getString(R.string.tip_openbook_fail_drm_usr_invalid);
                break;
            default:
                // A serialized book that is already open failed to receive a chapter, not to open.
                msg = isSerializedBook() && isBookOpened ? getString(R.string.chapter_accept_fail) : getString(R.string.tip_openbook_fail);
                break;
        }
        ArrayMap<String, String> param = new ArrayMap<>();
        param.put("reason", String.valueOf(err));
        param.put("bookid", bookId);
        param.put("bookname", bookPath);
        // The open_error event is sent for every error code, even when no toast is shown.
        BEvent.event("open_error", param);
        if (!TextUtils.isEmpty(msg)) {
            APP.showToast(msg);
        }
    }




    private TTSReturnToTTSView ttsReturnView;
    private String returnToTtsText;

    private void showTtsReturnView() {
        // The view appears only while TTS is playing this same book.
        if(!TTSEntryUtils.isCurrentBook(getBookFilePath(),getBookId2())){
            return;
        }
        if (ttsReturnView == null) {
            // The label is fixed when the view is first created, while the click handler checks
            // the test group again on each click.
            returnToTtsText = "bt1".equals(ABTestUtil.getAbResult("readTopStyle")) ? "从本页开始听" : "回到阅读位置";
            ttsReturnView = new TTSReturnToTTSView(getContext());
            ttsReturnView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    if ("bt1".equals(ABTestUtil.getAbResult("readTopStyle"))) {
                        //返回按钮样式, bt1:从本页开始听
                        if (layoutCore != null && !TextUtils.isEmpty(layoutCore.getPageMinPosition())) {
                            trackListenButtonClick("click_Ball", "从本页开始听");
                            TTSEntryUtils.goToPosition(layoutCore.getPageMinPosition());
                            updateTtsReturnVisibility(true);
                        }
                    } else {
                        if (!TextUtils.isEmpty(TTSEntryUtils.getCurtTTSPosition())) {
                            trackListenButtonClick("click_Ball", "回到阅读位置");
                            layoutCore.onGotoPosition(TTSEntryUtils.getCurtTTSPosition());
                            updateTtsReturnVisibility(true);
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });

        }
        int viewHeight = Util.dipToPixel2(28);
        int viewMargin = Util.dipToPixel2(6);
        // The view is added to the book view only once, 28 dp high and 6 dp above the bottom. The
        // tip is updated only on that first attach.
        if (ttsReturnView.getParent() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, viewHeight);
            params.bottomMargin = viewMargin;
            params.gravity = Gravity.BOTTOM | Gravity.CENTER;
            bookView.addView(ttsReturnView, params);
            updateTtsTip(true);
        }
        updateTtsReturnVisibility(false);
    }
}
