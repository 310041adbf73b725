/*
 * Provides an inline text editor overlay with a switchable emoji panel, text-style and insert
 * buttons, a character counter, and plain or reward-video submission. One of three init methods
 * picks a control-bar variant from a single inflated layout, assigns the views, sets layoutType
 * and then calls bindClickListeners; until then setVisibility forces the view GONE. While the view
 * is attached and not paused, a global layout listener estimates the soft-keyboard height from the
 * window's visible frame and resizes the emoji panel to match. Submitting either calls the
 * interact listener directly or runs an account check and a rewarded video first.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.BookshelfDrawables;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil2;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.SuperSubmitBean;
import com.torbedor.iReader.ui.fetcher.SuperSubmitFetcher;
import com.torbedor.iReader.ui.view.widget.editor.bean.BookInsertInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;
import com.torbedor.iReader.ui.view.widget.editor.emot.EmotGridCalculator;
import com.torbedor.iReader.ui.view.widget.editor.emot.ZyEditorEmotView;
import com.torbedor.net.HttpChannel;

import app.reading.net.RewardVideoReporter;

import app.ads.EditorSubmitManager;
import app.ads.SuperSubmitDialogHelper;

/**
 * 编辑器view
 *
 */
public class ZyEditorView extends FrameLayout implements View.OnClickListener {

    /**
     * Values for layoutType; full screen also makes applyPanelHeight resize the whole view, not
     * just the emoji panel.
     */
    private static final int TYPE_FULL_SCREEN = 1;
    private static final int TYPE_NOT_FULL_SCREEN = 2;

    /**
     * Values for inputMode; setInputMode requests the soft keyboard in MODE_EMOT and hides it in
     * MODE_KEYBOARD.
     */
    private static final int MODE_KEYBOARD = 1;
    private static final int MODE_EMOT = 2;

    /**
     * Duration shared by all four animators that reveal the bold and red buttons.
     */
    private static final int ANIM_DURATION_MS = 400;
    private Context context;
    private int inputMode;
    /**
     * Sentinel stored in layoutType until an init method runs; setVisibility turns any visibility
     * request into GONE while it holds.
     */
    private static final int MODE_UNUSED = -1;

    private int layoutType;

    private int entrance;//入口
    /**
     * Compared with editText.getLengthFormated() in the counter and in checkSubmit; it stays 0
     * until an init method sets it.
     */
    private int maxLength = 0;//输入上限
    @VersionCode(750)
    private String maxLengthHint;//输入超过上限的提示
    private boolean imgAuthorized;//插图权限
    private String imgAuthTip; //插图权限提示语

    private ZyEditorEmotView emotView;
    private ZyEditText editText;
    private View controlBar;
    private TextView countText;
    private TextView submitButton;
    private TextView detailSubmitButton;
    private ImageView ideaPermissionButton;//想法权限
    private ImageView switchFullScreenButton;//切换键盘、表情
    private ImageView insertImgButton;//插图
    private ImageView insertBookButton;//插书
    private View styleButton;//切换加粗/变红操作
    private ImageView boldButton;//加粗
    private ImageView redButton;//变红
    /**
     * Last positive keyboard height seen; scheduleHeightUpdate falls back to it when a layout pass
     * reports no keyboard while in MODE_KEYBOARD.
     */
    private int keyboardHeight;
    /**
     * Subtracted from the measured keyboard height; recomputed by updateNavigationBarHeight and
     * left at 0 when that method rejects the value.
     */
    private int navigationBarHeight;
    /**
     * Upper bound for an accepted navigation bar height: the helper's navigation height plus 1 dp,
     * set once in initView.
     */
    private int maxPanelHeight;
    private int countNormalColor;
    private int countOverColor;
    private int iconTintColor;
    private boolean ideaPermission;//想法权限 公开、不公开
    private RewardVideoReporter videoRewardHelper;//上报广告
    private String bookId;
    private String chapterId;
    /**
     * When true, the super video and task buttons are not shown by the fetch callback in
     * showVideoTip; checkAndSetSuperStatus and initControlBar for entrance 4 set it.
     */
    boolean superStatusOn;//超级发布状态
    private String hintText;
    private HttpChannel httpChannel;

    /**
     * Stored by the fetch in showVideoTip even when it reports closed; it supplies the task id at
     * submit time and the data for the task dialog.
     */
    private SuperSubmitBean superSubmitBean; //超级发布显示的数据
    private View adjustStubView;
    /**
     * Set only by onPause while visible; blocks onAttachedToWindow and onResume's delayed task
     * from re-adding the layout listener.
     */
    private boolean paused;
    /**
     * Read through isInMultiWindowMode; when true, updateKeyboardLayout does nothing and panel
     * height comes from the emoji grid instead of the keyboard.
     */
    private boolean inMultiWindow;
    private View largerStubView;
    private boolean hasVote; // 是否选中了投票选项
    private ImageView superTaskButton;
    private TextView superVideoButton;
    private View contentLayout;
    private View lineView;
    private View lineTopView;
    private TextView contentSummaryView;
    private ViewTreeObserver viewTreeObserver;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private InputMethodManager inputMethodManager;
    private ZyEditorHelper.IInteractListener interactListener;
    private ZyEditorHelper.IUIListener uiListener;
    private boolean pendingFlag;
    /**
     * At most one height update is queued; scheduleHeightUpdate cancels the previous one before
     * posting a new one.
     */
    private Runnable pendingHeightUpdate;
    /**
     * Ensures uiListener.show runs once per showing; setVisibility(VISIBLE) resets it.
     */
    private boolean keyboardNotified;
    private boolean pendingRestore;
    /**
     * Reused on each layout pass so updateKeyboardLayout does not allocate a Rect every time.
     */
    Rect visibleFrame = new Rect();
    private boolean disallowHideEditor;

    /**
     * 软键盘监听
     */
    private void addLayoutListener() {
        // A view's ViewTreeObserver can be replaced after attachment, so a listener on a stale
        // observer is removed and the current observer taken before registering.
        if (viewTreeObserver == null || getViewTreeObserver() != viewTreeObserver) {
            removeLayoutListener();
            viewTreeObserver = getViewTreeObserver();
        }

        // removeLayoutListener nulls the listener, so a new one is created and registered only
        // after a removal; otherwise repeated calls add nothing.
        if (layoutListener == null) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    updateKeyboardLayout();
                }
            };
            viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Runs the super-submit path only after AccountHelper confirms login and a bound phone; the
     * first runnable continues to the video/submit step, the others only show a toast for a
     * network failure or any other failure.
     */
    private void submitAfterAccountCheck() {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                submitAfterLogin();
            }
        };

        final Runnable testFailRunnable = new Runnable() {
            @Override
            public void run() {
                APP.showToast(APP.getString(R.string.editor_submit_fail));
            }
        };

        final Runnable testFailNetwork = new Runnable() {
            @Override
            public void run() {
                APP.showToast(APP.getString(R.string.no_net_tip));
            }
        };

        String loginPhoneStr = APP.getString(R.string.account_loginphone);
        String bindPhoneStr = APP.getString(R.string.account_bindphone);
        // Entrance 4 is tagged "idea" for the account check; every other entrance passes an empty
        // tag.
        String entranceStr = entrance == 4 ? "idea" : "";
        AccountHelper.checkLoginAndBindPhone(entranceStr, runnable, testFailNetwork, loginPhoneStr, bindPhoneStr, editText.getTextFormated().trim(), testFailRunnable);

    }

    /**
     * Status value sent with the super-status report when the super views are about to be shown.
     */
    private static final int SUPER_VIDEO_FREE_VALUE = 2;

    /**
     * A true tag on insertBookButton is set by updateInsertBookTag and blocks insertion with a
     * toast naming a limit of 3; a missing tag counts as false.
     */
    private boolean canInsertBook() {
        EditorStatsReporter.reportInsertBookClick();
        boolean rec = true;
        if (insertBookButton.getTag() != null && (boolean) insertBookButton.getTag()) {
            APP.showToast(String.format(getResources().getString(R.string.editor_insert_book_limits), String.valueOf(3)));
            rec = false;
        }

        return rec;
    }

    /**
     * 插图条件检测
     *
     * @return 检测结果，true为可插入
     */
    private boolean canInsertImg() {
        // Checks run in order: a known refusal message, then no authorization (asks for it when
        // the network check passes), then the count limit; every branch except full success
        // returns false.
        EditorStatsReporter.reportInsertImgClick();
        boolean rec = true;
        if (!imgAuthorized && !StringUtil.isEmpty(imgAuthTip)) {
            APP.showToast(imgAuthTip);
            rec = false;
        } else if (!imgAuthorized) {
            if (ZyEditorHelper.checkNet()) {//网络检测
                APP.showToast(R.string.editor_insertimg_auth_request);
                requestImgAuth();
            }
            rec = false;
        } else if (insertImgButton.getTag() != null && (boolean) insertImgButton.getTag()) {
            APP.showToast(String.format(getResources().getString(R.string.editor_insert_img_limits), String.valueOf(9)));
            rec = false;
        }
        return rec;
    }

    /**
     * Shows the super-publish buttons only when both the video configuration and the fetched task
     * configuration allow it; entrance 3 never shows them.
     */
    private void showVideoTip() {
        //屏蔽弹幕
        if (3 == entrance) {
            return;
        }
        // VIDEOSUPERPUBLISH 超级发布 场景id
        if (VideoAdHelper.isShowVideo("VIDEOFREE", "VIDEOSUPERPUBLISH", 100)) {
            final String submitButtonText = VideoAdHelper.getVideoTextString("VIDEOFREE", "VIDEOSUPERPUBLISH", 100);

            LOG.I("GZGZ_VIDEO","超级发布的视频配置为显示，接下来去请求任务配置" );
            SuperSubmitFetcher fetcher = new SuperSubmitFetcher();
            fetcher.submit(new SuperSubmitFetcher.Callback2() {
                @Override
                public void onLoadSuccess(final SuperSubmitBean superSubmitBean) {
                    LOG.I("GZGZ_VIDEO","超级发布的任务配置开关结果为:" +superSubmitBean.isOpen() );
                    // The bean is stored before the open check, so a closed configuration still
                    // replaces any earlier one and checkAndSetSuperStatus then keeps the views
                    // hidden.
                    ZyEditorView.this.superSubmitBean = superSubmitBean;
                    if (ZyEditorView.this.superSubmitBean == null || !ZyEditorView.this.superSubmitBean.isOpen()) {
                        return;
                    }
                    LOG.I("GZGZ_VIDEO","超级发布:进来了" );
                    // The fetch callback may arrive off the main thread, so the view changes are
                    // posted to the main thread.
                    IreaderApplication.getInstance().runOnMainThread(new Runnable() {

                        @Override
                        public void run() {
                            LOG.I("GZGZ_VIDEO","超级发布:run() 是否是私密:"+ superStatusOn);
                            EditorStatsReporter.reportSuperStatus(entrance,SUPER_VIDEO_FREE_VALUE);//点赞赚打赏显示上报
                            // superStatusOn is read when the runnable runs, so a later
                            // checkAndSetSuperStatus call before then still suppresses the
                            // buttons.
                            if (!superStatusOn) {  //私密不显示任务和颤钻
                                setSuperViewsVisibility(View.VISIBLE);
                            }
                            //更新按钮颤钻
                            if (!TextUtils.isEmpty(submitButtonText) && superVideoButton != null) {
                                superVideoButton.setText(submitButtonText);
                            }
                        }
                    });


                }

                @Override
                public void onLoadFail() {
                }
            });
        } else {
            LOG.I("GZGZ_VIDEO","超级发布的视频配置为不显示" );
        }
    }

    /**
     * Replaces the single style entry with the bold and red buttons, syncs them with the style at
     * the cursor, then fades both in while sliding them from 7 dp and 14 dp to the left of their
     * final spot.
     */
    private void showStyleButtons() {
        EditorStatsReporter.reportStyleClick();
        styleButton.setVisibility(View.GONE);
        boldButton.setVisibility(View.VISIBLE);
        redButton.setVisibility(View.VISIBLE);
        // updateBoldState and updateRedState skip hidden buttons, so the sync must follow the
        // visibility change above.
        updateBoldState(editText.isCurCursorBold());
        updateRedState(editText.isCurCursorRed());

        int offset1 = Util.dipToPixel2(7);
        int offset2 = Util.dipToPixel2(14);

        ObjectAnimator boldAlphaAnim = ObjectAnimator.ofFloat(boldButton, "alpha", 0.f, 1.f);
        ObjectAnimator boldMoveAnim = ObjectAnimator.ofFloat(boldButton, "translationX", -offset1, 0.f);
        ObjectAnimator redAlphaAnim = ObjectAnimator.ofFloat(redButton, "alpha", 0.f, 1.f);
        ObjectAnimator redMoveAnim = ObjectAnimator.ofFloat(redButton, "translationX", -offset2, 0.f);

        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(ANIM_DURATION_MS);
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.play(boldAlphaAnim).with(boldMoveAnim).with(redAlphaAnim).with(redMoveAnim);
        animSet.start();
    }

    /**
     * The button's tag holds the current bold state written by updateBoldState; a missing tag
     * counts as not bold, so the first tap applies bold.
     */
    private void toggleBold() {
        EditorStatsReporter.reportBoldClick();
        if ((boldButton.getTag() != null && (boolean) boldButton.getTag())) {
            editText.clearStyleBold();
            updateBoldState(false);
        } else {
            editText.setStyleBold();
            updateBoldState(true);
        }
    }

    /**
     * Same tag-driven toggle as toggleBold, for the red text color.
     */
    private void toggleRed() {
        EditorStatsReporter.reportRedClick();
        if ((redButton.getTag() != null && (boolean) redButton.getTag())) {
            editText.clearStyleColorRed();
            updateRedState(false);
        } else {
            editText.setStyleColorRed();
            updateRedState(true);
        }
    }

    /**
     * Compares the event's local coordinates with contentLayout's edges, which are relative to
     * contentLayout's parent; left and top are inclusive and right and bottom exclusive, and a
     * missing or non-visible layout never counts as hit.
     */
    private boolean isTouchInContentLayout(MotionEvent evt) {
        boolean isTouchInContentLayout = false;

        if (contentLayout != null && contentLayout.getVisibility() == View.VISIBLE) {
            float touchX = evt.getX();
            float touchY = evt.getY();
            if (contentLayout.getLeft() <= touchX && touchX < contentLayout.getRight()
                    && contentLayout.getTop() <= touchY && touchY < contentLayout.getBottom()) {
                isTouchInContentLayout = true;
            }
        }

        return isTouchInContentLayout;
    }

    /**
     * In multi-window or full-screen landscape the panel height comes from the emoji grid, 0 in
     * MODE_EMOT and EmotGridCalculator.panelHeight otherwise; in every other case it is the
     * keyboard height saved in ZyEditorHelper.
     */
    private int getKeyboardPanelHeight() {
        int height;

        if (isInMultiWindowMode() || (TYPE_FULL_SCREEN == layoutType && ZyEditorHelper.isLandscape())) {
            height = inputMode == MODE_EMOT ? 0 : EmotGridCalculator.panelHeight;
        } else {
            height = ZyEditorHelper.getKeyboardHeight();
        }
        return height;
    }

    /**
     * Returns 0 when no super-submit configuration has been loaded.
     */
    private int getSuperTaskId(){
        return superSubmitBean != null ? superSubmitBean.getTaskId() : 0;
    }

    /**
     * Tapping or long-pressing the text switches to MODE_EMOT, which requests the soft keyboard; a
     * tap already in that mode changes nothing.
     */
    private void onEditTextTap() {
        if (inputMode != MODE_EMOT) {
            toggleInputMode();
        }
    }

    private void submitAfterLogin() {
        requestSuperVideoOrSubmit();
    }

    /**
     * Estimates keyboard height as the content view's bottom minus the visible frame's bottom. For
     * example, with the bottom at 2000, the visible frame ending at 1200 and a 120 px navigation
     * bar, the height is 800 minus 120, or 680, which is saved and applied at once. A zero or
     * negative result schedules a delayed collapse instead.
     */
    private void updateKeyboardLayout() {
        // Skipped while hidden and in multi-window, where the panel height comes from the emoji
        // grid instead.
        if (getVisibility() != View.VISIBLE || isInMultiWindowMode()) {
            return;
        }

        //DecorView包括ActionBar+状态栏+Window ContentView
        final Rect windowVisibleDisplayFrame = visibleFrame;
        getRootView().getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
        View contentView = getRootView().findViewById(android.R.id.content);
        View decorView = getRootView();
        if (contentView != null) {
            decorView = contentView;
        }
        final int screenHeight = decorView.getBottom();
        int heightDifference = screenHeight - windowVisibleDisplayFrame.bottom;
        // The parent's bottom differing from the content bottom is taken as a sign that the
        // navigation bar is part of the measured gap.
        boolean keyboardStatus = ((ViewGroup) getParent()).getBottom() != screenHeight;

        // 适配底部的虚拟键盘
        if (keyboardStatus) {
            if (navigationBarHeight == 0) {
                updateNavigationBarHeight();
            }
            heightDifference -= navigationBarHeight;
        }

        if (heightDifference > 0) {
            int heightDiff = heightDifference;

            ZyEditorHelper.setKeyboardHeight(heightDiff);
            // Reported position is the visible bottom minus the control bar height, the point
            // where the edit area ends above the keyboard.
            int editTextBottom  = windowVisibleDisplayFrame.bottom - getControlBarHeight();

            scheduleHeightUpdate(heightDiff, 0);
            if (!keyboardNotified && null != uiListener) {
                uiListener.show(editTextBottom, heightDiff);
                keyboardNotified = true;
            }
        } else {
            // The 500 ms delay lets a keyboard that is reappearing cancel the collapse, because
            // the next positive measurement replaces this pending update.
            scheduleHeightUpdate(0, 500);
        }
    }


    /**
     * The input method manager is fetched lazily from the application context and reused by
     * showKeyboard; hiding is only attempted while it reports an active input connection.
     */
    private void hideSoftInput() {
        if (context == null) {
            return;
        }
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) APP.getAppContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }


    /**
     * 初始化
     *
     */
    public ZyEditorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ZyEditorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ZyEditorView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Shared by all constructors; reads the saved keyboard height and colors, and inflates the one
     * layout that holds every control-bar variant. Only the emoji view is bound here; the other
     * views are bound by the init method that is called later.
     */
    private void initView(Context context) {
        this.context = context;
        keyboardHeight = ZyEditorHelper.getKeyboardHeight();
        countNormalColor = getResources().getColor(R.color.font_color_black_9);
        countOverColor = getResources().getColor(R.color.color_FFE8554D);
        iconTintColor = getResources().getColor(R.color.color_80FFFFFF);
        maxPanelHeight = ZyEditorHelper.getNavigationHeight(context);
        // The extra 1 dp means a navigation bar exactly as tall as the helper's navigation height
        // still passes the check in updateNavigationBarHeight.
        maxPanelHeight += Util.dipToPixel2(1);
        View view = LayoutInflater.from(context).inflate(R.layout.zyeditor_layout, null);
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        emotView = findViewById(R.id.zyeditor_emot_layout);
        paused = false;
        inMultiWindow = false;
        // Marks the view uninitialized so setVisibility keeps it GONE until an init method sets a
        // real layout type.
        layoutType = MODE_UNUSED;
    }

    /**
     * 检测是否在分屏模式
     */
    private void checkMultiWindow() {
        // Only ever switches the flag from false to true; onMultiWindowModeChanged is what clears
        // it.
        if (!inMultiWindow && APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityBase) {
            inMultiWindow = ((ActivityBase) APP.getCurrActivity()).isInMultiWindow();
        }
    }

    /**
     * 绑定监听
     *
     */
    private void bindClickListeners() {
        switchFullScreenButton.setOnClickListener(this);

        if (submitButton != null) {
            submitButton.setOnClickListener(this);
            // The plain submit button starts enabled only when a vote is already selected; the
            // text watcher and setHasVote update it later.
            submitButton.setEnabled(hasVote);
        }

        if (detailSubmitButton != null) {
            detailSubmitButton.setOnClickListener(this);
            detailSubmitButton.setEnabled(false);
        }

        if (superVideoButton != null) {
            superVideoButton.setOnClickListener(this);
            setSuperButtonState(false);
        }

        if (superTaskButton != null) {
            superTaskButton.setOnClickListener(this);
        }

        if (adjustStubView != null) {
            adjustStubView.setOnClickListener(this);
        }

        if (insertImgButton != null) {
            insertImgButton.setOnClickListener(this);
        }

        if (insertBookButton != null) {
            insertBookButton.setOnClickListener(this);
        }

        if (styleButton != null) {
            styleButton.setOnClickListener(this);
        }

        if (boldButton != null) {
            boldButton.setOnClickListener(this);
        }

        if (redButton != null) {
            redButton.setOnClickListener(this);
        }

        if (largerStubView != null) {
            largerStubView.setOnClickListener(this);
        }

        if (ideaPermissionButton != null) {
            ideaPermissionButton.setOnClickListener(this);
        }
        emotView.setEntrance(entrance);
        // Entrance 3 always gets the length limit with its fixed message; entrance 99 gets it only
        // when a custom hint was supplied, and other entrances get no limit on the field itself.
        if (3 == entrance) {
            editText.setMaxLength(maxLength,getResources().getString(R.string.editor_danmu_input_limits));
        } else if (99 == entrance && !StringUtil.isEmpty(maxLengthHint)) {
            editText.setMaxLength(maxLength, maxLengthHint);
        }

        editText.setOnClickListener(this);
        editText.setZyOnLongClickListener(new ZyEditText.ZyOnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onEditTextTap();
                return false;
            }
        });

        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back while the panel has height in MODE_KEYBOARD is consumed: full screen
                // collapses the panel and switches the mode without setInputMode, so the soft
                // keyboard is not re-requested here; the other layouts hide the editor.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                        && inputMode == MODE_KEYBOARD
                        && emotView.getLayoutParams().height > 0) {
                    if (isModeFullScreen()) {
                        applyPanelHeight(0);
                        inputMode = MODE_EMOT;
                        switchFullScreenButton.setImageResource(R.drawable.ic_zyeditor_emoj_btn);
                        emotView.showPanel();
                    } else {
                        setVisibility(View.INVISIBLE);
                    }

                    return true;
                } else {
                    return false;
                }
            }
        });

        editText.setZyKeyEventListener(new ZyEditText.ZyKeyEventListener() {
            @Override
            public void onKeyEvent(KeyEvent event) {
                // Every back key-down reported by the edit text also tells the UI listener that
                // the editor is hidden, separately from the key listener above.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (null != uiListener) {
                        uiListener.hide();
                    }
                }

            }
        });

        editText.setZyTextWatcher(new ZyEditText.ZyTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (submitButton != null) {
                    // Blank-after-trim text keeps the plain submit button disabled unless a vote
                    // is selected; the detail and super buttons need non-blank text in all cases.
                    if (hasVote || editable.toString().trim().length() != 0) {
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setEnabled(false);
                    }
                }
                if (detailSubmitButton != null) {
                    if (editable.toString().trim().length() == 0) {
                        detailSubmitButton.setEnabled(false);
                    } else {
                        detailSubmitButton.setEnabled(true);
                    }
                }

                if (superVideoButton != null) {
                    if (editable.toString().trim().length() == 0) {
                        setSuperButtonState(false);
                    } else {
                        setSuperButtonState(true);
                    }
                }

                if (countText != null) {
                    int length = editText.getLengthFormated();
                    // The counter shows length over limit, for example 12/500; past the limit it
                    // switches to an HTML-formatted string with a separate format for entrance 10.
                    String count = length + "/" + maxLength;
                    countText.setText(count);
                    if (length > maxLength) {
                        if (entrance == 10) {
                            countText.setText(Html.fromHtml(String.format(APP.getString(R.string.edit_view_comment_counts2), length, maxLength)));
                        } else {
                            countText.setText(Html.fromHtml(String.format(APP.getString(R.string.edit_view_comment_counts), length, maxLength)));
                        }
                    } else {
                        // The normal color is applied only below or at the limit; over the limit
                        // the styling comes from the HTML string.
                        countText.setTextColor(countNormalColor);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
        // Started at the end of binding, after listeners and button states are set, so the fetch
        // result can show the super buttons.
        showVideoTip();
    }


    /**
     * Read by the half control bar's touch handler; setDisallowHideEditorView turns hiding by
     * outside taps off.
     */
    private boolean isHideAllowed() {
        return !disallowHideEditor;
    }

    /**
     * 请求超级发布任务，回调成功之后再发送
     */
    private void requestSuperVideoOrSubmit() {

        // After one submission has been recorded, later submissions skip the video and go straight
        // to submitContent.
        if(EditorSubmitManager.getInstance().isEditorSubmitted()){
            //已经提交过，不再弹视频广告，也不再显示激励视频
            submitContent();
        }else {
            // The flags are set before the video starts so the submit manager knows the pending
            // submission comes from the editor's super path.
            EditorSubmitManager.getInstance().setEditor(true);
            EditorSubmitManager.getInstance().setSubmitted(false);

            // With no ad proxy nothing is shown and nothing is submitted.
            AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
            if (proxy != null) {
                Bundle transactParams = new Bundle();
                transactParams.putString("transact_command", "show_video");
                transactParams.putString("reward_video_position", "VIDEOFREE");
                transactParams.putString("param_video_tactic_pos", "VIDEOSUPERPUBLISH");
                proxy.transact(transactParams, new Callback() {
                    @Override
                    public void onReply(Bundle bundle, Object... objects) {
                        // Content is submitted only on a reward callback whose result is true; any
                        // other reply leaves the editor unchanged.
                        if (VideoAdHelper.isRewardCallback(bundle)) {
                            //广告完成状态
                            boolean isRewardAgain = bundle != null ? bundle.getBoolean("param_reward_again") : false;
                            boolean reward = bundle != null ? bundle.getBoolean("reward_video_result") : false;
                            if (reward) {
                                //加载数据获取奖励 开始业务逻辑
                                String settingId = bundle != null ? bundle.getString("param_video_setting_id") : "";
                                if (videoRewardHelper == null) {
                                    videoRewardHelper = new RewardVideoReporter();
                                }
                                // Only a missing bundle falls back to an empty setting id, and the
                                // reporter is created once and then reused.
                                videoRewardHelper.reportRewardVideo(settingId, "VIDEOSUPERPUBLISH", isRewardAgain, null);
                                //发送
                                submitContent();
                            }

                        }
                    }
                });
            }
        }

    }

    /**
     * 移除软键盘监听
     */
    private void removeLayoutListener() {
        // Removing a listener from an observer that is no longer alive throws, so that case only
        // drops the reference.
        if (layoutListener != null && viewTreeObserver != null && viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnGlobalLayoutListener(layoutListener);
        }
        layoutListener = null;
    }

    /**
     *
     *根据是否有输入内容来设置超级按钮颜色
     */
    private void setSuperButtonState(boolean isOutputContent) {
        // Also recolors the detail submit button's text, at full strength with content and at a
        // 0x40 alpha without.
        superVideoButton.setEnabled(isOutputContent);

        Bitmap bmp;
        if (isOutputContent) {
            detailSubmitButton.setTextColor(Color.parseColor("#e8554d"));
            bmp = VolleyLoader.getInstance().get(getContext(), R.drawable.super_video);
        } else {
            detailSubmitButton.setTextColor(Color.parseColor("#40e8554d"));
            bmp = VolleyLoader.getInstance().get(getContext(), R.drawable.super_video_unable);
        }

        // setCompoundDrawables draws nothing without bounds, so the bounds are set to the bitmap's
        // own size.
        Drawable d = new BitmapDrawable(bmp);
        d.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
        superVideoButton.setCompoundDrawables(d, null, null, null);
    }


    /**
     * Making the video button visible also tries the one-time tip popup over it.
     */
    private void setSuperViewsVisibility(int visibility) {
        if (superVideoButton != null) {
            superVideoButton.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                showSuperPopTip(superVideoButton);
            }
        }

        if (superTaskButton != null) {
            superTaskButton.setVisibility(visibility);
        }
    }

    private void setViewVisibilityIfNotNull(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    private static final String PREF_KEY_SUPER_POP_BG_SHOW = "superPopBgShow";
    private PopupWindow superTipPopup;

    /**
     * Shows the tip at most once per installation: the preference flag is set before the popup is
     * built, so a failed show is not retried. The popup appears after 800 ms and is dismissed by a
     * tap or by a size change in onSizeChanged.
     */
    private void showSuperPopTip(final View anchor) {
        if (SPHelperTemp.getInstance().getBoolean(PREF_KEY_SUPER_POP_BG_SHOW, false))
            return;
        SPHelperTemp.getInstance().setBoolean(PREF_KEY_SUPER_POP_BG_SHOW, true);
        IreaderApplication.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                superTipPopup = new PopupWindow(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView content = new TextView(getContext());
                content.setText("获赞赚金币");
                content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                content.setTextColor(Color.parseColor("#ffad4200"));
                content.setGravity(Gravity.CENTER);
                content.setBackgroundDrawable(getResources().getDrawable(R.drawable.super_qipao_bg));
                superTipPopup.setContentView(content);
                superTipPopup.setOutsideTouchable(true);
                content.setOnClickListener(new OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        superTipPopup.dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                // Showing a popup on an anchor without a usable window can throw, so the failure
                // is only logged.
                try {
                    int vOffset = Util.dipToPixel2(20);
                    int hOffset = -Util.dipToPixel2(59);
                    // 注意，使用PopupWindow的showAsDropDown()默认会在anchor view的下方铺开
                    superTipPopup.showAsDropDown(anchor, vOffset, hOffset);
                } catch (Exception e) {
                    LOG.e(e);
                }
            }

        }, 800);
    }

    /**
     * showSoftInput returns false when the view cannot take input yet, for example before it has
     * focus, so one retry is made after 400 ms; runtime errors from the input manager are ignored.
     */
    private void showKeyboard() {
        if (context == null) {
            return;
        }

        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) APP.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        try {
            if (!inputMethodManager.showSoftInput(editText, 0)) {
                editText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inputMethodManager.showSoftInput(editText, 0);
                    }
                }, 400);
            }
        } catch (RuntimeException e) {
        }
    }

    /**
     * Records the super task id, 0 without a loaded configuration, before passing the formatted
     * text to the interact listener; without a listener nothing happens.
     */
    private void submitContent() {

        if (interactListener != null) {
            EditorSubmitManager.getInstance().setCount(getSuperTaskId());
            interactListener.submit(this, editText.getTextFormated());
        }
    }

    /**
     * 切换输入模式
     *
     */
    private void toggleInputMode() {
        // Only the switch to MODE_KEYBOARD is reported to the stats reporter.
        if (MODE_KEYBOARD == inputMode) {
            setInputMode(MODE_EMOT);

        } else {
            setInputMode(MODE_KEYBOARD);
            EditorStatsReporter.reportToggleInput(entrance, isIdeaInBook());
        }
    }

    /**
     * A true permission flag shows the private icon and false the public one.
     */
    private void refreshIdeaIcon() {
        if (null != ideaPermissionButton) {
            if (ideaPermission) {
                ideaPermissionButton
                        .setImageDrawable(APP.getResources().getDrawable(R.drawable.ic_edit_idea_private));
            } else {
                ideaPermissionButton
                        .setImageDrawable(APP.getResources().getDrawable(R.drawable.ic_edit_idea_publc));
            }
        }
    }

    /**
     * Acts only when the button is shown and the state changed; a true state tints the icon and
     * later makes canInsertBook refuse insertion.
     */
    private void updateInsertBookTag(boolean isOKCount) {

        if (insertBookButton.getVisibility() == View.VISIBLE
                && (insertBookButton.getTag() != null && (boolean) insertBookButton.getTag()) != isOKCount) {
            if (isOKCount) {
                insertBookButton.setColorFilter(iconTintColor);
            } else {
                insertBookButton.clearColorFilter();
            }
            insertBookButton.setTag(isOKCount);
        }
    }

    private void updateInsertImgTag(boolean isOKCount) {
        // Also requires authorization, so an unauthorized button keeps the tint applied in
        // initControlBar.
        if (insertImgButton.getVisibility() == View.VISIBLE
                && imgAuthorized
                && (insertImgButton.getTag() != null && (boolean) insertImgButton.getTag()) != isOKCount) {
            if (isOKCount) {
                insertImgButton.setColorFilter(iconTintColor);
            } else {
                insertImgButton.clearColorFilter();
            }
            insertImgButton.setTag(isOKCount);
        }
    }

    /**
     * A zero height in MODE_KEYBOARD is replaced by the last known keyboard height, and only
     * positive heights update that memory. For example, after 680 then 0 in MODE_KEYBOARD, the
     * panel is set to 680 again after the delay; in MODE_EMOT it is set to 0.
     */
    private void scheduleHeightUpdate(int height, int delay) {
        final int finalHeight;
        if (height == 0 && inputMode == MODE_KEYBOARD) {
            finalHeight = keyboardHeight;
        } else {
            finalHeight = height;
        }

        if (height > 0) {
            keyboardHeight = height;
        }

        if (pendingHeightUpdate != null) {
            removeCallbacks(pendingHeightUpdate);
        }
        postDelayed(pendingHeightUpdate = new Runnable() {
            @Override
            public void run() {
                applyPanelHeight(finalHeight);
                pendingHeightUpdate = null;
            }
        }, delay);
    }

    /**
     * In full screen the whole view is resized to the control bar height plus the panel height;
     * the panel is only resized and refreshed when its height changes, and a zero height skips the
     * refresh.
     */
    private void applyPanelHeight(int height) {
        if (null == emotView) {
            return;
        }

        if (TYPE_FULL_SCREEN == layoutType) {
            getLayoutParams().height = controlBar.getLayoutParams().height + height;
        }
        ViewGroup.LayoutParams layoutParams = emotView.getLayoutParams();
        if (layoutParams == null) {
            // A panel without layout params gets LinearLayout params at the requested height.
            layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
            emotView.setLayoutParams(layoutParams);
            if (height > 0) {

                emotView.refreshPanelLayout();
            }
        } else if (layoutParams.height != height) {
            layoutParams.height = height;
            emotView.setLayoutParams(layoutParams);
            if (height > 0) {

                emotView.refreshPanelLayout();
            }
        }
    }

    private void updateNavigationBarHeight() {
        // Defaults to 0, which is kept in landscape, in multi-window, for a non-activity context,
        // when the reported height exceeds maxPanelHeight, and when the lookup throws.
        navigationBarHeight = 0;
        if (!ZyEditorHelper.isLandscape()
                && !isInMultiWindowMode()
                && context instanceof Activity) {
            try {
                int navigationBarHeight = Util.getNavigationBarHeight(getContext());
                if (navigationBarHeight > maxPanelHeight) {
                    navigationBarHeight = 0;
                }
                this.navigationBarHeight = navigationBarHeight;
            } catch (Exception e) {
            }
        }
    }

    /**
     * 切换输入模式，更新按钮、表情面板和软键盘
     *
     * @param mode 输入模式
     */
    private void setInputMode(int mode) {
        // The mode is stored first so getKeyboardPanelHeight sees the new mode when sizing the
        // panel below.
        this.inputMode = mode;

        if (MODE_KEYBOARD == mode) {
            switchFullScreenButton.setImageResource(R.drawable.ic_zyeditor_keyboard);
            emotView.hidePanel();
            hideSoftInput();
        } else if (MODE_EMOT == mode) {
            showKeyboard();
            switchFullScreenButton.setImageResource(R.drawable.ic_zyeditor_emoj_btn);
            emotView.showPanel();
        }

        // In most cases this is the saved keyboard height; in multi-window or full-screen
        // landscape it is 0 in MODE_EMOT and the grid height otherwise.
        applyPanelHeight(getKeyboardPanelHeight());
    }

    /**
     * 更新加粗状态
     *
     * @param isBold
     */
    private void updateBoldState(boolean isBold) {
        // Hidden buttons are skipped, and the images are swapped only when the tag differs; a
        // missing tag counts as not bold, so a first false state is still applied.
        if (boldButton.getVisibility() == View.VISIBLE) {
            if (!(boldButton.getTag() != null && (boolean) boldButton.getTag() == isBold)) {
                if (isBold) {
                    boldButton.setImageResource(R.drawable.zyeditor_style_bold_selected);
                    boldButton.setBackgroundResource(R.drawable.shape_zyeditor_controlbar_btn_selected);
                } else {
                    boldButton.setImageResource(R.drawable.zyeditor_style_bold);
                    boldButton.setBackgroundResource(R.drawable.select_zyeditor_controlbar_btn);
                }
                boldButton.setTag(isBold);
            }
        }
    }

    /**
     * 更新变红状态
     *
     * @param isRed
     */
    private void updateRedState(boolean isRed) {
        // Same rule as updateBoldState, for the red style button.
        if (redButton.getVisibility() == View.VISIBLE) {
            if (!(redButton.getTag() != null && (boolean) redButton.getTag() == isRed)) {
                if (isRed) {
                    redButton.setImageResource(R.drawable.zyeditor_style_red_selected);
                    redButton.setBackgroundResource(R.drawable.shape_zyeditor_controlbar_btn_selected);
                } else {
                    redButton.setImageResource(R.drawable.zyeditor_style_red);
                    redButton.setBackgroundResource(R.drawable.select_zyeditor_controlbar_btn);
                }
                redButton.setTag(isRed);
            }
        }
    }

    /*供外部调用的接口*/

    /**
     * 键盘显示逻辑
     *
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // While paused, the listener is re-added by onResume instead.
        if (!paused) {
            addLayoutListener();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the listener while the observer is still reachable, then hides any soft keyboard
        // the editor opened.
        removeLayoutListener();
        super.onDetachedFromWindow();
        hideSoftInput();
    }

    /**
     * 切换分屏状态
     *
     * @param inMultiWindowMode
     */
    public void onMultiWindowModeChanged(boolean inMultiWindowMode) {
        // Stores the new flag first so both panel-height calculations below already use it.
        inMultiWindow = inMultiWindowMode;

        if (getVisibility() == VISIBLE) {
            int oldPanelHeight = getKeyboardPanelHeight();

            applyPanelHeight(getKeyboardPanelHeight());

            // When MODE_EMOT has an open panel, focus and the mode are re-applied so the soft
            // keyboard comes back after the window mode change.
            if ((MODE_EMOT == inputMode
                    && emotView.getLayoutParams().height > 0)
                    || -1 == oldPanelHeight) {
                // 自动获取焦点弹出键盘
                editText.requestFocus();
                setInputMode(inputMode);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        if (getVisibility() == VISIBLE) {
            // Landscape re-requests the keyboard in MODE_EMOT with an open panel; portrait
            // re-sizes a MODE_KEYBOARD panel still at the emoji grid height, which outside
            // multi-window becomes the saved keyboard height.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (MODE_EMOT == inputMode
                        && emotView.getLayoutParams().height > 0) {
                    showKeyboard();
                }
            } else {
                if (MODE_KEYBOARD == inputMode
                        && !isInMultiWindowMode()
                        && EmotGridCalculator.panelHeight == emotView.getLayoutParams().height) {
                    applyPanelHeight(getKeyboardPanelHeight());
                }
            }
        }
    }

    public void checkAndSetSuperStatus(int status){
        // VISIBLE clears the flag but shows the buttons only when a loaded configuration is open;
        // any other value hides them and sets the flag so later fetch results keep them hidden.
        if(status == View.VISIBLE) {
            superStatusOn = false;//点赞赚金币是否显示
            if(superSubmitBean != null && superSubmitBean.isOpen()) {
                setSuperViewsVisibility(status);
            }
        }else{
            setSuperViewsVisibility(status);
            superStatusOn = true;//点赞赚金币是否显示
        }
    }

    /**
     * Checks run in order: no network, text over maxLength, then invalid images for entrance 1;
     * the first failure shows its toast and returns false.
     */
    public boolean checkSubmit(){
        EditorStatsReporter.reportSubmitCheck(entrance, isIdeaInBook());
        if (Device.getNetType() == -1) {//网络检测
            APP.showToast(APP.getString(R.string.no_net_tip));
            return false;
        } else if (editText.getLengthFormated() > maxLength) {
            APP.showToast(APP.getString(R.string.editor_input_limits));
            return false;
        } else if ((1 == entrance) && !editText.checkImgSpanValid()) {
            APP.showToast(R.string.editor_submit_imgfail);
            return false;
        } else {
            return true;
        }
    }

    public void clickEmot(EmotPackInfo packInfo, EmotInfo item) {
        EditorStatsReporter.reportEmotClick(entrance, isIdeaInBook(), item);
        // The emoji is inserted only when the helper approves the click; entrance 3 passes true as
        // the second argument to inputEmot.
        if (ZyEditorHelper.checkItemClick(packInfo, item, bookId, chapterId, entrance)) {
            ZyEditorHelper.EmotSaveFormat emotSaveFormat = new ZyEditorHelper.EmotSaveFormat();
            emotSaveFormat.emotId = item.id;
            emotSaveFormat.packId = packInfo.id;
            emotSaveFormat.name = item.name;
            emotSaveFormat.width = packInfo.show_width;
            emotSaveFormat.height = packInfo.show_height;
            emotSaveFormat.type = packInfo.type;
            emotSaveFormat.strChar = item.sticker_str;
            editText.inputEmot(emotSaveFormat, 3 == entrance);
        }
    }

    public void delEmot() {
        editText.delEmot();
    }


    /**
     * Hides first, through the overridden setVisibility, then clears focus and empties the text.
     */
    public void disapear() {
        setVisibility(View.INVISIBLE);
        editText.clearFocus();
        editText.setText("");
    }

    /**
     * 获得编辑器控件栏高度
     * @return
     */
    @VersionCode(790)
    public int getControlBarHeight(){
        // Full screen returns the measured control bar height; the other layouts estimate it as
        // the edit text height plus 50 dp, and each returns 0 when its view is missing.
        if (TYPE_FULL_SCREEN == layoutType) {
            return controlBar != null ? controlBar.getHeight():0;
        }else {
            return editText != null ?editText.getHeight()+Util.dipToPixel2(50):0;
        }
    }

    public int getEntrace() {
        return this.entrance;
    }

    public boolean getIdeaPermissionStatus() {
        return ideaPermission;
    }

    @VersionCode(750)
    public ZyEditText getViewEditText() {
        return this.editText;
    }

    /**
     * Does nothing without an insert-image button, which exists only after initControlBar for
     * entrance 1. An empty failure description triggers requestImgAuth; a non-empty one is kept
     * for canInsertImg.
     */
    public void initAuthInsertImg(boolean isAuthorized, String failDesc) {
        if (null == insertImgButton) {
            return;
        }
        imgAuthorized = isAuthorized;
        if (imgAuthorized) {
            insertImgButton.clearColorFilter();
        } else if (StringUtil.isEmpty(failDesc)) {
            requestImgAuth();
        } else {
            imgAuthorized = false;
            imgAuthTip = failDesc;
        }
    }

    /**
     * Passes the book, chapter and entrance on to the emoji view.
     */
    public void initBEvent(String bookId, String chapterId, int entrance) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.entrance = entrance;
        emotView.init(bookId, chapterId, entrance);
    }

    /**
     * Sets up the full-screen layout around an edit text and counter owned by the caller; textView
     * must not be null. Entrance 4 hides the super buttons, entrance 1 adds image, book and style
     * tools driven by the edit text's UI callbacks, and entrance 98 adds book insertion only.
     */
    public void initControlBar(final int entrance, ZyEditText editText, int maxLength, TextView textView, ZyEditorHelper.IInteractListener l, boolean visible) {
        layoutType = TYPE_FULL_SCREEN;
        this.entrance = entrance;
        this.maxLength = maxLength;
        this.interactListener = l;
        this.editText = editText;
        controlBar = findViewById(R.id.zyeditor_controlbar_fullscreen);
        controlBar.setVisibility(View.VISIBLE);
        switchFullScreenButton = findViewById(R.id.zyeditor_iv_switch_fullscreen);
        // Without the visible flag submitButton stays unassigned, and the null checks in
        // bindClickListeners and the text watcher skip it.
        if(visible) {
            submitButton = findViewById(R.id.zyeditor_tv_submit_fullscreen);
            submitButton.setTextColor(BookshelfDrawables.createSelector(APP.getResources()
                    .getColor(R.color.edit_submit_default_color), APP.getResources().getColor(R.color.font_color_black_3)));
            submitButton.setVisibility(View.VISIBLE);
        }
        LOG.I("GZGZ_VIDEO","超级发布创建按钮:" + visible);
        countText = textView;
        countText.setText(String.format(getResources().getString(R.string.editor_count_default), String.valueOf(maxLength)));
        if (4 == entrance) {
            superStatusOn = true;
            setSuperViewsVisibility(View.GONE);
        } else if (1 == entrance) {
            insertImgButton = findViewById(R.id.zyeditor_iv_insert_img);
            insertImgButton.setVisibility(View.VISIBLE);
            // Images start tinted and unauthorized until initAuthInsertImg reports the result.
            insertImgButton.setColorFilter(iconTintColor);
            imgAuthorized = false;

            insertBookButton = findViewById(R.id.zyeditor_iv_insert_book);
            insertBookButton.setVisibility(View.VISIBLE);

            styleButton = findViewById(R.id.zyeditor_iv_style);
            styleButton.setVisibility(VISIBLE);
            boldButton = findViewById(R.id.zyeditor_iv_style_bold);
            redButton = findViewById(R.id.zyeditor_iv_style_red);

            this.editText.setZyUIUpdateListener(new ZyEditText.ZyUIUpdateListener() {
                @Override
                public void onRedChanged(boolean isRed) {
                    updateRedState(isRed);
                }

                @Override
                public void onBoldChanged(boolean isBold) {
                    updateBoldState(isBold);
                }

                @Override
                public void onInsertBookLimitChanged(boolean isOKCount) {
                    updateInsertBookTag(isOKCount);
                }

                @Override
                public void onInsertImgLimitChanged(boolean isOKCount) {
                    updateInsertImgTag(isOKCount);
                }
            });
            // Passes false because image state is not set up yet, so no image count is shown.
            editText.updateCursor(false);//图片没有初始化，不显示数量
        } else if (98 == entrance) {
            insertBookButton = findViewById(R.id.zyeditor_iv_insert_book);
            insertBookButton.setVisibility(View.VISIBLE);

            this.editText.setZyUIUpdateListener(new ZyEditText.ZyUIUpdateListener() {
                @Override
                public void onRedChanged(boolean isRed) {
                }

                @Override
                public void onBoldChanged(boolean isBold) {
                }

                @Override
                public void onInsertBookLimitChanged(boolean isOKCount) {
                    updateInsertBookTag(isOKCount);
                }

                @Override
                public void onInsertImgLimitChanged(boolean isOKCount) {
                }
            });
        }
        bindClickListeners();
    }

    /**
     * 详情页评论的初始化方法
     *
     */
    @VersionCode(750)
    public void initControlBarNotFullScreen(int entrance, int maxLength, boolean showSwitch, String await, String maxLengthHint, ZyEditorHelper.IInteractListener l) {
        // Any entrance other than 99 is routed to the half control bar; only 99 gets this layout
        // with its own edit text.
        if (99 != entrance) {
            initControlBar(entrance, maxLength, l);
            return;
        }
        layoutType = TYPE_NOT_FULL_SCREEN;
        this.entrance = entrance;
        this.maxLength = maxLength;
        this.interactListener = l;
        controlBar = findViewById(R.id.zyeditor_controlbar_withedit);
        adjustStubView = findViewById(R.id.zyeditor_stubview_adjust);
        controlBar.setVisibility(View.VISIBLE);
        adjustStubView.setVisibility(View.VISIBLE);

        editText = findViewById(R.id.zyeditor_et_input);
        editText.disableKeyEventEnter();
        switchFullScreenButton = findViewById(R.id.zyeditor_iv_switch_withedit);
        // Without the switch button the right padding is set from the left padding.
        if (!showSwitch) {
            switchFullScreenButton.setVisibility(View.GONE);
            editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), editText.getPaddingLeft(), editText.getPaddingBottom());
        }
        submitButton = findViewById(R.id.zyeditor_tv_submit_withedit);
        if (StringUtil.isEmpty(await)) {
            submitButton.setText(getResources().getString(R.string.editor_submit));
        } else {
            submitButton.setText(await);
        }
        // A supplied hint replaces the counter, so countText stays unassigned and
        // bindClickListeners gives the hint to the edit text as its limit message.
        if (StringUtil.isEmpty(maxLengthHint)) {
            countText = findViewById(R.id.zyeditor_tv_count_withedit);
        } else {
            this.maxLengthHint = maxLengthHint;
        }

        bindClickListeners();
    }

    /**
     * Sets up the half-height layout. Entrance 4 adds the privacy switch and content summary,
     * entrance 10 swaps in a second submit button and sets the cursor drawable through a field set
     * by name, and entrance 3 has no counter and uses the comment-submit label.
     */
    public void initHalfControlBar(int entrance, int maxCount, ZyEditorHelper.IInteractListener l) {
        layoutType = TYPE_NOT_FULL_SCREEN;
        this.entrance = entrance;
        this.maxLength = maxCount;
        this.interactListener = l;
        controlBar = findViewById(R.id.zyeditor_controlbar_half);
        controlBar.setVisibility(View.VISIBLE);

        editText = findViewById(R.id.zyeditor_edit_half);
        editText.disableKeyEventEnter();
        switchFullScreenButton = findViewById(R.id.zyeditor_iv_switch_half);
        submitButton = findViewById(R.id.zyeditor_tv_submit_half);
        largerStubView = findViewById(R.id.zyeditor_stubview_larger_half);
        lineView = findViewById(R.id.view_line);
        lineTopView = findViewById(R.id.view_line_top);

        submitButton.setTextColor(BookshelfDrawables.createSelector(APP.getResources()
                .getColor(R.color.shelf_edit_bottom_unable_color), APP.getResources().getColor(R.color.font_color_black_3)));
        if (entrance == 4) {
            ideaPermissionButton = findViewById(R.id.zyeditor_iv_public_switch_half);
            contentLayout = findViewById(R.id.zyeditor__content_layout);
            contentSummaryView = findViewById(R.id.zyeditor_content_summary);
            ideaPermissionButton.setVisibility(VISIBLE);
        }else if (entrance == 10){
            submitButton.setVisibility(View.GONE);
            submitButton = findViewById(R.id.zyeditor_tv_submit_half2);
            submitButton.setTextColor(BookshelfDrawables.createSelector(0xFFB2B2B2, Color.WHITE));
            submitButton.setVisibility(VISIBLE);

            Util.setField(editText, "mCursorDrawableRes", R.drawable.shape_cursor_blue);
        }


        // Uses this.entrance, which was just set from the same argument.
        if (3 != this.entrance) {
            countText = findViewById(R.id.zyeditor_tv_input_counts_half);
            countText.setText(String.format(getResources().getString(R.string.editor_count_default), String.valueOf(maxCount)));
            submitButton.setText(getResources().getString(R.string.editor_submit));
        } else {
            submitButton.setText(getResources().getString(R.string.editor_danmu_submit));
        }

        // Consumes every touch on the bar. A down event above the edit text's top, outside the
        // content summary, hides the editor through the same path as tapping the larger stub,
        // unless hiding was turned off.
        controlBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() != MotionEvent.ACTION_DOWN) {
                    return true;
                }
                if (isHideAllowed() && !isTouchInContentLayout(e)) {
                    int[] editTextLoc = new int[2];
                    editText.getLocationInWindow(editTextLoc);
                    if (e.getY() < editTextLoc[1]) {
                        onClick(largerStubView);
                    }
                }
                return true;
            }
        });

        bindClickListeners();
    }

    /*供外部调用的接口*/

    /**
     * 统一方法，输入插书的信息
     *
     */
    public void inputBookItem(int bookId, String bookName, String author, String bookPic) {
        // Packs the four values into a BookInsertInfo and hands it to the edit text.
        BookInsertInfo bookInsertInfo = new BookInsertInfo();
        bookInsertInfo.bookId = bookId;
        bookInsertInfo.bookName = bookName;
        bookInsertInfo.author = author;
        bookInsertInfo.pic = bookPic;
        editText.inputBookItem(bookInsertInfo);
    }

    /**
     * 插入图片
     */
    public void inputImg(String filePath, String id) {
        editText.inputImg(filePath, id);
    }


    public boolean isIdeaInBook() {
        return entrance == 4;
    }

    public boolean isInMultiWindowMode() {
        return inMultiWindow;
    }

    public boolean isModeFullScreen() {
        return TYPE_FULL_SCREEN == layoutType;
    }

    /**
     * Every path ends with exactly one click-tracking call, including the early returns.
     * Quick-click windows are 200 ms for the mode switch, 1000 ms for submit, and the helper's
     * default for the other buttons.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v == switchFullScreenButton) {
            if (Util.inQuickClick(200)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            toggleInputMode();
        } else if (v == submitButton || v == detailSubmitButton) {
            LOG.I("GZGZ_VIDEO","详情页评论超级发布:onClick");
            if (Util.inQuickClick(1000)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            EditorStatsReporter.reportSubmitClick(entrance, 1);
            LOG.I("GZGZ_VIDEO","详情页评论超级发布:onClick inQuickClick");
            if (!checkSubmit()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            LOG.I("GZGZ_VIDEO","详情页评论超级发布:onClick checkSubmit");
            // The plain submit marks the submission as not coming from the editor's video path and
            // submits without a video or account check.
            EditorSubmitManager.getInstance().setEditor(false);
            //全屏或者半屏评论
            if (interactListener != null) {
                interactListener.submit(this, editText.getTextFormated());
            }
        } else if (v == superVideoButton) {
            if (Util.inQuickClick()) {//防止快速点击
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            EditorStatsReporter.reportSubmitClick(entrance, 2);

            // The super path checks the network, then checkSubmit, then login and phone binding
            // before the reward video in requestSuperVideoOrSubmit.
            if (NetUtil2.isNetUnavailable()) {
                APP.showToast(R.string.tip_net_error);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            if (!checkSubmit()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            submitAfterAccountCheck();

        } else if (v == superTaskButton) {
            new SuperSubmitDialogHelper().showSuperSubmitDialog(superSubmitBean, APP.getCurrActivity());
        } else if (v == adjustStubView || v == largerStubView) {
            // Tapping outside the edit area only hides the editor; the text is kept, unlike
            // disapear.
            setVisibility(View.INVISIBLE);
        } else if (v == insertImgButton) {
            if (Util.inQuickClick()) {//防止快速点击
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (!canInsertImg()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (null != interactListener) {
                interactListener.insertImg(this);
            }
        } else if (v == insertBookButton) {
            if (Util.inQuickClick()) {//防止快速点击
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (!canInsertBook()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (null != interactListener) {
                interactListener.insertBook(this, editText.getBookIds());
            }

        } else if (v == styleButton) {
            if (Util.inQuickClick()) {//防止快速点击
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            showStyleButtons();
        } else if (v == boldButton) {
            if (Util.inQuickClick()) {//防止快速点击
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            toggleBold();
        } else if (v == redButton) {
            if (Util.inQuickClick()) {//防止快速点击
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            toggleRed();
        } else if (v == editText) {
            onEditTextTap();
        } else if (v == ideaPermissionButton) {
            // Flips the permission flag and refreshes the icon.
            setIdeaPermissionStatus(!ideaPermission);
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Acts only while visible: saves the draft for this entrance, stops keyboard tracking, and
     * hides the keyboard opened in MODE_EMOT with an open panel.
     */
    public void onPause() {
        if (getVisibility() == VISIBLE) {
            paused = true;
            editText.saveCache(entrance);
            removeLayoutListener();

            if (MODE_EMOT == inputMode
                    && emotView.getLayoutParams().height > 0) {
                hideSoftInput();
            }
        }
    }

    /**
     * Runs only after onPause marked a visible editor as paused.
     */
    public void onResume() {
        if (!paused) {
            return;
        }

        updateNavigationBarHeight();
        int delay = 0;
        paused = false;

        if (getVisibility() == VISIBLE
                && emotView.getLayoutParams().height > 0) {
            // In MODE_EMOT the mode is re-applied after 200 ms, and listener registration waits
            // 500 ms so it starts after that restore; in the other mode only focus is restored.
            if (MODE_EMOT == inputMode) {
                delay = 500;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!paused && getVisibility() == VISIBLE) {
                            editText.requestFocus();
                            setInputMode(inputMode);
                        }
                    }
                }, 200);
            } else {
                editText.requestFocus();
            }
        }

        // Checks the flag again because another pause may happen before the delayed task runs.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!paused) {
                    addLayoutListener();
                }
            }
        }, delay);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change moves the anchor, so an open tip popup is dismissed rather than left at
        // its old position.
        if (superTipPopup != null && superTipPopup.isShowing()) {
            superTipPopup.dismiss();
        }
    }

    /**
     * Needs the views found by initHalfControlBar, with contentLayout and contentSummaryView only
     * for entrance 4. An empty summary hides the summary and shows both divider lines; otherwise
     * the dividers are hidden.
     */
    public void setContentSummary(String summary) {
        if (TextUtils.isEmpty(summary)) {
            contentLayout.setVisibility(GONE);
            lineView.setVisibility(VISIBLE);
            lineTopView.setVisibility(VISIBLE);
        } else {
            contentSummaryView.setText(summary);
            contentLayout.setVisibility(VISIBLE);
            lineView.setVisibility(GONE);
            lineTopView.setVisibility(GONE);
        }
    }

    public void setDisallowHideEditorView(boolean disallow) {
        disallowHideEditor = disallow;
    }

    public void setEditTextHintAndText(String text, String hint) {
        if (editText != null) {
            editText.setHint(hint);
            editText.setText(text);
            editText.requestFocus();
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * Uses the same rule as the text watcher: enabled when a vote is chosen or the text is
     * non-blank after trimming.
     */
    public void setHasVote(boolean hasVote) {
        this.hasVote = hasVote;

        if (submitButton != null) {
            boolean hasInput = editText != null && editText.getText() != null
                    && !TextUtils.isEmpty(editText.getText().toString().trim());

            if (!hasInput && !hasVote) {
                submitButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
            }
        }
    }

    public void setIdeaPermissionStatus(boolean isPublic) {
        ideaPermission = isPublic;
        refreshIdeaIcon();
    }

    public void setIdeaPermissionStatusEnable(boolean status) {
        if (null != ideaPermissionButton) {
            ideaPermissionButton.setEnabled(status);
        }
    }

    @VersionCode(742)
    public void setInteractListener(ZyEditorHelper.IInteractListener interactListener) {
        this.interactListener = interactListener;
    }

    public void setUIListener(ZyEditorHelper.IUIListener uiListener) {
        this.uiListener = uiListener;
    }

    @Override
    public void setVisibility(int visibility) {
        // Before an init method has run, any request is turned into GONE and none of the side
        // effects below happen.
        if (layoutType == MODE_UNUSED) {
            super.setVisibility(GONE);
            return;
        }

        super.setVisibility(visibility);

        // Each showing starts in MODE_EMOT with focus, so the soft keyboard is requested; the
        // notification flag is reset first so the next keyboard measurement reports to uiListener
        // once.
        if (visibility == VISIBLE) {
            keyboardNotified = false;
            EmotPackManager.refreshPacks();
            checkMultiWindow();
            updateNavigationBarHeight();
            inputMode = MODE_EMOT;
            editText.requestFocus(); // 自动获取焦点
            setInputMode(inputMode);

            EditorStatsReporter.reportVisible(entrance, isIdeaInBook());
        } else {
            editText.clearFocus();
            hideSoftInput();

            if (null != uiListener) {
                uiListener.hide();
            }
        }
    }

    /**
     * Deletes the draft saved by onPause for this entrance.
     */
    public void submitSuccess() {
        editText.deleteCache(entrance);
    }

    public void updateEditTextHint(String oldText, String newHint) {
        if (editText == null) {
            return;
        }
        // The text is cleared and the hint replaced only when oldText differs from the last value
        // recorded, or either is null; repeating the same oldText keeps what the user typed.
        if (hintText == null || oldText == null || !oldText.equals(hintText)) {
            hintText = oldText;
            editText.setText("");
            editText.setHint(newHint);
        }

    }

    /**
     * Delegates to initHalfControlBar, so this overload always builds the half layout.
     */
    public void initControlBar(int entrance, int maxCount, ZyEditorHelper.IInteractListener l) {
        initHalfControlBar(entrance, maxCount, l);
    }

    private void requestImgAuth() {
    }

}
