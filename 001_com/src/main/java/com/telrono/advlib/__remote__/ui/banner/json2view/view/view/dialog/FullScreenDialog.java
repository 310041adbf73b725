/*
 * Builds a bottom-anchored dialog: a vertical column with a white title bar (centred title, close
 * icon on the right), followed by whatever view the subclass returns from createBottomView. The
 * constructor stores the ad object, then builds the content, then configures the window, in that
 * order. createBottomView therefore runs inside this constructor, before any subclass constructor
 * body. The window spans the full width and two-thirds of the screen height.
 */
package com.telrono.advlib.__remote__.ui.banner.json2view.view.view.dialog;

import android.content.Context;
import android.graphics.Color;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvadex.ddRead.image.ImageLoader;
import com.telrono.advlib.__remote__.core.proto.response.AdsObject;
import com.telrono.advlib.__remote__.core.common.util.AppContextProvider;
import com.telrono.advlib.__remote__.core.common.util.ScreenUtils;
import android.app.Dialog;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.helper.util.Background;
import com.telrono.advlib.__remote__.ui.banner.support.core.util.DimenUtils;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public abstract class FullScreenDialog extends Dialog {


    /**
     * Assigned before initContentView so createBottomView overrides can read it.
     */
    protected AdsObject mAdsObject;
    private boolean isFullScreen;

    public FullScreenDialog(@NonNull Context context,String title,AdsObject adsObject,boolean fullScreen) {
        super(context);
        mAdsObject = adsObject;
        isFullScreen = fullScreen;
        initContentView(title);
        initSetting();
    }

    private void initContentView(String title) {
        LinearLayout rootLayout = new LinearLayout(getContext());
        rootLayout.setBackgroundColor(Color.parseColor("#F5F5F5"));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // 设置弹窗主体布局
        setContentView(rootLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        RelativeLayout titleLayout = new RelativeLayout(getContext());
        titleLayout.setBackgroundColor(Color.WHITE);
        // 设置title布局
        int height = DimenUtils.dp2px(getContext(), 42);
        RelativeLayout.LayoutParams titleLayoutLP = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height);
        titleLayoutLP.bottomMargin = ScreenUtils.dip2px(getContext(),1);
        titleLayout.setLayoutParams(titleLayoutLP);

        TextView titleTv = new TextView(getContext());
        titleTv.setTextColor(Color.parseColor("#323232"));
        titleTv.setText(title);
        titleTv.setTextSize(17);
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleTv.setLayoutParams(tvParams);

        titleLayout.addView(titleTv);

        // root + title: white background with rounded top corners
        ViewCompat.setBackground(rootLayout, Background.build().topLeftRadius(ScreenUtils.dip2px(AppContextProvider.getContext(), 8)).topRightRadius(ScreenUtils.dip2px(AppContextProvider.getContext(), 8)).color(Color.WHITE).createBackground());
        ViewCompat.setBackground(titleLayout, Background.build().topLeftRadius(ScreenUtils.dip2px(AppContextProvider.getContext(), 8)).topRightRadius(ScreenUtils.dip2px(AppContextProvider.getContext(), 8)).color(Color.WHITE).createBackground());

        ImageView closeIv = new ImageView(getContext());
        //设置关闭按钮图片
        ImageLoader.getInstance()
                .load(
                "https://cdn.aiclk.com/nsdk/res/imgstatic/icon_privacy_dialog_close.png")
                .into(closeIv);
        // 设置关闭布局
        int size = DimenUtils.dp2px(getContext(), 14);
        // A 14dp square pinned to the right edge with a 12dp margin, vertically centred in the
        // 42dp title bar.
        RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(size, size);
        closeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeLp.addRule(RelativeLayout.CENTER_VERTICAL);
        closeLp.rightMargin = DimenUtils.dp2px(getContext(), 12);
        closeIv.setLayoutParams(closeLp);

        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Dismisses first, then reports the click to the analytics helper.
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        titleLayout.addView(closeIv);
        rootLayout.addView(titleLayout);

        // The body is optional; if it is null the dialog holds only the title bar.
        View view = createBottomView();
        if (view != null) {
            rootLayout.addView(view);
        }
    }

    /**
     * A transparent window background lets the rounded top corners show. The height set to
     * MATCH_PARENT is then overwritten with two-thirds of the screen height, e.g. 2400 px becomes
     * 1600 px. Gravity BOTTOM places the sheet at the foot of the screen, and setCancelable(true)
     * lets the back key close it.
     */
    private void initSetting() {
        // window setting
        Window window = getWindow();
        // getWindow() may return null; then the window keeps its default size and position.
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
            wl.height = ScreenUtils.getScreenHeight(getContext()) * 2 / 3;
            window.setGravity(Gravity.BOTTOM);
            setCancelable(true);
            window.setAttributes(wl);
        }
    }

    /**
     * Called once from the constructor, while subclass fields are still unset; may return null.
     */
    @Nullable
    protected abstract View createBottomView();


}
