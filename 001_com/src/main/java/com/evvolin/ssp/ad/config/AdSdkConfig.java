/*
 * Holds the SDK's shared constants and a small set of mutable process-wide settings. Most members
 * are compile-time constants: click and interaction codes, creative and resource types, ARGB
 * colors, numeric view IDs for each ad template, tracking event IDs, and string keys for extras
 * maps, click macros and stored preferences. Because they are static final primitives and strings
 * with constant initializers, Java copies their values into every class that reads them, so
 * changing one means recompiling all of its users. The non-final statics near the end are global
 * runtime state; the class gives them in-code defaults, and only oaid is volatile.
 * getPrivacyManager forwards to adSetting, which must be assigned before it is called.
 */
package com.evvolin.ssp.ad.config;

import com.evvolin.ssp.open.UBiXAdPrivacyManager;
import com.evvolin.ssp.open.UBiXAdSetting;

import java.util.ArrayList;

/**
 * Every member is static, so the class is used without instances; it declares no constructor, so
 * Java supplies a public no-argument one.
 */
public class AdSdkConfig {
    // 点击行为： 普通点击-广告非互动行为发生，点击区域在素材内
    public static final int REAL_INTERACTION_TYPE_EMPTY = 0x01;
    // 点击行为：安卓启动落地页
    public static final int REAL_INTERACTION_TYPE_DEEPLINK = 0x02;
    // 点击行为：安卓打开落地页
    public static final int REAL_INTERACTION_TYPE_WEBVIEW = 0x03;
    // 点击行为：安卓下载-此广告为下载类广告
    public static final int REAL_INTERACTION_TYPE_DOWNLOAD = 0x04;
    // 点击行为：安卓打开微信-此广告为微信小程序推广类型
    public static final int REAL_INTERACTION_TYPE_WEIXIN = 0x05;
    // 点击行为：安卓下载-有二次交互
    public static final int REAL_INTERACTION_TYPE_DOWNLOAD_WITH_CONFIRM = 0x06;
    // 点击行为：安卓SuperDeeplink
    public static final int REAL_INTERACTION_TYPE_SUPER_DEEPLINK = 0x16;
    // 点击行为：安卓SuperDeeplink不支持
    public static final int REAL_INTERACTION_TYPE_SUPER_DEEPLINK_NOT_SUPPORT = 0x15;
    // 点击行为：安卓SuperDeeplink跳转失败
    public static final int REAL_INTERACTION_TYPE_SUPER_DEEPLINK_FAIL = 0x17;

    /**
     * Trigger-area codes are Strings, not ints, so compare them with equals: a value built at
     * runtime is a different String object from the constant even when the text matches.
     */
    public static final String CLICK_TRIGGER_AREA_EMPTY = "";
    public static final String CLICK_TRIGGER_AREA_HOT_VIEW = "1";
    public static final String CLICK_TRIGGER_AREA_BUTTON = "2";
    public static final String CLICK_TRIGGER_AREA_SHAKE = "3";
    public static final String CLICK_TRIGGER_AREA_SLIDE = "4";
    public static final String CLICK_TRIGGER_AREA_AUTO = "5";
    public static final String CLICK_TRIGGER_AREA_DELAY = "6";
    /**
     * "13" is declared here beside codes 1 to 6, while codes 7 to 12 follow after the blank line,
     * so 13 is the highest code in use.
     */
    public static final String CLICK_TRIGGER_AREA_REWARD_TOP_BUTTON = "13";

    public static final String CLICK_TRIGGER_AREA_SLIDE_HORIZONTAL = "7";
    public static final String CLICK_TRIGGER_JOYFUL_ICON = "8";
    public static final String CLICK_TRIGGER_AREA_ROTATE = "9";
    public static final String CLICK_TRIGGER_AREA_SWIPE = "10";
    public static final String CLICK_TRIGGER_AREA_FULL_SLIDE = "11";
    public static final String CLICK_TRIGGER_AREA_EASY_SLIDE = "12";
    /**
     * These two keys, like the other click macro keys below, are wrapped in double underscores,
     * which sets them apart from plain extras keys such as "IS_VIDEO" or "TITLE".
     */
    public static final String CLICK_SHOULD_CHECK_KEY = "__SHOULD_CHECK__";
    public static final String CLICK_U_TB_CHECK_KEY = "__U_TB_CHECK__";
    /**
     * Dialog texts in Chinese: this message reads "View details?", the title "Notice", and the two
     * buttons "OK" and "Cancel".
     */
    public static final String CONFIRM_DIALOG_MESSAGE = "是否要查看详情？";
    public static final String CONFIRM_DIALOG_TITLE = "提示";
    public static final String CONFIRM_DIALOG_POSITIVE_BUTTON = "确定";
    public static final String CONFIRM_DIALOG_NEGATIVE_BUTTON = "取消";
    /**
     * Reads "Download the app?"; the next two read "No reward yet, stop playback?" and "Using
     * mobile data, continue download?".
     */
    public static final String CONFIRM_DIALOG_DOWNLOAD_MESSAGE = "是否要下载应用？";
    public static final String CONFIRM_DIALOG_NO_REWARD_MESSAGE = "还未获得奖励，是否结束播放？";
    public static final String CONFIRM_DIALOG_NO_WIFI_MESSAGE = "当前使用移动网络，是否继续下载？";
    /**
     * Reads "Congratulations, reward earned".
     */
    public static final String REWARDED_TEXT = "恭喜获得奖励";
    /**
     * Takes the value 1, which falls between PLAY_REWARD (0x00) and EFFECT_REWARD (0x02) declared
     * further down.
     */
    public static final int CLICK_REWARD = 1;
    /**
     * Reads "Get reward"; the two hint texts after the next key read "Click the ad to get the
     * reward" and "Click the ad and go through to get the reward".
     */
    public static final String REWARD_HINT_TEXT = "获取奖励";
    public static final String NO_CLICK_CONFIRM_KEY = "__NO_CLICK_CONFIRM_KEY__";
    public static final String CLICK_REWARDED_TEXT = "点击广告获取奖励";
    public static final String EFFECT_REWARDED_TEXT = "点击广告并跳转获取奖励";
    /**
     * The sdkStatus default further down is 1, which equals SDK_OPEN, so a fresh process counts
     * the SDK as open until that field is changed.
     */
    public static final int SDK_OPEN = 1;
    public static final int SDK_CLOSE = 2;

    // 广告交互类型 - 普通
    public static final int INTERACTION_TYPE_NORMAL = 0x01;
    // 广告交互类型 - 摇一摇
    public static final int INTERACTION_TYPE_SHAKE = 0x02;
    // 广告交互类型 - 上滑
    public static final int INTERACTION_TYPE_SLIDE = 0x04;
    // 广告交互类型 - 左右拉开
    public static final int INTERACTION_TYPE_HORIZONTAL_SLIDE = 0x08;
    /**
     * Continues the one-bit-per-type sequence: each interaction type is a distinct power of two
     * from 0x01 to 0x100, so any set of them fits in one int mask with no overlap, and the next
     * free bit is 0x200.
     */
    public static final int INTERACTION_TYPE_LARGE_RIGHT_VIEW = 0x10;
    public static final int INTERACTION_TYPE_FULL_SLIDE_VIEW = 0x20;
    public static final int INTERACTION_TYPE_BUBBLE_VIEW = 0x40;
    public static final int INTERACTION_TYPE_LARGE_ARC_VIEW = 0x80;
    public static final int INTERACTION_TYPE_EASY_SLIDE = 0x100;

    // Creative type
    public static final int CREATIVE_TYPE_IMAGE = 0x01;
    /**
     * Creative types are numbered from 1, while the resource types below start at 0.
     */
    public static final int CREATIVE_TYPE_MULT_IMAGE = 0x02;
    public static final int CREATIVE_TYPE_VIDEO = 0x03;

    // Resource type
    public static final int RESOURCE_TYPE_APK = 0;
    /**
     * Resource types run 0 to 2 and are a separate numbering from CREATIVE_TYPE_, even though
     * VIDEO is 2 here and 3 there.
     */
    public static final int RESOURCE_TYPE_IMAGE = 1;
    public static final int RESOURCE_TYPE_VIDEO = 2;

    // ad sdk config
    public static final int DEFAULT_BG_COLOR = 0x3FFFFFFF;
    /**
     * Colors are packed as Android ARGB ints (0xAARRGGBB), with alpha in the top byte:
     * DEFAULT_BG_COLOR 0x3FFFFFFF is white at alpha 0x3F (63 of 255, about 25%), and this one is
     * black at alpha 0x40.
     */
    public static final int DEFAULT_BG_LIGHT_COLOR = 0x40000000;
    public static final int DEFAULT_TEXT_COLOR = 0xFF212121;
    /**
     * 0xA6FFFFFF is white at alpha 0xA6 (166 of 255, about 65%); the light variant on the next
     * line is fully opaque white.
     */
    public static final int DEFAULT_PROGRESS_COLOR = 0xA6FFFFFF;
    public static final int DEFAULT_PROGRESS_LIGHT_COLOR = 0xFFFFFFFF;

    // download service
    public static final long MAX_VIDEO_CACHE_SIZE = 200 * 1024 * 1024;
    /**
     * Each cache limit is computed in int arithmetic and only then widened to long: 100 * 1024 *
     * 1024 = 104,857,600 bytes (100 MiB).
     */
    public static final long MAX_IMAGE_CACHE_SIZE = 100 * 1024 * 1024;
    /**
     * 1000 * 1024 * 1024 = 1,048,576,000 still fits in an int, but a multiplier above 2047 would
     * overflow before widening; writing 1024L would move the arithmetic into long.
     */
    public static final long MAX_APK_CACHE_SIZE = 1000 * 1024 * 1024;
    /**
     * Fully qualified class names kept as plain strings: the compiler does not check them, so
     * renaming or moving those classes requires editing these strings by hand.
     */
    public static final String DOWNLOAD_SERVICE_CLASS = "com.evvolin.ssp.open.comm.DownloadService";
    public static final String WEB_VIEW_ACTIVITY_CLASS = "com.evvolin.ssp.open.comm.UBiXWebViewActivity";


    /**
     * Fixed palette colors in the same ARGB layout; those with a 0xFF top byte are opaque, while
     * LIGHT_BLACK, LIGHT_GRAY, LIGHT_GRAY_BG and SHAKE_BG_LIGHT_GRAY carry partial alpha over
     * black.
     */
    public static final int WHITE = 0xFFFFFFFF;
    public static final int BLACK = 0xFF333333;
    public static final int LIGHT_BLACK = 0x9E000000;
    public static final int DARK_GRAY = 0xFF838383;
    public static final int LIGHT_GRAY = 0x66000000;
    public static final int LIGHT_GRAY_BG = 0x80000000;
    public static final int SHAKE_BG_LIGHT_GRAY = 0x26000000;
    public static final int TEXT_LIGHT_GRAY = 0xFFF0F2F5;
    public static final int GRAY = 0xFFF1F1F1;
    public static final int TEXT_BLUE = 0xFF409EFF;
    public static final int BUTTON_BLUE = 0xFF2E5BFF;
    public static final int TEXT_LIGHT_BLACK = 0xFF303030;
    // Rewarded type
    public static final int PLAY_REWARD = 0x00;
    /**
     * Reward types: PLAY_REWARD is 0x00, this is 0x02, and CLICK_REWARD above holds the value 1 in
     * between.
     */
    public static final int EFFECT_REWARD = 0x02;
    public static final int COLLECTION_CLOSE = 0x02;

    // Ad activity type
    public static final int AD_TYPE_SPLASH = 0x01;
    /**
     * Ad type codes skip 5, 7 and 8. The thousands digit of most TEMPLATE_ID_ constants below
     * equals the matching code, e.g. interstitial template 6013 / 1000 = 6 = AD_TYPE_INTERSTITIAL,
     * and reward video 9002 / 1000 = 9.
     */
    public static final int AD_TYPE_NATIVE = 0x02;
    public static final int AD_TYPE_ICON = 0x03;
    public static final int AD_TYPE_BANNER = 0x04;
    public static final int AD_TYPE_INTERSTITIAL = 0x06;
    public static final int AD_TYPE_REWARD_VIDEO = 0x09;

    /**
     * Like the download and web view class names above, these are unchecked strings that must
     * follow any rename of the classes they name.
     */
    public static final String AD_ACTIVITY_CLASS = "com.evvolin.ssp.open.comm.AdActivity";
    public static final String VIDEO_VIEW_ACTIVITY_CLASS = "com.evvolin.ssp.open.comm.UBiXVideoActivity";

    // Video reward template
    public static final int TEMPLATE_ID_VIDEO_REWARD_LANDSCAPE = 9001;
    /**
     * Reward video templates 9001 to 9004 come in landscape/portrait pairs, first for video and
     * then for image creatives.
     */
    public static final int TEMPLATE_ID_VIDEO_REWARD_PORTRAIT = 9002;
    public static final int TEMPLATE_ID_VIDEO_REWARD_IMAGE_LANDSCAPE = 9003;
    public static final int TEMPLATE_ID_VIDEO_REWARD_IMAGE_PORTRAIT = 9004;

    // Spread template
    public static final int TEMPLATE_ID_SPREAD_IMAGE = 1001;
    /**
     * Splash templates: 1001 is image and 1002 is video; 1004 and 1005 below are their horizontal
     * counterparts.
     */
    public static final int TEMPLATE_ID_SPREAD_VIDEO = 1002;

    public static final int TEMPLATE_ID_HORIZONTAL_SPREAD_IMAGE = 1004;
    public static final int TEMPLATE_ID_HORIZONTAL_SPREAD_VIDEO = 1005;
    // Native template
    public static final int TEMPLATE_ID_NATIVE_TOP_IMAGE = 2001;
    /**
     * Native image templates take 2001 to 2007; the video variants from 2011 onward mirror them:
     * 2011 and 2012 match top and bottom (2001, 2002), while 2013 and 2014 match the 16:9 float
     * (2006) and 9:16 (2007) layouts.
     */
    public static final int TEMPLATE_ID_NATIVE_BOTTOM_IMAGE = 2002;
    public static final int TEMPLATE_ID_NATIVE_LEFT_IMAGE = 2003;
    public static final int TEMPLATE_ID_NATIVE_RIGHT_IMAGE = 2004;
    public static final int TEMPLATE_ID_NATIVE_THREE_IMAGE = 2005;
    public static final int TEMPLATE_ID_NATIVE_FLOAT_16_9 = 2006;
    public static final int TEMPLATE_ID_NATIVE_9_16 = 2007;
    public static final int TEMPLATE_ID_NATIVE_TOP_VIDEO = 2011;
    public static final int TEMPLATE_ID_NATIVE_BOTTOM_VIDEO = 2012;
    public static final int TEMPLATE_ID_NATIVE_FLOAT_16_9_VIDEO = 2013;
    public static final int TEMPLATE_ID_NATIVE_9_16_VIDEO = 2014;
    // Interstitial template
    public static final int TEMPLATE_ID_INTERSTITIAL_IMAGE = 6001;
    /**
     * Interstitial image and native templates take 6001 to 6004, and video templates start at
     * 6012.
     */
    public static final int TEMPLATE_ID_INTERSTITIAL_FIXED_IMAGE = 6002;
    public static final int TEMPLATE_ID_INTERSTITIAL_NATIVE = 6003;
    public static final int TEMPLATE_ID_INTERSTITIAL_FULL_IMAGE = 6004;
    public static final int TEMPLATE_ID_INTERSTITIAL_VERTICAL_VIDEO = 6012;
    public static final int TEMPLATE_ID_INTERSTITIAL_HORIZONTAL_VIDEO = 6013;
    public static final int TEMPLATE_ID_INTERSTITIAL_FULL_VIDEO = 6014;

    // Banner template
    public static final int TEMPLATE_ID_BANNER_IMAGE = 4001;
    /**
     * Banner templates 4001 and 4002 share their thousands digit with AD_TYPE_BANNER (4).
     */
    public static final int TEMPLATE_ID_BANNER_TEXT = 4002;
    // Icon template
    public static final int TEMPLATE_ID_ICON_BASE_IMAGE = 3001;
    // custom
    public static final int TEMPLATE_ID_CUSTOM_VIDEO_BANNER = 99001;

    // Native template view id
    public static final int NATIVE_PARENT_ID = 200000;
    /**
     * Native child view IDs run upward from NATIVE_PARENT_ID (200000) in steps of one, with
     * 200014, 200016, 200017 and 200019 to 200025 handled further down.
     */
    public static final int NATIVE_TITLE_ID = 200001;
    public static final int NATIVE_LARGE_IMAGE_ID = 200002;
    public static final int NATIVE_LEFT_IMAGE_ID = 200003;
    public static final int NATIVE_MIDDLE_IMAGE_ID = 200004;
    public static final int NATIVE_RIGHT_IMAGE_ID = 200005;
    public static final int NATIVE_AD_LOGO_ID = 200006;
    public static final int NATIVE_AD_SOURCE_ID = 200007;
    public static final int NATIVE_APP_NAME_ID = 200008;
    public static final int NATIVE_DIVIDE_LINE_ID = 200009;
    public static final int NATIVE_APP_PUBLISHER_ID = 200010;
    public static final int NATIVE_APP_PRIVACY_ID = 200011;
    public static final int NATIVE_APP_PERMISSION_ID = 200012;
    public static final int NATIVE_DOWNLOAD_BUTTON_ID = 200013;
    public static final int NATIVE_VIDEO_ID = 200015;
    public static final int NATIVE_APP_INFO_VIEW_ID = 200018;

    public static final int NATIVE_VOLUME_SWITCH_VIEW_ID = 200019;
    public static final int NATIVE_SHAKE_ICON_VIEW_ID = 200020;
    public static final int NATIVE_INTERACTION_TEXT_VIEW_ID = 200021;
    public static final int NATIVE_SLIDE_ARROW_VIEW_ID = 200022;
    public static final int NATIVE_SLIDE_HAND_VIEW_ID = 200023;
    public static final int NATIVE_VIDEO_COVER_IMAGE_ID = 200024;
    public static final int NATIVE_PADDING_ID = 200025;

    /**
     * The compliance view ID 202001 and the layout IDs below use a different block from the 2000xx
     * child views.
     */
    public static final int NATIVE_COMPLIANCE_ID = 202001;

    // for layout
    public static final int NATIVE_COMPLIANCE_LAYOUT_ID = 200100;

    // Native Video View
    public static final int NATIVE_VIDEO_LAYOUT_ID = 2060001;
    // Native play button view id
    public static final int NATIVE_PLAY_BUTTON_ID = 2000017;
    // Native ending button view id
    public static final int NATIVE_ENDING_BUTTON_ID = 2000016;

    // Native close button view id
    public static final int NATIVE_CLOSE_BUTTON_ID = 2000014;
    /**
     * Seven-digit native layout IDs: the second and third digits name the layout group (201
     * label/download/image, 202 ending cover, 203 bottom shade, 204 slide, 205 interaction, 206
     * video) and the last digits count within it.
     */
    public static final int NATIVE_BOTTOM_SHADE_LAYOUT_ID = 2030001;
    public static final int NATIVE_DOWNLOAD_LAYOUT_ID = 2010002;
    public static final int NATIVE_IMAGE_LAYOUT_ID = 2010003;
    // label view layout
    public static final int NATIVE_LABEL_LAYOUT_ID = 2010001;
    // ending cover layout
    public static final int NATIVE_VIDEO_ENDING_COVER_LAYOUT_ID = 2020001;
    public static final int NATIVE_SLIDE_LAYOUT_ID = 2040001;
    public static final int NATIVE_INTERACTION_LAYOUT_ID = 2050001;
    // pre-loading view id - in splash
    public static final int SPLASH_PRE_LOAD_VIEW_ID = 300015;
    /**
     * Splash view IDs use the 3000xx block, with numbers within it not declared in order.
     */
    public static final int SPLASH_AD_LOGO_ID = 300008;
    public static final int SPLASH_AD_SOURCE_ID = 300016;
    // skip View id
    public static final int SPLASH_SKIP_VIEW_ID = 300001;

    public static final int SPLASH_VIDEO_VIEW_ID = 300011;
    // volume View id
    public static final int SPLASH_VOLUME_VIEW_ID = 300012;

    /**
     * View IDs in the 900xxx block are named AD_ without a template prefix.
     */
    public static final int AD_CONTENT_LAYOUT_ID = 900100;
    public static final int AD_GIF_VIEW_ID = 900102;
    public static final int AD_HOT_VIEW_ID = 900222;
    public static final int AD_PLAY_BUTTON_VIEW_ID = 900116;
    public static final int AD_VIDEO_TEXTURE_VIEW_ID = 900130;
    public static final int AD_VIDEO_SURFACE_VIEW_ID = 900131;
    // video View id
    public static final int VIDEO_VIDEO_VIEW_ID = 500001;
    // volume View id
    public static final int VIDEO_VOLUME_VIEW_ID = 500002;
    // close View id
    public static final int VIDEO_CLOSE_VIEW_ID = 500004;
    // count down view connector id
    public static final int VIDEO_COUNT_DOWN_ID = 500005;

    // instant reward view id
    public static final int VIDEO_INSTANT_REWARD_VIEW_ID = 500007;

    /**
     * Reward video views use the 5000xx block; the video banner inside it starts a separate 5001xx
     * block below.
     */
    public static final int VIDEO_AD_LOGO_ID = 500003;

    public static final int VIDEO_AD_SOURCE_ID = 500006;

    public static final int VIDEO_BANNER_VIEW_ID = 500100;
    public static final int VIDEO_BANNER_ICON_VIEW_ID = 500101;
    public static final int VIDEO_BANNER_TITLE_VIEW_ID = 500102;
    public static final int VIDEO_BANNER_SUBTITLE_VIEW_ID = 500103;
    public static final int VIDEO_BANNER_ACTION_VIEW_ID = 500104;

    // Icon view ID
    public static final int ICON_AD_GIF_VIEW_ID = 600001;
    /**
     * Icon views use the 6000xx block, six digits, unlike the seven-digit 6000001-style dislike
     * view IDs.
     */
    public static final int ICON_AD_LOGO_ID = 600002;
    public static final int ICON_AD_SOURCE_ID = 600003;
    public static final int ICON_AD_CLOSE_ID = 600004;
    // ad interaction view id
    public static final int AD_FULL_SLIDE_VIEW_ID = 910601;
    /**
     * Interaction view IDs give each style its own hundred in the 91xxxx block: 9101xx shake,
     * 9102xx slide up, 9103xx bottom, 9104xx large bottom, 9105xx large right, 9106xx full slide,
     * 9107xx bubble.
     */
    public static final int AD_LARGE_BOTTOM_VIEW_ID = 910401;
    public static final int AD_LARGE_RIGHT_VIEW_ID = 910501;
    // ad interaction view id
    public static final int AD_SHAKE_INTERACTION_LAYOUT_ID = 910100;
    /**
     * Shake views number from 910101 under the group layout ID 910100, following the same pattern
     * as the slide group at 910200.
     */
    public static final int AD_SHAKE_VIEW_ID = 910101;
    public static final int AD_SHAKE_TITLE_VIEW_ID = 910102;
    public static final int AD_SHAKE_SUB_TITLE_VIEW_ID = 910103;
    public static final int AD_SHAKE_LAYOUT_VIEW_ID = 910104;

    public static final int AD_SLIDE_INTERACTION_LAYOUT_ID = 910200;
    public static final int AD_SLIDE_UP_ACTION_ARROW1_ID = 910201;
    public static final int AD_SLIDE_UP_ACTION_ARROW2_ID = 910202;
    public static final int AD_SLIDE_UP_ACTION_TITLE_ID = 910203;
    public static final int AD_SLIDE_UP_ACTION_SUB_TITLE_ID = 910204;

    public static final int AD_APP_INFO_VIEW_ID = 920101;

    public static final int AD_BOTTOM_VIEW_ID = 910301;
    public static final int AD_BOTTOM_BUBBLE_VIEW_ID = 910701;

    /**
     * Banner views use the 1000xx block, skipping 100006.
     */
    public static final int BANNER_ICON_ID = 100001;
    public static final int BANNER_TITLE_ID = 100002;
    public static final int BANNER_SUB_TITLE_ID = 100003;
    public static final int BANNER_BEHAVICON_ID = 100004;
    public static final int BANNER_DESCRIPTION_TEXT_ID = 100005;
    public static final int BANNER_CLOSE_BUTTON_ID = 100007;
    public static final int BANNER_LOGO_ID = 100008;
    public static final int BANNER_SOURCE_ID = 100009;
    public static final int BANNER_GIF_VIEW_ID = 100010;

    /**
     * Interstitial views use the 4000xx block, numbered 400001 to 400009 in declaration order.
     */
    public static final int INTERSTITIAL_CLOSE_BUTTON_ID = 400001;
    public static final int INTERSTITIAL_LOGO_ID = 400002;
    public static final int INTERSTITIAL_SOURCE_ID = 400003;
    public static final int INTERSTITIAL_GIF_VIEW_ID = 400004;
    public static final int INTERSTITIAL_JOYFUL_VIEW_ID = 400005;
    public static final int INTERSTITIAL_VIDEO_VIEW_ID = 400006;
    public static final int INTERSTITIAL_VOLUME_SWITCH_ID = 400007;
    public static final int INTERSTITIAL_VIDEO_PARENT_VIEW_ID = 400008;
    public static final int INTERSTITIAL_VIDEO_BG_COVER_ID = 400009;

    // Dislike view id
    public static final int DISLIKE_VIEW_CATEGORY_TITLE = 6000001;
    /**
     * Dislike view IDs run 6000001 to 6000011 in the same order as the MACRO_DISLIKE_ reason pairs
     * below: two category reasons, a quality title, then six quality reasons.
     */
    public static final int DISLIKE_VIEW_CATEGORY_SUBTITLE = 6000002;
    public static final int DISLIKE_VIEW_CATEGORY_REASON1 = 6000003;
    public static final int DISLIKE_VIEW_CATEGORY_REASON2 = 6000004;
    public static final int DISLIKE_VIEW_QUALITY_TITLE = 6000005;
    public static final int DISLIKE_VIEW_QUALITY_REASON1 = 6000006;
    public static final int DISLIKE_VIEW_QUALITY_REASON2 = 6000007;
    public static final int DISLIKE_VIEW_QUALITY_REASON3 = 6000008;
    public static final int DISLIKE_VIEW_QUALITY_REASON4 = 6000009;
    public static final int DISLIKE_VIEW_QUALITY_REASON5 = 6000010;
    public static final int DISLIKE_VIEW_QUALITY_REASON6 = 6000011;

    // Dislike reasons
    public static final String MACRO_DISLIKE_CATEGORY_REASON1_ID = "60201";
    /**
     * Reason texts in Chinese: category reason 1 reads "Block this ad" and reason 2 "Block
     * source".
     */
    public static final String MACRO_DISLIKE_CATEGORY_REASON1_TEXT = "屏蔽此条广告";
    public static final String MACRO_DISLIKE_CATEGORY_REASON2_ID = "60202";
    public static final String MACRO_DISLIKE_CATEGORY_REASON2_TEXT = "屏蔽来源";
    /**
     * Quality reason IDs run 60211 to 60215 and then jump to 60219 for the last one; texts read
     * "Dislike this source", "Poor quality", "Repetitive or similar", "Dislike this ad", "Dislike
     * this industry" and "Other".
     */
    public static final String MACRO_DISLIKE_QUALITY_REASON1_ID = "60211";
    public static final String MACRO_DISLIKE_QUALITY_REASON1_TEXT = "不喜欢此来源";
    public static final String MACRO_DISLIKE_QUALITY_REASON2_ID = "60212";
    public static final String MACRO_DISLIKE_QUALITY_REASON2_TEXT = "质量不好";
    public static final String MACRO_DISLIKE_QUALITY_REASON3_ID = "60213";
    public static final String MACRO_DISLIKE_QUALITY_REASON3_TEXT = "重复相似";
    public static final String MACRO_DISLIKE_QUALITY_REASON4_ID = "60214";
    public static final String MACRO_DISLIKE_QUALITY_REASON4_TEXT = "不喜欢此广告";
    public static final String MACRO_DISLIKE_QUALITY_REASON5_ID = "60215";
    public static final String MACRO_DISLIKE_QUALITY_REASON5_TEXT = "不喜欢此行业";
    public static final String MACRO_DISLIKE_QUALITY_REASON6_ID = "60219";
    public static final String MACRO_DISLIKE_QUALITY_REASON6_TEXT = "其他";

    /**
     * One hour in milliseconds: 60 * 60 is computed as int, then the final * 1000L is done in
     * long, giving 3,600,000.
     */
    public static final long hour = 60 * 60 * 1000L;
    /**
     * Joining two literals with + is a constant expression, so javac folds it into one string and
     * inlines it wherever the field is read.
     */
    public static final String sdkVersion = "2.4.1" + ".01";
    public static final String sdkInnerVersion = "2.4.1" + ".01";
    /**
     * A static final false is a compile-time constant, so javac may drop code guarded by if
     * (isDebug) from classes compiled against it; flipping it takes effect only after those
     * classes are recompiled.
     */
    public static final boolean isDebug = false;
    /**
     * A literal, not read from the build at runtime, so it changes only when edited here.
     */
    public static final String publishTime = "2024-10-10 16:07";
    /**
     * Event IDs are grouped by their leading digit: 1xx exposure, 2xx click, 30x download, 40x
     * install and deeplink, 60x compliance and dislike.
     */
    public static final int CLICK_EVENT_ID = 201;
    public static final int EXPOSURE_EVENT_ID = 101;
    public static final int EXPOSURE_LANDING_PAGE_EVENT_ID = 102;
    public static final int DOWNLOAD_COMPLETE_EVENT_ID = 302;
    public static final int INSTALL_START_EVENT_ID = 303;
    public static final int INSTALL_SUCCESS_EVENT_ID = 304;
    public static final int DOWNLOAD_PAUSE_EVENT_ID = 305;
    public static final int DOWNLOAD_RESUME_EVENT_ID = 306;
    public static final int DOWNLOAD_START_EVENT_ID = 301;
    public static final int INSTALLED_EVENT_ID = 401;
    public static final int NOT_INSTALL_EVENT_ID = 402;
    public static final int DEEPLINK_SUCCEED_EVENT_ID = 403;
    public static final int DEEPLINK_FAILED_EVENT_ID = 404;
    public static final int DEEPLINK_TB_CHECK_SUCCESS_EVENT_ID = 405;
    public static final int DEEPLINK_TB_CHECK_FAIL_EVENT_ID = 406;
    public static final int DOWNLOAD_OPEN_EVENT_ID = 307;
    public static final int DOWNLOAD_FAILED_EVENT_ID = 308;
    public static final int COMPLIANCE_INFO_EVENT_ID = 601;
    public static final int DISLIKE_INFO_EVENT_ID = 602;
    public static final int TWICE_CLICK_EVENT_ID = 202;
    /**
     * Video progress events are 5000 plus the percent played: 5025 at a quarter, 5050 at half,
     * 5075 at three quarters, 5100 on completion, with 5200 for terminal.
     */
    public static final int VIDEO_PLAY_STARTED_EVENT_ID = 5000;
    public static final int VIDEO_PLAY_ONE_QUARTER_EVENT_ID = 5025;
    public static final int VIDEO_PLAY_MIDDLE_EVENT_ID = 5050;
    public static final int VIDEO_PLAY_THREE_QUARTER_EVENT_ID = 5075;
    public static final int VIDEO_PLAY_COMPLETE_EVENT_ID = 5100;
    public static final int VIDEO_PLAY_TERMINAL_EVENT_ID = 5200;
    public static final String AUCTION_PRICE_KEY = "__AUCTION_PRICE__";
    public static final String IS_VIDEO_EXTRA_KEY = "IS_VIDEO";
    public static final String AUTO_PLAY_EXTRA_KEY = "AUTO_PLAY";
    public static final String AUTO_MUTE_EXTRA_KEY = "AUTO_MUTE";
    public static final String COUNTDOWN_STATUS_EXTRA_KEY = "COUNTDOWN_STATUS";
    public static final String CLICK_CLICK_TRIGGER_KEY = "__CLICK_TRIGGER__";
    /**
     * Each of DOWN_X, DOWN_Y, UP_X and UP_Y gets four keys (plain, RAW_, INT_ and RAW_INT_), 16 in
     * all through CLICK_RAW_INT_UP_Y_KEY.
     */
    public static final String CLICK_DOWN_X_KEY = "__DOWN_X__";
    public static final String CLICK_DOWN_Y_KEY = "__DOWN_Y__";
    public static final String CLICK_UP_X_KEY = "__UP_X__";
    public static final String CLICK_UP_Y_KEY = "__UP_Y__";
    public static final String CLICK_RAW_DOWN_X_KEY = "__RAW_DOWN_X__";
    public static final String CLICK_RAW_DOWN_Y_KEY = "__RAW_DOWN_Y__";
    public static final String CLICK_RAW_UP_X_KEY = "__RAW_UP_X__";
    public static final String CLICK_RAW_UP_Y_KEY = "__RAW_UP_Y__";
    public static final String CLICK_INT_DOWN_X_KEY = "__INT_DOWN_X__";
    public static final String CLICK_INT_DOWN_Y_KEY = "__INT_DOWN_Y__";
    public static final String CLICK_INT_UP_X_KEY = "__INT_UP_X__";
    public static final String CLICK_INT_UP_Y_KEY = "__INT_UP_Y__";
    public static final String CLICK_RAW_INT_DOWN_X_KEY = "__RAW_INT_DOWN_X__";
    public static final String CLICK_RAW_INT_DOWN_Y_KEY = "__RAW_INT_DOWN_Y__";
    public static final String CLICK_RAW_INT_UP_X_KEY = "__RAW_INT_UP_X__";
    public static final String CLICK_RAW_INT_UP_Y_KEY = "__RAW_INT_UP_Y__";
    public static final String CLICK_MAP_EXTRA_KEY = "CLICK_MAP";
    public static final String INTERACTION_TYPE_EXTRA_KEY = "INTERACTION_TYPE";
    public static final String VIDEO_URL_EXTRA_KEY = "VIDEO_URL";
    public static final String ICON_URL_EXTRA_KEY = "ICON_URL";
    public static final String IMAGE_URL_EXTRA_KEY = "IMAGE_URL";
    public static final String TITLE_EXTRA_KEY = "TITLE";
    public static final String TITLE_TEMP_EXTRA_KEY = "TITLE_TEMP";
    public static final String SUB_TITLE_EXTRA_KEY = "SUB_TITLE";
    public static final String CLICK_XY_KEY = "__CLICK_XY__";
    public static final String CLICK_INSIDE_AREA_KEY = "__INSIDE_AREA__";
    public static final String CLICK_IMP_AREA_KEY = "__IMP_AREA__";
    public static final String CLICK_CLICK_AREA_KEY = "__CLICK_AREA__";
    public static final String CLICK_BUTTON_AREA_KEY = "__BUTTON_AREA__";
    public static final String CLICK_HEIGHT_KEY = "__HEIGHT__";
    public static final String CLICK_WIDTH_KEY = "__WIDTH__";
    public static final String CLICK_SLD_KEY = "__SLD__";
    /**
     * Start and end time keys come in two pairs: __TS__/__TS_END__ and __TMS__/__TMS_END__.
     */
    public static final String CLICK_START_TIME = "__TS__";
    public static final String CLICK_END_TIME = "__TS_END__";
    public static final String CLICK_START_TIME_MILLIS = "__TMS__";
    public static final String CLICK_END_TIME_MILLIS = "__TMS_END__";
    public static final String REWARD_TYPE_EXTRA_KEY = "REWARD_TYPE";
    public static final String DO_NOT_RESTRICT_SIZE_KEY = "DO_NOT_RESTRICT_SIZE";
    public static final String INSTANT_REWARD_SWITCH_EXTRA_KEY = "INSTANT_REWARD_SWITCH";
    public static final String REWARD_DURATION_EXTRA_KEY = "REWARD_DURATION";
    public static final String REWARD_DESCRIPTION_EXTRA_KEY = "REWARD_DESCRIPTION";
    public static final String DOWNLOAD_APP_NAME_EXTRA_KEY = "DOWNLOAD_APP_NAME";
    public static final String DOWNLOAD_APP_VERSION_EXTRA_KEY = "DOWNLOAD_APP_VERSION";
    public static final String DOWNLOAD_APP_SIZE_EXTRA_KEY = "DOWNLOAD_APP_SIZE";
    public static final String DOWNLOAD_APP_PRIVACY_EXTRA_KEY = "DOWNLOAD_APP_PRIVACY";
    public static final String DOWNLOAD_APP_PUBLISHER_EXTRA_KEY = "DOWNLOAD_APP_PUBLISHER";
    public static final String DOWNLOAD_APP_PERMISSION_EXTRA_KEY = "DOWNLOAD_APP_PERMISSION";
    public static final String DOWNLOAD_APP_LCP_NUMBER_KEY = "DOWNLOAD_APP_LCP_NUMBER";
    public static final String DOWNLOAD_APP_SUITABLE_AGE_KEY = "DOWNLOAD_APP_SUITABLE_AGE";
    public static final String TYPE_EXTRA_KEY = "TYPE";
    public static final String MULTI_CLICK_KEY = "__MULTI_CLICK_KEY__";
    public static final String TRIGGER_VALUE = "__TRI_VAL__";
    public static final String TWICE_CLICK_RESULT = "__MP_RESULT__";
    public static final String DOWNLOAD_ERROR_ID = "__DOWN_ERR_ID__";
    public static final String VIDEO_DURATION = "__DURATION__";
    public static final String VIDEO_PLAYED_TIME = "__PLAY_TIME__";
    public static final String VIDEO_SKIPPED_TIME = "__SKIP_TIME__";
    public static final String HAS_INDICATE_EXTRA_KEY = "HAS_INDICATE";
    public static final String SKIP_VIEW_STYLE_EXTRA_KEY = "SKIP_VIEW_STYLE";
    public static final String IS_DOWNLOAD_EXTRA_KEY = "IS_DOWNLOAD";
    public static final String BUTTON_TEXT_EXTRA_KEY = "BUTTON_TEXT";
    /**
     * Countdown styles are numbered from 1, with NONE as 1, not 0.
     */
    public static final int COUNT_DOWN_STYLE_NONE = 1;
    public static final int COUNT_DOWN_STYLE_CIRCLE = 2;
    public static final int COUNT_DOWN_STYLE_TEXT = 3;
    public static final int COUNT_DOWN_STYLE_NUMBER = 4;
    /**
     * These click types share the values 3 to 5 with REAL_INTERACTION_TYPE_WEBVIEW, _DOWNLOAD and
     * _WEIXIN at the top of the class.
     */
    public static final int CLICK_TYPE_INAPP = 0x03;
    public static final int CLICK_TYPE_DOWNLOAD = 0x04;
    public static final int CLICK_TYPE_MINIPROGRAME = 0x05;
    /**
     * Render modes are numbered from 0, while the auto-play modes below start at 1.
     */
    public static final int RENDER_MODE_FILL = 0x00;
    public static final int RENDER_MODE_SCALE = 0x01;
    public static final int RENDER_MODE_CLIP = 0x02;
    public static final int VIDEO_AUTO_PLAY_ALWAYS = 0x01;
    public static final int VIDEO_AUTO_PLAY_WITH_WIFI = 0x02;
    public static final int VIDEO_AUTO_PLAY_NEVER = 0x03;
    public static final String SIZE_MAP_EXTRA_KEY = "SIZE_MAP";
    public static final String AD_RENDER_MODE_KEY = "RENDER_MODE";
    public static final String TEXT_SIZE_EXTRA_KEY = "TEXT_SIZE";
    public static final String AD_WIDTH_EXTRA_KEY = "AD_WIDTH";
    public static final String AD_HEIGHT_EXTRA_KEY = "AD_HEIGHT";
    public static final String AD_INDEX_EXTRA_KEY = "AD_INDEX";
    public static final String AD_TYPE_KEY = "AD_TYPE";
    public static final String AD_SOURCE_EXTRA_KEY = "AD_SOURCE";

    /**
     * Unlike the upper-case extras keys above, these size and position keys are camelCase strings,
     * so a lookup must match them exactly.
     */
    public static final String INTERSTITIAL_WIDTH = "instlWidth";
    public static final String INTERSTITIAL_HEIGHT = "instlHeight";
    public static final String AD_SCALE_VERTICAL_MARGIN_KEY = "SCALE_VERTICAL_MARGIN";
    public static final String AD_SCALE_HORIZONTAL_MARGIN_KEY = "SCALE_HORIZONTAL_MARGIN";
    public static final String AD_SCALE_IGNORE_PERCENT_KEY = "SCALE_IGNORE_PERCENT";
    public static final String AD_LEFT = "adLeft";
    public static final String AD_RIGHT = "adRight";
    public static final String AD_BOTTOM = "adBottom";
    public static final String AD_TOP = "adTop";
    public static final String BITMAP_WIDTH = "bitmapWidth";
    public static final String BITMAP_HEIGHT = "bitmapHeight";
    public static final String DRAWING_WIDTH = "drawingWidth";
    public static final String DRAWING_HEIGHT = "drawingHeight";
    public static final String FRAME_WIDTH = "frameWidth";
    public static final String FRAME_HEIGHT = "frameHeight";
    public static final String SCREEN_WIDTH = "screenWidth";
    public static final String SCREEN_HEIGHT = "screenHeight";
    /**
     * Keys for stored settings; several match the runtime fields below by name, such as sdk_status
     * and sdkStatus, or user_agent and userAgent.
     */
    public static final String SP_KEY_SDK_STATUS = "sdk_status";
    public static final String SP_KEY_DOWNLOAD_CONFIRM_SWITCH = "download_confirm_switch";
    public static final String SP_KEY_PARAMS_CHK_INR = "params_chk_inr";
    public static final String SP_KEY_REQUEST_FREQ_INR = "request_freq_inr";
    public static final String SP_KEY_USER_AGENT = "user_agent";
    public static final String SP_KEY_OPEN_TIMES = "open_times";
    public static final String SP_KEY_FIRST_TIME = "first_time";
    public static final String SP_KEY_LAST_TIME = "last_time";
    public static final String SP_KEY_CACHE_DISABLED = "cache_disabled";

    public static final String SP_COLLECTION_MAX_COUNT = "collection_max_count";
    public static final String SP_COLLECTION_ENABLE = "collection_enable";
    public static final String SP_COLLECTION_UPLOAD_TIME = "collection_upload_time";
    public static final String SP_COLLECTION_SERVER_URL = "collection_server_url";
    public static final String SP_SERVER_REPLACE_URL = "server_replace_url";

    /**
     * From here on the fields are mutable statics, one copy per class loader. Apart from oaid they
     * are not volatile and nothing here synchronizes them, so Java gives no guarantee that a write
     * on one thread is seen by another without outside synchronization.
     */
    public static boolean lowVersionBlock = false;
    public static boolean initDenied = false;
    /**
     * Starts as an empty array, not null, so a loop over it runs zero times before it is assigned.
     */
    public static String[] dpBlockArrays = new String[]{};
    /**
     * Starts empty; the field is not final, so it can be replaced as well as mutated.
     */
    public static ArrayList<String> installSchemeList = new ArrayList<>();
    /**
     * The only volatile field here: a new string assigned on one thread is visible to every later
     * read on another thread.
     */
    public static volatile String oaid = "";
    public static int sdkStatus = 1;
    public static String userAgent = "";
    public static String appId = "";
    /**
     * Defaults to 1; the matching stored key is download_confirm_switch.
     */
    public static int showDownloadConfirm = 1;
    /**
     * Defaults to hour, i.e. 3,600,000 milliseconds, and is long, unlike requestFrequencyInterval.
     */
    public static long paramsCheckInterval = hour;
    public static int requestFrequencyInterval = 20;
    /**
     * Defaults to true, so caching counts as off until the field is set to false.
     */
    public static boolean cacheDisabled = true;
    public static boolean dpPopupEnable = false;

    public static boolean OAIDTrackDerestrict = false;
    public static int restrictPersonalization = 0;

    public static int developerDetectType = 0;
    public static boolean developerRespond = false;
    /**
     * Both collection fields default to 1.
     */
    public static int collectionStatus = 1;
    public static int collection_enable = 1;

    /**
     * Has no initializer, so it stays null until assigned, and every call to getPrivacyManager
     * depends on it.
     */
    public static UBiXAdSetting adSetting;
    /**
     * Returns adSetting's privacy manager directly; if adSetting is still null, the dereference
     * throws NullPointerException.
     */
    public static UBiXAdPrivacyManager getPrivacyManager() {
        return adSetting.getPrivacyManager();
    }


}
