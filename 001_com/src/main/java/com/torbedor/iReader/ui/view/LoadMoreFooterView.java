/*
 * A list footer for load-more with three overlapping children in a frame 60 high: a loading column
 * with a Lottie animation and a label, a failure message with a refresh icon, and a no-more image.
 * All three start hidden. onLoading, onError and onNoMore each show exactly one of them and hide
 * the other two. The footer is clickable only in the error state, where clickForwarder passes taps
 * to the retry listener. getView returns the footer itself.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

/**
 * 加载更多的脚部视图
 *
 */
public class LoadMoreFooterView extends FrameLayout implements loadmore.LoadMoreStatus {

    private ViewGroup loadingContainer;
    private View  failView;
    private View noMoreView;

    /**
     * Read at click time by clickForwarder, so it can be set or replaced at any point.
     */
    private OnClickListener retryListener;

    public void setRetryListener(OnClickListener retryListener) {
        this.retryListener = retryListener;
    }

    /**
     * One forwarder instance. It is attached to the whole footer in onError and detached in the
     * other two states.
     */
    private OnClickListener clickForwarder = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (retryListener!=null) {
                retryListener.onClick(v);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    public LoadMoreFooterView(@NonNull Context context) {
        super(context);
        initChildView(context);
    }


    private void initChildView(Context context) {
        int paddingIcon = Util.dipToPixel(context, 4);
        int sizeLottieIcon = Util.dipToPixel(context, 30);
        int heightContainer = Util.dipToPixel(context, 60);
        // Full width with a fixed 60 height. A parent that adds the footer with its own layout
        // params replaces these.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightContainer));
        //正在加载的时候的布局
        LinearLayout loadingContainer = new LinearLayout(context);
        loadingContainer.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams FrameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        FrameLayoutParams.gravity = Gravity.CENTER;
        this.addView(loadingContainer, FrameLayoutParams);
        this.loadingContainer = loadingContainer;

        LottieAnimationView progressBar = new LottieAnimationView(context);
        progressBar.setId(R.id.loading_progressBar);
        progressBar.setAnimation(R.raw.bottom_loading);
        progressBar.setRepeatCount(LottieDrawable.INFINITE);
        progressBar.setRepeatMode(LottieDrawable.RESTART);
        // Started once here and never stopped. The state methods only change the loading column's
        // visibility.
        progressBar.playAnimation();
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                sizeLottieIcon, sizeLottieIcon);
        llp.gravity = Gravity.CENTER_HORIZONTAL;
        loadingContainer.addView(progressBar, llp);

        TextView loadingText = new TextView(context);
        loadingText.setText("加载中");
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
        loadingText.setTextColor(0xffcccccc);

        LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llp2.gravity = Gravity.CENTER_HORIZONTAL;
        loadingContainer.addView(loadingText, llp2);

        //加载失败
        TextView failView = new TextView(context);
        failView.setText("加载失败，点击重试～");
        failView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
        failView.setTextColor(0xffcccccc);
        failView.setCompoundDrawablePadding(paddingIcon);
        // The refresh icon sits to the left of the text with 4 of padding between them.
        failView.setCompoundDrawablesWithIntrinsicBounds(PluginRely.getDrawable(R.drawable.ic_list_refresh),null,null,null);
        FrameLayout.LayoutParams failParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        failParams.gravity = Gravity.CENTER;
        this.addView(failView, failParams );
        this.failView = failView;
        //无更多
        ImageView image = new ImageView(context);
        image.setImageResource(R.drawable.ic_list_nomore);
        FrameLayout.LayoutParams FrameLayoutParams3 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        FrameLayoutParams3.gravity = Gravity.CENTER;
        this.addView(image, FrameLayoutParams3);
        this.noMoreView = image;


        // Nothing shows until one of the state methods is called.
        Util.hideView(loadingContainer, failView, image);
    }

    @Override
    public void onError() {
        // The listener goes on the whole footer, not only on failView, so a tap anywhere in the
        // 60-high strip triggers a retry.
        setOnClickListener(clickForwarder);
        Util.showViews(failView);
        Util.hideView(loadingContainer, noMoreView);
    }

    @Override
    public void onLoading() {
        // Clearing the listener stops taps from triggering a retry while loading. onNoMore does
        // the same.
        setOnClickListener(null);
        Util.showViews(loadingContainer);
        Util.hideView(failView, noMoreView);
    }

    @Override
    public void onNoMore() {
        setOnClickListener(null);
        Util.showViews(noMoreView);
        Util.hideView(loadingContainer, failView);
    }

    @Override
    public View getView() {
        return this;
    }
}
