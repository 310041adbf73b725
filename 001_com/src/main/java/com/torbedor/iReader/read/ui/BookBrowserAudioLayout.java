/*
 * Builds, entirely in code, an audiobook card for the book detail page: a cover with a voice
 * badge, the title, the narrator and the play count on the left, and a red play button on the
 * right. bind fills the texts and cover and picks the button state from the bean. updateState is
 * the one place that switches the button between idle, loading and playing, keeping currentState
 * and playing in step with the spinning icon, the wave animation and the label. Player events come
 * through a PlayStateListener that is registered on attach and removed on detach or by
 * unregisterCallback. Events for other book ids are ignored, and matching ones are posted to
 * APP.getCurrHandler() before any view is touched. playLastChapter resumes the saved chapter
 * through PluginRely and the presenter, and visibility changes either stop the animations or
 * re-apply the saved state.
 */
package com.torbedor.iReader.read.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.View.box.NightShadowRelativeLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.message.MessageHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.AnimImageView;
import com.torbedor.iReader.voice.entity.BookBrowserAudioBean;

import com.dorvadex.ddRead.voice.VoiceWaveDrawable;

import android.view.ViewGroup.LayoutParams;
import android.view.View.OnClickListener;
/**
 * 书籍详情页听书组件
 *
 * 布局结构：
 * ┌─────────────────────────────────────────┐
 * │ [封面] ┌─────────────────┐ ┌───────────┐│
 * │ 🔊     │ 书名 (14sp)     │ │ 🔊播放中  ││
 * │        │ 演播 (13sp)     │ │ [播放按钮]││
 * │        │ 播放量：xxx     │ └───────────┘│
 * │        └─────────────────┘              │
 * └─────────────────────────────────────────┘
 *
 * 功能特性：
 * 1. 展示有声书封面、书名、演播、播放量信息
 * 2. 支持播放状态监听，自动更新按钮状态
 * 3. 提供手动刷新接口
 */
public class BookBrowserAudioLayout extends NightShadowRelativeLayout {

    // ==================== 状态类型常量 ====================
    private static final String TRY_LISTEN_TEXT = "免费试听";     // 未播放状态文字
    private static final String RESUME_TEXT = "继续播放";         // 已播放状态文字
    private static final String PLAYING_TEXT = "播放中";          // 播放中状态文字
    private static final int STATE_IDLE = 0;                      // 空闲状态（播放结束/停止）
    private static final int STATE_LOADING = 1;                   // 加载中状态
    private static final int STATE_PLAYING = 2;                   // 播放中状态

    // ==================== 尺寸常量 ====================
    private static final int DEFAULT_ICON_SIZE = 26;

    // 封面尺寸：47dp × 62.67dp
    private static final int COVER_WIDTH = Util.dipToPixel2(47);
    /**
     * These pixel sizes are computed once, when the class initializes, through Util's dip
     * conversions; 62.67 / 47 is about 1.333, which gives a cover of roughly 3:4 width to height.
     */
    private static final int COVER_HEIGHT = (int) Util.dipToPixel4(62.67f);

    // 间距常量
    private static final int SPACE_XS = Util.dipToPixel2(2);     // 最小间距
    private static final int ICON_PADDING = Util.dipToPixel2(3); // 图标内边距
    private static final int TEXT_GAP = Util.dipToPixel2(7);     // 文字行间距

    // 图标尺寸
    private static final int VOICE_ICON_SIZE = Util.dipToPixel2(16);     // 语音图标（封面角标）
    private static final int LOADING_ICON_SIZE = Util.dipToPixel2(18);   // 加载图标
    private static final int BUTTON_HEIGHT = Util.dipToPixel2(24);       // 播放按钮高度
    private static final int BUTTON_WIDTH = Util.dipToPixel2(67);        // 播放按钮宽度

    // 旋转动画时长
    private static int ROTATE_DURATION = 800;

    // ==================== 成员变量 ====================
    private View loadingView;              // 加载动画视图
    private TextView statusText;           // 按钮状态文字（免费试听/播放中/继续播放）
    private TextView titleView;            // 书名
    private TextView authorView;           // 演播名
    private TextView playCountView;        // 播放量
    private AnimImageView coverView;       // 封面图
    private LinearLayout auditionButton;   // 播放按钮容器
    private ImageView loadingIcon;         // 加载/播放图标

    private BookBrowserAudioBean audioBean;  // 听书数据 Bean
    private PlayStateListener playStateListener;  // 播放状态监听器
    /**
     * Installed as loadingView's background, so starting and stopping it animates that view; only
     * the playing state starts it.
     */
    private VoiceWaveDrawable loadingDrawable;  // 加载动画绘制器
    /**
     * Built lazily on the first loading state and then reused; idle, hide and detach cancel it but
     * never release it.
     */
    private ValueAnimator rotateAnimator;    // 图标旋转动画
    /**
     * Starts as STATE_IDLE because int fields default to 0. updateState writes it even when no
     * bean is bound, so refresh and onVisibilityChanged can re-apply it later.
     */
    private int currentState;                // 当前播放状态
    /**
     * True for both loading and playing; only the idle branch of updateState clears it.
     */
    private boolean playing;                 // 是否正在播放

    public BookBrowserAudioLayout(Context context) {
        this(context, null);
    }

    public BookBrowserAudioLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookBrowserAudioLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The whole view tree is built here in code, and attrs are not read for layout or styling.
        initViews(context);
    }

    // ==================== 背景 Drawable 创建 ====================

    /**
     * 创建描边容器背景
     * 黑色半透明背景 + 白色半透明描边 + 4dp圆角
     */
    private Drawable createStrokeBackground(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Stroke alpha 0x21 is 33/255, about 13% white, and fill alpha 0xD8 is 216/255, about 85%
        // black.
        drawable.setStroke(Util.dipToPixel2(1), 0x21FCFCFC);  // 1dp半透明白色描边
        drawable.setColor(0xD8000000);                         // 黑色半透明背景
        drawable.setCornerRadius(Util.dipToPixel2(context, 4)); // 4dp圆角
        return drawable;
    }

    /**
     * 创建播放按钮背景 - 圆角矩形（红色）
     */
    private Drawable createButtonBackground(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // A 12dp radius is half the 24dp button height, so both ends of the button are fully
        // rounded.
        drawable.setCornerRadius(Util.dipToPixel2(12));  // 12dp圆角
        drawable.setColor(0xFFE8554D);                   // 红色背景
        return drawable;
    }

    // ==================== 播放按钮创建 ====================

    /**
     * 创建播放按钮
     * 固定宽度 67dp，固定高度 24dp，圆角矩形背景
     */
    private LinearLayout createAuditionButton(Context context) {
        LinearLayout button = new LinearLayout(context);

        // 布局参数：固定宽高，右对齐，垂直居中
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(BUTTON_WIDTH, BUTTON_HEIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);      // 右对齐
        params.addRule(RelativeLayout.CENTER_VERTICAL);         // 垂直居中
        // The 67dp width is the same value the title and narrator reserve as right margin, so the
        // two must change together.
        button.setLayoutParams(params);

        // 内容居中，红色圆角背景
        button.setGravity(Gravity.CENTER);
        button.setBackgroundDrawable(createButtonBackground(context));
        button.setOrientation(LinearLayout.HORIZONTAL);

        // 加载图标
        loadingIcon = new ImageView(context);
        // The spinning icon and the wave view share the 18dp size and sit before the label; each
        // branch of updateState shows at most one of them.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LOADING_ICON_SIZE, LOADING_ICON_SIZE);
        loadingIcon.setLayoutParams(iconParams);
        // 3dp of padding on each side of an 18dp box leaves 12dp for the image.
        loadingIcon.setPadding(ICON_PADDING, ICON_PADDING, ICON_PADDING, ICON_PADDING);
        loadingIcon.setImageResource(R.drawable.voice_control_loading_white);
        // Stays hidden until the loading state; startRotation spins it and stopRotation hides it
        // again.
        loadingIcon.setVisibility(View.GONE);
        button.addView(loadingIcon);

        // 加载动画视图
        loadingView = new View(context);
        loadingDrawable = new VoiceWaveDrawable(loadingView, 0.0f);
        loadingDrawable.setHideCover(true);
        loadingView.setBackgroundDrawable(loadingDrawable);
        LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(LOADING_ICON_SIZE, LOADING_ICON_SIZE);
        loadingView.setLayoutParams(loadingParams);
        // Nudged 1dp left; in the active states updateState also shifts the label 2dp left.
        loadingView.setTranslationX(-Util.dipToPixel2(1));
        button.addView(loadingView);

        // 状态文字
        statusText = new TextView(context);
        statusText.setTextColor(0xFFFCFCFC);  // 白色文字
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        statusText.setMaxLines(1);
        statusText.setIncludeFontPadding(false);
        button.addView(statusText);

        Util.setContentDesc(button, "BookBrowserAuditionButton");
        return button;
    }

    // ==================== 整体布局创建 ====================

    private void initViews(Context context) {
        // 设置背景和内边距
        setBackgroundDrawable(createStrokeBackground(context));
        // 12dp of padding on all four sides; every child below is placed inside this padded area.
        int padding = Util.dipToPixel2(context, 12);
        setPadding(padding, padding, padding, padding);

        // 创建封面图
        coverView = new AnimImageView(context);
        coverView.setPlaceholder(R.drawable.img_book_cover_default);  // 默认封面
        // The id is needed because the voice badge and all three text views position themselves
        // with rules that reference the cover's id.
        coverView.setId(R.id.book_cover_iv);

        LayoutParams coverParams = new LayoutParams(COVER_WIDTH, COVER_HEIGHT);
        coverParams.rightMargin = Util.dipToPixel2(8);  // 右侧间距
        coverView.setLayoutParams(coverParams);
        // The ratio is height over width taken from the rounded pixel values, about 1.33.
        coverView.setAspectRatio((float) COVER_HEIGHT / COVER_WIDTH);  // 保持宽高比

        addView(coverView);

        // 创建语音图标（封面角标）
        ImageView voiceIcon = new ImageView(context);
        voiceIcon.setImageResource(R.drawable.cover_voice);

        LayoutParams voiceParams = new LayoutParams(VOICE_ICON_SIZE, VOICE_ICON_SIZE);
        // Only a bottom rule is set, so the badge shares the cover's left edge, and the 2dp
        // margins place it just inside the cover's bottom-left corner.
        voiceParams.addRule(ALIGN_BOTTOM, coverView.getId());  // 底部对齐封面
        voiceParams.bottomMargin = SPACE_XS;
        voiceParams.leftMargin = SPACE_XS;
        voiceIcon.setLayoutParams(voiceParams);
        addView(voiceIcon);

        // 创建书名
        titleView = new TextView(context);
        // The id lets authorView use a BELOW rule against the title.
        titleView.setId(R.id.tv_title);

        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.rightMargin = BUTTON_WIDTH;                  // 右侧留空给播放按钮
        titleParams.addRule(RIGHT_OF, coverView.getId());        // 封面右侧
        titleParams.topMargin = Util.dipToPixel2(2);
        titleView.setLayoutParams(titleParams);
        titleView.setTextColor(0xFFFCFCFC);                     // 白色标题
        titleView.setTypeface(Typeface.DEFAULT_BOLD);            // 加粗
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);  // 14dp字号
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setIncludeFontPadding(false);
        addView(titleView);

        // 创建演播名
        authorView = new TextView(context);
        // The id lets playCountView use a BELOW rule against the narrator line.
        authorView.setId(R.id.id_book_author);

        LayoutParams authorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        authorParams.addRule(RIGHT_OF, coverView.getId());
        authorParams.addRule(BELOW, titleView.getId());
        // Reuses the 67dp reserve, so the narrator line ellipsizes at the same right edge as the
        // title.
        authorParams.rightMargin = titleParams.rightMargin;
        authorParams.topMargin = TEXT_GAP;  // 7dp
        authorView.setLayoutParams(authorParams);
        // Alpha 0xA5 is 165/255, about 65% opaque white, which dims these lines relative to the
        // title.
        authorView.setTextColor(0xA5FCFCFC);  // 半透明白色
        authorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        authorView.setMaxLines(1);
        authorView.setEllipsize(TextUtils.TruncateAt.END);
        authorView.setIncludeFontPadding(false);
        addView(authorView);

        // 创建播放量
        playCountView = new TextView(context);

        // No id is set because no sibling rule refers to this view.
        LayoutParams playCountParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        playCountParams.addRule(RIGHT_OF, coverView.getId());
        playCountParams.addRule(BELOW, authorView.getId());
        playCountParams.topMargin = authorParams.topMargin;
        playCountView.setLayoutParams(playCountParams);
        playCountView.setTextColor(0xA5FCFCFC);
        playCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        playCountView.setMaxLines(1);
        playCountView.setEllipsize(TextUtils.TruncateAt.END);
        playCountView.setIncludeFontPadding(false);
        addView(playCountView);

        // 创建播放按钮
        auditionButton = createAuditionButton(context);
        addView(auditionButton);
    }

    // ==================== 状态更新 ====================

    /**
     * 更新播放按钮状态
     *
     * @param state 播放状态（STATE_IDLE/STATE_LOADING/STATE_PLAYING）
     * @param playedBefore 是否播放过（影响空闲状态的文字显示）
     */
    private void updateState(int state, boolean playedBefore) {
        // The state is stored before the null check, so a call made before bind is not lost:
        // refresh re-applies it once a bean is bound.
        currentState = state;
        // 无数据时只记录状态，不更新界面
        if (audioBean == null) {
            return;
        }
        if (STATE_LOADING == state) {
            // 加载中状态：显示旋转加载图标 + 播放中文字
            loadingView.setVisibility(View.GONE);
            // The wave is stopped as well as hidden, so it does not keep animating behind the
            // spinning icon.
            loadingDrawable.stop();
            loadingIcon.setVisibility(View.VISIBLE);
            // Loading uses the rotating static icon, while playing uses the VoiceWaveDrawable
            // drawable; each branch stops the other so only one animation runs.
            startRotation();
            statusText.setText(PLAYING_TEXT);
            // The 2dp left shift pulls the label toward the visible icon; the idle branch resets
            // it to 0 because no icon is shown there.
            statusText.setTranslationX(-SPACE_XS);
            // Loading already counts as playing for isPlaying.
            playing = true;
        } else if (STATE_PLAYING == state) {
            // 播放中状态：显示播放动画
            stopRotation();
            loadingView.setVisibility(View.VISIBLE);
            // start is called on every playing update, including repeated player callbacks and
            // each refresh.
            loadingDrawable.start();
            statusText.setText(PLAYING_TEXT);
            statusText.setTranslationX(-SPACE_XS);
            playing = true;
        } else {
            // 空闲状态：显示播放文字
            stopRotation();
            loadingDrawable.stop();
            loadingView.setVisibility(View.GONE);
            // For example, a bean whose hasPlayed() is true shows 继续播放, and one that has never
            // played shows 免费试听.
            if (playedBefore) {
                statusText.setText(RESUME_TEXT);
            } else {
                statusText.setText(TRY_LISTEN_TEXT);
            }
            statusText.setTranslationX(0);
            playing = false;
        }
    }

    /**
     * Builds the animator once: it runs from 0 to 1 linearly over ROTATE_DURATION (800ms) and
     * restarts forever. The isRunning check keeps a repeated loading update from restarting the
     * spin at 0°.
     */
    private void startRotation() {
        if (rotateAnimator == null) {
            rotateAnimator = ValueAnimator.ofFloat(0, 1);
            rotateAnimator.setDuration(ROTATE_DURATION);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (loadingIcon != null) {
                        // The fraction is mapped to degrees; for example, at 200ms into a cycle
                        // the fraction is 0.25, which gives 90°.
                        float value = animation.getAnimatedFraction();
                        loadingIcon.setRotation(value * 360f);
                    }
                }
            });
        }
        if (!rotateAnimator.isRunning()) {
            rotateAnimator.start();
        }
    }

    /**
     * cancel leaves the icon at its last angle, and hiding it keeps that from showing; the next
     * start begins again from fraction 0.
     */
    private void stopRotation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        if (loadingIcon != null) {
            loadingIcon.setVisibility(View.GONE);
        }
    }

    // ==================== 公共方法 ====================

    /**
     * 刷新当前状态（复用当前的 currentState，是否播放过取自 audioBean）
     */
    public void refresh() {
        // This needs a bound bean because hasPlayed is read from it; onVisibilityChanged checks
        // for null before it calls this.
        updateState(currentState, audioBean.hasPlayed());
    }

    /**
     * 是否正在播放
     */
    public boolean isPlaying() {
        // Returns the value set by the last updateState that reached the views, so it stays false
        // until a bean is bound and a loading or playing state is applied.
        return playing;
    }

    /**
     * 解绑播放状态监听器
     */
    public void unregisterCallback() {
        // Clearing the field lets the next onAttachedToWindow register a fresh listener.
        if (playStateListener != null) {
            PluginRely.removePlayStateCallback(playStateListener);
            playStateListener = null;
        }
    }

    // ==================== 数据绑定 ====================

    /**
     * 绑定听书数据
     *
     * @param data 有声书数据 Bean
     */
    public void bind(BookBrowserAudioBean data) {
        // The bean is stored first because updateState returns early without one, and the state
        // calls below rely on it.
        audioBean = data;

        // 加载封面
        MessageHelper.loadAnimImage(coverView, data.picUrl, COVER_WIDTH, COVER_HEIGHT);

        // 设置书名、演播名、播放量
        titleView.setText(data.bookName);
        authorView.setText(data.player);
        // pv is shown exactly as the bean holds it, with no formatting.
        playCountView.setText(data.pv);

        // 无 bookId 则不设置状态
        if (TextUtils.isEmpty(data.bookId)) {
            // With an empty bookId the button keeps whatever state it had, and playLastChapter and
            // the listener also ignore such a bean.
            return;
        }

        // 根据播放状态设置按钮状态
        if (data.isPlaying()) {
            // 正在播放中，显示播放中状态
            updateState(STATE_PLAYING, true);
        } else {
            // playedBefore only matters in the idle state, where it chooses between the resume
            // label and the free-trial label.
            updateState(STATE_IDLE, data.hasPlayed());
        }
    }

    // ==================== 点击事件 ====================

    /**
     * 设置播放按钮点击监听器
     */
    public void setButtonClickListener(OnClickListener listener) {
        // The caller supplies the click behavior; this class sets no click handler of its own on
        // the button.
        auditionButton.setOnClickListener(listener);
    }

    /**
     * 恢复上次播放的章节
     *
     * @param bookPresenter 书籍展示页 Presenter
     * @return 是否成功恢复播放
     */
    public boolean playLastChapter(BookBrowserPresenter bookPresenter) {
        // The method checks the id, shows loading, and then looks up the last play task; if no
        // task or no chapter is found, the button goes back to idle and the method returns false.
        if (audioBean == null || TextUtils.isEmpty(audioBean.bookId)) {
            return false;
        }
        // A bookId that is not numeric makes Integer.valueOf throw NumberFormatException here.
        int bookId = Integer.valueOf(audioBean.bookId);
        if (bookId <= 0) {
            return false;
        }

        // The button enters the loading state before the last task is looked up, and the early
        // returns below put it back to the idle state.
        updateState(STATE_LOADING, false);
        Bundle bundle = PluginRely.getLastPlayTasker(bookId);
        if (bundle == null) {
            updateState(STATE_IDLE, audioBean.hasPlayed());
            return false;
        }

        // -1 is the default when the bundle has no mChapterId, and it is treated as no saved
        // chapter.
        int chapterId = bundle.getInt("mChapterId", -1);
        if (chapterId == -1) {
            updateState(STATE_IDLE, audioBean.hasPlayed());
            return false;
        }

        String bookName = this.audioBean.bookName;
        String chapName = bundle.getString("mChapterName");
        int audioType = audioBean.audioType;
        // 播放上次章节
        PluginRely.play(bookId, bookName, chapterId, chapName, audioType);
        bookPresenter.playAudioBook(audioBean, false);
        return true;
    }

    // ==================== 生命周期 ====================

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 注册播放状态监听
        if (playStateListener == null) {
            playStateListener = new PlayStateListener();
            PluginRely.addPlayStateCallback(playStateListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the wave and the spin but leaves currentState unchanged, so refresh can re-apply
        // it later.
        stopIconAnimation();
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        // Removing and clearing the listener here lets a later re-attach register it again.
        if (playStateListener != null) {
            PluginRely.removePlayStateCallback(playStateListener);
            playStateListener = null;
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            // 可见时恢复播放状态显示
            if (audioBean == null) {
                // With no bean bound, updateState only records STATE_IDLE and returns before
                // touching any view.
                updateState(STATE_IDLE, false);
                return;
            }
            // Re-applies currentState, which restarts whichever spin or wave was stopped while the
            // view was hidden.
            refresh();
        } else {
            // 不可见时停止动画
            stopIconAnimation();
            if (rotateAnimator != null) {
                rotateAnimator.cancel();
            }
        }
    }

    // 停止播放动画
    public void stopIconAnimation() {
        // Stops only the wave; the rotating icon is handled separately, through stopRotation or by
        // cancelling rotateAnimator.
        loadingDrawable.stop();
    }

    public void pauseAudio() {
        // The button switches to the resume label immediately, before the player itself is paused.
        updateState(STATE_IDLE, true);
        // 停止听书
        PluginRely.pause();
    }

    /**
     * Receives player callbacks from PluginRely. Only state changes, media errors and cancels
     * affect the button; the other callbacks have empty bodies.
     */
    private class PlayStateListener implements PluginRely.OnPlayStateChangedListener {

        @Override
        public void onPlayerStateChanged(Bundle bundle, int state) {
            // 播放器状态 3 为播放中，1 和 5 为加载中，其余为空闲
            int buttonState = STATE_IDLE;
            if (state == 3) {
                buttonState = STATE_PLAYING;
            } else if (state == 1 || state == 5) {
                buttonState = STATE_LOADING;
            }

            // Events with no bundle, or that arrive while no bean with an id is bound, are dropped
            // even though the state was already mapped above.
            if (bundle == null || audioBean == null || TextUtils.isEmpty(audioBean.bookId)) {
                return;
            }
            // Events for another book are ignored; for example, mBookId 101 against a bound bookId
            // of "102" returns here.
            if (bundle.getInt("mBookId") != Integer.valueOf(audioBean.bookId)) {
                return;
            }
            // The copy is needed because buttonState is reassigned above, so it is not effectively
            // final and the anonymous Runnable cannot capture it.
            int finalButtonState = buttonState;
            // View changes are posted to APP.getCurrHandler() instead of being made inside the
            // callback. playedBefore is true because the player has reported this book, so any
            // later idle state shows the resume label.
            APP.getCurrHandler().post(new Runnable() {
                @Override
                public void run() {
                    updateState(finalButtonState, true);
                }
            });
        }

        @Override
        public void loadPlayTasker(int bookId, int chapterId) {
        }

        @Override
        public void loadFeeTasker(Bundle bundle) {
        }

        @Override
        public void loadPlayTaskerFinish(Bundle bundle) {
        }

        @Override
        public void onBufferingProgressChanged(Bundle bundle, int progress) {
        }

        @Override
        public void onMediaParepared(Bundle bundle, int duration) {
        }

        @Override
        public void onPlayPositionChanged(Bundle bundle, int duration) {
        }

        @Override
        public void onMediaError(final int bookId, int chapterId, Exception e) {
            if (audioBean == null || TextUtils.isEmpty(audioBean.bookId)) {
                return;
            }
            // An error for the bound book puts the button back to idle with the resume label.
            if (bookId != Integer.valueOf(audioBean.bookId)) {
                return;
            }
            APP.getCurrHandler().post(new Runnable() {
                @Override
                public void run() {
                    updateState(STATE_IDLE, true);
                }
            });
        }

        @Override
        public void cancel(final int bookId, int chapterId) {
            if (audioBean == null || TextUtils.isEmpty(audioBean.bookId)) {
                return;
            }
            if (bookId != Integer.valueOf(audioBean.bookId)) {
                return;
            }
            // A cancel for the bound book does the same, posted through the same handler as the
            // other updates.
            APP.getCurrHandler().post(new Runnable() {
                @Override
                public void run() {
                    updateState(STATE_IDLE, true);
                }
            });
        }
    }
}
