/*
 * Builds a comic-page paywall overlay entirely in code: a one-line title, a page label, and a
 * container holding a reward-video button and a pay button. Setup runs once from the constructors
 * and ends with a portrait layout pass. After that, applyOrientation switches margins, button
 * stacking and the view's own width and height between portrait and landscape. bindSaleView stores
 * the click listener and passes the fee data to bindData, which asks the video ad helper whether
 * the video entry applies and restyles the price button to match.
 */
package com.torbedor.iReader.cartoon.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.cartoon.CartoonFeeInfo;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.tools.DeviceUtil;
import com.torbedor.iReader.tools.Util;

public class CartoonSaleView extends LinearLayout {
    private TextView                titleText;//书名
    private TextView                pageLabel;//第几页
    private RelativeLayout          videoButton;//领金币按钮
    private TextView                priceText;//页面价格
    private RelativeLayout          priceButton;//付费按钮
    private TextView                rewardText; // 领取金币
    private LinearLayout            buttonContainer;//按钮布局

    /**
     * Only updated when applyOrientation gets past its early returns, so a hidden view keeps its
     * previous value.
     */
    private boolean                 portrait = true;
    /**
     * Display size is read once at construction; landscape uses the two values swapped instead of
     * reading them again.
     */
    private int                     screenWidth;
    private int                     screenHeight;
    /**
     * This object is handed to setLayoutParams during setup, so applyOrientation resizes the view
     * by editing its width and height and then requesting layout.
     */
    private ViewGroup.LayoutParams  childLayoutParams;
    /**
     * Stays null until bindSaleView runs, so both click handlers check it before calling.
     */
    private SaleListener            listener;

    public CartoonSaleView(Context context) {
        this(context, null);
    }

    public CartoonSaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CartoonSaleView(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        initViews();
    }

    private void initViews() {
        screenWidth = DeviceInfor.DisplayWidth();
        screenHeight = DeviceInfor.DisplayHeight();
        childLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(0);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setLayoutParams(childLayoutParams);

        titleText = new TextView(getContext());
        titleText.setTextColor(getResources().getColor(R.color.fcfcfc));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setGravity(Gravity.CENTER_HORIZONTAL);
        titleText.setLines(1);
        // Fixed 260dp width with one ellipsized line, so a long name is cut with a trailing
        // ellipsis instead of wrapping.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(Util.dipToPixel(getResources(), 260), ViewGroup.LayoutParams.WRAP_CONTENT);
        titleText.setLayoutParams(titleParams);

        pageLabel = new TextView(getContext());
        pageLabel.setTextColor(getResources().getColor(R.color.color_A6FCFCFC));
        pageLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pageParams.topMargin = Util.dipToPixel(getResources(), 16);
        pageLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        pageLabel.setLayoutParams(pageParams);

        //领取金币
        videoButton = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.cartoon_sale_some_btn_layout, null);
        LinearLayout.LayoutParams buyViewParams = new LinearLayout.LayoutParams(Util.dipToPixel(getResources(), 240),Util.dipToPixel(getResources(), 43));
        videoButton.setLayoutParams(buyViewParams);
        videoButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_cartoon_sale_some_unselect));
        videoButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A click before any listener is bound is still reported to the tracking helper,
                // but nothing else happens.
                if (listener != null) {
                    listener.onVideoClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Both buttons inflate the same layout, so each has a text view with this id; looking it
        // up on the button rather than on this view picks the correct one.
        rewardText = videoButton.findViewById(R.id.id_cartoon_sale_some);

        //购买
        priceButton = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.cartoon_sale_some_btn_layout, null);
        LinearLayout.LayoutParams priceButParams = new LinearLayout.LayoutParams(Util.dipToPixel(getResources(), 240), Util.dipToPixel(getResources(), 43));
        priceButton.setLayoutParams(priceButParams);
        priceButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_cartoon_sale_some_unselect));
        priceButton.setOnClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPriceClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        priceText = priceButton.findViewById(R.id.id_cartoon_sale_some);

        buttonContainer = new LinearLayout(getContext());
        LinearLayout.LayoutParams buttonContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonContainerParams.gravity = Gravity.CENTER;
        buttonContainer.setLayoutParams(buttonContainerParams);
        buttonContainer.setGravity(Gravity.CENTER);

        // Added first, so the video button sits above the price button in portrait and to its left
        // in landscape.
        buttonContainer.addView(videoButton);
        buttonContainer.addView(priceButton);

        addView(titleText);
        addView(pageLabel);
        addView(buttonContainer);
        // Initial pass with no fee data, so video button visibility is left as inflated.
        refreshLayout(true);
    }

    private void updateVideoVisibility(CartoonFeeInfo cartoonFeeInfo) {
        // With null info, as from refreshLayout, visibility is not changed.
        if (cartoonFeeInfo != null) {
            if (VideoAdHelper.isShowVideo(getAdPosition(), "VIDEOCARTOON", cartoonFeeInfo.videoNumber)) {
                videoButton.setVisibility(VISIBLE);
            } else {
                videoButton.setVisibility(GONE);
            }
        }
    }

    private void updatePriceText(CartoonFeeInfo cartoonFeeInfo) {
        // Only a videoNumber of exactly 10 selects the full-reward text and the total-price
        // suffix; every other value gets the plain reward text and the current-price suffix.
        if (cartoonFeeInfo.videoNumber == 10) {
            rewardText.setText(getContext().getString(R.string.cartoon_video_reward_full));
            // The cast drops any fractional part before the suffix string is appended.
            priceText.setText((int) cartoonFeeInfo.price + getResources().getString(R.string.cartoon_fee_total_price));
        } else {
            rewardText.setText(getContext().getString(R.string.cartoon_video_reward));
            priceText.setText((int) cartoonFeeInfo.price + getResources().getString(R.string.cartoon_fee_current_price));
        }
    }

    /**
     * 视频广告入口使用的广告位
     */
    public String getAdPosition() {
        if (DeviceUtil.isTablet()) {
        }
        // Phones and tablets both get this same position string.
        return "VIDEOFREE";

    }

    public void refreshLayout(boolean isPortrait) {
        applyOrientation(isPortrait, null);
    }

    public void applyOrientation(boolean isPortrait, CartoonFeeInfo cartoonFeeInfo) {
        // Before setup finishes, or while the view is hidden, nothing changes, including the
        // portrait field.
        if(buttonContainer == null){
            return;
        } else if (getVisibility() != VISIBLE) {
            return;
        }
        this.portrait = isPortrait;
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleText.getLayoutParams();
        LinearLayout.LayoutParams pageParams = (LinearLayout.LayoutParams) pageLabel.getLayoutParams();
        // The reward text lives inside the inflated RelativeLayout, so its params are
        // RelativeLayout ones; the landscape right margin goes on that text, not on the video
        // button itself.
        RelativeLayout.LayoutParams buyViewParams = (RelativeLayout.LayoutParams) rewardText.getLayoutParams();
        LinearLayout.LayoutParams priceParams = (LinearLayout.LayoutParams) priceButton.getLayoutParams();

        if (portrait) {//竖屏
            // Portrait: the overlay takes the screen size as captured, with the buttons stacked
            // and the price button 18dp below.
            childLayoutParams.width = screenWidth;
            childLayoutParams.height = screenHeight;
            titleParams.topMargin = 0;
            pageParams.bottomMargin = Util.dipToPixel(getResources(), 110);
            this.setGravity(Gravity.CENTER);
            buttonContainer.setOrientation(LinearLayout.VERTICAL);
            buyViewParams.rightMargin = 0;
            priceParams.topMargin = Util.dipToPixel(getResources(), 18);
            updateVideoVisibility(cartoonFeeInfo);
        } else {//横屏
            // Landscape: width and height are swapped, the title moves 90dp down, and the buttons
            // sit side by side.
            childLayoutParams.width = screenHeight;
            childLayoutParams.height = screenWidth;
            titleParams.topMargin = Util.dipToPixel(getResources(), 90);
            pageParams.bottomMargin = Util.dipToPixel(getResources(), 90);
            this.setGravity(Gravity.CENTER_HORIZONTAL);
            buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
            buyViewParams.rightMargin = Util.dipToPixel(getResources(), 33);
            priceParams.topMargin = 0;
            updateVideoVisibility(cartoonFeeInfo);
        }

        // The param objects were edited in place; setting them back makes each child pick up the
        // new margins.
        titleText.setLayoutParams(titleParams);
        pageLabel.setLayoutParams(pageParams);
        rewardText.setLayoutParams(buyViewParams);
        priceButton.setLayoutParams(priceParams);
        requestLayout();
        invalidate();
    }

    /**
     * Data must not be null because its fields are read without a check.
     */
    public void bindData(CartoonFeeInfo data) {
        pageLabel.setText(getResources().getString(R.string.cartoon_fee_page));
        // The same ad helper check as updateVideoVisibility. When it passes, the price button
        // loses its background and shows red text with an arrow icon, and an entrance event is
        // logged.
        if (VideoAdHelper.isShowVideo(getAdPosition(), "VIDEOCARTOON", data.videoNumber)) {
            rewardText.setText(getContext().getString(R.string.cartoon_video_reward));
            videoButton.setVisibility(VISIBLE);
            priceText.setTextColor(getResources().getColor(R.color.color_FFE8554D));
            priceButton.setBackgroundDrawable(null);
            priceText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_cartoon_order_enter), null);
            priceText.setIncludeFontPadding(false);
            priceText.setCompoundDrawablePadding(Util.dipToPixel2(4));
            // Logged on every bind where the video entry is shown, so binding the same data again
            // logs it again.
            ADEvent.adEvent2VideoEntrance("VIDEOCARTOON");
        } else {
            // The no-video branch resets every style the other branch sets except font padding, so
            // rebinding switches the look back.
            priceText.setTextColor(getResources().getColor(R.color.white));
            priceButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_cartoon_sale_some_unselect));
            videoButton.setVisibility(GONE);
            priceText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        // A null or empty name gives an empty title rather than the text "null".
        titleText.setText(TextUtils.isEmpty(data.name) ? "" : data.name);
        // Runs last so its reward text replaces the one set above whenever videoNumber is 10.
        updatePriceText(data);
    }

    /**
     * 简单的设置 Content 和点击 Listener
     *
     * @param listener
     */
    public void bindSaleView(SaleListener listener, CartoonFeeInfo data) {
        // Replaces any earlier listener; the click handlers read this field at click time.
        this.listener = listener;
        bindData(data);
    }

    /**
     * Called from the buttons' click handlers, after the null check on the listener and before the
     * click is tracked.
     */
    public interface SaleListener {
        void onVideoClick();
        void onPriceClick();
    }
}
