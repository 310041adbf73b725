/*
 * Builds and runs the floating menu shown over selected reading text: highlight colors, underline
 * or eraser, note, copy, error report, share, a row of reaction emojis and an inline dictionary
 * result panel. The constructor records the anchor point and works out which dictionary plugin is
 * installed. build() then inflates the layout, wires every button to one shared click listener and
 * adds the emoji row. setParams() positions the menu after the first layout pass and only then
 * makes it visible. Callers must set the listeners, rubber mode and paint color before build(),
 * and call setParams() after it. Translation results come back through DictTranslateWordListener,
 * which fills the dictionary container and switches on the result views.
 */
package com.torbedor.iReader.ui.window;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.dict.DictParaphrasisInfo;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.dict.TranslateWordListener;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.guide.DictHighlightLinearLayout;
import com.torbedor.iReader.idea.bean.ParagraphEmoji;
import com.torbedor.iReader.idea.bean.ParagraphExpression;
import com.torbedor.iReader.idea.ParagraphExpressionManager;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.plugin.PluginBase;
import com.torbedor.iReader.plugin.Dict2Plugin;
import com.torbedor.iReader.plugin.DictPlugin;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.NetUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * Popup window attached above the reader page; most menu actions are reported as integer ids
 * through OnHighlightClickListener instead of being handled here.
 */
@SuppressLint("ViewConstructor")
public class WindowReadHighlight extends AbsWindow {
    /**
     * Where the menu sits relative to the anchor: prepareOpenAnimation picks the pop animation
     * from it and setParams' layout pass turns it into a top margin, with any value other than TOP
     * or BOTTOM treated as vertically centered.
     */
    public static final int     SHOW_WINDOW_POS_TOP               = 0;
    public static final int     SHOW_WINDOW_POS_BOTTOM            = 1;
    public static final int     SHOW_WINDOW_POS_MIDDLE            = 2;

    /**
     * Tag values put on baiduView and baikeView in build, so a single dictClickListener can tell
     * the two dictionary buttons apart by reading the view tag.
     */
    public static final int     DICT_BAIKE_FLAG                   = 3;
    public static final int     DICT_ICIBA_FLAG                   = 4;
    public static final int     DICT_YD_FLAG                      = 5;

    // INSTALLED, IS UPDATEING, UNINSTALL
    public static final int     DICT_STATUS_INSTALLED_OLD         = 3;
    /**
     * Result codes of checkDictInstallStatus; build shows or hides the dictionary entry, its point
     * marker and baiduView according to which of these is current.
     */
    public static final int     DICT_STATUS_INSTALLED             = 4;
    public static final int     DICT_STATUS_UPDATE                = 2;
    public static final int     DICT_STATUS_UNINSTALL             = 1;

    // 菜单高
    private static final int    MENU_HEIGHT_DP                    = 68;
    // 引导动画时长
    private static final int    GUIDE_ANIM_DURATION               = 1000;
    // 拾色面板显示动画时长
    private static final int    COLOR_SET_ANIM_DURATION           = 400;

    /**
     * Pixel height of MENU_HEIGHT_DP, recomputed in setParams and used only for the fallback top
     * position there; the constructor keeps its own copy in menuHeight.
     */
    int                         menuHeightPx;
    /**
     * True when no dictionary plugin was found, and also set to true after any translate callback
     * finishes, whether it succeeded or failed; its value at layout time is handed to
     * layoutListener.
     */
    boolean                     dictNotInstalled;

    /**
     * Static, so it is shared by every instance and overwritten each time a window is constructed;
     * build reads whatever value the most recent constructor left.
     */
    public static int           mInstallDictStatus;
    View                        menuView;

    /**
     * One of the SHOW_WINDOW_POS_* values; set in the constructor and replaced again by setParams.
     */
    int                         showPosition;
    DictHighlightLinearLayout   midMenuLayout;
    ShowGuideListener           layoutListener;
    /**
     * Initial, viewport and maximum widths filled in by setParams; only maxWidth is read back, as
     * the cap when showColorPanel widens the menu.
     */
    int                         initialWidth;
    /**
     * Menu reference y in window pixels, taken from the anchor in setParams and clamped to the
     * middle of the window when it falls outside it.
     */
    int                         topPosition;
    int                         viewportWidth;
    int                         maxWidth;
    ScrollView                  dictScrollView;
    View                        dictByView;
    LinearLayout                dictContentContainer;
    Animation                   popAnimation;
    View                        dictSearchLayout;

    /**
     * Inner padding for an unselected color swatch; updateColorSelection swaps in
     * selectedColorPadding for the chosen one, so the swatch size shows the selection.
     */
    public final int            defalutColorPadding               = APP.getResources()
            .getDimensionPixelOffset(R.dimen.highlight_color_padding);
    public final int            selectedColorPadding              = APP.getResources()
            .getDimensionPixelOffset(R.dimen.highlight_color_selected_padding);

    private TextView            baikeView, baiduView, dictByText;
    private ImageView           panView;
    private HorizontalScrollView iconScrollView;
    private LinearLayout        iconContainer;
    private ImageView           colorSelectorView;
    private RelativeLayout      colorLayout;
    private ImageView           orangeColorView;
    private ImageView           greenColorView;
    private ImageView           blueColorView;
    private ImageView           purpleColorView;
    private TextView            lineClearView;
    private RelativeLayout      dictEntryLayout;
    private TextView            dictEntryText;
    private TextView            noteView;
    private TextView            copyView;
    private TextView            shareView;
    private TextView            errorView;
    private TextView            dictTitleView;
    private View                dictPointView;
    /**
     * Current highlight color as a packed int; menuClickListener and updateColorSelection compare
     * it against four fixed values and treat anything else as orange.
     */
    private int                 paintColor;
    private TwoPointF           anchorPoint;
    private int                 pageIndex;
    private int                 anchorCenterY;
    private boolean             showRubber;
    /**
     * Set only by the seven-argument constructor; when true and the rubber is off, the line/clear
     * button reports MENU_ID_COLOR_LINE instead of a color id.
     */
    private boolean             lineMode;
    private boolean             errorEnabled;
    private boolean             dictGuideShown;
    /**
     * True while the guide slide animation runs; the touch overrides use it to stop touches from
     * reaching the icons mid-animation.
     */
    private boolean             animating;
    private View.OnClickListener dictClickListener;
    private ParagraphExpression paragraphExpression;
    private ParagraphExpressionManager.EmojiClickListener expressionClickListener;
    private OnHighlightClickListener highlightClickListener;
    private int                 pageCount;
    private int                 menuHeight;
    private View                placeholderView;

    /**
     * Delegates to the main constructor, keeping only the error-report flag from the last two
     * booleans; lineMode stays false.
     */
    public WindowReadHighlight(Context context, TwoPointF anchorPoint, int pageIndex, int pageWidth, int pageHeight,
                               int lineHeight, int showWindowPosition, boolean unused, boolean isShowError) {
        this(context, anchorPoint, pageIndex, pageWidth, pageHeight, lineHeight, showWindowPosition, isShowError);
    }

    /**
     * Delegates with error reporting enabled, then turns on line mode, which the line/clear button
     * reads when it is clicked.
     */
    public WindowReadHighlight(Context context, TwoPointF anchorPoint, int pageIndex, int pageWidth, int pageHeight,
                               int lineHeight, int showWindowPosition) {
        this(context, anchorPoint, pageIndex, pageWidth, pageHeight, lineHeight, showWindowPosition, true);
        // 划线标注
        lineMode = true;
    }

    /**
     * Stores the anchor and page data, converts the menu height to pixels and runs the dictionary
     * check. The check must finish before build(), which reads mInstallDictStatus.
     */
    public WindowReadHighlight(Context context, TwoPointF anchorPoint, int pageIndex, int pageWidth, int pageHeight,
                               int lineHeight, int showWindowPosition, boolean isShowError) {
        super(context);
        // 基准点
        this.anchorPoint = anchorPoint;
        // 页码
        this.pageIndex = pageIndex;
        // 页数
        this.pageCount = pageHeight;
        menuHeight = Util.dipToPixel(APP.getAppContext(), MENU_HEIGHT_DP);
        // 按压中心
        anchorCenterY = (int) (anchorPoint.mPoint1.y + menuHeight / 2);
        this.showPosition = showWindowPosition;

        // Sets both mInstallDictStatus and dictNotInstalled before any layout exists.
        checkDictInstallStatus();

        // 是否启用纠错监测
        this.errorEnabled = isShowError;
    }

    /**
     * Creates the whole view tree. It reads dictClickListener and showRubber, so setDictListener
     * and setShowRubber must be called first; setParams, bindParagraphExpressions and setDictText
     * work on views created here and must come after it.
     */
    @Override
    public void build(int animationIn) {
        super.build(animationIn);

        // Default pop animation; prepareOpenAnimation below replaces it for TOP and BOTTOM
        // positions, so only MIDDLE keeps this one.
        popAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_dict_pop_open_top);
        popAnimation.setDuration(300);

        // Turns off the base window's own enter and exit animation.
        disableAnimation();

        menuView = RelativeLayout.inflate(getContext(), R.layout.read_highlight_menu, null);
        // Kept invisible until setParams' layout pass has set the real top margin, so the menu
        // never shows at its unpositioned place.
        menuView.setVisibility(View.INVISIBLE);

        // 高度
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, menuHeight);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        menuView.setLayoutParams(lp);

        // 按压的卡片
        panView = menuView.findViewById(R.id.tex_read_highlight_pan);
        // 拓展图标
        iconScrollView = menuView.findViewById(R.id.highlight_icon_scroll_layout);
        iconContainer = menuView.findViewById(R.id.highlight_icon_scroll_inner);
        // 拾色器
        colorSelectorView = menuView.findViewById(R.id.highlight_color_selector);
        // 颜色选择卡片
        colorLayout = menuView.findViewById(R.id.color_layout);
        orangeColorView = menuView.findViewById(R.id.tex_read_highlight_orange);
        greenColorView = menuView.findViewById(R.id.tex_read_highlight_green);
        blueColorView = menuView.findViewById(R.id.tex_read_highlight_blue);
        purpleColorView = menuView.findViewById(R.id.tex_read_highlight_purple);
        // 清除划线
        lineClearView = menuView.findViewById(R.id.tex_read_highlight_line_clear);
        // 笔记
        noteView = menuView.findViewById(R.id.tex_read_highlight_note);
        // 复制
        copyView = menuView.findViewById(R.id.tex_read_highlight_copy);
        // 纠错
        errorView = menuView.findViewById(R.id.tex_read_highlight_err);
        // 分享
        shareView = menuView.findViewById(R.id.tex_read_highlight_share);
        // 词典条目
        dictEntryLayout = menuView.findViewById(R.id.tex_read_highlight_dict_layout);
        // 词典提示标记
        dictPointView = menuView.findViewById(R.id.tex_read_highlight_dict_point);
        // 词典
        dictEntryText = menuView.findViewById(R.id.tex_read_highlight_dict);
        // 百科
        baikeView = menuView.findViewById(R.id.tex_read_highlight_baike);

        //////////////////////////////// 中部浮层词典相关
        midMenuLayout = menuView.findViewById(R.id.layout_read_hight_mid);
        dictScrollView = menuView.findViewById(R.id.dict_scroll);
        dictContentContainer = menuView.findViewById(R.id.layout_dict);
        dictTitleView = menuView.findViewById(R.id.dict_title);
        dictSearchLayout = menuView.findViewById(R.id.dict_search_rl);
        baiduView = menuView.findViewById(R.id.dict_baidu);
        dictByView = menuView.findViewById(R.id.dict_by);
        dictByText = dictByView.findViewById(R.id.dict_text);
        // The listener only records the click, but having one makes the view consume taps so they
        // don't reach the views behind it.
        dictByView.setOnClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Note and share icons are forced to 20dp square bounds whatever the drawable's size, so
        // both icons line up above their labels.
        int iconSize = Util.dipToPixel(getContext(), 20);

        Drawable dra = getResources().getDrawable(R.drawable.icon_hignlight_idea2);
        dra.setBounds(0, 0, iconSize, iconSize);
        noteView.setCompoundDrawables(null, dra, null, null);

        Drawable shareDra = getResources().getDrawable(R.drawable.icon_hignlight_share2);
        shareDra.setBounds(0, 0, iconSize, iconSize);
        shareView.setCompoundDrawables(null, shareDra, null, null);

        // 扩展菜单
        List<ParagraphEmoji> emojiList = ParagraphEmoji.getEmojiList();
        if (emojiList != null) {
            // Walks the list from the end and inserts each view at index 0, so the row ends up in
            // list order: for [A, B, C], C is added, then B before it, then A, giving A, B, C.
            for (int i = emojiList.size() - 1; i >= 0; i--) {
                ParagraphEmoji emoji = emojiList.get(i);
                // Invalid emojis get no view, so bindEmojiNums later finds no tagged view for them
                // and skips them.
                if (emoji.isValid()) {
                    EmojiLayout emojiLayout = new EmojiLayout(iconContainer.getContext());
                    emojiLayout.bindEmoji(emoji);
                    emojiLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View emojiView) {
                            // 快速阻断
                            if (PluginRely.inQuickClick(600)) {
                                SensorsDataAutoTrackHelper.trackViewOnClick(emojiView);
                                return;
                            }
                            // 没有收集项
                            if (paragraphExpression == null) {
                                SensorsDataAutoTrackHelper.trackViewOnClick(emojiView);
                                return;
                            }
                            // 检查网络
                            if (!NetUtil.isNetworkAvailable()) {
                                // The toast text reports a network error to the user.
                                PluginRely.showToast("网络异常");
                                SensorsDataAutoTrackHelper.trackViewOnClick(emojiView);
                                return;
                            }

                            // 取消上一次样式
                            ParagraphExpression.EmojiNum activeClick = paragraphExpression.getActiveEmojiNum();
                            if (activeClick != null) {
                                // 同一个表情
                                if (activeClick.mEmoji == emoji && activeClick.userNum > 0) {
                                    SensorsDataAutoTrackHelper.trackViewOnClick(emojiView);
                                    return;
                                } else {
                                    // 清除上一次点击的样式
                                    activeClick.clickNum -= activeClick.userNum;
                                    activeClick.userNum = 0;
                                    // 取消选中
                                    paragraphExpression.mActiveEmojiId = 0;
                                }
                            }

                            // 计数+1
                            ParagraphExpression.EmojiNum emojiNum = paragraphExpression.getEmojiNum(emoji.id);
                            emojiNum.clickNum++;
                            emojiNum.userNum++;
                            paragraphExpression.mActiveEmojiId = emoji.id;

                            // Plays the icon animation on the tapped view's image, which is why
                            // the row and each layout turn off child clipping.
                            MineRely.animEmojiIcon(((EmojiLayout) emojiView).emojiImageView);
                            // 点击统计
                            try {
                                JSONObject object = new JSONObject();
                                object.put("block", "item");
                                object.put("position", "阅读页长按提示");
                                object.put("button", emoji.desc);
                                SensorsDataHelper.trackWithPageCheck("click_Item", object);
                            } catch (Exception ex) {
                            }

                            // No null check, so setOnParagraphExpressionClickListener must be
                            // called before a user can tap an emoji.
                            expressionClickListener.onEmojiClick(emojiView, paragraphExpression, emoji);
                            // Redraws every count, showing both the decrement on the old emoji and
                            // the increment on the new one.
                            bindEmojiNums();
                            SensorsDataAutoTrackHelper.trackViewOnClick(emojiView);
                        }
                    });
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                            Util.dipToPixel2(40), ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Each emoji cell is 40dp wide; index 0 gives the ordering explained at the
                    // loop.
                    iconContainer.addView(emojiLayout, 0, layoutParams);

                    // Lets children draw outside their bounds, so an emoji animating past its cell
                    // is not cut off.
                    iconContainer.setClipChildren(false);
                }
            }
        }

        // 设置基本参数
        midMenuLayout.setAnchorPoint(anchorPoint);
        // 拦截点击
        dictSearchLayout.setOnClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        baiduView.setText(R.string.high_line_dict_baidu);
        // Tag values let dictClickListener tell the two buttons apart; the listener is attached
        // only if it was set before build.
        baiduView.setTag(DICT_YD_FLAG);
        baikeView.setTag(DICT_BAIKE_FLAG);
        if (dictClickListener != null) {
            baiduView.setOnClickListener(dictClickListener);
            baikeView.setOnClickListener(dictClickListener);
        }

        // 划线按钮
        if (showRubber) {
            lineClearView.setText(APP.getString(R.string.read_clear));
            Drawable rubberDra = getResources().getDrawable(R.drawable.icon_hignlight_rubber);
            lineClearView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, rubberDra, null, null);
        } else {
            lineClearView.setText(APP.getString(R.string.read_line));
            Drawable lineDra = getResources().getDrawable(R.drawable.icon_hignlight_line);
            lineClearView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, lineDra, null, null);
        }

        // INSTALLED hides the entry and its marker and shows baiduView; the addFeatureTask call
        // runs only in this branch.
        if (mInstallDictStatus == DICT_STATUS_INSTALLED) { // 安装好了
            TaskMgr.getInstance().addFeatureTask(1);

            dictEntryLayout.setVisibility(View.GONE);
            dictEntryText.setVisibility(View.GONE);
            dictPointView.setVisibility(View.GONE);
            baiduView.setVisibility(View.VISIBLE);
        } else if (mInstallDictStatus == DICT_STATUS_INSTALLED_OLD
                || mInstallDictStatus == DICT_STATUS_UPDATE) {
            // 未安装新版词典
            // 显示引导
            dictEntryText.setVisibility(View.VISIBLE);
            dictPointView.setVisibility(View.VISIBLE);
            baiduView.setVisibility(View.VISIBLE);
        } else {
            dictEntryText.setVisibility(View.VISIBLE);
            dictPointView.setVisibility(View.GONE);
            baiduView.setVisibility(View.GONE);
        }

        // The selector starts hidden; showColorPanel hides it too, so in the shown code it never
        // becomes visible.
        hideColorSelector();

        prepareOpenAnimation();

        //////////////////////// 绑定点击事件
        panView.setOnClickListener(menuClickListener);
        // 拾色器
        colorSelectorView.setOnClickListener(menuClickListener);
        orangeColorView.setOnClickListener(menuClickListener);
        greenColorView.setOnClickListener(menuClickListener);
        blueColorView.setOnClickListener(menuClickListener);
        purpleColorView.setOnClickListener(menuClickListener);

        lineClearView.setOnClickListener(menuClickListener);
        dictEntryLayout.setOnClickListener(menuClickListener);
        noteView.setOnClickListener(menuClickListener);
        copyView.setOnClickListener(menuClickListener);
        errorView.setOnClickListener(menuClickListener);
        shareView.setOnClickListener(menuClickListener);

        // The menu joins the window's view tree only after all bindings are done.
        addRoot(menuView);

        // Hidden here instead of in the constructor because errorView only exists after inflation;
        // hideError can also hide it later.
        if (!errorEnabled) {
            errorView.setVisibility(View.GONE);
        }

        showGuideAnimation();
    }

    /**
     * One-time hint that slides the icon row left and back to show it can scroll. The flag is
     * stored only when the animation ends, so if the row does not overflow it is checked again at
     * every build.
     */
    private void showGuideAnimation() {
        animating = false;
        boolean showed = SPHelperTemp.getInstance().getBoolean("guideHighlight", false);
        if (!showed) {
            // Posted so it runs after layout, when the row and its scroll view have real widths.
            lineClearView.post(new Runnable() {

                @Override
                public void run() {
                    LinearLayout iconLayout = (LinearLayout) lineClearView.getParent();
                    HorizontalScrollView iconScroll = (HorizontalScrollView) iconLayout.getParent();
                    // How far the row overflows; e.g. a 900 px row in a 600 px scroll view gives
                    // 300, so the row slides to -300 and back within GUIDE_ANIM_DURATION.
                    float distance = iconLayout.getWidth() - iconScroll.getWidth();

                    if (distance > 0) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(iconLayout,
                                "translationX", 0, -distance, 0);
                        animator.setDuration(GUIDE_ANIM_DURATION);
                        animator.addListener(new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                animating = false;
                                // 已经曝光过了
                                SPHelperTemp.getInstance().setBoolean("guideHighlight", true);
                            }
                        });
                        animator.start();
                        // Set after start; the touch overrides then block touches until
                        // onAnimationEnd clears it.
                        animating = true;
                    }
                }
            });
        }
    }

    /**
     * Called from build; TOP loads the bottom-anchored pop, BOTTOM the top-anchored one, both
     * lasting 300 ms. The position is also handed to midMenuLayout.
     */
    final void prepareOpenAnimation() {
        midMenuLayout.setShowPosition(showPosition);

        if (showPosition == SHOW_WINDOW_POS_TOP) {
            popAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_dict_pop_open_bottom);
            popAnimation.setDuration(300);
        } else if (showPosition == SHOW_WINDOW_POS_BOTTOM) {
            popAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_dict_pop_open_top);
            popAnimation.setDuration(300);
        }
    }

    /**
     * Prefers the newer dictionary plugin. It counts as installed only if the plugin reports
     * installed and its plugin.meta file exists, and it is downgraded to UPDATE when a newer
     * version is being downloaded. Only if it is not found is the older plugin checked.
     */
    private void checkDictInstallStatus() {
        mInstallDictStatus = DICT_STATUS_UNINSTALL;
        // 先判断Dict2是否安装
        Dict2Plugin dict2Plugin = (Dict2Plugin) PluginFactory.createPlugin("plugin_dict2");
        if (dict2Plugin != null && dict2Plugin.isInstall(0, false)
                && FILE.isExist(PluginUtil.getPlugDir("plugin_dict2") + "plugin.meta")) {
            mInstallDictStatus = DICT_STATUS_INSTALLED;

            // Stored version as float against the newest as double; a missing preference reads as
            // 0.0, so any published version counts as newer.
            float currentVersin = SPHelperTemp.getInstance().getFloat("plugin_dict2_version", 0.0f);
            double newestVersion = PluginUtil.getPluginNewestVersion("plugin_dict2");
            if (currentVersin < newestVersion) {
                String path = FileDownloadConfig.getDownloadFullPath("plugin_dict2");
                // UPDATE needs all three: the stored version is behind, a download task exists for
                // the plugin's path, and the plugin itself says it needs that version.
                if (FileDownloadManager.getInstance().getTask(path) != null) {
                    if (dict2Plugin.needUpdate(newestVersion)) {
                        // 更新中
                        mInstallDictStatus = DICT_STATUS_UPDATE;
                    }
                }
            }
        }
        // Only reached when the newer plugin is absent; the older one must report installed and
        // have its plugin.meta file.
        if (mInstallDictStatus == DICT_STATUS_UNINSTALL) {
            // 再判断Dict是否安装
            PluginBase dictPlugin = (DictPlugin) PluginFactory.createPlugin("plugin_dict");
            if (dictPlugin != null
                    && FILE.isExist(PluginUtil.getPlugDir("plugin_dict") + "plugin.meta")
                    && dictPlugin.isInstall(0, false)) {
                // Still reads the newer plugin's stored version; e.g. a stored 0.0 against a
                // newest 2.0 gives INSTALLED_OLD, while a stored version at or past the newest
                // gives INSTALLED.
                float currentVersion = SPHelperTemp.getInstance().getFloat("plugin_dict2_version", 0.0f);
                if (currentVersion < PluginUtil.getPluginNewestVersion("plugin_dict2")) {
                    // Dict已经安装
                    mInstallDictStatus = DICT_STATUS_INSTALLED_OLD;
                } else {
                    mInstallDictStatus = DICT_STATUS_INSTALLED;
                }
            }
        }

        // 未安装
        if (DICT_STATUS_UNINSTALL == mInstallDictStatus) {
            dictNotInstalled = true;
        } else {
            dictNotInstalled = false;
        }
    }

    /**
     * Turns the tapped view into a menu id and reports it. Color taps first update paintColor and
     * the swatches, so the listener sees the new color. An unknown id falls back to MENU_ID_PAN.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            int id = v.getId();

            int menuId = OnHighlightClickListener.MENU_ID_PAN;
            if (id == R.id.tex_read_highlight_pan) {
                menuId = OnHighlightClickListener.MENU_ID_PAN;
            } else if (id == R.id.highlight_color_selector) {
                updateColorSelection();
                showColorPanel();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            } else if (id == R.id.tex_read_highlight_orange) {
                // The four color branches set paintColor to the same constants that
                // updateColorSelection and the line/clear switch compare against.
                paintColor = -36352;
                updateColorSelection();
                menuId = OnHighlightClickListener.MENU_ID_COLOR_ORGANGE;
            } else if (id == R.id.tex_read_highlight_green) {
                paintColor = -11093194;
                updateColorSelection();
                menuId = OnHighlightClickListener.MENU_ID_COLOR_GREEN;
            } else if (id == R.id.tex_read_highlight_blue) {
                paintColor = -12408335;
                updateColorSelection();
                menuId = OnHighlightClickListener.MENU_ID_COLOR_BLUE;
            } else if (id == R.id.tex_read_highlight_purple) {
                paintColor = -6004769;
                updateColorSelection();
                menuId = OnHighlightClickListener.MENU_ID_COLOR_PURPLE;
            } else if (id == R.id.tex_read_highlight_line_clear) {
                if (showRubber) {
                    menuId = OnHighlightClickListener.MENU_ID_RUBBER;
                } else {
                    if (lineMode) {
                        menuId = OnHighlightClickListener.MENU_ID_COLOR_LINE;
                    } else {
                        switch (paintColor) {
                            case -11093194: // 绿色
                                menuId = OnHighlightClickListener.MENU_ID_COLOR_GREEN;
                                break;
                            case -12408335: // 蓝色
                                menuId = OnHighlightClickListener.MENU_ID_COLOR_BLUE;
                                break;
                            case -6004769: // 紫色
                                menuId = OnHighlightClickListener.MENU_ID_COLOR_PURPLE;
                                break;
                            default: // 橙色
                                menuId = OnHighlightClickListener.MENU_ID_COLOR_ORGANGE;
                                break;
                        }
                    }
                }
            } else if (id == R.id.tex_read_highlight_dict_layout) {
                menuId = OnHighlightClickListener.MENU_ID_DICT;
            } else if (id == R.id.tex_read_highlight_note) {
                menuId = OnHighlightClickListener.MENU_ID_NOTE;
            } else if (id == R.id.tex_read_highlight_copy) {
                menuId = OnHighlightClickListener.MENU_ID_COPY;
            } else if (id == R.id.tex_read_highlight_share) {
                menuId = OnHighlightClickListener.MENU_ID_SHARE;
            } else if (id == R.id.tex_read_highlight_err) {
                menuId = OnHighlightClickListener.MENU_ID_ERROR;
            }

            // No null check, so setListener must be called before the menu can be tapped.
            highlightClickListener.onClick(menuId);

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * 更新颜色选择面板
     */
    private void updateColorSelection() {
        // 清除所有面板的状态
        // 橙色
        orangeColorView.setSelected(false);
        orangeColorView.setPadding(defalutColorPadding, defalutColorPadding, defalutColorPadding, defalutColorPadding);
        // 绿色
        greenColorView.setSelected(false);
        greenColorView.setPadding(defalutColorPadding, defalutColorPadding, defalutColorPadding, defalutColorPadding);
        // 蓝色
        blueColorView.setSelected(false);
        blueColorView.setPadding(defalutColorPadding, defalutColorPadding, defalutColorPadding, defalutColorPadding);
        // 紫色
        purpleColorView.setSelected(false);
        purpleColorView.setPadding(defalutColorPadding, defalutColorPadding, defalutColorPadding, defalutColorPadding);

        // 设置面板状态
        switch (paintColor) {
            case -12408335: // 蓝色
                blueColorView.setSelected(true);
                blueColorView.setPadding(selectedColorPadding, selectedColorPadding, selectedColorPadding, selectedColorPadding);
                break;
            case -6004769: // 紫色
                purpleColorView.setSelected(true);
                purpleColorView.setPadding(selectedColorPadding, selectedColorPadding, selectedColorPadding, selectedColorPadding);
                break;
            case -11093194: // 绿色
                greenColorView.setSelected(true);
                greenColorView.setPadding(selectedColorPadding, selectedColorPadding, selectedColorPadding, selectedColorPadding);
                break;
            default: // 橙色
                orangeColorView.setSelected(true);
                orangeColorView.setPadding(selectedColorPadding, selectedColorPadding, selectedColorPadding, selectedColorPadding);
                break;
        }
    }

    /**
     * 隐藏拾色器
     */
    private void hideColorSelector() {
        colorSelectorView.setVisibility(GONE);
    }

    /**
     * 显示颜色选择面板
     */
    private void showColorPanel() {
        colorSelectorView.setVisibility(GONE);
        colorLayout.setVisibility(VISIBLE);

        // 初始化动画值
        orangeColorView.setVisibility(VISIBLE);
        greenColorView.setVisibility(INVISIBLE);
        blueColorView.setVisibility(INVISIBLE);
        purpleColorView.setVisibility(INVISIBLE);

        DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
        // One slot is a swatch diameter plus its left margin; four slots are added to the width
        // and capped at maxWidth, which setParams must have set.
        float animOffsetPadding = APP.getResources().getDimensionPixelSize(R.dimen.highlight_color_diameter)
                + APP.getResources().getDimensionPixelSize(R.dimen.highlight_color_margin_left);
        // 拓展整体宽度
        ViewGroup.LayoutParams lp = menuView.getLayoutParams();
        if (lp != null) {
            lp.width = Math.min((int) (lp.width + animOffsetPadding * 4), maxWidth);
            menuView.setLayoutParams(lp);
        }

        // 记录动画状态，颜色图标出现顺序
        boolean[] animateColorState = new boolean[]{
                false, false, false, false,
        };

        // 橙色颜色初始化
        ObjectAnimator oranageAnimator = ObjectAnimator.ofFloat(orangeColorView, "alpha", 0, 1);
        oranageAnimator.setInterpolator(decelerateInterpolator);
        oranageAnimator.setDuration(100);
        // 绿色颜色初始化
        ObjectAnimator greenAnimator = ObjectAnimator.ofFloat(greenColorView, "translationX", -animOffsetPadding, 0);
        greenAnimator.setInterpolator(decelerateInterpolator);
        greenAnimator.setDuration(100);
        // 蓝色颜色初始化
        ObjectAnimator blueAnimator = ObjectAnimator.ofFloat(blueColorView, "translationX", -animOffsetPadding, 0);
        blueAnimator.setInterpolator(decelerateInterpolator);
        blueAnimator.setDuration(100);
        // 紫色颜色初始化
        ObjectAnimator purpleAnimator = ObjectAnimator.ofFloat(purpleColorView, "translationX", -animOffsetPadding, 0);
        purpleAnimator.setInterpolator(decelerateInterpolator);
        purpleAnimator.setDuration(100);

        // 图标平移动画
        ObjectAnimator lineAnimator = ObjectAnimator.ofFloat(lineClearView, "translationX", -animOffsetPadding * 4, 0);
        ObjectAnimator copyAnimator = ObjectAnimator.ofFloat(copyView, "translationX", -animOffsetPadding * 4, 0);
        ObjectAnimator errorAnimator = ObjectAnimator.ofFloat(errorView, "translationX", -animOffsetPadding * 4, 0);

        AnimatorSet colorAnimatorSet = new AnimatorSet();
        colorAnimatorSet.setDuration(COLOR_SET_ANIM_DURATION);
        colorAnimatorSet.setInterpolator(decelerateInterpolator);

        // The dictionary entry and encyclopedia buttons only animate when visible, since hidden
        // views take no space.
        AnimatorSet.Builder builder = colorAnimatorSet.play(lineAnimator).with(copyAnimator);
        if (dictEntryLayout.getVisibility() == View.VISIBLE) {
            builder.with(ObjectAnimator.ofFloat(dictEntryLayout, "translationX", -animOffsetPadding * 4, 0));
        }
        if (baikeView.getVisibility() == View.VISIBLE) {
            builder.with(ObjectAnimator.ofFloat(baikeView, "translationX", -animOffsetPadding * 4, 0));
        }
        builder.with(errorAnimator);
        // Per-frame trigger: orange starts on the first frame, then green after fraction 0.25,
        // blue after 0.5 and purple after 0.75. The else-if chain starts at most one swatch per
        // frame, so a frame jumping from 0.2 to 0.8 starts green, and blue and purple follow on
        // later frames.
        lineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                if (!animateColorState[0]) {
                    animateColorState[0] = true;
                    oranageAnimator.start();
                    orangeColorView.setVisibility(VISIBLE);
                } else if (!animateColorState[1] && fraction > 0.25) {
                    animateColorState[1] = true;
                    greenAnimator.start();
                    greenColorView.setVisibility(VISIBLE);
                } else if (!animateColorState[2] && fraction > 0.5) {
                    animateColorState[2] = true;
                    blueAnimator.start();
                    blueColorView.setVisibility(VISIBLE);
                } else if (!animateColorState[3] && fraction > 0.75) {
                    animateColorState[3] = true;
                    purpleAnimator.start();
                    purpleColorView.setVisibility(VISIBLE);
                }
            }
        });

        colorAnimatorSet.start();
    }

    /**
     * 设置菜单位置参数
     */
    public void setParams(final int readContentLeft, final int readContentTop, final int readContentHeight,
                          final int readContentWidth, final TwoPointF anchorPoint, final int windowWidth,
                          final int windowHeight, final int showPosition, final int pageWidth,
                          final int pageHeight) {
        viewportWidth = readContentLeft;
        maxWidth = readContentHeight;
        initialWidth = readContentHeight;

        menuHeightPx = Util.dipToPixel(APP.getAppContext(), MENU_HEIGHT_DP);
        // Uses the constructor's menuHeight; a result outside 0..windowHeight falls back to
        // centering, e.g. a 1920 px window and a 204 px menu give (1920 - 204) >> 1 = 858.
        float top = anchorPoint.mPoint1.y + menuHeight / 2;
        // 无效
        if (top < 0 || top > windowHeight) {
            top = (windowHeight - menuHeightPx) >> 1;
        }
        topPosition = (int) top;
        this.showPosition = showPosition;

        final ViewTreeObserver viewTreeObserver = dictContentContainer.getViewTreeObserver();
        // The listener removes itself on its first call, so positioning happens once even if
        // layout runs again.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // 只处理一次布局
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                }

                // 依据显示位置确定菜单纵向位置
                ViewGroup.LayoutParams params = menuView.getLayoutParams();
                if (params instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams menuParams = (RelativeLayout.LayoutParams) params;
                    int height = menuView.getHeight();
                    int menuTop;
                    // TOP puts the menu's bottom at topPosition, clamped to 0: topPosition 200 and
                    // height 300 give 0. BOTTOM puts its top there, clamped so it fits:
                    // topPosition 1800, height 300 and window 1920 give 1620.
                    if (showPosition == SHOW_WINDOW_POS_TOP) {
                        menuTop = Math.max(0, topPosition - height);
                    } else if (showPosition == SHOW_WINDOW_POS_BOTTOM) {
                        menuTop = Math.min(topPosition, windowHeight - height);
                    } else {
                        menuTop = (windowHeight - height) >> 1;
                    }
                    menuParams.topMargin = menuTop;
                    menuView.setLayoutParams(menuParams);
                }

                // Passes the current dictNotInstalled value and the menu root, which it uses to
                // lay out its guide.
                if (layoutListener != null) {
                    layoutListener.onGlobalLayoutCompleted(dictNotInstalled, menuView);
                }

                // 可见性
                menuView.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Needed before any emoji tap, which calls it without a null check.
     */
    public void setOnParagraphExpressionClickListener(ParagraphExpressionManager.EmojiClickListener listener) {
        this.expressionClickListener = listener;
    }

    /**
     * Stores the paragraph's counts and writes them into the emoji row right away, so it must
     * follow build.
     */
    public void bindParagraphExpressions(ParagraphExpression expression) {
        this.paragraphExpression = expression;
        // 收集项数量
        bindEmojiNums();
    }

    /**
     * Finds each emoji's view by the "emoji_" + id tag set in bindEmoji. Emojis with no view or no
     * count entry are skipped.
     */
    private void bindEmojiNums() {
        if (paragraphExpression == null) return;
        List<ParagraphEmoji> emojiList = ParagraphEmoji.getEmojiList();
        if (emojiList == null) return;
        for (ParagraphEmoji emoji : emojiList) {
            EmojiLayout emojiLayout = (EmojiLayout) iconContainer.findViewWithTag("emoji_" + emoji.id);
            if (emojiLayout == null) continue;
            ParagraphExpression.EmojiNum emojiNum = paragraphExpression.getEmojiNum(emoji.id);
            if (emojiNum == null) continue;
            emojiLayout.bindEmojiNum(emojiNum);
        }
    }

    /**
     * Left empty, so the base window plays no extra enter or close effect.
     */
    @Override
    public void onEnterAnimation() {

    }

    @Override
    public void onCloseAnimation() {
    }

    /**
     * Window coordinates of the dictionary search area as an {x, y} pair; both are zero if it has
     * not been laid out.
     */
    public int[] getNoteLocationOnScreen() {
        int[] location = new int[2];
        dictSearchLayout.getLocationInWindow(location);
        return location;
    }

    /**
     * Read in build for the label and icon, and again at click time, so it should be set before
     * build.
     */
    public void setShowRubber(boolean b) {
        showRubber = b;
    }

    /**
     * Turning the guide off also stores the "guideDict" preference as true; turning it on only
     * updates the field.
     */
    public void setDictGuide(boolean show) {
        if (!show) {
            SPHelperTemp.getInstance().setBoolean("guideDict", true);
        }
        dictGuideShown = show;
    }

    public void setDictListener(View.OnClickListener listener) {
        dictClickListener = listener;
    }

    /**
     * Uses the newer plugin's dictionary only when that plugin reports installed; otherwise it
     * passes null and takes the built-in path.
     */
    public void setDictText(String word) {
        Dict2Plugin dict2Plugin = (Dict2Plugin) PluginFactory.createPlugin("plugin_dict2");
        setDictText(word, dict2Plugin != null && dict2Plugin.isInstall(0, false) ? dict2Plugin.getDict() : null);
    }

    /**
     * A null dictionary means the DictWrapper lookup, the default source label and iciba-style
     * formatting without example sentences. The label chosen here is what showDictResult later
     * checks for "百科".
     */
    public void setDictText(String word, PluginRely.IDict dict) {
        String supportBy = dict == null ? PluginRely.getAppContext().getString(R.string.high_line_dict_by)
                : dict.translateSupportBy();
        baiduView.setText(dict == null ? R.string.high_line_dict_baidu : R.string.yd_more_translate);
        DictTranslateWordListener listener = new DictTranslateWordListener(word);
        listener.setIsCiBa(dict == null);
        listener.setSupportBy(supportBy);
        if (dict == null) {
            DictWrapper.translateWord(word, listener);
        } else {
            dict.translateWord(word, listener);
        }
    }

    /**
     * Read by updateColorSelection and by the line/clear button, so it should be set before the
     * color panel opens.
     */
    public void setPaintColor(int color) {
        paintColor = color;
    }

    public void setListener(OnHighlightClickListener listener) {
        highlightClickListener = listener;
    }

    public void setSelfOnGlobalLayoutListener(ShowGuideListener listener) {
        layoutListener = listener;
    }

    public void hideShare() {
        shareView.setVisibility(View.GONE);
    }

    public void hideError() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Bounds of the menu in its parent's coordinates; x and y must be in the same coordinates, and
     * are truncated to int before the test.
     */
    @Override
    public boolean contains(float x, float y) {
        Rect rect = new Rect(menuView.getLeft(), menuView.getTop(),
                menuView.getRight(), menuView.getBottom());
        return rect.contains((int) x, (int) y);
    }

    /**
     * While the guide animation runs, every touch is taken from the children, so icons can't be
     * tapped mid-slide.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (animating) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * During the guide animation, touches inside the menu are consumed here; touches outside go on
     * to the base window's handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (animating) {
            if (contains(event.getX(), event.getY())) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Called once from setParams' layout pass with the dictionary-missing flag and the menu root.
     */
    public interface ShowGuideListener {
        void onGlobalLayoutCompleted(boolean dictUninstall, View root);
    }

    /**
     * One instance per lookup, holding the looked-up word and the source label. Its callbacks
     * write entries into dictContentContainer and then reveal the result views.
     */
    public class DictTranslateWordListener implements TranslateWordListener {
        private String word;
        private boolean isCiBa; // 是否为iciba词典
        private String supportBy; // 翻译后面的By词典支持

        public DictTranslateWordListener(String word) {
            this.word = word;
        }

        /**
         * A failed lookup marks the dictionary as unavailable, asks for a new layout and logs the
         * failure event with 0.
         */
        @Override
        public void TranslateError() {
            dictNotInstalled = true;
            dictEntryLayout.requestLayout();

            BEvent.event("auto_exp", 0);
        }

        /**
         * Adds spelling items first, then a divider, then one item per pronunciation entry, then
         * shows the panel. A null result is handled like an error, without the event.
         */
        @Override
        public void TranslateOk(DictParaphrasisInfo info) {
            if (info == null) {
                dictNotInstalled = true;
                dictEntryLayout.requestLayout();
                return;
            }

            BEvent.event("auto_exp", 1);

            // mCCInfos takes priority; mCCInfo is only used when the array is null and it has
            // spells.
            if (info.mCCInfos != null) {
                for (int i = 0; i < info.mCCInfos.length; i++) {
                    DictParaphrasisInfo.CCMeanInfo Mean = info.mCCInfos[i];
                    if (Mean != null) {
                        appendSpellViews(Mean);
                    }
                }
            } else if (info.mCCInfo != null && info.mCCInfo.mSpells != null) {
               appendSpellViews(info.mCCInfo);
            }

            if (info.mYbsInfos != null) {
                // 存在拼写解析时，先加入分割线再加入音标解析
                if (info.mCCInfo != null && info.mCCInfo.mSpells != null) {
                    // 加入分隔线
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.dict_h_line);
                    // A 1 px high bitmap line tiled across, with 5dp above and below and 12dp on
                    // each side.
                    BitmapDrawable bd = new BitmapDrawable(bitmap);
                    bd.setTileModeX(Shader.TileMode.REPEAT);
                    bd.setDither(true);
                    LinearLayout.LayoutParams lineLP = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    lineLP.topMargin = Util.dipToPixel(getContext(), 5);
                    lineLP.bottomMargin = Util.dipToPixel(getContext(), 5);
                    lineLP.leftMargin = Util.dipToPixel(getContext(), 12);
                    lineLP.rightMargin = Util.dipToPixel(getContext(),12);
                    View lineView = new View(getContext());
                    lineView.setBackgroundDrawable(bd);
                    lineView.setLayoutParams(lineLP);
                    dictContentContainer.addView(lineView, lineLP);
                }

                boolean isEn = false;
                // Any English letter in the word counts; those items get the English icon below.
                if(StringUtil.countEnglishChars(word) > 0){
                    isEn = true;
                }

                for (DictParaphrasisInfo.DictYbsInfo ybsInfo : info.mYbsInfos) {
                    View item = View.inflate(getContext(), R.layout.read_highlight_dict_item, null);
                    TextView pron = item.findViewById(R.id.dict_pron);
                    // Builds the pronunciation line, e.g. UK "a" and US "b" give "UK：[a] US：[b]".
                    // Word forms go on a second line, added only when at least one form is
                    // present.
                    String pronStr = "";
                    if (!TextUtils.isEmpty(ybsInfo.mDjFy)) {
                        pronStr = pronStr + ("UK：[" + ybsInfo.mDjFy + "] ");
                    }
                    if (!TextUtils.isEmpty(ybsInfo.mKkFy)) {
                        pronStr = pronStr + ("US：[" + ybsInfo.mKkFy + "]");
                    }
                    if (!TextUtils.isEmpty(ybsInfo.mCoFy)) {
                        pronStr = pronStr + ("[" + ybsInfo.mCoFy + "]");
                    }
                    // Word forms come from the shared mBxInfo, so the same forms are repeated on
                    // every pronunciation item.
                    if (info.mBxInfo != null) {
                        if (!TextUtils.isEmpty(info.mBxInfo.mPast) || !TextUtils.isEmpty(info.mBxInfo.mIng) ||
                                !TextUtils.isEmpty(info.mBxInfo.mDone) || !TextUtils.isEmpty(info.mBxInfo.mThird) ||
                                !TextUtils.isEmpty(info.mBxInfo.mPl)) {
                            pronStr = pronStr + ("\n");
                        }
                        if (!TextUtils.isEmpty(info.mBxInfo.mPast)) {
                            pronStr = pronStr + ("过去式：" + info.mBxInfo.mPast);
                        }
                        if (!TextUtils.isEmpty(info.mBxInfo.mIng)) {
                            pronStr = pronStr + ("进行时：" + info.mBxInfo.mIng);
                        }
                        if (!TextUtils.isEmpty(info.mBxInfo.mDone)) {
                            pronStr = pronStr + ("过去分词：" + info.mBxInfo.mDone);
                        }
                        if (!TextUtils.isEmpty(info.mBxInfo.mThird)) {
                            pronStr = pronStr + ("第三人称：" + info.mBxInfo.mThird);
                        }
                        if (!TextUtils.isEmpty(info.mBxInfo.mPl)) {
                            pronStr = pronStr + ("复数：" + info.mBxInfo.mPl);
                        }
                    }
                    pron.setText(pronStr);
                    if (TextUtils.isEmpty(pronStr)) {
                        pron.setVisibility(View.GONE);
                    }
                    // Parts of speech are separated by a blank line break, and meanings within one
                    // by "；". E.g. {"n.", [x, y]} and {"", [z]} give "n.\nx；y\nz".
                    String cxsStr = "";
                    if (ybsInfo.mCxsInfo != null) {
                        for (int i = 0; i < ybsInfo.mCxsInfo.length; i++) {
                            DictParaphrasisInfo.DictCxsInfo inf = ybsInfo.mCxsInfo[i];
                            if (i != 0) {
                                cxsStr += "\n";
                            }
                            if (!TextUtils.isEmpty(inf.mCx)) {
                                cxsStr += (inf.mCx + "\n");
                            }
                            for (int j = 0; j < inf.mJxs.length; j++) {
                                cxsStr += inf.mJxs[j];
                                if (j < inf.mJxs.length - 1) {
                                    cxsStr += "；";
                                }
                            }
                        }
                        // The content text is set only when there is part-of-speech data;
                        // otherwise the layout's own default stays.
                        TextView content = item.findViewById(R.id.dict_content);
                        content.setText(cxsStr);
                    }
                    if(isEn){
                        ImageView imageView = item.findViewById(R.id.dict_lang);
                        if(imageView != null){
                            imageView.setImageResource(R.drawable.icon_dict_en);
                        }
                    }
                    // Items with neither pronunciation nor meanings are not added.
                    if (!TextUtils.isEmpty(pronStr) || !TextUtils.isEmpty(cxsStr)) {
                        dictContentContainer.addView(item);
                    }
                }
            }

            // The flag is raised even on success, so a later layout pass sees the dictionary as
            // not installed.
            showDictResult();
            dictNotInstalled = true;
        }

        /**
         * One item per spelling, with its pinyin line and a multi-line body of meanings and
         * labeled extras; a null spells array adds nothing.
         */
        private void appendSpellViews(DictParaphrasisInfo.CCMeanInfo Mean) {
            if (Mean.mSpells == null) {
                return;
            }
            for (int i = 0; i < Mean.mSpells.length; i++) {
                DictParaphrasisInfo.CCSpell spell = Mean.mSpells[i];
                View item = View.inflate(getContext(), R.layout.read_highlight_dict_item, null);
                TextView pron = item.findViewById(R.id.dict_pron);

                if (Mean != null && !TextUtils.isEmpty(spell.mSpell)) {
                    String spStr = "[" + spell.mSpell + "] ";
                    pron.setText(spStr);
                } else {
                    pron.setVisibility(View.GONE);
                }

                // Meanings go on separate lines; for non-iciba sources the example at the same
                // index in mWords follows each meaning under a "例句：" label.
                String wordStr = "";
                if (spell.mMeans != null && spell.mMeans.length > 0) {
                    for (int j = 0; j < spell.mMeans.length; j++) {
                        String mean = spell.mMeans[j];
                        if (TextUtils.isEmpty(mean)) {
                            continue;
                        }
                        if(j != 0){
                            wordStr += "\n";
                        }
                        wordStr += (mean);
                        if (!isCiBa) {
                            String words = spell.mWords[j];
                            if (!TextUtils.isEmpty(words)) {
                                wordStr += ("\n");
                                wordStr += ("例句：");
                                wordStr += (words);
                            }
                        }
                    }
                }
                // Source, antonym, synonym, usage and extra examples each start on a new line
                // after their label, in this fixed order.
                if (!TextUtils.isEmpty(spell.mPhrase)) {
                    wordStr += ("\n");
                    wordStr += ("出自：");
                    wordStr += (spell.mPhrase);
                }
                if (!TextUtils.isEmpty(spell.mAntonym)) {
                    wordStr += ("\n");
                    wordStr += ("反义词：");
                    wordStr += (spell.mAntonym);
                }
                if (!TextUtils.isEmpty(spell.mSynonym)) {
                    wordStr += ("\n");
                    wordStr += ("同义词：");
                    wordStr += (spell.mSynonym);
                }
                if (!TextUtils.isEmpty(spell.mUsage)) {
                    wordStr += ("\n");
                    wordStr += ("用法：");
                    wordStr += (spell.mUsage);
                }
                if (!TextUtils.isEmpty(spell.mSentences)) {
                    wordStr += ("\n");
                    wordStr += ("例句：");
                    wordStr += (spell.mSentences);
                }

                TextView content = (TextView) item.findViewById(R.id.dict_content);
                // An empty body is hidden instead of leaving a blank text area.
                if (TextUtils.isEmpty(wordStr)) {
                    content.setVisibility(View.GONE);
                } else {
                    content.setText(wordStr);
                }
                dictContentContainer.addView(item);
            }
        }

        public void setSupportBy(String supportBy) {
            this.supportBy = supportBy;
        }

        /**
         * Variant for dictionaries that return a finished view, which is added as is; a null view
         * is handled like an error.
         */
        public void TranslateOk(View view) {
            if (view == null) {
                dictNotInstalled = true;
                dictEntryLayout.requestLayout();
                return;
            }
            BEvent.event("auto_exp", 1);

            dictContentContainer.addView(view);
            showDictResult();
            dictNotInstalled = true;
        }

        /**
         * Shows the title, the result scroll view and the source label. The encyclopedia button is
         * hidden when baiduView's label contains "百科" and shown otherwise.
         */
        private void showDictResult() {
            if (dictTitleView != null) {
                dictTitleView.setText(word);
            }

            if (dictScrollView != null) {
                dictScrollView.setVisibility(View.VISIBLE);
                dictByView.setVisibility(View.VISIBLE);
                dictByText.setText(supportBy);
                if (dictTitleView != null) {
                    dictTitleView.setVisibility(View.VISIBLE);

                    // 显示百科位置
                    if (baikeView != null) {
                        if (baiduView.getText().toString().contains("百科")) {
                            baikeView.setVisibility(View.GONE);
                        } else {
                            baikeView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        public void setIsCiBa(boolean isCiBa) {
            this.isCiBa = isCiBa;
        }
    }

    /**
     * 菜单点击监听回调
     */
    public interface OnHighlightClickListener {
        // 面板
        int MENU_ID_PAN = 0;
        // 橙色
        int MENU_ID_COLOR_ORGANGE = 1;
        // 绿色
        int MENU_ID_COLOR_GREEN = 2;
        // 蓝色
        int MENU_ID_COLOR_BLUE = 3;
        // 紫色
        int MENU_ID_COLOR_PURPLE = 4;
        // 划线标注
        int MENU_ID_COLOR_LINE = 11;
        // 橡皮擦
        int MENU_ID_RUBBER = 5;
        // 笔记
        int MENU_ID_NOTE = 6;
        // 复制
        int MENU_ID_COPY = 7;
        // 纠错
        int MENU_ID_ERROR = 8;
        // 分享
        int MENU_ID_SHARE = 9;
        // 词典
        int MENU_ID_DICT = 10;


        /**
         * Receives one of the MENU_ID_* values above; the line id is 11 while the others run from
         * 0 to 10.
         */
        void onClick(int menuId);
    }

    /**
     * 收集项
     */
    private static class EmojiLayout extends LinearLayout {
        /**
         * Kept so the emoji click can animate the icon directly.
         */
        private ImageView emojiImageView;
        private TextView emojiCountView;

        public EmojiLayout(Context context) {
            super(context);
            initViews(context);
        }

        /**
         * A 20dp square icon centered horizontally, with a white 11dp count 5dp below it that
         * starts at "0".
         */
        private void initViews(Context context) {
            int margin = Util.dipToPixel2(5);
            int emojiIconSize = Util.dipToPixel2(20);

            setOrientation(VERTICAL);
            setClipChildren(false);

            ImageView emojiIcon = new ImageView(context);
            emojiIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            LayoutParams iconLayoutParams = new LayoutParams(emojiIconSize, emojiIconSize);
            iconLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            addView(emojiIcon, iconLayoutParams);
            emojiImageView = emojiIcon;

            TextView emojiCount = new TextView(context);
            emojiCount.setText("0");
            emojiCount.setGravity(Gravity.CENTER_HORIZONTAL);
            emojiCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            emojiCount.setTextColor(Color.WHITE);
            LayoutParams countLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            countLayoutParams.topMargin = margin;
            addView(emojiCount, countLayoutParams);
            emojiCountView = emojiCount;
        }

        /**
         * The tag is the key bindEmojiNums searches for, so it must match "emoji_" + id.
         */
        public void bindEmoji(ParagraphEmoji emoji) {
            setTag("emoji_" + emoji.id);
            emojiImageView.setImageBitmap(emoji.getBitmap());
        }

        /**
         * Counts above 999 show as "999+" (1000 becomes "999+", 999 stays "999"); the count is
         * orange when this user's vote is on this emoji and white otherwise.
         */
        public void bindEmojiNum(ParagraphExpression.EmojiNum emojiNum) {
            emojiCountView.setText(emojiNum.clickNum > 999 ? "999+"
                    : String.valueOf(emojiNum.clickNum));
            emojiCountView.setTextColor(emojiNum.userNum > 0 ? 0xFFFF5A00 : Color.WHITE);
        }
    }
}
