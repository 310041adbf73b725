/*
 * Serves the emoticon-capable comment and reply editor. It holds the entrance, mode and pack
 * constants; filters and gates emoticon packs by entrance, ownership, login and network; and
 * converts emoticons between their underscore-separated save string, a bracketed plain form and
 * styled spans. It also builds cache paths and keeps the soft-keyboard height per orientation in
 * shared preferences. Its handlers attach a reused ZyEditorView to a fragment and receive page
 * JSON, posting their work to the main thread. Ownership checks rely on updateAssetFinish having
 * stored the current user name, and the shared EmotPackManager state is read and changed from
 * here.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.ParserResultInfo;
import com.torbedor.iReader.ui.view.widget.editor.emot.EmotImageSpan;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import app.ads.EditorSubmitManager;
import app.editor.HtmlConverter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the lazily filled emoticon directory and shared drawable, so every member
 * is static and needs no instance.
 */
public class ZyEditorHelper {
    /**
     * Entrance ids are matched as decimal strings against a pack's comma-separated support list; 0
     * in that list matches every entrance.
     */
    public static final int ENTRANCE_ALL = 0;
    public static final int ENTRANCE_TOPIC = 1;             //专题
    public static final int ENTRANCE_REPLY = 2;             //回复
    public static final int ENTRANCE_DANMU = 3;             //弹幕
    public static final int ENTRANCE_IDEA = 4;              //笔记
    public static final int ENTRANCE_VOICE_COMMENT = 5;     //听书评论
    public static final int ENTRANCE_VOICE_REPLY = 6;       //听书评论回复
    public static final int ENTRANCE_BANLI_COMMENT = 7;     //版例评论
    public static final int ENTRANCE_BOOK_COMMENT = 8;      //书评
    public static final int ENTRANCE_CHAP_SUPER_SUBMIT = 9; //章评提交上限
    public static final int ENTRANCE_DIALOGUE = 10;         // 对话框

    /**
     * 配置为非全屏输入状态
     */
    @VersionCode(750)
    public static final int ENTRANCE_NOT_FULLSCREEN = 99;

    /**
     * 配置为全屏输入状态
     */
    @VersionCode(760)
    public static final int ENTRANCE_FULLSCREEN_TALK = 98;
    /**
     * Extra put on the result of ActivityFee or ActivityReFee, holding the bought pack id, or -1
     * when the order did not report success.
     */
    public static final String INTENT_KEY_EMOT_FEE_ID = "INTENT_KEY_EMOT_FEE_ID";
    /**
     * Parse modes handed to HtmlConverter; the fromHtml overloads default to MODE_FULL, and
     * fromHtmlOnlyHandleEmot uses MODE_ONLY_EMOT_CHAR.
     */
    public static final int MODE_FULL = 1;
    public static final int MODE_EMOT_CHAR = 2; //显示表情和文字版
    public static final int MODE_ONLY_EMOT_CHAR = 3;//只显示表情
    /**
     * Pack kinds: character emoticons versus image emoticons.
     */
    public static final int PACK_TYPE_CHAR = 0; //文字表情包
    public static final int PACK_TYPE_IMG = 1;  //图片表情包
    /**
     * Compared with EmotPackInfo.is_free; only PACK_FREE_NO triggers the login, asset and purchase
     * checks.
     */
    public static final int PACK_FREE_YES = 1;  //表情包免费
    public static final int PACK_FREE_NO = 0;   //表情包非免费
    /**
     * Compared with EmotPackInfo.own; a pack counts as owned only if the stored assets also belong
     * to the current user.
     */
    public static final int PACK_OWN_YES = 1;   //表情包已拥有
    public static final int PACK_OWN_NO = 0;    //表情包未拥有
    //样式
    public static final int STYLE_CHAR_SMALL = 0;
    /**
     * Character style sizes; the fromHtml overloads that take no style pass -1 instead.
     */
    public static final int STYLE_CHAR_MIDDLE = 1;
    public static final int STYLE_CHAR_LARGE = 2;
    /**
     * Returned by getKeyboardHeight when no height has been saved yet for the current orientation,
     * so callers can tell "unknown" from a real height.
     */
    public static final int SP_DEFVALUE_KEYBOARD_HEIGHT = -1; //表情盘和软键盘高度缓存默认值
    /**
     * Separate keys per orientation, because the keyboard height differs between landscape and
     * portrait.
     */
    private static final String keyboardHeightLandscapeSpKey = "SP_KEY_KEYBOARD_HEIGHT_LANDSCAPE";
    private static final String keyboardHeightPortraitSpKey = "SP_KEY_KEYBOARD_HEIGHT_PORTRAIT";
    /**
     * Holds the user name whose emoticon assets were last synced; getNeedUpdateAsset compares it
     * with the current account.
     */
    private static final String assetUserSpKey = "SP_KEY_ZYEDITOR_ASSET_USR";
    /**
     * Lazily cached result of PATH.getEmotDir(); the path builders fetch it again while it is
     * still empty.
     */
    private static String emotDir;
    //表情用的ColorDrawable，避免重复生成
    private static ColorDrawable emotColorDrawable;

    /*
     * 判断是否支持入口类型
     * @param entrance
     * @param strSupportEntrance
     * @return
     */
    private static boolean isSupportEntrance(int entrance, String strSupportEntrance) {
        // Returns false for a null or empty list. Example: list "1, 3" with entrance 3 trims " 3"
        // to "3" and matches; list "12" does not match entrance 1, because the items are compared
        // as whole strings.
        boolean support = false;
        if (!StringUtil.isEmpty(strSupportEntrance)) {
            String[] es = strSupportEntrance.split(",");
            String allEntrances = String.valueOf(ENTRANCE_ALL);
            String curEntrance = String.valueOf(entrance);
            for (String s : es) {
                if (s.trim().equals(allEntrances) || s.trim().equals(curEntrance)) {
                    support = true;
                    break;
                }
            }
        }
        return support;
    }

    /**
     * 表情点击检查登录充值等
     * @param info  对应EmotPackInfo
     * @param item  对应EmotInfo
     * @param bookId
     * @param bookName
     * @param chapterId
     * @return
     */
    public static boolean checkItemClick(EmotPackInfo info, EmotInfo item, String bookId, String bookName,
                                         int chapterId) {


        // Computed before the paid-pack checks so the purchase decision uses the ownership and
        // asset state read at the moment of the click.
        boolean needBuy = isNeedBuy(info);
        // Paid packs first need a logged-in user and loaded pack data; free packs skip straight to
        // the purchase check, which is always false for them.
        if (info.is_free == PACK_FREE_NO) {//收费包
            // Not logged in: opens login unless this is a quick repeat click, and returns false
            // either way so the emoticon is not inserted.
            if (!PluginRely.isLoginSuccess()) {
                if (!Util.inQuickClick()) {
                    AccountHelper.startLogin(APP.getCurrActivity());
                }
                return false;
            } else if (!(EmotPackManager.ready)) {
                if (!Util.inQuickClick()) {
                    if (ZyEditorHelper.checkNet()) {
                        updateCurUsrAsset();
                    }
                }
                return false;
            }
        }
        // Paid and not owned: online opens the fee page unless the click is a quick repeat;
        // offline, checkNet has already shown a toast. Both branches refuse the click.
        if (needBuy) {
            if (ZyEditorHelper.checkNet()) {
                if (!Util.inQuickClick()) {
                    startActivityFee(info.id, bookId, bookName, chapterId);
                }
                return false;
            } else {
                return false;
            }
        }
        // Reached only for free packs, or paid packs that are owned, with assets synced for this
        // user and pack data ready.
        return true;
    }

    /**
     * 检查网络
     * @return
     */
    public static boolean checkNet() {
        // A net type of -1 is treated as no connection; the user sees a toast and the caller gets
        // false.
        int netType = Device.getNetType();
        if (netType == -1) {
            APP.showToast(R.string.online_net_error_tip);
            return false;
        }
        return true;
    }

    /**
     * Full parse with the default character style (-1).
     */
    public static Spanned fromHtml(String html) {
        return fromHtml(html, MODE_FULL);
    }

    /**
     * 只解析表情，返回文字
     * @param emotStr
     * @return
     */
    public static String fromHtmlOnlyHandleEmot(String emotStr) {
        // The spans built by the converter are discarded; only the resulting plain text is
        // returned.
        Spanned emot = HtmlConverter.parseToSpanned(emotStr, MODE_ONLY_EMOT_CHAR, -1);
        return emot.toString();
    }

    /**
     * 剪切板从Spanned取真实文字
     * @return
     */
    public static String getClipTextFromSpanned(CharSequence text) {
        // Null yields an empty string and non-spanned text is returned as is, so only spanned text
        // goes through span replacement.
        if (text == null) {
            return "";
        } else if (!(text instanceof Spanned)) {
            return text.toString();
        }
        // Works on a copy, so the caller's text keeps its spans.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ReplacementSpan[] replacementSpans = builder.getSpans(0, builder.length(), ReplacementSpan.class);
        if (replacementSpans != null && 0 < replacementSpans.length) {
            // Walks the spans from the last array entry to the first and replaces each span's text
            // in place.
            for (int i = replacementSpans.length - 1; i >= 0; i--) {
                ReplacementSpan r = replacementSpans[i];
                int start = builder.getSpanStart(r);
                int end = builder.getSpanEnd(r);
                // The text under a span is expected in save format. It is turned into its
                // bracketed short form, inserted at the span end, and then the span range is
                // deleted. Inserting first keeps start valid. Example: "smile_3_12_40_40" becomes
                // "[smile]".
                builder.insert(end, ZyEditorHelper.getEmotSimpleFormat(builder.toString().substring(start, end)));
                builder.delete(start, end);
            }
        }
        // Unparseable span text becomes "" through getEmotSimpleFormat, so that emoticon simply
        // disappears from the copied text.
        return builder.toString();
    }

    public static ColorDrawable getEmotColorDrawable() {
        // Created on first use and then shared by every caller, so all emoticon spans reuse one
        // instance.
        if (emotColorDrawable == null) {
            emotColorDrawable = new ColorDrawable();
        }
        return emotColorDrawable;
    }

    //获取表情图片存储名称
    public static String getEmotIconPath(int emotId) {
        // Filled on first use; an empty result from PATH leaves it empty, so the next call asks
        // again.
        if (StringUtil.isEmpty(emotDir)) {
            emotDir = PATH.getEmotDir();
        }
        // The emoticon id is appended directly to the directory string, with no prefix, unlike the
        // pack paths.
        return emotDir + emotId;
    }

    /**
     * Parses "name_packId_emotId_width_height". Example: "smile_3_12_40_40" gives name smile, pack
     * 3, emoticon 12 and size 40x40. Fields are split by position on "_", so an underscore in the
     * name shifts every later field.
     */
    public static EmotSaveFormat getEmotSaveFormat(String emotStr) {
        EmotSaveFormat saveFormat = null;
        //name_packId_emotId_width_height
        if (!StringUtil.isEmpty(emotStr)) {
            String[] datas = emotStr.split("_");
            // At least five parts are needed; parts after the fifth are ignored.
            if (datas.length > 4) {
                try {
                    EmotSaveFormat format = new EmotSaveFormat();
                    format.name = datas[0];
                    format.packId = Integer.parseInt(datas[1]);
                    format.emotId = Integer.parseInt(datas[2]);
                    format.width = Integer.parseInt(datas[3]);
                    format.height = Integer.parseInt(datas[4]);
                    saveFormat = format;
                } catch (Exception e) {

                }
            }
        }
        return saveFormat;
    }

    /**
     * Returns the text before the first underscore in square brackets, e.g. "smile_3_12_40_40"
     * gives "[smile]". Returns "" when the input is empty, has no underscore, or starts with one
     * (index 0).
     */
    public static String getEmotSimpleFormat(String strEmot) {
        String strSaveFormat = "";
        if (!TextUtils.isEmpty(strEmot)) {
            int index = strEmot.indexOf("_");
            if (0 < index) {
                strSaveFormat = "[" + strEmot.substring(0, index) + "]";
            }
        }
        return strSaveFormat;
    }

    /**
     * 获取软键盘高度
     *
     * @return
     */
    public static int getKeyboardHeight() {
        // Orientation comes from the current activity; with no activity isLandscape is false and
        // the portrait key is read.
        int height;
        if (isLandscape()) {
            height = SPHelperTemp.getInstance().getInt(keyboardHeightLandscapeSpKey, SP_DEFVALUE_KEYBOARD_HEIGHT);
        } else {
            height = SPHelperTemp.getInstance().getInt(keyboardHeightPortraitSpKey, SP_DEFVALUE_KEYBOARD_HEIGHT);
        }
        return height;
    }

    /**
     * 获取对应入口下的表情包列表
     *
     * @param entrance 入口类别  ENTRANCE_
     * @return
     */
    public static List<EmotPackInfo> getLstEmot(int entrance) {
        // Always returns a new list, which is empty when the manager holds no packs; pack order is
        // kept.
        List<EmotPackInfo> lstEmot = new ArrayList<>();
        if (EmotPackManager.emotPacks != null && EmotPackManager.emotPacks.size() > 0) {
            for (EmotPackInfo info : EmotPackManager.emotPacks) {
                // A pack with an empty support list matches no entrance at all.
                if (isSupportEntrance(entrance, info.support_entrace)) {
                    lstEmot.add(info);
                }
            }
        }
        return lstEmot;
    }

    /**
     * 获取虚拟功能键的高度
     * @param context
     * @return
     */
    public static int getNavigationHeight(Context context) {
        // A null context yields 0, and so does a context with no navigation bar detected.
        if (context == null) {
            return 0;
        }
        int result = 0;
        if (navigationBarExist(context)) {
            Resources res = context.getResources();
            // Reads the platform's own navigation bar height dimension by name from the "android"
            // package.
            int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 是否需要更新用户资产
     * @return
     */
    public static boolean getNeedUpdateAsset() {
        // True whenever the stored user name differs from the current one. This includes the first
        // run, when nothing is stored (""), and switching accounts.
        return !SPHelperTemp.getInstance().getString(assetUserSpKey, "")
                .equals(Account.getInstance().getUserName());
    }

    //获取包封面存储名称
    public static String getPackIconPath(int packId) {
        if (StringUtil.isEmpty(emotDir)) {
            emotDir = PATH.getEmotDir();
        }
        // The "pack_" prefix keeps pack cover files apart from emoticon files, which use the bare
        // id.
        return emotDir + "pack_" + packId;
    }

    //获取包封面zip存储名称
    public static String getPackIconZipPath(int packId) {
        if (StringUtil.isEmpty(emotDir)) {
            emotDir = PATH.getEmotDir();
        }
        // The "packzip_" prefix gives the zipped cover its own file name beside the extracted
        // "pack_" one.
        return emotDir + "packzip_" + packId;
    }

    /**
     * Inverse of getEmotSaveFormat; null yields "". The type and strChar fields are not written.
     */
    public static String getStrSaveFormat(EmotSaveFormat saveFormat, boolean isFactor) {
        StringBuilder builder = new StringBuilder("");
        if (null != saveFormat) {
            builder.append(saveFormat.name);
            builder.append("_");
            builder.append(saveFormat.packId);
            builder.append("_");
            builder.append(saveFormat.emotId);
            builder.append("_");
            int width = saveFormat.width;
            // With isFactor, sizes are scaled by 1.25 and truncated: a width of 40 becomes 50 and
            // 33 becomes 41.
            width = isFactor ? (int) (width * 1.25) : width;
            builder.append(width);
            builder.append("_");
            int height = saveFormat.height;
            height = isFactor ? (int) (height * 1.25) : height;
            builder.append(height);
        }
        return builder.toString();
    }

    /**
     * 话题 发布入口
     * @param data
     */
    public static void handleEditTopicJs(final org.json.JSONObject data) {
        // Without a current activity there is nothing to start the page from, so the request is
        // dropped before anything is posted.
        if (APP.getCurrActivity() == null) {
            return;
        }
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads fields from the "Data" object; the same JSON is also mapped by
                    // fastjson into a ParserResultInfo, which is passed on whole.
                    org.json.JSONObject jsonObject = data.optJSONObject("Data");
                    String circleId = jsonObject.optString("circleId");
                    String topicId = jsonObject.optString("topicId");
                    boolean caUpImg = jsonObject.optBoolean("caUpImg");
                    String upImgToast = jsonObject.optString("upImgToast");
                    String activityId = jsonObject.optString("activityId");
                    String activityDesc = jsonObject.optString("activityDesc");
                    ParserResultInfo bean = JSON.parseObject(jsonObject.toString(), ParserResultInfo.class);
                    // The target page route is the plugin URL followed by the fragment class path.
                    String className = "/BookCommentFragmentNew";
                    String url = PageRouter.buildPluginUrl("pluginwebdiff_djbookdetail") + className;
                    Bundle bundle = new Bundle();
                    bundle.putInt("supportEntrance", ZyEditorHelper.ENTRANCE_TOPIC);
                    // Topic posts are capped at 2000 characters through this bundle entry.
                    bundle.putInt("maxCount", 2000);
                    bundle.putString("circleId", circleId);
                    bundle.putString("topicId", topicId);
                    bundle.putBoolean("caUpImg", caUpImg);
                    bundle.putString("upImgToast", upImgToast);
                    bundle.putParcelable("parserResultInfo", bean);
                    bundle.putString("activityId", activityId);
                    bundle.putString("activityDesc", activityDesc);
                    // The result comes back to the current activity under request code 8456.
                    PageRouter.startPageForResultWithNew(APP.getCurrActivity(), url, bundle,
                            8456, true);
                } catch (Exception e) {

                }
            }
        });
    }
    @VersionCode(17136056)
    public static void handleEditor(final BaseFragment<?> fragment, final int entranceType, final String stringHint, final String stringSubHint,
                                    final int showCharStyle, final IInteractListener interactListener, final IUIListener uiListener) {
        // Needs a fragment attached to an activity, because the view is built from that activity
        // and added to the fragment's root view.
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        // A fresh view is built when there is none, or when the existing one serves another
        // entrance; otherwise the view is reused.
        if (fragment.mEditorView == null || fragment.mEditorView.getEntrace() != entranceType) {
            Activity activity = fragment.getActivity();
            fragment.mEditorView = new ZyEditorView(fragment.getActivity());
            ((ViewGroup) fragment.getView()).addView(fragment.mEditorView);
            fragment.mEditorView.initHalfControlBar(entranceType, showCharStyle, interactListener);
            // Pan mode moves the window instead of resizing it when the keyboard opens.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else {
            // Reuse keeps the view's setup but swaps in this call's interaction listener.
            fragment.mEditorView.setInteractListener(interactListener);
        }
        // Hints and the UI listener are refreshed on every call, and the view is shown last.
        fragment.mEditorView.updateEditTextHint(stringHint, stringSubHint);
        fragment.mEditorView.setUIListener(uiListener);
        fragment.mEditorView.setVisibility(View.VISIBLE);
    }

    /**
     * 支付结束
     * 如果为开关付费表情包,更新资产，跳转到ActivityFee
     * @param data
     */
    public static void handleEmotOrderFinish(final org.json.JSONObject data) {
        // Runs on the main thread because it finishes activities and shows toasts.
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    org.json.JSONObject jsonObject = data.optJSONObject("Data");
                    // Stays -1 unless Code is 0; in that case Body holds the bought pack id, which
                    // is marked as owned.
                    int feeId = -1;
                    int code = jsonObject.optInt("Code", -1);
                    if (code == 0) {
                        feeId = jsonObject.optInt("Body");
                        EmotPackManager.setPackOwned(feeId);
                    }
                    if (APP.getCurrActivity() != null) {
                        // Only the fee pages are closed with RESULT_OK; they return the pack id
                        // extra to whoever started them.
                        if ((APP.getCurrActivity() instanceof ActivityFee) || APP.getCurrActivity() instanceof ActivityReFee) {
                            Intent data = new Intent();
                            data.putExtra(INTENT_KEY_EMOT_FEE_ID, feeId);
                            APP.getCurrActivity().setResult(Activity.RESULT_OK, data);
                            APP.getCurrActivity().finish();
                        }
                    }
                    // The server message is toasted whatever the code, so failures show the
                    // server's text too.
                    String msg = jsonObject.optString("Msg", "");
                    if (!StringUtil.isEmpty(msg)) {
                        APP.showToast(msg);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 支付结束
     * 如果为VIP表情包,更新资产，跳转到ActivityFee
     * @param data
     */
    @VersionCode(760)
    public static void handleEmotVipOrderFinish(final org.json.JSONObject data) {
        // Same flow as handleEmotOrderFinish, but success triggers a full asset check instead of
        // marking a single pack, and the result carries no pack id.
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    org.json.JSONObject jsonObject = data.optJSONObject("Data");
                    int code = jsonObject.optInt("Code", -1);
                    if (code == 0) {
                        EmotPackManager.checkAssetUpdateFinish();
                    }
                    if (APP.getCurrActivity() != null) {
                        if ((APP.getCurrActivity() instanceof ActivityFee) || APP.getCurrActivity() instanceof ActivityReFee) {
                            Intent data = new Intent();
                            APP.getCurrActivity().setResult(Activity.RESULT_OK, data);
                            APP.getCurrActivity().finish();
                        }
                    }
                    String msg = jsonObject.optString("Msg", "");
                    if (!StringUtil.isEmpty(msg)) {
                        APP.showToast(msg);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 【无半屏】模式：圈子输入评论
     * @param stringHint
     * @param stringSubHint
     * @param maxCount
     * @param caUpImg
     * @param circleId
     * @param topicId
     * @param defaultContent  默认显示文字
     * @param interactListener
     * @param uiListener
     */
    @VersionCode(750)
    public static void handleNotFullScreen(final String stringHint, final String stringSubHint,
                                           final int maxCount, final boolean caUpImg, final String circleId,
                                           final String topicId, final String defaultContent, final IInteractListener interactListener, final IUIListener uiListener) {
        // Without an interaction listener there is nothing to submit to, so nothing is shown.
        if (interactListener == null) {
            return;
        }
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only ActivityBase hosts are handled; the editor is attached to the top
                    // fragment of its cover fragment manager.
                    if (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityBase) {
                        ActivityBase activity = (ActivityBase) APP.getCurrActivity();
                        BaseFragment fragment = activity.getCoverFragmentManager().getTopFragment();
                        if (fragment != null) {
                            // Created and added once per fragment, hidden until set up. Later
                            // calls reuse it whatever its entrance, unlike handleEditor, which
                            // rebuilds on an entrance change.
                            if (fragment.mEditorView == null) {
                                //添加一次，复用
                                fragment.mEditorView = new ZyEditorView(APP.getCurrActivity());
                                // 无半屏：底部栏的初始化
                                fragment.mEditorView.initControlBarNotFullScreen(ENTRANCE_NOT_FULLSCREEN, maxCount, caUpImg,
                                        circleId, topicId, interactListener);
                                fragment.mEditorView.setVisibility(View.INVISIBLE);
                                // 加入Fragment
                                ((ViewGroup) fragment.getView()).addView(fragment.mEditorView);
                                APP.getCurrActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                            }
                            fragment.mEditorView.updateEditTextHint(stringHint, stringSubHint);
                            fragment.mEditorView.setUIListener(uiListener);
                            // Set again on every call so that submissions go to the listener of
                            // the most recent request.
                            fragment.mEditorView.setInteractListener(interactListener); // 重新设置交互
                            fragment.mEditorView.setVisibility(View.VISIBLE);

                            // Prefill only happens for non-empty content; otherwise the text
                            // already in the field stays.
                            if (!StringUtil.isEmpty(defaultContent)) {
                                fragment.mEditorView.getViewEditText().setTextFormated(defaultContent);//设置默认文字
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * inner  无半屏，顶部输入框回复
     * @param parentId 回复的父id
     * @param stringHint
     * @param maxCount
     * @param interactListener
     * @param uiListener
     */
    public static void handleReplyInner(final String parentId, final String stringHint, final int maxCount,
                                        final IInteractListener interactListener, final IUIListener uiListener) {
        // Same attach-once-then-reuse pattern as handleNotFullScreen, but the view is set up
        // through initControlBar with the reply entrance and the given cap.
        if (interactListener == null) {
            return;
        }
        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityBase) {
                        ActivityBase activityBase = (ActivityBase) APP.getCurrActivity();
                        BaseFragment fragment = activityBase.getCoverFragmentManager().getTopFragment();
                        if (fragment != null) {
                            if (fragment.mEditorView == null) {
                                // 添加一次，复用
                                fragment.mEditorView = new ZyEditorView(APP.getCurrActivity());
                                fragment.mEditorView.initControlBar(ENTRANCE_REPLY, maxCount, interactListener);
                                fragment.mEditorView.setVisibility(View.INVISIBLE);
                                ((ViewGroup) fragment.getView()).addView(fragment.mEditorView);
                                APP.getCurrActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                            }
                            // The parent id is passed as the first argument and the hint as the
                            // second.
                            fragment.mEditorView.updateEditTextHint(parentId, stringHint);
                            fragment.mEditorView.setUIListener(uiListener);
                            fragment.mEditorView.setInteractListener(interactListener); // 重新设置交互
                            fragment.mEditorView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 简单回复入口
     * @param data
     * @param web
     */
    public static void handleReplyJs(final org.json.JSONObject data, final WebView web) {
        // Runs on the caller's thread up to handleReplyInner; it expects a "Data" object in the
        // payload.
        org.json.JSONObject jsonObject = data.optJSONObject("Data");
        final String topicId = jsonObject.optString("topicId");
        // Read as an int and then turned into a string, so a missing parentId becomes "0".
        final String parentId = String.valueOf(jsonObject.optInt("parentId"));
        final String to = jsonObject.optString("to");
        final String toUser = jsonObject.optString("toUser");
        String hint = jsonObject.optString("hint");
        org.json.JSONObject func = jsonObject.optJSONObject("func");
        String keyboardOpen;
        String keyboardClose;
        // Keyboard callbacks only apply when both a func object and a WebView are given; otherwise
        // they are empty and never invoked.
        if (func != null && web != null) {
            keyboardOpen = func.optString("keyboardOpen");
            keyboardClose = func.optString("keyboardClose");
        } else {
            keyboardOpen = keyboardClose = "";
        }

        //有发布者显示回复xxx，没有不显示任何
        if (StringUtil.isEmpty(hint)) {
            if (!StringUtil.isEmpty(toUser)) {
                hint = "\u56de\u590d\uff1a" + toUser;
            } else {
                hint = "";
            }
        }
        // Copied to final locals so the anonymous listener classes can capture them.
        final String finalOpen = keyboardOpen;
        final String finalClose = keyboardClose;

        // Replies are capped at 2000 characters.
        handleReplyInner(parentId, hint, 2000, new IInteractListener() {
            @Override
            public void submit(final ZyEditorView editorView, String content) {
                //请求回复
                HttpChannel ch = new HttpChannel();
                // Every request field goes into one map, which is signed for the account and then
                // sent as the URL-encoded body.
                String url = URL.appendURLParam(URL.URL_EDITOR_REPLY);
                final ArrayMap<String, String> map = new ArrayMap();
                map.put("content", content);
                map.put("topicId", topicId);
                map.put("parentId", parentId);
                map.put("res", "");
                map.put("to", to);
                // 签名函数
                BaseAccountHandler.signWithAccount(map);
                ch.setOnHttpEventListener(new OnHttpEventListener() {
                    @Override
                    public void onHttpEvent(AbsHttpChannel absHttpChannel, int msgType, Object obj) {
                        // Type 0 closes the dialog and shows a network error; type 5 carries the
                        // response text in obj; every other type is ignored.
                        switch (msgType) {
                            case 0:
                                APP.hideProgressDialog();
                                APP.showToast(R.string.network_general_error);
                                break;
                            case 5:
                                try {
                                    APP.hideProgressDialog();
                                    JSONObject json = new JSONObject(obj.toString());
                                    int code = json.optInt("code");
                                    // Code 0 is success: the editor closes and the page reloads on
                                    // the main thread, since this callback may arrive off it.
                                    if (0 == code) {
                                        APP.showToast(R.string.editor_submit_success);
                                        IreaderApplication.getInstance().runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (editorView != null) {
                                                    editorView.disapear();
                                                }
                                                if (web != null) {
                                                    web.scrollTo(0, 0);
                                                    // Drops the showBox=1 parameter before reloading,
                                                    // e.g. "page?x=1&showBox=1" becomes "page?x=1", so
                                                    // the reloaded page does not reopen the input box.
                                                    String url = web.getOriginalUrl()
                                                            .replace("&showBox=1", "")
                                                            .replace("?showBox=1", "");
                                                    web.loadUrl(url);
                                                    // The same URL is also reported to the analytics
                                                    // helper.
                                                    SensorsDataAutoTrackHelper.loadUrl2(web, url);
                                                }
                                            }
                                        });
                                    } else {
                                        // On failure the server's msg is shown; only when it is
                                        // empty is the default failure text used and the submit
                                        // manager flagged.
                                        String msg = json.optString("msg");
                                        if (StringUtil.isEmpty(msg)) {
                                            msg = APP.getResources().getString(R.string.editor_submit_fail);
                                            EditorSubmitManager.getInstance().setSubmitted(true);
                                        }
                                        APP.showToast(msg);
                                    }
                                } catch (JSONException e) {
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
                try {
                    //网络不可用
                    if (PluginRely.getNetTypeImmediately() == -1) {
                        APP.showToast(R.string.network_general_error);
                    } else {
                        // The signed map is sent as UTF-8 bytes; the progress dialog opens
                        // afterwards, and cancelling it cancels the channel.
                        ch.getUrlString(url, Util.getUrledParamStr(map).getBytes("UTF-8"));
                        APP.showProgressDialog(APP.getResources().getString(R.string.editor_submit_loading),
                                new APP.ProgressCancelListener() {
                                    @Override
                                    public void onCancel(Object tag) {
                                        ch.cancel();
                                    }
                                });
                    }
                } catch (UnsupportedEncodingException e) {
                }

            }

            // Replies have no image or book insertion, so these callbacks do nothing.
            @Override
            public void insertImg(ZyEditorView editorView) {

            }

            @Override
            public void insertBook(ZyEditorView editorView, String strInsertBookCB) {

            }
        }, new IUIListener() {
            @Override
            public void show(int screenHeight, int visibleHeight) {
                // 通知页面键盘弹出
                if (web != null && !StringUtil.isEmpty(finalOpen)) {
                    web.loadUrl("javascript:" + finalOpen + "()");
                }
            }

            @Override
            public void hide() {
                // 通知页面键盘收起
                if (web != null && !StringUtil.isEmpty(finalClose)) {
                    web.loadUrl("javascript:" + finalClose + "()");
                }
            }
        });
    }

    /**
     * 初始化紧跟在表情后面的控件的callback,用于改变drawable
     * @param text
     * @param view
     */
    public static void initEmotDrawableCallback(CharSequence text, final View view) {
        // Only spanned text with emoticon spans is touched; any other input is left alone.
        if (text != null && view != null) {
            if (text instanceof Spanned) {
                Spanned span = (Spanned) text;
                EmotImageSpan[] imageSpans = span.getSpans(0, text.length(), EmotImageSpan.class);
                if (imageSpans != null && imageSpans.length > 0) {
                    // One shared listener for all spans redraws the given view whenever an
                    // emoticon drawable asks to be invalidated, e.g. after an asynchronous image
                    // arrives.
                    EmotImageSpan.EmotSpanListener emotSpanListener = new EmotImageSpan.EmotSpanListener() {

                        @Override
                        public void invalidateDrawable(@NonNull Drawable who) {
                            view.invalidate();
                        }
                    };
                    for (EmotImageSpan span1 : imageSpans) {
                        span1.setSpanListener(emotSpanListener);
                    }
                }
            }
        }
    }


    /**
     * 是否横屏
     *
     * @return
     */
    public static boolean isLandscape() {
        // With no current activity this counts as portrait.
        return APP.getCurrActivity() != null && APP.getCurrActivity().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 判断是否需要收费
     *
     * @param info 对应EmotPackInfo
     * @return
     */
    public static boolean isNeedBuy(EmotPackInfo info) {
        // Ownership counts only while assets are synced for this user. Example: a paid pack with
        // own=1, but stored assets from another user, still needs buying; a free pack never does.
        boolean isOwn = info.own == ZyEditorHelper.PACK_OWN_YES && !getNeedUpdateAsset();
        return info.is_free == ZyEditorHelper.PACK_FREE_NO && !isOwn;// 非免费并且没拥有
    }

    /**
     * 判断底部虚拟功能键是否存在
     * @param context
     * @return true 存在
     */
    public static boolean navigationBarExist(Context context) {
        if (context == null) {
            return false;
        }
        // With neither a permanent menu key nor a hardware back key, a navigation bar is assumed
        // without measuring.
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean noHardKey = !hasMenuKey && !hasBackKey;
        if (noHardKey) {
            return true;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay(); //为获取屏幕宽、高
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        //可能有虚拟按键的情况
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            d.getRealMetrics(realDisplayMetrics);
        }
        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        // A bar is inferred when the full screen is bigger than the app area, e.g. real 1080x2340
        // against a display of 1080x2210 gives true.
        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    /**
     * 设置窗口控件的图片
     * ImageView 复用，图片异步加载
     * @param imageView
     * @param isEmoticon
     * @param id
     * @param url
     */
    public static void setBitmap(final ImageView imageView, final boolean isEmoticon, final int id, final String url) {
        // The cache path depends on the kind of icon; the same path is the memory-cache key and
        // the tag used to match late responses.
        String path;
        if (isEmoticon) {
            path = getEmotIconPath(id);
        } else {
            path = getPackIconPath(id);
        }
        // Memory cache hit: shown at once, and no download is started.
        Bitmap bitmap = VolleyLoader.getInstance().get(APP.getAppContext(), path);
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
        } else {
            //默认图，设为null，占位，避免ImageView 复用后显示为上个资源。
            imageView.setImageBitmap(null);
            if (!StringUtil.isEmpty(url)) {
                // Tags the view with the requested path; a later call on the same recycled view
                // replaces the tag.
                imageView.setTag(path);
                VolleyLoader.getInstance().get(url, path, new ImageListener() {
                    @Override
                    public void onErrorResponse(ErrorVolley volleyError) {
                    }

                    @Override
                    public void onResponse(ImageContainer imageContainer, boolean b) {
                        Bitmap nBitmap = imageContainer.mBitmap;
                        // Responses without a bitmap, with a recycled one, or for an untagged view
                        // are ignored; errors are ignored too.
                        if (nBitmap != null && !nBitmap.isRecycled() && imageView.getTag() != null) {
                            //避免 ImageView 复用后显示为上个资源。
                            if (imageContainer.mCacheKey.equals(imageView.getTag())) {
                                imageView.setImageBitmap(imageContainer.mBitmap);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 保存软键盘高度
     *
     * @param keyboardHeight
     */
    public static void setKeyboardHeight(int keyboardHeight) {
        // The height is stored under the key for the current orientation, the same one
        // getKeyboardHeight reads.
        if (isLandscape()) {
            SPHelperTemp.getInstance().setInt(keyboardHeightLandscapeSpKey, keyboardHeight);
        } else {
            SPHelperTemp.getInstance().setInt(keyboardHeightPortraitSpKey, keyboardHeight);
        }
    }

    /**
     * 表情收费弹窗
     * @param packId
     * @param bookId
     * @param bookName
     * @param chapterId
     */
    public static void startActivityFee(int packId, String bookId, String bookName, int chapterId) {
        Activity act = APP.getCurrActivity();
        if (act != null) {
            // Builds the order URL from the base order URL plus the pack id, book id and name; the
            // chapter id is sent as the type parameter.
            String feeUrl = URL.URL_EDITOR_EMOT_ORDER + packId + "&bid=" + bookId + "&bname=" + bookName + "&type=" + chapterId;
            Intent i = new Intent(act, ActivityFee.class);
            Bundle b = new Bundle();
            b.putString("feeUrl", feeUrl);
            i.putExtras(b);
            // Opened for result with request code 8454; the order-finish handlers close this page
            // with RESULT_OK.
            act.startActivityForResult(i, 8454);
            Util.overridePendingTransition(act, R.anim.slide_in_bottom_500, 0);
        }
    }

    /**
     * 资产更新完成
     */
    public static void updateAssetFinish() {
        // Records the current user as synced, so getNeedUpdateAsset returns false until the
        // account changes.
        SPHelperTemp.getInstance().setString(assetUserSpKey, Account.getInstance().getUserName());
    }

    /**
     * 更新用户资产包
     */
    public static void updateCurUsrAsset() {
        // Delegates the refresh to EmotPackManager, which decides when the update is complete.
        EmotPackManager.checkAssetUpdateFinish();
    }

    /**
     * 用于数据结构的话
     * @param bean
     * @return
     */
    public static Spanned fromHtml(ParserResultInfo bean) {
        // Builds spans from an already parsed bean instead of an HTML string, in full mode with
        // the default style.
        return HtmlConverter.toSpanned(bean, MODE_FULL, -1);
    }

    public static Spanned fromHtml(String html, int mode) {
        return fromHtml(html, mode, -1);
    }

    /**
     * Every fromHtml overload ends here or in HtmlConverter.toSpanned.
     */
    public static Spanned fromHtml(String html, int mode, int charStyle) {
        return HtmlConverter.parseToSpanned(html, mode, charStyle);
    }

    /**
     * Unscaled variant: width and height are written as stored.
     */
    public static String getStrSaveFormat(EmotSaveFormat saveFormat) {
        return getStrSaveFormat(saveFormat, false);
    }

    /**
     * Keyboard visibility callbacks from the editor view; handleReplyJs passes them on to page
     * JavaScript.
     */
    public interface IUIListener {
        void hide();

        void show(int screenHeight, int visibleHeight);
    }

    /**
     * The actions the editor hands back to its owner: submit, insert image and insert book.
     */
    public interface IInteractListener {
        /**
         * 提交回复
         *
         * @param content 发布的文字
         */
        void submit(ZyEditorView editorView, String content);

        /**
         * 插入图片
         */
        void insertImg(ZyEditorView editorView);

        /**
         * 回调addBook方法
         *
         * @param strInsertBookCB
         */
        void insertBook(ZyEditorView editorView, String strInsertBookCB);
    }

    /**
     * Decoded emoticon descriptor; getEmotSaveFormat fills name, packId, emotId, width and height,
     * while type and strChar are set by neither it nor getStrSaveFormat.
     */
    public static class EmotSaveFormat {
        public String name;
        public int emotId;
        public int packId;
        public int type;
        public int width;
        public int height;
        public String strChar;
    }
}
