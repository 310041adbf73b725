/*
 * Shows an app-update popup that lists update-log lines from a JSON array and offers upgrade and
 * close buttons. It is filled in one of two ways: showWithData shows it at once, and
 * setDataAndPrepare marks it as coming from the background and hands it to the popup base queue
 * through enqueue. show builds the layout through initViews and wraps it in a full-height dialog
 * that cannot be cancelled. In a forced upgrade, the upgrade button hides the close button and
 * runs a timed 0→99% animation on the submit button, and showDownloadError undoes both.
 */
package com.torbedor.iReader.core.softUpdate;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.bookshelf.manager.BookshelfSyncManager;
import com.torbedor.iReader.fileDownload.UI.UIDownloadStatusTextView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import popup.PopupBase;

public class SoftUpdateDialog extends PopupBase<BaseFragment> {
    /**
     * Stays null until show builds it, and dismiss sets it back to null; isShowing and
     * refreshProgress use that null as "no popup on screen".
     */
    private ZYDialog dialog;
    private String updateItemsJson; // 升级日志（JSON 数组）
    private String versionName;
    private ListView listView;
    private UpdateLogAdapter adapter;
    /**
     * Set only by setDataAndPrepare. It decides whether closeDialog ends through the base finish
     * or dismisses directly, and equals compares it.
     */
    private boolean fromBackground;
    /**
     * A weak reference, so a queued popup does not keep the activity alive; show does nothing once
     * the referent is gone.
     */
    private WeakReference<Activity> activityRef;
    private View shadowView;
    /**
     * Each pass of startProgressAnimation that gets past its guards assigns a new animator here;
     * showDownloadError cancels whatever is running.
     */
    private ValueAnimator progressAnimator; // 进度动画（0→99%，50秒）

    /**
     * Stores no data, so showWithData or setDataAndPrepare has to run before show, because show
     * reads activityRef.
     */
    public SoftUpdateDialog(BaseFragment baseFragment) {
        super(baseFragment);
    }

    // 埋点方法（popup_Window/click_Window）
    private void trackEvent(String eventName, String button) {
        // The block, position and content values are fixed. The button key is added only when a
        // label is given, so popup_Window events carry no button. Any exception from building or
        // sending the event is swallowed, so tracking cannot break the dialog flow.
        try {
            JSONObject json = new JSONObject();
            json.put("block", "弹窗");
            json.put("position", "升级弹窗");
            json.put("content", "升级弹窗");
            if (!TextUtils.isEmpty(button)) {
                json.put("button", button);
            }
            SensorsDataHelper.trackWithPageCheck(eventName, json);
        } catch (Exception ignored) {
        }
    }

    // 升级按钮点击
    private View.OnClickListener upgradeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The state returned here selects the branch below. The click is tracked after the
            // branch, whichever branch runs.
            int appState = SoftUpdateHelper.installOrDownload(v.getContext());
            boolean isForceUpgrade = SoftUpdateHelper.isForceDownload();
            // 强制升级且状态不为 4 时显示下载进度（状态为 -1 时不处理），否则关闭弹窗
            if (isForceUpgrade && appState != 4) {
                // With state -1 the dialog is left as it is: the close button stays and the button
                // text does not change.
                if (appState != -1) {
                    startProgressAnimation();
                }
            } else {
                // Taken for any non-forced upgrade, and for state 4 even when the upgrade is
                // forced. For example, an optional update closes the popup right after
                // installOrDownload.
                closeDialog();
            }
            trackEvent("click_Window", "升级");
        }
    };

    // 关闭按钮点击
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A forced upgrade cannot be skipped, so closing it exits the app; closeDialog and
            // tracking still run after the exit call.
            if (SoftUpdateHelper.isForceDownload()) {
                APP.onAppExit();
            }
            closeDialog();
            trackEvent("click_Window", "关闭");
        }
    };

    // 关闭弹窗（处理后台/前台场景）
    public void closeDialog() {
        // A popup that went through the queue ends through the base finish; one shown directly
        // dismisses its own dialog.
        if (fromBackground) {
            super.finish();
        } else {
            dismiss();
        }
    }

    // 初始化UI（切换深/浅色模式图标、绑定点击事件、渲染升级日志）
    private void initViews(View rootView, String updateItemsJson, String title) {
        // This one night-mode flag picks the close icon, the top image and whether the dim overlay
        // appears.
        final boolean isDarkTheme = PluginRely.getEnableNight();
        // 关闭按钮图标
        ImageView closeButton = (ImageView) rootView.findViewById(R.id.dialog_public_top_bar_title_close);
        Util.setNightModeImageResource(closeButton, isDarkTheme);
        // 顶部图标
        ((ImageView) rootView.findViewById(R.id.Id_soft_top_view)).setImageResource(
                isDarkTheme ? R.drawable.soft_update_top_icon_night : R.drawable.soft_update_top_icon_day);

        // 阴影层
        shadowView = rootView.findViewById(R.id.Id_cover_shadow);
        // In dark theme a 0x99-alpha black overlay covers the card, with two of its corners
        // rounded to 12dp; in light theme it is hidden.
        if (isDarkTheme) {
            shadowView.setVisibility(View.VISIBLE);
            Drawable bgDrawable = Util.getShapeRoundBg(0f, 0f, Util.dipToPixel2(12), Util.dipToPixel2(12),
                    0x99000000);
            shadowView.setBackground(bgDrawable);
        } else {
            shadowView.setVisibility(View.GONE);
        }

        // 渐变阴影
        View shadowIv = rootView.findViewById(R.id.Id_shadow_iv);
        // Runs top to bottom from fully transparent white (0x00FFFFFF) to opaque white
        // (0xFFFFFFFF).
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] { 0x00FFFFFF, 0xFFFFFFFF });
        shadowIv.setBackground(gradientDrawable);

        // 更新按钮
        final UIDownloadStatusTextView submitView = (UIDownloadStatusTextView) rootView
                .findViewById(R.id.soft_update_submit);

        listView = (ListView) rootView.findViewById(R.id.soft_update_listViewId);
        // Malformed log JSON is only printed. The list then gets no adapter, but both buttons are
        // still wired below.
        try {
            JSONArray arr = new JSONArray(updateItemsJson);
            adapter = new UpdateLogAdapter(arr);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

        submitView.setOnClickListener(upgradeClickListener);
        closeButton.setOnClickListener(closeClickListener);

    }

    @Override
    public boolean canShow() {
        // Returning false keeps a second copy from opening while this one is visible.
        if (isShowing()) {
            //弹窗正在显示，直接返回 false
            return false;
        }
        // 硬性条件：若同步中，延迟弹窗
        if (!BookshelfSyncManager.getInstance().deferDialogIfSyncing(this)) {
            return false;
        }
        return true;
    }

    // 设置数据并立即显示弹窗
    public void showWithData(Activity act, String items, String ver) {
        // A null activity is ignored. fromBackground is left unchanged (false on a new instance),
        // so closing dismisses directly.
        if (act == null) {
            return;
        }
        activityRef = new WeakReference<>(act);
        updateItemsJson = items;
        versionName = ver;
        show();
    }

    @Override
    public void show() {
        // The dialog ignores back presses and outside touches and uses the full display height, so
        // only the two buttons leave it. popup_Window is tracked after the dialog is on screen.
        Activity context = activityRef.get();
        if (context == null) return;
        // 加载布局
        View rootView = View.inflate(context, R.layout.soft_update_des, null);
        initViews(rootView, updateItemsJson, versionName);
        // 创建弹窗
        dialog = ZYDialog.newDialog(context).setTheme(R.style.DialogYesDimEnabled).setRootView(rootView)
                .setWindowHeight(ViewGroup.LayoutParams.MATCH_PARENT).setCanceledOnTouchOutside(false)
                .setCancelable(false).setContentHeight(DeviceInfor.DisplayHeight()).create();
        dialog.show();
        trackEvent("popup_Window", null);
    }

    /**
     * Stores the same data as showWithData but leaves showing to the popup base queue. The
     * background flag makes closeDialog use finish.
     */
    public void setDataAndPrepare(Activity context, String items, String ver) {
        if (context == null) return;
        activityRef = new WeakReference<>(context);
        this.updateItemsJson = items;
        this.versionName = ver;
        this.fromBackground = true;
        enqueue();
    }

    @Override
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void dismiss() {
        // Works even when no dialog was ever built. Clearing the field makes isShowing false, and
        // the helper's reference to this popup is released.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
        SoftUpdateHelper.clearDialogRef();
    }

    @Override
    public int getPriority() {
        return 4;
    }

    /**
     * 启动进度动画（0→99%，持续50秒）
     */
    private void startProgressAnimation() {
        // The close button is hidden before the progress guard is checked, so it stays hidden even
        // when no new animation starts.
        final View rootView = dialog.getRootView();
        if (rootView == null) return;
        final ImageView closeButton = (ImageView) rootView.findViewById(R.id.dialog_public_top_bar_title_close);
        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }
        final UIDownloadStatusTextView submitView = (UIDownloadStatusTextView) rootView
                .findViewById(R.id.soft_update_submit);
        // Non-zero progress means an earlier animation already moved the bar, so repeated calls
        // such as refreshProgress do not restart it. After showDownloadError resets progress to 0,
        // the next attempt can start it again.
        if (submitView == null || submitView.getProgress() != 0) return;
        // 初始化动画
        progressAnimator = ValueAnimator.ofInt(0, 99);
        // 50秒 = 50000毫秒
        progressAnimator.setDuration(50000);
        // The decelerating curve puts most of the 0→99 climb early in the 50 seconds. The bar
        // never reaches 100 by itself.
        progressAnimator.setInterpolator(new LinearOutSlowInInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @SuppressLint("DefaultLocale")
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                submitView.setProgress(value);
                // The formatted text shows the percentage directly; for example, an animated value
                // of 42 displays "正在下载(42%)".
                submitView.setText(String.format("正在下载(%d%%)", value));
            }
        });
        progressAnimator.start();
        // The button stays unclickable while the animation runs, so a second tap cannot fire
        // another installOrDownload.
        submitView.setClickable(false);
    }

    /** The download moved on: the progress animation runs, if it is not running already. */
    public void refreshProgress() {
        // Does nothing after dismiss. Otherwise the progress guard in startProgressAnimation keeps
        // a running animation going undisturbed.
        if (dialog != null) {
            startProgressAnimation();
        }
    }

    public void showDownloadError() {
        // Only a forced upgrade hides the close button and locks the button, so only that mode
        // needs restoring here.
        if (!SoftUpdateHelper.isForceDownload()) {
            return;
        }

        View rootView = dialog.getRootView();
        if (rootView == null) return;

        ImageView closeButton = (ImageView) rootView.findViewById(R.id.dialog_public_top_bar_title_close);
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
        }

        final UIDownloadStatusTextView submitView = (UIDownloadStatusTextView) rootView
                .findViewById(R.id.soft_update_submit);
        if (submitView == null) {
            return;
        }
        // The animator is cancelled before the text and progress are set, so no later animation
        // frame overwrites the retry text.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        submitView.setText("文件下载失败，点击重试");
        submitView.setProgress(0);
        // Progress 0 and a clickable button let the next tap pass the guard in
        // startProgressAnimation and restart the animation.
        submitView.setClickable(true);
    }

    @Override
    public void enqueue() {
        super.enqueue();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean equals(Object obj) {
        // Two instances count as equal when the log JSON, version and background flag all match,
        // whatever their fragment or dialog state. Other types fall back to the base class
        // comparison.
        if (obj instanceof SoftUpdateDialog) {
            SoftUpdateDialog softUpdateDialog = (SoftUpdateDialog) obj;
            boolean sameUpdate = Objects.equals(this.updateItemsJson,
                    softUpdateDialog.updateItemsJson);
            boolean sameVer = Objects.equals(this.versionName, softUpdateDialog.versionName);
            boolean sameBack = this.fromBackground == softUpdateDialog.fromBackground;
            return sameUpdate && sameVer && sameBack;
        }
        return super.equals(obj);
    }

    // ===================== 升级日志适配器 =====================
    private static class UpdateLogAdapter extends BaseAdapter {
        private ArrayList<String> items = null;

        private UpdateLogAdapter(JSONArray arr) {
            // Keeps only non-empty entries, and an entry that throws JSONException is printed and
            // skipped. For example, ["a","","b"] gives a count of 2.
            int size = (arr == null) ? 0 : arr.length();
            items = new ArrayList<String>();
            for (int i = 0; i < size; i++) {
                try {
                    String content = arr.getString(i);
                    if (!StringUtil.isEmpty(content)) {
                        items.add(content);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? "" : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row only when there is nothing to reuse; the row's TextView is stored as its
         * tag, so a recycled row skips findViewById.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 内容
            String content = (String) getItem(position);
            TextView tv;
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.soft_update_des_item, null);
                tv = (TextView) convertView.findViewById(R.id.soft_update_des);
            } else {
                tv = (TextView) convertView.getTag();
            }
            tv.setText(content);
            convertView.setTag(tv);
            return convertView;

        }
    }

    /**
     * 适配不同更新日志长度的高度调整方法
     */
    private void adjustListHeight() {
        // Clamps the list height in pixels to a range of 104dp to 188dp, converted to pixels. Row
        // heights are measured unconstrained, and the sum stops once it reaches the maximum. For
        // example, two 40dp rows (80dp) raise the height to 104dp, and three such rows (120dp)
        // leave it unchanged.
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // 最小高度（单位：px）
        final int MIN_HEIGHT = Util.dipToPixel2(APP.getAppContext(), 104);
        // 最大高度
        final int MAX_HEIGHT = Util.dipToPixel2(APP.getAppContext(), 188);
        int totalHeight = 0;
        // 遍历所有条目，计算总高度
        for (int i = 0; i < adapter.getCount(); i++) {
            View itemView = adapter.getView(i, null, listView);
            itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += itemView.getMeasuredHeight();

            // 超过最大高度，提前终止循环
            if (totalHeight >= MAX_HEIGHT) {
                break;
            }
        }

        ViewGroup.LayoutParams listParams = listView.getLayoutParams();
        // 内容不足最小高度时，设置为最小高度
        if (totalHeight <= MIN_HEIGHT) {
            listParams.height = MIN_HEIGHT;
        }
        // 内容超过最大高度时，设置为最大高度
        else if (totalHeight >= MAX_HEIGHT) {
            listParams.height = MAX_HEIGHT;
        }
        listView.setLayoutParams(listParams);
    }

    /**
     * 在ListView布局完成后调整高度
     */
    private void adjustHeightOnLayout() {
        // 监听ListView布局完成事件（确保ListView已初始化布局）
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // 移除监听，避免重复调用
                listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // 获取ListView当前高度
                int nowHeight = listView.getHeight();
                // This range, 124dp to 208dp, is applied to the list's height as actually laid
                // out, not to measured rows.
                int MIN_HEIGHT = Util.dipToPixel2(APP.getAppContext(), 124);
                int MAX_HEIGHT = Util.dipToPixel2(APP.getAppContext(), 208);
                // 调整高度
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                if (params == null) {
                    LOG.D("soft_update_lyy", "listView.getLayoutParams() is NULL");
                }
                // 高度不足时放大
                if (nowHeight <= MIN_HEIGHT) {
                    LOG.D("soft_update_lyy", "高度为：" + nowHeight + "  没有达到最小高度 " + MIN_HEIGHT);
                    params.height = MIN_HEIGHT;
                }
                // 高度过大时缩小
                else if (nowHeight >= MAX_HEIGHT) {
                    LOG.D("soft_update_lyy", "高度为：" + nowHeight + "  达到最大高度 " + MAX_HEIGHT);
                    params.height = MAX_HEIGHT;
                } else {
                    LOG.D("soft_update_lyy", "高度为：" + nowHeight);
                }

                if (shadowView != null) {
                    ViewGroup.LayoutParams shadowParams = shadowView.getLayoutParams();
                    if (shadowParams != null) {
                        // The shadow overlay's height follows the list's height plus 78dp, so both
                        // change together.
                        shadowParams.height = params.height + Util
                                .dipToPixel2(78);
                        shadowView.setLayoutParams(shadowParams);
                    }
                }
                listView.setLayoutParams(params);
            }
        });
    }
}
