/*
 * Builds the reading-settings pop-up menu: a brightness bar, font size and font face controls, a
 * row of background theme swatches, the page-turn effect options and a row of bottom buttons.
 * Callers first supply state through setParams, initBrightInfo, initFontInfo, initPageEffectInfo,
 * initThemeInfo, setListenerStyleItem and setButtomClickListener, because build reads those fields
 * to pick a layout, seed the controls and wire the listeners. User actions then flow outward: font
 * size steps are clamped here and passed to ListenerFont after a short delay through a Handler,
 * theme taps go to the ExtensionItemListener and restyle the menu only when it accepts them, and
 * page-effect and bottom-button clicks go straight to the OnClickListeners the caller supplied.
 * setResourceByNightOrDay reapplies the day or night resources to every built view and runs both
 * at the end of build and after an accepted theme change.
 */
package com.torbedor.iReader.ui.window;

import app.privilege.PrivilegeSwitch;
import app.privilege.TtsFreeDurationManager;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_BrightSetting;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BaseBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read_Theme;
import com.torbedor.iReader.read.Config.ThemeEntry;
import com.torbedor.iReader.read.util.ReadThemeUtil;
import com.torbedor.iReader.read.util.ChapterStatsReporter;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.ScreenUtil;
import com.torbedor.iReader.tools.FontDownloadChecker;
import com.torbedor.iReader.ui.extension.view.ImageStyleView;
import com.torbedor.iReader.ui.extension.view.listener.ExtensionItemListener;
import com.torbedor.iReader.ui.view.ReadMenuDivider2;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Relies on WindowBase for build, mInflater, enableAnimation, addButtom and mButtomLayout; all
 * menu content lives in one inflated view group that build hands to addButtom.
 */
public class WindowReadMenuSetting extends WindowBase {
    private static final String TAG = "WindowReadMenuSetting";
    /**
     * Message code for the delayed font size notification; scheduleFontSizeChange removes any
     * pending message with this code before posting, so only the last change in a burst reaches
     * the listener.
     */
    private static final int FONT_SIZE_MSG = 3;
    /**
     * Stays null when one of the constructors without a book is used; getBookId then reports "0"
     * and the scroll-forbidden checks on the page options are skipped.
     */
    private BaseBook book;

    /**
     * Filled by initBrightInfo and handed to the brightness bar in build; brightValue is then kept
     * current by the seek listener, so an adjust call with an unchanged progress is not forwarded.
     */
    private int brightMin;
    private int brightMax;
    private int brightValue;
    private boolean autoBrightness;

    /**
     * Supplied through initBrightInfo and initFontInfo; the brightness and eye listeners are
     * passed on to the brightness bar, and the font listener is called directly from this class.
     */
    private ListenerBright brightListener;
    private ListenerFont fontListener;
    private ListenerEye eyeListener;

    private String fontName;
    /**
     * Working font size: onAjust clamps it to the range between minFontSize and maxFontSize that
     * build works out for the screen type.
     */
    private int fontSize;
    private int minFontSize;
    private int maxFontSize;
    private Typeface typeface;

    /**
     * The key marks which swatch starts selected; each entry of the map becomes one swatch in
     * fillThemes, in the map's iteration order.
     */
    private String currentThemeKey;
    private Map<String, ThemeEntry> themeMap;

    public WindowReadMenuSetting(Context context) {
        super(context);
    }

    /**
     * Only this constructor stores a book; the other three leave it null.
     */
    public WindowReadMenuSetting(Context context, BaseBook book) {
        super(context);
        this.book = book;
    }

    public WindowReadMenuSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindowReadMenuSetting(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /*******************************************
     * 亮度相关
     ************************************/
    private Line_BrightSetting brightSetting;
    private TextView brightSysText;

    /*******************************************
     * 字体相关
     ************************************/
    private TextView fontTitleText;
    private TextView fontNameText;
    private TextView fontSizeText;
    private ImageView reduceFontIcon;
    private ImageView addFontIcon;

    /*******************************************
     * 背景包括模式相关
     ************************************/
    private ReadMenuDivider2 divider;
    /**
     * Child index in themeLayout of the selected swatch, written by fillThemes and
     * changeThemeSelected and read by scrollTheme. It counts only the swatches that were actually
     * added, because skipped entries do not advance the index.
     */
    private int selectedThemeIndex;
    private ViewGroup themeLayout;
    private TextView themeTitleText;
    /**
     * Root of the inflated layout and null until build runs, which is why setResourceByNightOrDay
     * checks it before use.
     */
    private ViewGroup menuView;

    /*******************************************
     * 翻页方式相关
     ************************************/
    private TextView turnPageTitleText;
    private TextView pageEffectPage;
    private TextView pageEffectFull;
    private TextView pageEffectScroll;
    /**
     * Shown only when the privilege switch is open (set at the end of build); its image switches
     * between the VIP and non-VIP resources in updatePageEffectVipIcon.
     */
    private ImageView pageEffectScrollVipIcon;
    private TextView pageEffectNull;

    /*******************************************
     * 底部功能按钮相关
     ************************************/
    private ImageView adjustStyleIcon;
    private TextView adjustStyleText;
    private ImageView autoPageIcon;
    private TextView autoPageText;
    private ImageView orientationIcon;
    private TextView orientationText;
    private LinearLayout goSettingLayout;
    private TextView goSettingText;
    private ImageView goSettingIcon;

    /*******************************************
     * 监听
     ************************************/
    private OnClickListener pageEffectClickListener;
    /**
     * Receives clicks from all bottom buttons; the tag on the clicked view (TAG_ADJUST_STYLE,
     * TAG_AUTO_PAGE, TAG_ADJUST_SCREEN, TAG_MORE_SETTING) tells them apart. build reads this
     * field, so it must be set first.
     */
    private OnClickListener buttomClickListener;
    /**
     * Decides whether a theme tap takes effect: the menu restyles and moves the check mark only
     * when onItemSelected returns true.
     */
    private ExtensionItemListener styleItemListener;

    /*******************************************
     * 状态
     ************************************/
    private boolean isPrivileged;
    /** true 竖屏  false 横屏 */
    private boolean isPortrait = true;
    /**
     * Page effect mode from initPageEffectInfo, matching the tags 1, 2, 3 and 0 that build gives
     * pageEffectPage, pageEffectFull, pageEffectScroll and pageEffectNull.
     */
    public int mBookEffectMode;

    /**
     * Step size given to the brightness bar's end items: the reduce item gets -mMuilt and the add
     * item +mMuilt, so with the default of 1 they carry -1 and +1.
     */
    protected int mMuilt = 1;
    /**
     * Decoded once per instance when the field initialisers run; checkedBitmap is set as the check
     * mark on each non-night theme swatch in fillThemes.
     */
    private Bitmap checkedBitmap = BitmapFactory.decodeResource(APP.getResources(), R.drawable.icon_read_menu_theme_checked);
    private Bitmap checkedNightBitmap = BitmapFactory.decodeResource(APP.getResources(), R.drawable.icon_read_menu_theme_checked_night);

    /**
     * menuView sets its own background from ReadMenuAdapter, both in build and in
     * setResourceByNightOrDay.
     */
    @Override
    protected void addBottomBackground() {
        // 不需要父类绘制底色
    }

    /**
     * Call only after the init and set methods, since this reads their fields. Each call inflates
     * a fresh menuView, so swatches and padding never pile up on a previous view. The order inside
     * matters too: the views must be found before setResourceByNightOrDay styles them at the end.
     */
    @Override
    public void build(int layoutFlag) {
        super.build(layoutFlag);
        enableAnimation();
        // isPortrait comes from setParams and picks between the portrait layout and the landscape
        // (_h) layout; the same flag also drives swatch margins, icons and the orientation text.
        if (isPortrait) {
            menuView = (ViewGroup) mInflater.inflate(R.layout.pop_read_menu_setting_layout, null);
        } else {
            menuView = (ViewGroup) mInflater.inflate(R.layout.pop_read_menu_setting_layout_h, null);
        }
        menuView.setBackground(ReadMenuAdapter.getWindowReadMenuBgRes());
        // Brightness
        brightSysText = (TextView) menuView.findViewById(R.id.Id_read_menu_bright_sys_tv);

        divider = (ReadMenuDivider2) menuView.findViewById(R.id.divider);
        // Screen Size
        minFontSize = 20;
        maxFontSize = 60;
        // The defaults of 20 and 60 are overwritten by every branch, the default branch included,
        // so the range always comes from a length in inches: 0.08 to 0.42 for phones and any other
        // type, 0.15 to 0.6 for pads.
        switch (DeviceInfor.mScreenType) {
            case PHONE:
                minFontSize = Util.inToPixel(APP.getAppContext(), 0.08f);
                maxFontSize = Util.inToPixel(APP.getAppContext(), 0.42f);
                break;
            case PAD:
                minFontSize = Util.inToPixel(APP.getAppContext(), 0.15f);
                maxFontSize = Util.inToPixel(APP.getAppContext(), 0.6f);
                break;
            default:
                minFontSize = Util.inToPixel(APP.getAppContext(), 0.08f);
                maxFontSize = Util.inToPixel(APP.getAppContext(), 0.42f);
                break;
        }
        // line seek bar
        brightSetting = (Line_BrightSetting) menuView.findViewById(R.id.Id_read_menu_line_brightsetting);
        Aliquot minAliquot = new Aliquot(0, R.drawable.icon_read_menu_reduce_bright, 1);
        Aliquot maxAliquot = new Aliquot(0, R.drawable.icon_read_menu_add_bright, 0);
        // Give the reduce and add items opposite step values so one tap moves the bar the same
        // distance in each direction.
        minAliquot.mAliquotValue = -mMuilt;
        maxAliquot.mAliquotValue = mMuilt;
        // Uses whatever initBrightInfo stored; if it was never called, min, max and value are all
        // 0 and auto brightness is off.
        brightSetting.init(brightMin, brightMax, brightValue, minAliquot, maxAliquot, autoBrightness);
        brightSetting.setListenerSeek(brightSeekListener);
        brightSetting.setListenerBright(brightListener);
        brightSetting.setListenerEye(eyeListener);

        // Hidden although fully set up, so refreshBrightInfo, updateSeekProgress and
        // updateEyeStatus still have a live bar to update.
        brightSetting.setVisibility(View.GONE);
        // Lowers the computed minimum by 5 but keeps it at least 5: 12 becomes 7, 8 becomes 3,
        // while 4 becomes 5 because 4 minus 5 is not positive.
        minFontSize = (minFontSize - 5) > 0 ? (minFontSize - 5) : 5;
        // Font
        fontTitleText = (TextView) menuView.findViewById(R.id.Id_read_menu_font_tv);
        fontSizeText = (TextView) menuView.findViewById(R.id.Id_read_menu_fontsize_num);
        reduceFontIcon = (ImageView) menuView.findViewById(R.id.Id_read_menu_reduce_fontsize);
        addFontIcon = (ImageView) menuView.findViewById(R.id.Id_read_menu_add_fontsize);
        fontNameText = (TextView) menuView.findViewById(R.id.Id_read_menu_font_name);
        fontNameText.setOnClickListener(fontClickListener);
        reduceFontIcon.setOnClickListener(fontClickListener);
        addFontIcon.setOnClickListener(fontClickListener);
        reduceFontIcon.setOnLongClickListener(longClickListener);
        addFontIcon.setOnLongClickListener(longClickListener);
        fontNameText.setText(fontName);
        // createFromFile throws when the font file is missing or unreadable; the empty catch
        // leaves typeface as it was, so the name keeps the default face on a first build or the
        // face from an earlier build.
        try {
            typeface = Typeface.createFromFile(FontDownloadChecker.getFontPath());
        } catch (Exception e) {
        }
        if (null != typeface) {
            fontNameText.setTypeface(typeface);
        }
        // Shows the size given to initFontInfo; later changes update this text through onAjust.
        setFontSizeText(fontSize);
        // 背景
        themeLayout = (ViewGroup) menuView.findViewById(R.id.Id_window_theme_layout);
        themeTitleText = (TextView) menuView.findViewById(R.id.Id_read_menu_theme_tv);

        // Needs themeLayout from the line above, because fillThemes adds the swatches straight
        // into it.
        fillThemes(getContext());

        // 翻页方式
        turnPageTitleText = (TextView) menuView.findViewById(R.id.Id_read_menu_turnpage_tv);
        pageEffectPage = (TextView) menuView.findViewById(R.id.pageturn_effect_page_id);
        pageEffectFull = (TextView) menuView.findViewById(R.id.pageturn_effect_full_id);
        pageEffectScroll = (TextView) menuView.findViewById(R.id.pageturn_effect_scroll_id);
        pageEffectScrollVipIcon = (ImageView) menuView.findViewById(R.id.pageturn_effect_scroll_vip_id);
        pageEffectNull = (TextView) menuView.findViewById(R.id.pageturn_effect_null_id);
        // Each option's tag is the same mode number that setPageEffectItemSelector maps back to
        // that option, so the caller's listener and the selection logic agree.
        pageEffectPage.setTag(1);
        pageEffectFull.setTag(2);
        pageEffectScroll.setTag(3);
        pageEffectNull.setTag(0);
        pageEffectPage.setOnClickListener(pageEffectClickListener);
        pageEffectFull.setOnClickListener(pageEffectClickListener);
        pageEffectScroll.setOnClickListener(pageEffectClickListener);
        pageEffectNull.setOnClickListener(pageEffectClickListener);
        // The VIP icon and the current selection are set here; setResourceByNightOrDay then
        // colours the options according to the selected state this leaves.
        updatePageEffectVipIcon();
        setPageEffectItemSelector(mBookEffectMode);
        // Screen Setting

        adjustStyleIcon = (ImageView) menuView.findViewById(R.id.Id_read_menu_adjust_style_iv);
        adjustStyleText = (TextView) menuView.findViewById(R.id.Id_read_menu_adjust_style_tv);
        // Icon and text share one tag, so a tap on either reports the same action to
        // buttomClickListener.
        adjustStyleIcon.setTag(TAG_ADJUST_STYLE);
        adjustStyleText.setTag(TAG_ADJUST_STYLE);
        adjustStyleIcon.setOnClickListener(buttomClickListener);
        adjustStyleText.setOnClickListener(buttomClickListener);

        autoPageIcon = (ImageView) menuView.findViewById(R.id.Id_read_menu_autopage_iv);
        autoPageText = (TextView) menuView.findViewById(R.id.Id_read_menu_autopage_tv);
        autoPageIcon.setTag(TAG_AUTO_PAGE);
        autoPageText.setTag(TAG_AUTO_PAGE);
        autoPageIcon.setOnClickListener(buttomClickListener);
        autoPageText.setOnClickListener(buttomClickListener);

        orientationIcon = (ImageView) menuView.findViewById(R.id.Id_read_menu_orientation_iv);
        orientationText = (TextView) menuView.findViewById(R.id.Id_read_menu_orientation_tv);
        orientationIcon.setTag(TAG_ADJUST_SCREEN);
        orientationText.setTag(TAG_ADJUST_SCREEN);
        orientationIcon.setOnClickListener(buttomClickListener);
        orientationText.setOnClickListener(buttomClickListener);

        goSettingLayout = (LinearLayout) menuView.findViewById(R.id.Id_read_menu_go_setting_layout);
        goSettingLayout.setTag(TAG_MORE_SETTING);
        goSettingLayout.setOnClickListener(buttomClickListener);
        goSettingText = (TextView) goSettingLayout.findViewById(R.id.Id_read_menu_go_setting);
        goSettingIcon = (ImageView) goSettingLayout.findViewById(R.id.Id_read_menu_go_setting_icon);

        updateScreenText();
        updateEyeStatus();

        // Adds the left offset from ScreenUtil on top of the layout's own left padding; the other
        // three sides keep the values from the layout.
        menuView.setPadding(ScreenUtil.getLeftOffset() + menuView.getPaddingLeft(), menuView.getPaddingTop(),
                menuView.getPaddingRight(), menuView.getPaddingBottom());
        addButtom(menuView);

        // Must come after every view is found, because it dereferences the page options and the
        // bottom icons without null checks.
        setResourceByNightOrDay();

        // INVISIBLE rather than GONE keeps the icon's space in the row, so the layout does not
        // shift when the switch is closed.
        pageEffectScrollVipIcon.setVisibility(PrivilegeSwitch.isPrivilegeSwitchOpen() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Asks the enclosing HorizontalScrollView to bring the swatch at selectedThemeIndex into view;
     * themeLayout exists only after build.
     */
    public void scrollTheme() {
        LinearLayout llAtLocation = (LinearLayout) themeLayout.getChildAt(selectedThemeIndex);
        ((HorizontalScrollView) themeLayout.getParent()).requestChildFocus(themeLayout, llAtLocation);
    }

    /**
    * 根据主题的key,更新选中状态
    */
    public void changeThemeSelected(ThemeEntry entry) {
        // A null entry is ignored, and before build the count is 0, so nothing happens. Otherwise
        // each swatch whose tag key equals entry.themeKey is selected and every other one is
        // cleared; if none match, selectedThemeIndex keeps its old value.
        if (entry == null) {
            return;
        }
        final int count = themeLayout == null ? 0 : themeLayout.getChildCount();
        for (int i = 0; i < count; i++) {

            View view = themeLayout.getChildAt(i);
            // Every child was tagged with its ThemeEntry in fillThemes, so the cast and the key
            // comparison hold for each swatch.
            ThemeEntry te = (ThemeEntry) view.getTag();
            ImageStyleView themeView = (ImageStyleView) view;
            boolean newState = entry.themeKey.equals(te.themeKey);
            themeView.setIsSelect(newState);
            if (newState) {
                selectedThemeIndex = i;
            }
            view.postInvalidate();
        }
    }

    /**
     * Delays the listener call by 100 ms and restarts the delay on each new change. Example: taps
     * at 0, 50 and 120 ms each replace the pending message, so the listener is called once, at
     * about 220 ms, with the final size.
     */
    private void scheduleFontSizeChange() {
        fontSizeHandler.removeMessages(FONT_SIZE_MSG);
        fontSizeHandler.sendEmptyMessageDelayed(FONT_SIZE_MSG, 100);
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the window. It sends fontSize as it is when the message arrives, not as it was
     * when scheduled.
     */
    private Handler fontSizeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == FONT_SIZE_MSG && fontListener != null) {
                fontListener.onChangeFontSize(fontSize);
            }
        }
    };

    /**
     * Falls back to "0" when there is no book or no book item, so analytics calls always get an
     * id.
     */
    private String getBookId() {
        return book != null && book.getBookItem() != null ? String.valueOf(book.getBookItem().mBookID) : "0";
    }

    /**
     * onSeek only records analytics; adjust forwards a new brightness to brightListener only when
     * it differs from brightValue, which keeps repeated values from being resent.
     */
    private ListenerSeek brightSeekListener = new ListenerSeek() {

        @Override
        public void onSeek(View v, int progress, int type) {
            SensorsDataHelper.trackReadSetting(getBookId(), "book", "阅读设置", "亮度拖动");
            ChapterStatsReporter.report(getBookId(), "bright_slide");
        }

        @Override
        public void adjust(View v, int progress, int type) {
            if (brightValue != progress) {
                brightValue = progress;
                if (brightListener != null) {
                    brightListener.onChangeBright(brightValue);
                }
            }
        }
    };

    /**
     * The font name asks the listener to load a font, while minus and plus step fontSize by 1.
     * When onAjust reports a clamp, a toast is shown instead of scheduling a notification; the
     * analytics record the size after the step in both cases.
     */
    private OnClickListener fontClickListener = new OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (v.getId() == R.id.Id_read_menu_font_name) {
                fontListener.tryLoadFont();
                ChapterStatsReporter.reportWithValue(getBookId(), "font_type", fontName);
            } else if (v.getId() == R.id.Id_read_menu_reduce_fontsize) {
                boolean long_to_min = onAjust(-1);
                if (long_to_min == true) {
                    APP.showToast(R.string.toast_font_reach_min);
                } else {
                    scheduleFontSizeChange();
                }
                SensorsDataHelper.trackReadSettingValue(getBookId(), "book", "阅读设置", "字体调小", fontSize);
                ChapterStatsReporter.report(getBookId(), "font_small");
            } else if (v.getId() == R.id.Id_read_menu_add_fontsize) {
                boolean long_to_max = onAjust(1);
                if (long_to_max == true) {
                    APP.showToast(R.string.toast_font_reach_max);
                } else {
                    scheduleFontSizeChange();
                }
                SensorsDataHelper.trackReadSettingValue(getBookId(), "book", "阅读设置", "字体调大", fontSize);
                ChapterStatsReporter.report(getBookId(), "font_big");
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Starts a repeating step while the icon is held; returning true stops the same press from
     * also firing the short click.
     */
    private OnLongClickListener longClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            if (v == reduceFontIcon) {
                repeatAdjust(v, -1);
            } else if (v == addFontIcon) {
                repeatAdjust(v, 1);
            }

            return true;// 返回true则不再有短按触发效果
        }
    };

    /**
     * Steps the size every 100 ms while the view stays pressed, updating only the text; after
     * release it schedules one listener notification. No toast is shown at a limit, because
     * onAjust just holds the bound. Example: holding plus at 30 with a max of 60 reaches 60 after
     * about 30 steps (3 s) and stays there.
     */
    private void repeatAdjust(final View v, final int ajust) {
        onAjust(ajust);
        if (v.isPressed()) {
            fontSizeHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    repeatAdjust(v, ajust);
                }
            }, 100);
        } else {
            scheduleFontSizeChange();
        }
    }

    private void setFontSizeText(int fontsize) {
        fontSizeText.setText(String.valueOf(fontsize));
    }

    /**
     * Adds ajust and clamps the result to the range from minFontSize to maxFontSize, updating the
     * text either way. Returns true whenever clamping happened, at the max end as well as the min
     * end. Example with min 7 and max 60: 60 plus 1 gives 61, stored as 60 and returns true; 8
     * minus 1 gives 7 and returns false.
     */
    protected boolean onAjust(int ajust) {
        boolean long2min = false;
        int newFontSize = fontSize + ajust;
        if (newFontSize > maxFontSize) {
            newFontSize = maxFontSize;
            long2min = true;
        } else if (newFontSize < minFontSize) {
            newFontSize = minFontSize;
            long2min = true;
        }
        fontSize = newFontSize;
        setFontSizeText(fontSize);
        return long2min;
    }

    protected boolean isNotNull(View view) {
        return view != null;
    }

    /**
     * Reloads every day or night resource from ReadMenuAdapter and applies it to the built views;
     * called at the end of build and by refreshWhenNightChanged, so it must follow any change of
     * night mode or theme.
     */
    public void setResourceByNightOrDay() {
        if (isNotNull(menuView)) {
            menuView.setBackground(ReadMenuAdapter.getWindowReadMenuBgRes());
        }
        if (isNotNull(brightSetting)) {
            brightSetting.refreshNightOrDay();
        }
        if (isNotNull(reduceFontIcon)) {
            reduceFontIcon.setImageResource(ReadMenuAdapter.getReadMenuReduceFontRes());
        }
        if (isNotNull(addFontIcon)) {
            addFontIcon.setImageResource(ReadMenuAdapter.getReadMenuAddFontRes());
        }
        if (isNotNull(adjustStyleIcon)) {
            adjustStyleIcon.setImageResource(ReadMenuAdapter.getLineSpaceMenuRes());
        }
        if (isNotNull(goSettingIcon)) {
            goSettingIcon.setImageResource(ReadMenuAdapter.getMoreSettingMenuRes());
        }

        // Background and text colour depend on each option's selected state, so this must run
        // after the selection has been set.
        applyTurnTypeStyle(pageEffectPage, pageEffectFull, pageEffectScroll, pageEffectNull);
        updateAutoPageAndScreenIcons();
        updatePageEffectVipIcon();

        if (isNotNull(divider)) {
            divider.refreshTheme();
        }
        if (isNotNull(brightSysText)) {
            brightSysText.setTextColor(ReadMenuAdapter.getMenuTextColor());
        }
        if (isNotNull(fontNameText)) {
            Drawable more = Util.getDrawable(ReadMenuAdapter.getReadMenuMoreRes());
            fontNameText.setCompoundDrawables(null, null, more, null);
        }
        if (isNotNull(themeLayout)) {
            // Uses the same rule as fillThemes: in night mode, swatches for non-night themes are
            // dimmed to 0.55 alpha, while night themes, and every swatch in day mode, stay fully
            // opaque.
            int childCount = themeLayout.getChildCount();
            if (childCount <= 0) {
                return;
            }
            for (int i = 0; i < childCount; i++) {
                View child = themeLayout.getChildAt(i);
                ThemeEntry themeEntry = (ThemeEntry) child.getTag();
                if (PluginRely.getEnableNight() && themeEntry != null && !themeEntry.themeKey.startsWith("theme_bg_yejian")) {
                    child.setAlpha(0.55f);
                } else {
                    child.setAlpha(1f);
                }
            }
        }
        // One shared text colour for all titles and labels; the page options are coloured
        // separately above because their colour follows selection.
        applyTextColor(fontTitleText, fontSizeText, themeTitleText, turnPageTitleText, fontNameText, adjustStyleText, autoPageText, orientationText, goSettingText);
    }

    /**
     * Gives each non-null option the turn-type background and the selected or unselected text
     * colour, according to isSelected.
     */
    private void applyTurnTypeStyle(TextView... views) {
        if (views == null || views.length <= 0) {
            return;
        }
        for (TextView v : views) {
            if (v != null) {
                v.setBackgroundResource(ReadMenuAdapter.getReadMenuTurnTypeRes());
                if (v.isSelected()) {
                    v.setTextColor(ReadMenuAdapter.getReadMenuTurnTypeSelectedTextColor());
                } else {
                    v.setTextColor(ReadMenuAdapter.getReadMenuTurnTypeUnSelectedTextColor());
                }
            }
        }
    }

    /**
     * Reads the menu text colour once and applies it to each non-null view.
     */
    private void applyTextColor(TextView... views) {
        if (views == null || views.length <= 0) {
            return;
        }
        int color = ReadMenuAdapter.getMenuTextColor();
        for (TextView v : views) {
            if (v != null) {
                v.setTextColor(color);
            }
        }
    }

    /**
     * Three icon sets: switch closed uses the WithoutVip images; switch open with isPrivileged or
     * TtsFreeDurationManager reporting VIP or privilege uses the Vip images; otherwise the UnVip
     * images. The orientation icon also picks the vertical or horizontal version by isPortrait.
     */
    private void updateAutoPageAndScreenIcons() {
        if (!PrivilegeSwitch.isPrivilegeSwitchOpen()) {
            autoPageIcon.setImageResource(ReadMenuAdapter.getReadMenuAutoPageWithoutVipRes());
            if (isPortrait) {
                orientationIcon.setImageResource(ReadMenuAdapter.getReadMenuVerticalWithoutVipRes());
            } else {
                orientationIcon.setImageResource(ReadMenuAdapter.getReadMenuHoriWithoutVipRes());
            }
        } else if (isPrivileged || TtsFreeDurationManager.getInstance().isVipOrPrivileged(false)) {
            autoPageIcon.setImageResource(ReadMenuAdapter.getReadMenuAutoPageVipRes());
            if (isPortrait) {
                orientationIcon.setImageResource(ReadMenuAdapter.getReadMenuVerticalVipRes());
            } else {
                orientationIcon.setImageResource(ReadMenuAdapter.getReadMenuHoriVipRes());
            }
        } else {
            autoPageIcon.setImageResource(ReadMenuAdapter.getReadMenuAutoPageUnVipRes());
            if (isPortrait) {
                orientationIcon.setImageResource(ReadMenuAdapter.getReadMenuVerticalUnVipRes());
            } else {
                orientationIcon.setImageResource(ReadMenuAdapter.getReadMenuHoriUnVipRes());
            }
        }
    }

    /**
     * The text names the current orientation, taken from the isPortrait flag given to setParams,
     * not from the device configuration.
     */
    private void updateScreenText() {
        if (orientationText != null) {
            if (isPortrait) {
                orientationText.setText(APP.getString(R.string.read_menu_screen_port));
            } else {
                orientationText.setText(APP.getString(R.string.read_menu_screen_hori));

            }
        }
    }

    /**
     * Same privilege test as the middle branch of updateAutoPageAndScreenIcons, but without
     * checking the switch.
     */
    private void updatePageEffectVipIcon() {
        if (isPrivileged || TtsFreeDurationManager.getInstance().isVipOrPrivileged(false)) {
            pageEffectScrollVipIcon.setImageResource(ReadMenuAdapter.getReadMenuIconVipRes());
        } else {
            pageEffectScrollVipIcon.setImageResource(ReadMenuAdapter.getReadMenuIconUnVipRes());
        }
    }

    /**
     * Landscape with two-page reading forces the page option whatever book_effect is. Mode 3 falls
     * back to the page option when the book forbids or does not support scrolling. A value outside
     * 0 to 3 selects nothing and leaves the previous selection. Example: landscape, two-page and
     * mode 3 selects the page option.
     */
    public void setPageEffectItemSelector(int book_effect) {
        boolean mEnableTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
        Configuration conf = getResources().getConfiguration();
        final boolean land = conf != null && conf.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (land && mEnableTwoPage) {
            setPageItemSelector(pageEffectPage);
        } else if (book_effect == 1) {
            setPageItemSelector(pageEffectPage);
        } else if (book_effect == 2) {
            setPageItemSelector(pageEffectFull);
        } else if (book_effect == 3) {
            // some books cannot use vertical scrolling
            if (book != null && (book.isScrollForbidden() || book.isScrollUnsupported())) {
                setPageItemSelector(pageEffectPage);
            } else {
                setPageItemSelector(pageEffectScroll);
            }
        } else if (book_effect == 0) {
            setPageItemSelector(pageEffectNull);
        }
    }

    /**
     * Clears all four options, then dims to 0.4 alpha the ones that do not apply: in landscape
     * two-page mode every option but the page one, otherwise only scroll for books that cannot
     * scroll. Alpha is visual only; dimmed options keep their click listener. A null or
     * non-TextView v leaves nothing selected.
     */
    public void setPageItemSelector(View v) {
        pageEffectPage.setSelected(false);
        pageEffectFull.setSelected(false);
        pageEffectScroll.setSelected(false);
        pageEffectNull.setSelected(false);

        pageEffectPage.setTextColor(ReadMenuAdapter.getReadMenuTurnTypeUnSelectedTextColor());
        pageEffectFull.setTextColor(ReadMenuAdapter.getReadMenuTurnTypeUnSelectedTextColor());
        pageEffectScroll.setTextColor(ReadMenuAdapter.getReadMenuTurnTypeUnSelectedTextColor());
        pageEffectNull.setTextColor(ReadMenuAdapter.getReadMenuTurnTypeUnSelectedTextColor());

        boolean mEnableTwoPage = ConfigMgr.getInstance().getReadConfig().mEnableTwoPage;
        Configuration conf = getResources().getConfiguration();
        final boolean land = conf != null && conf.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (land && mEnableTwoPage) {
            pageEffectPage.setAlpha(1.0f);
            pageEffectFull.setAlpha(0.4f);
            pageEffectScroll.setAlpha(0.4f);
            pageEffectNull.setAlpha(0.4f);
        } else {
            pageEffectPage.setAlpha(1.0f);
            pageEffectFull.setAlpha(1.0f);
            pageEffectNull.setAlpha(1.0f);
            if (book != null && (book.isScrollForbidden() || book.isScrollUnsupported())) {
                pageEffectScroll.setAlpha(0.4f);
            } else {
                pageEffectScroll.setAlpha(1.0f);
            }
        }
        if (v != null && v instanceof TextView) {
            ((TextView) v).setSelected(true);
            ((TextView) v).setTextColor(ReadMenuAdapter.getReadMenuTurnTypeSelectedTextColor());
        }
    }

    @Override
    public void onEnterAnimation() {
        super.onEnterAnimation();
    }

    @Override
    public void onCloseAnimation() {
        super.onCloseAnimation();
    }

    /**
     * Adds one swatch per map entry, except those whose key is empty or starts with theme_user.
     * The image comes from summary.thumb through VolleyLoader, else from the theme's background
     * image when useBgImg is set, else none, leaving only the colour. Does nothing when
     * initThemeInfo was not called.
     */
    private void fillThemes(Context context) {
        if (themeMap != null) {
            int index = 0;
            Iterator<Entry<String, ThemeEntry>> iterator = themeMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, ThemeEntry> entry = iterator.next();
                ThemeEntry summary = entry.getValue();
                LOG.I(TAG, "summary:" + summary.displayName + " " + summary.themeKey);
                // Computed before the skip test, but selectedThemeIndex is only written further
                // down, so a skipped entry can never become the selected index.
                boolean isSelected = summary.themeKey.equals(currentThemeKey);
                if (TextUtils.isEmpty(summary.themeKey) || summary.themeKey.startsWith("theme_user")) {
                    continue;
                }
                ImageStyleView view = new ImageStyleView(context);
                Config_Read_Theme configTheme = Config_Read_Theme
                        .getTheme(summary.themeKey);
                Bitmap bmp = null;
                if (!StringUtil.isEmpty(summary.thumb)) {
                    bmp = VolleyLoader.getInstance().get(APP.getAppContext(),
                            summary.thumb);
                }
                if (bmp == null) {
                    if (configTheme.useBgImg) {
                        Bitmap b = VolleyLoader.getInstance().get(
                                APP.getAppContext(), configTheme.bgImgPath);
                        if (b != null) {
                            view.setBitmap(b, true);
                        }
                    }
                } else {
                    view.setBitmap(bmp, true);
                }
                // Night themes use the "night" style and get no check mark bitmap; other themes
                // get a style key from resolveThemeIconKey and the shared checkedBitmap.
                if (summary.themeKey.startsWith("theme_bg_yejian")) {
                    view.setType(1, ReadThemeUtil.getStyleNormal("night"), ReadThemeUtil.getStyleSelected("night"));
                } else {
                    String themeIconKey = resolveThemeIconKey(configTheme.bgColor, configTheme.useBgImg, configTheme.bgImgPath);
                    view.setType(1, ReadThemeUtil.getStyleNormal(themeIconKey), ReadThemeUtil.getStyleSelected(themeIconKey));
                    view.setSelectBitmap(checkedBitmap);
                }
                view.setColor(configTheme.bgColor);
                view.setIsSelect(isSelected);
                if (PluginRely.getEnableNight() && !summary.themeKey.startsWith("theme_bg_yejian")) {
                    view.setAlpha(0.55f);
                } else {
                    view.setAlpha(1f);
                }
                // index counts only added swatches, so it matches the child position used by
                // changeThemeSelected and scrollTheme.
                if (isSelected) {
                    selectedThemeIndex = index;
                }
                // Each swatch is a 28 dp square; the right margin is 20 dp in portrait and 40 dp
                // in landscape.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Util.dipToPixel2(
                        getContext(), 28), Util.dipToPixel2(getContext(), 28));
                if (isPortrait) {
                    lp.rightMargin = Util.dipToPixel2(getContext(), 20);
                } else {
                    lp.rightMargin = Util.dipToPixel2(getContext(), 40);
                }
                view.setTag(summary);
                view.setOnClickListener(themeClickListener);
                themeLayout.addView(view, index++, lp);


            }
        }
    }

    /**
     * With a background image the path is the key; otherwise the colour as lowercase hex without
     * leading zeros, so 0xFFF5EEDC gives "fff5eedc" and 0x00FFFFFF gives "ffffff".
     */
    private String resolveThemeIconKey(int frontColor, boolean hasThumb, String thumbKey) {
        if (hasThumb) {
            return thumbKey;
        }
        return Integer.toHexString(frontColor);
    }

    /**
     * Only when styleItemListener accepts the entry with CHANGE_THEME is the menu restyled and the
     * check mark moved; a rejected tap changes nothing here apart from the click tracking.
     */
    private OnClickListener themeClickListener = new OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            ThemeEntry entry = (ThemeEntry) v.getTag();
            boolean isSupport = PluginRely.getEnableNight();
            if (styleItemListener != null && styleItemListener.onItemSelected(entry, CHANGE_THEME)) {
                refreshWhenNightChanged();
                if (entry != null) {
                    changeThemeSelected(entry);
                    // Reads the day auto-brightness flag and writes it back unchanged through
                    // enableAutoBrightness, applying the current setting again after the theme
                    // change.
                    boolean autoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
                    ConfigMgr.getInstance().getReadConfig().enableAutoBrightness(autoBrightness);
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Invalidates each child of the bottom layout while it is visible so they redraw with the new
     * mode, then reapplies every resource.
     */
    public void refreshWhenNightChanged() {
        LinearLayout layout = mButtomLayout;
        if (layout != null && layout.getVisibility() == View.VISIBLE) {
            for (int i = 0, count = layout.getChildCount(); i < count; i++) {
                layout.getChildAt(i).invalidate();
            }
        }
        setResourceByNightOrDay();
    }

    public void setListenerStyleItem(ExtensionItemListener listener) {
        this.styleItemListener = listener;
    }

    /**
     * Must be called before build: portrait picks the layout, swatch margins, orientation icons
     * and text, and isPrivileged feeds the VIP icon choices.
     */
    public void setParams(boolean isPrivileged, boolean portrait) {
        this.isPrivileged = isPrivileged;
        this.isPortrait = portrait;
    }

    public void setButtomClickListener(OnClickListener buttomClickListener) {
        this.buttomClickListener = buttomClickListener;
    }

    /**
     * Must precede build, which passes these values and listeners to the brightness bar.
     */
    public void initBrightInfo(int min, int max, int value, boolean autoBrightness,
                               ListenerBright listener, ListenerEye eyeListener) {
        this.brightMin = min;
        this.brightMax = max;
        this.brightValue = value;
        this.autoBrightness = autoBrightness;
        this.brightListener = listener;
        this.eyeListener = eyeListener;
    }

    /**
     * Must precede build, which shows the name and size; fontSize then becomes the starting point
     * for onAjust.
     */
    public void initFontInfo(int fontSize, String fontName, ListenerFont fontListener) {
        this.fontSize = fontSize;
        this.fontName = fontName;
        this.fontListener = fontListener;
    }

    /**
     * Must precede build, which selects the option for this mode and sets the listener on all four
     * options.
     */
    public void initPageEffectInfo(int book_effect_mode, OnClickListener onClickListener) {
        this.mBookEffectMode = book_effect_mode;
        this.pageEffectClickListener = onClickListener;
    }

    /**
     * Must precede build, which turns the map into swatches and marks the one matching
     * currentThemeKey.
     */
    public void initThemeInfo(String currentThemeKey, Map<String, ThemeEntry> themeMap) {
        this.currentThemeKey = currentThemeKey;
        this.themeMap = themeMap;
    }

    /**
     * Passed to styleItemListener.onItemSelected so the listener knows the item is a theme change.
     */
    public static final int CHANGE_THEME = 1;
    /**
     * Tags set on the bottom buttons in build so buttomClickListener can tell which one was
     * tapped.
     */
    public static final String TAG_ADJUST_STYLE = "ADJUST_STYLE";
    public static final String TAG_AUTO_PAGE = "AUTO_PAGE";
    public static final String TAG_ADJUST_SCREEN = "ADJUST_SCREEN";
    public static final String TAG_MORE_SETTING = "MORE_SETTING";
    public static final String TAG_PROFECT_EYE = "PROTECT_EYES";
    public static int gLastItemIndex;

    /**
     * Chooses the night or the day brightness settings by the current mode. The stored fraction is
     * scaled to 0–100 and truncated, so 0.456 gives 45. The bar is updated only if build has
     * created it.
     */
    private void refreshBrightInfo() {
        if (ConfigMgr.getInstance().getReadConfig().isNightMode()) {
            autoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightnessForNight;
            brightValue = (int) (ConfigMgr.getInstance().getReadConfig().mBrightnessForNight * 100.0f);
        } else {
            autoBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness;
            brightValue = (int) (ConfigMgr.getInstance().getReadConfig().mBrightness * 100.0f);
        }
        if (brightSetting != null) {
            brightSetting.updateBright(autoBrightness, brightValue);
        }
    }

    /**
     * Passes progress to the brightness bar; before build it does nothing.
     */
    public void updateSeekProgress(int progress) {
        if (brightSetting != null) {
            brightSetting.updateProgress(progress);
        }
    }

    /**
     * Sets the bar's eye-protection state from mProtectEyes in the read config; build calls it
     * once, and it does nothing before build.
     */
    public void updateEyeStatus() {
        if (brightSetting != null) {
            brightSetting.setProtectEyes(ConfigMgr.getInstance()
                    .getReadConfig().mProtectEyes);
        }
    }
}
