/*
 * Turns a touch on the half-circle view into an ad click. It builds a click record with the view's
 * raw touch coordinates and fills a parameter replacer with the slot's base values and the touch
 * info. It then attaches the replacer to the record and passes the record to the slot's click
 * listener. Errors are reported to EvvitraSDkManager instead of thrown.
 */
package cn.evvitra.ad.inland.base;

import cn.evvitra.ad.inland.ad.view.active.EvvitraHalfCircleView;
import cn.evvitra.ad.inland.base.javabean.EvvitraADClickType;
import cn.evvitra.ad.inland.base.util.handle.EvvitraClickParameterReplace;
import cn.evvitra.ad.inland.base.util.init.EvvitraSDkManager;
import cn.evvitra.ad.inland.base.util.log.LogEvvitra;

/**
 *半圆 触发点击  数据封装
 */
public final class HalfCircleTouchListener implements EvvitraHalfCircleView.OnHalfCircleTouchListener {
    /**
     * Touch data handed to handleClickParameter; supplied by the caller and fixed for the
     * listener's life.
     */
    public final ClickInfo touchInfo;
    public final AdSlotView adView;

    public HalfCircleTouchListener(AdSlotView adView, ClickInfo touchInfo) {
        this.adView = adView;
        this.touchInfo = touchInfo;
    }

    @Override
    public final void onHalfCircleTouch() {
        try {
            LogEvvitra.e("evvitra_halfCircleViewTouch onClick--------");
            // Does nothing unless both the slot's click listener and its half-circle view exist,
            // since the coordinates come from that view.
            if (adView.clickListener != null && adView.halfCircleView != null) {
                EvvitraADClickType clickType = new EvvitraADClickType(
                        "click",
                        adView.halfCircleView.getRawXY(),
                        "main",
                        "button",
                        "");

                // Base parameters are filled before click parameters, and the replacer is attached
                // to the click type before onClick, so the listener receives both.
                EvvitraClickParameterReplace h5ClickParameterReplace =
                        new EvvitraClickParameterReplace(adView.clickParameter);
                // 设置基础模版替换参数
                h5ClickParameterReplace.handleBaseParameter(adView);
                // 处理点击
                h5ClickParameterReplace.handleClickParameter(touchInfo,
                        clickType);
                // 设置宏替换参数
                clickType.setEvvitraBaseParameterReplace(h5ClickParameterReplace);

                adView.clickListener.onClick(clickType);
            }
        } catch (Throwable t) {
            EvvitraSDkManager.getInstance().upLoadCatchException(t);
        }

    }
}
