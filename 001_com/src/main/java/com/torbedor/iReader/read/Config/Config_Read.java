/*
 * Holds the reader's display and behaviour settings, backed by the "ReadSetting" SharedPreferences
 * file. The private constructor picks defaults from the device's screen size, and load() fills
 * every field from stored preferences before resolving theme, style and layout names and loading
 * those sub-configurations. buildRenderConfig() turns the loaded state into a RenderConfig for
 * drawing, and the change* methods later patch that same RenderConfig in place. Most setters
 * follow one pattern: update the public field, then write the same value under its preference key
 * through Util.setSetting. The mDefault* static fields are written by each construction and read
 * by load(), so a Config_Read must be built before they mean anything.
 */
package com.torbedor.iReader.read.Config;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppModeConfig;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.manager.DefaultReadFiles;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.util.ColorUtil;
import com.torbedor.iReader.setting.ui.LanguageSetting;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.ScreenUtil;
import com.torbedor.iReader.tools.Util;

public class Config_Read {
    /**
     * Default stored under "DayFontEnFamily" when no English font family has been saved yet.
     */
    public static final String DEFAULE_FONT_NAME_EN = "跟随中文";
    /**
     * Default stored under both "DayFontFamily" and "DayFontFamilyShowName" when nothing has been
     * saved yet.
     */
    public static final String DEFAULE_FONT_NAME_CN = "系统默认";

    /**
     * Each flag is a distinct power of two, so getEnableFlag() can OR them into one int and a
     * reader can test each bit with a mask.
     */
    public static final int FLAG_ENABLE_OPENGL = 0x0001;
    public static final int FLAG_ENABLE_REALBOOK = 0x0002;
    public static final int FLAG_ENABLE_TWO_PAGE = 4;
    public static final int FLAG_ENABLE_SHOW_SYSBAR = 8;
    public static final int FLAG_ENABLE_SHOW_TOPINFOBAR = 16;
    public static final int FLAG_ENABLE_SHOW_BOTTOMINFOBAR = 32;
    public static final int FLAG_ENABLE_TURN_PAGE_VOLUMEKEY = 64;
    public static final int FLAG_ENABLE_TURN_PAGE_FULLSCREEN = 128;
    public static final int FLAG_ENABLE_INDENT = 256;
    public static final int FLAG_ENABLE_NIGHTMODE = 512;
    public static final int FLAG_ENABLE_IMMERSIVE = 1024;

    public static final float FONTSIZE_MIN_PHONE_50 = 0.1f;
    public static final float FONTSIZE_MAX_PHONE_50 = 0.5f;
    public static final float FONTSIZE_MIN_PHONE_35 = 0.08f;
    public static final float FONTSIZE_MAX_PHONE_35 = 0.42f;
    public static final float FONTSIZE_MIN_PAD_70 = 0.15f;
    public static final float FONTSIZE_MAX_PAD_70 = 0.6f;
    public static final float FONTSIZE_MIN_PAD_10 = 0.15f;
    public static final float FONTSIZE_MAX_PAD_10 = 0.8f;

    public static final float FONTSIZE_DRAWABLE_TEXT = 0.07f;
    public static final float FONTSIZE_INFORBAR_TEXT = 0.07f;
    public final static int FONTSIZE_INFORBAR_TEXT_PLANB_DIP = 13;
    /**
     * Middle ridge widths are chosen by the constructor according to the screen size and kept in
     * mMiddleRidgeWidth.
     */
    public static final int RIDGE_WIDTH_PHONE_35 = 20;
    public static final int RIDGE_WIDTH_PHONE_50 = 25;
    public static final int RIDGE_WIDTH_PAD_70 = 25;
    public static final int RIDGE_WIDTH_PAD_100 = 40;

    /**
     * Per-size default font sizes, in the same unit as mFontSize, which buildRenderConfig converts
     * to pixels through Util.inToPixel.
     */
    public static final float FONTSIZE_DEF_PHONE_50 = 0.148f;
    public static final float FONTSIZE_DEF_PHONE_35 = 0.123f;
    public static final float FONTSIZE_DEF_PAD_70 = 0.173f;
    public static final float FONTSIZE_DEF_PAD_100 = 0.203f;

    public static final float NIGHT_PERCENT_DIM = 0.6f;

    /**
     * Overwritten in every branch of the constructor's switch, then used as the fallback for the
     * "FontSize" key and as the RenderConfig's default font size.
     */
    private float defFontSize = FONTSIZE_DEF_PHONE_35;
    /**
     * Static, yet assigned by the constructor, so each new Config_Read overwrites these for all
     * users; load() reads them as preference defaults right after construction.
     */
    public static String mDefaultThemeFile = "";
    public static String mDefaultStyleFile = "";
    public static String mDefaultLayoutFile = "";
    public static boolean mDefaultEnableTwoPage;

    static public int mSystemWindowInsetBottom = 0;
    static public int mSystemWindowInsetRight = 0;
    static public int mSystemWindowInsetLeft = 0;
    /**
     * Name of the SharedPreferences file that holds every key read in load() and written by the
     * setters.
     */
    public static final String DEFAULT_FILE = "ReadSetting";
    /**
     * Fallback style and layout name that load() uses when the stored file does not exist; reset()
     * also clears and reseeds this preferences file.
     */
    public static final String DEFAULT_USER_FILE_THEME = "theme_user";
    public static final String USER_LAST_SAVE = DEFAULT_USER_FILE_THEME
            + "_last";

    public static final int FANJIAN_MODE_DEFAULT = 0;
    public static final int FANJIAN_MODE_FAN = 1;
    public static final int FANJIAN_MODE_JIAN = 2;

    public boolean mLanguage;
    /**
     * Opened once in the constructor; every change*, enable* and set* method writes through it.
     */
    private SharedPreferences prefs;
    /**
     * Set only by the constructor according to the screen size, never read from preferences.
     */
    public int mMiddleRidgeWidth;
    public boolean mEnableDanmu;
    public boolean mEnableTwoPage;
    public boolean mEnableRestMind;
    public boolean mEnableOpenGL;
    public boolean mEnableRealBook;
    public boolean mEnableShowSysBar;
    public boolean mEnableShowImmersive;
    public boolean mEnableShowLastLine;
    public boolean mEnableVolumeKey;
    public boolean mEnableFullScreenNextPage;
    public boolean mEnableCustomLightUp;
    public boolean mEnableSendIdeaOnlyForself;
    public boolean mEnableIndent;
    public String mReadMode;
    public float mFontSize;
    public float mBrightness;
    public boolean mEnableAutoBrightness;
    public float mBrightnessForNight;
    public boolean mEnableAutoBrightnessForNight;
    public String mUseTheme;
    public String mUseStyle;
    public String mUseLayout;
    public boolean mEnableShowTopInfobar;
    public boolean mEnableShowBottomInfobar;
    public boolean mEnableShowBatteryNumber;
    public boolean mEnableChmZoom;
    public boolean mEnableAutoScroll;
    public boolean mEnableAutoCloud;
    public boolean mEnableShowPositionByPage;
    public boolean mEnableBitmapEdger;
    public boolean mEnableEpubChangeFont;
    public int mCustomLightUpTime;
    public int mRestMindTime;
    public int mCustomReadProgStyle;
    public int mCustomReadProgressMode;
    public int mBookEffectMode;
    public int mAutoScrollMode;
    public int mAutoScrollSpeed;
    public int mTTSSpeed;
    public int mTTSMode;
    public int mTTSRestMindTime;
    public String mTTSVoiceL;
    public String mTTSVoiceO;
    public int mTTSExitTimeout;
    public String mTTSNameL;
    public String mTTSNameO;
    public int mScreenDirection;
    public int mEbk3CacheChapLen;
    public String mFontFamily;
    public String mFontFamilyShowName;
    public String mFontEnFamily;
    public boolean mIsVLayout;

    /**
     * Sub-configurations resolved from mUseStyle, mUseLayout and mUseTheme; buildRenderConfig,
     * getEnableFlag and isNightMode dereference them without a null check, so they must be loaded
     * first.
     */
    public ConfigReadStyle mRead_Style;
    public ConfigReadLayout mRead_Layout;
    public Config_Read_Theme mRead_Theme;
    public boolean mEnableShowAnnotation;
    public String mReadNightStyleFile;

    public boolean mProtectEyes; // 是否启动护眼模式
    public boolean mProtectEyesPop; // 是否展示护眼模式设置弹层
    public int mProtectEyesColor; // 护眼模式颜色设置
    public int mProtectEyesIntensity;// 护眼模式强度设置
    public int mProtectEyesDim;// 护眼模式暗度设置
    public boolean mCartoonDoubleClickZoomable;
    public boolean mCartoonNetAlertEnable;
    public boolean mCartoonSensorEnable;

    public int mCartoonReadMode;
    public int mComicReadMode;
    public int mBookShelfSortMode;

    public static final int DEFAULT_PROTECT_EYES_COLOR = 1500;
    public static final int DEFAULT_PROTECT_EYES_INTENSITY = 25;
    public static final int DEFAULT_PROTECT_EYES_DIM = 5;

    /**
     * Screen-size defaults: FIVE, SIX and THREE or FOUR take style and layout names from
     * DefaultReadFiles, SEVEN and TEN use fixed pad layouts with two-page view on, and any other
     * value falls back to the small-phone layout. Pad sizes get wider ridges, for example 40 for
     * TEN against 20 for THREE.
     */
    private Config_Read() {
        mDefaultThemeFile = "theme_pager";
        switch (DeviceInfor.getScreenInch()) {
            case FIVE:
                mDefaultStyleFile = DefaultReadFiles.getDefaultStyleFile();
                mDefaultLayoutFile = DefaultReadFiles.getDefaultLayoutFile();
                defFontSize = FontSizeDefaults.getDefaultFiveInch();
                mMiddleRidgeWidth = RIDGE_WIDTH_PHONE_50;
                mDefaultEnableTwoPage = false;
                break;
            case THREE:
            case FOUR:
                mDefaultStyleFile = DefaultReadFiles.getDefaultStyleFile();
                mDefaultLayoutFile = DefaultReadFiles.getDefaultLayoutFile();
                defFontSize = FontSizeDefaults.getDefaultSmallPhone();
                mMiddleRidgeWidth = RIDGE_WIDTH_PHONE_35;
                mDefaultEnableTwoPage = false;
                break;
            case SIX:
                mDefaultStyleFile = DefaultReadFiles.getDefaultStyleFile();
                mDefaultLayoutFile = DefaultReadFiles.getDefaultLayoutFile();
                defFontSize = FontSizeDefaults.getDefaultSixInch();
                mMiddleRidgeWidth = RIDGE_WIDTH_PHONE_50;
                mDefaultEnableTwoPage = false;
                break;
            case SEVEN:
                mDefaultStyleFile = "theme_layout_pad70_chuban";
                mDefaultLayoutFile = "theme_layout_pad70_chuban";
                defFontSize = FontSizeDefaults.getDefaultSevenInch();
                mMiddleRidgeWidth = RIDGE_WIDTH_PAD_70;
                mDefaultEnableTwoPage = true;
                break;
            case TEN:
                mDefaultStyleFile = "theme_layout_pad100_chuban";
                mDefaultLayoutFile = "theme_layout_pad100_chuban";
                defFontSize = FontSizeDefaults.getDefaultTenInch();
                mMiddleRidgeWidth = RIDGE_WIDTH_PAD_100;
                mDefaultEnableTwoPage = true;
                break;
            default:
                mDefaultStyleFile = "theme_layout_phone35_chuban";
                mDefaultLayoutFile = "theme_layout_phone35_chuban";
                defFontSize = FontSizeDefaults.getDefaultSmallPhone();
                mMiddleRidgeWidth = RIDGE_WIDTH_PHONE_35;
                mDefaultEnableTwoPage = false;
                break;
        }
        // Kept for the setters; load() opens the same file separately for its reads.
        prefs = APP.getAppContext().getSharedPreferences(DEFAULT_FILE,
                APP.getPreferenceMode());
    }

    /**
     * Construction comes first because it sets defFontSize and the mDefault* statics that serve as
     * defaults below. Some fields are not read from storage at all and take fixed values here:
     * system bar off, immersive on, real-book off, top info bar on, danmu off, EPUB font change
     * on, night style file "theme_bg_yejian7".
     */
    public static final Config_Read load() {
        Config_Read cfg = new Config_Read();
        SharedPreferences preferences = APP.getAppContext()
                .getSharedPreferences(DEFAULT_FILE, APP.getPreferenceMode());
        // Stored as the enum constant's name, so renaming a ReadMode constant would make old
        // stored values unreadable.
        cfg.mReadMode = preferences.getString("ReadMode",
                ReadMode.Read.name());
        cfg.mFontSize = preferences.getFloat("FontSize", cfg.defFontSize);
        cfg.mBrightness = preferences.getFloat("Brightness", 0.5f);
        cfg.mEnableAutoBrightness = preferences.getBoolean("AutoBrightness",
                true);
        cfg.mBrightnessForNight = preferences.getFloat("NeightBrightness",
                0.5f);
        cfg.mEnableAutoBrightnessForNight = preferences.getBoolean(
                "NeightAutoBrightness", true);
        cfg.mUseTheme = preferences.getString("UseThemeFile",
                mDefaultThemeFile);
        cfg.mUseStyle = preferences
                .getString("UseStyleFile", mDefaultStyleFile);
        cfg.mUseLayout = preferences.getString("UseLayoutFile",
                mDefaultLayoutFile);
        if (DeviceInfor.mBrand != null && DeviceInfor.mModelNumber != null
                && DeviceInfor.mBrand.equalsIgnoreCase("meizu")
                && DeviceInfor.mModelNumber.equalsIgnoreCase("m040")) {
            cfg.mEnableOpenGL = preferences.getBoolean("EnableOpenGL", true);
        } else {
            cfg.mEnableOpenGL = preferences.getBoolean("EnableOpenGL", true);
        }
        cfg.mEnableChmZoom = preferences.getBoolean("EnableChmZoom", false);
        cfg.mEnableTwoPage = preferences.getBoolean("EnableTwoPage",
                mDefaultEnableTwoPage);
        cfg.mEnableRestMind = preferences.getBoolean("EnableRestMind", true);
        cfg.mEnableShowSysBar = false;
        cfg.mEnableShowImmersive = true;
        cfg.mEnableShowLastLine = preferences.getBoolean("ShowLastLine", false);
        cfg.mEnableVolumeKey = preferences.getBoolean("VolumeKey", true);
        cfg.mEnableCustomLightUp = preferences.getBoolean(
                "EnableCustomLightUp", false);
        cfg.mEnableRealBook = false;
        cfg.mEnableIndent = preferences.getBoolean("EnableIndent", true);
        cfg.mEnableAutoScroll = preferences.getBoolean("EnableAutoScroll",
                false);
        cfg.mEnableShowTopInfobar = true;
        cfg.mEnableShowBottomInfobar = preferences.getBoolean(
                "EnableShowBottomInfoBar", true);
        cfg.mEnableShowBatteryNumber = preferences.getBoolean(
                "EnableShowBatteryNumber", false);
        cfg.mEnableFullScreenNextPage = preferences.getBoolean(
                "EnableFullScreenNextPage", false);
        cfg.mEnableShowPositionByPage = preferences.getBoolean(
                "EnableShowPositionByPage", false);
        cfg.mCustomLightUpTime = preferences
                .getInt("CustomLightUpTime", 5);
        cfg.mRestMindTime = preferences.getInt("RestMindTime", 0);
        cfg.mCustomReadProgStyle = preferences.getInt("CustomReadProgStyle", 0);
        cfg.mCustomReadProgressMode = preferences.getInt("CustomReadProgressMode", 0);
        cfg.mBookEffectMode = preferences.getInt("BookEffectMode", 2);
        cfg.mAutoScrollMode = preferences.getInt("AutoScrollMode", 0);
        cfg.mAutoScrollSpeed = preferences.getInt("AutoScrollSpeed", 26);
        cfg.mTTSSpeed = preferences.getInt("TTSSpeed", 50);
        cfg.mTTSMode = preferences.getInt("TTSMode", AppModeConfig.getDefaultTTSMode());
        cfg.mTTSVoiceL = preferences.getString("TTSVoiceL", "##_##_##");
        cfg.mTTSVoiceO = preferences.getString("TTSVoiceO", "##_##_##");
        cfg.mTTSNameL = preferences.getString("TTSVoiceNameL", "");
        cfg.mTTSNameO = preferences.getString("TTSVoiceNameO", "");
        cfg.mTTSRestMindTime = preferences.getInt("TTSRestMindTime", 60);
        // -1 is the default when the user has never chosen a TTS exit timeout.
        cfg.mTTSExitTimeout = preferences.getInt("TTSExitTimeout", -1);
        cfg.mScreenDirection = preferences.getInt("ScreenDirection", 0);
        // Read through Util.getIntValue rather than getInt, with 1 as the default.
        cfg.mEbk3CacheChapLen = Util.getIntValue(preferences,
                "Ebk3CacheChapLen", 1);
		cfg.mFontFamily = preferences.getString("DayFontFamily",
				Config_Read.DEFAULE_FONT_NAME_CN);
		cfg.mFontFamilyShowName = preferences.getString("DayFontFamilyShowName",
				Config_Read.DEFAULE_FONT_NAME_CN);
        cfg.mFontEnFamily = preferences.getString("DayFontEnFamily",
                Config_Read.DEFAULE_FONT_NAME_EN);
        // An invalid theme name is replaced: "theme_bg2" becomes "theme_pager", "theme_bg_huyan"
        // becomes "theme_bg_green", and any other invalid name becomes mDefaultThemeFile. The
        // night theme "theme_bg_yejian7" is always kept, even when isValidedThemes rejects it.
        boolean bDisplay = ConfigMgr
                .isValidedThemes(cfg.mUseTheme)
                || "theme_bg_yejian7".equals(cfg.mUseTheme);
        if (!bDisplay) {
            String fallbackTheme = Config_Read.mDefaultThemeFile;
            if (cfg.mUseTheme.equals("theme_bg2")) {
                fallbackTheme = "theme_pager";
            } else if (cfg.mUseTheme.equals("theme_bg_huyan")) {
                fallbackTheme = "theme_bg_green";
            }
            cfg.mUseTheme = fallbackTheme;
        }
        // A style or layout counts only if its preference file exists on disk; otherwise the user
        // theme file name is used, so the load calls below receive a name that has a file behind
        // it.
        cfg.mUseStyle = FILE.isExist(PATH.getSharePrefsPathName(cfg.mUseStyle)) ? cfg.mUseStyle
                : DEFAULT_USER_FILE_THEME;
        cfg.mUseLayout = FILE.isExist(PATH.getSharePrefsPathName(cfg.mUseLayout)) ? cfg.mUseLayout
                : DEFAULT_USER_FILE_THEME;
        // Must run after the name checks above so each sub-config loads from the resolved name;
        // the layout is loaded with eye value 0.
        cfg.mRead_Theme = Config_Read_Theme.load(cfg.mUseTheme);
        cfg.mRead_Style = ConfigReadStyle.load(cfg.mUseStyle);
        cfg.mRead_Layout = ConfigReadLayout.load(cfg.mUseLayout, 0);
        cfg.mEnableShowAnnotation = preferences.getBoolean(
                "KEY_READ_ENABLE_ANNOTATION", true);
        cfg.mReadNightStyleFile = "theme_bg_yejian7";
        cfg.mProtectEyes = preferences.getBoolean("KEY_PROTECT_EYES_MODE", false);
        cfg.mProtectEyesPop = preferences.getBoolean("KEY_PROTECT_EYES_POP", true);
        cfg.mProtectEyesColor = preferences.getInt("KEY_PROTECT_EYES_COLOR", DEFAULT_PROTECT_EYES_COLOR);
        cfg.mProtectEyesIntensity = preferences.getInt("KEY_PROTECT_EYES_INTENSITY", DEFAULT_PROTECT_EYES_INTENSITY);
        cfg.mProtectEyesDim = preferences.getInt("KEY_PROTECT_EYES_DIM", DEFAULT_PROTECT_EYES_DIM);
        cfg.mLanguage = preferences.getBoolean("KEY_LANGUAGE", LanguageSetting.getDefaultLanguage());
        cfg.mIsVLayout = preferences.getBoolean("KEY_HVLAYOUT", false);
        cfg.mEnableAutoCloud = preferences.getBoolean("AutoCloudSysch", true);
        cfg.mCartoonDoubleClickZoomable = preferences.getBoolean("DclickZoomable", true);
        cfg.mCartoonNetAlertEnable = preferences.getBoolean("cartoon_net_alert", true);
        cfg.mCartoonSensorEnable = preferences.getBoolean("SensorEnable", true);

        cfg.mEnableDanmu = false;
        cfg.mCartoonReadMode = preferences.getInt("CartoonReadMode", 0);
        cfg.mComicReadMode = preferences.getInt("ComicReadMode", 0);
        cfg.mBookShelfSortMode = preferences.getInt("BookShelfSortMode", 3);
        cfg.mEnableBitmapEdger = preferences.getBoolean("BitmapEdger", false);
        cfg.mEnableEpubChangeFont = true;
        cfg.mEnableSendIdeaOnlyForself = preferences.getBoolean("setting_sendidea_onlyforself", false);
        return cfg;
    }

    /**
     * Builds a fresh RenderConfig from the current theme, style, layout and flags. Measurements
     * from the layout and font sizes go through Util.inToPixel so the renderer receives pixel
     * values.
     */
    public RenderConfig buildRenderConfig() {
        RenderConfig rc = new RenderConfig();
        rc.setThemeName(mRead_Theme.name);
        rc.setInfobarFontSize(Util.inToPixel(APP.getAppContext(),
                FONTSIZE_INFORBAR_TEXT));
        rc.setFontSize(Util.inToPixel(APP.getAppContext(),
                mFontSize));
        rc.setDefFontSize(Util.inToPixel(APP.getAppContext(),
                defFontSize));
        rc.setFontColor(mRead_Theme.fontColor);
        rc.setBgColor(mRead_Theme.bgColor);
        rc.setBgImgPath(mRead_Theme.bgImgPath);
        rc.setHoriBgImgPath(mRead_Theme.horiBgImgPath);
        rc.isUseBgImgPath(mRead_Theme.useBgImg);
        // A theme that names its own font overrides the user's choices and is applied to both
        // Chinese and English families. The stored show name is passed on only when the theme
        // gives no font.
        if (mRead_Theme.fontFamily != null) {
            rc.setFontFamily(mRead_Theme.fontFamily);
            rc.setFontEnFamily(mRead_Theme.fontFamily);
        }else {
			rc.setFontFamily(mFontFamily);
            rc.setFontEnFamily(mFontEnFamily);
            rc.setFontFamilyShowName(mFontFamilyShowName);
		}
        rc.setLineSpace(mRead_Style.lineSpace);
        rc.setSectSapce(mRead_Style.sectSpace);
        rc.setIndentWidth(mRead_Style.indentWidth);
        rc.setIsShowLastLine(mEnableShowLastLine);
        rc.setEnableIndent(mEnableIndent);
        rc.setEnableShowTopInfoBar(mEnableShowTopInfobar);
        rc.setEnableShowBottomInfoBar(mEnableShowBottomInfobar);
        // Both info bar heights add the same element 3 of ScreenUtil.getInsets() to the converted
        // layout height.
        rc.setTopInfoBarHeight(Util.inToPixel(
                APP.getAppContext(), mRead_Layout.topInfoBarHeight)
                + ScreenUtil.getInsets()[3]);
        rc.setBottomInfoBarHeight(Util.inToPixel(
                APP.getAppContext(), mRead_Layout.bottomInfoBarHeight)
                + ScreenUtil.getInsets()[3]);
        rc.setPaddingLeft(Util.inToPixel(APP.getAppContext(),
                mRead_Layout.paddingLeft));
        rc.setPaddingRight(Util.inToPixel(APP.getAppContext(),
                mRead_Layout.paddingRight));
        rc.setPaddingTop(Util.inToPixel(APP.getAppContext(),
                mRead_Layout.paddingTop));
        rc.setPaddingBottom(Util.inToPixel(APP.getAppContext(),
                mRead_Layout.paddingBottom));
        rc.setMarginLeft(Util.inToPixel(APP.getAppContext(),
                mRead_Layout.marginLeft));
        rc.setMarginRight(Util.inToPixel(APP.getAppContext(),
                mRead_Layout.marginRight));
        rc.setMarginTop(Util.inToPixel(APP.getAppContext(),
                mRead_Layout.marginTop));
        rc.setMarginBottom(Util.inToPixel(APP.getAppContext(),
                mRead_Layout.marginBottom));
        // Non-short-circuit AND on booleans: real-book mode reaches the renderer only when both
        // the user flag and the layout allow it. Because load() sets mEnableRealBook to false,
        // this stays off until enableRealBook(true) is called.
        rc.IsRealBookMode(mEnableRealBook & mRead_Layout.realBook);
        return rc;
    }

    /**
     * FLAG_ENABLE_OPENGL is ORed in whatever mEnableOpenGL holds. Example: two-page, both info
     * bars and volume key on, everything else off, gives 1|4|16|32|64 = 117. Indent counts only
     * when enabled and the style's indentWidth is above 0. Calling isNightMode here also updates
     * HighLighter's light percent as a side effect.
     */
    public int getEnableFlag() {
        return FLAG_ENABLE_OPENGL
                | (mEnableRealBook ? FLAG_ENABLE_REALBOOK : 0)
                | (mEnableTwoPage ? FLAG_ENABLE_TWO_PAGE : 0)
                | (mEnableShowSysBar ? FLAG_ENABLE_SHOW_SYSBAR : 0)
                | (mEnableShowTopInfobar ? FLAG_ENABLE_SHOW_TOPINFOBAR : 0)
                | (mEnableShowBottomInfobar ? FLAG_ENABLE_SHOW_BOTTOMINFOBAR
                        : 0)
                | (mEnableVolumeKey ? FLAG_ENABLE_TURN_PAGE_VOLUMEKEY : 0)
                | (mEnableFullScreenNextPage ? FLAG_ENABLE_TURN_PAGE_FULLSCREEN
                        : 0)
                | ((mEnableIndent && mRead_Style.indentWidth > 0) ? FLAG_ENABLE_INDENT
                        : 0)
                | (isNightMode() ? FLAG_ENABLE_NIGHTMODE : 0)
                | (isImmersive() ? FLAG_ENABLE_IMMERSIVE : 0);
    }
    
    public boolean isCartoonDanmuOpened() {
        return mEnableDanmu;
    }
    
    /**
     * Returns true only for the theme whose name matches the night1 string resource. Every path
     * also sets HighLighter's colour light percent: for the night theme it is half the font
     * colour's HSL lightness with a floor of 0.1, so 0.6 gives 0.3 and 0.15 gives 0.1.
     */
    public boolean isNightMode() {
        if (mRead_Theme.name.equals(APP.getResources().getString(
                R.string.night1))) {
            float[] hsl = new float[3];
            Util.rgb2hsl(mRead_Theme.fontColor, hsl);
            HighLighter.setColorLightPercent(hsl[2] / 2 < 0.1 ? 0.1f
                    : hsl[2] / 2);
            return true;
        } else if (!mRead_Theme.useBgImg) {
            float[] hsl = new float[3];
            Util.rgb2hsl(mRead_Theme.bgColor, hsl);
            // lightness of the background, kept before hsl is reused for the font color
            float bgLight = hsl[2];
            if (hsl[2] < 0.4f) {
                Util.rgb2hsl(mRead_Theme.fontColor, hsl);
                if (hsl[2] > bgLight) {
                    float f = hsl[2] / 2;
                    HighLighter.setColorLightPercent(f < 0.1 ? 0.1f : f);
                } else {
                    float f = bgLight / 2;
                    HighLighter.setColorLightPercent(f < 0.1 ? 0.1f : f);
                }
                return false;
            } else
                HighLighter.setColorLightPercent(0f);
            return false;
        }
        HighLighter.setColorLightPercent(0f);
        return false;
    }
    
    /**
     * All three must hold: not in multi-window mode, the device supports immersive display, and
     * the user setting is on.
     */
    public boolean isImmersive(){
        return (APP.isInMultiWindowMode == false)&&DeviceInfor.isCanImmersive(APP.getAppContext()) && mEnableShowImmersive;
    }

    /**
     * Takes pixels from the caller, stores the converted value in mFontSize and persists it, but
     * hands the raw pixel value to the RenderConfig so no precision is lost on the live view.
     */
    public void changeFontSizeTo(int size_pixel, RenderConfig rc) {
        mFontSize = Util.pixelToIn(APP.getAppContext(),
                size_pixel);
        rc.setFontSize(size_pixel);
        Util.setSetting(prefs, "FontSize", mFontSize);
    }

    public void changeBrightnessTo(float val) {
        mBrightness = val;
        Util.setSetting(prefs, "Brightness", mBrightness);
    }

    public void changeNeightBrightnessTo(float val) {
        mBrightnessForNight = val;
        Util.setSetting(prefs, "NeightBrightness", mBrightnessForNight);
    }
    
    /**
     * Changes only the in-memory theme and writes no preference. The image flag follows bg alone,
     * so a null bg turns images off even when horiBg is given.
     */
    public void changeBgImage(String bg,String horiBg) {
        mRead_Theme.bgImgPath = bg;
        mRead_Theme.horiBgImgPath = horiBg;
        mRead_Theme.useBgImg = bg != null;
    }
    
    /**
     * Picking a colour switches off the background image so the colour shows; like changeBgImage,
     * this is not persisted.
     */
    public void changeBgColor(int color) {
        mRead_Theme.bgColor = color;
        mRead_Theme.useBgImg = false;
    }
    
    public void changeFontColor(int color) {
        mRead_Theme.fontColor = color;
    }
    
    /**
     * Reloads the layout for the given file and eye value, pushes padding, margins and real-book
     * mode into rc, then records and persists the file name. Info bar heights in rc are not
     * touched here.
     */
    public void changeLayoutTo(String fileName, int eye, RenderConfig rc) {
        mRead_Layout = ConfigReadLayout.load(fileName, eye);
        rc.setPaddingLeft(Util.inToPixel(APP.getAppContext(),
                mRead_Layout.paddingLeft));
        rc.setPaddingRight(Util.inToPixel(APP.getAppContext(),
                mRead_Layout.paddingRight));
        rc.setPaddingTop(Util.inToPixel(APP.getAppContext(),
                mRead_Layout.paddingTop));
        rc.setPaddingBottom(Util.inToPixel(APP.getAppContext(),
                mRead_Layout.paddingBottom));
        rc.setMarginLeft(Util.inToPixel(APP.getAppContext(),
                mRead_Layout.marginLeft));
        rc.setMarginRight(Util.inToPixel(APP.getAppContext(),
                mRead_Layout.marginRight));
        rc.setMarginTop(Util.inToPixel(APP.getAppContext(),
                mRead_Layout.marginTop));
        rc.setMarginBottom(Util.inToPixel(APP.getAppContext(),
                mRead_Layout.marginBottom));
        rc.IsRealBookMode(mEnableRealBook & mRead_Layout.realBook);
        mUseLayout = fileName;
        Util.setSetting(prefs, "UseLayoutFile", mUseLayout);
    }
    
    /**
     * Same RenderConfig updates as changeLayoutTo but reuses mUseLayout and writes no preference,
     * so only the eye value changes.
     */
    public void changeLayoutModeTo(int eye, RenderConfig rc) {
        mRead_Layout = ConfigReadLayout.load(mUseLayout, eye);
        rc.setPaddingLeft(Util.inToPixel(APP.getAppContext(),
                mRead_Layout.paddingLeft));
        rc.setPaddingRight(Util.inToPixel(APP.getAppContext(),
                mRead_Layout.paddingRight));
        rc.setPaddingTop(Util.inToPixel(APP.getAppContext(),
                mRead_Layout.paddingTop));
        rc.setPaddingBottom(Util.inToPixel(APP.getAppContext(),
                mRead_Layout.paddingBottom));
        rc.setMarginLeft(Util.inToPixel(APP.getAppContext(),
                mRead_Layout.marginLeft));
        rc.setMarginRight(Util.inToPixel(APP.getAppContext(),
                mRead_Layout.marginRight));
        rc.setMarginTop(Util.inToPixel(APP.getAppContext(),
                mRead_Layout.marginTop));
        rc.setMarginBottom(Util.inToPixel(APP.getAppContext(),
                mRead_Layout.marginBottom));
        rc.IsRealBookMode(mEnableRealBook & mRead_Layout.realBook);
    }
    
    /**
     * Applies line, section and indent spacing from the new style to rc before persisting the
     * style name.
     */
    public void changeStyleTo(String styleFile, RenderConfig rc) {
        mRead_Style = ConfigReadStyle.load(styleFile);
        rc.setLineSpace(mRead_Style.lineSpace);
        rc.setSectSapce(mRead_Style.sectSpace);
        rc.setIndentWidth(mRead_Style.indentWidth);
        mUseStyle = styleFile;
        Util.setSetting(prefs, "UseStyleFile", mUseStyle);
    }
    
    /**
     * Unlike buildRenderConfig, rc's font family is changed only when the new theme names one, and
     * the English family is left alone. ColorUtil.onThemeChanged runs last, after mUseTheme and
     * its preference are updated.
     */
    public void changeThemeTo(String themeFile, RenderConfig rc) {
        mRead_Theme = Config_Read_Theme.load(themeFile);
        rc.setFontColor(mRead_Theme.fontColor);
        rc.setBgColor(mRead_Theme.bgColor);
        rc.setBgImgPath(mRead_Theme.bgImgPath);
        rc.setHoriBgImgPath(mRead_Theme.horiBgImgPath);
        if (mRead_Theme.fontFamily != null)
            rc.setFontFamily(mRead_Theme.fontFamily);
        rc.isUseBgImgPath(mRead_Theme.useBgImg);
        mUseTheme = themeFile;
        Util.setSetting(prefs, "UseThemeFile", mUseTheme);
        ColorUtil.onThemeChanged();
    }
    
    /**
     * Persisted by name() through changeReadModeTo and load().
     */
    public static enum ReadMode {
        Read, Scroll, Select, Edit, AutoScroll
    }
    
    public void changeReadModeTo(ReadMode mode) {
        mReadMode = mode.name();
        Util.setSetting(prefs, "ReadMode", mReadMode);
    }

    public void changeScreenDirctionTo(int screenDirction) {
        mScreenDirection = screenDirction;
        Util.setSetting(prefs, "ScreenDirection", mScreenDirection);
    }
    
    public void changeRestMindTimeTo(int restmindTime) {
        mRestMindTime = restmindTime;
        Util.setSetting(prefs, "RestMindTime", mRestMindTime);
    }
    
    public void changeCustomLightUpTimeTo(int customLightUpTime) {
        mCustomLightUpTime = customLightUpTime;
        Util.setSetting(prefs, "CustomLightUpTime", mCustomLightUpTime);
    }
    
    /**
     * Style 1 also turns on page-based position display; both values are persisted under separate
     * keys.
     */
    public void changeReadProgStyleTo(int readProgStyle) {
        mCustomReadProgStyle = readProgStyle;
        mEnableShowPositionByPage = mCustomReadProgStyle == 1? true:false;
        Util.setSetting(prefs, "CustomReadProgStyle", mCustomReadProgStyle);
        Util.setSetting(prefs, "EnableShowPositionByPage", mEnableShowPositionByPage);
    }

    public void changeReadProgressModeTo(int readProressMode) {
        mCustomReadProgressMode = readProressMode;
        Util.setSetting(prefs, "CustomReadProgressMode", mCustomReadProgressMode);
    }
    
    public void changeTurnBookEffectTo(int bookEffectMode) {
        mBookEffectMode = bookEffectMode;
        Util.setSetting(prefs, "BookEffectMode", mBookEffectMode);
    }

    public void changeFontFamilyTo(String fontFamily, RenderConfig rc) {
        mFontFamily = fontFamily;
        rc.setFontFamily(mFontFamily);
        Util.setSetting(prefs, "DayFontFamily", mFontFamily);
    }

	public void changeFontFamilyShowNameTo(String shoeName, RenderConfig rc) {
		mFontFamilyShowName = shoeName;
		rc.setFontFamilyShowName(mFontFamilyShowName);
		Util.setSetting(prefs, "DayFontFamilyShowName", mFontFamilyShowName);
	}

    public void changeFontEnFamilyTo(String fontEnFamily, RenderConfig rc) {
        mFontEnFamily = fontEnFamily;
        rc.setFontEnFamily(mFontEnFamily);
        Util.setSetting(prefs, "DayFontEnFamily", mFontEnFamily);
    }
    
    public void changeAutoScrollSpeedTo(int speed) {
        mAutoScrollSpeed = speed;
        Util.setSetting(prefs, "AutoScrollSpeed", mAutoScrollSpeed);
    }
    
    public void changeAutoScrollEffectTo(int effect) {
        mAutoScrollMode = effect;
        Util.setSetting(prefs, "AutoScrollMode", mAutoScrollMode);
    }
    
    public void changeTTSSpeedTo(int ttsSpeed) {
        mTTSSpeed = ttsSpeed;
        Util.setSetting(prefs, "TTSSpeed", mTTSSpeed);
    }
    
    public void changeTTSModeTo(int mode) {
        mTTSMode = mode;
        Util.setSetting(prefs, "TTSMode", mTTSMode);
    }
    
    public void changeTTSVoiceOnlineTo(String id) {
        mTTSVoiceO = id;
        Util.setSetting(prefs, "TTSVoiceO", mTTSVoiceO);
    }
    
    public void changeTTSVoiceNameOnlineTo(String name) {
        mTTSNameO = name;
        Util.setSetting(prefs, "TTSVoiceNameO", mTTSNameO);
    }
    
    public void changeTTSVoiceLocalTo(String id) {
        mTTSVoiceL = id;
        Util.setSetting(prefs, "TTSVoiceL", mTTSVoiceL);
    }
    
    public void changeTTSVoiceNameLocalTo(String name) {
        mTTSNameL = name;
        Util.setSetting(prefs, "TTSVoiceNameL", mTTSNameL);
    }

    public void changeTTSRestMindTime(int time) {
        mTTSRestMindTime = time;
        Util.setSetting(prefs, "TTSRestMindTime", mTTSRestMindTime);
    }

    public void changeTTSExitTimeout(int timeout) {
        mTTSExitTimeout = timeout;
        Util.setSetting(prefs, "TTSExitTimeout", mTTSExitTimeout);
    }
    
    /**
     * Clears both preference files with synchronous commit() calls, which is what the lint
     * suppression covers. The user theme file is then reseeded with a custom style and layout
     * name, each with weight 100. This object's fields keep their current values until load() runs
     * again.
     */
    @SuppressLint("ApplySharedPref")
    public void reset() {
        prefs.edit().clear().commit();
        SharedPreferences userPrefs = APP.getAppContext()
                .getSharedPreferences(DEFAULT_USER_FILE_THEME,
                        APP.getPreferenceMode());
        userPrefs.edit().clear().commit();
        userPrefs.edit().putString("StyleName", "@string/custom")
                .putInt("StyleWeight", 100).commit();
        userPrefs.edit().putString("LayoutName", "@string/custom")
                .putInt("LayoutWeight", 100).commit();
    }
    
    public void enableRestMind(boolean enable) {
        mEnableRestMind = enable;
        Util.setSetting(prefs, "EnableRestMind", enable);
    }
    
    public void enableOpenGL(boolean enable) {
        mEnableOpenGL = enable;
        Util.setSetting(prefs, "EnableOpenGL", enable);
    }
    
    public void enableTwoPage(boolean enable) {
        mEnableTwoPage = enable;
        Util.setSetting(prefs, "EnableTwoPage", enable);
    }

    public void enableChmZoom(boolean enable) {
        mEnableChmZoom = enable;
        Util.setSetting(prefs, "EnableChmZoom", enable);
    }

    public void enableAutoBrightness(boolean enable) {
        mEnableAutoBrightness = enable;
        Util.setSetting(prefs, "AutoBrightness", enable);
    }

    public void enableNeightAutoBrightness(boolean enable) {
        mEnableAutoBrightnessForNight = enable;
        Util.setSetting(prefs, "NeightAutoBrightness", enable);
    }
    
    public void enableRealBook(boolean enable) {
        mEnableRealBook = enable;
        Util.setSetting(prefs, "EnableRealBook", enable);
    }
    
    public void enableShowSysBar(boolean enable) {
        mEnableShowSysBar = enable;
        Util.setSetting(prefs, "EnableShowSysBar", enable);
    }
    
    public void enableShowImmersive(boolean enable) {
        mEnableShowImmersive = enable;
        Util.setSetting(prefs, "EnableShowImmersive", enable);
    }
    
    public void enableShowLastLine(boolean enable) {
        mEnableShowLastLine = enable;
        Util.setSetting(prefs, "ShowLastLine", enable);
    }
    
    public void enableShowTopInfoBar(boolean enable) {
        mEnableShowTopInfobar = enable;
        Util.setSetting(prefs, "EnableShowTopInfoBar", enable);
    }

    public void enableShowBottomInfoBar(boolean enable) {
        mEnableShowBottomInfobar = enable;
        Util.setSetting(prefs, "EnableShowBottomInfoBar", enable);
    }

    public void enableShowBatteryNumber(boolean enable) {
        mEnableShowBatteryNumber = enable;
        Util.setSetting(prefs, "EnableShowBatteryNumber", enable);
    }

    public void enableVolumeKey(boolean enable) {
        mEnableVolumeKey = enable;
        Util.setSetting(prefs, "VolumeKey", enable);
    }

    public void enableFullScreenNextPage(boolean enable) {
        mEnableFullScreenNextPage = enable;
        Util.setSetting(prefs, "EnableFullScreenNextPage", enable);
    }
    
    public void enableCustomLightUp(boolean enable) {
        mEnableCustomLightUp = enable;
        Util.setSetting(prefs, "EnableCustomLightUp", enable);
    }
    
    public void enableIndent(boolean enable) {
        mEnableIndent = enable;
        Util.setSetting(prefs, "EnableIndent", enable);
    }
    
    public void enableShowPositionByPage(boolean enable) {
        mEnableShowPositionByPage = enable;
        Util.setSetting(prefs, "EnableShowPositionByPage", enable);
    }

    /**
     * Loads from defFile only while no style is held; once mRead_Style is set, defFile is ignored.
     * The layout and theme getters below behave the same way, and the layout loads with eye value
     * 0.
     */
    public ConfigReadStyle getConfigReadStyle(String defFile) {
        if(mRead_Style == null)
            mRead_Style = ConfigReadStyle.load(defFile);
        return mRead_Style;
    }

    public ConfigReadLayout getConfigReadLayout(String defFile) {
        if(mRead_Layout == null)
            mRead_Layout = ConfigReadLayout.load(defFile, 0);
        return mRead_Layout;
    }
    
    public Config_Read_Theme getConfigReadTheme(String defFile) {
        if (mRead_Theme == null)
            mRead_Theme = Config_Read_Theme.load(defFile);
        return mRead_Theme;
    }

    public void enableAnnotation(boolean isEnable) {
        mEnableShowAnnotation = isEnable;
        Util.setSetting(prefs, "KEY_READ_ENABLE_ANNOTATION", mEnableShowAnnotation);
    }
    
    public void changeReadNight(String bg) {
        mReadNightStyleFile = bg;
        Util.setSetting(prefs, "KEY_READ_NIGHT_PATH", mReadNightStyleFile);
    }
    
    public void changeProtectEyes(boolean isEnable) {
        mProtectEyes = isEnable;
        Util.setSetting(prefs, "KEY_PROTECT_EYES_MODE", mProtectEyes);
    }
    
    public void changeProtectEyesPop(boolean isEnable) {
        mProtectEyesPop = isEnable;
        Util.setSetting(prefs, "KEY_PROTECT_EYES_POP", mProtectEyesPop);
    }
    
    public void changeProtectEyesColor(int color) {
        mProtectEyesColor = color;
        Util.setSetting(prefs, "KEY_PROTECT_EYES_COLOR", mProtectEyesColor);
    }
    
    public void changeProtectEyesIntensity(int intensity) {
        mProtectEyesIntensity = intensity;
        Util.setSetting(prefs, "KEY_PROTECT_EYES_INTENSITY", mProtectEyesIntensity);
    }
    
    public void changeProtectEyesDim(int dim) {
        mProtectEyesDim = dim;
        Util.setSetting(prefs, "KEY_PROTECT_EYES_DIM", mProtectEyesDim);
    }
    
    /**
     * Restores the three protect-eyes defaults through their setters, so each value is written to
     * preferences separately.
     */
    public void recoveryProtectEyesSetting() {
        changeProtectEyesColor(DEFAULT_PROTECT_EYES_COLOR);
        changeProtectEyesIntensity(DEFAULT_PROTECT_EYES_INTENSITY);
        changeProtectEyesDim(DEFAULT_PROTECT_EYES_DIM);
    }

    /**
     * Stores the boolean under "KEY_LANGUAGE"; load() falls back to
     * LanguageSetting.getDefaultLanguage() when the key is absent.
     */
    public void changeLanguage(boolean isVertical){
        mLanguage = isVertical;
        Util.setSetting(prefs, "KEY_LANGUAGE", mLanguage);
    }

    /**
     * Stored under "KEY_HVLAYOUT", which load() reads with false as the default.
     */
    public void changeHVLayout(boolean isHLayout){
        mIsVLayout = isHLayout;
        Util.setSetting(prefs, "KEY_HVLAYOUT", mIsVLayout);
    }

    public void changeAutoCloud(boolean open){
        mEnableAutoCloud = open;
        Util.setSetting(prefs, "AutoCloudSysch", mEnableAutoCloud);
    }

    public void setCartoonReadMode(int mode){
        mCartoonReadMode = mode;
        Util.setSetting(prefs, "CartoonReadMode", mCartoonReadMode);
    }

    public void setComicReadMode(int mode){
        mComicReadMode = mode;
        Util.setSetting(prefs, "ComicReadMode", mComicReadMode);
    }

    public void setBookShelfSortMode(int mode){
        mBookShelfSortMode = mode;
        Util.setSetting(prefs, "BookShelfSortMode", mBookShelfSortMode);
    }

    public void changeBitmapEdger(boolean open){
        mEnableBitmapEdger = open;
        Util.setSetting(prefs, "BitmapEdger", mEnableBitmapEdger);
    }

    public void changeEpubFont(boolean open){
        mEnableEpubChangeFont = open;
        Util.setSetting(prefs, "EpubChangeFont", open);
    }

    public void changeSendIdeaOnlyForself(boolean isOnlyForself){
        mEnableSendIdeaOnlyForself = isOnlyForself;
        Util.setSetting(prefs, "setting_sendidea_onlyforself", mEnableSendIdeaOnlyForself);
    }
    /**
     * Stored with Util.setSetting and read back in load() through Util.getIntValue, with 1 as the
     * default.
     */
    public void changeEbk3CacheChapLen(int size_chapLen) {
        mEbk3CacheChapLen = size_chapLen;
        Util.setSetting(prefs, "Ebk3CacheChapLen", mEbk3CacheChapLen);
    }

    public void enableCartoonDoubleClickZoom(boolean enable){
        mCartoonDoubleClickZoomable = enable;
        Util.setSetting(prefs, "DclickZoomable", mCartoonDoubleClickZoomable);
    }

    public void enableCartoonNetworkAlert(boolean enable){
        mCartoonNetAlertEnable = enable;
        Util.setSetting(prefs, "cartoon_net_alert", mCartoonNetAlertEnable);
    }

    public void enableCartoonSensorEnable(boolean enable){
        mCartoonSensorEnable = enable;
        Util.setSetting(prefs, "SensorEnable", mCartoonSensorEnable);
    }

    /**
     * Writes "bookCartoon_danmu", while load() sets mEnableDanmu to false without reading that
     * key, so a fresh load starts with danmu off.
     */
    public void changeCartoonDanmu(boolean open){
        mEnableDanmu = open;
        Util.setSetting(prefs, "bookCartoon_danmu", mEnableDanmu);
    }
}
