/*
 * Builds and runs a transient top-of-screen notice for an ad: an icon, a bold name line, a
 * description line and a small right-aligned label. The data comes from InciteOpenPopupWindowBean,
 * built from either an IMultiAdObject or an AdModel. The constructor builds the view tree once.
 * showAtLocation then slides the content down from above and, five seconds later, slides it back
 * up and dismisses the window. Every animation and dismiss step runs inside catch-all blocks, so
 * failures there leave the window as it is rather than throwing to the caller.
 */
package com.telrono.advlib.__remote__.business.pushdialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvadex.ddRead.widget.SwipeDismissLayout;
import com.dorvadex.ddRead.image.ImageLoader;
import com.telrono.advlib.__remote__.core.common.util.ScreenUtils;
import com.telrono.advlib.__remote__.framework.DownloadManUtils.handler.MainHandlerHolder;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.overrideview.ExImageView2;
import com.telrono.advlib.__remote__.ui.incite.widget.ShadowHelper;
import com.telrono.advlib.core.AdModel;
import com.telrono.advlib.core.IMultiAdObject;

import java.io.Serializable;

import ad.sdk.core.model.impl.feed.bean.FeedAdModel;

/**
 * The width matches the parent and the height wraps the content. Both are set in buildLayout, so
 * they are already in place before any showAtLocation call.
 */
public class InciteOpenPopupWindow extends PopupWindow {

    /**
     * The inner card that holds all visible views and is the target of both slide animations. It
     * is created in buildLayout, so it is non-null once construction finishes.
     */
    private ViewGroup contentLayout;
    /**
     * May be null. buildLayout then shows the default icon and leaves both text lines empty.
     */
    private InciteOpenPopupWindowBean bean;

    public InciteOpenPopupWindow(Context context, InciteOpenPopupWindowBean bean) {
        SwipeDismissLayout layout = new SwipeDismissLayout(context);
        layout.setBackgroundColor(Color.TRANSPARENT);
        this.bean = bean;
        // buildLayout must run before setContentView, because it fills the swipe layout and sets
        // the window size that the content view relies on.
        buildLayout(context, layout);
        setContentView(layout);
    }

    public ViewGroup getContentLayout() {
        return contentLayout;
    }

    /**
     * Any failure in the show itself is swallowed, and the caller gets no sign that the window did
     * not appear.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        try {
            super.showAtLocation(parent, gravity, x, y);
            try {
                // The card is hidden first because its height is unknown until layout; posting the
                // entrance defers it until getHeight() returns a real value.
                contentLayout.setAlpha(0);
                contentLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        contentLayout.setAlpha(1);
                        // Animates the Y property from minus the card height, so it starts just
                        // above its own top edge, to the current translation over 200 ms. For a
                        // 300 px card that is -300 to 0.
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(contentLayout, "Y",
                                -contentLayout.getHeight(), contentLayout.getTranslationY()).setDuration(200);
                        objectAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                            }
                        });
                        objectAnimator.start();
                    }
                });
            } catch (Throwable ignored) {
                // ignore
            }
            // The exit is scheduled on the main handler 5000 ms after showing, whether or not the
            // entrance ran. It is not cancelled if the window is dismissed earlier;
            // dismissIfShowing then finds it no longer showing and does nothing.
            MainHandlerHolder.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(contentLayout, "Y",
                                contentLayout.getTranslationY(), -contentLayout.getHeight()).setDuration(250);
                        objectAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // Dismissing only when the slide-up ends keeps the card visible
                                // for the full 250 ms exit.
                                dismissIfShowing();
                            }
                        });
                        objectAnimator.start();
                    } catch (Throwable ignored) {
                        // ignore
                    }
                }
            }, 5000);
        } catch (Throwable ignored) {
            // do nothing
        }
    }

    /**
     * The three sibling ids let RelativeLayout rules refer to each other: 10001 is the logo, 10003
     * the name and 10002 the right-hand label. The name's LEFT_OF 10002 works even though that
     * label is added later, because RelativeLayout resolves rules at layout time, not when views
     * are added.
     */
    private void buildLayout(Context context, SwipeDismissLayout layout) {
        contentLayout = new RelativeLayout(context);
        int padding = ScreenUtils.dip2px(context, 24f);
        // Draws a soft shadow behind the card. The 24 dp padding that follows keeps the children
        // clear of that shadow.
        ShadowHelper.applyShadow(contentLayout, -1, ScreenUtils.dip2px(context, 6f), Color.parseColor("#3D37403E"), ScreenUtils.dip2px(context, 12f),
                0, 0);
        contentLayout.setPadding(padding, padding, padding, padding);

        ExImageView2 logo = new ExImageView2(context);
        int logoSize = ScreenUtils.dip2px(context, 50f);
        logo.setId(10001);
        logo.setLayoutParams(new RelativeLayout.LayoutParams(logoSize, logoSize));
        logo.setRadius(4);
        // Falls back to a fixed default icon URL when there is no bean or its logo string is
        // empty.
        String logoUrl = bean != null && !TextUtils.isEmpty(bean.appLogo) ? bean.appLogo : "https://cdn.adsdk.example/nsdk/res/imgstatic/dialog_app_icon_default.png";
        ImageLoader.getInstance().load(logoUrl).into(logo);
        contentLayout.addView(logo);

        TextView name = new TextView(context);
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        // The name shows appName when present, otherwise title. Example: appName "" and title "T"
        // gives "T".
        if (bean != null) {
            if (!TextUtils.isEmpty(bean.appName)) {
                name.setText(bean.appName);
            } else {
                name.setText(bean.title);
            }
        }
        name.setId(10003);
        // Sitting between the logo and the label, with single-line ellipsize, a long name is cut
        // short before the label instead of overlapping it.
        RelativeLayout.LayoutParams nameLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        nameLP.addRule(RelativeLayout.RIGHT_OF, 10001);
        nameLP.leftMargin = ScreenUtils.dip2px(context, 12f);
        nameLP.addRule(RelativeLayout.LEFT_OF, 10002);
        nameLP.rightMargin = ScreenUtils.dip2px(context, 12f);
        nameLP.topMargin = ScreenUtils.dip2px(context, 3f);
        name.setTextSize(16f);
        name.setTextColor(Color.parseColor("#313332"));
        name.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        contentLayout.addView(name, nameLP);

        TextView desc = new TextView(context);
        desc.setSingleLine(true);
        desc.setEllipsize(TextUtils.TruncateAt.END);
        // Picks the description so it never repeats the name line. With appName "A", title "T" and
        // desc "D", the lines read "A" and "T". With appName empty, they read "T" and "D". With
        // appName and desc both empty, both lines read "T".
        if (bean != null && !TextUtils.isEmpty(bean.appName)) {
            desc.setText(bean.title);
        } else if (bean != null && !TextUtils.isEmpty(bean.desc)) {
            desc.setText(bean.desc);
        } else if (bean != null) {
            desc.setText(bean.title);
        }
        RelativeLayout.LayoutParams descLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        descLP.addRule(RelativeLayout.BELOW, 10003);
        descLP.addRule(RelativeLayout.RIGHT_OF, 10001);
        descLP.topMargin = ScreenUtils.dip2px(context, 3f);
        descLP.leftMargin = ScreenUtils.dip2px(context, 12f);
        desc.setTextSize(14f);
        desc.setTextColor(Color.parseColor("#313332"));

        contentLayout.addView(desc, descLP);

        // The label's text is a fixed literal and does not depend on the bean.
        TextView now = new TextView(context);
        now.setId(10002);
        now.setText("刚刚");
        now.setTextColor(Color.parseColor("#969998"));
        now.setTextSize(12f);
        RelativeLayout.LayoutParams nowLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        nowLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        contentLayout.addView(now, nowLp);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        RelativeLayout.LayoutParams contentLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLP.topMargin = ScreenUtils.dip2px(context, 2f);
        layout.addView(contentLayout, contentLP);
        // Hands the card and this window to the swipe layout, which is given both the view it
        // moves and the window it belongs to.
        layout.bindContent(contentLayout, this);
    }

    /**
     * Safe to call more than once or after the window is already gone, since the isShowing check
     * and the catch-all stop it from throwing.
     */
    public void dismissIfShowing() {
        try {
            if (isShowing()) {
                dismiss();
            }
        } catch (Throwable ignored) {
            // do nothing
        }
    }

    /**
     * The fields are private but read directly by the enclosing window, which Java permits for a
     * nested class.
     */
    public static class InciteOpenPopupWindowBean implements Serializable {

        private String appLogo;
        private String appName;
        private String title;
        private String desc;


        public InciteOpenPopupWindowBean(String appLogo, String appName, String title, String desc) {
            this.appLogo = appLogo;
            this.appName = appName;
            this.title = title;
            this.desc = desc;
        }


        /**
         * Copies the four fields as they are, with no null guard, so model must not be null.
         */
        public static InciteOpenPopupWindowBean generateBean(IMultiAdObject model) {
            return new InciteOpenPopupWindowBean(model.getAppLogoUrl(), model.getAppName(),
                    model.getTitle(), model.getDesc());
        }

        /**
         * A null adModel yields a bean of empty strings. For a FeedAdModel, title and desc map
         * straight across. For any other AdModel they are swapped, so that ad's description fills
         * title and its title fills desc.
         */
        public static InciteOpenPopupWindowBean generateBean(AdModel adModel) {
            String appName = "";
            String desc = "";
            String title = "";
            String appLogoUrl = "";
            if (adModel != null) {
                appName = adModel.getAppName();
                appLogoUrl = adModel.getAppLogoUrl();
                if (adModel instanceof FeedAdModel) {
                    desc = adModel.getDesc();
                    title = adModel.getTitle();
                } else {
                    title = adModel.getDesc();
                    desc = adModel.getTitle();
                }
            }
            return new InciteOpenPopupWindowBean(appLogoUrl, appName, title, desc);
        }
    }
}
