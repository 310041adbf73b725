/*
 * Shows a locked-chapter panel in the reader, with a gradient shadow, lock icon, title,
 * description and an unlock button. The host calls bindReadOrder to hand it the order whose
 * lockInfo supplies the description text and is passed back through UnlockActionListener when the
 * button is tapped. onExpose and onHide toggle a shared exposed flag, so the exposure tracking
 * runs once per visible period. updateTheme recolours every child for the reading theme and night
 * mode, and getView lets IOrderView callers add this layout directly.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.core.serializedEpub.bean.LockInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.util.ReadThemeUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import app.ads.EcpmLockManager;
import app.ads.RetainUsersManager;

/**
 * 直接解锁视图
 */
public class DirectUnlockOrderView extends ConstraintLayout implements View.OnClickListener, IOrderView {

    private View topShadowView;
    private View bottomShadowView;
    private TextView titleView;
    private TextView descView;
    private TextView buttonView;
    private ImageView lockIconView;

    /**
     * Set by onExpose and cleared by onHide; while true, repeated onExpose calls send no further
     * tracking.
     */
    private boolean exposed;
    private ReadOrder readOrder;
    private UnlockActionListener listener;

    public DirectUnlockOrderView(@NonNull Context context) {
        super(context);
        initChildView(context);
    }

    private void initChildView(Context context) {
        inflate(context, R.layout.free_lock_order_layout, this);
        topShadowView = findViewById(R.id.Id_top_shadow_iv);
        bottomShadowView = findViewById(R.id.Id_bottom_shadow_iv);
        titleView = findViewById(R.id.Id_free_lock_title);
        descView = findViewById(R.id.Id_free_lock_desc);
        lockIconView = findViewById(R.id.Id_lock_icon);
        buttonView = findViewById(R.id.Id_button_bottom);
        // The bottom shadow takes clicks as well, but onClick only fires the unlock callback for
        // buttonView, so taps here are just tracked.
        bottomShadowView.setOnClickListener(this);
        buttonView.setOnClickListener(this);
    }

    @Override
    public void onExpose(int itemId, int adPosition) {
        if (exposed) return;
        if (PluginRely.isDebuggable()) {
            LOG.D("GZGZ_FEE", "(FreeUnlockOrderView.java)-->onExpose: " + adPosition);
        }
        exposed = true;
        // Reached once per exposure, after the exposed guard. For adPosition 0 the value 1 is sent
        // both as the position and to getChapterLockState.
        RetainUsersManager.getInstance().setEnabled(true);
        String itemStr = String.valueOf(itemId);
        SensorsDataHelper.trackGetUnlockItem("内容解锁广告位曝光", itemStr, adPosition + 1,
                EcpmLockManager.getInstance().getChapterLockState(adPosition + 1),"");
        ADEvent.adEvent2VideoEntrance("VIDEOUNLOCKAND");
    }

    public void setListener(UnlockActionListener listener) {
        this.listener = listener;
    }

    public void bindReadOrder(ReadOrder orderInfo) {
        // A null order is ignored, so the previous readOrder and description stay in place.
        if (orderInfo != null) {
            readOrder = orderInfo;
            LockInfo lockInfo = orderInfo.lockInfo;
            if (lockInfo != null) {
                descView.setText(lockInfo.getLargessBtnStr());
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Rapid repeat taps still reach click tracking but return before the unlock callback.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        // Nothing is unlocked until both setListener and bindReadOrder have been called.
        if (view == buttonView && listener != null
                && readOrder != null) {
            listener.onUnlockClick(readOrder.lockInfo);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onHide(int adPosition) {
        if (PluginRely.isDebuggable()) {
            LOG.D("GZGZ_FEE", "(FreeUnlockOrderView.java)-->onHide: " + adPosition);
        }
        exposed = false;
    }

    @Override
    public void updateTheme(String theme) {
        String curColor = ReadThemeUtil.h(theme);
        int colorStart = Color.parseColor(curColor);
        // Inserting 00 after the hash gives the same colour with zero alpha, e.g. "#F5F0E6"
        // becomes "#00F5F0E6". The BOTTOM_TOP gradient then fades from the solid colour at the
        // bottom to transparent at the top.
        int colorEnd = Color.parseColor(curColor.replace("#", "#00"));
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{colorStart, colorEnd});
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        topShadowView.setBackground(gd);
        bottomShadowView.setBackgroundColor(Color.parseColor(curColor));

        // The button's background uses a 27dp corner radius in both modes. Only its fill colour
        // and the text colours change with night mode.
        int roundRadius = Util.dipToPixel2(27);
        if (PluginRely.getEnableNight()) {
            lockIconView.setImageResource(R.drawable.ic_lock_night);
            Drawable bg = Util.getShapeRoundBg(0, 0, roundRadius, 0x1AFFFFFF);
            buttonView.setBackground(bg);
            buttonView.setTextColor(0xFF8D8D8D);
            titleView.setTextColor(0xFF8D8D8D);
            descView.setTextColor(0x808D8D8D);
        } else {
            lockIconView.setImageResource(R.drawable.ic_lock);
            Drawable bg = Util.getShapeRoundBg(0, 0, roundRadius, 0x0D333333);
            buttonView.setBackground(bg);
            buttonView.setTextColor(0xFF333333);
            titleView.setTextColor(0xFF222222);
            descView.setTextColor(0x80333333);
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
