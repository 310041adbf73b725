/*
 * Positions the children of an ad template by fixed view IDs, centering the ad image area in the
 * screen area below the status bar and anchoring the other children to it or to each other.
 * onLayout lets the base class lay out first, then overrides each known child's bounds in
 * child-index order. It reads neighbours' bounds through findViewById, so a child anchored to one
 * with a later index sees that view's previous bounds. onSizeChanged refreshes the screenWidth and
 * contentHeight fields that onLayout reads.
 */
package com.evvolin.ssp.ad.template.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.evvolin.ssp.ad.widget.AlbumAdapter;
import com.evvolin.ssp.ad.widget.SizedView;
import com.evvolin.ssp.ad.statusbar.DrawableFactory;
import com.evvolin.ssp.ad.statusbar.ScreenInfo;

public class AdTemplateLayout extends BaseTemplateLayout {
    public AdTemplateLayout(Context context, Bundle bundle) {
        super(context, bundle);
    }

    /**
     * Fetched on first use in onSizeChanged and reused afterwards.
     */
    WindowManager windowManager;

    /**
     * Set when the instance is built and recomputed in onSizeChanged for the current rotation.
     */
    int screenWidth = ScreenInfo.getInstance().getScreenWidth(getContext());
    /**
     * Screen height minus the status bar, so all vertical centering happens in the area below it.
     */
    int contentHeight = ScreenInfo.getInstance().getScreenHeight(getContext()) - DrawableFactory.getStatusBarHeight(getContext());
    @Override
    protected void onLayout(boolean b, int l, int t, int r, int b1) {
        super.onLayout(b, l, t, r, b1);
        // In landscape, adHeight becomes the reference size for the proportional offsets below.
        int maxWidth = adWidth;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            maxWidth = adHeight;
        }

        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            int id = view.getId();
            switch (id) {

                case 400001:
                    //图片右上角
                    int imageViewPadding = Math.min(screenWidth, contentHeight) / 16 + padding * 3;
                    view.layout(findViewById(400004).getRight() - imageViewPadding, findViewById(400004).getTop() + padding * 3,
                            findViewById(400004).getRight() - padding * 3, findViewById(400004).getTop() + imageViewPadding);
                    break;
                case 400002:
                    //图片左侧，应用信息上方
                    view.layout(findViewById(400004).getLeft() + padding * 3, getAppInfoTop() - maxWidth / 28, findViewById(400004).getLeft() + padding * 3 + maxWidth / 12, getAppInfoTop());
                    break;
                case 400003:
                    //紧挨400002右侧，垂直居中
                    view.layout(findViewById(400002).getRight() + padding,  findViewById(400002).getTop()+(findViewById(400002).getHeight()-view.getMeasuredHeight())/2,findViewById(400002).getRight()+view.getMeasuredWidth()+padding,findViewById(400002).getTop()+(findViewById(400002).getHeight()+view.getMeasuredHeight())/2 );
                    break;
                case 400004:
                    //图片区域居中
                    view.layout((screenWidth - adWidth) / 2,
                            (contentHeight - adHeight) / 2, (screenWidth + adWidth) / 2
                            , (contentHeight + adHeight) / 2);
                    break;
                case 400005:
                    view.layout(0,0,screenWidth,contentHeight);
                    break;
                case 910100:
                case 910200: {
                    // The bottom edge starts at the parent's bottom and moves to 400002's top. If
                    // 910301 exists, its top takes precedence and the view is also lifted 40dp, or
                    // 20dp for template 6003.
                    int bottom = b1;
                    if (findViewById(400002) != null) {
                        bottom = findViewById(400002).getTop();
                    }
                    boolean hasTop = false;
                    if (findViewById(910301) != null) {
                        bottom = findViewById(910301).getTop();
                        hasTop = true;
                    }

                    if (findViewById(400004) != null) {
                        findViewById(400004).getBottom();
                    }
                    int h = view.getMeasuredHeight();

                    //尽量居中
                    int offsetX = (screenWidth - adWidth) / 2;
                    if (getRealTemplateId() == 6003) {
                        view.layout((adWidth - view.getMeasuredWidth()) / 2 + offsetX, (bottom - h) - (hasTop ? ScreenInfo.dp2px(20) : 0), ((adWidth + view.getMeasuredWidth()) / 2) + offsetX, bottom - (hasTop ? ScreenInfo.dp2px(20) : 0));
                    } else {
                        view.layout((adWidth - view.getMeasuredWidth()) / 2 + offsetX, (bottom - h) - (hasTop ? ScreenInfo.dp2px(40) : 0), ((adWidth + view.getMeasuredWidth()) / 2) + offsetX, bottom - (hasTop ? ScreenInfo.dp2px(40) : 0));

                    }
                    break;
                }


                case 910301:
                    //尺寸向外扩一圈，整体水平居中
                    try {
                        // imgHeight is the margin the view grows by on every side, and temp is
                        // 21.2% of the inner width.
                        int imgHeight = (int) ((sizeUnit * 25.0 / 2.0));
                        int temp = (int) ((adWidth - padding * 6) * 0.212);
                        // The bottom sits maxWidth/20 + 50px above the app info top, extended down
                        // by imgHeight. setSize receives the same expanded size, and a failed cast
                        // or any other exception is only printed.
                        view.layout((screenWidth - adWidth) / 2 + padding * 3 - imgHeight, getAppInfoTop() - maxWidth / 20 - 50 - imgHeight - temp, (screenWidth + adWidth) / 2 - padding * 3 + imgHeight, getAppInfoTop() - maxWidth / 20 - 50 + imgHeight);
                        ((AlbumAdapter) view).setSize(adWidth - padding * 6 + imgHeight * 2, temp + imgHeight * 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 910401: {
                    View bannerView = findViewById(920101);
                    int imgHeight = (int) ((sizeUnit * 25.0 / 2.0));
                    int temp = (int) ((adWidth - padding * 6) * 0.212);
                    // The banner's height, or zero when it is absent, enlarges the album area.
                    int tempHeight = 0;
                    if(bannerView!=null){
                        tempHeight = bannerView.getHeight();
                    }
                    //尽量中间
                    int left = (screenWidth - adWidth) / 2;
                    // The bottom edge sits midway between contentHeight and displayHeight. The
                    // height is the summed stack scaled by 1.6, growing upward from there.
                    int top = (contentHeight + displayHeight) / 2;
                    double albumHeight = (maxWidth / 20 + 50 + imgHeight*2 + temp+tempHeight) * 1.6;
                    view.layout(left, (int) (top-albumHeight), (screenWidth + adWidth) / 2, top);
                    ((SizedView) view).updateSize(adWidth, (int) albumHeight);

                    break;
                }

                case 920101:
                    //图片底部
                    view.layout(findViewById(400004).getLeft() + padding * 3, findViewById(400004).getBottom() - view.getMeasuredHeight()-padding*3,
                            findViewById(400004).getRight() - padding * 3, findViewById(400004).getBottom()-padding*3);
                    // Affects only the next measure pass, because the current bounds are already
                    // set to the image width minus padding on each side.
                    view.getLayoutParams().width = adWidth - padding * 6;
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (windowManager == null) {
            windowManager =
                    (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        // Rotation 90 or 270 counts as landscape, where the real screen height is used as the
        // width.
        int rotation = windowManager.getDefaultDisplay().getOrientation();

        //根据方向修正宽高
        updateSize(sizeMode);
        if (rotation != Surface.ROTATION_90
                && rotation != Surface.ROTATION_270) {

            //竖屏
            // 竖版屏幕的宽与高
            screenWidth = ScreenInfo.getInstance().getScreenWidth(getContext());
            contentHeight = ScreenInfo.getInstance().getScreenHeight(getContext()) - DrawableFactory.getStatusBarHeight(getContext());
        } else {
            //横屏
            screenWidth = ScreenInfo.getInstance().getScreenRealHeight(getContext());
            contentHeight = ScreenInfo.getInstance().getScreenRealWidth(getContext()) - DrawableFactory.getStatusBarHeight(getContext());
        }
    }

    @Override
    public boolean shouldSetBottomButtonView(int creativeType) {
        return super.shouldSetBottomButtonView(creativeType);
    }


    @Override
    public int getRealTemplateId() {
        // onLayout compares this ID with 6003 to choose how far to lift 910100 and 910200.
        return 6001;
    }
}
