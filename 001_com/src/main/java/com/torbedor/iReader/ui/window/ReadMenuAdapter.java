package com.torbedor.iReader.ui.window;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;

/**
 * Colours, backgrounds and icons of the reading menus, for day or night mode (read each time, so
 * a menu built after a switch takes the new mode). Colours are ARGB values, *Res are drawable
 * resource ids, and backgrounds are built drawables.
 */
public final class ReadMenuAdapter {

    private ReadMenuAdapter() {
    }

    /**
     * The config is read on every call, so nothing here caches the mode.
     */
    private static boolean isNight() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
    }

    private static int pick(int day, int night) {
        return isNight() ? night : day;
    }

    /**
     * Each call builds a new drawable, so a caller can change its copy without affecting other
     * menus.
     */
    private static Drawable rounded(int color, float radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The radius is cut to whole dp before conversion: 2.5 becomes 2.
        drawable.setCornerRadius(Util.dipToPixel(APP.getAppContext(), (int) radiusDp));
        return drawable;
    }

    private static Drawable topRounded(int color, float radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        float r = Util.dipToPixel(APP.getAppContext(), (int) radiusDp);
        // Radii run top-left, top-right, bottom-right, bottom-left, with two values each. Eight
        // values with the first four set round only the top corners.
        drawable.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        return drawable;
    }

    // ------------------------------------------------------------------ colours

    public static int getMenuTextColor() {
        return pick(0xFF222222, 0xFF8A8A8A);
    }

    /**
     * The menu, top toolbar, bottom layout and navigation bar return the same pair through
     * separate methods, so any one can be changed alone.
     */
    public static int getMenuBackgroundColor() {
        return pick(0xFFFFFFFF, 0xFF1F1F1F);
    }

    public static int getTopToolBarBgColor() {
        return pick(0xFFFFFFFF, 0xFF1F1F1F);
    }

    public static int getBottomMenuLayoutBgColor() {
        return pick(0xFFFFFFFF, 0xFF1F1F1F);
    }

    public static int getNavigationBarColor() {
        return pick(0xFFFFFFFF, 0xFF1F1F1F);
    }

    /**
     * Dark in both modes, unlike the other navigation bar colour.
     */
    public static int getCartoonNavigationBarColor() {
        return pick(0xFF1F1F1F, 0xFF111111);
    }

    public static int getHadAddShelfColor() {
        return pick(0xFF999999, 0xFF555555);
    }

    public static int getChapterEmptyTextColor() {
        return pick(0xFF999999, 0xFF555555);
    }

    public static int getChapterIndicatorColor() {
        return pick(0xFFE8554D, 0xFF8C3A35);
    }

    public static int getReadJumpDividerBgColor() {
        return pick(0xFFEEEEEE, 0xFF2C2C2C);
    }

    public static int getReadMenuTurnTypeSelectedTextColor() {
        return pick(0xFFE8554D, 0xFF8C3A35);
    }

    public static int getReadMenuTurnTypeUnSelectedTextColor() {
        return pick(0xFF222222, 0xFF8A8A8A);
    }

    public static int getTtsRouteTextColor() {
        return pick(0xFF222222, 0xFF8A8A8A);
    }

    public static int getTTSRedPointColor() {
        return pick(0xFFFF3B30, 0xFF8C2A24);
    }

    public static int getReadSettingSeekbarBgColor() {
        return pick(0xFFE5E5E5, 0xFF333333);
    }

    // ------------------------------------------------------------------ backgrounds

    public static Drawable getWindowReadMenuBgRes() {
        // The getters in this group up to the seekbar drawable return built drawables, not
        // resource ids, despite their names.
        return topRounded(getMenuBackgroundColor(), 12);
    }

    public static Drawable getReadMenuProgressBgRes() {
        return topRounded(getBottomMenuLayoutBgColor(), 12);
    }

    public static Drawable getAdjustStyleBgRes() {
        return topRounded(getMenuBackgroundColor(), 12);
    }

    public static Drawable getTtsRouteBg() {
        return rounded(pick(0xFFF5F5F5, 0xFF2A2A2A), 20);
    }

    public static Drawable getReadSettingSeekbarProgressDrawable() {
        return rounded(pick(0xFFE8554D, 0xFF8C3A35), 2);
    }

    /**
     * From here on, the resource ids are the same in day and night mode.
     */
    public static int getJumpRemindLayoutBgRes() {
        return R.drawable.tts_tips_bg;
    }

    public static int getReadMenuTurnTypeRes() {
        return R.drawable.shape_read_font_bg;
    }

    public static int getReadSettingSwitchCompatThumb() {
        return R.drawable.switch_thum;
    }

    public static int getReadSettingSwitchCompatTrack() {
        return R.drawable.switch_track;
    }

    // ------------------------------------------------------------------ icons

    public static int getMenuBackIconRes() {
        return R.drawable.titlebar_navi_back_icon;
    }

    public static int getAdjustStyleBackIconRes() {
        return R.drawable.titlebar_navi_back_icon;
    }

    public static int getMenuMoreIconRes() {
        // Only this icon and the row select mark below switch drawables with night mode.
        return pick(R.drawable.icon_page_detail_more, R.drawable.icon_page_detail_more_night);
    }

    public static int getReadMenuMoreRes() {
        return R.drawable.ic_more_w5_h10;
    }

    public static int getMoreSettingMenuRes() {
        return R.drawable.ic_tts_menu;
    }

    public static int getLineSpaceMenuRes() {
        return R.drawable.read_style_default;
    }

    public static int getCompressedRes() {
        return R.drawable.read_style_jingpin;
    }

    public static int getNormalRes() {
        return R.drawable.read_style_default;
    }

    public static int getLooseRes() {
        return R.drawable.read_style_qingshuang;
    }

    public static int getAdjustRowSelectRes() {
        return pick(R.drawable.icon_read_menu_theme_checked, R.drawable.icon_read_menu_theme_checked_night);
    }

    public static int getReadItemBrightLow() {
        return R.drawable.icon_read_menu_reduce_bright;
    }

    public static int getReadItemBrightHigh() {
        return R.drawable.icon_read_menu_add_bright;
    }

    public static int getReadMenuReduceFontRes() {
        return R.drawable.icon_read_menu_reduce_bright;
    }

    public static int getReadMenuAddFontRes() {
        return R.drawable.icon_read_menu_add_bright;
    }

    public static int getBrightSelectedRes() {
        return R.drawable.menu_page_curr_icon;
    }

    public static int getBrightUnSelectedRes() {
        return R.drawable.menu_page_other_icon;
    }

    public static int getResetBtnClickImgRes() {
        return R.drawable.menu_page_curr_icon;
    }

    public static int getResetBtnNotClickImgRes() {
        return R.drawable.menu_page_other_icon;
    }

    public static int getListenReadPlayIcon() {
        return R.drawable.ic_tts_read_listen;
    }

    public static int getReadMenuIconVipRes() {
        return R.drawable.menu_icon_vip;
    }

    public static int getReadMenuIconUnVipRes() {
        return R.drawable.menu_icon_vip_default;
    }

    public static int getReadMenuHoriVipRes() {
        return R.drawable.menu_screen_icon_h_vip;
    }

    public static int getReadMenuHoriUnVipRes() {
        return R.drawable.icon_read_menu_hori_unvip;
    }

    public static int getReadMenuHoriWithoutVipRes() {
        return R.drawable.menu_screen_icon_h;
    }

    public static int getReadMenuVerticalVipRes() {
        return R.drawable.icon_read_menu_vertical_vip;
    }

    public static int getReadMenuVerticalUnVipRes() {
        return R.drawable.icon_read_menu_vertical_unvip;
    }

    public static int getReadMenuVerticalWithoutVipRes() {
        return R.drawable.icon_read_menu_vertical_unvip;
    }

    public static int getReadMenuAutoPageVipRes() {
        return R.drawable.menu_aoto_read_icon_vip;
    }

    public static int getReadMenuAutoPageUnVipRes() {
        return R.drawable.menu_aoto_read_icon_vip;
    }

    public static int getReadMenuAutoPageWithoutVipRes() {
        return R.drawable.menu_aoto_read_icon_vip;
    }
}
