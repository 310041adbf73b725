/*
 * Shows one of three placeholder views inside a given container: loading, empty, or network error.
 * Each view is built the first time its state is requested, then cached and reused. showView first
 * removes the view that is showing, tracked in currentView, then adds the new one, so the
 * container holds at most one of these views at a time. Taps on the error view go to the retry
 * listener, and the empty text can be changed before or after the empty view is built.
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
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.tools.Util;

public class EmptyStateView implements loadmore.StateView {


    /**
     * The container receives the state views, and its Context is used to build them.
     */
    private ViewGroup  container;

    /**
     * The default empty-state text. buildNoneView copies it into the text view when it first runs.
     */
    private CharSequence emptyText = "没有更多内容啦～";

    /**
     * Null means no state view is attached. isHide reads this, and showView compares against it to
     * skip re-adding the same view.
     */
    private View currentView;

    private View loadingView;
    private View noneView;
    /**
     * Kept after building so setEmptyText can update text that is already on screen.
     */
    private TextView noneTextView;
    private View errorView;

    private View.OnClickListener retryListener;

    public EmptyStateView(ViewGroup container){
        this.container = container;
    }

    /**
     * Returns at once when the view is cached, so repeated onError calls reuse one view and one
     * click listener.
     */
    private void buildErrorView(){
        if (errorView!=null) {
            return;
        }
        Context context = getContext();
        LinearLayout oldContainer = new LinearLayout(context);
        oldContainer.setOrientation(LinearLayout.VERTICAL);
        oldContainer.setGravity(Gravity.CENTER);
        ImageView image = new ImageView(context);
        image.setImageResource(R.drawable.icon_network_error);
        oldContainer.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(context);
        text.setText("咦，好像没网了？");
        text.setTextColor(0xff999999);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        LinearLayout.LayoutParams
                textLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayout.topMargin = Util.dipToPixel(context,24);
        oldContainer.addView(text, textLayout);
        TextView retryBtn = new TextView(context);
        retryBtn.setText("点击重试");
        retryBtn.setTextColor(0xfff0d000);
        retryBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        retryBtn.setGravity(Gravity.CENTER);
        retryBtn.setBackgroundDrawable(Util.getShapeRoundBg(
                Util.dipToPixel(context, 0.67f), 0xfff0d000, Util.dipToPixel(context, 16.5f), 0));
        LinearLayout.LayoutParams
                btnLayout = new LinearLayout.LayoutParams(Util.dipToPixel(context,133),
                Util.dipToPixel(context,33));
        btnLayout.topMargin = Util.dipToPixel(context,24);
        oldContainer.addView(retryBtn, btnLayout);

        errorView = oldContainer;
        // The listener sits on the whole column. The retry label has no listener of its own, so a
        // tap on the image, the text or the label all lead to a retry.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The retry listener is read at click time, so setRetryListener takes effect even
                // when called after the view is built.
                if (retryListener!=null) {
                    retryListener.onClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * The Lottie animation is started here, once at build time, with infinite repeats. Later
     * onLoading calls only re-attach the cached container.
     */
    private void buildLoadingView(){
        if(loadingView!=null){
            return;
        }
        Context context = getContext();
        // One size is used for both width and height, so the animation is a centered square inside
        // a frame that fills whatever space the container gives it.
        int size = Util.dipToPixel(context,50);
        FrameLayout loadingContainer = new FrameLayout(context);
        LottieAnimationView progressBar = new LottieAnimationView(context);
        progressBar.setId(R.id.loading_progressBar);
        progressBar.setAnimation(MineRely.getRawJumpResources());
        progressBar.setRepeatCount(LottieDrawable.INFINITE);
        progressBar.setRepeatMode(LottieDrawable.RESTART);
        progressBar.playAnimation();
        FrameLayout.LayoutParams
                progressBarLayout = new FrameLayout.LayoutParams(size, size);
        progressBarLayout.gravity = Gravity.CENTER;
        loadingContainer.addView(progressBar,progressBarLayout);

        loadingView = loadingContainer;
    }

    /**
     * Built the same way as the error view but with no click handling. The text comes from
     * emptyText at build time.
     */
    private void buildNoneView(){
        if(noneView!=null){
            return;
        }
        Context context = getContext();
        LinearLayout oldContainer = new LinearLayout(context);
        oldContainer.setOrientation(LinearLayout.VERTICAL);
        oldContainer.setGravity(Gravity.CENTER);
        ImageView image = new ImageView(context);
        image.setImageResource(R.drawable.icon_none_msg);
        oldContainer.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(context);
        text.setText(emptyText);
        text.setTextColor(0xff999999);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        LinearLayout.LayoutParams
                layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.topMargin = Util.dipToPixel(context,24);
        oldContainer.addView(text, layout);

        noneView = oldContainer;
        noneTextView = text;
    }

    /**
     * 空态文字
     * @param emptyText 要显示的空态文字
     */
    public void setEmptyText(CharSequence emptyText) {
        // Stores the text for a later first build and also updates the live text view if it has
        // already been built.
        this.emptyText = emptyText;
        if (noneTextView!=null) {
            noneTextView.setText(emptyText);
        }
    }

    /**
     * 错误态的重试回调
     * @param retryListener
     */
    public void setRetryListener(View.OnClickListener retryListener) {
        this.retryListener = retryListener;
    }

    protected void showView(@NonNull View view){
        // Avoids removing and re-adding a view that is already attached, for example when
        // onLoading is called twice in a row.
        if (currentView == view){ // 已经显示的话，直接不用任何操作
            return;
        }
        // Detaching the old view first keeps a single state view in the container. Switching from
        // loading to none removes the loading view.
        hide();
        container.addView(view);
        currentView = view;
    }

    protected Context getContext() {
        return container.getContext();
    }

    @Override
    public void hide() {
        if(currentView!=null){
            Util.removeView(currentView);
            // Clearing the field means a later showView re-adds even the same cached view, because
            // currentView no longer matches it.
            currentView = null;
        }
    }

    @Override
    public boolean isHide() {
        return currentView == null;
    }

    @Override
    public void onError() {
        buildErrorView();
        showView(errorView);
    }

    @Override
    public void onLoading() {
        buildLoadingView();
        showView(loadingView);
    }

    @Override
    public void onNone() {
        buildNoneView();
        showView(noneView);
    }
}
