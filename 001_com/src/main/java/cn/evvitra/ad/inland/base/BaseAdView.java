package cn.evvitra.ad.inland.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.evvitra.ad.inland.ad.interstitial.InterstitialPlayCallback;
import cn.evvitra.ad.inland.ad.javabean.EvvitraCustomParseAdData;

/**
 * 自渲染广告视图基类：各样式绑定广告数据，并更新倒计时、关闭按钮与下载进度
 */
public abstract class BaseAdView extends FrameLayout {
    /** Whether the video ends on an end card; set by setupClosedView. */
    protected boolean isEndCard;

    public BaseAdView(Context context) {
        super(context);
    }

    public abstract void bindAd(EvvitraCustomParseAdData data, View closeView, boolean isAppAd,
                                boolean showSkipBtnVal, int countdownVal, boolean isFullClick,
                                boolean isFullClickValue, InterstitialPlayCallback callback);

    public abstract void release();

    public abstract void updateCloseState(int remainTime);

    public abstract void pauseAd();

    public abstract void resumeAd();

    public abstract void setTipsText(String text);

    public abstract void setShakeStyle(String type, boolean isEndCard);

    public abstract void setupClosedView(String title, boolean isTemplate, boolean isEndCard);

    public abstract boolean isEndCardVisible();

    public abstract void updateCountdown(int remainTime);

    public abstract ViewGroup getAdViewContainer();

    public abstract void setImageGravity(int gravity);

    public abstract void setProgress(int progress);

    /** Releases the view's resources; the view is not used afterwards. */
    public void destroy() {
        release();
    }
}
