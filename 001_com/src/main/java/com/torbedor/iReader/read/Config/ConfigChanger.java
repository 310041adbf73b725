/*
 * Applies reader setting changes. Each public method records the new value in the shared read or
 * general configuration from ConfigMgr and mirrors rendering values into this instance's
 * RenderConfig. When a LayoutCore was supplied, the method pushes the values to the core and
 * usually calls applyConfigChange or a page refresh so the page is laid out again. Nearly every
 * setter first calls setSettingChangeTime, which stamps a static timestamp shared by all
 * instances; isSettingChanged then lets another instance detect, once, that a setting changed
 * since it last looked. Padding goes through updatePadding, which adds extra fill padding
 * depending on screen state, and theme changes can notify a registered ThemeChangeListener.
 */
package com.torbedor.iReader.read.Config;

import android.app.Activity;
import android.os.SystemClock;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.ScreenUtil;

/**
 * 阅读器设置
 *
 */
public class ConfigChanger implements IConfigChange {

    /**
     * Built from the read config when the instance is created; setters update it and then read
     * values back from it when feeding the layout core.
     */
    private RenderConfig renderConfig;
    /**
     * May be null when the no-argument constructor is used; every push to the core is guarded, so
     * without a core, changes only reach the configuration objects.
     */
    private LayoutCore layoutCore;

    public ConfigChanger(LayoutCore layoutCore_) {
        layoutCore = layoutCore_;
        // lastChangeTime starts equal to the shared stamp, so a new instance reports no change
        // until some setter runs after it was created.
        renderConfig = ConfigMgr.getInstance().getReadConfig().buildRenderConfig();
        lastChangeTime = settingChangeTime;
    }

    /**
     * Leaves layoutCore null, so this instance updates configuration and render values but never
     * triggers layout.
     */
    public ConfigChanger() {
        renderConfig = ConfigMgr.getInstance().getReadConfig().buildRenderConfig();
        lastChangeTime = settingChangeTime;
    }

    /**
     * Shared by all instances and volatile, so a stamp written on one thread is visible to
     * isSettingChanged on another. It starts at class load from elapsedRealtime, which counts
     * milliseconds since boot and is not affected by wall-clock changes.
     */
    private static volatile long settingChangeTime = SystemClock.elapsedRealtime();

    /**
     * This instance's copy of the shared stamp as last seen; a difference from settingChangeTime
     * means some other instance changed a setting.
     */
    private long lastChangeTime;

    private final String logTag = "ConfigChanger";

    /**
     * Recomputes the four paddings sent to the core from renderConfig plus the current screen
     * state, then applies them. Without a core or render config it returns before reading
     * anything, so padding values then stay only in renderConfig.
     */
    private void updatePadding(boolean freeWindow) {
        if (layoutCore == null || renderConfig == null)
            return;
        Config_Read config_read = ConfigMgr.getInstance().getReadConfig();
        Activity topActivity = APP.getCurrActivity();
        // If the top activity is not an ActivityBase, these defaults treat the screen as portrait
        // with no navigation bar.
        boolean hasNav = false;
        boolean isScreenPortrait = true;
        if (topActivity != null && topActivity instanceof ActivityBase) {
            ActivityBase activity = (ActivityBase) topActivity;
            hasNav = activity.phoneHasNav();
            isScreenPortrait = activity.isScreenPortrait();
        }

        // 是否需要额外填充边距
        boolean isTFS = ScreenUtil.needFillPadding;
        // Example: needFillPadding true, portrait, not free window, top info bar and system bar
        // both hidden gives bNeedTop true, so the top padding sent is ScreenUtil.fillPadding
        // instead of the configured value; showing either bar falls back to renderConfig's top
        // padding.
        boolean bNeedTop = isTFS && !config_read.mEnableShowTopInfobar && !config_read.mEnableShowSysBar && !freeWindow && isScreenPortrait;
        boolean bNeedBottom = isTFS && !config_read.mEnableShowBottomInfobar && !hasNav && !freeWindow && isScreenPortrait;
        // Right fill is only for landscape without a navigation bar, while top and bottom fill
        // need portrait, so at most the right side or the top/bottom sides get fill, never both.
        boolean bNeedRight = isTFS && !hasNav && !isScreenPortrait;
        // The left side always gets the first ScreenUtil offset added. When bNeedRight holds, the
        // right side takes the larger of two-thirds fill (integer division) and the configured
        // value, e.g. fillPadding 50 and right padding 20 give max(33, 20) = 33, while right
        // padding 40 stays 40.
        layoutCore.setConfigPadding(renderConfig.getPaddingLeft() + ScreenUtil.getPaddingOffsets()[0], bNeedTop ? ScreenUtil.fillPadding : renderConfig.getPaddingTop(),
                bNeedRight ? Math.max(ScreenUtil.fillPadding * 2 / 3, renderConfig.getPaddingRight()) : renderConfig.getPaddingRight(),
                bNeedBottom ? ScreenUtil.fillPadding : renderConfig.getPaddingBottom());
        // The padding setters only stage values; applyConfigChange makes the core use them.
        layoutCore.applyConfigChange();
    }

    @Override
    public void paddingLRTo(int paddingLR, boolean freeWindow) {
        // Both horizontal sides take the same value, written into the same render config that
        // updatePadding reads.
        setSettingChangeTime();
        RenderConfig renderConfig = getRenderConfig();
        renderConfig.setPaddingLeft(paddingLR);
        renderConfig.setPaddingRight(paddingLR);
        updatePadding(freeWindow);
    }

    @Override
    public void paddingTBTo(int paddingTB, boolean freeWindow) {
        // Top and bottom take the same value; updatePadding may still replace either one with the
        // fill padding.
        setSettingChangeTime();
        RenderConfig renderConfig = getRenderConfig();
        renderConfig.setPaddingTop(paddingTB);
        renderConfig.setPaddingBottom(paddingTB);
        updatePadding(freeWindow);
    }

    @Override
    public void indentCharTo(float indentChar) {
        setSettingChangeTime();
        // The indent width is stored only in renderConfig; no core setter is called for it in this
        // method.
        renderConfig.setIndentWidth(indentChar);
        refreshRender(true);
    }

    @Override
    public void lineSpaceTo(float lineSpace) {
        setSettingChangeTime();
        renderConfig.setLineSpace(lineSpace);
        if (layoutCore != null) {
            // Inner line spacing is half the line spacing, e.g. 1.2 gives 0.6; section spacing
            // below passes the same value for both outer and inner.
            layoutCore.setConfigLineSpacePer(renderConfig.getLineSpace());
            layoutCore.setConfigLineSpaceInnerPer(renderConfig.getLineSpace() * 0.5f);
            layoutCore.applyConfigChange();
        }
    }

    @Override
    public void sectSpaceTo(float sectSpace) {
        setSettingChangeTime();
        // Stored through setSectSapce; the core's outer and inner section spacing both receive
        // this value unchanged.
        renderConfig.setSectSapce(sectSpace);
        if (layoutCore != null) {
            layoutCore.setConfigSectSpacePer(renderConfig.getSectSpace());
            layoutCore.setConfigSectSpaceInnerPer(renderConfig.getSectSpace());
            layoutCore.applyConfigChange();
        }
    }

    @Override
    public void styleTo(String styleFile) {
        setSettingChangeTime();
        // The read config loads the style into renderConfig, so the spacing values read back below
        // are whatever the style set there.
        ConfigMgr.getInstance().getReadConfig().changeStyleTo(styleFile, renderConfig);
        if (layoutCore != null) {
            int enableFlag = ConfigMgr.getInstance().getReadConfig().getEnableFlag();
            // Uses the same half-value rule for inner line spacing as lineSpaceTo; this method
            // sets the core values and enable flag without calling applyConfigChange itself.
            layoutCore.setConfigLineSpacePer(renderConfig.getLineSpace());
            layoutCore.setConfigLineSpaceInnerPer(renderConfig.getLineSpace() * 0.5f);
            layoutCore.setConfigSectSpacePer(renderConfig.getSectSpace());
            layoutCore.setConfigSectSpaceInnerPer(renderConfig.getSectSpace());
            layoutCore.setConfigEnableFlag(enableFlag);

            LOG.E("LOG", "LineSpace:" + renderConfig.getLineSpace() + ",SectSpace:" + renderConfig.getSectSpace());
        }
    }

    /**
     * Callback for theme changes. It receives the style file passed to themeTo, or the chosen
     * style file in the night-skin path of enableNightMode.
     */
    public interface ThemeChangeListener {
        void onThemeChanged(String skin);
    }

    /**
     * Only one listener is held: setting a new one replaces the old, and setting null stops
     * notifications.
     */
    private ThemeChangeListener themeChangeListener;

    public void setOnThemeChangeListener(ThemeChangeListener themeChangeListener) {
        this.themeChangeListener = themeChangeListener;
    }

    @Override
    public void themeTo(String styleFile, boolean isPortrait) {
        setSettingChangeTime();
        // changeThemeTo fills renderConfig from the theme; the background and font color pushed
        // below are read back from it.
        ConfigMgr.getInstance().getReadConfig().changeThemeTo(styleFile, renderConfig);
        if (layoutCore != null) {
            // The portrait image is used when the stored direction is 0 or the caller says
            // portrait. For example, direction 1 with isPortrait false selects getHoriBgImgPath.
            boolean isVertical = ConfigMgr.getInstance().getReadConfig().mScreenDirection == 0
                    || isPortrait;
            LOG.E("lyy_theme_setConfigBg", "themeTo 是竖屏：" + isVertical + " getBgImgPath()--" + renderConfig.getBgImgPath() + " Hori--" + renderConfig.getHoriBgImgPath());
            layoutCore.setConfigBg(renderConfig.getBgColor(), isVertical ? renderConfig.getBgImgPath() : renderConfig
                    .getHoriBgImgPath(), renderConfig.isUseBgImgPath());
            layoutCore.setConfigFontColor(renderConfig.getFontColor());
            int enableFlag = ConfigMgr.getInstance().getReadConfig().getEnableFlag();

            layoutCore.setConfigEnableFlag(enableFlag);
            layoutCore.applyConfigChange();
        }
        // The listener is notified even when there is no layout core, and after the core has been
        // updated when there is one.
        if (themeChangeListener != null) {
            themeChangeListener.onThemeChanged(styleFile);
        }
    }


    @Override
    public void fontFamilyTo(String familyName, String familyFile, int fontType) {
        setSettingChangeTime();
        // fontType 0 changes the main family and its display name; any other value changes only
        // the EnFamily setting and leaves the display name alone.
        if (fontType == 0) {
            ConfigMgr.getInstance().getReadConfig().changeFontFamilyTo(familyFile, renderConfig);
            ConfigMgr.getInstance().getReadConfig().changeFontFamilyShowNameTo(familyName, renderConfig);
            if (layoutCore != null) {
                layoutCore.setConfigFontFamily(renderConfig.getFontFamily());
                layoutCore.applyConfigChange();
            }
        } else {
            ConfigMgr.getInstance().getReadConfig().changeFontEnFamilyTo(familyFile, renderConfig);
            if (layoutCore != null) {
                layoutCore.setConfigFontEnFamily(renderConfig.getFontEnFamily());
                layoutCore.applyConfigChange();
            }
        }
        // Both branches set the static flag on Activity_BookBrowser_TXT and queue feature task 5,
        // even when the core is absent.
        Activity_BookBrowser_TXT.fontFamilyChanged = true;
        TaskMgr.getInstance().addFeatureTask(5);
    }

    @Override
    public void sizeTo(int size) {
        setSettingChangeTime();
        // The core receives the size read back from renderConfig after changeFontSizeTo has
        // written it, not the raw argument.
        ConfigMgr.getInstance().getReadConfig().changeFontSizeTo(size, renderConfig);
        if (layoutCore != null) {
            layoutCore.setConfigFontSize(renderConfig.getFontSize());
            layoutCore.applyConfigChange();
        }
    }

    @Override
    public void fontColorTo(int fontColor) {
        setSettingChangeTime();
        // The color is stored in the read config and in renderConfig separately; the core receives
        // renderConfig's value.
        ConfigMgr.getInstance().getReadConfig().changeFontColor(fontColor);
        renderConfig.setFontColor(fontColor);
        if (layoutCore != null) {
            boolean nightMode = ConfigMgr.getInstance().getReadConfig().isNightMode();

            layoutCore.setConfigFontColor(renderConfig.getFontColor());
            layoutCore.applyConfigChange();
        }
    }

    @Override
    public void bgColorTo(int bgColor) {
        setSettingChangeTime();
        // Night-mode state is captured before the color change, so the comparison below detects
        // whether this background color flipped it.
        final boolean preMode = ConfigMgr.getInstance().getReadConfig().isNightMode();
        ConfigMgr.getInstance().getReadConfig().changeBgColor(bgColor);
        // A plain color turns off the background image in renderConfig; the image path is kept and
        // is passed to the core with the use flag false.
        renderConfig.isUseBgImgPath(false);
        renderConfig.setBgColor(bgColor);
        if (layoutCore != null) {
            int enableFlag = ConfigMgr.getInstance().getReadConfig().getEnableFlag();
            boolean now = ConfigMgr.getInstance().getReadConfig().isNightMode();

            layoutCore.setConfigEnableFlag(enableFlag);
            layoutCore.setConfigBg(renderConfig.getBgColor(), renderConfig.getBgImgPath(), renderConfig
                    .isUseBgImgPath());
            // Background and enable flag are always pushed to the core, but a full reapply happens
            // only when night mode flipped, e.g. false before and true after.
            if (now != preMode)
                layoutCore.applyConfigChange();
        }
    }

    /**
     * Delegates with isChangeBrightness true so brightness follows the new mode; the inner call
     * stamps the change time again.
     */
    public void enableNightMode(boolean isNight, boolean isNightSkin) {
        setSettingChangeTime();
        this.enableNightMode(isNight, isNightSkin, true);
    }

    /**
     * @param isNight
     * @param isNightSkin
     * @param isChangeBrightness 是否需要改变亮度
     */
    public void enableNightMode(boolean isNight, boolean isNightSkin, boolean isChangeBrightness) {
        setSettingChangeTime();
        // The night flag is stored in the general config first, before the style file below is
        // chosen and applied.
        ConfigMgr.getInstance().getGeneralConfig().changeNight(isNight);
        // Without a night skin, the whole switch goes through themeTo with isPortrait false, which
        // also notifies the listener. With a night skin and no core, nothing beyond the night flag
        // and brightness changes.
        if (!isNightSkin) {
            String curStyle = isNight ? ConfigMgr.getInstance().getReadConfig().mReadNightStyleFile : ConfigMgr
                    .getInstance().getGeneralConfig().mReadCurrStyle;
            themeTo(curStyle, false);
        } else if (layoutCore != null) {
            String styleFile = isNight ? ConfigMgr.getInstance().getReadConfig().mReadNightStyleFile : ConfigMgr
                    .getInstance().getGeneralConfig().mReadCurrStyle;
            ConfigMgr.getInstance().getReadConfig().changeThemeTo(styleFile, renderConfig);
            int enableFlag = ConfigMgr.getInstance().getReadConfig().getEnableFlag();

            // The flag is adjusted only for this push: bit 0x2 is cleared and bits 0x10, 0x20 and
            // 0x100 are set on the local copy read from the read config.
            enableFlag &= ~2;
            enableFlag |= 0x10 | 0x20 | 0x100;

            // Colors and background come from a fresh render config built from the read config
            // after changeThemeTo, not from the renderConfig field.
            RenderConfig tempConfig = ConfigMgr.getInstance().getReadConfig().buildRenderConfig();

            // This branch is only reached with isNightSkin true, so isVertical is true and the
            // portrait image path is always chosen here.
            boolean isVertical = ConfigMgr.getInstance().getReadConfig().mScreenDirection == 0
                    || isNightSkin;
            LOG.E("lyy_theme_setConfigBg", "enableNightMode 是竖屏：" + isVertical + " getBgImgPath()--" + tempConfig.getBgImgPath() + " Hori--" + tempConfig.getHoriBgImgPath());
            layoutCore.setConfigBg(tempConfig.getBgColor(), isVertical ? tempConfig.getBgImgPath() : tempConfig.getHoriBgImgPath(),
                    tempConfig.isUseBgImgPath());
            layoutCore.setConfigFontColor(tempConfig.getFontColor());
            layoutCore.setConfigEnableFlag(enableFlag);
            layoutCore.applyConfigChange();

            if (themeChangeListener != null) {
                themeChangeListener.onThemeChanged(styleFile);
            }
        }
        // When false, the method returns before touching brightness; the configuration and theme
        // changes above are kept.
        if (!isChangeBrightness) {
            PluginRely.logI(logTag, "change_night_mode 日夜间模式未发生切换，亮度不变 ");
            return;
        }
        Activity topActivity = APP.getCurrActivity();
        if (topActivity instanceof ActivityBase) {// 只有当前界面是ActivityBase时才处理亮度
            final ActivityBase activity = (ActivityBase) topActivity;
            activity.setBrightnessToConfig();
        }
    }

    /**
     * Returns the field itself, so callers that modify it change what later setters push to the
     * core.
     */
    public RenderConfig getRenderConfig() {
        return renderConfig;
    }

    private void refreshRender(boolean bUpdateToLayout) {
    }

    @Override
    public void sizeIn() {
        setSettingChangeTime();
        // Steps one unit up from the current render size, e.g. 18 becomes 19. Unlike sizeTo, this
        // method refreshes with onRefreshPage(true) instead of applyConfigChange.
        int tar = renderConfig.getFontSize() + 1;
        ConfigMgr.getInstance().getReadConfig().changeFontSizeTo(tar, renderConfig);
        if (layoutCore != null) {
            layoutCore.setConfigFontSize(renderConfig.getFontSize());
            layoutCore.onRefreshPage(true);
        }
    }

    @Override
    public void bgImgTo(String bgImgPath, String horiBgImgPath, boolean isPortrait) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getReadConfig().changeBgImage(bgImgPath, horiBgImgPath);
        // The image is used only when the portrait path is non-null; the horizontal path is stored
        // as given, even when null.
        renderConfig.isUseBgImgPath(bgImgPath != null);
        renderConfig.setBgImgPath(bgImgPath);
        renderConfig.setHoriBgImgPath(horiBgImgPath);
        if (layoutCore != null) {
            boolean isVertical = ConfigMgr.getInstance().getReadConfig().mScreenDirection == 0
                    || isPortrait;

            // The background is set on the core without an applyConfigChange call in this method.
            layoutCore.setConfigBg(renderConfig.getBgColor(), isVertical ? renderConfig.getBgImgPath() : renderConfig
                    .getHoriBgImgPath(), renderConfig.isUseBgImgPath());
        }
    }

    @Override
    public void sizeOut() {
        setSettingChangeTime();
        // Steps one unit down, e.g. 18 becomes 17; no lower bound is checked in this method.
        int tar = renderConfig.getFontSize() - 1;
        ConfigMgr.getInstance().getReadConfig().changeFontSizeTo(tar, renderConfig);
        if (layoutCore != null) {
            layoutCore.setConfigFontSize(renderConfig.getFontSize());
            layoutCore.onRefreshPage(true);
        }
    }

    @Override
    public void brightnessTo(float brightness) {
        setSettingChangeTime();
        // Brightness is only stored in the read config; nothing is sent to the layout core.
        ConfigMgr.getInstance().getReadConfig().changeBrightnessTo(brightness);
    }

    @Override
    public void neightBrightnessTo(float brightness) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getReadConfig().changeNeightBrightnessTo(brightness);
    }

    @Override
    public void layoutTo(String Layout, int readerSdt, boolean freeWindow) {
        setSettingChangeTime();
        RenderConfig renderConfig = getRenderConfig();
        // The read config writes the layout's values into renderConfig, then updatePadding pushes
        // the resulting paddings.
        ConfigMgr.getInstance().getReadConfig().changeLayoutTo(Layout, readerSdt, renderConfig);
        updatePadding(freeWindow);
    }

    @Override
    public void enableAutoBrightness(boolean enable) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getReadConfig().enableAutoBrightness(enable);
    }

    @Override
    public void enableNeightAutoBrightness(boolean enable) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getReadConfig().enableNeightAutoBrightness(enable);
    }

    @Override
    public void useBgImg(boolean useBgImgPath) {
        setSettingChangeTime();
        // Only renderConfig's use-image flag changes; the read config is not updated here.
        renderConfig.isUseBgImgPath(useBgImgPath);
        refreshRender(false);
    }

    @Override
    public void enableRealBook(boolean enableRealBook) {
        setSettingChangeTime();
    }

    @Override
    public void enableShowInfoBar(boolean show) {
        setSettingChangeTime();
    }

    @Override
    public void enableShowSysBar(boolean show) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getReadConfig().enableShowSysBar(show);
        this.refreshEnableFlag();
    }

    /**
     * Pushes the enable flag that the read config computes from its toggles, then applies it;
     * without a core it does nothing.
     */
    private void refreshEnableFlag() {
        if (layoutCore != null) {
            int enableFlag = ConfigMgr.getInstance().getReadConfig().getEnableFlag();
            layoutCore.setConfigEnableFlag(enableFlag);
            layoutCore.applyConfigChange();
        }
    }

    @Override
    public void sizeToLevel(int level) {
        setSettingChangeTime();
    }

    public void enableOpenGL(boolean enable) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getReadConfig().enableOpenGL(enable);
        refreshEnableFlag();
    }

    public void enableGlobalRealBook(boolean enable) {
        setSettingChangeTime();
        // The boolean & keeps real-book mode on only when it is already on and enable is true:
        // true & false gives false, and false & true stays false, so this never turns the mode on
        // in renderConfig.
        renderConfig.IsRealBookMode(renderConfig.isRealBookMode() & enable);
        ConfigMgr.getInstance().getReadConfig().enableRealBook(enable);
        refreshEnableFlag();
    }

    /**
     * This and the following general-config toggles are stored only; no core push happens.
     */
    public void disableAnimation(boolean disableAnimation) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getGeneralConfig().disableAnimation(disableAnimation);
    }

    public void disableOnlineCover(boolean disableOnlineCover) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getGeneralConfig().disableOnlineCover(disableOnlineCover);
    }

    public void disableBookShelfCoverFlow(boolean disableBookShelfCoverFlow) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getGeneralConfig().disableBookShelfCoverFlow(disableBookShelfCoverFlow);
    }

    public void enablePushSwitch(boolean enable) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getGeneralConfig().changePush(enable);
    }

    public void enablePushMessageSwitch(boolean enable) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getGeneralConfig().changeMessgePush(enable);
    }

    public void enableCommunityTipSwitch(boolean enable) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getGeneralConfig().changeCommunityTip(enable);
    }

    public void enableRestMind(boolean en) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getReadConfig().enableRestMind(en);
    }

    public void restMindTimeTo(int time) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getReadConfig().changeRestMindTimeTo(time);
    }

    public void enableGlobalIndent(boolean en) {
        setSettingChangeTime();
        renderConfig.setEnableIndent(en);
        ConfigMgr.getInstance().getReadConfig().enableIndent(en);
    }

    public void enableTwoPage(boolean en) {
        setSettingChangeTime();
        // Two-page mode affects the enable flag, so the flag is pushed and applied right after
        // storing it.
        ConfigMgr.getInstance().getReadConfig().enableTwoPage(en);
        refreshEnableFlag();
    }

    public void enableShowLastLine(boolean en) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getReadConfig().enableShowLastLine(en);
    }

    public void enableVolumeKey(boolean en) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getReadConfig().enableVolumeKey(en);
        refreshEnableFlag();
    }

    public void enableFullScreenNextPage(boolean en) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getReadConfig().enableFullScreenNextPage(en);
        refreshEnableFlag();
    }

    public void enableShowImmersive(boolean en) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getReadConfig().enableShowImmersive(en);
        refreshEnableFlag();
    }

    public void changeShowFloat(boolean en) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getGeneralConfig().changeShowFloat(en);
    }

    public void changeHVLayout(boolean en) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getReadConfig().changeHVLayout(en);
        if (layoutCore != null) {
            // After the vertical layout is applied, the turn effect is reloaded.
            layoutCore.setConfigIsVerticalLayout(en);
            layoutCore.applyConfigChange();
            layoutCore.reloadTurnEffect();
        }
    }

    public void changeLauguage(boolean en) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getReadConfig().changeLanguage(en);
        if (layoutCore != null) {
            // true becomes language 1 and false becomes 0.
            layoutCore.setConfigLanguage(en ? 1 : 0);
            layoutCore.applyConfigChange();
        }
    }

    public void enableShowBottomInfoBar(boolean en) {
        setSettingChangeTime();
        // Stored in renderConfig and the read config, and the new enable flag is pushed. Padding
        // is not recomputed here, so updatePadding's bottom fill reflects this only on the next
        // padding change.
        renderConfig.setEnableShowBottomInfoBar(en);
        ConfigMgr.getInstance().getReadConfig().enableShowBottomInfoBar(en);
        refreshEnableFlag();
    }

    public void enableShowTopInfoBar(boolean en) {
        setSettingChangeTime();
        renderConfig.setEnableShowTopInfoBar(en);
        ConfigMgr.getInstance().getReadConfig().enableShowTopInfoBar(en);
        refreshEnableFlag();
    }

    public void readerSkinTo(String skinName) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getGeneralConfig().changeReaderSkinTo(skinName);
    }

    public void ebk3CacheChapLenTo(int len) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getReadConfig().changeEbk3CacheChapLen(len);
    }

    public void turnBookEffectTo(int effect, boolean freeWindow) {
        setSettingChangeTime();
        // Compared against the stored mode before changeTurnBookEffectTo overwrites it, so feature
        // task 12 is queued only when the effect actually changes; with the two steps swapped it
        // would never be queued.
        if (effect != ConfigMgr.getInstance().getReadConfig().mBookEffectMode)
            TaskMgr.getInstance().addFeatureTask(12);
        ConfigMgr.getInstance().getReadConfig().changeTurnBookEffectTo(effect);
        // For effect 1 the background is pushed again; here freeWindow takes the place of the
        // portrait argument when choosing the image.
        if (layoutCore != null && renderConfig != null && effect == 1) {
            boolean isVertical = ConfigMgr.getInstance().getReadConfig().mScreenDirection == 0
                    || freeWindow;
            layoutCore.setConfigBg(renderConfig.getBgColor(), isVertical ? renderConfig.getBgImgPath() : renderConfig
                    .getHoriBgImgPath(), renderConfig.isUseBgImgPath());
        }
        if (layoutCore != null) {
            // The effect mode is always pushed and the turn effect reloaded, without
            // applyConfigChange.
            layoutCore.setConfigEffectMode(effect);
            layoutCore.reloadTurnEffect();
        }
    }

    public void enableChmZoom(boolean en) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getReadConfig().enableChmZoom(en);
    }

    public void enableAnnotation(boolean en) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getReadConfig().enableAnnotation(en);
    }

    public void layoutModeTo(int layoutMode) {
        setSettingChangeTime();
        // The layout mode is written into renderConfig by the read config; nothing is sent to the
        // core.
        ConfigMgr.getInstance().getReadConfig().changeLayoutModeTo(layoutMode, renderConfig);
    }

    public void readModeTo(Config_Read.ReadMode readMode) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getReadConfig().changeReadModeTo(readMode);
    }

    public void customLightUpTimeTo(int timer) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getReadConfig().changeCustomLightUpTimeTo(timer);
    }

    public void screenDirectionTo(int direction) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getReadConfig().changeScreenDirctionTo(direction);
    }

    public void enableCustomLightUp(boolean en) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getReadConfig().enableCustomLightUp(en);
    }

    public void autoScrollSpeedTo(int speed) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getReadConfig().changeAutoScrollSpeedTo(speed);
    }

    public void autoScrollEffectTo(int effect) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getReadConfig().changeAutoScrollEffectTo(effect);
    }

    public void enableShowPositionByPage(boolean isByPage) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getReadConfig().enableShowPositionByPage(isByPage);
    }

    public void enableShowBatteryNumber(boolean isShowNumber) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getReadConfig().enableShowBatteryNumber(isShowNumber);
    }

    public void enableMsgBanner(boolean enable) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getGeneralConfig().changeMsgBanner(enable);
    }

    public void enableRecommend(boolean enable) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getGeneralConfig().changeRecommend(enable);
    }

    /**
     * TTS settings are stored only in the read config.
     */
    public void ttsSpeedTo(int speed) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getReadConfig().changeTTSSpeedTo(speed);
    }

    public void ttsExitTimeoutTo(int timeOut) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getReadConfig().changeTTSExitTimeout(timeOut);
    }

    public void ttsRestMindTimeTo(int TSSRestMindTime) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getReadConfig().changeTTSRestMindTime(TSSRestMindTime);
    }

    /**
     * Reports true once per new stamp. If another instance stamped 5000 while this one last saw
     * 4000, the first call returns true and syncs to 5000, and the next returns false. An instance
     * that made the change itself already synced in setSettingChangeTime and sees false.
     */
    public boolean isSettingChanged() {
        if (lastChangeTime != settingChangeTime) {
            lastChangeTime = settingChangeTime;
            return true;
        }
        return false;
    }

    public void setSettingChangeTime() {
        // The chained assignment writes the shared stamp and this instance's copy to the same
        // value.
        lastChangeTime = settingChangeTime = SystemClock.elapsedRealtime();
    }

    public void marginLRTo(int width, int height) {
        setSettingChangeTime();
        // Left and right margins both take the first argument.
        renderConfig.setMarginLeft(width);
        renderConfig.setMarginRight(width);
        refreshRender(true);

        Util.pixelToIn(APP.getAppContext(), width);
    }

    public void marginTBTo(int width, int height) {
        setSettingChangeTime();
        // Top and bottom margins both take the first argument, named width.
        renderConfig.setMarginTop(width);
        renderConfig.setMarginBottom(width);
        refreshRender(true);

        Util.pixelToIn(APP.getAppContext(), width);
    }

    public void enableDebugDrawMarginArea(boolean enable) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getGeneralConfig().enableDebugDrawMarginArea(enable);
    }

    public void enableDebugDrawLineArea(boolean enable) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getGeneralConfig().enableDebugDrawLineArea(enable);
    }

    public void enableDebugDrawSectArea(boolean enable) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getGeneralConfig().enableDebugDrawSectArea(enable);
    }

    public void enableDebugDrawRenderArea(boolean enable) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getGeneralConfig().enableDebugDrawRenderArea(enable);
    }

    /**
     * Unlike the other setters, this one does not stamp the change time, so isSettingChanged does
     * not report it.
     */
    public void enableCloud(boolean cloud) {
        ConfigMgr.getInstance().getReadConfig().changeAutoCloud(cloud);
    }

    public void recentListSortTypeTo(int sortType) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getGeneralConfig().changeRecentListSortTypeTo(sortType);
    }

    public void restReadProgStyleTo(int type) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getReadConfig().changeReadProgStyleTo(type);
    }

    public void restReadProgressModeTo(int type) {
        setSettingChangeTime();
        ConfigMgr.getInstance().getReadConfig().changeReadProgressModeTo(type);
    }
}
