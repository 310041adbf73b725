/*
 * Builds the reading-settings pop-up window: font size, a font-picker entry,
 * simplified/traditional switching, a vertical-layout toggle, colour themes and text styles,
 * spread over a two-page pager. The caller must hand in the theme, style and layout maps, the
 * selected keys, the font-size listener and the VIP flag before build() runs, because build()
 * reads them all. Clicks go to ListenerFont for font, language and layout changes and to
 * ExtensionItemListener for theme and style picks. The window then updates its own selection
 * marks. Font-size changes are clamped in onAjust and sent to the listener through a handler, so a
 * burst of taps gives a single notification.
 */
package com.torbedor.iReader.ui.window;

import app.privilege.TtsFreeDurationManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorLogger;
import com.torbedor.iReader.View.box.IreaderViewPager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.FontStore;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.guide.GuideConfig;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read_Theme;
import com.torbedor.iReader.read.Config.ThemeEntry;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.ScreenUtil;
import com.torbedor.iReader.ui.extension.view.ImageStyleView;
import com.torbedor.iReader.ui.extension.view.TextViewAutoSize;
import com.torbedor.iReader.ui.extension.view.listener.ExtensionItemListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class WindowReadFont extends WindowBase {

    // 字体大小变化消息
    private static final int FONT_SIZE_MESSAGE = 3;
    /**
     * Type codes passed as the second argument of onItemSelected, telling the listener whether the
     * chosen entry is a theme or a style.
     */
    public static final int CHANGE_THEME = 1;
    public static final int CHANGE_STYLE = 2;
    /**
     * Static, so the pager page last shown is shared by all instances and restored the next time a
     * window is built.
     */
    public static int gLastItemIndex;

    private ViewGroup themeContainer = null;

    private ViewGroup styleContainer = null;

    // 更多按钮
    private View themeMoreCb = null;
    private View styleMoreCb = null;

    private TextView languageText;
    private ImageView hvLayoutIcon;

    private FrameLayout frameTop;

    private FrameLayout frameBottom;

    private TextViewAutoSize autoSizeText;

    // 当前选中的皮肤
    private String selectedThemeKey;
    // 当前选中的样式
    private String selectedStyleKey;

    private String userSetName;

    /**
     * Child positions of the selected theme and style views inside their containers. scrollTheme
     * and scrollStyle use them to bring the selection into view.
     */
    private int selectedThemeIndex;
    private int selectedStyleIndex;

    // 字体界面
    private View gotoFontView;
    private AlphaAnimation enterAnimation;

    // 字体大小
    private TextView fontSizeText;

    private ImageView fontSizeMinus;

    private ImageView fontSizeAdd;

    private boolean bookVip;

    private IreaderViewPager settingPager;

    private ViewGroup tabContainer;

    private WindowReadType windowReadType;

    // 字体名称array
    private List<String> fontNames;

    // 是否繁体中文
    private boolean traditionalChinese = false;
    // 布局模式，0代表不可选定，1代表横版，2代表竖版
    private int layoutMode = 1;
    // 最大最小font
    private int minFontSize;
    /**
     * Bounds for onAjust. build() sets them per screen type, then lowers the minimum by 5.
     */
    private int maxFontSize;
    // 默认布局,当切换竖版布局设置默认
    private ThemeEntry defaultStyleItem;
    // styleMap
    private Map<String, ThemeEntry> styleMap;
    /**
     * Theme and layout lists supplied by setSummaryMap. The views follow the maps' own iteration
     * order.
     */
    private Map<String, ThemeEntry> themeMap;
    private Map<String, ThemeEntry> layoutMap;
    private ExtensionItemListener styleItemListener;
    private ListenerFont fontListener;
    private BaseBook book;
    private int languageType;
    /**
     * Holding minus or plus starts a repeating step through repeatAdjust. Returning true consumes
     * the long press, so the normal click handler does not also fire on release.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v == fontSizeMinus) {
                WindowReadFont.this.repeatAdjust(v, -1);
            } else if (v == fontSizeAdd) {
                WindowReadFont.this.repeatAdjust(v, 1);
            }
            return true;
        }
    };
    /**
     * 延迟通知字体大小变化
     */
    private Handler fontHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler only reacts to the debounced font message and reports the current
            // fontSize at the moment it runs, not the value when it was posted.
            if (msg.what == FONT_SIZE_MESSAGE) {
                if (null != fontListener) {
                    fontListener.onChangeFontSize(fontSize);
                }
            }
        }
    };

    /**
     * Current font size, seeded by setListener and changed only by onAjust. build() shows it, so
     * setListener must come first.
     */
    private int fontSize;

    /**
     * One shared click handler for the language, font, layout and font-size controls, dispatched
     * on the view id.
     */
    private View.OnClickListener controlClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (v.getId() == R.id.read_style_language) {
                if (null != fontListener) {
                    // 如果是以繁体显示
                    if (traditionalChinese) { // 变简体
                        traditionalChinese = false;
                        // The flag flips before the listener is asked. The text colour, selection
                        // and content description change only when changeLanguage reports success.
                        if (fontListener.changeLanguage(false)) {
                            languageText.setTextColor(Color
                                    .parseColor("#999999"));
                            languageText.setSelected(false);
                            Util.setContentDesc(languageText, "traditional_chinese/off");
                        }
                    } else {
                        traditionalChinese = true;
                        if (fontListener.changeLanguage(true)) {
                            languageText.setTextColor(Color
                                    .parseColor("#e8554d"));
                            languageText.setSelected(true);
                            Util.setContentDesc(languageText, "traditional_chinese/on");
                        }
                    }
                }
            } else if (v.getId() == R.id.goto_font_textview) { // goto字体界面
                // Logs a font-change click event before asking the listener to open font loading.
                Map<String,String> map = new HashMap<>();
                map.put("page_type","font");
                map.put("cli_res_type","font_change");
                BEvent.clickEvent(map, false,null);

                fontListener.tryLoadFont();
            } else if (v.getId() == R.id.read_style_h_v_layout) { // 竖向布局
                if (null != fontListener) {
                    // Mode 0 ignores the tap. Mode 1 switches to vertical. Mode 2 reapplies the
                    // default style if the current one differs.
                    if (layoutMode == 0) {
                        // 禁止切换到竖版
                    } else if (layoutMode == 1) {
                        // layoutMode is set to 2 before changeHVLayout is called, so it stays 2
                        // whatever the listener returns.
                        layoutMode = 2;
                        if (fontListener.changeHVLayout(true)) {
                            hvLayoutIcon.setSelected(true);
                            Util.setContentDesc(hvLayoutIcon, "vertical_layout/on");
                            // Clears the selection on every style child except the last two. The
                            // style mark is dropped because vertical layout uses the default
                            // style.
                            for (int i = 0; i < styleContainer.getChildCount() - 2; i++) {
                                styleContainer.getChildAt(i).setSelected(false);
                            }
                            styleMoreCb.setSelected(false);
                            // 竖版使用默认样式
                            if (null != styleItemListener) {
                                // Applies the default style recorded by addStyleItems. It is null
                                // if no item carried the default label.
                                styleItemListener.onItemSelected(defaultStyleItem, CHANGE_STYLE);
                            }
                        }
                    } else {
                        // 没有被选中
                        if (defaultStyleItem != null) {
                            // Compares the style in the read config with the default style key.
                            // Only a mismatch triggers a reapply, so repeated taps in vertical
                            // mode do nothing once the default is active.
                            if (!ConfigMgr.getInstance().getReadConfig().mUseStyle
                                    .equals(defaultStyleItem.themeKey)) {
                                if (null != styleItemListener) {
                                    styleItemListener.onItemSelected(defaultStyleItem, CHANGE_STYLE);
                                }
                                hvLayoutIcon.setSelected(true);
                                Util.setContentDesc(hvLayoutIcon, "vertical_layout/false");
                                styleMoreCb.setSelected(false);
                            }
                        }
                    }
                }
            } else if (v.getId() == R.id.font_size_minus) {
                // onAjust returns true when the step hit a bound. In that case the size is
                // clamped, a toast is shown and no change is posted.
                if (onAjust(-1)) {
                    APP.showToast(R.string.toast_font_reach_min);
                } else {
                    postFontChange();
                }
            } else if (v.getId() == R.id.font_size_add) {
                if (onAjust(1)) {
                    APP.showToast(R.string.toast_font_reach_max);
                } else {
                    postFontChange();
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Keeps the book, language type and layout mode, and creates the reading-type panel. All views
     * are created later, in build().
     */
    public WindowReadFont(Context context, BaseBook book, int languageType, int layoutMode) {
        super(context);

        this.book = book;
        this.languageType = languageType;
        this.layoutMode = layoutMode;

        windowReadType = new WindowReadType(context, book);



    }

    /**
     * 点击加减时,延迟保存字体大小
     */
    private void postFontChange() {
        // Drops any pending notice before posting a new one 100 ms later. Taps 50 ms apart
        // therefore notify the listener once, 100 ms after the last tap.
        fontHandler.removeMessages(FONT_SIZE_MESSAGE);
        fontHandler.sendEmptyMessageDelayed(FONT_SIZE_MESSAGE, 100);
    }

    /**
     * Steps once, then reschedules itself every 100 ms while the button stays pressed. After
     * release it posts one debounced change, so listeners see only the final size. Bound hits are
     * clamped silently here.
     */
    private void repeatAdjust(final View v, final int value) {
        onAjust(value);
        if (v.isPressed()) {
            fontHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    repeatAdjust(v, value);
                }
            }, 100);
        } else {
            // Runs after the finger is lifted, because the next scheduled run sees isPressed() as
            // false.
            postFontChange();
        }
    }

    private void setFontSizeText(int size) {

        fontSizeText.setText(String.valueOf(size));

    }

    @Override
    public void build(int orientation) {
        super.build(orientation);
        enableAnimation();

        // Inflated without a parent. addButtom at the end attaches the finished menu to the
        // window.
        final ViewGroup menu = (ViewGroup) mInflater.inflate(
                R.layout.pop_font_style_setting, null);
        // 默认值
        minFontSize = 20;
        // Defaults that are replaced right away: every branch of the switch below assigns both
        // bounds.
        maxFontSize = 60;
        // 匹配字体大小
        switch (DeviceInfor.mScreenType) {
            // Bounds are physical lengths in inches converted to pixels, so the allowed range
            // scales with screen density. A pad gets a larger range than a phone.
            case PHONE:
                minFontSize = Util.inToPixel(APP.getAppContext(), 0.08f);
                maxFontSize = Util.inToPixel(APP.getAppContext(), 0.42f);
                break;
            case PAD:
                minFontSize = Util.inToPixel(APP.getAppContext(), 0.15f);
                maxFontSize = Util.inToPixel(APP.getAppContext(), 0.6f);
                break;
            default:
                // 未知机型，先按手机处理
                minFontSize = Util.inToPixel(APP.getAppContext(), 0.08f);
                maxFontSize = Util.inToPixel(APP.getAppContext(), 0.42f);
                break;
        }

        // The tab container holds the two page indicators that onPageSelected updates.
        tabContainer = (ViewGroup) menu
                .findViewById(R.id.pop_font_style_setting_tab);
        settingPager = (IreaderViewPager) menu
                .findViewById(R.id.setting_scroll_h);

        // Reopens on the page last viewed in any instance.
        settingPager.setCurrentItem(gLastItemIndex, false);

        // Adds left padding only where ScreenUtil reports that extra padding is needed.
        settingPager.setPadding(ScreenUtil.needExtraPadding() ? Util.dipToPixel2(10) : 0, 0, 0, 0);

        settingPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // A positive offset means a swipe is under way. While the "guideOld19" guide is
                // still pending, an app message is sent.
                if (arg1 > 0 && GuideConfig.needShowGuide("guideOld19")) {
                    Message m = Message.obtain();
                    m.what = 910034;
                    APP.sendMessage(m);
                }
            }

            @Override
            public void onPageSelected(int arg0) {
                // Records the page for the next build and swaps the indicators. The current page
                // shows its number on the current-page background. The other page shows no text on
                // the other-page drawable, sized to that drawable.
                gLastItemIndex = arg0;
                TextView textPageOne = (TextView) tabContainer.getChildAt(0);
                TextView textPageTwo = (TextView) tabContainer.getChildAt(1);
                Drawable draw = APP.getResources().getDrawable(
                        R.drawable.menu_page_other_icon);
                // Only pages 0 and 1 are handled, so a third page would leave the indicators
                // unchanged.
                if (arg0 == 0) {
                    textPageOne.setText("1");
                    textPageOne
                            .setBackgroundResource(R.drawable.menu_page_curr_icon);
                    textPageTwo.setText(null);
                    textPageTwo.setBackgroundDrawable(draw);
                    textPageTwo.setWidth(draw.getIntrinsicWidth());
                    textPageTwo.setHeight(draw.getIntrinsicHeight());
                } else if (arg0 == 1) {
                    textPageOne.setText(null);
                    textPageOne.setBackgroundDrawable(draw);
                    textPageOne.setWidth(draw.getIntrinsicWidth());
                    textPageOne.setHeight(draw.getIntrinsicHeight());
                    textPageTwo.setText("2");
                    textPageTwo
                            .setBackgroundResource(R.drawable.menu_page_curr_icon);
                }

                // The page number is logged 1-based, and only when the book and its item exist.
                if (book != null && book.getBookItem() != null) {
                    BehaviorLogger.logFontPageSelected(book.getBookItem().mName, book.getBookItem().mBookID + "", arg0 + 1 + "");
                }
            }
        });

        // The VIP flag must be set before buildView, which fills the reading-type section of the
        // inflated menu.
        windowReadType.setBookVip(bookVip);
        LinearLayout layoutTemp = (LinearLayout) menu.findViewById(R.id.menu_read_type_ll);
        windowReadType.buildView(layoutTemp);

        // 读取全部的字体
        fontNames = FontStore.getInstance().getFontNames();

        // Lowers the minimum by 5, or uses 5 when the result would not be positive. For example 24
        // becomes 19, while 5 becomes 5 and 3 rises to 5.
        minFontSize = minFontSize - 5 > 0 ? minFontSize - 5 : 5;
        fontSizeText = (TextView) menu.findViewById(R.id.font_size_current);

        fontSizeMinus = (ImageView) menu.findViewById(R.id.font_size_minus);
        fontSizeAdd = (ImageView) menu.findViewById(R.id.font_size_add);
        fontSizeMinus.setOnClickListener(controlClickListener);
        fontSizeAdd.setOnClickListener(controlClickListener);
        // Each button has both a click listener (single step) and a long-click listener (repeat).
        fontSizeMinus.setOnLongClickListener(longClickListener);
        fontSizeAdd.setOnLongClickListener(longClickListener);
        // Shows the size given to setListener before any adjustment.
        setFontSizeText(fontSize);
        // 字体按钮
        gotoFontView = menu.findViewById(R.id.goto_font_textview);
        gotoFontView.setOnClickListener(controlClickListener);
        Util.setContentDesc(gotoFontView, "font_button");

        // 简繁体切换按钮
        traditionalChinese = languageType == 1 ? true : false;
        // Language type 1 means traditional. The initial colour, selection and description mirror
        // the states the click handler sets.
        languageText = (TextView) menu.findViewById(R.id.read_style_language);
        languageText.setOnClickListener(controlClickListener);
        hvLayoutIcon = (ImageView) menu.findViewById(R.id.read_style_h_v_layout);
        hvLayoutIcon.setOnClickListener(controlClickListener);
        // The layout icon is marked only in vertical mode (2).
        hvLayoutIcon.setSelected(layoutMode == 2);
        if (traditionalChinese) {
            languageText.setSelected(true);
            languageText.setTextColor(Color.parseColor("#e8554d"));
            Util.setContentDesc(languageText, "traditional_chinese/on");
        } else {
            languageText.setSelected(false);
            languageText.setTextColor(Color.parseColor("#999999"));
            Util.setContentDesc(languageText, "traditional_chinese/off");
        }

        this.themeContainer = (ViewGroup) menu.findViewById(R.id.read_Theme);
        this.styleContainer = (ViewGroup) menu.findViewById(R.id.read_Style);
        this.themeMoreCb = menu.findViewById(R.id.read_Theme_more_cb);
        this.styleMoreCb = menu.findViewById(R.id.read_style_more_cb);
        Util.setContentDesc(styleMoreCb, "more_spacing_settings");
        Util.setContentDesc(themeMoreCb, "more_color_settings");
        Context activity = getContext();

        // 添加皮肤
        addThemeItems(activity);
        // 添加样式
        addStyleItems(activity);

        // The theme and style containers must be filled first, because selection code counts their
        // children and assumes the more button is among them.
        addButtom(menu);
    }

    /**
     * Adds one image button per recognised built-in style and binds any user style to the more
     * button. A non-matching label creates no view, and neither index nor selection advances for
     * it.
     */
    private void addStyleItems(Context context) {
        // 添加Item
        ImageView item;

        final float fontScale = APP.getResources().getDisplayMetrics().density;
        // Item width is 40 dp at density 1.5 or below and 48 dp above, converted to pixels. The
        // height comes from a dimension resource.
        int rightMargin = fontScale <= 1.5 ? 40 : 48;
        rightMargin = Util.dipToPixel2(getContext(), rightMargin);
        int height = APP.getResources().getDimensionPixelSize(
                R.dimen.menu_setting_item_height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rightMargin, height);
        params.gravity = Gravity.CENTER;

        // A null style map leaves the container with only its inflated children.
        if (styleMap != null) {

            int index = 0;
            Collection<Entry<String, ThemeEntry>> collections = styleMap
                    .entrySet();
            Iterator<Entry<String, ThemeEntry>> it = collections
                    .iterator();
            // Iterates in the map's own order, so that order decides the left-to-right order of
            // the buttons.
            while (it.hasNext()) {
                Map.Entry<String, ThemeEntry> maEntry = it
                        .next();
                Object entry = maEntry.getValue();
                ThemeEntry item1 = ((ThemeEntry) entry);
                boolean seleted = false;

                // `seleted` here means "not selected": it is false for the key passed to
                // setUserSet and true for every other entry. Later uses negate it.
                if (item1.themeKey.equals(selectedStyleKey)) {
                    seleted = false;

                } else {
                    seleted = true;
                }
                String label = item1.displayName;
                // The display name is passed through APP.getString with the default label as the
                // second argument. The result is compared with the four built-in labels below.
                label = APP.getString(label, APP
                        .getString(R.string.def));

                // 更多按钮
                if (item1.themeKey.startsWith("theme_user")) {
                    // 用户设置的样式
                    styleMoreCb.setTag(item1);
                    // A user style is never added as a separate view. The more button keeps it as
                    // its tag and is marked when its key is the selected one.
                    styleMoreCb.setSelected(!seleted);
                    styleMoreCb.setOnClickListener(styleClickListener);
                    continue;
                }

                item = null;

                // 采用硬编码适配，需要修改
                if (label.equals(APP.getString(R.string.publish))) {
                    // The four labels map to four fixed drawables. They all share the same
                    // background and center-inside scaling.
                    int resId = R.drawable.read_style_jingpin;
                    item = new ImageView(getContext());
                    item.setImageResource(resId);
                    item.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    item.setBackgroundResource(R.drawable.shape_read_font_bg);
                } else if (label.equals(APP.getString(R.string.web))) {
                    int resId = R.drawable.read_style_wangwen;
                    item = new ImageView(getContext());
                    item.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    item.setImageResource(resId);
                    item.setBackgroundResource(R.drawable.shape_read_font_bg);
                } else if (label.equals(APP.getString(R.string.fresh))) {
                    int resId = R.drawable.read_style_qingshuang;
                    item = new ImageView(getContext());
                    item.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    item.setImageResource(resId);
                    item.setBackgroundResource(R.drawable.shape_read_font_bg);
                } else if (label.equals(APP.getString(R.string.def))) { // 默认
                    int resId = R.drawable.read_style_default;
                    // Remembers the default style. The vertical-layout toggle applies it.
                    defaultStyleItem = item1;
                    item = new ImageView(getContext());
                    item.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    item.setImageResource(resId);
                    item.setBackgroundResource(R.drawable.shape_read_font_bg);
                }

                if (item != null) {
                    // A paged book in vertical mode shows no style as selected.
                    if (book.isPaged() && layoutMode == 2) {
                        seleted = true;
                    }
                    // When the item is selected, its index is recorded for scrollStyle. The index
                    // is the next insert position, so it matches the child position.
                    item.setSelected(!seleted);
                    if (!seleted) {
                        this.selectedStyleIndex = index;
                    }

                    item.setTag(item1);
                    item.setOnClickListener(styleClickListener);
                    // Post-increment means the content description below is 1-based. For example
                    // the first view added gets "horizontal_spacing_1".
                    styleContainer.addView(item, index++, params);
                    Util.setContentDesc(item, "horizontal_spacing_" + index + (seleted ? "/off" : "/on"));
                }

            }

        }

    }

    /**
     * Adds one ImageStyleView per theme, with a thumbnail or colour fill and a VIP badge. A user
     * theme goes to the more button, and entries with an empty key are skipped. index advances
     * only for added views, so selectedThemeIndex equals the child position.
     */
    private void addThemeItems(Context context) {
        // 添加Item
        ImageStyleView item;

        if (null != themeMap) {

            // Unlike the style loop, `seleted` here is true when the entry matches the selected
            // theme key.
            int index = 0;
            Collection<Entry<String, ThemeEntry>> collections = themeMap
                    .entrySet();
            Iterator<Entry<String, ThemeEntry>> it = collections
                    .iterator();
            while (it.hasNext()) {
                Map.Entry<String, ThemeEntry> maEntry = it
                        .next();
                Object entry = maEntry.getValue();
                ThemeEntry item1 = ((ThemeEntry) entry);
                boolean seleted = false;
                LOG.I("LOG", "summary:" + item1.displayName + " " + item1.themeKey);
                if (item1.themeKey.equals(selectedThemeKey)) {
                    seleted = true;
                }
                // Checked after the selection test, so a skipped entry never reaches the container
                // or the index.
                if (TextUtils.isEmpty(item1.themeKey)) {
                    continue;
                }

                // The user theme is tagged on the more button and marked when selected. It gets no
                // view of its own.
                if (item1.themeKey.startsWith("theme_user")) {
                    // 用户设置的皮肤
                    // 更多按钮
                    themeMoreCb.setTag(item1);
                    themeMoreCb.setSelected(seleted);
                    themeMoreCb.setOnClickListener(themeClickListener);
                    continue;
                }

                item = new ImageStyleView(context);
                Config_Read_Theme config = Config_Read_Theme
                        .getTheme(item1.themeKey);

                // 配置ImageView的背景图片
                Bitmap temp = null;

                // Tries the entry's own thumbnail from the VolleyLoader cache first. When that
                // yields no bitmap and the theme declares a thumbnail, its thumbnail path is
                // tried. With neither, only the colour set below is shown.
                if (!StringUtil.isEmpty(item1.thumb)) {
                    temp = VolleyLoader.getInstance()
                            .get(APP.getAppContext(), item1.thumb);
                }
                if (temp != null) {// 更新获得的皮肤图片
                    item.setBitmap(temp, true);
                } else {
                    // 使用主题自带的缩略图
                    if (config.hasThumbnail) {
                        // If this lookup also returns null, the item keeps only its background
                        // colour.
                        temp = VolleyLoader.getInstance()
                                .get(APP.getAppContext(), config.thumbnailPath);
                        if (temp != null) {
                            item.setBitmap(temp, true);
                        }
                    }
                }

                item.setType(3);
                item.setColor(config.bgColor);
                item.setIsSelect(seleted);
                if (seleted) {
                    this.selectedThemeIndex = index;
                }

                // Same size rule as the style items: 40 or 48 dp wide depending on density, and
                // the item-height dimension tall.
                int resId1, resId2 = 0;
                // 适配手机,平板
                final float fontScale = APP.getResources().getDisplayMetrics().density;
                // resId1 first holds a width in dp, then in pixels. For VIP themes it is reused
                // below for a drawable id after the layout params have already taken the width.
                resId1 = fontScale <= 1.5 ? 40 : 48;
                resId1 = Util.dipToPixel2(getContext(), resId1);

                resId2 = APP.getResources()
                        .getDimensionPixelSize(
                                R.dimen.menu_setting_item_height);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(resId1,
                        resId2);
                item.setTag(item1);
                item.setOnClickListener(themeClickListener);

                // VIP themes always carry a badge. It starts as the default icon and switches to
                // the other one when the book is VIP or the user is VIP or privileged.
                if (config.isVip) { // VIP主题显示
                    resId1 = R.drawable.menu_icon_vip_default;
                    if (bookVip || TtsFreeDurationManager.getInstance().isVipOrPrivileged(false)) {
                        resId1 = R.drawable.menu_icon_vip;
                    }
                    item.setTagBitmap(VolleyLoader.getInstance()
                            .get(APP.getAppContext(), resId1), true);
                }
                // Content description is "bgcolor_" plus the 1-based position.
                themeContainer.addView(item, index++, params);
                Util.setContentDesc(item, "bgcolor_" + index);
            }

        }

    }

    /**
     * Theme taps go to the listener first. The selection marks and brightness change only when it
     * consumes the entry.
     */
    private View.OnClickListener themeClickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            ThemeEntry summary = (ThemeEntry) v.getTag();

            if (null != styleItemListener) {
                // The listener's return value decides whether the theme was accepted. A refusal
                // leaves every selection mark untouched.
                boolean consumer = styleItemListener.onItemSelected(summary, CHANGE_THEME);// 样式消费成功selected
                // 为false则不消费

                if (consumer && summary != null) {
                    boolean result = true;
                    // A tap on the more button does not rescan the built-in items, so their old
                    // mark stays.
                    if (v != themeMoreCb) {
                        changeThemeSelected(summary);
                    }

                    // Writes the stored auto-brightness flag back through enableAutoBrightness,
                    // then asks the hosting activity to apply the config brightness. The context
                    // must be an ActivityBase, or the cast fails.
                    result = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
                    ConfigMgr.getInstance().getReadConfig().enableAutoBrightness(result);
                    ((ActivityBase) getContext()).setBrightnessToConfig();
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Style taps update the marks before telling the listener, and they do so even when no
     * listener is set.
     */
    private View.OnClickListener styleClickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            ThemeEntry summary = (ThemeEntry) v.getTag();
            // The more button's own tag holds the user style. It is excluded here and updates no
            // built-in marks.
            if (v != styleMoreCb) {
                changeStyleSelected(summary);
            }

            // The listener's return value is ignored here, unlike in the theme handler.
            if (null != styleItemListener) {
                styleItemListener.onItemSelected(summary, CHANGE_STYLE);
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * 选中字样式
     */
    public void changeStyleSelected(ThemeEntry item) {
        if (item == null)
            return;
        int count = 0;

        // Children are counted minus one, with the last child taken as the more button. Each
        // counted child is marked only when its tag key equals the item's key. A child without a
        // ThemeEntry tag would fail.
        count = (null == styleContainer ? 0 : styleContainer
                .getChildCount() - 1); // 减去更多按钮

        // Each child's tag must be a ThemeEntry, since its themeKey is read without a null check.
        for (int i = 0; i < count; ++i) {

            View view = styleContainer.getChildAt(i);
            ThemeEntry summary = (ThemeEntry) view.getTag();

            view.setSelected(item.themeKey.equals(summary.themeKey));

        }

        // In vertical mode, choosing a built-in style returns to horizontal (mode 1). The icon is
        // cleared only when changeHVLayout(false) succeeds. A user style clears the icon but
        // leaves layoutMode at 2.
        if (layoutMode == 2) {
            if (!item.themeKey.startsWith("theme_user")) {
                layoutMode = 1;
                if (fontListener.changeHVLayout(false)) {

                    hvLayoutIcon.setSelected(false);
                    Util.setContentDesc(hvLayoutIcon, "false");

                }
            } else {

                hvLayoutIcon.setSelected(false);
                Util.setContentDesc(hvLayoutIcon, "false");
            }
        }

        // The more button is marked exactly when the chosen style is a user style.
        styleMoreCb.setSelected(item.themeKey.startsWith("theme_user"));
    }

    /**
     * 选中主题
     */
    public void changeThemeSelected(ThemeEntry item) {
        // Null is ignored. Otherwise each theme child except the last is marked when its key
        // matches, the matching position is stored, and each child is redrawn.
        if (item == null)
            return;
        int count = 0;

        // Every counted child must be an ImageStyleView with a ThemeEntry tag, since it is cast
        // and its key read directly.
        count = (null == themeContainer ? 0 : themeContainer
                .getChildCount() - 1); // 减去更多按钮
        for (int i = 0; i < count; ++i) {
            View view = themeContainer.getChildAt(i);
            ThemeEntry summary = (ThemeEntry) view.getTag();

            ImageStyleView imageStyleView = (ImageStyleView) view;
            // If no child matches, as happens for a user theme, selectedThemeIndex keeps its old
            // value.
            boolean b = item.themeKey.equals(summary.themeKey);
            imageStyleView.setIsSelect(b);
            if (b) {
                this.selectedThemeIndex = i;
            }
            imageStyleView.postInvalidate();

        }
        // Marks the more button only for keys starting with "theme_user".
        themeMoreCb.setSelected(item.themeKey.startsWith("theme_user"));
    }

    /**
     * 根据themeKey 获取 对应的布局
     */
    public ThemeEntry getStyle2Layout(String themeKey) {
        // Linear search by key over layoutMap. setSummaryMap must have supplied a non-null map
        // first.
        Collection<Entry<String, ThemeEntry>> collections = layoutMap
                .entrySet();
        Iterator<Entry<String, ThemeEntry>> it = collections.iterator();
        while (it.hasNext()) {
            Map.Entry<String, ThemeEntry> entry = it
                    .next();
            ThemeEntry Entry = entry.getValue();
            if (themeKey.equals(Entry.themeKey)) {
                return Entry;
            }
        }
        // Returned when no layout entry has this key.
        return null;
    }

    public WindowReadType getWindowReadType() {
        return windowReadType;
    }

    /**
     * Adds the step, clamps to the bounds, stores the result and updates the label. It returns
     * true when clamping happened. For example, at 60 with maximum 60, +1 gives 61, is clamped to
     * 60 and returns true; at 58 it gives 59 and returns false.
     */
    protected boolean onAjust(int add) {
        int rel = fontSize + add;
        boolean isErr = false;
        // Only one bound can be exceeded per call. The step is ±1, and fontSize stays inside the
        // range once it has been adjusted.
        if (rel > maxFontSize) {
            rel = maxFontSize;
            isErr = true;
        } else if (rel < minFontSize) {
            rel = minFontSize;
            isErr = true;
        }
        // The new size is stored and shown at once. Listeners learn of it only through the
        // debounced handler message.
        fontSize = rel;
        setFontSizeText(rel);
        return isErr;
    }

    @Override
    public void onCloseAnimation() {
        super.onCloseAnimation();
        // A fade-out of 200 ms that holds its final state.
        AlphaAnimation closeAni = new AlphaAnimation(1.0f, 0f);
        closeAni.setFillAfter(true);
        closeAni.setDuration(200);
    }

    /**
     * 进入动画
     */
    @Override
    public void onEnterAnimation() {
        super.onEnterAnimation();
        // A fade-in of 200 ms that holds its final state, stored in enterAnimation.
        enterAnimation = new AlphaAnimation(0f, 1.0f);
        enterAnimation.setFillAfter(true);
        enterAnimation.setDuration(200);
    }

    /**
     * 滚动到选中的样式
     */
    public void scrollStyle() {
        // Asks the enclosing HorizontalScrollView to bring the selected style child into view.
        // build() must have run, and the container's parent must be a HorizontalScrollView.
        View layout = styleContainer.getChildAt(selectedStyleIndex);
        HorizontalScrollView fl = (HorizontalScrollView) styleContainer.getParent();
        fl.requestChildFocus(styleContainer, layout);
    }

    /**
     * 滚动到选中的皮肤
     */
    public void scrollTheme() {
        // Same as scrollStyle, for the theme child at selectedThemeIndex.
        LinearLayout layout = (LinearLayout) themeContainer.getChildAt(selectedThemeIndex);
        HorizontalScrollView fl = (HorizontalScrollView) themeContainer.getParent();
        fl.requestChildFocus(themeContainer, layout);
    }

    /**
     * Must be called before build(), which passes the flag to the reading-type panel and uses it
     * for VIP badges.
     */
    public void setBookVip(boolean bookVip) {
        this.bookVip = bookVip;
    }

    /**
     * Supplies the starting font size and the listener that receives font, language and layout
     * changes. Call it before build() so the label shows this size.
     */
    public void setListener(int fontSize, ListenerFont listener) {
        this.fontSize = fontSize;
        this.fontListener = listener;
    }

    public void setListenerStyleItem(ExtensionItemListener listener1) {

        this.styleItemListener = listener1;
    }

    /**
     * Replaces the three maps. build() reads the theme and style maps, and getStyle2Layout reads
     * the layout map.
     */
    public void setSummaryMap(Map<String, ThemeEntry> themeMap,
                              Map<String, ThemeEntry> styleMap, Map<String, ThemeEntry> layoutMap) {
        this.styleMap = styleMap;
        this.themeMap = themeMap;
        this.layoutMap = layoutMap;
    }

    /**
     * Stores the selected theme and style keys compared during build(). The layout name is kept
     * but not read by the shown code.
     */
    public void setUserSet(String theme, String layout, String style) {
        this.selectedStyleKey = style;
        this.userSetName = layout;
        this.selectedThemeKey = theme;
    }

    /**
     * The constructors that take attributes only forward to the base class.
     */
    public WindowReadFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowReadFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
