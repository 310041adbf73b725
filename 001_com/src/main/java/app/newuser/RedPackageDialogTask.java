/*
 * Builds and shows the new-user red packet dialog for one task; it runs on the UI thread. It picks
 * the displayed amount and withdraw text and styles the open button by the active AB top style. It
 * aborts with a logged stack trace when the amount is empty. After wiring RedPackageOpenListener
 * and RedPackageCloseListener, it records the show through the helper: the shown flags, status 2
 * with one more show, the web notification, the reports, and the dialog saved under the activity
 * class name.
 */
package app.newuser;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.NoTopBottomSpaceTextView;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.user.model.WelfareTaskInfoBean;

import java.math.BigDecimal;
import java.math.RoundingMode;

class RedPackageDialogTask implements Runnable {

    final NewUserDialogHelper helper;
    final Activity activity;
    final WelfareTaskInfoBean taskBean;
    final String source;

    RedPackageDialogTask(NewUserDialogHelper helper, Activity activity, WelfareTaskInfoBean taskBean, String source) {
        this.helper = helper;
        this.activity = activity;
        this.taskBean = taskBean;
        this.source = source;
    }

    /**
     * Resizes an existing child in dp; a view without layout params is left as it is.
     */
    private void setViewSize(View contentView, float width, float height) {
        if (contentView == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        layoutParams.width = (int) Util.dipToPixel4(width);

        layoutParams.height = (int) Util.dipToPixel4(height);
        contentView.setLayoutParams(layoutParams);
    }

    /**
     * Logs a stack trace with the AB result when the amount is empty; the caller then returns
     * without showing the dialog.
     */
    private boolean isAmountEmpty(String showAmount) {
        boolean empty = TextUtils.isEmpty(showAmount);
        if (empty) {
            String msg = "【新人弹窗】【校验】 数据无效, 不展示弹窗; ab is " + ABTestUtil.getAbResult(ABTestUtil.getReadTopStyleKey());
            LOG.E(NewUserDialogHelper.TAG, Log.getStackTraceString(new RuntimeException(msg)));
        }
        return empty;
    }

    @Override
    public void run() {
        // Reported with flag -3, so no dialog window is created for a missing or finishing
        // activity.
        if (activity == null || activity.isFinishing()) {
            helper.reportDialogEvent(-3, NewUserDialogHelper.retryCount, NewUserDialogHelper.getCurrActivityClassName(), helper.getCachedTaskJson(), helper.getLastShowTime(), "activity is null or activity is finish");
            return;
        }
        // Uses elapsedRealtime and hands the value to both listeners, which pass it to their click
        // reports.
        long startTime = SystemClock.elapsedRealtime();
        RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(activity)
                .inflate(R.layout.new_user_red_package_dialog, null);
        LinearLayout rpContainer = contentView.findViewById(R.id.red_package_container_ll);
        NoTopBottomSpaceTextView rpAmount = contentView.findViewById(R.id.red_package_amount_tv);
        NoTopBottomSpaceTextView rpUnit = contentView.findViewById(R.id.red_package_unit_tv);

        ImageView rpClose = contentView.findViewById(R.id.red_package_close_iv);
        TextView rpTip = contentView.findViewById(R.id.red_package_test_tv);  // 调试模式下展示的界面
        TextView rpFresh = contentView.findViewById(R.id.tv_top_tag);
        Space spb = contentView.findViewById(R.id.space_dp4);
        ImageView rpButton = contentView.findViewById(R.id.iv_button);
        TextView rpCrash = contentView.findViewById(R.id.red_package_crash_tv);
        String bt = "";
        // Relies on a non-null taskBean; tryShowDialog drops null tasks before posting this
        // runnable.
        Long todayWithdrawUv = taskBean.todayWithdrawUv;

        // A count of 1234 gives 今日1234人已提现; without a count the generic text is used.
        if (todayWithdrawUv != null) {
            bt = String.format("今日%d人已提现", todayWithdrawUv);
        } else {
            bt = "今日可立即提现";
        }
        // dirty is reward_amount rounded to two places with trailing zeros stripped, or null when
        // it is 0 or less. BigDecimal.valueOf goes through the double's decimal string, so 4.3
        // stays "4.3" and 2.005 rounds to "2.01".
        BigDecimal bd = BigDecimal.valueOf(taskBean.getReward_amount()).setScale(2, RoundingMode.HALF_UP);
        String dirty = null;
        if (bd.compareTo(BigDecimal.ZERO) > 0) {
            dirty = bd.stripTrailingZeros().toPlainString();
        }
        String target = dirty;
        // target prefers showAmount (the total set by onSuccess, or "4.3" for the default task)
        // and falls back to dirty. With no showAmount and no positive reward it is null, and the
        // dialog is not shown.
        if (!TextUtils.isEmpty(taskBean.getShowAmount())) {
            target = taskBean.getShowAmount();
        } else if (taskBean.getReward_amount() > 0) {
            target = dirty;
        } else {
            target = null;
        }
        // Styles one, two and the default show target; styles three and four show dirty and ignore
        // showAmount. One, three and the default use the 108 dp static button, while two and four
        // use the 116 dp button with the breathing animation. The default style also shows a fixed
        // withdraw line instead of bt.
        if (ABTestUtil.isTopStyleOne()) {
            if (isAmountEmpty(target)) {
                return;
            }
            rpAmount.setText(target);
            rpCrash.setText(bt);
            rpFresh.setVisibility(View.VISIBLE);
            spb.setVisibility(View.VISIBLE);
            setViewSize(rpButton, 108, 108);
            rpButton.setImageResource(R.drawable.red_package_open_button);
            rpButton.setAnimation(null);
        } else if (ABTestUtil.isTopStyleTwo()) {
            if (isAmountEmpty(target)) {
                return;
            }
            rpAmount.setText(target);
            rpCrash.setText(bt);
            rpFresh.setVisibility(View.VISIBLE);
            spb.setVisibility(View.GONE);
            setViewSize(rpButton, 116, 116);
            rpButton.setImageResource(R.drawable.red_package_open_now_button);
            rpButton.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_breathe_08_10));
        } else if (ABTestUtil.isTopStyleThree()) {
            if (isAmountEmpty(dirty)) {
                return;
            }
            rpAmount.setText(dirty);
            rpCrash.setText(bt);
            rpFresh.setVisibility(View.GONE);
            spb.setVisibility(View.VISIBLE);
            setViewSize(rpButton, 108, 108);
            rpButton.setImageResource(R.drawable.red_package_open_button);
            rpButton.setAnimation(null);
        } else if (ABTestUtil.isTopStyleFour()) {
            if (isAmountEmpty(dirty)) {
                return;
            }
            rpAmount.setText(dirty);
            rpCrash.setText(bt);
            rpFresh.setVisibility(View.GONE);
            spb.setVisibility(View.GONE);
            setViewSize(rpButton, 116, 116);
            rpButton.setImageResource(R.drawable.red_package_open_now_button);
            rpButton.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_breathe_08_10));
        } else {
            if (isAmountEmpty(target)) {
                return;
            }
            rpAmount.setText(target);
            rpCrash.setText("今日可立即提现");
            rpFresh.setVisibility(View.VISIBLE);
            spb.setVisibility(View.VISIBLE);
            setViewSize(rpButton, 108, 108);
            rpButton.setImageResource(R.drawable.red_package_open_button);
            rpButton.setAnimation(null);
        }
        if (PluginRely.isDebug()) {
            rpTip.setVisibility(View.VISIBLE);
        } else {
            rpTip.setVisibility(View.GONE);
        }

        // Not cancelable, so back presses do not close it; it is sized to the whole display.
        ZYDialog zyDialog = ZYDialog.newDialog(activity)
                .setTheme(R.style.commDialogStyle)
                .setWindowFormat(PixelFormat.TRANSLUCENT)
                .setGravity(Gravity.CENTER)
                .setTransparent(true)
                .setBackgroundResource(R.color.transparent)
                .setContent(contentView)
                .setWindowHeight(PluginRely.getDisplayHeight())
                .setWindowWidth(PluginRely.getDisplayWidth())
                .setCancelable(false)
                .create();
        // Removes the breathing animation once the dialog goes away.
        zyDialog.setOnDismissListener(dialog -> {
            rpButton.clearAnimation();
        });
        // The task is saved before getTaskBean is read below, so bean is normally this same
        // taskBean.
        helper.saveTaskBean(taskBean);
        rpContainer.setOnClickListener(new RedPackageOpenListener(this, startTime));
        rpClose.setOnClickListener(new RedPackageCloseListener(this, zyDialog, startTime));
        rpUnit.setText("元");
        WelfareTaskInfoBean bean = helper.getTaskBean();
        if (PluginRely.getCurrActivity() instanceof ActivityBookShelf) {
            helper.setShownInBookshelf(true); // 委托给 NewUserDialogHelper
        } else if (PluginRely.getCurrActivity() instanceof Activity_BookBrowser_TXT) {
            helper.setShownInBrowser(true); // 委托给 NewUserDialogHelper
        }
        // Stores status 2 and one more show, stamped with server or phone time; that time becomes
        // the last show time that shouldShowToday checks.
        helper.updateDialogStatusWithCount(2, 1, Util.getServerTimeOrPhoneTime(), bean.getDone_status(), bean.getReward_status());
        if (PluginRely.getCurrActivity() instanceof ActivityBookShelf) {
            helper.notifyWebDialogStatus(2);
        }
        helper.reportDialogShown();
        helper.reportDialogEvent(0,
                NewUserDialogHelper.retryCount, NewUserDialogHelper.getCurrActivityClassName(), helper.getCachedTaskJson(),
                helper.getLastShowTime(), source);

        // setAnimation only attaches the animation, so it is started here before the dialog shows.
        Animation animation = rpButton.getAnimation();
        if (animation != null) {
            animation.start();
        }
        zyDialog.show();
        // Saved under the activity's class name only after show.
        helper.saveDialog(activity.getClass().getName(), zyDialog); // 委托给 NewUserDialogHelper
    }
}
