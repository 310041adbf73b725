/*
 * Builds and shows a dislike popup for an ad banner, with pages rendered from JSON styles, and
 * reports each option the user picks. The constructor loads the main page, choosing a style
 * variant from the ad's material, and each page is built once per tag and cached, so moving
 * between pages reuses views. Click listeners either switch the popup to a detail page, or mark
 * the click as valid, report the choice and dismiss. On dismissal, a valid click collapses the
 * banner on the main thread and notifies the ad's listeners, while any other dismissal is reported
 * as a plain close. The listeners dereference mPopupWindow, which only showPopWindow creates.
 */
package com.telrono.advlib.__remote__.ui.banner.json2view.view.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telrono.advlib.__remote__.core.proto.response.AdsObject;
import com.telrono.advlib.__remote__.core.state.AdConfigState;
import com.telrono.advlib.__remote__.framework.DownloadManUtils.handler.MainHandlerHolder;
import com.telrono.advlib.__remote__.ui.banner.json2view.bean.JsonStyleBean;
import com.telrono.advlib.__remote__.ui.banner.render.ContentViewBuilder;
import com.telrono.advlib.__remote__.ui.banner.render.style.JsonStyleLoader;
import com.telrono.advlib.__remote__.ui.banner.support.core.util.DimenUtils;
import com.telrono.advlib.__remote__.ui.banner.render.view.util.ViewFinder;
import com.telrono.advlib.__remote__.utils.network.NetworkReporter;
import com.telrono.advlib.__remote__.utils.report.ErrorReporter;
import com.telrono.advlib.core.ICliUtils;
import com.telrono.advlib.core.IMultiAdObject;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DislikeDialogNew {

    public static final String SERVER_SHIELD_IDEA = "1"; // 对广告内容不喜欢
    public static final String SERVER_SHIELD_USER = "2"; // 对该广告创意的广告主/ 个人  不喜欢
    public static final String SERVER_SHIELD_CALSS = "3";// 对该广告所在的类别不喜欢

    public static final String DISLIKE_IDEA = "DISLIKE_IDEA"; // 拒绝该广告创意本身
    public static final String SHILED_USER = "SHILED_USER"; // 拒绝该广告主
    public static final String SHILED_CLASS = "SHILED_CLASS"; // 拒绝该类目创意
    public static final String DISLIKE_SHIELD = "DISLIKE_SHIELD"; // 已经看过（不喜欢原因）
    public static final String SHIELD_SEEN = "SHIELD_SEEN"; //  已经看过
    public static final String DISLIKE_WHY = "DISLIKE_WHY"; //  不喜欢的原因
    public static final String DISLIKE_TRASH = "DISLIKE_TRASH"; //  不喜欢的原因(举报)
    public static final String TRASH_FAKE = "TRASH_FAKE"; //  虚假信息
    public static final String TRASH_OLD = "TRASH_OLD"; //  过期信息
    public static final String TRASH_COPY = "TRASH_COPY"; //  侵权抄袭
    public static final String TRASH_OVER = "TRASH_OVER"; //  引人不适
    public static final String TRASH_SEX = "TRASH_SEX"; //  低俗色情
    /**
     * Set by the final-choice listeners just before they dismiss and read by the dismiss listener
     * to choose between hiding the banner and reporting a close. It is then cleared, so the next
     * showing starts false.
     */
    private boolean mIsValidClick;

    /**
     * Created on the first showPopWindow call and reused afterwards; the click listeners use it,
     * so they rely on the popup already having been shown.
     */
    private FitPopupWindow mPopupWindow;
    private Map eventMap;
    /**
     * Cache of built page views keyed by style tag: a tag is built at most once per dialog, so
     * returning to a page shows the same view instance.
     */
    private TreeMap<String, View> mContentViewMap = new TreeMap<>();
    private Context mContext;
    private View mBanner;
    private AdsObject mAdsObject;
    /**
     * The page currently placed in the popup; it stays null when the main style fails to load, and
     * then showPopWindow does nothing.
     */
    private View mContentView;

    public DislikeDialogNew(Context context, View view, AdsObject adsObject) {
        this.mContext = context;
        this.mBanner = view;
        this.mAdsObject = adsObject;
        // The listener fields below are instance initializers, which run before this constructor
        // body, so every value put here is already non-null. The map is handed to each
        // ContentViewBuilder along with the ad.
        eventMap = new TreeMap<String, View.OnClickListener>() {{
            put("dislikeIdea", dislikeIdea);
            put("dislikeBack", dislikeBack);
            put("trashDetail", trashDetail);
            put("shieldDetail", shieldDetail);
            put("dislikeWhy", dislikeWhy);
            put("dislikeShield", dislikeShield);
            put("dislikeUser", dislikeUser);
            put("dislikeClass", dislikeClass);
            put("trashSex", trashSex);
            put("trashOver", trashOver);
            put("trashFake", trashFake);
            put("trashOld", trashOld);
            put("trashCopy", trashCopy);

        }};
        // The main page is built eagerly so showPopWindow can measure it; a null bean leaves
        // mContentView unset.
        JsonStyleBean bean = getPopWindowJson(mAdsObject, "newdislikedialog");
        if (bean != null) {
            mContentView = getMultContentView(bean, "newdislikedialog", mContext, mAdsObject, eventMap);
        }

    }

    private View getMultContentView(JsonStyleBean jsonStyleBean, String tag, Context context, AdsObject adsObject,
                                    Map eventMap) {
        View multContentView;
        // On a cache hit the passed bean is ignored, so a different style loaded later for the
        // same tag has no effect.
        if (mContentViewMap.containsKey(tag) && mContentViewMap.get(tag) != null) {
            multContentView = mContentViewMap.get(tag);
        } else {
            ContentViewBuilder contentViewBuilder = new ContentViewBuilder(context, adsObject, eventMap);
            multContentView = contentViewBuilder.build(jsonStyleBean);
            mContentViewMap.put(tag, multContentView);
        }
        return multContentView;
    }

    private JsonStyleBean getPopWindowJson(AdsObject adsObject, String string) {
        try {
            // Picks style variant 1 when the material has a nonzero idea id and at least one of
            // the stashed source_mark or class_name values is non-empty, otherwise variant 2.
            // Example: idea_id 42 with source_mark "" and class_name "x" gives 1; idea_id 0 gives
            // 2 whatever the stash holds.
            if (adsObject.getNativeMaterial().idea_id != 0 && (!adsObject.getStash("source_mark", "")
                    .equals("") || !adsObject.getStash("class_name", "").equals(""))) {
                JsonStyleBean bean = JsonStyleLoader.load(string, 1, null);
                return bean;
            } else {
                JsonStyleBean bean = JsonStyleLoader.load(string, 2, null);
                return bean;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(this, "exp_DislikeDialog_reorganizeDialog",
                    e.getMessage(),
                    e);
            return null;
        }
    }


    private View.OnClickListener dislikeIdea = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The report is sent while the popup is still open, and the flag is set before
            // dismiss() so the dismiss listener hides the banner instead of reporting a close.
            mIsValidClick = true;
            reportDislikeMsg(DISLIKE_IDEA, SERVER_SHIELD_IDEA);
            mPopupWindow.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    private View.OnClickListener dislikeUser = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            mIsValidClick = true;
            reportDislikeMsg(SHILED_USER, SERVER_SHIELD_USER);
            mPopupWindow.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    private View.OnClickListener dislikeClass = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            mIsValidClick = true;
            reportDislikeMsg(SHILED_CLASS, SERVER_SHIELD_CALSS);
            mPopupWindow.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    /**
     * Choosing the seen option still reports under the idea-level server code, as do all the
     * report reasons below.
     */
    private View.OnClickListener dislikeShield = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            mIsValidClick = true;
            reportDislikeMsg(SHIELD_SEEN, SERVER_SHIELD_IDEA);
            mPopupWindow.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    /**
     * Each report reason keeps the same order as dislikeIdea: set the flag, report, then dismiss.
     */
    private View.OnClickListener trashSex = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            mIsValidClick = true;
            reportDislikeMsg(TRASH_SEX, SERVER_SHIELD_IDEA);
            mPopupWindow.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    private View.OnClickListener trashOver = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            mIsValidClick = true;
            reportDislikeMsg(TRASH_OVER, SERVER_SHIELD_IDEA);
            mPopupWindow.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    private View.OnClickListener trashFake = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            mIsValidClick = true;
            reportDislikeMsg(TRASH_FAKE, SERVER_SHIELD_IDEA);
            mPopupWindow.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    private View.OnClickListener trashOld = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            mIsValidClick = true;
            reportDislikeMsg(TRASH_OLD, SERVER_SHIELD_IDEA);
            mPopupWindow.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    private View.OnClickListener trashCopy = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            mIsValidClick = true;
            reportDislikeMsg(TRASH_COPY, SERVER_SHIELD_IDEA);
            mPopupWindow.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };


    /**
     * Opens the report page without setting the flag, so closing the popup from there counts as a
     * plain close; opening the page is itself reported as DISLIKE_TRASH.
     */
    private View.OnClickListener trashDetail = new View.OnClickListener() { // 举报模式
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {

            JsonStyleBean bean = JsonStyleLoader.load("newdisliketrash");
            if (bean != null) {
                mContentView = getMultContentView(bean, "newdisliketrash", mContext, mAdsObject, eventMap);
                // Forward navigation passes true to changeView, while dislikeBack passes false.
                mPopupWindow.changeView(mContentView, true);
            }
            reportDislikeMsg(DISLIKE_TRASH, SERVER_SHIELD_IDEA);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        }
    };

    /**
     * Same pattern as trashDetail for the seen-reasons page: it switches pages without setting the
     * flag and reports DISLIKE_SHIELD.
     */
    private View.OnClickListener shieldDetail = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {

            JsonStyleBean bean = JsonStyleLoader.load("newdislikeshield");
            if (bean != null) {
                mContentView = getMultContentView(bean, "newdislikeshield", mContext, mAdsObject, eventMap);
                mPopupWindow.changeView(mContentView, true);
            }

            reportDislikeMsg(DISLIKE_SHIELD, SERVER_SHIELD_IDEA);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Same pattern again for the why page, reported as DISLIKE_WHY.
     */
    private View.OnClickListener dislikeWhy = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            JsonStyleBean bean = JsonStyleLoader.load("newdislikewhy");
            if (bean != null) {
                mContentView = getMultContentView(bean, "newdislikewhy", mContext, mAdsObject, eventMap);
                mPopupWindow.changeView(mContentView, true);
            }
            reportDislikeMsg(DISLIKE_WHY, SERVER_SHIELD_IDEA);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        }
    };
    private View.OnClickListener dislikeBack = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Returns to the main page through getPopWindowJson, so the variant matches the one
            // chosen at construction and the cached view for the tag is shown again; going back
            // sends no report.
            JsonStyleBean bean = getPopWindowJson(mAdsObject, "newdislikedialog");
            if (bean != null) {
                mContentView = getMultContentView(bean, "newdislikedialog", mContext, mAdsObject, eventMap);
                mPopupWindow.changeView(mContentView, false);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        }
    };


    /**
     * Collapses the banner rather than removing it: the ad view found from mBanner gets height 0
     * on the main thread, then the banner state listeners and the ad state listener are told. When
     * the view or its layout params are missing, nothing changes and no listener is notified.
     */
    private void hideBanner() {
        try {
            if (mBanner != null) {
                final View adbanner = ViewFinder.findAdView(mBanner);
                // The surrounding try covers only finding the view and posting; the runnable runs
                // later on the main thread, outside it.
                MainHandlerHolder.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (adbanner != null && adbanner.getLayoutParams() != null) {
                            adbanner.getLayoutParams().height = 0;
                            adbanner.requestLayout();
                            List<ICliUtils.BannerStateListener> stateListenerSet = mAdsObject.getStateListenerSet();
                            if (stateListenerSet != null) {
                                for (ICliUtils.BannerStateListener stateListener : stateListenerSet) {
                                    stateListener.onADEventTriggered(3, null);
                                }
                            }
                            IMultiAdObject.ADStateListener mADStateListener = mAdsObject.getAdStateListener();
                            if (mADStateListener != null) {
                                // The ad state event carries this ad's slot id and search id.
                                Bundle extras = new Bundle();
                                extras.putString("adslot_id", mAdsObject.getAdslotId());
                                extras.putString("search_id", mAdsObject.getSearchID());
                                mADStateListener.onAdEvent(9, extras);
                            }
                        }
                    }
                });
            }
        } catch (Throwable t) {
            t.printStackTrace();
            ErrorReporter.report(DislikeDialogNew.class, "exp_DislikeDialogNew_hideBanner", t);
        }
    }

    /**
     * Sends one event whose extras describe the ad and the chosen action; op1 carries the server
     * shield code and is empty for a plain close. Nothing is sent when the ad or the context is
     * null.
     */
    private void reportDislikeMsg(String opt_action, String op1) {
        if (mAdsObject == null || mContext == null) {
            return;
        }
        try {
            // A TreeMap keeps the extras ordered by key.
            Map eventExtrasMap = new TreeMap();
            eventExtrasMap.put("t", "dislike_hot_zone");
            eventExtrasMap.put("op1", op1);
            eventExtrasMap.put("opt_tkid", AdConfigState.tkid);
            eventExtrasMap.put("opt_tuid", AdConfigState.tuid);
            eventExtrasMap.put("opt_ideaid", mAdsObject.getNativeMaterial().idea_id + "");
            eventExtrasMap.put("opt_userid", mAdsObject.getNativeMaterial().user_id + "");
            eventExtrasMap.put("opt_classid", mAdsObject.getNativeMaterial().class_id + "");
            eventExtrasMap.put("opt_title_md5", mAdsObject.getNativeMaterial().title_sign);
            List<String> material_sign = mAdsObject.getNativeMaterial().material_sign;
            // Signs are numbered from 1: a list of two signs adds opt_source_md5_1 and
            // opt_source_md5_2. An empty list adds none; a null list throws, which is caught
            // below, so no event is sent.
            for (int index = 0; index < material_sign.size(); index++) {
                int actualIndex = index + 1;
                eventExtrasMap.put("opt_source_md5_" + actualIndex, material_sign.get(index));
            }
            eventExtrasMap.put("opt_action", opt_action);
            NetworkReporter.report(mContext, mAdsObject, eventExtrasMap);
        } catch (Throwable t) {
            t.printStackTrace();
            ErrorReporter.report(this, "exp_DislikeDialogNew_reportDislikeMsg",
                    t.getMessage(),
                    t);
        }
    }

    private View anchorView;

    /**
     * Anchors the current page to the given view; does nothing when no page was built.
     */
    public void showPopWindow(View view) {
        if (mContentView != null) {
            anchorView = view;
            final int popWindowWidth;
            // The width is fixed on the first call from the page's unconstrained measured width.
            // Later calls reuse the popup at that width even if the page has changed since.
            if (mPopupWindow == null) {
                mContentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int adViewWidth = mContentView.getMeasuredWidth();
                // A zero measurement falls back to 330 dp, converted to pixels for this context.
                if (adViewWidth == 0) {
                    adViewWidth = DimenUtils.dp2px(mContext, 330.0F);
                }
                popWindowWidth = adViewWidth;
                mPopupWindow = new FitPopupWindow(mContext, popWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // The popup's own dismiss handling runs first, then this dialog decides
                        // what the dismissal means.
                        mPopupWindow.onDismiss();
                        if (mIsValidClick) {
                            hideBanner();
                            mIsValidClick = false;
                        } else {
                            // Any dismissal without a final choice, including one from a detail
                            // page, is reported with an empty server code.
                            reportDislikeMsg("REPORT_USER_DISLIKE_ONCLOSE", "");
                        }
                    }
                });
            }
            // setView runs on every call, so the popup shows whichever page is current and follows
            // the newest anchor.
            mPopupWindow.setView(mContentView, view);
            mPopupWindow.show();
        }
    }

}
