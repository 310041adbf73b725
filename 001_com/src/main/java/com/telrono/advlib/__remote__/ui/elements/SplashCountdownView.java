/*
 * Builds and runs the skip button shown over a splash ad: a round translucent pill at the top
 * right that counts down once per second and offers to skip. create styles the view and wires a
 * click that reports a skip event and calls onSkip. setCountdown prepares a self-reposting
 * runnable. The runnable starts on attach, stops on detach, and is paused or resumed by hide and
 * show events from the shared observable. When the count reaches zero the view unregisters and
 * calls onFinish.
 */
package com.telrono.advlib.__remote__.ui.elements;

import android.content.Context;
import android.graphics.Color;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.telrono.advlib.__remote__.core.proto.response.AdsObject;
import com.telrono.advlib.__remote__.core.common.util.AppContextProvider;
import com.telrono.advlib.__remote__.core.common.util.DensityUtils;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.helper.util.Background;
import com.telrono.advlib.__remote__.ui.incite.HideShowEvent;
import com.telrono.advlib.__remote__.ui.incite.HideShowObservable;
import com.telrono.advlib.__remote__.utils.network.NetworkReporter;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class SplashCountdownView extends AppCompatTextView implements Observer {
    private int countdown;
    /**
     * When true there is no skip click, and the countdown shows only the number.
     */
    private boolean ignoreClick;
    private Runnable countdownRunnable;
    private CountdownListener listener;

    public SplashCountdownView(Context context) {
        super(context);
    }

    public SplashCountdownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Same as create with no ad object, so the skip report carries a null ad.
     */
    public static SplashCountdownView createWithoutAd(Context context, int countdown, boolean ignoreClick, CountdownListener listener) {
        return create(context, countdown, ignoreClick, null, listener);
    }

    public static SplashCountdownView create(Context context, int countdown, final boolean ignoreClick, final AdsObject adsObject, final CountdownListener listener) {
        SplashCountdownView view = new SplashCountdownView(context);
        view.setIgnoreClick(ignoreClick);
        view.setCountdown(countdown);
        view.setListener(listener);
        view.setTextColor(Color.WHITE);
        view.setTextSize(13);
        if (!ignoreClick)
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    // Reports the skip with a fixed op1 entry, then notifies the listener, then
                    // records the click with the analytics helper.
                    Map<String, String> map = new HashMap<>();
                    map.put("op1", "SPLASH_SKIP_BUTTON_CLOSE");
                    NetworkReporter.report(AppContextProvider.getContext(), adsObject, "clkmagic2", map);
                    if (listener != null)
                        listener.onSkip();
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        Background.Build build = Background.build();
        // A radius far above half the height keeps both ends fully round at any text size.
        int radius = 1000;
        view.setBackgroundDrawable(build.radius(DensityUtils.dp2px(context,radius))
                .color(Color.parseColor("#77000000")).createBackground());
        int paddingHor = 12;
        int paddingVer = 6;
        view.setPadding(DensityUtils.dp2px(context,paddingHor),DensityUtils.dp2px(context,paddingVer),DensityUtils.dp2px(context,paddingHor),DensityUtils.dp2px(context,paddingVer));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.topMargin = DensityUtils.dp2px(context,28);
        layoutParams.rightMargin = DensityUtils.dp2px(context,paddingHor);
        view.setLayoutParams(layoutParams);
        // ignoreClick is also set before setCountdown, so its runnable and -1 branch see it.
        view.setIgnoreClick(ignoreClick);
        return view;
    }

    public void setCountdown(int countdown) {
        // -1 means no countdown: the view hides when clicks are ignored, otherwise it shows a
        // static skip label. In that case no runnable or observer is set up.
        if (countdown == -1) {
            if (ignoreClick)
                this.setVisibility(GONE);
            else
                this.setText("跳过");
        } else {
            HideShowObservable.getInstance().register(this);
            this.countdown = countdown;
            // Each tick shows the current value, then decrements and reposts itself 1 s later.
            // Starting from 3 it shows 3, 2 and 1. About 3 s after start, the tick that reaches 0
            // shows the plain skip label, unregisters and calls onFinish.
            countdownRunnable = new Runnable() {
                @Override
                public void run() {
                    setVisibility(VISIBLE);
                    setText((ignoreClick ? "" : "跳过 ") + SplashCountdownView.this.countdown);
                    if (SplashCountdownView.this.countdown <= 0) {
                        setText("跳过");
                        try {
                            HideShowObservable.getInstance().unregister(SplashCountdownView.this);
                        }catch (Throwable th){
                        }
                        if (listener != null)
                            listener.onFinish();
                        return;
                    }

                    SplashCountdownView.this.countdown--;
                    postDelayed(this, 1000);
                }
            };
        }
    }

    public void setIgnoreClick(boolean ignoreClick) {
        this.ignoreClick = ignoreClick;
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops pending ticks and observer updates; the count value is kept, so reattaching
        // resumes from it.
        removeCallbacks(countdownRunnable);
        try {
            HideShowObservable.getInstance().unregister(this);
        }catch (Throwable th){
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (countdownRunnable != null) {
            // Removing before posting keeps a single tick chain, so the count never runs twice as
            // fast.
            removeCallbacks(countdownRunnable);
            post(countdownRunnable);
        }
    }

    public interface CountdownListener {
        void onSkip();

        void onFinish();
    }


    @Override
    public void update(Observable observable, Object data) {//监听隐藏/显示事件，暂停或继续倒计时
        if (data instanceof HideShowEvent) {
            HideShowEvent hideShowEvent = (HideShowEvent) data;
            // Hide drops the pending tick while the remaining count stays in the field; show
            // reposts the runnable so the count continues from that value.
            switch (hideShowEvent.id) {
                case 150://隐藏
                    removeCallbacks(countdownRunnable);
                    break;
                case 151://显示
                    if (countdownRunnable != null) {
                        removeCallbacks(countdownRunnable);
                        post(countdownRunnable);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
