/*
 * Shows a red-envelope dialog for the thirty-day reading task that sends the user to the welfare
 * tab, logging in first when needed. bindTaskData fills the amount, picks the cash or app-name
 * layout and starts an endless shrink/grow pulse on the icon; show sets the global dialog flag,
 * logs an exposure event and stores a shown flag. onCreate registers for account-change callbacks
 * so openRedEnvelope can catch a login that switched accounts. Dismissal clears the global flag,
 * unregisters the callback and cancels both animators.
 */
package app.task;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowRelativeLayout;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 月阅读任务提示获得红包dialog
 */
public class ThirtyTaskCashDialog extends Dialog implements View.OnClickListener, IAccountChangeCallback {

    private View rootView;

    private NightShadowRelativeLayout cashLayout;
    private TextView titleView;
    private TextView coinCountView;
    private TextView coinUnitView;
    private TextView coinTagView;
    private TextView secondTitleView;
    private TextView secondContentView;
    private ImageView animIconView;
    private ImageView closeView;
    /**
     * The pulse animators start each other when they end, forming a loop; both stay null until
     * startPulseAnimations and are nulled again on dismiss, which is what breaks the loop.
     */
    private ValueAnimator shrinkAnimator;
    private ValueAnimator growAnimator;


    /**
     * Set by bindTaskData; the tracking methods do nothing while it is null, and openRedEnvelope
     * requires it to be set.
     */
    private ThirtyTaskData taskData;

    /**
     * 是否登录后变更账号
     */
    private boolean accountChanged;

    /**
     * Pattern 0.# keeps at most one decimal and drops a zero one: 12.0 shows as 12, 12.5 as 12.5.
     */
    private DecimalFormat coinFormat;

    public ThirtyTaskCashDialog(@NonNull Context context) {
        // Views are inflated and looked up here rather than in onCreate, so bindTaskData can run
        // before the dialog is first shown.
        super(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        initViews(context);
    }

    private ValueAnimator createPulseAnimator() {
        ValueAnimator pulseAnimator = ValueAnimator.ofFloat(0f, 1f);
        pulseAnimator.setDuration(400);
        pulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        return pulseAnimator;
    }

    private void initViews(Context context) {
        // Back presses and outside touches cannot close it; here it closes through dismiss from
        // the close button, the welfare jump or a failed login check.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        rootView = View.inflate(context, R.layout.dialog_thirty_task_cash, null);
        cashLayout = rootView.findViewById(R.id.Id_withdraw_content_layout_thirty);
        cashLayout.setCorners(Util.dipToPixel(APP.getAppContext(), 12), 15);
        cashLayout.setBackgroundResource(R.drawable.bg_red_envelope_thirty);

        titleView = rootView.findViewById(R.id.Id_withdraw_title_thirty);
        coinCountView = rootView.findViewById(R.id.Id_withdraw_coin_count);
        coinUnitView = rootView.findViewById(R.id.Id_withdraw_coin_unit);
        coinTagView = rootView.findViewById(R.id.Id_withdraw_coin_tag);
        secondTitleView = rootView.findViewById(R.id.Id_withdraw_title_thirty_2);
        secondContentView = rootView.findViewById(R.id.Id_withdraw_content_thirty_2);

        animIconView = rootView.findViewById(R.id.Id_withdraw_anim_iv_thirty);
        closeView = rootView.findViewById(R.id.Id_withdraw_close);

        secondTitleView.setText(PluginRely.getAppName());

        closeView.setOnClickListener(this);
        cashLayout.setOnClickListener(this);

        coinFormat = new DecimalFormat("0.#");

        if (PluginRely.getEnableNight()){
            Util.setNightModeImageResource(closeView);
        }

        // Copying the animators to locals and nulling the fields before cancel matters: cancel
        // also triggers onAnimationEnd, and the end listeners restart the other animator whenever
        // its field is still set.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GlobalFieldRely.isShowingGlobalDialog = false;
                MineRely.removeGlobalAccountChangeCallback(ThirtyTaskCashDialog.this);
                ValueAnimator shrink = shrinkAnimator;
                ValueAnimator grow = growAnimator;
                shrinkAnimator = null;
                growAnimator = null;
                if (shrink != null) {
                    shrink.cancel();
                }
                if (grow != null) {
                    grow.cancel();
                }
            }
        });
    }

    private void startPulseAnimations() {
        // Animators are built once; later bindTaskData calls reuse them and only restart shrink.
        if (shrinkAnimator == null) {

            if (animIconView != null) {
                // Scaling centres on the point 54dp right and 54dp down from the icon's top-left
                // corner instead of the view's default centre pivot.
                animIconView.setPivotX(Util.dipToPixel(getContext(), 54));
                animIconView.setPivotY(Util.dipToPixel(getContext(), 54));
            }

            shrinkAnimator = createPulseAnimator();
            shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();
                    if (animIconView != null) {
                        // Scale falls from 1.0 to 0.9 as the fraction goes 0 to 1 over 400 ms; at
                        // 0.5 it is 0.95.
                        animIconView.setScaleX(1 - value * 0.1f);
                        animIconView.setScaleY(1 - value * 0.1f);
                    }
                }
            });
            shrinkAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation, boolean isReverse) {
                    super.onAnimationEnd(animation, isReverse);
                    // Hands off to grow, which rises from 0.9 back to 1.0; the null check ends the
                    // loop once dismissal has cleared growAnimator.
                    if (growAnimator != null) {
                        growAnimator.start();
                    }
                }
            });

            growAnimator = createPulseAnimator();
            growAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();
                    if (animIconView != null) {
                        animIconView.setScaleX(0.9f + value * 0.1f);
                        animIconView.setScaleY(0.9f + value * 0.1f);
                    }
                }
            });
            growAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation, boolean isReverse) {
                    super.onAnimationEnd(animation, isReverse);
                    if (shrinkAnimator != null) {
                        shrinkAnimator.start();
                    }
                }
            });
        }
    }

    private void jumpToWelfare() {
        // Dismisses first, then opens the main page at tab index 2 with the parameter and also
        // sends the same parameter in a LocalBroadcastManager broadcast, which reaches only
        // receivers in this process.
        dismiss();
        Bundle bundle = new Bundle();
        bundle.putString("param_update_welfare_show_pop", "&page_origin=bookstore");
        PluginRely.jumpToMainPage(APP.getCurrActivity(), bundle, 2);
        Intent intent = new Intent();
        intent.setAction("dj.action.welfare.showpop");
        intent.putExtra("param_update_welfare_show_pop", "&page_origin=bookstore");
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
    }

    /**
     * 按钮点击统计
     */
    private void trackButtonClick(String buttonName) {

        // No event is sent before bindTaskData has supplied data, since position_id depends on it.
        if (taskData == null) {
            return;
        }

        // 点击事件
        try {
            JSONObject properties = new JSONObject();
            properties.put("block", "window");
            properties.put("position", "30日任务首日关书弹窗");
            properties.put("button", buttonName);
            // position_id is 1 for new users and 2 for everyone else, the same rule as in the
            // exposure event.
            properties.put("position_id", taskData.isNewUser() ? 1 : 2);
            SensorsDataHelper.trackWithPageCheck("click_Window", properties);

            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_dialog", "点击事件：" + properties.toString());
            }
        } catch (Exception ignore) {

        }
    }

    private void openRedEnvelope() {
        // Logged-in users go straight to welfare. Otherwise login starts with the reward amounts
        // in its bundle, and its callback decides by accountChanged, which onAfterAccountChange
        // may set while that login runs.
        if (PluginRely.isLoginSuccess()) {
            jumpToWelfare();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("loginTriggerPosition", "30日任务关书弹窗");
            // The single amount is added only for new users; the month amount is always added.
            if (taskData.isNewUser()) {
                bundle.putFloat("newUser_red_envelope_coin", taskData.amount);
            }
            bundle.putFloat("newUser_red_envelope_month_coin", taskData.monthAmount);
            MineRely.login(APP.getCurrActivity(), bundle, new Runnable() {
                @Override
                public void run() {
                    // Same account: open welfare; changed account: show a not-eligible toast and
                    // dismiss without jumping.
                    if (!accountChanged) {

                        if (PluginRely.isDebuggable()) {
                            LOG.D("UserThirtyTask_dialog", "登录后账号没变化，跳转到福利Tab");
                        }

                        jumpToWelfare();
                    } else {
                        if (PluginRely.isDebuggable()) {
                            LOG.D("UserThirtyTask_dialog", "登录后账号变更！！！！直接认为失败了");
                        }

                        APP.showToast("您登录的账号不符合领取条件");
                        dismiss();
                    }
                }
            }, null);
        }
    }

    private void trackPopupShow() {

        if (taskData == null) {
            return;
        }

        try {
            JSONObject properties = new JSONObject();
            properties.put("block", "window");
            properties.put("position", "30日任务首日关书弹窗");
            properties.put("position_id", taskData.isNewUser() ? 1 : 2);
            SensorsDataHelper.trackWithPageCheck("popup_Window", properties);


            if (PluginRely.isDebuggable()) {
                LOG.D("UserThirtyTask_dialog", "曝光事件：" + properties.toString());
            }

        } catch (Exception e) {

        }

    }

    /**
     * 切换现金和立即登录模式UI展示
     *
     * @param cashMode true == 现金  false == 立即领取
     */
    private void switchContentView(boolean cashMode) {
        // Cash mode shows the title and amount views and hides the app-name views; the other mode
        // does the reverse.
        if (cashMode) {
            Util.showViews(titleView, coinCountView, coinUnitView, coinTagView);
            Util.invisibleView(secondTitleView, secondContentView);
        } else {
            Util.invisibleView(titleView, coinCountView, coinUnitView, coinTagView);
            Util.showViews(secondTitleView, secondContentView);
        }
    }

    /**
     * A null argument stores null and leaves views and animations untouched. Only new users get
     * the formatted amount and the cash layout; others see the app-name layout, and their amount
     * view keeps what it showed before.
     */
    public void bindTaskData(ThirtyTaskData taskData) {
        this.taskData = taskData;

        if (taskData != null) {
            if (taskData.isNewUser()) {
                try {
                    coinCountView.setText(coinFormat.format(taskData.amount));
                } catch (Exception e) {
                    // Fallback if formatting throws: the plain float string, e.g. 12.0 instead of
                    // 12.
                    coinCountView.setText(String.valueOf(taskData.amount));
                }
            }
            switchContentView(taskData.isNewUser());
            startPulseAnimations();
            if (shrinkAnimator != null) {
                shrinkAnimator.start();
            }
        }
    }

    @Override
    public boolean onBeforeAccountChange(String lastLoginUser, String currentLoginUser) {
        return false;
    }

    @Override
    public boolean onAfterAccountChange(String lastLoginUser, String currentLoginUser) {
        // An empty previous user counts as a change, so logging in from logged-out sets the flag;
        // names differing only in case, like abc and ABC, do not.
        if (TextUtils.isEmpty(lastLoginUser) || !lastLoginUser.equalsIgnoreCase(currentLoginUser)) {
            accountChanged = true;
        }
        return false;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        // Rapid repeat clicks are ignored but still passed to auto-tracking, as every path through
        // onClick does.
        if (PluginRely.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        if (v == closeView) {
            dismiss();
            // Tracking after dismiss still works, because it needs only taskData, which dismiss
            // leaves in place.
            trackButtonClick("关闭");
        } else if (v == cashLayout) {
            openRedEnvelope();
            trackButtonClick("打开红包");
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered when the dialog is first shown and removed by the dismiss listener, so
        // accountChanged only sees switches in between.
        setContentView(rootView);
        MineRely.addGlobalAccountChangeCallback(this);
    }

    @Override
    public void show() {
        super.show();
        // Set after super.show and cleared on dismiss; WeekTaskReceiveDialog.updateContent refuses
        // to load while it is true.
        GlobalFieldRely.isShowingGlobalDialog = true;
        trackPopupShow();
        // 记录下显示状态
        PluginRely.setSPBoolean("sp_key_usr_thirty_task_has_show", true);
    }
}
