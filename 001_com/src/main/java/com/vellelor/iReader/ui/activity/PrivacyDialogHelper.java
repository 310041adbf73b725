/*
 * Decides when the privacy-policy consent and network-warning dialogs are due, and builds them.
 * Consent state lives in SPHelper preferences under fixed keys, and three static fields mirror or
 * cache it for the process. The privacy dialogs fill a ListView with string-array paragraphs whose
 * bracketed document titles become links opened through PageRouter. Footer clicks reach the
 * caller's IDefaultFooterListener as event codes 12 and 11. When the caller reports agreement,
 * onPrivacyAgreed records it and only then starts device, analytics and anti-fraud setup.
 */
package com.vellelor.iReader.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PageRouter;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import app.antifraud.AntiFraudManager;

import org.jetbrains.annotations.NotNull;

/**
 * 隐私政策弹窗 & 用户协议弹窗 帮助类
 */
public class PrivacyDialogHelper {

    private static final String PRIVACY_TAG = "PrivacyAndAgreement";
    /**
     * Process-wide flag that isNetWarnConfirmed ORs with the stored net_warn_key value, so setting
     * it true reports confirmation without a preference write.
     */
    public static boolean netWarnConfirmed = false;
    public static boolean privacyRetryShown = false;
    /**
     * Cache for the agreement flag. Once true, isPrivacyAgreed no longer reads preferences.
     * markPrivacyAgreed and onPrivacyAgreed set it.
     */
    public static boolean privacyAgreed = false;

    // ==================== 偏好设置读写 ====================

    public static boolean isPrivacyAgreed() {
        // Fast path: after agreement has been seen once in this process, no preference read is
        // needed.
        if (privacyAgreed) {
            return true;
        }
        // A false result is not cached as such, so the next call reads the preference again and
        // can see a later write.
        privacyAgreed = SPHelper.getInstance().getBoolean("user_agree_privacy_dialog", false);
        return privacyAgreed;
    }

    /** Same as isPrivacyAgreed. */
    public static boolean hasAgreedPrivacy() {
        return isPrivacyAgreed();
    }

    public static boolean isUserDelayAgreed() {
        return SPHelper.getInstance().getBoolean("user_delay_agree_privacy_dialog", false);
    }

    public static boolean isNetWarnConfirmed() {
        boolean confirm = SPHelper.getInstance().getBoolean("net_warn_key", false);
        // The non-short-circuit OR is used, so the preference is always read and either source
        // being true is enough.
        return confirm | netWarnConfirmed;
    }

    public static boolean isDisagreeExpired() {
        // The value is the wall-clock time of the last refusal written by recordPrivacyDisagree,
        // and 0 when none was ever recorded.
        long ts = SPHelper.getInstance().getLong("privacydialog_disagree_key", 0L);
        // With no recorded refusal the waiting period counts as over, so a first-time user can be
        // shown the dialog.
        if (ts <= 0) {
            return true;
        }
        // The period is 2*24*60*60*1000 = 172,800,000 ms. A refusal at time T gives false at T+47h
        // and true from T+48h on. A clock set backwards gives a negative difference, which reads
        // as not expired.
        return System.currentTimeMillis() - ts >= 2 * 24 * 60 * 60 * 1000L;
    }

    public static boolean isPrivacyAgreedOrDelayed() {
        // True if the user either agreed or chose to defer. Both preference reads always run
        // because of the non-short-circuit OR.
        return isPrivacyAgreed() | isUserDelayAgreed();
    }

    public static boolean canShowPrivacyDialog() {
        // The dialog is due only when the user has not agreed and either never refused or refused
        // at least two days ago.
        return !isPrivacyAgreed() && isDisagreeExpired();
    }

    public static void setUserDelayAgree(boolean isDelayAgree) {
        SPHelper.getInstance().setBoolean("user_delay_agree_privacy_dialog", isDelayAgree);
    }

    public static void recordPrivacyDisagree() {
        // Starts the two-day waiting period that isDisagreeExpired checks.
        SPHelper.getInstance().setLong("privacydialog_disagree_key", System.currentTimeMillis());
    }

    public static void confirmNetWarn() {
        // The confirmation is persisted first, then anti-fraud setup starts with the application
        // context.
        SPHelper.getInstance().setBoolean("net_warn_key", true);
        AntiFraudManager.initAntiFraud(APP.getAppContext());
    }

    public static void markPrivacyAgreed() {
        // The cache is set before the preference write, so callers in this process see agreement
        // even before the commit finishes.
        privacyAgreed = true;
        SPHelper.getInstance().commitBoolean("user_agree_privacy_dialog", true);
    }

    // ==================== 流程处理 ====================

    public static void onPrivacyAgreed() {
        // Records agreement like markPrivacyAgreed does. Then it runs, in this order, telephony
        // info setup, the analytics Android ID update, anti-fraud setup and the launch event for
        // the current activity.
        privacyAgreed = true;
        SPHelper.getInstance().commitBoolean("user_agree_privacy_dialog", true);
        DeviceInfor.initTelepone(APP.getAppContext());
        SensorsDataHelper.updateAndroidIdCollection();
        AntiFraudManager.initAntiFraud(APP.getAppContext());
        APP.setAutoSendLaunchEvent(APP.getCurrActivity());
    }

    /**
     * Inflates the warning layout with the application context and hands it to an
     * AlertDialogController. The caller's listener is wrapped so that every footer event carries
     * the checkbox state as a Boolean object.
     */
    public static AlertDialogController showNetWarnDialog(Context mContext, String title, String msg, String btn_right, String btn_left, IDefaultFooterListener footer_listener) {
        AlertDialogController controller = new AlertDialogController();
        ViewGroup root = (ViewGroup) LayoutInflater.from(APP.getAppContext()).inflate(R.layout.alert_net_warn, null);
        final CheckBox mCheckBox = (CheckBox) root.findViewById(R.id.delete_source_checkbox);
        IDefaultFooterListener listenerResult = new IDefaultFooterListener() {
            @Override
            public void onEvent(int type, Object object) {
                // With no caller listener, footer events are dropped silently.
                if (footer_listener != null) {
                    // 勾选框隐藏时视为已勾选
                    Object obj = mCheckBox.getVisibility() == View.VISIBLE ? mCheckBox.isChecked() : true;
                    footer_listener.onEvent(type, obj);
                }
            }
        };
        // An empty or null msg keeps whatever text the layout gives the checkbox.
        if (!TextUtils.isEmpty(msg)) {
            mCheckBox.setText(msg);
        }
        controller.setListenerResult(listenerResult);

        controller.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is consumed, so this dialog can only be closed through its footer
                // buttons.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        controller.showDialog(mContext, root, title, btn_right, btn_left, false);
        return controller;
    }

    // ==================== 弹窗构建 ====================

    public static AlertDialog showPrivacyOrRetry(Activity activity, boolean retry, IDefaultFooterListener callback) {
        // The retry variant differs only in its layout and the string array it lists
        // (privacy_list2 instead of privacy_list).
        return retry ? showRetryPrivacyDialog(activity, callback) : showPrivacyDialog(activity, callback);
    }

    /**
     * Shows the agreement layout with msg turned into links in its tv_bottom view. The caller's
     * listener gets footer events unchanged, and the back key is consumed as in the net-warning
     * dialog.
     */
    public static AlertDialogController showUserAgreementDialog(Activity mContext, String title, String msg, String btn_right, String btn_left, IDefaultFooterListener callback) {
        AlertDialogController controller = new AlertDialogController();
        ViewGroup root = (ViewGroup) LayoutInflater.from(APP.getAppContext())
                .inflate(R.layout.alert_user_agreement, null);
        linkifyAgreement(mContext, root, msg);
        controller.setListenerResult(callback);
        controller.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        controller.showPrivacyDialog(mContext, root, title, btn_right, btn_left, false, true);
        return controller;
    }

    // ==================== Private helpers ====================

    private static void setupPrivacyText(String text, TextView mText) {
        // Each of the six bracketed titles gets a link at its first occurrence only. Titles absent
        // from the paragraph are skipped.
        SpannableStringBuilder spannableText = new SpannableStringBuilder(text);
        applyLinkSpan(spannableText, mText, "《隐私政策》", URL.URL_PRIVACY_AGREEMENT);
        applyLinkSpan(spannableText, mText, "《用户协议》", URL.URL_USE_PROTOCOL);
        applyLinkSpan(spannableText, mText, "《隐私政策摘要》", URL.URL_PRIVACY_AGREEMENT_SUMMARY);
        applyLinkSpan(spannableText, mText, "《个人信息收集清单》", URL.URL_INFO_LIST);
        applyLinkSpan(spannableText, mText, "《第三方信息共享清单》", URL.URL_INFO_SDK);
        applyLinkSpan(spannableText, mText, "《儿童隐私政策》", URL.URL_PRIVACY_AGREEMENT_TEENAGERS);
        mText.setText(spannableText);
        // A transparent highlight hides the colored background that would otherwise show while a
        // link is pressed.
        mText.setHighlightColor(Color.TRANSPARENT);
        // Without LinkMovementMethod the TextView would not route touches to the ClickableSpans,
        // and the links would not open.
        mText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static void applyLinkSpan(SpannableStringBuilder spannable, TextView textView, String keyword, final String url) {
        // Only the first match gets spans. For example, "《用户协议》" found at index 10 yields spans
        // over 10..16, since the keyword is 6 characters long brackets included.
        int start = spannable.toString().indexOf(keyword);
        // The ARGB value has alpha C0, the same translucent grey the adapter uses for body text,
        // so links differ from body text only by bold and underline.
        int linkColor = Color.parseColor("#C0333333");
        if (start >= 0) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View widget) {
                    // During a rapid repeat tap, the click is still reported to tracking but no
                    // page is opened.
                    if (Util.inQuickClick()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                        return;
                    }
                    // Navigation uses the app's current activity rather than the widget's context,
                    // and does nothing when there is none.
                    if (APP.getCurrActivity() != null) {
                        PageRouter.startPageForResultWithNew(APP.getCurrActivity(), url, null, -1, false);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // linkColor must be set before super, because the base span copies it into the
                    // text color and turns underline on. Underline is then switched off here and
                    // drawn by the UnderlineSpan added below instead.
                    ds.linkColor = linkColor;
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // Underline and bold cover exactly the same range as the clickable span.
            spannable.setSpan(new UnderlineSpan(), start, start + keyword.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + keyword.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    private static void linkifyAgreement(Activity activity, View root, String msg) {
        // A null root or empty msg leaves the layout's text untouched.
        if (root == null || TextUtils.isEmpty(msg)) {
            return;
        }

        TextView tv_bottom = root.findViewById(R.id.tv_bottom);

        SpannableStringBuilder ss = new SpannableStringBuilder(msg);
        // The bare words are found by their first occurrence, which can fall inside the bracketed
        // forms. All four indexes are used by setSpan without checks, so msg must contain every
        // one of the four strings.
        int index1 = msg.indexOf("隐私政策");
        int index2 = msg.indexOf("用户协议");
        int index3 = msg.indexOf("《隐私政策》");
        int index4 = msg.indexOf("《用户协议》");
        int linkColor = Color.parseColor("#FFE8554D");
        // Worked example for msg "阅读《用户协议》与《隐私政策》": index1=10, index2=3, index3=9, index4=2. The
        // clickable privacy span covers characters 10..14 and its color span covers 9..15,
        // brackets included.
        ss.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View widget) {
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    return;
                }
                if (APP.getCurrActivity() != null) {
                    PageRouter.startPageForResultWithNew(APP.getCurrActivity(), URL.URL_PRIVACY_AGREEMENT, null, -1, false);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.linkColor = linkColor;
                super.updateDrawState(ds);
            }
        }, index1, index1 + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Colors the whole bracketed title, including the brackets that the 4-character clickable
        // range leaves out.
        ss.setSpan(new ForegroundColorSpan(linkColor), index3, index3 + 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View widget) {
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    return;
                }
                if (APP.getCurrActivity() != null) {
                    PageRouter.startPageForResultWithNew(APP.getCurrActivity(), URL.URL_USE_PROTOCOL, null, -1, false);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.linkColor = linkColor;
                super.updateDrawState(ds);
            }
        }, index2, index2 + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(linkColor), index4, index4 + 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_bottom.setText(ss);
        tv_bottom.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds the dialog so that touching outside or pressing back cannot close it. Both given
     * views close it and report to the callback.
     */
    @NotNull
    private static AlertDialog createFooterDialog(final IDefaultFooterListener callback, AlertDialog.Builder builder, View mRootView, View mTextView1, View mTextView2) {
        builder.setView(mRootView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Views are matched by identity. Each click dismisses the dialog before calling
                // back, so the callback may show another dialog.
                if (mTextView1 == v) {
                    alertDialog.dismiss();
                    if (callback != null) {
                        // The Id_privacy_disagree view reports 12. The Id_privacy_agree view below
                        // reports 11.
                        callback.onEvent(12, null);
                    }
                } else if (mTextView2 == v) {
                    alertDialog.dismiss();
                    if (callback != null) {
                        callback.onEvent(11, null);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        mTextView1.setOnClickListener(listener);
        mTextView2.setOnClickListener(listener);
        return alertDialog;
    }

    /**
     * Lists the privacy_list paragraphs as link-enabled rows and shows the dialog with the shared
     * footer handling.
     */
    private static AlertDialog showPrivacyDialog(Activity activity, IDefaultFooterListener callback) {
        if (PluginRely.isDebuggable()) {
            LOG.I("WelcomeActivity_DJ", "showPrivacyDialog");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_Privacy);
        View mRootView = View.inflate(activity, R.layout.layout_privacy_dialog, null);
        View mTextView1 = mRootView.findViewById(R.id.Id_privacy_disagree);
        View mTextView2 = mRootView.findViewById(R.id.Id_privacy_agree);
        ListView mListView = (ListView) mRootView.findViewById(R.id.id_privacy_list);
        String[] paragraphs = APP.getResources().getStringArray(R.array.privacy_list);
        BaseAdapter adapter = new PrivacyListAdapter(paragraphs);
        mListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        AlertDialog alertDialog = createFooterDialog(callback, builder, mRootView, mTextView1, mTextView2);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams localLayoutParams = window.getAttributes();
            // The width is set after show(), once the window exists, to 80% of the display width.
            // For example, a width of 1080 gives 864.
            localLayoutParams.width = (int) (DeviceInfor.DisplayWidth(activity) * 0.8);
            window.setAttributes(localLayoutParams);
        }
        return alertDialog;
    }

    /**
     * Same steps as showPrivacyDialog, with the retry layout and the privacy_list2 paragraphs.
     */
    private static AlertDialog showRetryPrivacyDialog(Activity activity, IDefaultFooterListener callback) {
        if (PluginRely.isDebuggable()) {
            LOG.I("WelcomeActivity_DJ", "showRetryPrivacyDialog");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_Privacy);
        View mRootView = View.inflate(activity, R.layout.layout_retry_privacy_dialog, null);
        View mTextView1 = mRootView.findViewById(R.id.Id_privacy_disagree);
        View mTextView2 = mRootView.findViewById(R.id.Id_privacy_agree);
        ListView mListView = (ListView) mRootView.findViewById(R.id.id_privacy_list);
        String[] paragraphs = APP.getResources().getStringArray(R.array.privacy_list2);
        BaseAdapter adapter = new PrivacyListAdapter(paragraphs);
        mListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        AlertDialog alertDialog = createFooterDialog(callback, builder, mRootView, mTextView1, mTextView2);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams localLayoutParams = window.getAttributes();
            localLayoutParams.width = (int) (DeviceInfor.DisplayWidth(activity) * 0.8);
            window.setAttributes(localLayoutParams);
        }
        return alertDialog;
    }

    /**
     * Adapter that turns each paragraph into one TextView row.
     */
    private static class PrivacyListAdapter extends BaseAdapter {

        /**
         * May be null, in which case the list shows no rows.
         */
        private String[] items = null;

        private PrivacyListAdapter(String[] paragraphs) {
            this.items = paragraphs;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            if (items != null) {
                // The last paragraph gets a trailing newline, adding a blank line below the list.
                // With 3 items, only position 2 is changed.
                return position == items.length - 1 ? items[position] + "\n" : items[position];
            } else {
                return "";
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View appRoot = null;
            String itemText = (String) getItem(position);
            TextView mText;
            // New rows get a 12dp size, the translucent grey color and 3dp of extra line spacing.
            // Recycled rows keep that styling and skip this setup.
            if (convertView == null) {
                mText = new TextView(parent.getContext());
                mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
                mText.setTextColor(0xc0333333);
                mText.setLineSpacing(Util.dipToPixel2(3), 1);
                appRoot = mText;
            } else {
                mText = (TextView) convertView;
                appRoot = convertView;
            }
            // Runs for both new and recycled rows, so a reused view never keeps the previous
            // paragraph's text or link spans.
            setupPrivacyText(itemText, mText);
            return appRoot;
        }
    }
}
