/*
 * Shows the paid-chapter purchase panel over the reading page. The constructor inflates a
 * landscape or vertical layout by mode, and bindOrder fills in the amount, the auto-buy icon and
 * up to two fee buttons from the order's FeePreInfo. Button clicks go to the OrderListener, and
 * the auto-buy toggle changes the bound FeePreInfo in place. updateTheme recolours the shadows and
 * buttons for the page background and night mode. onExpose and onHide work as a pair, so the
 * exposure event is reported once per showing.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.serializedEpub.bean.FeeButton;
import com.torbedor.iReader.core.serializedEpub.bean.FeePreInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.util.ReadThemeUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

/**
 * 墨宝付费章节页
 */
public class ReadOrderView extends ConstraintLayout implements View.OnClickListener, IOrderView {
    /**
     * Only MODE_LANDSCAPE selects the landscape layout; MODE_HALF_SCREEN uses the vertical layout
     * plus a left margin set in initChildView.
     */
    public static int MODE_VERTICAL = 0;
    public static int MODE_LANDSCAPE = 1;
    public static int MODE_HALF_SCREEN = 2; // 半屏
    private View topShadowView;
    private View bottomShadowView;
    private TextView amountView;
    private TextView autoBuyView;
    private TextView topButton;
    private TextView bottomButton;
    private int mode;

    private ReadOrder order;
    private OrderListener listener;
    /**
     * Reset on each bind and set by every video_ad button checked; go_similar_book filtering and
     * onExpose both read it.
     */
    private boolean videoAdAvailable;// 激励视频可用

    public ReadOrderView(@NonNull Context context, int mode) {
        super(context);
        this.mode = mode;
        initChildView(context);
    }

    public interface OrderListener {
        void onFeeButtonClick(FeeButton mFeeButton);

        void onAutoBuyChanged(boolean isAutoBuy);
    }

    @Override
    public View getView() {
        return this;
    }

    public int getMode() {
        return mode;
    }

    public void setListener(OrderListener listener) {
        this.listener = listener;
    }

    /**
     * A null order is ignored and the previous one kept. A non-null order is stored before
     * FeePreInfo is checked, so a null FeePreInfo leaves the earlier amount and buttons on screen.
     */
    public void bindOrder(ReadOrder order) {
        if (order == null) {
            return;
        }
        this.order = order;
        videoAdAvailable = false;
        FeePreInfo feePreInfo = order.mFeePreInfo;
        if (feePreInfo == null) {
            return;
        }
        amountView.setText(String.format(APP.getString(R.string.order_amount_txt), feePreInfo.mAmount));
        updateAutoBuyIcon(PluginRely.getEnableNight(), feePreInfo.mAutoBuySwitch);
        // 隐藏按钮
        topButton.setVisibility(View.GONE);
        bottomButton.setVisibility(View.GONE);
        // 获取按钮数组
        FeeButton[] buttons = feePreInfo.mFeeButtons;
        if (buttons == null || buttons.length == 0) {
            return;
        }
        // 按钮绑定，最多两个
        int index = 0;
        for (FeeButton button : buttons) {
            if (index >= 2) {
                break;
            }
            // Without downloadInfo, a video_ad button skips the availability check, falls through
            // to the last branch and is bound like an ordinary button.
            if (button.mType.equals("video_ad") && order.downloadInfo != null) {
                boolean available = VideoAdHelper.isShowVideo("VIDEOFREE", "VIDEOFEE", order.downloadInfo.feeUnit);
                // The go_similar_book check reads this flag, so it is hidden only if an available
                // video_ad came earlier in the array. Without a video_ad button, it stays false
                // for this bind.
                videoAdAvailable = available;
                if (available) {
                    bindFeeButton(index, button);
                } else {
                    continue;
                }
            } else if (button.mType.equals("go_similar_book")) {
                if (!videoAdAvailable) {
                    bindFeeButton(index, button);
                } else {
                    continue;
                }
            } else {
                bindFeeButton(index, button);
            }
            index++;
        }
    }

    /**
     * Slot 0 is the top button and slot 1 the bottom one; the FeeButton is stored as the view tag
     * so onClick can pass it back to the listener.
     */
    private void bindFeeButton(int index, FeeButton button) {
        if (index == 0) {
            topButton.setVisibility(VISIBLE);
            topButton.setText(button.mName);
            topButton.setTag(button);
        } else if (index == 1) {
            bottomButton.setVisibility(VISIBLE);
            bottomButton.setText(button.mName);
            bottomButton.setTag(button);
        }
    }

    @Override
    public void onClick(View v) {
        // Util.inQuickClick drops rapid repeat taps. bottomShadowView is registered too but
        // matches neither branch, so its clicks are absorbed with no action.
        if (v == null || Util.inQuickClick()) {
            return;
        }
        if (v == autoBuyView) {
            if (order == null) {
                return;
            }
            FeePreInfo feePreInfo = order.mFeePreInfo;
            if (feePreInfo == null) {
                return;
            }
            // The flag is flipped on the order's own FeePreInfo, so later theme updates draw the
            // new state; the listener receives the value after the flip.
            feePreInfo.mAutoBuySwitch = !feePreInfo.mAutoBuySwitch;
            updateAutoBuyIcon(PluginRely.getEnableNight(), order.mFeePreInfo.mAutoBuySwitch);
            if (listener != null) {
                listener.onAutoBuyChanged(order.mFeePreInfo.mAutoBuySwitch);
            }
        } else if (v == topButton || v == bottomButton) {
            if (listener != null) {
                Object tag = v.getTag();
                // The tag is the FeeButton that bindFeeButton stored for this slot.
                FeeButton feeButton = (FeeButton) tag;
                listener.onFeeButtonClick(feeButton);
            }
        }
    }

    @Override
    public void updateTheme(String bgColor) {
        String mainColor = ReadThemeUtil.getMainColor(bgColor);
        // Builds a gradient from the opaque main colour to the same colour at zero alpha. For
        // example, "#F5F0E6" becomes "#00F5F0E6", so the top shadow fades out upward. This assumes
        // a six-digit colour string.
        int[] colors = new int[]{Color.parseColor(mainColor), Color.parseColor(mainColor.replace("#", "#00"))};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        topShadowView.setBackground(gradientDrawable);
        bottomShadowView.setBackgroundColor(Color.parseColor(mainColor));
        // Both buttons get fully rounded 27dp corners; only their fill and text colours depend on
        // night mode.
        int radius = Util.dipToPixel2(27);
        if (PluginRely.getEnableNight()) {
            topButton.setBackground(Util.getShapeRoundBg(0, 0, radius, 0XFF8F7633));
            bottomButton.setBackground(Util.getShapeRoundBg(0, 0, radius, 0X1AFFFFFF));
            topButton.setTextColor(0XFF222222);
            bottomButton.setTextColor(0xFF8D8D8D);
            // The icon is redrawn only when an order with fee info is bound; before any bind, the
            // layout's default icon stays.
            if (order != null && order.mFeePreInfo != null) {
                updateAutoBuyIcon(true, order.mFeePreInfo.mAutoBuySwitch);
            }
            amountView.setTextColor(0X808D8D8D);
            autoBuyView.setTextColor(0X99888888);
        } else {
            topButton.setBackground(Util.getShapeRoundBg(0, 0, radius, 0XFFFFD76E));
            bottomButton.setBackground(Util.getShapeRoundBg(0, 0, radius, 0X0D333333));
            topButton.setTextColor(0XFF333333);
            bottomButton.setTextColor(0XFF333333);
            if (order != null && order.mFeePreInfo != null) {
                updateAutoBuyIcon(false, order.mFeePreInfo.mAutoBuySwitch);
            }
            amountView.setTextColor(0X80333333);
            autoBuyView.setTextColor(0X80333333);
        }
    }

    @Override
    public void onExpose(int bookId, int chapterIndex) {
        // The flag makes repeated exposure calls report once until onHide clears it.
        if (exposed) {
            return;
        }
        if (PluginRely.isDebuggable()) {
            LOG.D("GZGZ_FEE", "(ReadOrderView.java)-->onExpose: " + chapterIndex);
        }
        exposed = true;
        // 激励视频可用时上报视频入口事件
        if (videoAdAvailable) {
            ADEvent.adEvent2VideoEntrance("VIDEOFEE");
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "Page");
            jsonObject.put("position", "墨宝付费章节页");
            jsonObject.put("content", "墨宝付费章节页");
            jsonObject.put("item_id", bookId);
            // chapterIndex is zero-based and reported one-based; for example, index 4 is sent as
            // 5.
            jsonObject.put("chapters_id", chapterIndex + 1);
            SensorsDataHelper.trackWithPageCheck("enter_Page", jsonObject);
        } catch (Exception ignore) {

        }
    }

    @Override
    public void onHide(int bookId) {
        if (PluginRely.isDebuggable()) {
            LOG.D("GZGZ_FEE", "(ReadOrderView.java)-->onHide: " + bookId);
        }
        exposed = false;
    }

    private void initChildView(Context context) {
        LayoutInflater.from(context).inflate(mode == MODE_LANDSCAPE ? R.layout.landscape_order_layout : R.layout.vertical_order_layout, this);
        topShadowView = findViewById(R.id.Id_top_shadow_iv);
        bottomShadowView = findViewById(R.id.Id_bottom_shadow_iv);
        amountView = findViewById(R.id.Id_amount_tv);
        autoBuyView = findViewById(R.id.Id_auto_buy_tv);
        topButton = findViewById(R.id.Id_button_top);
        bottomButton = findViewById(R.id.Id_button_bottom);
        bottomShadowView.setOnClickListener(this);
        autoBuyView.setOnClickListener(this);
        topButton.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        if (mode == MODE_HALF_SCREEN) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // The margin is half the display height plus the middle ridge width in pixels. For
            // example, a height of 2400 and a ridge of 10dp at density 3 give 1200 + 30 = 1230px.
            // FrameLayout params are used, so this targets a FrameLayout parent.
            layoutParams.leftMargin = (PluginRely.getDisplayHeight() / 2) + Util.dipToPixel(context, ConfigMgr.getInstance().getReadConfig().mMiddleRidgeWidth);
            setLayoutParams(layoutParams);
        }
    }

    private void updateAutoBuyIcon(boolean isNight, boolean select) {
        if (autoBuyView == null) {
            return;
        }
        // Picks one of four icons from night mode and selection state, then sets it as the left
        // compound drawable.
        Drawable drawable = isNight ? UiUtil.getDrawable(select ? R.drawable.icon_order_selected_night : R.drawable.icon_order_unselected_night)
                : UiUtil.getDrawable(select ? R.drawable.icon_order_selected : R.drawable.icon_order_unselected);
        autoBuyView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Set by onExpose and cleared by onHide; it blocks duplicate exposure reports while the panel
     * stays shown.
     */
    private boolean exposed;
}
