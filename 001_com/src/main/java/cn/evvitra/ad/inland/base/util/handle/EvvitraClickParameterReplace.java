/*
 * Fills the inherited AllParameter map with macro values that describe one click: a swipe flag,
 * press and release times in milliseconds and seconds, coordinates in raw pixels and in dp,
 * deeplink result flags and the click area. Nothing is filled in when either the click info or the
 * map is null. handleReplace adds nothing of its own and passes straight through to the base
 * class.
 */
package cn.evvitra.ad.inland.base.util.handle;

import cn.evvitra.ad.inland.ad.config.EvvitraCustomAdActiveType;
import cn.evvitra.ad.inland.ad.javabean.EvvitraCustomAdData;
import cn.evvitra.ad.inland.ad.javabean.EvvitraCustomParseAdData;
import cn.evvitra.ad.inland.base.ClickInfo;
import cn.evvitra.ad.inland.base.javabean.EvvitraADClickType;
import cn.evvitra.ad.inland.base.util.DensityUtil;
import cn.evvitra.ad.inland.base.util.init.EvvitraSDkManager;
import cn.evvitra.ad.inland.base.util.log.LogEvvitra;

import java.text.SimpleDateFormat;
import java.util.List;

public class EvvitraClickParameterReplace extends EvvitraBaseParameterReplace {

    public EvvitraClickParameterReplace(EvvitraCustomParseAdData responsBean) {
        super(responsBean);
    }

    /**
     * Builds from a scene type and a macro list rather than from a parsed response. Either way,
     * all setup happens in the base class.
     */
    public EvvitraClickParameterReplace(String sceneType, List<EvvitraCustomAdData.SeatbidBean.BidBean.McBean.macroValues> macro) {
        super(sceneType, macro);
    }

    /**
     * Any Throwable raised while filling the map goes to the SDK manager's exception upload and is
     * not rethrown. The keys written before the failure stay in the map.
     */
    @Override
    public void handleClickParameter(ClickInfo clickInfo, EvvitraADClickType clickType) {
        try {
            if (clickInfo != null) {
                if (AllParameter != null) {
                    //点击
                    LogEvvitra.e("宏替换:   distanceX : " + Math.abs(clickInfo.distanceX) + "  distanceY : " + Math.abs(clickInfo.distanceY));
                    // Absolute values are compared, so direction does not matter. With distanceX
                    // -15 and distanceY 3, 15 > 10 makes __SLD__ equal 1. A movement of exactly 10
                    // is still a plain tap.
                    if (Math.abs(clickInfo.distanceX) > 10 || Math.abs(clickInfo.distanceY) > 10) {
                        LogEvvitra.e("宏替换:   1 - 滑动点击 : ");
                        AllParameter.put("__SLD__", "1");
                    } else {
                        LogEvvitra.e("宏替换:   0 - 常规触屏点击 ");
                        AllParameter.put("__SLD__", "0");
                    }
                    AllParameter.put("__CLICK_MODE__", "1");
                    //毫秒
                    AllParameter.put("__TS__", String.valueOf(clickInfo.timeDown));
                    //秒
                    AllParameter.put("__TS_S__", String.valueOf(clickInfo.timeDown / 1000));

                    //毫秒
                    AllParameter.put("__TS_END__", String.valueOf(clickInfo.timeUp));
                    //秒
                    AllParameter.put("__TS_END_S__", String.valueOf(clickInfo.timeUp / 1000));
                    //真实
                    AllParameter.put("__PNT_DOWN_X__", String.valueOf(clickInfo.pointDownX));
                    AllParameter.put("__PNT_DOWN_Y__", String.valueOf(clickInfo.pointDownY));
                    AllParameter.put("__PNT_UP_X__", String.valueOf(clickInfo.pointUpX));
                    AllParameter.put("__PNT_UP_Y__", String.valueOf(clickInfo.pointUpY));
                    //point dp
                    AllParameter.put("__DP_PNT_DOWN_X__", String.valueOf(DensityUtil.px2dip(EvvitraSDkManager.getInstance().getApplication(), clickInfo.pointDownX)));
                    AllParameter.put("__DP_PNT_DOWN_Y__", String.valueOf(DensityUtil.px2dip(EvvitraSDkManager.getInstance().getApplication(), clickInfo.pointDownY)));
                    AllParameter.put("__DP_PNT_UP_X__", String.valueOf(DensityUtil.px2dip(EvvitraSDkManager.getInstance().getApplication(), clickInfo.pointUpX)));
                    AllParameter.put("__DP_PNT_UP_Y__", String.valueOf(DensityUtil.px2dip(EvvitraSDkManager.getInstance().getApplication(), clickInfo.pointUpY)));

                    //控件dp
                    AllParameter.put("__DP_DOWN_X__", String.valueOf(DensityUtil.px2dip(EvvitraSDkManager.getInstance().getApplication(), clickInfo.downX)));
                    AllParameter.put("__DP_DOWN_Y__", String.valueOf(DensityUtil.px2dip(EvvitraSDkManager.getInstance().getApplication(), clickInfo.downY)));
                    AllParameter.put("__DP_UP_X__", String.valueOf(DensityUtil.px2dip(EvvitraSDkManager.getInstance().getApplication(), clickInfo.upX)));
                    AllParameter.put("__DP_UP_Y__", String.valueOf(DensityUtil.px2dip(EvvitraSDkManager.getInstance().getApplication(), clickInfo.upY)));
                    //控件px
                    AllParameter.put("__DOWN_X__", String.valueOf(clickInfo.downX));
                    AllParameter.put("__DOWN_Y__", String.valueOf(clickInfo.downY));
                    AllParameter.put("__UP_X__", String.valueOf(clickInfo.upX));
                    AllParameter.put("__UP_Y__", String.valueOf(clickInfo.upY));
                    // These are the non-deeplink defaults. They are overwritten just below when
                    // the click target equals the deeplink constant.
                    AllParameter.put("__DP_RESULT__", "1");
                    AllParameter.put("__CALL_RESULT__", "2");
                    if (clickType != null) {
                        //判断点击类型
                        if (clickType.getTarget().equals(EvvitraCustomAdActiveType.EvvitraCustomTarget.deeplink.toString())) {
                            AllParameter.put("__DP_RESULT__", "0");
                            AllParameter.put("__CALL_RESULT__", "1");
                        }
                    }
                    // The press time is formatted in the device's default time zone with
                    // millisecond precision, giving 17 digits.
                    AllParameter.put("__TS_CUSTOM_V1__", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(clickInfo.timeDown));
                    if (clickType != null) {
                        //点击区域
                        if ("hotsplot".equals(clickType.getPagePos())) {
                            AllParameter.put("__CLICKAREA__", "1");
                        } else if ("button".equals(clickType.getPagePos())) {
                            AllParameter.put("__CLICKAREA__", "2");
                        }
                    }
                }
            }
        } catch (Throwable e) {
            EvvitraSDkManager.getInstance().upLoadCatchException(e);
        }
    }
    /**
     * This override only delegates. URL substitution uses whatever the map holds at the time of
     * the call.
     */
    @Override
    public String handleReplace(String url) {
        return super.handleReplace(url);
    }
}
