package com.torbedor.iReader.read.ui;
import android.content.res.Configuration;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.collection.ArrayMap;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.View.box.NightShadowBookBrowserFrameLayout;
import com.torbedor.iReader.View.box.PointOutFloatLayout;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.bookshelf.ui.view.IdeaGuideView;
import com.torbedor.iReader.core.serializedEpub.bean.IxbeBexFeeInfo;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.guide.GuideView2;
import com.torbedor.iReader.idea.ParagraphExpressionManager;
import com.torbedor.iReader.idea.bean.ParagraphEmoji;
import com.torbedor.iReader.idea.bean.ParagraphExpression;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.Dict2Plugin;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Book.SerializedEpubBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.read.ui.bookEnd.BookEndRecommendBookView;
import com.torbedor.iReader.task.ReadDurationTracker;
import com.torbedor.iReader.tools.ScreenUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.RatingBar2;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.ReadMenuAdapter;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowReadHighlight;
import com.torbedor.iReader.widget.LoginGuideController;

import app.ixbebex.FeeDispatcher;

import app.reading.net.UnlockChapterLoader;

import org.json.JSONObject;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader, BookBrowserCallback {

    public BaseBook book;

    private GuideView2 guideHelper;
    Activity_BookBrowser_TXT activity;

    boolean needReload;

    private RatingBar2.OnRatingChangeListener ratingCallback;
    public LoginGuideController bottomPopup;
    private boolean isMessageLocked;

    private BookEndRecommendBookView bookEndView;
    private IAdView bookEndAdView;

    public LayoutCore layoutCore;
    public BookView bookView;
    public ConfigChanger configChanger;
    UnlockChapterLoader pluginLoader;

    public long readDuration;
    private BookHighLight highLight;
    private Time time = new Time();
    private boolean isActive;

    ReadMenu_Bar readMenuBar;
    HighLighter highLighter;
    private FrameLayout bottomLayout;
    private PointOutFloatLayout pointOutLayout;

    private boolean hasNavigated;

    private boolean ideaGuideShown;
    private IdeaGuideView ideaGuideView;
    private IdeaGuideView secondIdeaGuideView;

    private boolean bookReadyFlag;
    private ParagraphExpressionManager ideaManager2;

    private Dict2Plugin dictPlugin;

    private ReadDurationTracker readTimer;

    private NightShadowBookBrowserFrameLayout nightShadowLayout;


    /**
     * Shows the long-press popup for a selection. Unless isIdea is set, the stored highlight is
     * dropped, so the menu acts on the live selection with the saved default color.
     */
    private void showHighlightMenu(TwoPointF twoPointF, boolean editable, boolean isIdea) {
        if (!isIdea) {
            highLight = null;
        }

        int view_w = bookView.getMeasuredWidth();
        int view_h = bookView.getMeasuredHeight();
        int padding = Util.dipToPixel(getActivity().getApplicationContext(), 20);
        int windowHeight = 56;
        int arrowSize = 5;
        int arrowSideLength = 20;
        windowHeight = Util.dipToPixel(getActivity().getApplicationContext(), windowHeight);
        arrowSize = Util.dipToPixel(getActivity().getApplicationContext(), arrowSize);
        arrowSideLength = Util.dipToPixel(getActivity().getApplicationContext(), arrowSideLength);
        // Integer halving: a 56dp window at density 3 is 168px, so _y = point1.y + 84.
        float _y = twoPointF.mPoint1.y + windowHeight / 2;

        // Example at density 3 with a 1080px view: the padded width is 1080 - 2*60 = 960. Since
        // 328dp = 984 <= 1080, the width becomes 984, which is wider than the padded width. Insets
        // are then taken off both sides.
        int windowWidth = view_w - padding * 2;
        if (Util.dipToPixel(getActivity().getApplicationContext(), 328) <= view_w) {
            windowWidth = Util.dipToPixel(getActivity().getApplicationContext(), 328);
        }

        windowWidth = windowWidth - (ScreenUtil.getScreenInsets()[0] * 2);

        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("tg", isIdea ? "1" : "0");
        BEvent.event("ps_menu", arrayMap);
        final WindowReadHighlight windowPopMenu = new WindowReadHighlight(getActivity().getApplicationContext(), twoPointF
                , (int) arrowSideLength, (int) _y, windowWidth, windowHeight, 0);
        windowPopMenu.noPaddingTop = true;
        windowPopMenu.setDictGuide(SPHelperTemp.getInstance().getBoolean("guideDict", false));
        int _color;
        // A stored highlight keeps its own color and always offers the rubber. A fresh selection
        // offers it only when it overlaps an existing highlight.
        if (highLight != null) {
            windowPopMenu.setShowRubber(true);
            _color = highLight.color;
        } else {
            if (layoutCore.isHighlightOverlap(0) || layoutCore.isHighlightOverlap(1)) {
                windowPopMenu.setShowRubber(true);
            }
            _color = SPHelper.getInstance().getInt("HighlightColor", -36352);
        }
        // Final copy so case 11 can capture the color chosen when the menu opened.
        final int color = _color;
        windowPopMenu.setPaintColor(color);

        if (editable) {
            windowPopMenu.enableFocus();
        } else {
            windowPopMenu.disableFocus();
        }

        windowPopMenu.setListenerWindowStatus(new ListenerWindowStatus() {

            @Override
            public void onOpened(int windowId) {
                // 关闭tts
                setTtsPageTurn(false);
            }

            @Override
            public void onClosed(int windowId) {
                // onClosed is also called for other windows, so only this popup's id is handled.
                if (windowId == windowPopMenu.getId()) {
                    // TTS page turning resumes on close only when messages are not locked.
                    if (!isMessageLocked) {
                        // 启动tts
                        setTtsPageTurn(true);
                    }
                    // Only editable selections leave highlight mode and clear the selection
                    // picture here.
                    if (editable) {
                        highLighter.clearPicture();
                        layoutCore.exitHighlight();
                    }
                    hideIdeaGuides();
                    if (guideHelper != null && guideHelper.getGuideId() == 9527) {
                        guideHelper.dismiss();
                    }
                }
            }
        });

        windowPopMenu.setListener(new WindowReadHighlight.OnHighlightClickListener() {
            @Override
            public void onClick(int index) {
                switch (index) {
                    case 0:
                        handleHighlightDefaultAction();
                        break;
                    case 1:
                        changeHighlightColor(-36352);
                        break;
                    case 2:
                        changeHighlightColor(-11093194);
                        break;
                    case 3:
                        changeHighlightColor(-12408335);
                        break;
                    case 4:
                        changeHighlightColor(-6004769);
                        break;
                    case 5:
                        BEvent.event("ps_delete");
                        removeHighLight();
                        ArrayMap<String, String> map10 = new ArrayMap<>();
                        map10.put("bid", getBookIdString());
                        map10.put("cid", String.valueOf(getCurrentChapterIndex()));
                        BEvent.event("read_cachuhuaxian", map10);
                        break;
                    case 6:
                        showIdeaDialog();
                        ArrayMap<String, String> mapNote = new ArrayMap<>();
                        mapNote.put("way", "0");
                        BEvent.event("ps_note", mapNote);
                        break;
                    case 7:
                        BEvent.event("ps_copy");
                        showClipboardRecommend();
                        break;
                    case 8:
                        BEvent.event("ps_error_correct");
                        BookBrowserFragment.this.showErrorReportDialog();
                        break;
                    case 9:
                        String remark = "";
                        // Uses the stored highlight's summary, or the live selection with line
                        // breaks kept. noteType stays -1 and remark stays empty without a stored
                        // highlight.
                        String text = (highLight != null ? highLight.summary :
                                layoutCore.getHighlightContentContainLineBreak(-1, 0));
                        int noteType = -1;
                        if (highLight != null) {
                            noteType = highLight.mIdea.noteType;
                            remark = highLight.remark;
                        }
                        if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
                            text = core.convertStrFanJian(text, 1);
                        }
                        BookBrowserFragment.this.shareHighlightContent(text, remark, noteType);
                        break;
                    case 10:
                        // Status 2 or 3 opens the update dialog and 1 opens the install dialog.
                        // Any other status opens neither, but the selection is still cleared and
                        // the newest version recorded.
                        if (WindowReadHighlight.mInstallDictStatus == 3
                                || WindowReadHighlight.mInstallDictStatus == 2) {
                            showDictUpdateDialog();
                        } else if (WindowReadHighlight.mInstallDictStatus == 1) {
                            showDictPluginDialog();
                        }

                        clearHighLight();
                        double newVersion = PluginUtil.getPluginNewestVersion("plugin_dict2");
                        SPHelperTemp.getInstance().seFloat("plugin_dict2_version", (float) newVersion);
                        BEvent.event("dict");
                        break;
                    case 11:
                        // Applies the color captured when the menu opened, not the current
                        // preference.
                        updatePage(color, false);
                        ArrayMap<String, String> mapLine = new ArrayMap<>();
                        mapLine.put("bid", getBookIdString());
                        mapLine.put("cid", String.valueOf(getCurrentChapterIndex()));
                        BEvent.event("read_huaxian", mapLine);
                        break;
                    default:
                        break;
                }
            }
        });
        // This text is read once when the menu opens. The dictionary listener and setDictText use
        // this snapshot even if the selection changes later.
        String selectContentStr = (highLight != null ? highLight.summary :
                layoutCore.getHighlightContentContainLineBreak(-1, 0));

        windowPopMenu.setDictListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Untagged views are only tracked. A tag must be numeric, or parseInt throws.
                if (v.getTag() == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // A null selection is searched as an empty string.
                String selectContent = selectContentStr == null ? "" : selectContentStr;
                String url = null;
                int index = Integer.parseInt(v.getTag().toString());
                // Index 5 falls back to the Baike search when the dictionary plugin is absent or
                // fails to load.
                if (index == 5) {
                    if (dictPlugin == null || dictPlugin.loadDictPlugin() == null) {
                        BEvent.event("baike_inquiry");
                        url = DictWrapper.generateBaikeSearchUrl(selectContent);
                    } else {
                        BEvent.event("youdao_inquiry");
                        url = Dict2Plugin.getDictSearchUrl(selectContent);
                    }
                } else if (index == 4) {
                    url = DictWrapper.generateIcibaSearchUrl(selectContent);
                } else if (index == 3) {
                    BEvent.event("baike_inquiry");
                    url = DictWrapper.generateBaikeSearchUrl(selectContent);
                }
                setTtsPageTurn(false);
                EntranceHelper.openUrl(getActivity(), url);
                Util.overridePendingTransition(getActivity(), R.anim.options_panel_enter, 0);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mControl.show(900000003, windowPopMenu);

        // Share is hidden for book id 0 and for multi-package builds.
        if (getBookId2() == 0 || MineRely.isMultiPackage()) {
            windowPopMenu.hideShare();
        }

        if (isDictPluginInstalled2() || isDictPluginInstalled()) {
            String wordStr = selectContentStr;
            // selectContentStr may be null. The caught exception then leaves wordStr null, and
            // that null is passed to setDictText.
            try {
                wordStr = wordStr.toLowerCase();
            } catch (Throwable e) {
            }
            windowPopMenu.setDictText(wordStr, dictPlugin != null ? dictPlugin.loadDictPlugin() : null);
        }
        windowPopMenu.setParams((int) arrowSideLength, (int) _y, windowWidth, windowHeight, twoPointF, view_w, view_h, 0, arrowSize, padding);
        windowPopMenu.setSelfOnGlobalLayoutListener(new WindowReadHighlight.ShowGuideListener() {
            @Override
            public void onGlobalLayoutCompleted(boolean isTop, View view) {
                // The guide is delayed 500ms after layout and is skipped once ideaGuideShown is
                // set for this fragment.
                if (!ideaGuideShown) {
                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showIdeaGuide(isTop, view);
                        }
                    }, 500);
                }
            }
        });

        windowPopMenu.setOnParagraphExpressionClickListener(new ParagraphExpressionManager.EmojiClickListener() {
            @Override
            public void onEmojiClick(View view, ParagraphExpression paragraphEmoji, ParagraphEmoji emoji) {
                ideaManager2.selectEmoji(paragraphEmoji, emoji);
                postDelayedTask();
            }
        });

        // A live selection's chapter index from the core is incremented by one, while a stored
        // highlight's chapter id is used unchanged. The paragraph id is narrowed from long to int.
        int chapterIndex;
        int chapterPID;
        if (highLight != null) {
            chapterIndex = highLight.getChapterId();
            chapterPID = (int) highLight.getParagraphId();
        } else {
            chapterIndex = (layoutCore.getHighlightParagraphChapterIndex()) + 1;
            chapterPID = layoutCore.getHighlightParagraphID();
        }
        ideaManager2.fetchParagraphEmojiNum(chapterIndex, chapterPID, new ParagraphExpressionManager.ExpressionCallback() {
            @Override
            public void onExpressionLoaded(ParagraphExpression expressions) {
                windowPopMenu.bindParagraphExpressions(expressions);
                postDelayedTask();
            }
        });
        // Tracking failures are ignored so they cannot break the menu.
        try {
            JSONObject data = new JSONObject();
            data.put("block", "item");
            data.put("position", "阅读页长按提示");
            SensorsDataHelper.trackWithPageCheck("get_Item", data);
        } catch (Exception e) {
        }
    }

    /**
     * The loader is created on first use and reused. Only success refreshes; failure leaves the
     * page unchanged.
     */
    private void loadDictPlugin(int chapterIndex, String paraUuid, int offset) {
        if (pluginLoader == null) {
            pluginLoader = new UnlockChapterLoader();
        }
        pluginLoader.unlockChapter(paraUuid, offset, new UnlockChapterLoader.UnlockCallback() {
            @Override
            public void onSuccess() {
                clearOrdersAndRefresh(offset, chapterIndex);
            }

            @Override
            public void onFail() {
            }
        });
    }

    private void refreshThemeConfig() {
        // The config must be pushed into the core before applyConfigChange, or the core applies
        // stale values.
        applyConfigToCore(layoutCore);
        layoutCore.applyConfigChange();
        getHelper().refreshTheme();
        getBookHelper().refreshTheme();
        // 阅读底部推荐页刷新
        if (bookEndView != null)
            bookEndView.onNightModeChanged();
        // 阅读底部广告刷新
        AdUtil.onThemeChangeAd(bookEndAdView, ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeName, ConfigMgr.getInstance().getReadConfig().buildRenderConfig(), ConfigMgr.getInstance().getReadConfig().mRead_Theme.themeStyle);
        updateStatusBarColor();
        // needReload caches the night state last applied. The night-only work runs once per
        // change. Example: cached false and mEnableNight true runs it and caches true, and the
        // next call skips it.
        if (needReload != ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            needReload = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
            if (highLighter != null) highLighter.setNightMode(needReload);

            configChanger.enableNightMode(needReload, book.isFineBook());
            if (readMenuBar != null) readMenuBar.refreshWhenNightChanged();
            // The navigation bar is recoloured only when the system bar is not set to show.
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar)
                SystemBarUtil.setNavigationBarColor(getActivity().getWindow(), ReadMenuAdapter.getNavigationBarColor());

            refreshFeeHtml(-2);
            updateReadBackground(configChanger.getRenderConfig().getBgColor(), configChanger.getRenderConfig().isUseBgImgPath2(), configChanger.getRenderConfig().getBgImgPath());
            // 刷新tts切换夜间模式的ui
            refreshTtsViews();

            if (null != layoutCore) {
                layoutCore.reloadChapterPatchItem(false);
            }
            if (null != pointOutLayout) {
                pointOutLayout.notifyDayNightThemeChange();
            }
            updateStatusBarMode();
        }
    }

    /**
     * Ignores messages for non-serialized books and payloads that are not IxbeBexFeeInfo.
     */
    private void handlePackFeeMessage(Message msg) {
        if (!isSerializedBook() || msg.obj == null) {
            return;
        }
        if (!(msg.obj instanceof IxbeBexFeeInfo)) {
            return;
        }
        IxbeBexFeeInfo backMsg = (IxbeBexFeeInfo) msg.obj;
        // hasToken is overwritten from the current book property before the message is used, when
        // that property exists.
        if (layoutCore.getBookProperty() != null) {
            backMsg.hasToken = layoutCore.getBookProperty().bookHasToken();
        }
        // A start after the end is treated as a failed purchase. The window is closed and the
        // order retried only when the catalog is non-empty and the start is within its count.
        if (backMsg.startIndex > backMsg.endIndex) {
            APP.showToast(APP.getResources().getString(R.string.chap_download_buy_fail));
            int chapCount = layoutCore.getCatalogCount();
            if (chapCount > 0 && backMsg.startIndex <= chapCount) {
                if (mControl != null && mControl.isShowing(900000008)) {
                    mControl.dissmiss(900000008);
                }
                onPackOrder(0, true);
            }
        } else {
            // true when no chapter in the listed ranges is missing
            boolean flag = false;
            if (!StringUtil.isEmpty(backMsg.assetInfo)) {
                try {
                    boolean missing = false;
                    String[] assetArray = backMsg.assetInfo.split(",");
                    for (String vInfo : assetArray) {
                        String[] items = vInfo.split("-");
                        if (items.length == 2) {
                            int endIndex = Integer.parseInt(items[1].trim());
                            if (endIndex >= backMsg.startIndex) {
                                int startIndex = Integer.parseInt(items[0].trim());
                                if (startIndex <= endIndex) {
                                    startIndex = startIndex > backMsg.startIndex ? startIndex : backMsg.startIndex;
                                    for (int i = startIndex; i <= endIndex; ++i) {
                                        // Range values count chapters from 1, while
                                        // isCatalogMissing takes a 0-based index.
                                        int chapterIndex = i - 1;
                                        if (((SerializedEpubBook) book).isCatalogMissing(chapterIndex)) {
                                            missing = true;
                                            break;
                                        }
                                    }
                                }
                                if (missing) {
                                    break;
                                }
                            }
                        }
                    }
                    flag = !missing;
                } catch (Exception e) {
                    flag = false;
                }
            }
            if (!flag) {
                FeeDispatcher.getInstance().dispatchIxbeBexByUrl(1, "", backMsg, getChapterPageState(), getChapterPage());
            } else {
                if (mControl != null && mControl.isShowing(900000008)) {
                    mControl.dissmiss(900000008);
                }
                onPackOrder(0, true);
            }
        }
    }

    private void initBottomPopup() {
        bottomPopup = new LoginGuideController(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.BOTTOM;
        bottomPopup.setContainer(bottomLayout, layoutParams);
        bottomPopup.setRatingListener(ratingCallback);
    }

    /**
     * Null, empty and "0" all count as absent values.
     */
    private boolean isValidValue(String value) {
        return !TextUtils.isEmpty(value) && !"0".equals(value);
    }

    final void resetFlip() {
        handleBookOpenSuccess(-9527);
    }

    /**
     * The leave for the old mode is reported before the enter for the new one. Today's duration is
     * then reloaded from the tracker.
     */
    private void restoreReadState(int oldMode, int newMode) {
        reportReadLeave(oldMode);
        reportReadEnter(newMode);
        readDuration = readTimer.getCurBookTodayDuration();
    }

    private void showIdeaGuide(boolean isTop, final View view) {
        if (view == null) return;
        if (Util.inQuickClick()) return;

        // Never stacks a guide over one already on screen.
        if (ideaGuideView != null && ideaGuideView.isShowing()) return;
        if (secondIdeaGuideView != null && secondIdeaGuideView.isShowing()) return;

        ImageView guideView1 = new ImageView(getContext());
        // The guide image depends on whether any paragraph emojis exist and on which side of the
        // target it is drawn.
        if (Util.isEmpty(ParagraphEmoji.getEmojiList())) {
            if (isTop) {
                guideView1.setImageDrawable(getResources().getDrawable(R.drawable.guide_idea_top));
            } else {
                guideView1.setImageDrawable(getResources().getDrawable(R.drawable.guide_idea_bottom));
            }
        } else {
            if (isTop) {
                guideView1.setImageDrawable(getResources().getDrawable(R.drawable.guide_emoji_idea_top));
            } else {
                guideView1.setImageDrawable(getResources().getDrawable(R.drawable.guide_emoji_idea_bottom));
            }
        }
        guideView1.setScaleType(ImageView.ScaleType.FIT_START);
        guideView1.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        final IdeaGuideView.Builder builder = IdeaGuideView.Builder.create(getContext());
        builder.setTargetView(view);
        builder.setCustomGuideView(guideView1);
        builder.setDirection(isTop ? IdeaGuideView.Direction.TOP : IdeaGuideView.Direction.BOTTOM);
        builder.setShape(IdeaGuideView.MyShape.RECTANGULAR);
        builder.setRadius(Util.dipToPixel2(APP.getAppContext(), 4));
        // The horizontal offset is 30dp; the vertical one is 50dp above the target and 20dp below
        // it.
        builder.setOffset(Util.dipToPixel2(APP.getAppContext(), 30), isTop ? Util.dipToPixel2(APP.getAppContext(), 50) : Util.dipToPixel2(APP.getAppContext(), 20));
        builder.setBackgroundColor(getResources().getColor(R.color.zz_black_80_percent_transparent));
        builder.setOnGuideClickListener(new IdeaGuideView.OnGuideClickListener() {
            @Override
            public void onClickedGuideView() {
                // Both listeners read the view fields when clicked, not when built.
                // secondIdeaGuideView is assigned later in this same call, before any click can
                // arrive.
                ideaGuideView.markShown(true);
                ideaGuideView.hide();
                secondIdeaGuideView.show();
                builder.release();
            }
        });

        ideaGuideView = builder.build();
        ideaGuideView.show();

        ImageView guideView2 = new ImageView(getContext());
        if (activity != null && activity.getRequestedOrientation() != Configuration.ORIENTATION_PORTRAIT) {
            guideView2.setImageDrawable(getResources().getDrawable(R.drawable.guide_idea_hide_h));
            guideView2.setScaleType(ImageView.ScaleType.FIT_XY);
            guideView2.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
        } else {
            guideView2.setImageDrawable(getResources().getDrawable(R.drawable.guide_idea_hide));
            guideView2.setScaleType(ImageView.ScaleType.FIT_START);
            guideView2.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
        }

        final IdeaGuideView.Builder hBuilder = IdeaGuideView.Builder.create(getContext());
        hBuilder.setTargetView(view);
        hBuilder.setCustomGuideView(guideView2);
        hBuilder.setShape(IdeaGuideView.MyShape.NONE);
        hBuilder.setBackgroundColor(getResources().getColor(R.color.zz_black_80_percent_transparent));
        hBuilder.setOnGuideClickListener(new IdeaGuideView.OnGuideClickListener() {
            @Override
            public void onClickedGuideView() {
                // Only finishing the second guide persists the preference and sets ideaGuideShown.
                // Dismissing just the first one lets the guide return on the next menu.
                secondIdeaGuideView.markShown(true);
                secondIdeaGuideView.hide();
                hBuilder.release();
                SPHelperTemp.getInstance().setBoolean("sp_key_idea_guide", true);
                ideaGuideShown = true;
            }
        });
        // The second guide is built but not shown; only a click on the first guide shows it.
        secondIdeaGuideView = hBuilder.build();
    }


}
